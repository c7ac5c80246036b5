package ucrop.listener;

import android.graphics.RectF;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

public final class ScaleWheelListener implements HorizontalProgressWheelView.a_2 {

    public final UCropActivity activity;

    public ScaleWheelListener(final UCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(float delta) {
        GestureCropImageView cropView = activity.A;
        // Each unit of delta moves the scale by 1/15000 of the max-min range, e.g. min 1, max 10
        // and delta 150 add 0.09.
        float scale = cropView.getCurrentScale()
                + delta * ((activity.A.getMaxScale() - activity.A.getMinScale()) / 15000);
        RectF cropRect = cropView.r;
        if (delta > 0) {
            // A positive delta passes the absolute target scale to p.
            cropView.p(scale, cropRect.centerX(), cropRect.centerY());
        } else {
            float centerX = cropRect.centerX();
            float centerY = cropRect.centerY();
            // Zooming out stops at the minimum scale
            if (scale >= cropView.getMinScale()) {
                // k receives a ratio rather than a scale, e.g. current 2 and target 1.8 pass 0.9.
                cropView.k(scale / cropView.getCurrentScale(), centerX, centerY);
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
