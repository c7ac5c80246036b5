/*
 * Stand-in for uCrop's crop result callback (uCrop is not served here): told when the cropped
 * image is written, or why it could not be.
 */
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {
    void onBitmapCropped(Uri resultUri);

    void onCropFailure(Throwable t);
}
