package ru.fenvaro.internal;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Reads the advertising id and the limit-ad-tracking flag from Google Play services' advertising
 * id service. Throws where Play services is absent or does not answer.
 */
final class AdvertisingIdProvider {
    static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    static TextFlag getAdvertisingIdFlag(Context context) throws Exception {
        // Throws NameNotFoundException without the Play Store.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        ServiceWaiter waiter = new ServiceWaiter();
        if (!context.bindService(intent, waiter, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("The advertising id service is not available");
        }
        try {
            IBinder binder = waiter.takeBinder();
            String id = transact(binder, 1, false).readString();
            boolean limitAdTracking = transact(binder, 2, true).readInt() != 0;
            return new TextFlag(id, limitAdTracking);
        } finally {
            context.unbindService(waiter);
        }
    }

    /**
     * Calls the service's method code; isLimitAdTrackingEnabled (2) takes one boolean argument.
     */
    private static Parcel transact(IBinder binder, int code, boolean withArgument) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (withArgument) data.writeInt(1);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }
}
