/*
 * Handles taps on crop aspect-ratio options: the tapped group's label view supplies the ratio,
 * which is pushed to the crop view before the image is fit back to the crop bounds.
 */
package ucrop.listener;

import android.view.View;
import android.view.ViewGroup;

import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.widget.AspectRatioTextView;

public final class AspectRatioClickListener implements View.OnClickListener {

    public final UCropActivity activity;

    public AspectRatioClickListener(final UCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final GestureCropImageView cropView = activity.mGestureCropImageView;
        // Each option view is a ViewGroup whose first child is the AspectRatioTextView holding the
        // ratio.
        final AspectRatioTextView textView = (AspectRatioTextView) ((ViewGroup) v).getChildAt(0);
        if (v.isSelected()) {
            // Tapping the selected ratio again swaps its sides
            if (textView.mAspectRatio != 0) {
                float oldX = textView.mAspectRatioX;
                textView.mAspectRatioX = textView.mAspectRatioY;
                textView.mAspectRatioY = oldX;
                // After the swap, mAspectRatioX / oldX is the new width over the new height, so
                // 16:9 becomes 9:16, giving 0.5625; a ratio of 0 is never swapped.
                textView.mAspectRatio = textView.mAspectRatioX / oldX;
            }
            textView.setTitle();
        }
        cropView.setTargetAspectRatio(textView.mAspectRatio);
        cropView.setImageToWrapCropBounds(true);
        // Selection changes only for a ratio that was not already selected, leaving exactly one
        // group in activity.mCropAspectRatioViews selected.
        if (!v.isSelected()) {
            for (ViewGroup cropAspectRatio : activity.mCropAspectRatioViews) {
                cropAspectRatio.setSelected(cropAspectRatio == v);
            }
        }
    }
}
