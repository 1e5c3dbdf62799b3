/*
 * Runnable that hands an advertising id to the SDK singleton; AdvertisingIdTask posts it to the
 * main looper so setAdvertisingId runs on the main thread.
 */
package ru.fenvaro.internal;

import ru.fenvaro.sdk.FenvaRo;

final class AdvertisingIdPostTask implements Runnable {
    final AdvertisingIdTask task;
    final String advertisingId;

    AdvertisingIdPostTask(AdvertisingIdTask task, String advertisingId) {
        this.task = task;
        this.advertisingId = advertisingId;
    }

    @Override
    public final void run() {
        ((FenvaRoImpl) FenvaRo.getInstance()).setAdvertisingId(advertisingId);
    }
}
