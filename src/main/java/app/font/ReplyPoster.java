/*
 * Delivers a FontResult by posting a TypefaceReplyTask or an ErrorReplyTask to the handler, so the
 * callback runs on the handler's thread rather than on the loading thread.
 */
package app.font;

import android.os.Handler;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

/**
 * Posts a font result to the callback on the given handler, either as a
 * Typeface or as an error code.
 */
public final class ReplyPoster {
    public final FontsContractCompat.FontRequestCallback callback;
    public final Handler handler;

    public ReplyPoster(TypefaceCompat.ResourcesCallbackAdapter reply, Handler handler) {
        callback = reply;
        this.handler = handler;
    }

    public final void deliver(FontLoader.FontResult result) {
        // Any non-OK status, including provider and certificate failures, is forwarded unchanged
        // as the error code.
        if (result.status == FontsContractCompat.FontFamilyResult.STATUS_OK) {
            handler.post(new TypefaceReplyTask(callback, result.typeface));
        } else {
            handler.post(new ErrorReplyTask(callback, result.status));
        }
    }
}
