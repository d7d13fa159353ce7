/*
 * Defines a unit of work that runs on TaskExecutor's thread pool and reports its outcome on the
 * thread that created it. The constructor captures that thread's Looper, if any. execute submits
 * the task; TaskExecutor's polling thread calls notifyRegisteredCallback once the future is done,
 * and the posted message makes TaskHandler read the future and invoke the callback's result or
 * exception overload on the creating thread. Without a Looper at construction, completed work
 * reaches no callback.
 */
package com.talmetix.android.shared.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public abstract class Task<V> implements Callable<V>
{
    public static final String TAG = Task.class.getSimpleName();

    public interface OnTaskResultCallback<V>
    {
        void onResult(Task<V> task, V result);
        void onResult(Task<V> task, Exception e);
    }

    private OnTaskResultCallback<V> onTaskResultCallback;
    private Task<V>.TaskHandler taskHandler;
    /**
     * Set by TaskExecutor.execute on submission; read by the polling thread and by the handler.
     */
    Future<V> vFuture;

    public Task()
    {
        if (Looper.myLooper() != null)
            taskHandler = new TaskHandler(Looper.myLooper());
    }

    public void setOnTaskResultCallback(OnTaskResultCallback<V> onTaskResultCallback)
    {
        this.onTaskResultCallback = onTaskResultCallback;
    }

    private void notifyRegisteredCallback_helper()
    {
        if (null != onTaskResultCallback)
        {
            V result = null;
            boolean error = false;

            try
            {
                // The future is already done here, so get does not block; an exception thrown by
                // call arrives wrapped in an ExecutionException.
                result = vFuture.get();
            }
            catch(Exception e)
            {
                onTaskResultCallback.onResult(this, e);
                error = true;
            }

            if (!error)
                onTaskResultCallback.onResult(this, result);
        }
    }
    void notifyRegisteredCallback()
    {
        if (null != taskHandler)
        {
            Message message = taskHandler.obtainMessage();
            message.obj = this;
            message.sendToTarget();
        }
     }

     public void execute()
     {
         try
         {
             if (null == TaskExecutor.get())
                 throw new ExecutionException(new IllegalStateException("TaskExecutor is not initialized"));
             TaskExecutor.get().execute(this);
         }
         catch(ExecutionException e)
         {
             e.printStackTrace();
             // Submission failures reach the callback synchronously on the calling thread, not
             // through the handler.
             if (null != onTaskResultCallback)
                 onTaskResultCallback.onResult(this, e);
         }
         catch(RejectedExecutionException e)
         {
             e.printStackTrace();
             if (null != onTaskResultCallback)
                 onTaskResultCallback.onResult(this, e);
         }
     }

    private class TaskHandler extends Handler
    {
        private String TAG = TaskHandler.class.getSimpleName();

        public TaskHandler(Looper looper)
        {
        super(looper);
        }

        @Override
        public void handleMessage(Message message)
        {
        Task<V> task = (Task<V>) message.obj;
        task.notifyRegisteredCallback_helper();
        }
    }
}
