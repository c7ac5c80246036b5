package ucrop.listener;

import com.yalantis.ucrop.UCropActivity;

import cropcallback.CropCallback;

/**
 * Holds the activity for CropCallback and adds no methods.
 */
public final class UCropActivityRef implements CropCallback {

    public final UCropActivity activity;

    public UCropActivityRef(final UCropActivity activity) {
        this.activity = activity;
    }
}
