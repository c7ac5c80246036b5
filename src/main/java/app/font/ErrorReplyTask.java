/*
 * Runnable that ReplyPoster posts to report a failed font request; running it passes the stored
 * failure code to the callback, or does nothing if the callback is null.
 */
package app.font;

import androidx.core.provider.FontsContractCompat;

public final class ErrorReplyTask implements Runnable {
    public final FontsContractCompat.FontRequestCallback callback;
    public final int code;

    /**
     * Error callback
     */
    public ErrorReplyTask(FontsContractCompat.FontRequestCallback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.onTypefaceRequestFailed(code);
        }
    }
}
