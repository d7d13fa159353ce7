package com.talmetix.android.shared.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * One binding to a service, turning its binder into the interface T. Listeners hear of each
 * connect and disconnect; waitForBind() blocks a worker thread until the service is connected.
 */
public abstract class ServiceConnectionHolder<T> implements ServiceConnection {
    private final Context context;

    private final Intent intent;

    private final List<OnConnectionStateChangedListener<T>> listeners = new ArrayList<>();

    private T service;

    private boolean bound;

    public ServiceConnectionHolder(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    protected abstract T getService(IBinder service);

    public Context getContext() {
        return context;
    }

    public synchronized T getService() {
        return service;
    }

    public void addOnConnectionStateChangedListener(OnConnectionStateChangedListener<T> listener) {
        listeners.add(listener);
    }

    public boolean bind() {
        if (!bound) {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
        return bound;
    }

    public void unbind() {
        if (bound) {
            bound = false;
            context.unbindService(this);
            onServiceDisconnected(null);
        }
    }

    public synchronized void waitForBind() {
        while (service == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        T connected = getService(binder);
        synchronized (this) {
            service = connected;
            notifyAll();
        }
        for (OnConnectionStateChangedListener<T> listener : new ArrayList<>(listeners)) {
            listener.onConnect(connected);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        T disconnected;
        synchronized (this) {
            disconnected = service;
            service = null;
        }
        if (disconnected != null) {
            for (OnConnectionStateChangedListener<T> listener : new ArrayList<>(listeners)) {
                listener.onDisconnect(disconnected);
            }
        }
    }

    public interface OnConnectionStateChangedListener<T> {
        void onConnect(T service);

        void onDisconnect(T service);
    }
}
