/*
 * Exercises HelloActivity on Robolectric through its real views and broadcasts. Each test starts
 * with three installed packages, two of them launchable, and runs the main looper for a simulated
 * second after every click or broadcast so that posted and delayed work finishes. Assertions read
 * the activity's package-private fields directly, and the export tests wait on the static
 * isExporting flag.
 */
package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelloActivityTest {
    static final String CHESS = "com.example.chess";
    static final String RACER = "com.example.racer";
    HelloActivity activity;

    @Before
    public void start() {
        // The flag is static, so a value left by an earlier test would block the export in this
        // one.
        HelloActivity.isExporting = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HelloLauncher.install(CHESS, "Chess & Co", true);
        HelloLauncher.install(RACER, "Racer", true);
        // Not launchable, so it must never get a row.
        HelloLauncher.install("com.example.sync", "Sync", false);
        activity = Robolectric.buildActivity(HelloActivity.class).setup().get();
        idle();
    }

    static void idle() {
        // Advances the paused main looper by one simulated second, running delayed messages as
        // well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    View row(int position) {
        return ((ListView) activity.findViewById(activity.res("list", "id"))).getChildAt(position);
    }

    void click(String id) {
        activity.findViewById(activity.res(id, "id")).performClick();
        idle();
    }

    void broadcast(String action, String pkg) {
        activity.sendBroadcast(new Intent(activity.getPackageName() + action).putExtra("pkg", pkg));
        idle();
    }

    void assertBars(int visibility) {
        assertEquals(visibility, activity.bottomBar.getVisibility());
        assertEquals(visibility, activity.topBar.getVisibility());
    }

    @Test
    public void listShowsLaunchableAppsByName() {
        // Row 0 is this app's own launcher entry, followed by the launchable apps in install
        // order; Sync has no row.
        assertArrayEquals(new String[] {"Hello", "Chess & Co", "Racer"}, activity.names);
        assertEquals(3, activity.installedCount);
        assertEquals("Racer", ((android.widget.TextView) row(2).findViewById(activity.res("item_label", "id"))).getText().toString());
        assertBars(View.GONE);
    }

    @Test
    public void rowClickSelectsAndDeselects() {
        row(1).performClick();
        CheckBox box = ((HelloActivity.ItemTag) row(1).getTag()).checkBox;
        assertEquals(Arrays.asList(CHESS), activity.selectedPackages);
        assertTrue(activity.checkedStates[1] && box.isChecked());
        // Right after the click only the bottom bar is checked; both bars are compared only after
        // idling.
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        idle();
        assertBars(View.VISIBLE);

        row(1).performClick();
        assertTrue(activity.selectedPackages.isEmpty());
        assertFalse(activity.checkedStates[1] || box.isChecked());
        idle();
        assertBars(View.GONE);
    }

    @Test
    public void addGameAddsCheckedRowsAndShowsBars() {
        // A broadcast without a package adds no row.
        broadcast("addgame", null);
        assertEquals(3, activity.appItems.size());
        assertBars(View.GONE);

        // One package adds one row and the "a:" form below adds two; every appended row comes in
        // checked.
        broadcast("addgame", RACER);
        broadcast("addgame", "a:" + CHESS);
        assertEquals(6, activity.appItems.size());
        String[] labels = new String[3];
        for (int i = 3; i < 6; i++) {
            HelloActivity.AppItem item = (HelloActivity.AppItem) activity.appItems.get(i);
            assertTrue(item.checked);
            labels[i - 3] = item.label;
        }
        assertArrayEquals(new String[] {"Racer", "Hello", "Chess & Co"}, labels);
        assertBars(View.VISIBLE);
    }

    @Test
    public void addListDoneReloadsAndUpdatesSelection() {
        broadcast("addgame", "a");
        HelloLauncher.install("com.example.golf", "Golf", true);
        // The done action reloads the list: the appended row is dropped, Golf becomes row 3 and
        // pendingCount returns to 0.
        broadcast(".action.addList.done", null);
        assertEquals(4, activity.appItems.size());
        assertEquals("Golf", activity.names[3]);
        assertEquals(0, activity.pendingCount);
        assertBars(View.GONE);
    }

    @Test
    public void refreshButtonShowsNewApp() {
        HelloLauncher.install("com.example.golf", "Golf", true);
        click("refresh");
        assertEquals(4, activity.installedCount);
        assertEquals("Golf", activity.names[3]);
    }

    @Test
    public void checkboxClickUpdatesSelection() {
        broadcast("addgame", "a");
        // Row 3 is the appended row past installedCount, so its check counts toward pendingCount.
        CheckBox box = ((HelloActivity.ItemTag) row(3).getTag()).checkBox;
        box.performClick();
        assertEquals(1, activity.pendingCount);
        idle();
        assertTrue(((HelloActivity.ItemTag) row(3).getTag()).checkBox.isChecked());
    }

    void bitmapIcon(String pkg) {
        ShadowPackageManager spm = shadowOf(activity.getPackageManager());
        // Using resource id 1 in both calls ties the application icon to an 8 by 8 bitmap
        // drawable.
        spm.getInternalMutablePackageInfo(pkg).applicationInfo.icon = 1;
        spm.addDrawableResolution(pkg, 1, new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void startExportsTheListWithIcons() throws Exception {
        // Gives bitmap icons to this app, Chess and Sync; Racer keeps its default icon yet still
        // gets a PNG.
        for (String pkg : new String[] {activity.getPackageName(), CHESS, "com.example.sync"}) {
            bitmapIcon(pkg);
        }
        PackageInfo racer = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(RACER);
        // Markup characters in the version name and label test how XML attribute values are
        // escaped.
        racer.versionName = "2 <b>";
        racer.applicationInfo.nonLocalizedLabel = "\"R&amp;D\" & Co";
        click("start");
        // The export runs on its own thread; polling the static flag waits until it ends.
        while (HelloActivity.isExporting) {
            Thread.sleep(20);
        }
        String base = Environment.getExternalStorageDirectory() + "/.dygameres.apps/game_res/3rd/";
        String xml = new String(Files.readAllBytes(new File(base + "applist.xml").toPath()), "UTF-8");
        String icon = base + "icon/" + CHESS + ".png";
        // Only Chess and Racer appear; &, <, > and quotes become entities, while the &amp; already
        // in Racer's label is kept as it is.
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"><glist glib=\"" + CHESS
                + "\" gver=\"0\" gvname=\"1.0\" gname=\"Chess &amp; Co\" ppath=\"" + icon + "\" flag=\"8388608\" />"
                + "<glist glib=\"" + RACER + "\" gver=\"0\" gvname=\"2 &lt;b&gt;\" gname=\"&quot;R&amp;D&quot; &amp; Co\" ppath=\""
                + base + "icon/" + RACER + ".png\" flag=\"8388608\" /></listpack>", xml);
        for (String pkg : new String[] {CHESS, RACER}) {
            byte[] png = Files.readAllBytes(new File(base + "icon/" + pkg + ".png").toPath());
            // Bytes 1 to 3 of a PNG file are the ASCII letters PNG.
            assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        }
    }

    @Test
    public void exitWithoutExportFinishes() {
        // With no export running, exit finishes the activity at once.
        click("exit");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDuringExportWaitsForIt() {
        broadcast("addgame", "a");
        row(1).performClick();
        // Marks an export as running so that exit has to wait.
        HelloActivity.isExporting = true;
        click("exit");
        // Exit dropped the appended row and cleared the selection before showing the dialog.
        assertEquals(3, activity.appItems.size());
        assertTrue(activity.selectedPackages.isEmpty());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back neither closes the dialog nor finishes the activity.
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        File list = new File(activity.getFilesDir(), "list.xml");
        // Calls run on the test thread instead of start, so the export ends synchronously and its
        // end finishes the waiting activity.
        new AppListExporter(activity, list, list.getPath()).run();
        assertFalse(HelloActivity.isExporting);
        assertTrue(activity.isFinishing());
    }
}
