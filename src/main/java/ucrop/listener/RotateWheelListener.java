package ucrop.listener;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

public final class RotateWheelListener implements HorizontalProgressWheelView.a_2 {

    public final UCropActivity activity;

    public RotateWheelListener(final UCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(float delta) {
        GestureCropImageView cropView = activity.A;
        // Wheel delta becomes degrees at 42 units per degree, e.g. a delta of 84 turns the image 2
        // degrees.
        float angle = delta / 42;
        RectF cropRect = cropView.r;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        // A zero angle skips both the matrix update and the callback.
        if (angle != 0) {
            Matrix matrix = cropView.f;
            matrix.postRotate(angle, centerX, centerY);
            cropView.setImageMatrix(matrix);
            // The callback runs only when cropView.i is non-null.
            if (cropView.i != null) {
                ((UCropActivity.a) cropView.i).a(cropView.c(matrix));
            }
        }
    }

    @Override
    public void c() {
        activity.A.n();
    }

    @Override
    public void b() {
        activity.A.setImageToWrapCropBounds(true);
    }
}
