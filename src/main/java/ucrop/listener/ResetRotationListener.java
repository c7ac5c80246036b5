/*
 * Click handler for uCrop's screen that undoes the image's rotation by turning the crop view's
 * image matrix back by its current angle, then refits the image to the crop bounds. It works on
 * the view's matrix, crop rectangle and transform listener fields directly.
 */
package ucrop.listener;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

public final class ResetRotationListener implements View.OnClickListener {

    public final UCropActivity activity;

    public ResetRotationListener(final UCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GestureCropImageView cropView = activity.mGestureCropImageView;
        // Turns by the negation of getCurrentAngle(), e.g. 30 gives a -30 degree turn about the
        // crop rectangle's center.
        float angle = -cropView.getCurrentAngle();
        RectF cropRect = cropView.mCropRect;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        // A zero angle skips the matrix update and the callback.
        if (angle != 0) {
            Matrix matrix = cropView.mCurrentImageMatrix;
            matrix.postRotate(angle, centerX, centerY);
            // The matrix is changed in place; setting it again makes the view apply it and redraw.
            cropView.setImageMatrix(matrix);
            if (cropView.mTransformImageListener != null) {
                // The listener is told the angle measured from the new matrix.
                cropView.mTransformImageListener.onRotate(cropView.getMatrixAngle(matrix));
            }
        }
        // Runs even when no rotation was applied.
        cropView.setImageToWrapCropBounds(true);
    }
}
