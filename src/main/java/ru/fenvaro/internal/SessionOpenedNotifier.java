/*
 * Runnable that tells parent's session listener the session opened, passing null for both extra
 * arguments; sessionListener must be set when it runs, because it is called without a check.
 */
package ru.fenvaro.internal;

final class SessionOpenedNotifier implements Runnable {
    final FenvaRoImpl impl;
    final FenvaRoImpl parent;

    SessionOpenedNotifier(FenvaRoImpl impl, FenvaRoImpl parent) {
        this.impl = impl;
        this.parent = parent;
    }

    @Override
    public final void run() {
        parent.sessionListener.onSessionOpened(parent, null, null);
    }
}
