/*
 * Detaches the notification views once the slide-out animation from hideView() ends. oldView is
 * the custom view and is removed from its parent first when present; view is the NotificationView
 * and is removed from the content view it was attached to. Start and repeat events are ignored.
 */
package ru.fenvaro.internal;

import android.view.View;
import android.view.ViewManager;
import android.view.animation.Animation;

final class NotificationAnimationListener implements Animation.AnimationListener {
    final FenvaRoNotification notification;
    final View oldView;
    final View view;

    NotificationAnimationListener(FenvaRoNotification notification, View oldView, View view) {
        this.notification = notification;
        this.oldView = oldView;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (oldView != null) {
            ViewManager vm1 = (ViewManager) oldView.getParent();
            vm1.removeView(oldView);
        }

        ViewManager vm2 = (ViewManager) view.getParent();
        vm2.removeView(view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
