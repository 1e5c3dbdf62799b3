/*
 * Runnable that reports a state change to parent's session listener; sessionListener must be set
 * when it runs, because it is called without a check.
 */
package ru.fenvaro.internal;

final class SessionStateChangedNotifier implements Runnable {
    final FenvaRoImpl impl;
    final FenvaRoImpl parent;

    SessionStateChangedNotifier(FenvaRoImpl impl, FenvaRoImpl parent) {
        this.impl = impl;
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.sessionListener.onSessionStateChanged(parent);
    }
}
