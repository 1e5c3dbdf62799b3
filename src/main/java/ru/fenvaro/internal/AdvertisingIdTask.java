/*
 * Looks up the advertising id through AdvertisingIdProvider on whatever thread runs this task,
 * clears impl.advertisingIdRequested and posts the id to the main looper through
 * AdvertisingIdPostTask.
 */
package ru.fenvaro.internal;

import android.os.Handler;
import android.os.Looper;

final class AdvertisingIdTask implements Runnable {
    final FenvaRoImpl impl;

    AdvertisingIdTask(FenvaRoImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void run() {
        try {
            TextFlag flag = AdvertisingIdProvider.getAdvertisingIdFlag(impl.application);
            final String advertisingId = flag.getText();
            impl.logDebug("AdvertisingID got: " + advertisingId);
            impl.advertisingIdRequested = false;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new AdvertisingIdPostTask(this, advertisingId));
        } catch(Exception e) {
            // Any failure, including a null flag, sets a fixed fallback id directly on the current
            // thread, and advertisingIdRequested is left unchanged.
            impl.setAdvertisingId("1928328347619837192847329576");
        }
    }
}
