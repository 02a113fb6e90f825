/*
 * Drives the danger-percent tab inside the EvriLin tab host while a VendorServer is listening.
 * Three packages with different permission sets are installed, the scan is confirmed from its
 * start dialog, and the list order, percents and per-row dialogs are checked. A second test grabs
 * the tab's private lock by reflection to catch the scan thread inside its loop, pauses the scan,
 * and checks that destroying the host lets the thread end. The server is stopped in finally, so a
 * failed assertion does not leave it running.
 */
package net.evrilin.free.percent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import java.lang.reflect.Field;

import net.evrilin.free.AppTest;
import net.evrilin.free.EvriLin;
import net.evrilin.free.R;
import net.evrilin.free.stubs.VendorServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tab 2: the danger percent from the heuristic server, through EvriLin. */
public class EvriLinPercentTest extends AppTest {

    @Test
    public void listsAppsByFallingPercentAndOpensTheTierDialogs() throws Exception {
        VendorServer vendor = VendorServer.start();
        try {
            wifiOnly();
            install("com.example.web", "Web", "/data/app/com.example.web-1/base.apk", "android.permission.INTERNET");
            install("com.example.clock", "Clock", "/data/app/com.example.clock-1/base.apk", "android.permission.VIBRATE");
            install("com.example.ears", "Ears", "/data/app/com.example.ears-1/base.apk",
                    "android.permission.RECORD_AUDIO", "android.permission.READ_SMS", "android.permission.INTERNET");

            // The host starts with check "1", and the percent activity is then fetched from the
            // local activity manager under the tag tab2.
            EvriLin tabs = tabs("1");
            EvriLinPercent percent = (EvriLinPercent) tabs.getLocalActivityManager().getActivity("tab2");
            idle(1500);
            // After idling, a start dialog is expected; pressing OK starts the scan, and the test
            // waits for the completed state before reading the finish text from the next dialog.
            click(dialog(), R.id.dialog_okButton);
            await(() -> percent.scanState == EvriLinPercent.C_STATE_SCAN_COMPLETED);
            assertEquals(percent.getString(R.string.scan_finish), text(dialog(), R.id.dialog_content));

            // Rows are expected in falling percent order. Ears, with audio, SMS and internet
            // permissions, comes first at 46. Web, with only INTERNET, follows at 1. Clock, with
            // only VIBRATE, is last at 0.
            assertEquals(3, percent.list_view.size());
            assertEquals("com.example.ears", percent.list_view.get(0).getAppPackageName());
            assertEquals(46, percent.list_view.get(0).getDangerPersent());
            assertEquals("com.example.web", percent.list_view.get(1).getAppPackageName());
            assertEquals(1, percent.list_view.get(1).getDangerPersent());
            assertEquals(0, percent.list_view.get(2).getDangerPersent());

            ListView lv = percent.lv;
            // Row views are built through the adapter and clicked directly, so no layout pass is
            // needed; the dialog title is the app name, a dash and the percent.
            lv.getAdapter().getView(0, null, lv).performClick();
            Dialog danger = dialog();
            assertEquals("Ears - 46%", text(danger, R.id.dialog_title));
            // The bullets appear in the same order as the permissions were given to install.
            assertTrue(text(danger, R.id.dialog_content).contains("* Records audio\n* Reads text messages\n* Uses the internet"));
            click(danger, R.id.dialog_neuButton);
            // The neutral button of the 46% dialog must start EvriLin again with check "2", the
            // value that opens the request tab in the request tests.
            Intent analysis = nextStarted(percent);
            assertEquals(EvriLin.class.getName(), analysis.getComponent().getClassName());
            assertEquals("2", analysis.getStringExtra("check"));

            lv.getAdapter().getView(1, null, lv).performClick();
            Dialog caution = dialog();
            // The 1% dialog shows a no button but has no neutral button, so only the top tier
            // offers the move to an analysis request.
            assertTrue(shown(caution, R.id.dialog_noButton));
            assertTrue(caution.findViewById(R.id.dialog_neuButton) == null);

            lv.getAdapter().getView(2, null, lv).performClick();
            Dialog safe = dialog();
            assertEquals("Clock - 0%", text(safe, R.id.dialog_title));
            // Unlike the 1% dialog, the 0% dialog does not show its no button.
            assertFalse(shown(safe, R.id.dialog_noButton));
        } finally {
            vendor.stop();
        }
    }

    @Test
    public void destroyingThePausedScanEndsItsThread() throws Exception {
        wifiOnly();
        install("com.example.clock", "Clock", "/data/app/com.example.clock-1/base.apk", "android.permission.VIBRATE");
        ActivityController<EvriLin> tabs = Robolectric.buildActivity(EvriLin.class,
                new Intent(app(), EvriLin.class).putExtra("check", "1")).setup();
        EvriLinPercent percent = (EvriLinPercent) tabs.get().getLocalActivityManager().getActivity("tab2");
        // The lock field is private, so reflection hands the test the same monitor the scan loop
        // synchronizes on; holding it parks the thread at a known point.
        Field lock = EvriLinPercent.class.getDeclaredField("lock");
        lock.setAccessible(true);
        synchronized (lock.get(percent)) {
            percent.app_scan_button.performClick();
            // The scan thread is inside its loop once it blocks on the lock that this test holds.
            await(() -> percent.scanThread.getState() == Thread.State.BLOCKED);
            // The second click lands while the thread is still blocked, so the pause is recorded
            // before the loop can take another step.
            percent.app_scan_button.performClick();
        }
        assertEquals(EvriLinPercent.C_STATE_SCAN_PAUSED, percent.scanState);
        // Once the monitor is released, a paused scan is expected to wait instead of finishing.
        await(() -> percent.scanThread.getState() == Thread.State.WAITING);
        // Destroying the host is the only step after that, so the final await shows that
        // destruction alone ends the waiting thread.
        tabs.destroy();
        await(() -> !percent.scanThread.isAlive());
    }
}
