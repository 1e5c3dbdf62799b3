/*
 * A test double for both callbacks and session listeners that appends a short label to calls on
 * every method, so tests can assert which notifications came and how often. onFinished keeps the
 * unit and onFailed the exception for later checks. onSessionStateChanged records the state as it
 * reads at the time of the call, for example "state 2".
 */
package ru.fenvaro;

import java.util.ArrayList;
import java.util.List;

import ru.fenvaro.sdk.Callback;
import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.Form;
import ru.fenvaro.sdk.Notification;
import ru.fenvaro.sdk.SessionListener;
import ru.fenvaro.sdk.Unit;

/**
 * An app's callback and session listener that writes down each call it gets.
 */
public class Recorder implements Callback, SessionListener {
    public final List<String> calls = new ArrayList<>();
    public Unit unit;
    public Exception exception;

    /**
     * Counts exact matches in a linear scan; gives 0 for a label never recorded.
     */
    public int count(String call) {
        int n = 0;
        for (String c : calls) if (c.equals(call)) n++;
        return n;
    }

    @Override public void onFinished(FenvaRo fenvaro, Unit unit) { this.unit = unit; calls.add("finished"); }
    @Override public void onFailed(FenvaRo fenvaro, Exception e) { exception = e; calls.add("failed"); }
    @Override public void onSessionStateChanged(FenvaRo fenvaro) { calls.add("state " + fenvaro.getFenvaroState()); }
    /**
     * Success and failure share one method; a null exception records "opened" and any other
     * records "open failed".
     */
    @Override public void onSessionOpened(FenvaRo fenvaro, Unit unit, Exception e) { calls.add(e == null ? "opened" : "open failed"); }
    @Override public void onSessionClosed(FenvaRo fenvaro, Exception e) { calls.add("closed"); }
    @Override public void onUnitShow(Unit unit) { calls.add("unit shown"); }
    @Override public void onUnitDismiss(Unit unit) { calls.add("unit dismissed"); }
    @Override public void onFormShow(Form form) { calls.add("form shown"); }
    @Override public void onFormDismiss(Form form) { calls.add("form dismissed"); }
    @Override public void onNotificationShow(Notification n) { calls.add("banner shown"); }
    @Override public void onNotificationDismiss(Notification n) { calls.add("banner dismissed"); }
    @Override public void onNotificationDismissWithClick(Notification n) { calls.add("banner clicked"); }
}
