/*
 * Stand-in for the Google Mobile Ads AdView (banner): a plain placeholder view of its AdSize that,
 * once loadAd has succeeded, shows a solid amber box with the word "Ad". The load is reported to the
 * AdListener on the main looper (loaded, then impression); a destroyed view reports nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Extends View, where the SDK's AdView is a ViewGroup, so it holds no child views.
 */
public final class AdView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        LoadAdError error = FullScreenAd.checkRequest(adUnitId, request);
        // A missing ad size or ad unit id fails through onAdFailedToLoad here, whereas the SDK
        // throws IllegalStateException from loadAd.
        if (error == null && adSize == null) {
            error = new LoadAdError(FullScreenAd.ERROR_INVALID_REQUEST, "Invalid request: no ad size");
        }
        final LoadAdError result = error;
        FullScreenAd.post(() -> {
            if (destroyed) {
                return;
            }
            loaded = result == null;
            invalidate();
            if (adListener == null) {
                return;
            }
            if (result != null) {
                adListener.onAdFailedToLoad(result);
            } else {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        });
    }

    /**
     * This stand-in never refreshes a banner, so pausing and resuming have nothing to stop or start.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        adListener = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.widthDp() * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.heightDp() * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded) {
            return;
        }
        canvas.drawColor(Color.rgb(255, 193, 7));
        paint.setColor(Color.rgb(33, 33, 33));
        paint.setTextSize(getHeight() * 0.5f);
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
