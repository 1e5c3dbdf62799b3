package ru.fenvaro.internal;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the form's dialog once the reward page has loaded, and takes the page's fenvaro://NAME
 * links: NAME is reported as a form event, then the form closes, declined for "close".
 */
final class RewardWebViewClient extends WebViewClient {
    final WebAdForm form;

    RewardWebViewClient(WebAdForm form) {
        this.form = form;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        WebAdForm.notifyFenvaRoState(9);
        WebAdForm.showDialog(form);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (!"fenvaro".equals(uri.getScheme())) {
            return false;
        }
        String name = uri.getHost();
        WebAdForm.notifyFormEvent(name);
        form.close("close".equals(name));
        return true;
    }
}
