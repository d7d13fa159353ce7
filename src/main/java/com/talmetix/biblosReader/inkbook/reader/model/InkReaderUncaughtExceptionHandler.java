/*
 * Uncaught exception handler for the reader application. It prints the stack trace, starts the
 * activity registered for the action "android.inkbook.reader.action.CRASH" in a new task, and then
 * ends the current process.
 */
package com.talmetix.biblosReader.inkbook.reader.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.talmetix.biblosReader.inkbook.reader.InkReaderApplication;

public class InkReaderUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = InkReaderUncaughtExceptionHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler_default;
    private InkReaderApplication inkReaderApplication;

    public InkReaderUncaughtExceptionHandler(InkReaderApplication inkReaderApplication) {
        this.inkReaderApplication = inkReaderApplication;
        this.uncaughtExceptionHandler_default = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        ex.printStackTrace();

        ActivityManager mgr = (ActivityManager) InkReaderApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the application
        // object rather than on an activity.
        Intent intent = new Intent("android.inkbook.reader.action.CRASH").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        InkReaderApplication.getInstance().startActivity(intent);

        // The crash activity is requested before this point, so it is launched in a fresh process
        // while this one is killed; System.exit with status 10 follows.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
