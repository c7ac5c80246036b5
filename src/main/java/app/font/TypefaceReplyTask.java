package app.font;

import android.graphics.Typeface;

public final class TypefaceReplyTask implements Runnable {
    public final c4.k_2 callback;
    public final Typeface typeface;

    /**
     * Typeface callback
     */
    public TypefaceReplyTask(c4.k_2 callback, Typeface typeface) {
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public final void run() {
        b0.g_2.a_2 fontCallback = ((c0.d.a_2) callback).h;
        if (fontCallback != null) {
            fontCallback.d(typeface);
        }
    }
}
