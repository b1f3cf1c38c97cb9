/*
 * Stand-in for simplecropview's CropImageView: a small working crop view. startLoad decodes a file or
 * content Uri off the main thread (longest side at most 2048 px) and shows it; the crop frame keeps the
 * crop mode's aspect, starts as the largest centred rect of that aspect, and can be dragged (inside)
 * or resized from a corner; rotateImage turns the picture by a quarter turn (the frame starts again);
 * getCroppedBitmap returns the picture under the frame, on any thread.
 */
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    /**
     * Only five fixed-aspect modes here; the library also has FIT_IMAGE, FREE, CUSTOM, CIRCLE and
     * CIRCLE_SQUARE.
     */
    public enum CropMode {
        SQUARE(1, 1), RATIO_4_3(4, 3), RATIO_3_4(3, 4), RATIO_16_9(16, 9), RATIO_9_16(9, 16);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    /** ROTATE_90D turns clockwise, ROTATE_M90D counter-clockwise. */
    public enum RotateDegrees {
        /**
         * Only quarter turns here; the library's RotateDegrees also has 180 and 270 degree turns
         * both ways.
         */
        ROTATE_90D(90), ROTATE_M90D(-90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * The library's ShowMode also has NOT_SHOW, which this stub lacks, so guides and handles
     * always show at least while touched.
     */
    public enum ShowMode { SHOW_ALWAYS, SHOW_ON_TOUCH }

    private static final int MAX_SIDE = 2048;
    private static final int NONE = -2;
    private static final int MOVE = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint overlayPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /** The crop frame in the picture's pixels. */
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.SQUARE;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int touchTarget = NONE;
    private float lastX;
    private float lastY;

    /**
     * This stub reads none of the library's custom XML attributes and has no one-argument
     * constructor, so a layout can set only plain ImageView attributes.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
        overlayPaint.setColor(Color.argb(153, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        handlePaint.setColor(Color.WHITE);
    }

    /**
     * Loads the picture at uri (file or content) and shows it; then tells the callback on the main
     * thread.
     */
    public void startLoad(final Uri uri, final LoadCallback callback) {
        final ContentResolver resolver = getContext().getContentResolver();
        Thread loader = new Thread(() -> {
            try {
                final Bitmap loaded = decode(resolver, uri);
                mainHandler.post(() -> {
                    setImageBitmap(loaded);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            } catch (Exception | OutOfMemoryError e) {
                mainHandler.post(() -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                });
            }
        }, "CropImageView-load");
        loader.setDaemon(true);
        loader.start();
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        try (InputStream in = resolver.openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        }
        if (decoded == null) {
            throw new IOException("Not a picture: " + uri);
        }
        return decoded;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        synchronized (this) {
            bitmap = bm;
            resetFrame();
        }
        super.setImageBitmap(bm);
    }

    public void setCropMode(CropMode mode) {
        synchronized (this) {
            cropMode = mode;
            resetFrame();
        }
        invalidate();
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    /**
     * Turns the pixels themselves, so the result is the same on every graphics back end.
     */
    public void rotateImage(RotateDegrees degrees) {
        Bitmap current = bitmap;
        if (current == null) {
            return;
        }
        int width = current.getWidth();
        int height = current.getHeight();
        int[] source = new int[width * height];
        current.getPixels(source, 0, width, 0, 0, width, height);
        int[] turned = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Clockwise (x, y) goes to (height - 1 - y, x), counter-clockwise to (y, width - 1 - x).
                int target = degrees.degrees > 0 ? x * height + (height - 1 - y) : (width - 1 - x) * height + y;
                turned[target] = source[y * width + x];
            }
        }
        setImageBitmap(Bitmap.createBitmap(turned, height, width, Bitmap.Config.ARGB_8888));
    }

    /**
     * The part of the shown picture under the crop frame, or null before a picture is shown.
     */
    public synchronized Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        Rect area = new Rect();
        frame.round(area);
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
    }

    /** Sets the frame to the largest rect of the mode's aspect, centred on the picture. */
    private void resetFrame() {
        if (bitmap == null) {
            frame.setEmpty();
            return;
        }
        float width = bitmap.getWidth();
        float height = width * cropMode.ratioY / cropMode.ratioX;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * cropMode.ratioX / cropMode.ratioY;
        }
        float left = (bitmap.getWidth() - width) / 2f;
        float top = (bitmap.getHeight() - height) / 2f;
        frame.set(left, top, left + width, top + height);
    }

    /** Where the picture is drawn in this view (fit and centred, as FIT_CENTER draws it). */
    private RectF pictureBounds() {
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availableWidth / bitmap.getWidth(), availableHeight / bitmap.getHeight());
        float left = getPaddingLeft() + (availableWidth - bitmap.getWidth() * scale) / 2f;
        float top = getPaddingTop() + (availableHeight - bitmap.getHeight() * scale) / 2f;
        return new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
    }

    private boolean shows(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || touchTarget != NONE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF picture = pictureBounds();
        float scale = picture.width() / bitmap.getWidth();
        RectF box = new RectF(picture.left + frame.left * scale, picture.top + frame.top * scale,
                picture.left + frame.right * scale, picture.top + frame.bottom * scale);
        canvas.drawRect(picture.left, picture.top, picture.right, box.top, overlayPaint);
        canvas.drawRect(picture.left, box.bottom, picture.right, picture.bottom, overlayPaint);
        canvas.drawRect(picture.left, box.top, box.left, box.bottom, overlayPaint);
        canvas.drawRect(box.right, box.top, picture.right, box.bottom, overlayPaint);
        canvas.drawRect(box, framePaint);
        if (shows(guideShowMode)) {
            for (int i = 1; i < 3; i++) {
                float x = box.left + box.width() * i / 3f;
                float y = box.top + box.height() * i / 3f;
                canvas.drawLine(x, box.top, x, box.bottom, framePaint);
                canvas.drawLine(box.left, y, box.right, y, framePaint);
            }
        }
        if (shows(handleShowMode)) {
            float radius = 6 * density;
            canvas.drawCircle(box.left, box.top, radius, handlePaint);
            canvas.drawCircle(box.right, box.top, radius, handlePaint);
            canvas.drawCircle(box.right, box.bottom, radius, handlePaint);
            canvas.drawCircle(box.left, box.bottom, radius, handlePaint);
        }
    }

    /**
     * A touch on a corner (0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom) resizes the frame
     * from the opposite corner; a touch inside it moves it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        RectF picture = pictureBounds();
        float scale = picture.width() / bitmap.getWidth();
        float x = (event.getX() - picture.left) / scale;
        float y = (event.getY() - picture.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchTarget = hit(x, y, 24 * density / scale);
                if (touchTarget == NONE) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                synchronized (this) {
                    if (touchTarget == MOVE) {
                        moveFrame(x - lastX, y - lastY);
                    } else if (touchTarget != NONE) {
                        resizeFrame(touchTarget, x, y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchTarget = NONE;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    private int hit(float x, float y, float reach) {
        float[] cornersX = {frame.left, frame.right, frame.right, frame.left};
        float[] cornersY = {frame.top, frame.top, frame.bottom, frame.bottom};
        for (int corner = 0; corner < 4; corner++) {
            if (Math.hypot(x - cornersX[corner], y - cornersY[corner]) <= reach) {
                return corner;
            }
        }
        return frame.contains(x, y) ? MOVE : NONE;
    }

    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /** Keeps the opposite corner and the aspect; the frame stays on the picture. */
    private void resizeFrame(int corner, float x, float y) {
        boolean right = corner == 1 || corner == 2;
        boolean bottom = corner == 2 || corner == 3;
        float anchorX = right ? frame.left : frame.right;
        float anchorY = bottom ? frame.top : frame.bottom;
        float aspect = (float) cropMode.ratioX / cropMode.ratioY;
        float width = Math.max(Math.abs(x - anchorX), Math.abs(y - anchorY) * aspect);
        float limit = Math.min(right ? bitmap.getWidth() - anchorX : anchorX,
                (bottom ? bitmap.getHeight() - anchorY : anchorY) * aspect);
        float least = Math.min(bitmap.getWidth(), bitmap.getHeight() * aspect) / 10f;
        width = Math.min(Math.max(width, least), limit);
        float height = width / aspect;
        float left = right ? anchorX : anchorX - width;
        float top = bottom ? anchorY : anchorY - height;
        frame.set(left, top, left + width, top + height);
    }
}
