package ucrop.listener;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

public final class RotateLeftListener implements View.OnClickListener {

    public final UCropActivity activity;

    public RotateLeftListener(final UCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GestureCropImageView cropView = activity.A;
        // Turns by the negation of getCurrentAngle(), e.g. 30 gives a -30 degree turn about the
        // crop rectangle's center.
        float angle = -cropView.getCurrentAngle();
        RectF cropRect = cropView.r;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        // A zero angle skips the matrix update and the callback.
        if (angle != 0) {
            Matrix matrix = cropView.f;
            matrix.postRotate(angle, centerX, centerY);
            cropView.setImageMatrix(matrix);
            if (cropView.i != null) {
                ((UCropActivity.a) cropView.i).a(cropView.c(matrix));
            }
        }
        // Runs even when no rotation was applied.
        cropView.setImageToWrapCropBounds(true);
    }
}
