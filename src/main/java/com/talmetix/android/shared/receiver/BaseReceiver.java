/*
 * Adapts a task's result callback into two optional handlers. A successful value is converted by
 * the subclass's toResult and passed to the result handler, and an exception goes to the error
 * handler; with no handler set, either outcome is silently dropped.
 */
package com.talmetix.android.shared.receiver;

import android.content.Context;

import com.talmetix.android.shared.task.Task;

public abstract class BaseReceiver<V, T> implements Task.OnTaskResultCallback<T> {
    public static final String TAG = BaseReceiver.class.getSimpleName();

    public interface Handler<V> {
        void onResult(V result);
    }

    private Context context;
    private Handler<Exception> exceptionHandler;
    private BaseReceiver.Handler<V> vHandler;

    public BaseReceiver(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setErrorHandler(BaseReceiver.Handler<Exception> exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setResultHandler(BaseReceiver.Handler<V> vHandler) {
        this.vHandler = vHandler;
    }

    /**
     * Called only when a result handler is set; maps the task's raw value to what that handler
     * receives.
     */
    protected abstract V toResult(T result);

    @Override
    public void onResult(Task<T> task, T result) {
        if (null != vHandler)
            vHandler.onResult(toResult(result));
    }

    @Override
    public void onResult(Task<T> task, Exception e) {
        if (null != exceptionHandler)
            exceptionHandler.onResult(e);
    }
}
