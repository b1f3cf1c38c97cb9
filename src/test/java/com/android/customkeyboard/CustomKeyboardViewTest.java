/*
 * Checks under Robolectric that CustomKeyboardView.animateIn leaves a GONE view hidden when it is
 * called, and makes it VISIBLE only after the animation has run, which the test drives by
 * advancing the main looper.
 */
package com.android.customkeyboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardViewTest {

    @Test
    public void animateInShowsAHiddenViewWhenTheAnimationEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomKeyboardView view = new CustomKeyboardView(activity, null);
        view.setVisibility(View.GONE);
        activity.setContentView(view);
        Animation in = new AlphaAnimation(0f, 1f);
        in.setDuration(200);

        view.animateIn(in);
        // The view is still GONE right after the call, so the visibility change belongs to the
        // animation's end, not its start.
        assertEquals(View.GONE, view.getVisibility());

        // Advancing one second covers the 200 ms animation.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
