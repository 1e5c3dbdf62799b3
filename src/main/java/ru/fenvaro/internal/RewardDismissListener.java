package ru.fenvaro.internal;

import android.content.DialogInterface;

/**
 * A dialog dismissed by a back press or an outside touch closes the form as declined.
 */
final class RewardDismissListener implements DialogInterface.OnDismissListener {
    final WebAdForm form;

    RewardDismissListener(WebAdForm form) {
        this.form = form;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        form.close(true);
    }
}
