/*
 * Runs a Callable on whatever thread executes this Runnable, then posts the result to the consumer
 * through the Handler, so the consumer runs on the Handler's thread.
 */
package app.font;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

public final class CallableResultTask<T> implements Runnable {
    public final Callable<T> callable;
    public final Consumer<T> callback;
    public final Handler handler;

    public CallableResultTask(Handler handler, Callable<T> callable, Consumer<T> callback) {
        this.callable = callable;
        this.callback = callback;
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
        // Copied into a final local because the lambda below cannot capture the reassigned result
        // variable.
        final T reply = result;
        Runnable replyTask = () -> callback.accept(reply);
        handler.post(replyTask);
    }
}
