/*
 * Rotates the crop view's image by 90 degrees about the crop rectangle's center, reports the new
 * angle to the transform listener and fits the image back to the crop bounds.
 */
package ucrop.listener;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

public final class RotateRightListener implements View.OnClickListener {

    public final UCropActivity activity;

    public RotateRightListener(final UCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GestureCropImageView cropView = activity.mGestureCropImageView;
        // A fixed 90 degree turn, pivoting on the center of cropView.mCropRect.
        float angle = 90;
        RectF cropRect = cropView.mCropRect;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        // angle is fixed at 90, so this branch always runs.
        if (angle != 0) {
            Matrix matrix = cropView.mCurrentImageMatrix;
            // postRotate adds the turn to the current image matrix, so taps accumulate and four of
            // them bring the image back to its starting angle.
            matrix.postRotate(angle, centerX, centerY);
            cropView.setImageMatrix(matrix);
            // The callback runs only when cropView.mTransformImageListener is non-null.
            if (cropView.mTransformImageListener != null) {
                cropView.mTransformImageListener.onRotate(cropView.getMatrixAngle(matrix));
            }
        }
        // The image is fit to the crop bounds after the turn.
        cropView.setImageToWrapCropBounds(true);
    }
}
