/*
 * Turns the reward request's reply into the SDK's current unit. On success it creates an
 * AdUnitImpl with the achievement id and a WebAdForm holding the reward url, title, message and
 * ttl. For the two notification display types it also adds a FenvaRoNotification linked both ways
 * to the unit. It then posts a null error to the callback. Every failure path sets state 6, calls
 * finishRewardRequest and reports through postFailureAndClear instead of postResult.
 */
package ru.fenvaro.internal;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.net.JsonResponseHandler;

final class RewardResponseHandler extends JsonResponseHandler {
    final FenvaRoImpl impl;
    final Callback callback;

    RewardResponseHandler(FenvaRoImpl impl, Callback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    /**
     * A reply that is not JSON fails as one that carries no error fields.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    /**
     * Ignores the array body and needs a non-null throwable for its message. Example: status 500
     * with message "Server Error" reports "Failed with code: 500 Server Error".
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        impl.onStateChanged(6);
        FenvaRoImpl.finishRewardRequest();
        impl.appendApiLog("Failed with code: " + statusCode + " " + throwable.getMessage());
        impl.postFailureAndClear(callback, new FenvaRoException("Failed with code: " + statusCode + " " + throwable.getMessage()));
    }

    /**
     * A null errorResponse throws inside the try and so also takes the fallback. Example: a body
     * without error fields, status 404 and throwable message "Not Found" give "Failed with code:
     * 404 Not Found"; with no throwable the result is "Failed with code: 99 unknown error".
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        impl.logDebug("onFailure(int, Header[], String, Throwable) was not overriden, but callback was received");
        String errorMsg = "";
        String statusCodeStr = "";
        // Falls back to the throwable when the body carries no error fields
        try {
            statusCodeStr = errorResponse.getString("error_code");
            errorMsg = errorResponse.getString("error_message");
        } catch (Exception njson) {
            if (throwable != null) {
                errorMsg = throwable.getMessage();
                statusCodeStr = Integer.toString(statusCode);
            }
            else {
                errorMsg = "unknown error";
                statusCodeStr = "99";
            }
        }
        impl.onStateChanged(6);
        FenvaRoImpl.finishRewardRequest();
        impl.appendApiLog("Failed with code: " + statusCodeStr + " " + errorMsg);
        impl.postFailureAndClear(callback, new FenvaRoException("Failed with code: " + statusCodeStr + " " + errorMsg));
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, JSONObject result) {
        impl.appendApiLog("Response data:" + result.toString());
        FenvaRoImpl.finishRewardRequest();

        try {
            // A reply without response or url sets state 6 and fails the callback.
            if (result.has("response")) {
                JSONObject response = result.getJSONObject("response");
                if (response.has("url")) {
                    // currentUnit is replaced before the id is read, so a missing achievement_id
                    // throws to the outer catch after this assignment.
                    impl.currentUnit = new AdUnitImpl();

                    impl.currentUnit.setUnitId(response.getString("achievement_id"));

                    String rewardUrl = response.getString("url");
                    impl.logDebug("got reward url: " + rewardUrl);

                    // msg and title stay null when absent, and both are copied into the
                    // notification and the form.
                    String msg = null;
                    String title = null;
                    if (response.has("msg")) msg = response.getString("msg");
                    if (response.has("title")) title = response.getString("title");

                    // Display type is 1, 2 or 3; anything else falls back to 1
                    int type = FenvaRo.AW_DISPLAY_TYPE_FORM;
                    if (response.has("display_type")){
                        try {
                            // The value is read with getString, which turns a JSON number into
                            // text, so both "2" and 2 parse. Text that does not parse keeps the
                            // form type.
                            int t = Integer.parseInt(response.getString("display_type"));
                            if (t == FenvaRo.AW_DISPLAY_TYPE_FORM || t == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM
                                    || t == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_TOP)
                                type = t;
                        } catch (Exception e) { }
                    }
                    // The default is 900, the same as 15 * 60. Values from 1 to 899 are kept,
                    // while 0, negatives and 900 or more become 900; unparsable text keeps 900.
                    // Example: "300" gives 300 and "1200" gives 900.
                    int offerTtl = 900;
                    if (response.has("offer_ttl")) {
                        try {
                            int t = Integer.parseInt(response.getString("offer_ttl"));
                            offerTtl = (t > 0 && t < 15 * 60) ? t : 15 * 60;
                        } catch (Exception e) {}
                    }

                    impl.currentUnit.setDisplayType(type);

                    if (type == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM
                            || type == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_TOP) {
                        FenvaRoNotification notification = new FenvaRoNotification();
                        notification.setTitle(title);
                        notification.setMessage(msg);
                        notification.setSticky(type);
                        // impl is passed as the CustomNotificationInterface, so the SDK itself is
                        // asked for a custom view each time the notification shows.
                        notification.setCustomNotificationListener(impl);
                        impl.currentUnit.setNotification(notification);
                        // The link runs both ways: the unit returns this notification, and a click
                        // on the notification opens the unit's reward form.
                        notification.setUnit(impl.currentUnit);
                    }

                    // A form is built for every display type; notification units open it when
                    // their strip is clicked.
                    WebAdForm rf = new WebAdForm();
                    rf.setTitle(title);
                    rf.setMessage(msg);
                    rf.setUrl(rewardUrl);
                    rf.setUnit(impl.currentUnit);
                    rf.setTtl(offerTtl);

                    impl.currentUnit.setForm(rf);

                    FenvaRoImpl.finishRewardRequest();
                    // A null exception tells the callback the unit is ready.
                    impl.postResult(callback, null);
                } else {
                    FenvaRoImpl.finishRewardRequest();
                    impl.onStateChanged(6);
                    impl.postFailureAndClear(callback, new FenvaRoException("No reward url received"));
                }
            } else {
                FenvaRoImpl.finishRewardRequest();
                impl.appendApiLog("invalid json received");
                impl.onStateChanged(6);
                impl.postFailureAndClear(callback, new FenvaRoException("invalid json received"));
            }
        } catch(Exception e) {
            // Any exception while parsing, such as a missing achievement_id, ends here with state
            // 6 and a failure report.
            impl.onStateChanged(6);
            FenvaRoImpl.finishRewardRequest();
            impl.appendApiLog("Exception occured: " + e.toString());
            impl.postFailureAndClear(callback, new FenvaRoException("Failed to parse json: " + e.getMessage()));
        }
    }
}
