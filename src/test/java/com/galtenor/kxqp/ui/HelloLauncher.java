/*
 * install registers a PackageInfo with the Robolectric package manager and, for launchable
 * packages, an activity with a MAIN/LAUNCHER filter so that getLaunchIntentForPackage finds it.
 * The other tests call install before building HelloActivity. launch installs three packages,
 * builds and lays out the activity, then draws its decor view into a bitmap the size of the
 * window.
 */
package com.galtenor.kxqp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the app on Robolectric, its host: gives the package manager a few apps, as a device has,
 * opens HelloActivity and writes a PNG of its screen to target/. Run: mvn test -Dtest=HelloLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelloLauncher {

    // Installs a package on the host; a launchable one gets a MAIN/LAUNCHER activity.
    public static void install(String pkg, String label, boolean launchable) {
        ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Every installed package reports version name 1.0 and, since versionCode is never set,
        // version code 0.
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // loadLabel returns this label, which becomes the row text.
        info.applicationInfo.nonLocalizedLabel = label;
        spm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The activity is added only when absent, so installing the same package again reuses
            // it.
            spm.addActivityIfNotPresent(main);
            spm.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void launch() throws Exception {
        install("com.example.chess", "Chess", true);
        install("com.example.racer", "Racer", true);
        install("com.example.sync", "Sync service", false);
        HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).setup().get();
        // Running the looper lets layout finish, so the decor view has its real width and height.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View root = activity.getWindow().getDecorView();
        // Native graphics mode makes this draw real pixels rather than leaving the bitmap blank.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Resolved against the working directory; if target/ is missing there, the stream
        // constructor throws.
        File png = new File("target/hello.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
