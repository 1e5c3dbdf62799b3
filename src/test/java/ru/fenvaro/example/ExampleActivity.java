/*
 * An app activity wired to the SDK, used by ExampleActivityTest. In onCreate it initializes the
 * SDK, adds the fragment, registers itself as listener and callback, and opens a session. Once
 * onSessionOpened reports success it saves the moment "level_up", and onFinished shows the unit
 * that comes back. The same onFinished gets both the openSession and the saveMoment result, and
 * the null check on the unit tells them apart.
 */
package ru.fenvaro.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.FenvaRoFragment;
import ru.fenvaro.sdk.Form;
import ru.fenvaro.sdk.Notification;
import ru.fenvaro.sdk.SessionListener;
import ru.fenvaro.sdk.Unit;

/**
 * How an app uses the SDK: init, the fragment, a session, and a moment whose reward is shown.
 */
public class ExampleActivity extends Activity implements SessionListener, Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenvaRo fenvaro = FenvaRo.init(getApplication(), "example-api-key", "example-sender");
        // commit applies the fragment later on the main looper, not during onCreate.
        getFragmentManager().beginTransaction().add(new FenvaRoFragment(), "fenvaro").commit();
        // Registered before openSession so that the opening notifications reach this activity.
        fenvaro.setSessionListener(this);
        // Set before any request; the reward page the test reads greets this name.
        fenvaro.setUserFirstname("Ann");
        fenvaro.openSession(this);
    }

    @Override
    public void onSessionOpened(FenvaRo fenvaro, Unit unit, Exception exception) {
        // The SDK takes moments once the session is open.
        if (exception == null) fenvaro.saveMoment("level_up", this);
    }

    @Override
    public void onFinished(FenvaRo fenvaro, Unit unit) {
        // The moment's reward, or nothing for openSession's callback.
        if (unit != null) unit.show(this);
    }

    @Override
    public void onFailed(FenvaRo fenvaro, Exception exception) {
        // Refusals and server failures end up here only as a log line.
        Log.w("Example", exception.getMessage());
    }

    @Override public void onSessionStateChanged(FenvaRo fenvaro) {}
    @Override public void onSessionClosed(FenvaRo fenvaro, Exception exception) {}
    @Override public void onUnitShow(Unit unit) {}
    @Override public void onUnitDismiss(Unit unit) {}
    @Override public void onFormShow(Form form) {}
    @Override public void onFormDismiss(Form form) {}
    @Override public void onNotificationShow(Notification notification) {}
    @Override public void onNotificationDismiss(Notification notification) {}
    @Override public void onNotificationDismissWithClick(Notification notification) {}
}
