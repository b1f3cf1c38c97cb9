/*
 * Stateless static helpers that cannot be instantiated: a glyph check over a sample string, and an
 * OK-only dialog whose button just dismisses it.
 */
package com.android.customkeyboard;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

/**
 * Checks for the on-screen keyboards: whether the device's font draws a script, and a plain
 * message dialog.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * True when the default typeface has a glyph for every non-blank character of the sample.
     * Before API 23 the platform cannot tell, and the script is taken as supported.
     */
    public static boolean isFontSupported(Context context, String sample) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Paint paint = new Paint();
        // The index moves by the code point's char count, so a surrogate pair such as an emoji is
        // tested as one character and not as two halves.
        for (int i = 0; i < sample.length(); ) {
            int codePoint = sample.codePointAt(i);
            i += Character.charCount(codePoint);
            // Whitespace is skipped, and the first missing glyph fails the whole sample; an empty
            // or all-blank sample returns true.
            if (!Character.isWhitespace(codePoint) && !paint.hasGlyph(new String(Character.toChars(codePoint)))) {
                return false;
            }
        }
        return true;
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
