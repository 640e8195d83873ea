/*
 * Forwards any click to HelloActivity.updateSelection for the activity held by the given adapter;
 * the clicked view itself is ignored.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class AdapterClickListener implements View.OnClickListener {
    final HelloActivity.AppAdapter adapter;

    AdapterClickListener(HelloActivity.AppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        HelloActivity.updateSelection(this.adapter.activity);
    }
}
