/*
 * Receives SDK events: session state changes, session open and close with any exception, and show
 * or dismiss of units, forms and notifications.
 */
package ru.fenvaro.sdk;

public interface SessionListener {
   void onSessionStateChanged(FenvaRo fenvaro);
   void onSessionOpened(FenvaRo fenvaro, Unit unit, Exception exception);
   void onSessionClosed(FenvaRo fenvaro, Exception exception);
   void onUnitShow(Unit unit);
   void onUnitDismiss(Unit unit);
   void onFormShow(Form form);
   void onFormDismiss(Form form);
   void onNotificationShow(Notification notification);
   void onNotificationDismiss(Notification notification);
   void onNotificationDismissWithClick(Notification notification);
}
