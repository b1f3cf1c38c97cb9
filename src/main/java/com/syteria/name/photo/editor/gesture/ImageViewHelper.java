/*
 * Keeps three matrices. baseMatrix fits the drawable to the padded view area, suppMatrix holds the
 * user's zoom and pan on top of it, and drawMatrix is their product handed to the view. Touches go
 * from onTouch to TouchGestureHandler, which calls back onScale, onScroll and onFling. Each
 * callback changes suppMatrix, then applyMatrix corrects the edges and sets the image matrix.
 * Layout size changes and setScaleType rebuild only baseMatrix, so the zoom is kept. The
 * constructor takes over the view's scale type, touch listener and layout listener.
 */
package com.syteria.name.photo.editor.gesture;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Pinch-zoom, pan and fling for an ImageView. The drawable is first fitted to the view by the
 * scale type given here; touches fed through TouchGestureHandler then scale (1x to 3x) and move
 * it, and it is kept from leaving gaps at the edges, or centred while smaller than the view.
 */
public class ImageViewHelper implements TouchGestureHandler.GestureListener, View.OnTouchListener,
        View.OnLayoutChangeListener {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final TouchGestureHandler gestureHandler;
    private final OverScroller scroller;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private int flingX, flingY;

    public ImageViewHelper(ImageView imageView) {
        this.imageView = imageView;
        // The MATRIX scale type is required for setImageMatrix to take effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureHandler = TouchGestureHandler.create(imageView.getContext(), this);
        scroller = new OverScroller(imageView.getContext());
        // Before layout the size may be zero; baseMatrix then stays identity until onLayoutChange
        // sees a real size.
        update();
    }

    /**
     * How the unzoomed drawable is fitted to the view: FIT_CENTER (the default) or CENTER_INSIDE,
     * which does not enlarge a smaller drawable.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    /**
     * Fits the view's current drawable again, as after a new image or a new view size; the zoom
     * is kept.
     */
    public void update() {
        updateBaseMatrix();
        applyMatrix();
    }

    /**
     * Back to the unzoomed fit.
     */
    public void reset() {
        // Stops a running fling first, or its next frame would pan the reset image again.
        scroller.forceFinished(true);
        suppMatrix.reset();
        applyMatrix();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false when there is no drawable leaves the event to other handlers.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops any fling, so the finger takes over at once.
            scroller.forceFinished(true);
        }
        return gestureHandler.onTouchEvent(event);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in size refits; moving the view without resizing keeps its matrix.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public void onScale(float scale, float focusX, float focusY) {
        float current = getScale();
        // Example: at 2.5x, a pinch factor of 1.5 asks for 3.75x, which is clamped to 3x, so
        // suppMatrix is scaled by 1.2 about the focus point. At a limit, target equals current and
        // nothing changes.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, current * scale));
        if (target != current) {
            suppMatrix.postScale(target / current, target / current, focusX, focusY);
            applyMatrix();
        }
    }

    @Override
    public void onScroll(float deltaX, float deltaY) {
        // A pinch also moves the fingers; the pan waits until the pinch is over.
        if (!gestureHandler.isInProgress()) {
            // The deltas are applied as given, so the gesture handler must already give them the
            // drawable's direction of movement.
            suppMatrix.postTranslate(deltaX, deltaY);
            applyMatrix();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = viewWidth(), viewHeight = viewHeight();
        // The scroller runs in content offsets: how far the drawable's left and top edges lie
        // before the view's.
        flingX = Math.round(-rect.left);
        flingY = Math.round(-rect.top);
        // Example: a drawable 2000 wide in a 1000 view with its left edge at -300 starts at offset
        // 300 and may fling between 0 and 1000, keeping both edges covered.
        int maxX = Math.max(flingX, Math.round(rect.width() - viewWidth));
        int maxY = Math.max(flingY, Math.round(rect.height() - viewHeight));
        // When the drawable is no wider than the view, min and max both equal the start offset, so
        // there is no horizontal fling.
        int minX = rect.width() > viewWidth ? 0 : flingX;
        int minY = rect.height() > viewHeight ? 0 : flingY;
        scroller.fling(flingX, flingY, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
        imageView.postOnAnimation(flingStep);
    }

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX(), y = scroller.getCurrY();
                // Scroller offsets grow as the content moves left, so the matrix moves by the
                // opposite of each step: going from offset 300 to 340 shifts the image 40 px left.
                suppMatrix.postTranslate(flingX - x, flingY - y);
                applyMatrix();
                flingX = x;
                flingY = y;
                // Posts itself each frame until computeScrollOffset reports the fling finished;
                // reset and a new touch end it early through forceFinished.
                imageView.postOnAnimation(this);
            }
        }
    };

    private float getScale() {
        suppMatrix.getValues(values);
        // The length of the (scaleX, skewY) column gives the uniform scale even when skew terms
        // are present.
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        float viewWidth = viewWidth(), viewHeight = viewHeight();
        float width = drawable.getIntrinsicWidth(), height = drawable.getIntrinsicHeight();
        // A drawable without an intrinsic size, or a view not yet laid out, leaves baseMatrix as
        // identity.
        if (viewWidth <= 0 || viewHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        // Example: a 2000×1000 image in a 1000×1000 view gives scale 0.5 and a 250 px top offset
        // to centre it. CENTER_INSIDE caps the scale at 1, so small images are not enlarged.
        float scale = Math.min(viewWidth / width, viewHeight / height);
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            scale = Math.min(1f, scale);
        }
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Recomputed on every call and returned as the shared displayRect field, so callers must
        // read it before the next call overwrites it.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the drawable over the view: centred on an axis where it is smaller than the view,
     * otherwise with no gap at either edge.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            // The correction is folded into suppMatrix itself, so later gestures start from the
            // corrected position.
            suppMatrix.postTranslate(edgeShift(rect.left, rect.right, viewWidth()), edgeShift(rect.top, rect.bottom, viewHeight()));
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        // Without a drawable, the view gets the plain base matrix.
        imageView.setImageMatrix(rect == null ? baseMatrix : drawMatrix);
    }

    private static float edgeShift(float start, float end, int viewSize) {
        // Example with a 1000 view: a span 600 wide starting at 100 shifts by 100 so it starts at
        // 200; a span 1500 wide starting at 50 shifts by -50; a 1500 span ending at 900 shifts by
        // +100 to cover the right edge.
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
