/*
 * Toggles an app row's check box on click, reading the ItemTag set on the clicked view. Rows
 * before installedCount keep selectedPackages, checkedStates and the AppItem in step, while later
 * rows flip only their AppItem's checked flag.
 */
package com.galtenor.kxqp.ui;

import android.view.View;

final class ItemCheckListener implements View.OnClickListener {
    final HelloActivity.AppAdapter adapter;
    final int position;
    final HelloActivity.ItemTag holder;

    ItemCheckListener(HelloActivity.AppAdapter adapter, int position, HelloActivity.ItemTag holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        if (v.getTag() instanceof HelloActivity.ItemTag) {
            HelloActivity.ItemTag item = (HelloActivity.ItemTag) v.getTag();
            if (item.checkBox != null) {
                // A row becomes checked only when its box is unchecked and its package is not yet
                // selected, and unchecked only when both say it is selected; if the two disagree,
                // the click changes nothing.
                if (position < adapter.activity.installedCount) {
                    if (!item.checkBox.isChecked() && !adapter.activity.selectedPackages.contains(item.packageName)) {
                        adapter.activity.selectedPackages.add(item.packageName);
                        adapter.activity.checkedStates[position] = true;
                        ((HelloActivity.AppItem) adapter.activity.appItems.get(position)).setChecked(true);
                        item.checkBox.setChecked(true);
                    } else if (item.checkBox.isChecked() && adapter.activity.selectedPackages.contains(item.packageName)) {
                        adapter.activity.selectedPackages.remove(this.holder.packageName);
                        adapter.activity.checkedStates[position] = false;
                        ((HelloActivity.AppItem) adapter.activity.appItems.get(position)).setChecked(false);
                        item.checkBox.setChecked(false);
                    }
                }
                // Rows at or past installedCount flip only the AppItem's flag and mirror it on the
                // box, leaving selectedPackages and checkedStates untouched.
                if (position >= adapter.activity.installedCount) {
                    HelloActivity.AppItem appItem = (HelloActivity.AppItem) adapter.activity.appItems.get(position);
                    appItem.setChecked(!appItem.checked);
                    item.checkBox.setChecked(appItem.checked);
                }
            }
        }
    }
}
