/*
 * Runnable that finishes opening a session. It reports success or failure to the optional
 * Callback, then tells the session listener that the session opened, passing the same exception.
 */
package ru.fenvaro.internal;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.Unit;

final class SessionCallbackNotifier implements Runnable {
    final FenvaRoImpl fenvaRoImpl;
    final Callback callback;
    final FenvaRoException exception;
    final FenvaRo fenvaRo;
    final Unit unit;

    SessionCallbackNotifier(FenvaRoImpl fenvaRoImpl, Callback callback,
                            FenvaRoException exception, FenvaRo fenvaRo, Unit unit) {
        this.fenvaRoImpl = fenvaRoImpl;
        this.callback = callback;
        this.exception = exception;
        this.fenvaRo = fenvaRo;
        this.unit = unit;
    }

    @Override
    public final void run() {
        if (callback != null) {
            if (exception != null) {
                callback.onFailed(fenvaRo, exception);
            } else {
                callback.onFinished(fenvaRo, unit);
            }
        }
        // Runs whether or not there is a callback or an error. The listener gets null as its
        // second argument, and the exception is null on success.
        if (fenvaRoImpl.getSessionListener() != null) {
            fenvaRoImpl.getSessionListener().onSessionOpened(fenvaRo, null, exception);
        }
    }
}
