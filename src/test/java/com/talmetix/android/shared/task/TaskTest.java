package com.talmetix.android.shared.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.talmetix.android.shared.receiver.SimpleReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    private final Object[] heard = new Object[2];

    private void runOnExecutor(Task<String> task) throws InterruptedException {
        TaskExecutor.initialize(2);
        SimpleReceiver<String> receiver = new SimpleReceiver<>(RuntimeEnvironment.getApplication());
        receiver.setResultHandler(result -> heard[0] = result);
        receiver.setErrorHandler(e -> heard[1] = e);
        task.setOnTaskResultCallback(receiver);
        task.execute();
        for (int i = 0; i < 100 && heard[0] == null && heard[1] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultReachesTheReceiverOnTheMainThread() throws Exception {
        final Thread[] worker = new Thread[1];
        runOnExecutor(new Task<String>() {
            @Override
            public String call() {
                worker[0] = Thread.currentThread();
                return "done";
            }
        });
        assertEquals("done", heard[0]);
        assertNull(heard[1]);
        assertEquals(false, worker[0] == Looper.getMainLooper().getThread());
    }

    @Test
    public void failureReachesTheErrorHandler() throws Exception {
        final IllegalStateException failure = new IllegalStateException("no");
        runOnExecutor(new Task<String>() {
            @Override
            public String call() {
                throw failure;
            }
        });
        assertNull(heard[0]);
        assertSame(failure, ((ExecutionException) heard[1]).getCause());
    }
}
