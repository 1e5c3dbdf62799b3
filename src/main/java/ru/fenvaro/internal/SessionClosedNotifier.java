/*
 * Runnable that tells parent's session listener the session closed, passing null as the second
 * argument; sessionListener must be set when it runs, because it is called without a check.
 */
package ru.fenvaro.internal;

final class SessionClosedNotifier implements Runnable {
    final FenvaRoImpl impl;
    final FenvaRoImpl parent;

    SessionClosedNotifier(FenvaRoImpl impl, FenvaRoImpl parent) {
        this.impl = impl;
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.sessionListener.onSessionClosed(parent, null);
    }
}
