package ru.fenvaro.internal;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The layout that holds the reward form's web view.
 */
final class MeasureAwareLayout extends RelativeLayout {

    MeasureAwareLayout(Context context) {
        super(context);
    }
}
