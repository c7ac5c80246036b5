/*
 * Turns scrolling on the scale wheel into zoom on the crop image, centered on the crop rectangle.
 * A scroll start cancels animations and a scroll end fits the image to the crop bounds, as the
 * rotation wheel does.
 */
package ucrop.listener;

import android.graphics.RectF;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

public final class ScaleWheelListener implements HorizontalProgressWheelView.ScrollingListener {

    public final UCropActivity activity;

    public ScaleWheelListener(final UCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(float delta) {
        GestureCropImageView cropView = activity.mGestureCropImageView;
        // The target scale moves by delta times one 15000th of the min-to-max range; min 1 and max
        // 4 give 0.0002 per unit, so a delta of 500 adds 0.1.
        float scale = cropView.getCurrentScale()
                + delta * ((activity.mGestureCropImageView.getMaxScale() - activity.mGestureCropImageView.getMinScale()) / 15000);
        RectF cropRect = cropView.mCropRect;
        // A delta of 0 takes the else branch, where the ratio passed is 1 and the scale stays the
        // same.
        if (delta > 0) {
            // A positive delta passes the absolute target scale to zoomInImage.
            cropView.zoomInImage(scale, cropRect.centerX(), cropRect.centerY());
        } else {
            float centerX = cropRect.centerX();
            float centerY = cropRect.centerY();
            // Zooming out stops at the minimum scale
            if (scale >= cropView.getMinScale()) {
                // postScale receives a ratio rather than a scale, e.g. current 2 and target 1.8 pass 0.9.
                cropView.postScale(scale / cropView.getCurrentScale(), centerX, centerY);
            }
        }
    }

    @Override
    public void onScrollStart() {
        activity.mGestureCropImageView.cancelAllAnimations();
    }

    @Override
    public void onScrollEnd() {
        activity.mGestureCropImageView.setImageToWrapCropBounds(true);
    }
}
