/*
 * Stand-in for uCrop's crop view (uCrop is not served here): shows the picture under a crop frame
 * of the asked ratio, moves, zooms and turns it, keeps the frame covered, and writes what the
 * frame holds.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class GestureCropImageView extends ImageView {

    public interface TransformImageListener {
        void onRotate(float currentAngle);
    }

    /** The crop frame, in view coordinates. */
    public final RectF mCropRect = new RectF();
    /** Maps the picture's pixels to the view. */
    public final Matrix mCurrentImageMatrix = new Matrix();
    public TransformImageListener mTransformImageListener;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float targetAspectRatio;
    private boolean showCropGrid = true;
    private boolean placed;
    private float lastX, lastY;

    public GestureCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x8C000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        placed = false;
        placeCropRect();
    }

    /** 0 takes the picture's own ratio. */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        placeCropRect();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeCropRect();
    }

    /** Fits the frame in the view; the first time, the picture is centred to fill it. */
    private void placeCropRect() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float ratio = targetAspectRatio > 0 ? targetAspectRatio : (float) bitmap.getWidth() / bitmap.getHeight();
        float margin = 16 * getResources().getDisplayMetrics().density;
        float w = getWidth() - 2 * margin, h = getHeight() - 2 * margin;
        if (w / h > ratio) w = h * ratio;
        else h = w / ratio;
        mCropRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (!placed) {
            placed = true;
            float scale = getMinScale();
            mCurrentImageMatrix.setScale(scale, scale);
            mCurrentImageMatrix.postTranslate(mCropRect.centerX() - bitmap.getWidth() * scale / 2,
                    mCropRect.centerY() - bitmap.getHeight() * scale / 2);
            setImageMatrix(mCurrentImageMatrix);
        }
        setImageToWrapCropBounds(false);
    }

    public float getMatrixAngle(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) -Math.toDegrees(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]));
    }

    public float getCurrentAngle() {
        return getMatrixAngle(mCurrentImageMatrix);
    }

    public float getCurrentScale() {
        float[] v = new float[9];
        mCurrentImageMatrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** The least scale at which the turned picture still covers the frame. */
    public float getMinScale() {
        if (bitmap == null) return 1;
        double a = Math.toRadians(getCurrentAngle());
        float cos = (float) Math.abs(Math.cos(a)), sin = (float) Math.abs(Math.sin(a));
        float w = mCropRect.width(), h = mCropRect.height();
        return Math.max((w * cos + h * sin) / bitmap.getWidth(), (w * sin + h * cos) / bitmap.getHeight());
    }

    public float getMaxScale() {
        return getMinScale() * 10;
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    public void zoomInImage(float scale, float centerX, float centerY) {
        if (scale <= getMaxScale()) {
            postScale(scale / getCurrentScale(), centerX, centerY);
        }
    }

    /** The stand-in moves the picture at once, so no animation is ever pending. */
    public void cancelAllAnimations() {
    }

    /** Scales the picture up to the least covering scale and shifts it until it covers the frame. */
    public void setImageToWrapCropBounds(boolean animate) {
        if (bitmap == null || mCropRect.isEmpty()) return;
        float scale = getCurrentScale(), minScale = getMinScale();
        float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        mCurrentImageMatrix.mapPoints(centre);
        if (scale < minScale) {
            mCurrentImageMatrix.postScale(minScale / scale, minScale / scale, centre[0], centre[1]);
        }
        // The frame's corners in picture coordinates must lie inside the picture.
        float[] corners = {mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.top,
                mCropRect.right, mCropRect.bottom, mCropRect.left, mCropRect.bottom};
        Matrix inverse = new Matrix();
        mCurrentImageMatrix.invert(inverse);
        inverse.mapPoints(corners);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 8; i += 2) {
            minX = Math.min(minX, corners[i]);
            maxX = Math.max(maxX, corners[i]);
            minY = Math.min(minY, corners[i + 1]);
            maxY = Math.max(maxY, corners[i + 1]);
        }
        float[] shift = {minX < 0 ? -minX : Math.min(0, bitmap.getWidth() - maxX),
                minY < 0 ? -minY : Math.min(0, bitmap.getHeight() - maxY)};
        mCurrentImageMatrix.mapVectors(shift);
        mCurrentImageMatrix.postTranslate(-shift[0], -shift[1]);
        setImageMatrix(mCurrentImageMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    mCurrentImageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(mCurrentImageMatrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setImageToWrapCropBounds(true);
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF r = mCropRect;
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        canvas.drawRect(r, framePaint);
        if (showCropGrid) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, framePaint);
                canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, framePaint);
            }
        }
    }

    /**
     * Draws what the frame holds at the picture's own resolution, shrunk to fit maxWidth x
     * maxHeight (0 for no limit), and writes it to the output.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, int maxWidth, int maxHeight,
                                 Uri output, BitmapCropCallback callback) {
        if (bitmap == null || mCropRect.isEmpty()) {
            callback.onCropFailure(new IllegalStateException("nothing to crop"));
            return;
        }
        float scale = getCurrentScale();
        float width = mCropRect.width() / scale, height = mCropRect.height() / scale;
        float fit = 1;
        if (maxWidth > 0 && maxHeight > 0) fit = Math.min(1, Math.min(maxWidth / width, maxHeight / height));
        int outWidth = Math.max(1, Math.round(width * fit)), outHeight = Math.max(1, Math.round(height * fit));
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(outWidth / mCropRect.width(), outHeight / mCropRect.height());
        canvas.translate(-mCropRect.left, -mCropRect.top);
        canvas.drawBitmap(bitmap, mCurrentImageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        try (OutputStream out = "file".equals(output.getScheme()) ? new FileOutputStream(output.getPath())
                : getContext().getContentResolver().openOutputStream(output)) {
            result.compress(format, quality, out);
        } catch (Exception e) {
            callback.onCropFailure(e);
            return;
        }
        callback.onBitmapCropped(output);
    }
}
