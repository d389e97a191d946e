/*
 * Runs a callable on the current thread, then posts its result to the handler's thread wrapped in
 * a ReplyTask with the callback. An exception from call() becomes a null result, so the callback
 * is still posted.
 */
package font.loader;

import android.os.Handler;

import java.util.concurrent.Callable;

import callbacks.ResultCallback;

public final class CallableTask<T> implements Runnable {
    public final Callable<T> callable;
    public final ResultCallback<T> callback;
    public final Handler handler;

    public CallableTask(Handler handler, LoadCallable callable, TypefaceReplyCallback callback) {
        this.callable = (Callable<T>) callable;
        this.callback = (ResultCallback<T>) callback;
        this.handler = handler;
    }

    @Override
    public final void run() {
        T result;
        try {
            result = this.callable.call();
        } catch (Exception e) {
            result = null;
        }

        ReplyTask task = new ReplyTask(this.callback, result);
        this.handler.post(task);
    }
}
