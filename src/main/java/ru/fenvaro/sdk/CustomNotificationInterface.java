/*
 * Lets the app supply its own View for displaying a Notification.
 */
package ru.fenvaro.sdk;

import android.view.View;

public interface CustomNotificationInterface {
    View onCustomNotificationRequest(Notification notification);
}
