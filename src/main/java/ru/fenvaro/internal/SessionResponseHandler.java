/*
 * Handles the reply to the session open request. A reply carrying response.session stores
 * session_id, moves to AW_STATE_SESSION_OPENED, posts a null error to the callback, completes a
 * pending open action when pendingAction is 1, and rebuilds the moment blacklist from
 * moments_info. The retrieving system message, when present, becomes impl.rewardTitle. Failures
 * set AW_STATE_OPENING_SESSION_FAILED, call finishSessionRequest and post an exception to the
 * callback.
 */
package ru.fenvaro.internal;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.net.JsonResponseHandler;

final class SessionResponseHandler extends JsonResponseHandler {
    final FenvaRoImpl impl;
    final Callback callback;

    SessionResponseHandler(FenvaRoImpl impl, Callback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    /**
     * Both structured failure callbacks need a non-null throwable for its message and never read
     * the body. The plain-text overload below passes through the JSONObject one.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        impl.onStateChanged(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
        impl.finishSessionRequest();
        impl.appendApiLog("Failed with status code: " + statusCode + " " + throwable.getMessage());
        impl.postResult(callback, new FenvaRoException("Failed with status code: " + statusCode + " " + throwable.getMessage()));
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        impl.onStateChanged(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
        impl.finishSessionRequest();
        impl.appendApiLog("Failed with status code: " + statusCode + " " + throwable.getMessage());
        impl.postResult(callback, new FenvaRoException("Failed with status code: " + statusCode + " " + throwable.getMessage()));
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject result) {
        impl.appendApiLog("Response data: " + result.toString());
        try {
            // A reply with no response object or no session sets state 3 and fails the callback.
            if (result.has("response")) {
                JSONObject response = result.getJSONObject("response");
                if (response.has("session")) {
                    JSONObject session = response.getJSONObject("session");
                    impl.sessionId = session.getString("session_id");

                    // sessionId and the opened state are both set before postResult is called, so
                    // the callback never runs ahead of them.
                    impl.onStateChanged(FenvaRo.AW_STATE_SESSION_OPENED);
                    impl.logDebug("got sessionId: " + impl.sessionId);
                    impl.postResult(callback, null);

                    // Complete an open request that is still pending
                    if (impl.pendingAction == 1) {
                        impl.finishSessionRequest();
                        impl.onSessionOpenCallbackSuccess();
                    }

                    // The blacklist is replaced on each session that opens, not appended to.
                    // Entries without moment_name are skipped; an entry that is not an object
                    // throws, and any names added before it are kept. Example:
                    // [{moment_name:a},{x:1},{moment_name:b}] gives [a, b].
                    impl.momentBlacklist = new ArrayList<String>();
                    if (response.has("moments_info")) {
                        JSONObject momentsInfo = response.getJSONObject("moments_info");
                        if (momentsInfo.has("black_list")) {
                            try {
                                impl.logDebug("black list found");
                                JSONArray momentsList  = momentsInfo.getJSONArray("black_list");
                                for (int i = 0; i < momentsList.length(); i++) {
                                    JSONObject momentObj = (JSONObject)momentsList.get(i);
                                    if (momentObj.has("moment_name")) {
                                        String name = momentObj.getString("moment_name");
                                        impl.momentBlacklist.add(name);
                                    }
                                }
                            } catch (Exception jpe) {

                            }
                        }
                    }
                } else {
                    impl.finishSessionRequest();
                    impl.onStateChanged(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
                    impl.postResult(callback, new FenvaRoException("No session received"));
                }

                //System messages
                if (response.has("system_messages")) {
                    JSONObject smgs = response.getJSONObject("system_messages");
                    if (smgs.has("retrieving")) {
                        impl.rewardTitle = smgs.getString("retrieving");
                    }
                }

            } else {
                // Reached when the top-level object has no response.
                impl.onStateChanged(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
                impl.finishSessionRequest();
                impl.postResult(callback, new FenvaRoException("invalid json received"));
            }
        } catch (Exception e) {
            // Any JSON error above, including a session without session_id, also fails the open.
            impl.onStateChanged(FenvaRo.AW_STATE_OPENING_SESSION_FAILED);
            impl.finishSessionRequest();
            impl.appendApiLog("Failed to parse JSON: " + e.getMessage());
            impl.postResult(callback, new FenvaRoException("Failed to parse JSON: " + e.getMessage()));
        }
    }

    // Requests to switch to synchronous mode are ignored
    @Override
    public final void setUseSynchronousMode(boolean useSynchronousMode) {}
}
