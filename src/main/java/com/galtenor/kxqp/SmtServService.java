/*
 * Handles only start commands that carry one specific action. For those, it reloads the
 * semicolon-joined package list that HelloActivity saved in shared preferences and keeps it in
 * apps. A null intent or any other action leaves apps unchanged.
 */
package com.galtenor.kxqp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Started by the start button: takes the apps that the user selected, as prepareService saved them.
 */
public final class SmtServService extends Service {
    static final String TAG = "SmtServService";
    /**
     * Holds the package names from the last matching command; it is cleared and refilled on each
     * one, never appended across commands.
     */
    final List apps = new ArrayList();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.galtenor.kxqp.action.t490".equals(intent.getAction())) {
            boolean firstEnable = intent.getBooleanExtra("first_enable", false);
            String list = getSharedPreferences("appsConfig", Context.MODE_MULTI_PROCESS).getString("app_list", "");
            apps.clear();
            // Example: "com.example.chess;;com.example.racer" splits into three parts and the
            // empty middle one is skipped; an empty preference gives a single empty part, so apps
            // ends up empty.
            for (String p : list.split(";")) {
                if (p.length() > 0) {
                    apps.add(p);
                }
            }
            Log.d(TAG, "first_enable=" + firstEnable + " apps=" + apps);
        }
        // Not sticky: if the process is killed, the system does not recreate the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
