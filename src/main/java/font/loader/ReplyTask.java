/*
 * Pairs a callback with a finished result so the delivery can be posted as a Runnable to whichever
 * thread should receive it.
 */
package font.loader;

import callbacks.ResultCallback;

/**
 * Hands a result to its callback on the thread that runs this task.
 */
public final class ReplyTask<T> implements Runnable {
    public final ResultCallback<T> callback;
    public final T result;

    public ReplyTask(ResultCallback<T> callback, T result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.accept(result);
    }
}
