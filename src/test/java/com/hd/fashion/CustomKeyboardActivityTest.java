/*
 * Drives CustomKeyboardActivity under Robolectric with native graphics. The activity starts with
 * the text from the editor_text_arg extra and asks for a language in an AlertDialog. Picking item
 * 1 brings up the Hindi CustomKeyboardView and stores that index as a preference, so the next
 * opening skips the question. Keys are pressed with touch events at their centres, because the
 * view picks the key from coordinates. Done returns the edited text under edit_text_path.
 */
package com.hd.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.customkeyboard.CustomKeyboardView;
import com.syteria.name.photo.editor.R;
import com.syteria.name.photo.editor.util.AppConstants;
import com.syteria.name.photo.editor.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** J35: pre-filled text, the Hindi keyboard chosen and remembered, its keys, Done, and a tap placing the cursor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomKeyboardActivityTest {

    /**
     * Searches only the keyboard the view currently shows, so a key on another page is found only
     * after switching to it; a missing label fails the test with that label.
     */
    private static Keyboard.Key key(CustomKeyboardView view, String label) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.label != null && key.label.toString().equals(label)) {
                return key;
            }
        }
        throw new AssertionError("no key " + label);
    }

    /** A finger down and up on the key, as the keyboard view sees it. */
    private static void press(CustomKeyboardView view, String label) {
        Keyboard.Key key = key(view, label);
        // Key positions are relative to the keyboard area, so the view's padding is added; aiming
        // at the centre keeps the touch away from the edges the key shares with its neighbours.
        float x = view.getPaddingLeft() + key.x + key.width / 2f;
        float y = view.getPaddingTop() + key.y + key.height / 2f;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets any work the press queued on the main looper finish before the next press or
        // assertion.
        shadowOf(view.getContext().getMainLooper()).idle();
    }

    private static CustomKeyboardActivity open(String text) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(CustomKeyboardActivity.class,
                new Intent(context, CustomKeyboardActivity.class).putExtra("editor_text_arg", text)).setup().get();
    }

    @Test
    public void hindiIsChosenAndRememberedItsKeysTypeSwitchPageDeleteAndDoneReturnsTheText() {
        CustomKeyboardActivity activity = open("नमस्ते");
        EditText field = activity.findViewById(R.id.meditText);
        assertEquals("नमस्ते", field.getText().toString());

        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the Hindi choice, as the keys found below and the stored value 1 show.
        shadowOf(languages).clickOnItem(1);
        shadowOf(activity.getMainLooper()).idle();
        CustomKeyboardView keyboardView = activity.findViewById(R.id.keyboardView);
        assertEquals(View.VISIBLE, keyboardView.getVisibility());

        press(keyboardView, "क");
        press(keyboardView, "ख");
        assertEquals("नमस्तेकख", field.getText().toString());
        // This key switches to the digit page, and only after the switch can key() find "१".
        press(keyboardView, "अ १२३");
        press(keyboardView, "१");
        assertEquals("नमस्तेकख१", field.getText().toString());
        press(keyboardView, "Del");
        press(keyboardView, "Del");
        // Each Del removes one character from the end, first "१" and then "ख".
        assertEquals("नमस्तेक", field.getText().toString());

        activity.findViewById(R.id.img_text_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("नमस्तेक", shadowOf(activity).getResultIntent().getStringExtra("edit_text_path"));

        // the choice is kept: the next open asks nothing and has the Hindi keys
        assertEquals(1, AppUtils.getIntPref(activity, AppConstants.languageSwitchPositionKey, -1));
        CustomKeyboardActivity next = open("");
        // The latest dialog is still the earlier one, so the second opening showed no new language
        // dialog.
        assertSame(languages, ShadowAlertDialog.getLatestAlertDialog());
        // key() throws when no key has the label, so finding "क" shows that the Hindi keyboard was
        // loaded without asking.
        key(next.findViewById(R.id.keyboardView), "क");

        // a tap inside the text, on the second line, puts the cursor where it lands
        EditText nextField = next.findViewById(R.id.meditText);
        nextField.setText("abcdef\nghij");
        shadowOf(next.getMainLooper()).idle();
        Layout layout = nextField.getLayout();
        float x = nextField.getTotalPaddingLeft() + layout.getPrimaryHorizontal(9);
        float y = nextField.getTotalPaddingTop() + (layout.getLineTop(1) + layout.getLineBottom(1)) / 2f;
        long now = SystemClock.uptimeMillis();
        nextField.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        nextField.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The cursor lands exactly on the tapped offset.
        assertEquals(9, nextField.getSelectionStart());
    }
}
