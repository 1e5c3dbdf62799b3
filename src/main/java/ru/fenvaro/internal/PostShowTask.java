package ru.fenvaro.internal;

import android.view.View;

/**
 * Runs shortly after the dialog shows: reveals the web view and takes the loading overlay away.
 */
final class PostShowTask implements Runnable {
    final WebAdForm outer;
    final WebAdForm form;

    PostShowTask(WebAdForm outer, WebAdForm form) {
        this.outer = outer;
        this.form = form;
    }

    @Override
    public final void run() {
        form.webView.setVisibility(View.VISIBLE);
        outer.hideOverlay();
    }
}
