package ru.fenvaro.internal;

import android.app.Activity;

/**
 * Holds the activity that a FenvaRoFragment is attached to until the fragment hands it to the SDK.
 */
public final class StaticActivityHolder {
    final Activity activity;

    public StaticActivityHolder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes the held activity the SDK's top activity.
     */
    public final void restoreActivity() {
        FenvaRoImpl.setActivity(activity);
    }
}
