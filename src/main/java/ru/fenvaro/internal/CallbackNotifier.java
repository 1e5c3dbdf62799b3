/*
 * Runnable that reports the end of one operation to a Callback. A non-null exception sends it to
 * onFailed; otherwise onFinished gets the unit. All fields are fixed at construction, so the task
 * can be built on one thread and run later on another.
 */
package ru.fenvaro.internal;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.Unit;

final class CallbackNotifier implements Runnable {
    final FenvaRoImpl fenvaRoImpl;
    final Callback callback;
    final FenvaRoException exception;
    final FenvaRo fenvaRo;
    final Unit unit;

    CallbackNotifier(FenvaRoImpl fenvaRoImpl, Callback callback,
                     FenvaRoException exception, FenvaRo fenvaRo, Unit unit) {
        this.fenvaRoImpl = fenvaRoImpl;
        this.callback = callback;
        this.exception = exception;
        this.fenvaRo = fenvaRo;
        this.unit = unit;
    }

    @Override
    public final void run() {
        // A null callback makes run do nothing. The exception alone picks the method, so the
        // failure path wins even when a unit is also set.
        if (callback != null) {
            if (exception != null) {
                callback.onFailed(fenvaRo, exception);
            } else {
                callback.onFinished(fenvaRo, unit);
            }
        }
    }
}
