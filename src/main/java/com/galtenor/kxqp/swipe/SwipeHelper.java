/*
 * Keeps one static set of package names to leave out of app lists. init fills it with this app's
 * package and every package answering the home intent; isExcluded and filterApps read it; release
 * empties it. Until init runs nothing is excluded, and the set is shared by every caller in the
 * process.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Knows the packages that the app list leaves out: this app's own and the home (launcher) apps.
 */
public final class SwipeHelper {
    static final Set excluded = new HashSet();

    /**
     * Calling init again adds nothing new for unchanged packages, since the set ignores
     * duplicates.
     */
    public static void init(Context context) {
        excluded.add(context.getPackageName());
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List homes = context.getPackageManager().queryIntentActivities(home, 0);
        for (int i = 0; i < homes.size(); i++) {
            excluded.add(((ResolveInfo) homes.get(i)).activityInfo.packageName);
        }
    }

    public static boolean isExcluded(String packageName) {
        return excluded.contains(packageName);
    }

    // Drops the excluded packages whatever their flags.
    public static ArrayList filterApps(Context context, ArrayList apps) {
        // Builds a new list that keeps the input order; the list passed in is not modified.
        ArrayList result = new ArrayList();
        for (int i = 0; i < apps.size(); i++) {
            if (!isExcluded(((SwipeAppInfo) apps.get(i)).packageName)) {
                result.add(apps.get(i));
            }
        }
        return result;
    }

    public static void release() {
        excluded.clear();
    }
}
