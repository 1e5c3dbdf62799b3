package ru.fenvaro.internal;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.net.JsonResponseHandler;

/**
 * Handles the close reply and hides the activity's indeterminate progress indicator on both paths.
 * Either way the state goes to 0 and the callback is told once, through postResult.
 */
final class CloseSessionResponseHandler extends JsonResponseHandler {
    final CloseSessionTask task;
    final Callback callback;

    CloseSessionResponseHandler(CloseSessionTask task, Callback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject result) {
        if (task.impl.getActivity() != null)
            task.impl.getActivity().setProgressBarIndeterminateVisibility(false);
        task.impl.appendApiLog("Reponse data: " + result.toString());
        try {
            if (result.has("response")) {
                JSONObject response = result.getJSONObject("response");
            }
            task.impl.onStateChanged(FenvaRo.AW_STATE_SESSION_CLOSED);
            task.impl.finishSessionRequest();
            task.impl.postResult(callback, null);
        } catch (Exception e) {
            // Any exception here sets state 0 and finishes the session request.
            task.impl.onStateChanged(FenvaRo.AW_STATE_SESSION_CLOSED);
            task.impl.finishSessionRequest();
            task.impl.appendApiLog("Exception occured: " + e.toString());
            task.impl.postResult(callback, new FenvaRoException("Failed to parse JSON: " + e.getMessage()));
        }
    }

    /**
     * Expects a non-null throwable, and the state goes to 0. Failures with an object, plain text
     * or no body end here too.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        task.impl.onStateChanged(FenvaRo.AW_STATE_SESSION_CLOSED);
        task.impl.finishSessionRequest();
        if (task.impl.getActivity() != null)
            task.impl.getActivity().setProgressBarIndeterminateVisibility(false);
        task.impl.appendApiLog("Failed with status code: " + statusCode + " " + throwable.getMessage());
        task.impl.postResult(callback, new FenvaRoException("Failed with status code: " + statusCode + " " + throwable.getMessage()));
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(statusCode, headers, throwable, (JSONArray) null);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONArray) null);
    }
}
