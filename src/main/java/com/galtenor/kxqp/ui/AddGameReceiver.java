/*
 * Receives broadcasts for a HelloActivity and handles two actions. A list-done action queues
 * handler messages 2 and then 1. An add-game action appends a checked item for each package in a
 * colon-separated extra, then slides the bottom bar in if it is hidden.
 */
package com.galtenor.kxqp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

final class AddGameReceiver extends BroadcastReceiver {
    final HelloActivity activity;

    AddGameReceiver(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        if ((intent.getAction().equals(context.getPackageName() + ".action.addList.done"))) {
            Log.d(HelloActivity.TAG, "mReceiver ACTION_ADD_LIST_DONE ");
            // Removing before sending keeps at most one pending message of each code, so repeated
            // broadcasts do not stack duplicates; message 2 is always queued ahead of message 1.
            activity.handler.removeMessages(2);
            activity.handler.sendMessage(activity.handler.obtainMessage(2));
            activity.handler.removeMessages(1);
            activity.handler.sendMessage(activity.handler.obtainMessage(1));
        } else if (intent.getAction().equals(activity.getPackageName() + "addgame")) {
            String pkg = intent.getStringExtra("pkg");
            if (pkg != null) {
                // For example "a.b:c.d" yields two items, each marked checked, with its label
                // taken from names at the position findPosition returns.
                String[] pkgs = pkg.split(":");
                for (String p : pkgs) {
                    HelloActivity.AppItem appItem = activity.new AppItem();
                    appItem.setPackageName(p);
                    appItem.setChecked(true);
                    appItem.position = HelloActivity.findPosition(p);
                    appItem.label = activity.names[appItem.position];
                    activity.appItems.add(appItem);
                    // The adapter is notified after each added item rather than once after the
                    // loop.
                    activity.adapter.notifyDataSetChanged();
                }
                if (activity.bottomBar.getVisibility() == View.GONE) {
                    activity.bottomBar.setVisibility(View.VISIBLE);
                    int resid = activity.getResources().getIdentifier("bottom_ok_in", "anim", activity.appContext.getPackageName());
                    Animation anim = AnimationUtils.loadAnimation(activity.appContext, resid);
                    anim.setAnimationListener(new AddGameShowListener(this));
                    activity.bottomBar.startAnimation(anim);
                }
            }
        }

    }
}
