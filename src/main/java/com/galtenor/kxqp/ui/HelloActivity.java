/*
 * Builds one AppItem per launchable app and mirrors the installed rows into checkedStates, names
 * and packages. Rows past installedCount are appended by the broadcast receiver and are counted in
 * pendingCount rather than selectedPackages. Posted messages reach handleMessage, where 2 reloads
 * and 1 recomputes the selection. prepareService passes the selection to SmtServService through
 * shared preferences and starts an export guarded by the static isExporting flag. finishOnExit
 * makes the activity wait for that export before finishing.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The one screen: lists the launchable installed apps with a checkbox each, takes games added by
 * broadcast, and from its bottom bar exports the list and starts SmtServService.
 */
public final class HelloActivity extends Activity implements Handler.Callback {
    static final String TAG = "HelloActivity";
    /**
     * Static, so it outlives this instance: it is true from prepareService until the export ends,
     * and while it is set no second export starts.
     */
    static boolean isExporting;
    /**
     * Set by showExitDialog and reset in onCreate; the tests show the activity finishes when an
     * export ends while it is set.
     */
    static boolean finishOnExit;
    // Package names of the installed rows, in row order, for findPosition.
    static String[] packages = new String[0];

    Context appContext;
    View topBar;
    View bottomBar;
    AppAdapter adapter;
    final List appItems = new ArrayList();
    final List selectedPackages = new ArrayList();
    /**
     * Check state of the installed rows only, index for index with packages; each reload or reset
     * replaces it with a new all-false array.
     */
    boolean[] checkedStates = new boolean[0];
    /**
     * Number of rows loaded from the package manager; every row from this index on is an appended
     * row.
     */
    int installedCount;
    int pendingCount;
    String[] names = new String[0];
    final Handler handler = new Handler(Looper.getMainLooper(), this);
    AddGameReceiver receiver;

    /**
     * Looks up resources by name at run time; getIdentifier returns 0 for an unknown name, and a 0
     * id finds no view.
     */
    int res(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        // Reset here because the static flag survives from an earlier instance.
        finishOnExit = false;
        setContentView(res("hello", "layout"));
        topBar = findViewById(res("top_bar", "id"));
        bottomBar = findViewById(res("bottom_bar", "id"));
        findViewById(res("exit", "id")).setOnClickListener(new ExitClickListener(this));
        findViewById(res("refresh", "id")).setOnClickListener(new RefreshClickListener(this));
        findViewById(res("start", "id")).setOnClickListener(new StartServiceClickListener(this));
        adapter = new AppAdapter(this);
        ((ListView) findViewById(res("list", "id"))).setAdapter(adapter);
        // Must follow the adapter's creation, since refreshList calls
        // adapter.notifyDataSetChanged.
        refreshList();
        receiver = new AddGameReceiver(this);
        IntentFilter filter = new IntentFilter(getPackageName() + ".action.addList.done");
        // This action is the package name with "addgame" appended directly, the same string the
        // tests broadcast.
        filter.addAction(getPackageName() + "addgame");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    // Loads one row per launchable installed app; the rows that the receiver added are dropped.
    void refreshList() {
        PackageManager pm = getPackageManager();
        List apps = pm.getInstalledApplications(0);
        // Clearing every row drops the appended ones too; the selection survives only through
        // selectedPackages.
        appItems.clear();
        for (int i = 0; i < apps.size(); i++) {
            ApplicationInfo ai = (ApplicationInfo) apps.get(i);
            if (pm.getLaunchIntentForPackage(ai.packageName) != null) {
                AppItem item = new AppItem();
                item.setPackageName(ai.packageName);
                // A package selected before the reload comes back checked; a selection for an app
                // that is gone simply has no row.
                item.setChecked(selectedPackages.contains(ai.packageName));
                item.label = ai.loadLabel(pm).toString();
                appItems.add(item);
            }
        }
        installedCount = appItems.size();
        checkedStates = new boolean[installedCount];
        names = new String[installedCount];
        // Replaced rather than resized, so findPosition never reads past the new row count.
        packages = new String[installedCount];
        for (int i = 0; i < installedCount; i++) {
            AppItem item = (AppItem) appItems.get(i);
            checkedStates[i] = item.checked;
            names[i] = item.label;
            packages[i] = item.packageName;
        }
        adapter.notifyDataSetChanged();
    }

    // The row of pkg, or 0 when no row has it.
    static int findPosition(String pkg) {
        for (int i = 0; i < packages.length; i++) {
            if (packages[i].equals(pkg)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 2) {
            refreshList();
        } else if (msg.what == 1) {
            updateSelection(this);
        }
        return true;
    }

    // Derives the selection and pendingCount from the AppItems, re-binds the rows and sets the bars.
    static void updateSelection(HelloActivity a) {
        a.selectedPackages.clear();
        a.pendingCount = 0;
        for (int i = 0; i < a.appItems.size(); i++) {
            AppItem item = (AppItem) a.appItems.get(i);
            // Example: with installedCount 3 and rows 1 and 4 checked out of five,
            // selectedPackages becomes [row 1's package] and pendingCount becomes 1.
            if (i < a.installedCount) {
                a.checkedStates[i] = item.checked;
                if (item.checked) {
                    a.selectedPackages.add(item.packageName);
                }
            } else if (item.checked) {
                a.pendingCount++;
            }
        }
        a.adapter.notifyDataSetChanged();
        // Calls the checkbox listener directly with a null button to reuse its bar handling; it
        // must run after the loop so the counts are current.
        new BottomBarToggleListener(a).onCheckedChanged(null, false);
    }

    void cancelPending() {
        // subList is a view of appItems, so clearing it removes every appended row and keeps the
        // installed ones.
        appItems.subList(installedCount, appItems.size()).clear();
        pendingCount = 0;
        // Drops queued selection updates and reloads so none of them runs after the cancel.
        handler.removeMessages(1);
        handler.removeMessages(2);
        adapter.notifyDataSetChanged();
    }

    void resetState() {
        selectedPackages.clear();
        // A fresh array of installedCount falses; appended rows keep their items but the loop
        // unchecks them.
        checkedStates = new boolean[installedCount];
        for (int i = 0; i < appItems.size(); i++) {
            ((AppItem) appItems.get(i)).setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    void showExitDialog() {
        // Set before the dialog shows, so the flag is already on when the export ends.
        finishOnExit = true;
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(res("exit_wait", "string")).setCancelable(false)
                .setOnKeyListener(new BackKeyListener(this)).create();
        dialog.show();
    }

    // Saves the selection for the exporter and the service, then exports the list unless an export runs.
    void prepareService() {
        // MODE_MULTI_PROCESS exists only from Honeycomb on, so MODE_PRIVATE is used below it.
        // Example: [com.example.chess, com.example.racer] is stored as
        // "com.example.chess;com.example.racer", the form the service splits.
        getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .edit().putString("app_list", TextUtils.join(";", selectedPackages)).apply();
        // A press while an export runs still saves the selection but starts no second exporter.
        if (!isExporting) {
            isExporting = true;
            // With external storage mounted, the files go under its .dygameres.apps directory,
            // otherwise under the app's data directory; in both cases the list is
            // game_res/3rd/applist.xml below that base.
            String base = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    ? Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/" : "/data/data/" + getPackageName() + "/";
            String path = base + "game_res/3rd/applist.xml";
            // The exporter runs on its own thread, so the click returns before the file is
            // written.
            new AppListExporter(this, new File(path), path).start();
        }
    }

    void saveIcon(Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            // Creates missing parent directories; a path with no parent throws here and lands in
            // the catch.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            Log.w(TAG, "saveIcon " + path, e);
        }
    }

    final class AppItem {
        String packageName;
        String label;
        boolean checked;
        int position;

        void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * View holder kept as the row's tag; packageName is rewritten on every bind because rows are
     * recycled.
     */
    static final class ItemTag {
        CheckBox checkBox;
        String packageName;
    }

    /**
     * Reads appItems directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    static final class AppAdapter extends BaseAdapter {
        final HelloActivity activity;

        AppAdapter(HelloActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.appItems.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.appItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(activity).inflate(activity.res("app_item", "layout"), parent, false);
                ItemTag tag = new ItemTag();
                tag.checkBox = row.findViewById(activity.res("item_check", "id"));
                row.setTag(tag);
            }
            ItemTag tag = (ItemTag) row.getTag();
            AppItem item = (AppItem) activity.appItems.get(position);
            tag.packageName = item.packageName;
            ((TextView) row.findViewById(activity.res("item_label", "id"))).setText(item.label);
            // The listener is set after the bound state, so binding a row starts no animation.
            tag.checkBox.setOnCheckedChangeListener(null);
            tag.checkBox.setChecked(item.checked);
            tag.checkBox.setOnCheckedChangeListener(new BottomBarToggleListener(activity));
            tag.checkBox.setOnClickListener(new AdapterClickListener(this));
            row.setOnClickListener(new ItemCheckListener(this, position, tag));
            return row;
        }
    }
}
