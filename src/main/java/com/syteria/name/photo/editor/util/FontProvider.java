/*
 * Lists the .ttf files under assets/fonts and loads them as typefaces, keeping both in memory. The
 * name list is built on the first getFontNames call and never rebuilt. A typeface is created on
 * the first request for its name, and getDefaultFont relies on the list.
 */
package com.syteria.name.photo.editor.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts under assets/fonts, named by file name without ".ttf". Typefaces are loaded once
 * and kept, since lists ask for them on every row.
 */
public class FontProvider {
    private static final String FONT_DIR = "fonts";
    private static final String FONT_EXTENSION = ".ttf";
    private static final String DEFAULT_FONT = "Sans";

    private final AssetManager assets;
    private final Map<String, Typeface> typefaces = new HashMap<>();
    /**
     * Null until the first getFontNames call. After that the same list object is returned every
     * time.
     */
    private List<String> fontNames;

    public FontProvider(Resources resources) {
        this.assets = resources.getAssets();
    }

    /**
     * The font names in alphabetical order.
     */
    public List<String> getFontNames() {
        if (fontNames == null) {
            fontNames = new ArrayList<>();
            try {
                // The suffix test is case-sensitive. For example, "Arial.ttf" becomes "Arial", but
                // "Arial.TTF" and files in subfolders are skipped.
                String[] files = assets.list(FONT_DIR);
                if (files != null) {
                    for (String file : files) {
                        if (file.endsWith(FONT_EXTENSION)) {
                            fontNames.add(file.substring(0, file.length() - FONT_EXTENSION.length()));
                        }
                    }
                }
            } catch (Exception e) {
                // When listing fails, the names gathered so far are kept and cached, and listing
                // is not tried again.
                Logger.logException(e);
            }
            // Natural String order, so names in upper case come before names in lower case.
            Collections.sort(fontNames);
        }
        return fontNames;
    }

    /**
     * The typeface of the named font; Typeface.DEFAULT for a null or unknown name.
     */
    public Typeface getTypeface(String name) {
        if (name == null) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            try {
                // For example, the name "Sans" loads fonts/Sans.ttf.
                typeface = Typeface.createFromAsset(assets, FONT_DIR + "/" + name + FONT_EXTENSION);
            } catch (Exception e) {
                Logger.logException(e);
                typeface = Typeface.DEFAULT;
            }
            // A name that failed to load is cached as Typeface.DEFAULT, so later calls do not try
            // the asset again.
            typefaces.put(name, typeface);
        }
        return typeface;
    }

    /**
     * "Sans" when it is among the fonts, else the first font.
     */
    public String getDefaultFont() {
        List<String> names = getFontNames();
        // An empty list also gives "Sans", and getTypeface then falls back to Typeface.DEFAULT for
        // it.
        if (names.contains(DEFAULT_FONT) || names.isEmpty()) {
            return DEFAULT_FONT;
        }
        return names.get(0);
    }
}
