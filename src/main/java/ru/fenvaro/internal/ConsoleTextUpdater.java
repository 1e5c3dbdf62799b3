/*
 * Runnable that copies impl.debugLog into a console TextView; being a Runnable lets it be posted
 * to the thread that owns the view, since Android views must be changed on that thread.
 */
package ru.fenvaro.internal;

import android.widget.TextView;

final class ConsoleTextUpdater implements Runnable {
    final FenvaRoImpl impl;
    final TextView consoleView;

    ConsoleTextUpdater(FenvaRoImpl impl, TextView consoleView) {
        this.impl = impl;
        this.consoleView = consoleView;
    }

    @Override
    public final void run() {
        consoleView.setText(impl.debugLog);
    }
}
