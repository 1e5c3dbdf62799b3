/*
 * Runs ExampleActivity under Robolectric against the test ad server. setup drives onCreate. The
 * test then pumps the main looper until the reward HTML is cached and checks that the page with
 * the user's first name was loaded into the form's web view. Finally it plays the page-finished
 * event itself and expects the dialog to be showing and the state to be 9.
 */
package ru.fenvaro.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.fenvaro.StandInServer;
import ru.fenvaro.example.ExampleActivity;
import ru.fenvaro.sdk.FenvaRo;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void exampleShowsTheRewardOfItsMoment() throws Exception {
        StandInServer.resetSdk();
        Robolectric.buildActivity(ExampleActivity.class).setup();
        FenvaRoImpl sdk = (FenvaRoImpl) FenvaRo.getInstance();

        // The session, moment and page requests finish asynchronously; the HTML is cached when the
        // page handler succeeds.
        StandInServer.waitFor(() -> sdk.getRewardHtml() != null);
        WebAdForm form = sdk.currentUnit.getRewardForm();
        WebView page = form.webView;
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Well done, Ann!"));

        // The web engine's part: the page has loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, "blarg://ignored");
        assertTrue(form.dialog.isShowing());
        // 9 is the state RewardWebViewClient's onPageFinished reports.
        assertEquals(9, sdk.getFenvaroState());
    }
}
