/*
 * Builds the notification strip: an outer LinearLayout that fills its parent and uses its gravity
 * to push one full-width container to the top or bottom. One constructor lays out a default icon
 * beside a column of title and message; the other only wraps a caller's view and leaves the public
 * child fields null.
 */
package ru.fenvaro.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NotificationView extends LinearLayout {
    public TextView titleView;
    public TextView messageView;
    public ImageView iconView;
    LinearLayout container;

    public NotificationView(Context context, int gravity) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        // gravity positions the container, so the Gravity.TOP or Gravity.BOTTOM passed in by
        // FenvaRoNotification decides which edge the strip sits on.
        setGravity(gravity);

        // Containing layout
        container = new LinearLayout(context);
        // FILL_PARENT is the older name of MATCH_PARENT. This params object is also given to
        // textSide below, so both fill the width and wrap their height.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setPadding(10, 10, 10, 10);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // ARGB value: black with alpha 0xb0, giving a semi-transparent dark background. The
        // padding above is in pixels.
        container.setBackgroundColor(0xb0000000);
        addView(container);

        // Text-based layout
        LinearLayout textSide  = new LinearLayout(context);
        textSide.setPadding(5, 0, 0, 0);
        textSide.setOrientation(LinearLayout.VERTICAL);
        textSide.setLayoutParams(params);

        // Text for title
        titleView = new TextView(context);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setTextColor(Color.WHITE);
        textSide.addView(titleView);

        // Text for message to use
        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        messageView.setBackgroundColor(Color.TRANSPARENT);
        messageView.setTextColor(Color.WHITE);
        textSide.addView(messageView);

        // Icon
        int iconSize = (int)((getResources().getDisplayMetrics().density * 48) + 0.5f);
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconView = new ImageView(context);
        params.width = iconSize;
        params.height = iconSize;
        iconView.setLayoutParams(params);
        // Starts invisible. FenvaRoNotification later sets it visible or gone, depending on whether
        // an icon was set.
        iconView.setVisibility(View.INVISIBLE);

        // The icon is added first, so it sits to the left of the text column.
        container.addView(iconView);
        container.addView(textSide);
    }


    /**
     * Wraps a caller's view with no padding or background; titleView, messageView and iconView
     * stay null.
     */
    public NotificationView(Context context, View view, int gravity) {
        super(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        setGravity(gravity);

        // Containing layout
        container = new LinearLayout(context);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        addView(container);
        container.addView(view);
    }
}
