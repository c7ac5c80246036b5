package app.font;

public final class ErrorReplyTask implements Runnable {
    public final c4.k_2 callback;
    public final int code;

    /**
     * Error callback
     */
    public ErrorReplyTask(c4.k_2 callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public final void run() {
        b0.g_2.a_2 fontCallback = ((c0.d.a_2) callback).h;
        if (fontCallback != null) {
            fontCallback.c(code);
        }
    }
}
