/*
 * Holds one unit handed out by the SDK: its id, display type, a WebAdForm and an optional
 * FenvaRoNotification. show() either shows the notification, whose click later opens the same form
 * through getRewardForm(), or opens the form at once. dismiss() reports to the session listener,
 * optionally declines the achievement, clears the SDK's current unit and drops both views. Every
 * call reaches the SDK through the FenvaRo singleton cast to FenvaRoImpl.
 */
package ru.fenvaro.internal;

import android.content.Context;
import android.graphics.Bitmap;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.Form;
import ru.fenvaro.sdk.Notification;
import ru.fenvaro.sdk.Unit;

public final class AdUnitImpl extends Unit {
    private String unitId;
    private int displayType;
    private WebAdForm form;
    private FenvaRoNotification notification;

    public final WebAdForm getRewardForm() { return form; }

    /**
     * declined is unboxed by the if below, so it must be non-null. The listener hears of the
     * dismissal before the SDK's current unit is cleared.
     */
    public final void dismiss(Boolean declined) {
        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null)
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onUnitDismiss(this);

        if (declined)
            ((FenvaRoImpl) FenvaRo.getInstance()).declineAchievement(unitId);

        ((FenvaRoImpl) FenvaRo.getInstance()).clearCurrentUnit();

        // With form null, a later show() stops at its null check and getRewardForm() returns null.
        form = null;
        notification = null;
    }

    @Override public final int getDisplayType() { return displayType; }
    @Override public final Form getForm() { return form; }
    @Override public final Notification getNotification() { return notification; }
    /**
     * Builds a new notification carrying only the tag. It is not stored, its unit stays null, and
     * getNotification() still returns the stored one.
     */
    @Override public final Notification getNotification(String tag) {
        FenvaRoNotification notification = new FenvaRoNotification();
        notification.setTag(tag);
        return notification;
    }
    @Override public final Notification getNotification(String title, String message, Bitmap icon) {
        FenvaRoNotification notification = new FenvaRoNotification();
        notification.setTitle(title);
        notification.setMessage(message);
        notification.setIcon(icon);
        return notification;
    }
    @Override public final String getUnitId() { return unitId; }
    @Override public final void setDisplayType(int displayType) { this.displayType = displayType; }
    /**
     * Only a WebAdForm or null is accepted; any other Form fails the cast with ClassCastException.
     * setNotification below has the same rule for FenvaRoNotification.
     */
    @Override public final void setForm(Form form) { this.form = (WebAdForm) form; }
    @Override public final void setNotification(Notification notification) { this.notification = (FenvaRoNotification) notification; }
    @Override public final void setUnitId(String unitId ) { this.unitId = unitId; }


    /**
     * A null context, or a unit already dismissed, returns right after logging. The notification
     * is shown when one is set and the state is not 9; otherwise the form opens directly.
     */
    @Override
    public final void show(Context context) {
        ((FenvaRoImpl) FenvaRo.getInstance()).logDebug("########## SHOW UNIT. context: " + context);

        if (context == null || form == null) return;

        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null)
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onUnitShow(this);

        if (notification != null && ((FenvaRoImpl) FenvaRo.getInstance()).getFenvaroState() != 9) {
            notification.show(context);
        } else {
            form.show(context);
        }
    }
}
