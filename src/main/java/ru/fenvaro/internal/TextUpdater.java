/*
 * Runnable that sets the stored text on FenvaRoImpl's locationView. Android views must be changed
 * on their UI thread, so it has to run there.
 */
package ru.fenvaro.internal;

final class TextUpdater implements Runnable {
    final FenvaRoImpl fenvaRoImpl;
    final String text;

    TextUpdater(FenvaRoImpl fenvaRoImpl, String text) {
        this.fenvaRoImpl = fenvaRoImpl;
        this.text = text;
    }

    @Override
    public final void run() {
        fenvaRoImpl.locationView.setText(text);
    }
}
