/*
 * Turns an asynchronous service bind into a blocking handoff. onServiceConnected puts the binder
 * into a one-slot queue, and takeBinder waits for it; takeBinder is allowed once per instance.
 */
package ru.fenvaro.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class ServiceWaiter implements ServiceConnection {
    boolean taken = false;

    private final LinkedBlockingQueue<IBinder> binders =
            new LinkedBlockingQueue<IBinder>(1);

    public final IBinder takeBinder() throws InterruptedException {
        // A second call throws IllegalStateException, even while the first call is still blocked
        // waiting.
        if (taken) {
            throw new IllegalStateException();
        }
        taken = true;
        return binders.take();
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        try {
            // If the slot is already full, put blocks until a take frees it. An interrupt while
            // waiting drops the binder silently.
            binders.put(binder);
        } catch (InterruptedException ignore) {

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {

    }

}
