/*
 * Auto-dismiss that runs five seconds after FenvaRoNotification.show(); when created there, outer
 * and notification are the same object.
 */
package ru.fenvaro.internal;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.Notification;

final class NotificationDismissTask implements Runnable {
    final FenvaRoNotification outer;
    final Notification notification;

    NotificationDismissTask(FenvaRoNotification outer, Notification notification) {
        this.outer = outer;
        this.notification = notification;
    }

    @Override
    public final void run() {
        // The dismiss callback and the unit's dismiss(false) both sit inside the listener check,
        // so without a session listener the unit is not dismissed. The strip is still hidden and
        // the state still returns to AW_STATE_SESSION_OPENED.
        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null) {
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onNotificationDismiss(notification);
            if (notification.getUnit() != null) {
                ((AdUnitImpl) notification.getUnit()).dismiss(false);
            }
        }
        this.outer.hideView();

        FenvaRoNotification.setFenvaRoState(FenvaRo.AW_STATE_SESSION_OPENED);
    }
}
