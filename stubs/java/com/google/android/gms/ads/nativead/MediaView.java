/*
 * Stand-in for the Google Mobile Ads MediaView: a plain placeholder view that, once given a native
 * ad's MediaContent, shows a solid amber box with the word "Ad".
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.MediaContent;

/**
 * Extends View in this stub, so it holds no children, where the library's MediaView is a
 * FrameLayout.
 */
public final class MediaView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MediaContent mediaContent;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMediaContent(MediaContent mediaContent) {
        this.mediaContent = mediaContent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mediaContent == null) {
            return;
        }
        canvas.drawColor(Color.rgb(255, 193, 7));
        paint.setColor(Color.rgb(33, 33, 33));
        paint.setTextSize(Math.min(getWidth(), getHeight()) * 0.4f);
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
