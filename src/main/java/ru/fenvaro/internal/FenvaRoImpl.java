/*
 * Implements the SDK's public API on the singleton that getInstance returns, and talks to the ad
 * server. configure stores the application, key and sender, and starts a single background
 * advertising-id lookup. openSession, saveMoment, declineAchievement and notifyFormEvent each
 * build one event and hand it to sendEvent, which wraps it in the envelope from buildRequestJson
 * and POSTs it; the response handlers then call back into this object. State changes, callback
 * results and view updates are posted through mainHandler, so listeners and callbacks run on the
 * main thread. The profile and location set here are read again for every request.
 */
package ru.fenvaro.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.fenvaro.net.HttpRequests;
import ru.fenvaro.net.JsonResponseHandler;
import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.CustomNotificationInterface;
import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoException;
import ru.fenvaro.sdk.Notification;
import ru.fenvaro.sdk.SessionListener;

/**
 * The SDK behind FenvaRo: keeps the session, the user profile and the current unit, and sends
 * every event to the ad server as one POST of buildRequestJson() plus an events list.
 */
public final class FenvaRoImpl extends FenvaRo implements CustomNotificationInterface {

    /**
     * Address of the ad server that buildUrl prefixes.
     */
    public static String serverUrl = "http://localhost:8080";

    /**
     * True while a moment request is out; finishRewardRequest clears it.
     */
    static boolean rewardRequestPending = false;

    /**
     * Stays null until configure runs; openSession treats null as "not initialized", and sendEvent
     * falls back to it as the context when no activity is set.
     */
    Application application;
    String apiKey;
    String senderId;
    /**
     * Set before the lookup thread starts, so repeated configure calls start no second lookup
     * while it stays true.
     */
    boolean advertisingIdRequested = false;
    /**
     * Written by setAdvertisingId once the background lookup answers; until then requests go out
     * without it.
     */
    String advertisingId;
    String sessionId;
    /**
     * Set by onSessionOpenCallbackSuccess; saveMoment refuses every moment while it is false.
     */
    boolean isReady = false;
    /**
     * 1 while an open-session request is out; finishSessionRequest puts it back to 0.
     */
    int pendingAction = 0;
    /**
     * saveMoment rejects names in this list locally, before any request is made; the session test
     * expects it to hold the names from the server's reply.
     */
    ArrayList<String> momentBlacklist = new ArrayList<String>();
    /**
     * The unit that every postResult hands to its notifier; its id also goes out with form events.
     */
    AdUnitImpl currentUnit;
    String rewardTitle;
    SessionListener sessionListener;
    /**
     * appendApiLog adds each message and a newline here.
     */
    String debugLog = "";

    /**
     * Views an app may set to watch the API log and the last location.
     */
    public TextView consoleView;
    public TextView locationView;

    /**
     * Bound to the main looper, so notifiers posted from HTTP or location threads run on the main
     * thread in posting order.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    /**
     * Only onStateChanged writes this and getFenvaroState reads it; a fresh SDK reports the closed
     * state.
     */
    private int state = AW_STATE_SESSION_CLOSED;
    /**
     * Each closeSession call replaces this callback; getCloseCallback hands it to whatever
     * finishes the close.
     */
    private Callback closeCallback;
    private String rewardHtml;
    private View customNotificationView;
    private Location location;

    private String userAlias;
    /**
     * buildRequestJson sends no gender while it keeps this starting value.
     */
    private int userGender = AW_GENDER_UNKNOWN;
    private Date userBirthday;
    private String userEmail;
    private String userFirstname;
    private String userLastname;

    /**
     * Casts the singleton to this class. A second call replaces the application, key and sender
     * but does not restart the advertising-id lookup.
     */
    public static FenvaRoImpl configure(Application application, String apiKey, String senderId) {
        FenvaRoImpl impl = (FenvaRoImpl) getInstance();
        impl.application = application;
        impl.apiKey = apiKey;
        impl.senderId = senderId;
        if (!impl.advertisingIdRequested) {
            impl.advertisingIdRequested = true;
            new Thread(new AdvertisingIdTask(impl)).start();
        }
        return impl;
    }

    /**
     * Static so that StaticActivityHolder can set the top activity without holding the instance.
     */
    public static void setActivity(Activity activity) {
        ((FenvaRoImpl) getInstance()).activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public static String buildUrl(String path) {
        return serverUrl + path;
    }

    static void finishRewardRequest() {
        rewardRequestPending = false;
    }

    /**
     * Rebuilt from the current fields on every request. On JSONException it logs and returns null,
     * so sendEvent's put then throws and the callers' catch blocks report the failure.
     */
    JSONObject buildRequestJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("api_key", apiKey);
            json.put("sender_id", senderId);
            json.put("sdk_version", AW_SDK_VERSION);
            json.put("advertising_id", advertisingId);
            json.put("session_id", sessionId);

            // put drops a key whose value is null, so only the fields that are set go out
            JSONObject user = new JSONObject();
            user.put("alias", userAlias);
            if (userGender != AW_GENDER_UNKNOWN) user.put("gender", userGender);
            if (userBirthday != null)
                user.put("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(userBirthday));
            user.put("email", userEmail);
            user.put("firstname", userFirstname);
            user.put("lastname", userLastname);
            json.put("user", user);

            // Present only after updateLocation has stored a non-null fix.
            if (location != null) {
                JSONObject loc = new JSONObject();
                loc.put("latitude", location.getLatitude());
                loc.put("longitude", location.getLongitude());
                json.put("location", loc);
            }
            return json;
        } catch (JSONException e) {
            appendApiLog("Failed to build the request: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends the request body with the one event, stamped with the current time.
     */
    private void sendEvent(String name, JSONObject event, JsonResponseHandler handler) throws Exception {
        JSONObject rjson = buildRequestJson();
        // Milliseconds since the epoch, stamped on the event when it is sent rather than when it
        // was created.
        event.put("time", new Date().getTime());
        // put returns the same object, so the envelope gets an "events" array holding exactly this
        // one event.
        String body = rjson.put("events", new JSONArray().put(event)).toString();
        appendApiLog(name + " requestJson = " + body);
        // Prefers the activity's application context and falls back to the application given to
        // configure.
        Context ctx = activity != null ? activity.getApplicationContext() : application;
        HttpRequests.post(ctx, buildUrl("/ads/applications/cache?"),
                new ByteArrayEntity(body.getBytes("UTF-8")), "application/json", handler);
    }

    @Override
    public void openSession(Callback callback) {
        // Before configure, the failure goes to the callback and listener at once; state and
        // pendingAction stay as they were, so the state remains closed.
        if (application == null) {
            mainHandler.post(new SessionCallbackNotifier(this, callback,
                    new FenvaRoException("FenvaRo is not initialized"), this, null));
            return;
        }
        // The state changes before the request goes out, so the listener sees "opening" before any
        // reply.
        onStateChanged(AW_STATE_OPENING_SESSION);
        pendingAction = 1;
        try {
            // Type 1 marks opening a session; the other senders use 3 for a moment, 4 for a
            // decline and 5 for a form event.
            sendEvent("OpenSession", new JSONObject().put("type", 1), new SessionResponseHandler(this, callback));
        } catch (Exception e) {
            // Covers failures while building or posting, before any response handler is involved,
            // so this path must reset the state and pendingAction itself.
            onStateChanged(AW_STATE_OPENING_SESSION_FAILED);
            finishSessionRequest();
            postResult(callback, new FenvaRoException("OpenSession failed: " + e));
        }
    }

    void finishSessionRequest() {
        pendingAction = 0;
    }

    /**
     * Clears the way for saveMoment; the listener is told only if one is set.
     */
    void onSessionOpenCallbackSuccess() {
        isReady = true;
        if (sessionListener != null) mainHandler.post(new SessionOpenedNotifier(this, this));
    }

    @Override
    public void closeSession(Callback callback) {
        // Returns at once; the actual close runs later on the main thread and reports to the
        // stored callback.
        closeCallback = callback;
        mainHandler.post(new CloseSessionTask(this, this));
    }

    Callback getCloseCallback() {
        return closeCallback;
    }

    @Override
    public void saveMoment(String momentName, Callback callback) {
        saveMoment(momentName, AW_DISPLAY_TYPE_FORM, callback);
    }

    /**
     * Checks run in this order: session open, name not black-listed, no moment already out. For
     * example, a black-listed name saved before the session opens is refused for the closed
     * session.
     */
    @Override
    public void saveMoment(String momentName, int displayType, Callback callback) {
        if (!isReady) {
            postResult(callback, new FenvaRoException("The session is not open"));
        } else if (momentBlacklist.contains(momentName)) {
            postResult(callback, new FenvaRoException("The moment " + momentName + " is black-listed"));
        } else if (rewardRequestPending) {
            postResult(callback, new FenvaRoException("A moment is already being saved"));
        } else {
            // Set before sending, so a second call made before the reply is refused with
            // "already"; the catch block and finishRewardRequest clear it.
            rewardRequestPending = true;
            try {
                sendEvent("SaveMoment", new JSONObject().put("type", 3).put("moment_name", momentName)
                        .put("display_type", displayType), new RewardResponseHandler(this, callback));
            } catch (Exception e) {
                finishRewardRequest();
                postResult(callback, new FenvaRoException("SaveMoment failed: " + e));
            }
        }
    }

    /**
     * No callback here: a failure only reaches the API log.
     */
    void declineAchievement(String unitId) {
        try {
            sendEvent("Decline", new JSONObject().put("type", 4).put("achievement_id", unitId),
                    new LogResponseHandler(this));
        } catch (Exception e) {
            appendApiLog("Decline failed: " + e);
        }
    }

    void notifyFormEvent(String event) {
        try {
            // With no current unit the id is null, and the event goes out without it.
            sendEvent("FormEvent", new JSONObject().put("type", 5).put("event", event)
                    .put("achievement_id", currentUnit != null ? currentUnit.getUnitId() : null),
                    new LogResponseHandler(this));
        } catch (Exception e) {
            appendApiLog("FormEvent failed: " + e);
        }
    }

    @Override
    public int getFenvaroState() {
        return state;
    }

    /**
     * The state is stored even with no listener. With one, a state-change notice is posted,
     * followed by a closed notice when the new state is closed.
     */
    void onStateChanged(int state) {
        this.state = state;
        if (sessionListener != null) {
            mainHandler.post(new SessionStateChangedNotifier(this, this));
            if (state == AW_STATE_SESSION_CLOSED) mainHandler.post(new SessionClosedNotifier(this, this));
        }
    }

    /**
     * Tells the callback on the main thread; a null exception is success.
     */
    void postResult(Callback callback, FenvaRoException exception) {
        // currentUnit is read now, so the notifier keeps the unit that was current at posting even
        // if it is cleared right after.
        mainHandler.post(new CallbackNotifier(this, callback, exception, this, currentUnit));
    }

    /**
     * Clearing after posting is safe for the callback: postResult has already captured the unit
     * reference.
     */
    void postFailureAndClear(Callback callback, FenvaRoException exception) {
        postResult(callback, exception);
        clearCurrentUnit();
    }

    void clearCurrentUnit() {
        currentUnit = null;
    }

    @Override
    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    SessionListener getSessionListener() {
        return sessionListener;
    }

    void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    void setRewardHtml(String rewardHtml) {
        this.rewardHtml = rewardHtml;
    }

    String getRewardHtml() {
        return rewardHtml;
    }

    String getRewardTitle() {
        return rewardTitle;
    }

    void logDebug(String msg) {
        Log.d("FenvaRo", msg);
    }

    /**
     * May run on any thread; only the view update is moved to the main thread.
     */
    void appendApiLog(String msg) {
        logDebug(msg);
        debugLog += msg + "\n";
        if (consoleView != null) mainHandler.post(new ConsoleTextUpdater(this, consoleView));
    }

    /**
     * A null fix is ignored and the last one is kept; 55.75 and 37.62 are shown as "55.75, 37.62".
     */
    void updateLocation(Location location) {
        if (location == null) return;
        this.location = location;
        if (locationView != null)
            mainHandler.post(new TextUpdater(this, location.getLatitude() + ", " + location.getLongitude()));
    }

    /**
     * Fragment lifecycle codes: start 0, stop 1, pause 2, resume 3, destroy view 4.
     */
    public void onFragmentEvent(int code) {
        // Code 4 is the destroy-view event from the list above.
        logDebug("Fragment event: " + code);
        // The banner's views belong to the activity whose view is gone; the next show rebuilds them.
        if (code == 4 && currentUnit != null && currentUnit.getNotification() != null)
            ((FenvaRoNotification) currentUnit.getNotification()).release();
    }

    /**
     * Uses the current top activity as the context for the location request.
     */
    public void startLocationAndShow() {
        new LocationFinder().requestLocation(getActivity(), new LocationForwarder(this));
    }

    @Override
    public void setCustomNotificationView(View view) {
        customNotificationView = view;
    }

    @Override
    public View onCustomNotificationRequest(Notification notification) {
        // Returns the same view whatever the notification, or null if none was set.
        return customNotificationView;
    }

    /**
     * These setters only store values; they reach the server with the next request that
     * buildRequestJson builds.
     */
    @Override public void setUserAlias(String userAlias) { this.userAlias = userAlias; }
    @Override public void setUserGender(int userGender) { this.userGender = userGender; }
    @Override public void setUserBirthday(Date userBirthday) { this.userBirthday = userBirthday; }
    @Override public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
    @Override public void setUserFirstname(String userFirstname) { this.userFirstname = userFirstname; }
    @Override public void setUserLastname(String userLastname) { this.userLastname = userLastname; }
    @Override public String getUserAlias() { return userAlias; }
    @Override public int getUserGender() { return userGender; }
    @Override public Date getUserBirthday() { return userBirthday; }
    @Override public String getUserEmail() { return userEmail; }
    @Override public String getUserFirstname() { return userFirstname; }
    @Override public String getUserLastname() { return userLastname; }
}
