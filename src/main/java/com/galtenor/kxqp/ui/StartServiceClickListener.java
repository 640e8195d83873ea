/*
 * Click handler that prepares the service through the activity, then starts SmtServService in the
 * app's own package with an explicit intent carrying first_enable set to true.
 */
package com.galtenor.kxqp.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

final class StartServiceClickListener implements View.OnClickListener {
    final HelloActivity activity;

    StartServiceClickListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.prepareService();
        Intent intent = new Intent("com.galtenor.kxqp.action.t490");
        intent.putExtra("first_enable", true);
        intent.setComponent(new ComponentName(activity.appContext.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        activity.appContext.startService(intent);
    }
}
