package app.font;

import android.os.Handler;

import java.util.concurrent.Callable;

public final class CallableResultTask<T> implements Runnable {
    public final Callable<T> callable;
    public final i0.a_2<T> callback;
    public final Handler handler;

    public CallableResultTask(Handler handler, FontLoadCallable callable, FontReplyConsumer callback) {
        this.callable = (Callable<T>) callable;
        this.callback = (i0.a_2<T>) callback;
        this.handler = handler;
    }

    @Override
    public final void run() {
        T result = null;
        try {
            result = callable.call();
        } catch (Exception e) {
            // A failed call is delivered as a null result.
        }
        CallableResult replyTask = new CallableResult(callback, result);
        handler.post(replyTask);
    }
}
