/*
 * Base for a Runnable whose body, onRun, can stream results back to the thread that constructed
 * it. run records the current thread, posts a start message, calls onRun, then posts a stop
 * message; subclasses call onNewResult from onRun to post single results or lists.
 * TaskRunnableHandler, bound to the constructor thread's Looper, turns each message into the
 * matching listener call, so the listener sees onStart, the results, then onStop in posting order.
 * With no Looper at construction, every message is dropped.
 */
package com.talmetix.android.shared.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public abstract class TaskRunnable<V> implements Runnable
{
    public static final String TAG = TaskRunnable.class.getSimpleName();

    public interface OnTaskRunnableListener<V>
    {
        void onStart();
        void onResult(V result);
        void onResult(List<V> resultList);
        void onStop();
    }


    private final class TaskRunnableHandler extends Handler
    {
        /**
         * Values of Message.what; each selects one listener method in handleMessage.
         */
        public static final int ID_START = 0;
        public static final int ID_STOP = 1;
        public static final int ID_RESULT = 2;
        public static final int ID_RESULT_LIST = 3;

        public TaskRunnableHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case ID_START:
                    onTaskRunnableListener.onStart();
                    break;
                case ID_STOP:
                    onTaskRunnableListener.onStop();
                    break;
                case ID_RESULT:
                    // The cast is unchecked; obj carries whatever onNewResult posted.
                    onTaskRunnableListener.onResult((V) msg.obj);
                    break;
                case ID_RESULT_LIST:
                    onTaskRunnableListener.onResult((List<V>) msg.obj);
                    break;
            }
        }
    }

    private TaskRunnableHandler taskRunnableHandler;
    private OnTaskRunnableListener<V> onTaskRunnableListener = null;
    private Thread thread;

    public TaskRunnable()
    {
        if (Looper.myLooper() != null)
            taskRunnableHandler = new TaskRunnableHandler(Looper.myLooper());
    }

    protected Handler getHandler() {
        return taskRunnableHandler;
    }
    public void setOnTaskRunnableListener(OnTaskRunnableListener<V> onTaskRunnableListener)
    {
        this.onTaskRunnableListener = onTaskRunnableListener;
    }

    /**
     * Null until run starts; afterwards, the thread that executed run.
     */
    public Thread getThread() {
        return thread;
    }

    protected void onNewResult(V result)
    {
        if (taskRunnableHandler != null)
            taskRunnableHandler
                    .obtainMessage(TaskRunnableHandler.ID_RESULT, result)
                    .sendToTarget();
    }

    /**
     * The list is posted as given and read later on the handler's thread.
     */
    protected void onNewResult(List<V> results)
    {
        if (taskRunnableHandler != null)
            taskRunnableHandler
                    .obtainMessage(TaskRunnableHandler.ID_RESULT_LIST, results)
                    .sendToTarget();
    }

    protected void onStart()
    {
        if (taskRunnableHandler != null)
            taskRunnableHandler.obtainMessage(TaskRunnableHandler.ID_START)
                    .sendToTarget();

    }

    protected void onStop()
    {
        if (taskRunnableHandler != null)
            taskRunnableHandler.obtainMessage(TaskRunnableHandler.ID_STOP)
                    .sendToTarget();
    }

    @Override
    public void run()
    {
        thread = Thread.currentThread();
        // Start is posted before onRun so the listener's onStart precedes any result posted from
        // onRun.
        onStart();
        onRun();
        onStop();
    }

    abstract protected void onRun();
}
