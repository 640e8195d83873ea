/*
 * Background thread that scans installed launchable apps, saves each icon as a PNG, filters the
 * results through SwipeHelper and writes them as a listpack XML document. SwipeHelper.init runs
 * before the scan and SwipeHelper.release at the end. The shared HelloActivity.isExporting flag is
 * cleared when the thread finishes, whether or not a file was written. The document goes to a .tmp
 * sibling first and is then renamed to targetPath, and the activity is finished afterwards when
 * finishOnExit is set.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;

import com.galtenor.kxqp.swipe.SwipeAppInfo;
import com.galtenor.kxqp.swipe.SwipeHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppListExporter extends Thread {
    final HelloActivity activity;
    final File targetFile;
    final String targetPath;

    AppListExporter(HelloActivity activity, File targetFile, String targetPath) {
        this.activity = activity;
        this.targetFile = targetFile;
        this.targetPath = targetPath;
    }

    @Override
    public final void run() {
        // Before Honeycomb, private mode is used; from Honeycomb on, multi-process mode makes the
        // preferences reload changes written by other processes.
        SharedPreferences prefs = this.activity.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE :
                Context.MODE_MULTI_PROCESS);
        String appListStr = prefs.getString("app_list", null);
        // Packages from the semicolon-separated app_list preference, each mapped to true; empty
        // segments, such as the middle one in "a;;b", are skipped.
        Map preSelected = new HashMap();
        String[] splits;
        if (appListStr != null && (splits = appListStr.split(";")) != null) {
            for (int i = 0; i < splits.length; i++) {
                if (splits[i].length() > 0) {
                    preSelected.put(splits[i], true);
                }
            }
        }

        targetFile.getParentFile().mkdirs();
        PackageManager pm = this.activity.getPackageManager();
        SwipeHelper.init(this.activity);
        List installedApps = null;
        try {
            // If the package query fails, the list stays null, which gives a count of zero, so no
            // apps are scanned and no file is written.
            installedApps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {

        }
        int appCount = installedApps != null ? installedApps.size() : 0;
        ArrayList scanResult = new ArrayList();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
        boolean hasApps = false;
        for (int i = 0; i < appCount; i++) {
            // An exception for one app drops only that app, and the scan goes on with the next.
            try {
                ApplicationInfo ai = (installedApps != null && installedApps.size() > 0) ? ((ApplicationInfo) installedApps.get(i)) : null;
                // An app is skipped here only when SwipeHelper excludes it and it is also a system
                // app; an excluded non-system app is kept.
                if (SwipeHelper.isExcluded(ai.packageName) && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                }

                if (pm.getLaunchIntentForPackage(ai.packageName) == null) {
                    continue;
                }

                PackageInfo packageInfo = pm.getPackageInfo(ai.packageName, 0);
                String pkgName = packageInfo.packageName;
                String versionName = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;
                String appName = ai.loadLabel(pm).toString();
                Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                StringBuilder iconPathBuilder = new StringBuilder();

                String packageName = this.activity.getPackageName();
                String filePath = null;
                // Icons go under .dygameres.apps on external storage when it is mounted, otherwise
                // under the app's own data directory; for package com.x the path ends in
                // game_res/3rd/icon/com.x.png.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    filePath = Environment.getExternalStorageDirectory().toString() + "/.dygameres.apps/";
                }
                if (filePath == null) {
                    filePath = "/data/data/" + packageName + "/";
                }

                String iconPath = iconPathBuilder.append(filePath).append("game_res/3rd/icon/").append(pkgName).append(".png").toString();
                // A non-bitmap icon, such as an adaptive or vector one, is drawn into a bitmap.
                Bitmap bitmap = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
                if (bitmap == null && icon != null) {
                    // Math.max(1, ...) covers drawables that report an intrinsic size of -1 or 0,
                    // which createBitmap would reject.
                    bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                    icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    icon.draw(new Canvas(bitmap));
                }
                if (bitmap == null || appName == null) {
                    continue;
                }

                activity.saveIcon(bitmap, iconPath);
                scanResult.add(new SwipeAppInfo(pkgName, appName, versionCode, versionName, iconPath, ai.flags));
                // hasApps only records that the scan found at least one app; the later filter does
                // not reset it, so a file is written even if filterApps keeps nothing.
                hasApps = true;

            } catch (Exception e) {
            }
        }
        // Only the filtered list is written, with one self-closing glist element per app holding
        // package, version code, escaped version name and label, icon path and flags.
        ArrayList listed = SwipeHelper.filterApps(this.activity, scanResult);

        for (int i = 0; i < listed.size(); i++) {
            SwipeAppInfo ai = (SwipeAppInfo) listed.get(i);
            StringBuffer sb = new StringBuffer();
            // The version name and label are escaped; an "&amp;" already in them stays, so "A & B"
            // and "A &amp; B" both become "A &amp; B".
            sb.append("<glist glib=\"" + ai.packageName + "\" ").append("gver=\"" + ai.versionCode + "\" ").append("gvname=\"" + escape(ai.versionName) +
                    "\" ").append("gname=\"" + escape(ai.label) + "\" ").append("ppath=\"" +
                    ai.iconPath + "\" ").append("flag=\"" + ai.flags + "\" ").append("/>");
            xml.append(sb);
        }

        xml.append("</listpack>");

        if (hasApps) {
            File temp = new File(targetPath + ".tmp");
            try {
                // A temp file left from an earlier run is deleted so createNewFile starts empty;
                // otherwise its parent directories are created.
                if (temp.exists() == false) {
                    temp.getParentFile().mkdirs();
                } else {
                    temp.delete();
                }
                temp.createNewFile();
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8");
                // write the document in chunks of fragSize characters
                BufferedWriter br = new BufferedWriter(writer);
                int fragSize = 4096;
                int len = xml.length();
                int left = len;
                try {
                    // For a 10000-character document the loop writes characters 0 to 4096, then
                    // 4096 to 8192, then the last 1808 from offset 8192 through substring(offset).
                    for (int offset = 0; offset < len && left > 0; offset += fragSize, left -= fragSize) {
                        if (left > fragSize) {
                            br.write(xml.substring(offset, offset + fragSize));
                        } else {
                            br.write(xml.substring(offset));
                        }
                    }
                } finally {
                    // Closing in finally flushes the buffer and releases the stream even when a
                    // write throws.
                    br.close();
                }
                temp.renameTo(new File(targetPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached whether the export succeeded, failed or was skipped, so ExitClickListener sees
        // isExporting as false from here on.
        HelloActivity.isExporting = false;
        SwipeHelper.release();
        if (HelloActivity.finishOnExit && this.activity != null && !this.activity.isFinishing()) {
            this.activity.finish();
        }
    }

    /**
     * String.valueOf turns null into "null". The lookahead leaves an existing "&amp;" alone, but
     * any other ampersand is escaped, including the one in "&lt;". Angle brackets and double
     * quotes then become entities.
     */
    static String escape(String s) {
        return String.valueOf(s).replaceAll("&(?!amp;)", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
