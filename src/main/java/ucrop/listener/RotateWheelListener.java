/*
 * Turns scrolling on the rotation wheel into image rotation about the crop rectangle's center. A
 * scroll start cancels running animations, and only the scroll end fits the image back to the crop
 * bounds.
 */
package ucrop.listener;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

public final class RotateWheelListener implements HorizontalProgressWheelView.ScrollingListener {

    public final UCropActivity activity;

    public RotateWheelListener(final UCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(float delta) {
        GestureCropImageView cropView = activity.mGestureCropImageView;
        // Scroll distance is divided by 42, so a delta of 84 turns the image 2 degrees; a delta of
        // 0 skips the matrix update and the callback.
        float angle = delta / 42;
        RectF cropRect = cropView.mCropRect;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        if (angle != 0) {
            Matrix matrix = cropView.mCurrentImageMatrix;
            matrix.postRotate(angle, centerX, centerY);
            cropView.setImageMatrix(matrix);
            // The callback runs only when cropView.mTransformImageListener is non-null.
            if (cropView.mTransformImageListener != null) {
                cropView.mTransformImageListener.onRotate(cropView.getMatrixAngle(matrix));
            }
        }
    }

    @Override
    public void onScrollStart() {
        // Animations are cancelled before scrolling, so only the wheel changes the matrix during
        // the drag.
        activity.mGestureCropImageView.cancelAllAnimations();
    }

    @Override
    public void onScrollEnd() {
        activity.mGestureCropImageView.setImageToWrapCropBounds(true);
    }
}
