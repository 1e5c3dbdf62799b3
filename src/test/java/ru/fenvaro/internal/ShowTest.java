/*
 * Robolectric tests that take a saved "level_up" moment through each way of showing it: a web form
 * in a dialog, a banner strip at the top or bottom of the activity content, and a banner holding a
 * caller-supplied view. setUp must run first: it resets the SDK, builds the activity, attaches the
 * fragment, registers the listener and blocks until the session reports "opened". Each test then
 * saves a moment with saveMoment and shows it. It checks the overlay and view visibility, the
 * strings the listener recorded, the SDK debug log and the number getFenvaroState returns.
 */
package ru.fenvaro.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.fenvaro.Recorder;
import ru.fenvaro.StandInServer;
import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoFragment;
import ru.fenvaro.sdk.Unit;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {
    /**
     * Records session callbacks as strings in calls; the tests look for entries such as "form
     * dismissed" or count them.
     */
    private final Recorder listener = new Recorder();
    private Activity activity;
    private ViewGroup content;
    /**
     * Added in setUp; removing it in the custom-view test is what makes the banner detach.
     */
    private FenvaRoFragment fragment = new FenvaRoFragment();
    private FenvaRoImpl sdk;

    @Before
    public void setUp() throws Exception {
        StandInServer.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        sdk = (FenvaRoImpl) FenvaRo.init(activity.getApplication(), "key", "sender");
        // commitNow adds the fragment synchronously, so it is attached before the session opens
        // and before any unit is shown.
        activity.getFragmentManager().beginTransaction().add(fragment, "fenvaro").commitNow();
        sdk.setSessionListener(listener);
        Recorder callback = new Recorder();
        sdk.openSession(callback);
        // Opening completes asynchronously, so setUp polls until the listener has seen "opened";
        // without this, saveMoment could run before the session exists.
        StandInServer.waitFor(() -> listener.calls.contains("opened"));
    }

    /**
     * Saves the moment with the given display type and blocks until the callback holds the
     * resulting unit.
     */
    private Unit saveMoment(int displayType) throws Exception {
        Recorder callback = new Recorder();
        sdk.saveMoment("level_up", displayType, callback);
        StandInServer.waitFor(() -> callback.unit != null);
        return callback.unit;
    }

    /**
     * Advances the main looper's clock by the given time and runs every delayed task that falls
     * due, which drives the form reveal and the banner timeout.
     */
    private static void runMainLooperFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Shows a form moment up to its page loaded in the web view, whose engine says it is done. */
    private WebAdForm showForm() throws Exception {
        Unit unit = saveMoment(FenvaRo.AW_DISPLAY_TYPE_FORM);
        unit.show(activity);
        // The overlay is the first child that show adds to the content view; it stays visible
        // until the page has finished.
        View overlay = content.getChildAt(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        WebAdForm form = (WebAdForm) unit.getForm();
        // The page arrives through loadDataWithBaseURL, so the test waits until the shadow has
        // recorded that call before checking the text and that the web view is still hidden.
        StandInServer.waitFor(() -> shadowOf(form.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(form.webView).getLastLoadDataWithBaseURL().data.contains("Reward for level_up"));
        assertEquals(View.INVISIBLE, form.webView.getVisibility());

        // The test fires the page-finished callback itself; after it the dialog is showing and the
        // state reads 9.
        shadowOf(form.webView).getWebViewClient().onPageFinished(form.webView, "blarg://ignored");
        assertTrue(form.dialog.isShowing());
        assertEquals(9, sdk.getFenvaroState());
        // 250 ms lets the delayed reveal run: the web view becomes visible and the overlay is
        // gone.
        runMainLooperFor(250);
        assertEquals(View.VISIBLE, form.webView.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
        return form;
    }

    @Test
    public void formClaimLinkSendsTheEventAndDismissesTheUnit() throws Exception {
        WebAdForm form = showForm();
        Dialog dialog = form.dialog;
        String unitId = sdk.currentUnit.getUnitId();

        WebViewClient client = shadowOf(form.webView).getWebViewClient();
        // Returning true means the form handles the claim scheme; the claim event carries the
        // current unit's id.
        assertTrue(client.shouldOverrideUrlLoading(form.webView, "fenvaro://claim"));
        StandInServer.waitFor(() -> sdk.debugLog.contains("{\"event\":\"claim\",\"achievement_id\":\"" + unitId + "\"}"));

        assertFalse(dialog.isShowing());
        assertNull(sdk.currentUnit);
        assertEquals(2, sdk.getFenvaroState());
        assertTrue(listener.calls.contains("form dismissed"));
        assertTrue(listener.calls.contains("unit dismissed"));
        assertFalse(sdk.debugLog.contains("declined"));
        // After dismissal an ordinary http URL is not intercepted.
        assertFalse(client.shouldOverrideUrlLoading(form.webView, "http://localhost/other"));
    }

    @Test
    public void formCloseLinkDeclinesTheReward() throws Exception {
        WebAdForm form = showForm();
        String unitId = sdk.currentUnit.getUnitId();

        shadowOf(form.webView).getWebViewClient().shouldOverrideUrlLoading(form.webView, "fenvaro://close");
        StandInServer.waitFor(() -> sdk.debugLog.contains("{\"declined\":\"" + unitId + "\"}"));
        // Closing through the link also clears the form's dialog field.
        assertNull(form.dialog);
    }

    @Test
    public void backPressDeclinesTheReward() throws Exception {
        WebAdForm form = showForm();
        String unitId = sdk.currentUnit.getUnitId();

        // The back key takes the same decline path as the close link and returns the state to 2.
        form.dialog.onBackPressed();
        StandInServer.waitFor(() -> sdk.debugLog.contains("{\"declined\":\"" + unitId + "\"}"));
        assertEquals(2, sdk.getFenvaroState());
    }

    @Test
    public void aPageThatCannotBeFetchedClosesTheForm() throws Exception {
        Unit unit = saveMoment(FenvaRo.AW_DISPLAY_TYPE_FORM);
        ((WebAdForm) unit.getForm()).setUrl(StandInServer.url() + "/rewards/unknown");
        unit.show(activity);
        View overlay = content.getChildAt(0);

        StandInServer.waitFor(() -> listener.calls.contains("unit dismissed"));
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(sdk.debugLog.contains("Failed to load the reward page: 404"));
        assertFalse(sdk.debugLog.contains("declined"));
        assertEquals(2, sdk.getFenvaroState());
    }

    @Test
    public void bannerShowsAndDismissesItselfAfterFiveSeconds() throws Exception {
        Unit unit = saveMoment(FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM);
        unit.show(activity);
        // A second show call adds no second strip: the content still holds one child.
        unit.show(activity);

        assertEquals(1, content.getChildCount());
        NotificationView strip = (NotificationView) content.getChildAt(0);
        assertEquals("Well done, you!", strip.messageView.getText().toString());
        assertEquals(8, sdk.getFenvaroState());
        assertTrue(listener.calls.contains("banner shown"));

        // 4900 ms is just under the five-second lifetime, so nothing is dismissed yet; the extra
        // 1000 ms (5900 in all) crosses it.
        runMainLooperFor(4900);
        assertFalse(listener.calls.contains("banner dismissed"));
        runMainLooperFor(1000);
        assertTrue(listener.calls.contains("banner dismissed"));
        assertNull(strip.getParent());
        assertEquals(2, sdk.getFenvaroState());
        assertNull(sdk.currentUnit);

        // The dismissed unit has nothing left to show.
        unit.show(activity);
        // The third show, after dismissal, adds no "unit shown" call and no view, so the count
        // stays at 2 and the content is empty.
        assertEquals(2, listener.count("unit shown"));
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void bannerClickOpensTheForm() throws Exception {
        Unit unit = saveMoment(FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_TOP);
        unit.show(activity);
        ((NotificationView) content.getChildAt(0)).container.performClick();

        assertTrue(listener.calls.contains("banner clicked"));
        assertTrue(listener.calls.contains("form shown"));
        WebAdForm form = (WebAdForm) unit.getForm();
        StandInServer.waitFor(() -> shadowOf(form.webView).getLastLoadDataWithBaseURL() != null);
    }

    @Test
    public void customViewShowsInTheBannerUntilTheFragmentViewGoes() throws Exception {
        TextView custom = new TextView(activity);
        sdk.setCustomNotificationView(custom);
        saveMoment(FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM).show(activity);

        NotificationView strip = (NotificationView) content.getChildAt(0);
        assertSame(strip.container, custom.getParent());

        // Removing the fragment commits synchronously, and afterwards both the strip and the
        // custom view have been detached.
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertNull(strip.getParent());
        assertNull(custom.getParent());
    }
}
