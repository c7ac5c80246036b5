package ucrop.listener;

import android.net.Uri;

import com.yalantis.ucrop.UCropActivity;

import com.yalantis.ucrop.callback.BitmapCropCallback;

/**
 * Hands the crop's outcome back to the activity, which returns it to its caller.
 */
public final class UCropActivityRef implements BitmapCropCallback {

    public final UCropActivity activity;

    public UCropActivityRef(final UCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapCropped(Uri resultUri) {
        activity.setResultUri(resultUri);
    }

    @Override
    public void onCropFailure(Throwable t) {
        activity.setResultError(t);
    }
}
