package com.android.customkeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.animation.Animation;

/**
 * The view's visibility is left unchanged until the animation ends, so a view hidden before this
 * call appears only after the animation finishes.
 */
public class CustomKeyboardView extends KeyboardView {

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Runs the given animation on this view and makes the view visible once it ends.
    public void animateIn(Animation in) {
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(VISIBLE);
            }
        });

        // The listener is attached before the animation is handed to the view, so the end callback
        // is in place before the animation can finish. Starting it (not only setting it) draws the
        // view while it runs, even when it is hidden.
        startAnimation(in);
    }
}
