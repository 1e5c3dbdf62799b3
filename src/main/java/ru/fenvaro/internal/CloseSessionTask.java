/*
 * Closes the current session: it marks the SDK not ready, moves to AW_STATE_CLOSING_SESSION,
 * clears sessionId and posts the request JSON with one close event to the cache endpoint. The
 * reply goes to CloseSessionResponseHandler, which reaches the SDK through this task's impl and
 * reports to the callback taken from parent.
 */
package ru.fenvaro.internal;

import android.content.Context;

import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.net.HttpRequests;

final class CloseSessionTask implements Runnable {
    final FenvaRoImpl impl;
    final FenvaRoImpl parent;

    CloseSessionTask(FenvaRoImpl impl, FenvaRoImpl parent) {
        this.impl = impl;
        this.parent = parent;
    }

    @Override
    public final void run() {
        impl.isReady = false;
        impl.onStateChanged(FenvaRo.AW_STATE_CLOSING_SESSION);
        // Built before sessionId is cleared on the next line, so anything the request JSON takes
        // from the session still sees the old id.
        JSONObject rjson = impl.buildRequestJson();
        impl.sessionId = null;
        try {
            // A null request JSON sends nothing, finishes nothing and posts no callback, leaving
            // the state at closing.
            if (rjson != null) {
                Date date = new Date();
                JSONArray events = new JSONArray();
                JSONObject event = new JSONObject();
                // One event of type 2, stamped with the current time in milliseconds since the
                // epoch.
                event.put("type", 2);
                event.put("time", date.getTime());
                events.put(event);
                rjson.put("events", events);

                HttpEntity plainTextEntity = new ByteArrayEntity(rjson.toString().getBytes("UTF-8"));

                impl.appendApiLog("CloseSession requestUrl = " + FenvaRoImpl.buildUrl("/ads/applications/cache?"));
                impl.appendApiLog("CloseSession requestJson = " + rjson.toString());

                Callback localCallback = parent.getCloseCallback();
                // Uses the activity's application context, or null when no activity is set.
                Context ctx = impl.getActivity() != null ? impl.getActivity().getApplicationContext() : null;
                HttpRequests.post(ctx, FenvaRoImpl.buildUrl("/ads/applications/cache?"), plainTextEntity, "application/json",
                        new CloseSessionResponseHandler(this, localCallback));
            }

        } catch (Exception e) {
            // A failure while building or sending only ends the session request and logs it; the
            // state and the callback are left untouched.
            impl.finishSessionRequest();
            impl.appendApiLog("CloseSessionFailed" + e.toString());
        }
    }
}
