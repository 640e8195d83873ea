/*
 * Click handler that asks the activity to reload its list through refreshList; the clicked view is
 * not used.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final HelloActivity activity;

    RefreshClickListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.refreshList();
    }
}
