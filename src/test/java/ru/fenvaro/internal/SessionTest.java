/*
 * Integration tests of FenvaRoImpl against the test ad server under Robolectric. setUp resets the
 * singleton, the pending-moment flag and the server URL, so each test starts from a fresh SDK. The
 * helpers open a session or save a moment, then pump the main looper through waitFor until a
 * Recorder has an answer, because HTTP replies and notifiers arrive asynchronously. Some tests
 * call response handlers directly or change sessionId or serverUrl to reach refusals, 403 and 404
 * replies, and replies with missing fields.
 */
package ru.fenvaro.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Parcel;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.fenvaro.Recorder;
import ru.fenvaro.StandInServer;
import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoFragment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test's listener starts empty.
     */
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        StandInServer.resetSdk();
    }

    /** Inits the SDK as an app does and opens a session on the stand-in server. */
    private FenvaRoImpl open() throws Exception {
        // Waits for both the callback's "finished" and the listener's "opened", since they arrive
        // through separate posted notifiers.
        FenvaRo sdk = FenvaRo.init(app, "key", "sender");
        sdk.setSessionListener(listener);
        Recorder callback = new Recorder();
        sdk.openSession(callback);
        StandInServer.waitFor(() -> callback.calls.contains("finished") && listener.calls.contains("opened"));
        return (FenvaRoImpl) sdk;
    }

    private Recorder saveMoment(FenvaRo sdk, String name, int displayType) throws Exception {
        Recorder callback = new Recorder();
        sdk.saveMoment(name, displayType, callback);
        // Ends on the first call of any kind, so it serves both successes and refusals.
        StandInServer.waitFor(() -> !callback.calls.isEmpty());
        return callback;
    }

    @Test
    public void initThenOpenSession() throws Exception {
        ((FenvaRoImpl) FenvaRo.getInstance()).consoleView = new TextView(app);
        FenvaRoImpl sdk = open();

        assertEquals(FenvaRo.AW_STATE_SESSION_OPENED, sdk.getFenvaroState());
        assertNotNull(sdk.sessionId);
        assertTrue(sdk.isReady);
        // The server process was started with "banned" black-listed, and the session reply carries
        // that list.
        assertEquals(Arrays.asList("banned"), sdk.momentBlacklist);
        assertEquals("Retrieving your reward", sdk.getRewardTitle());
        assertTrue(listener.calls.contains("state 2"));
        assertTrue(sdk.consoleView.getText().toString().contains("\"session_id\""));
    }

    @Test
    public void openSessionFailsBeforeInitAndForAKeyTheServerRefuses() throws Exception {
        // No init yet, so application is null and openSession fails without a request.
        FenvaRo sdk = FenvaRo.getInstance();
        sdk.setSessionListener(listener);
        Recorder early = new Recorder();
        sdk.openSession(early);
        StandInServer.waitFor(() -> !early.calls.isEmpty());
        assertEquals(Arrays.asList("failed"), early.calls);
        assertTrue(listener.calls.contains("open failed"));
        assertEquals(FenvaRo.AW_STATE_SESSION_CLOSED, sdk.getFenvaroState());

        Recorder refused = new Recorder();
        // init works on the same singleton, so sdk reports the failed state caused by the empty
        // key.
        FenvaRo.init(app, "", "sender").openSession(refused);
        StandInServer.waitFor(() -> !refused.calls.isEmpty());
        assertEquals(Arrays.asList("failed"), refused.calls);
        assertTrue(refused.exception.getMessage().contains("403"));
        assertEquals(FenvaRo.AW_STATE_OPENING_SESSION_FAILED, sdk.getFenvaroState());
    }

    @Test
    public void openSessionFailsForAReplyWithoutASessionAndForOneThatIsNotJson() throws Exception {
        FenvaRoImpl sdk = (FenvaRoImpl) FenvaRo.init(app, "key", "sender");
        Recorder noSession = new Recorder();
        // Both replies have status 200 but lack a session, and each must still fail.
        new SessionResponseHandler(sdk, noSession).onSuccess(200, null, new JSONObject("{\"response\":{}}"));
        Recorder noResponse = new Recorder();
        new SessionResponseHandler(sdk, noResponse).onSuccess(200, null, new JSONObject());
        StandInServer.waitFor(() -> !noSession.calls.isEmpty() && !noResponse.calls.isEmpty());
        assertEquals(Arrays.asList("failed"), noSession.calls);
        assertEquals(Arrays.asList("failed"), noResponse.calls);
        assertEquals(FenvaRo.AW_STATE_OPENING_SESSION_FAILED, sdk.getFenvaroState());

        // The stand-in answers a path that it does not serve with plain text.
        FenvaRoImpl.serverUrl = StandInServer.url() + "/nowhere";
        Recorder plain = new Recorder();
        sdk.openSession(plain);
        StandInServer.waitFor(() -> !plain.calls.isEmpty());
        assertTrue(plain.exception.getMessage().contains("404"));
        // The 404 path must reset pendingAction as well.
        assertEquals(0, sdk.pendingAction);
    }

    @Test
    public void saveMomentHandsBackAFormOrABannerForTheUser() throws Exception {
        FenvaRoImpl sdk = open();
        // Set after the session opened; it still reaches the server because every request rebuilds
        // the user block.
        sdk.setUserFirstname("Ann");

        AdUnitImpl form = (AdUnitImpl) saveMoment(sdk, "level_up", FenvaRo.AW_DISPLAY_TYPE_FORM).unit;
        assertEquals(FenvaRo.AW_DISPLAY_TYPE_FORM, form.getDisplayType());
        assertNull(form.getNotification());
        assertEquals("Well done, Ann!", form.getForm().getMessage());
        assertSame(form, sdk.currentUnit);

        AdUnitImpl banner = (AdUnitImpl) saveMoment(sdk, "level_up",
                FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM).unit;
        // For a bottom banner, both the notification and the form point back to their unit.
        assertEquals(2, banner.getNotification().getSticky());
        assertSame(banner, banner.getNotification().getUnit());
        assertSame(banner, banner.getForm().getUnit());
    }

    @Test
    public void saveMomentIsRefusedOutsideASessionForABannedNameAndWhileAnotherIsOut() throws Exception {
        FenvaRoImpl sdk = (FenvaRoImpl) FenvaRo.init(app, "key", "sender");
        // isReady is still false here, so the moment is refused locally.
        assertEquals("failed", saveMoment(sdk, "level_up", 1).calls.get(0));

        open();
        assertTrue(saveMoment(sdk, "banned", 1).exception.getMessage().contains("black-listed"));

        // Not awaited, so rewardRequestPending is still set when the second call arrives.
        Recorder first = new Recorder();
        sdk.saveMoment("level_up", first);
        Recorder second = saveMoment(sdk, "level_up", 1);
        assertTrue(second.exception.getMessage().contains("already"));
        StandInServer.waitFor(() -> !first.calls.isEmpty());
        assertEquals("finished", first.calls.get(0));

        // A session that the server does not know ends in state 6.
        sdk.sessionId = "gone";
        Recorder unknown = saveMoment(sdk, "level_up", 1);
        assertTrue(unknown.exception.getMessage().contains("Unknown session_id"));
        assertEquals(6, sdk.getFenvaroState());
        assertNull(sdk.currentUnit);
    }

    @Test
    public void saveMomentFailsForAReplyWithoutAUrlAndForOneThatIsNotJson() throws Exception {
        FenvaRoImpl sdk = open();
        // As if the server had black-listed the name after the session opened: its reply has no url.
        sdk.momentBlacklist.clear();
        assertEquals(Arrays.asList("failed"), saveMoment(sdk, "banned", 1).calls);
        assertEquals(6, sdk.getFenvaroState());

        FenvaRoImpl.serverUrl = StandInServer.url() + "/nowhere";
        assertTrue(saveMoment(sdk, "level_up", 1).exception.getMessage().contains("404"));
        // Cleared after the failure, so later moments are not refused as "already".
        assertFalse(FenvaRoImpl.rewardRequestPending);
    }

    @Test
    public void closeSessionTellsTheCallbackOnce() throws Exception {
        FenvaRoImpl sdk = open();
        Recorder callback = new Recorder();
        sdk.closeSession(callback);
        StandInServer.waitFor(() -> listener.calls.contains("closed") && !callback.calls.isEmpty());
        // Sleeping and idling again lets any late duplicate notice arrive before the single
        // "finished" is asserted.
        Thread.sleep(100);
        StandInServer.waitFor(() -> true);

        assertEquals(Arrays.asList("finished"), callback.calls);
        assertEquals(FenvaRo.AW_STATE_SESSION_CLOSED, sdk.getFenvaroState());
        assertNull(sdk.sessionId);
        assertFalse(sdk.isReady);
        assertTrue(sdk.debugLog.contains("\"closed\""));
    }

    @Test
    public void closeSessionFailuresReachTheCallback() throws Exception {
        FenvaRoImpl sdk = open();
        // The close must end in the closed state even though the server answered 404.
        FenvaRoImpl.serverUrl = StandInServer.url() + "/nowhere";
        Recorder plain = new Recorder();
        sdk.closeSession(plain);
        StandInServer.waitFor(() -> !plain.calls.isEmpty());
        assertTrue(plain.exception.getMessage().contains("404"));
        assertEquals(FenvaRo.AW_STATE_SESSION_CLOSED, sdk.getFenvaroState());

        FenvaRoImpl.serverUrl = StandInServer.url();
        Recorder refused = new Recorder();
        // Re-init with an empty key, which the server refuses with 403.
        FenvaRo.init(app, "", "sender").closeSession(refused);
        StandInServer.waitFor(() -> !refused.calls.isEmpty());
        assertTrue(refused.exception.getMessage().contains("403"));
    }

    @Test
    public void fragmentSetsTheTopActivityAndAGpsFixReachesTheRequest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before the fragment attaches, so its location request can register.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FenvaRoImpl sdk = (FenvaRoImpl) FenvaRo.init(app, "key", "sender");
        sdk.locationView = new TextView(activity);

        // commitNow attaches the fragment synchronously, so the top activity can be checked right
        // after.
        activity.getFragmentManager().beginTransaction().add(new FenvaRoFragment(), "fenvaro").commitNow();
        assertSame(activity, sdk.getActivity());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        StandInServer.waitFor(() -> sdk.locationView.getText().length() > 0);

        assertEquals("55.75, 37.62", sdk.locationView.getText().toString());
        // Delta 0 works because the same double is written into and read back from the JSONObject.
        assertEquals(37.62, sdk.buildRequestJson().getJSONObject("location").getDouble("longitude"), 0);
    }

    @Test
    public void advertisingIdFallsBackWithoutPlayServices() throws Exception {
        FenvaRoImpl sdk = (FenvaRoImpl) FenvaRo.init(app, "key", "sender");
        // Without the Play Store package the provider throws, and the test expects the fixed
        // fallback id below.
        StandInServer.waitFor(() -> sdk.advertisingId != null);
        assertEquals("1928328347619837192847329576", sdk.buildRequestJson().getString("advertising_id"));
    }

    @Test
    public void advertisingIdIsReadFromPlayServices() throws Exception {
        // Installs a Play Store package and binds a Binder for the advertising-id intent. The
        // Binder checks the interface token, answers code 1 with a string, and echoes the
        // provider's argument of 1 for the other code, so limit-ad-tracking reads true.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        data.enforceInterface(AdvertisingIdProvider.DESCRIPTOR);
                        reply.writeNoException();
                        if (code == 1) reply.writeString("play-id");
                        else reply.writeInt(data.readInt());
                        return true;
                    }
                });

        FenvaRoImpl sdk = (FenvaRoImpl) FenvaRo.init(app, "key", "sender");
        StandInServer.waitFor(() -> sdk.advertisingId != null);
        assertEquals("play-id", sdk.advertisingId);
        // The lookup leaves this flag false after it succeeds.
        assertFalse(sdk.advertisingIdRequested);
    }
}
