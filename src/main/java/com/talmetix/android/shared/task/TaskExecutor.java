/*
 * Runs Tasks on a fixed-size thread pool and tracks submitted ones in a shared list. A background
 * thread wakes about every 50 ms and, under the list's lock, removes each task whose future is
 * done and tells it to post its callback to its own thread. Until initialize is called,
 * Task.execute reports an error to its callback instead of running; later initialize calls keep
 * the first instance and pool size.
 */
package com.talmetix.android.shared.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor
{
    public static final String TAG = TaskExecutor.class.getSimpleName();

    private class TaskExecutorRunnable implements Runnable
    {
    private String TAG = TaskExecutorRunnable.class.getSimpleName();

    private volatile boolean stopFlag = false;

    public void stop()
    {
        stopFlag = true;
    }

    @Override
    public void run()
    {
        while(!stopFlag)
        {
            try
            {
                Thread.sleep(50);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // Locking taskList pairs with the add in execute, so the iterator never sees a
            // concurrent modification.
            synchronized (taskList)
            {
                Iterator<Task> i = taskList.iterator();
                while(i.hasNext())
                {
                    Task task = i.next();
                     // vFuture is assigned before the task is added to the list, so it is non-null
                     // here.
                     if (task.vFuture.isDone())
                    {
                        task.notifyRegisteredCallback();
                        i.remove();
                    }
                }
            }
        }
    }
    }

    private ExecutorService executorService;
    private List<Task> taskList;
    private TaskExecutorRunnable taskExecutorRunnable;

    private static TaskExecutor _instance;

    private TaskExecutor() {}

    private TaskExecutor(int poolSize)
    {
    executorService = Executors.newFixedThreadPool(poolSize);
    taskExecutorRunnable = new TaskExecutorRunnable();
    taskList = new ArrayList<Task>();
    new Thread(taskExecutorRunnable).start();
    }

    public static void initialize(int poolSize)
    {
    if (null == _instance)
    _instance = new TaskExecutor(poolSize);
    }

    static TaskExecutor get()
    {
    return _instance;
    }

    public void execute(Task task) throws ExecutionException
    {
        if (null == _instance)
            throw new ExecutionException("TaskExecutor has not been initialized", null);

        task.vFuture = executorService.submit(task);
        synchronized (taskList)
            {
            taskList.add(task);
            }

    }

    public void shutdown() throws ExecutionException
    {
        if (null == _instance)
            throw new ExecutionException("TaskExecutor has not been initialized", null);

        executorService.shutdown();
        // Lets the polling loop exit on its next pass; the pool refuses new tasks but still runs
        // those already submitted.
        taskExecutorRunnable.stop();
    }
}
