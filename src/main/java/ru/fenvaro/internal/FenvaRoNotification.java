/*
 * Shows a unit's notification as a strip at the top or bottom of the current activity's content
 * view. show() sets SDK state 8, builds the strip once, either from a listener-supplied custom
 * view or from the default title, message and icon layout, attaches it and schedules
 * NotificationDismissTask. A click hides the strip, cancelling the timer, and opens the unit's
 * form. The timer instead dismisses the unit and returns the SDK to the opened state. hideView()
 * slides the strip out for NotificationAnimationListener to detach; release() detaches it at once.
 */
package ru.fenvaro.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import ru.fenvaro.sdk.FenvaRo;
import ru.fenvaro.sdk.CustomNotificationInterface;
import ru.fenvaro.sdk.Notification;
import ru.fenvaro.sdk.Unit;

public final class FenvaRoNotification extends Notification implements View.OnClickListener {
    /**
     * Holds a display type; AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM places the strip at the bottom,
     * and any other value places it at the top.
     */
    private int sticky;
    /**
     * handler and dismissTask are replaced on each show(). handler stays null only until the first
     * show() completes, which also limits the slide-in animation to that first show.
     */
    private Handler handler;
    private Runnable dismissTask;
    private int defaultBackgroundColor;
    private Bitmap icon;
    private String title;
    private String message;
    private String tag;
    private CustomNotificationInterface customListener;
    private Boolean shown = false;
    private AdUnitImpl unit;
    private Context context;
    private View customView;
    private NotificationView view;

    static void setFenvaRoState(int state) {
        ((FenvaRoImpl) FenvaRo.getInstance()).onStateChanged(state);
    }

    /**
     * Built lazily and cached: a title, message, icon or customView set after the first build
     * reaches the screen only after release() clears view.
     */
    private NotificationView getView() {
        if (view == null) {
            int gravity = (getSticky() == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM) ? Gravity.BOTTOM : Gravity.TOP;
            // Custom view supplied by the listener
            if (customView != null) {
                // The custom constructor leaves titleView, messageView and iconView null, which is
                // why the default branch checks each one.
                view = new NotificationView(context, customView, gravity);
            }
            else {
                // Default view filled with title, message and icon
                view = new NotificationView(context, gravity);
                if (view.titleView != null) view.titleView.setText(title);
                if (view.messageView != null) view.messageView.setText(message);
                if (view.iconView != null) {
                    if (icon == null) {
                        view.iconView.setImageBitmap(null);
                        view.iconView.setVisibility(View.GONE);
                    } else {
                        view.iconView.setImageBitmap(icon);
                        view.iconView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        return view;
    }

    /**
     * The strip moves 100 px down for a bottom strip, or up for a top one, over 500 ms, and the
     * listener detaches the views when the animation ends. A strip that is not visible is left
     * attached. The pending auto-dismiss is cancelled either way, so a click does not also fire
     * the timer.
     */
    final void hideView() {
        int animY = getSticky() == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM ? 100 : -100;
        if (getView().getVisibility() == View.VISIBLE) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, animY);
            ta.setDuration(500);

            final View v1 = getView();
            final View v2 = customView;
            ta.setAnimationListener(new NotificationAnimationListener(this, v2, v1));
            v1.startAnimation(ta);
        }
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }
    }

    /**
     * Detaches the custom view and the strip from their parents and drops the context and views,
     * so the next show() rebuilds from the current fields.
     */
    public final void release() {
        if (view != null) {
            if (customView != null && customView.getParent() != null) {
                ((ViewManager) customView.getParent()).removeView(customView);
                customView = null;
            }
            if (view.getParent() != null) {
                ViewGroup vg = (ViewGroup) view.getParent();
                vg.removeView(view);
            }
        }
        context = null;
        customView = null;
        view = null;
    }
    @Override public final int getDefaultBackgroundColor() { return defaultBackgroundColor; }
    @Override public final Bitmap getIcon() { return icon; }
    @Override public final String getMessage() { return message; }
    @Override public final int getSticky() { return sticky; }
    @Override public final String getTag() { return tag; }
    @Override public final String getTitle() { return title; }
    @Override public final Unit getUnit() { return unit; }

    @Override
    public final void onClick(View v) {
        // unit must be set, because its reward form is opened without a check; notifications made
        // by AdUnitImpl.getNotification(tag) or getNotification(title, message, icon) have none.
        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null)
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onNotificationDismissWithClick(this);
        hideView();
        unit.getRewardForm().show(context);
    }

    @Override
    public final void setCustomNotificationListener(CustomNotificationInterface listener) { customListener = listener; }
    @Override
    public final void setDefaultBackgroundColor(int color) { defaultBackgroundColor = color; }
    @Override
    public final void setIcon(Bitmap icon) { this.icon = icon; }
    @Override
    public final void setMessage(String message) { this.message = message; }
    @Override
    public final void setSticky(int sticky) { this.sticky = sticky; }
    @Override
    public final void setTag(String tag) { this.tag = tag; }
    @Override
    public final void setTitle(String title) { this.title = title; }
    @Override
    public final void setUnit(Unit unit) { this.unit = (AdUnitImpl) unit; }


    @Override
    public final void show(Context context) {
        this.context = context;
        // Set before the state check further down. If the SDK reports any other state there,
        // show() returns after building the view but before attaching it.
        setFenvaRoState(8);

        //check for inner custom notification implementation
        if (customListener != null) {
            // The listener is asked on every show, but its view is used only when the strip is
            // built, so a cached strip keeps its earlier content.
            customView = customListener.onCustomNotificationRequest(this);
        }

        final NotificationView nv =  getView();

        // Cancels the timer of an earlier show() so that only one auto-dismiss is pending.
        if (handler != null && dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }

        nv.container.setOnClickListener(this);

        //Appear animation is required only if a notification wasnt shown before
        Boolean animate = !shown;

        // The notification is attached only while the SDK is in state 8
        if (((FenvaRoImpl) FenvaRo.getInstance()).getFenvaroState() != 8) return;
        shown = true;

        // context must be an Activity or this cast throws ClassCastException; android.R.id.content
        // is the activity's content FrameLayout.
        final Activity a = (Activity) this.context;
        FrameLayout decorView = (FrameLayout) a.findViewById(android.R.id.content);
        // A strip still attached from an earlier show() stays where it is.
        if (nv.getParent() == null) decorView.addView(nv);
        nv.setVisibility(View.VISIBLE);

        if (((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener() != null)
            ((FenvaRoImpl) FenvaRo.getInstance()).getSessionListener().onNotificationShow(this);

        if (animate) {
            int animY = getSticky() == FenvaRo.AW_DISPLAY_TYPE_NOTIFICATION_AT_BOTTOM ? 100 : -100;

            // Slides in from 100 px past its edge to its laid-out place, the reverse of
            // hideView().
            TranslateAnimation ta = new TranslateAnimation(0, 0, animY, 0);
            ta.setDuration(500);
            if (handler == null) nv.startAnimation(ta);
        }

        // Dismiss automatically after 5 seconds
        handler = new Handler();
        dismissTask = new NotificationDismissTask(this, this);
        handler.postDelayed(dismissTask, 5000);
    }
}
