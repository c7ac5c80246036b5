package app.font;

import android.os.Handler;

/**
 * Posts a font result to the callback on the given handler, either as a
 * Typeface or as an error code.
 */
public final class ReplyPoster {
    public final c4.k_2 callback;
    public final Handler handler;

    public ReplyPoster(c0.d.a_2 reply, Handler handler) {
        callback = reply;
        this.handler = handler;
    }

    public final void deliver(FontLoader.FontResult result) {
        if (result.status == 0) {
            handler.post(new TypefaceReplyTask(callback, result.typeface));
        } else {
            handler.post(new ErrorReplyTask(callback, result.status));
        }
    }
}
