/*
 * Exit button handler that cancels pending work and resets state first, then shows the exit dialog
 * while an export is still running, or finishes the activity otherwise.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
    final HelloActivity activity;

    ExitClickListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.cancelPending();
        activity.resetState();
        if (HelloActivity.isExporting) {
            activity.showExitDialog();
        } else {
            activity.finish();
        }
    }
}
