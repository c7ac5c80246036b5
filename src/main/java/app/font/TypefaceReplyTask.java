/*
 * Runnable that ReplyPoster posts on success; on the handler's thread it hands the loaded typeface
 * to the callback, or does nothing if the callback is null.
 */
package app.font;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

public final class TypefaceReplyTask implements Runnable {
    public final FontsContractCompat.FontRequestCallback callback;
    public final Typeface typeface;

    /**
     * Typeface callback
     */
    public TypefaceReplyTask(FontsContractCompat.FontRequestCallback callback, Typeface typeface) {
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.onTypefaceRetrieved(typeface);
        }
    }
}
