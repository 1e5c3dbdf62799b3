package ru.fenvaro.internal;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import ru.fenvaro.net.ResponseCallback;
import ru.fenvaro.sdk.FenvaRo;

/**
 * Receives the reward page: caches it and loads it into the form's web view, or closes the form
 * when it cannot be fetched.
 */
final class RewardHtmlResponseHandler extends TextHttpResponseHandler implements ResponseCallback {
    final WebAdForm form;

    RewardHtmlResponseHandler(WebAdForm form) {
        this.form = form;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String html) {
        ((FenvaRoImpl) FenvaRo.getInstance()).setRewardHtml(html);
        form.webView.loadDataWithBaseURL("blarg://ignored", html, "text/html", "utf-8", "");
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        ((FenvaRoImpl) FenvaRo.getInstance()).appendApiLog("Failed to load the reward page: " + statusCode
                + " " + (throwable != null ? throwable.getMessage() : ""));
        // close also takes the loading overlay away.
        form.close(false);
    }
}
