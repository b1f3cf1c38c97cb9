/*
 * Reads the clipboard's primary clip and returns its first item as a String.
 */
package com.syteria.name.photo.editor.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Reads the primary clip as text.
 */
public class ClipboardHelper {

    /**
     * Returns null when the clipboard is empty or holds nothing that reads as text.
     */
    public String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing service and an empty clipboard both end in null, the same as an empty clip.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item is read. coerceToText turns URI or intent items into text as well,
        // not only plain text items.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }
}
