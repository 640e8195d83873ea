/*
 * Drives the start path on Robolectric: it selects two rows in HelloActivity, presses start, then
 * replays the recorded intent into a real SmtServService. The shadow only records startService, so
 * the test builds and starts the service by hand with that intent to check that the saved
 * selection arrives.
 */
package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.galtenor.kxqp.ui.HelloActivity;
import com.galtenor.kxqp.ui.HelloLauncher;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmtServServiceTest {

    @Test
    public void startButtonStartsServiceWithSelection() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HelloLauncher.install("com.example.chess", "Chess", true);
        HelloLauncher.install("com.example.racer", "Racer", true);
        Activity activity = Robolectric.buildActivity(HelloActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.list);
        // Row 0 is this app's own entry, so rows 1 and 2 are the two installed apps.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.start).performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(SmtServService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.galtenor.kxqp.action.t490", started.getAction());
        assertTrue(started.getBooleanExtra("first_enable", false));

        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, which reads the
        // preferences the click wrote.
        SmtServService service = Robolectric.buildService(SmtServService.class, started).create().startCommand(0, 1).get();
        assertEquals(Arrays.asList("com.example.chess", "com.example.racer"), service.apps);
        // The start button also began an export: let it end inside this test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getSimpleName().equals("AppListExporter")) {
                t.join();
            }
        }
    }
}
