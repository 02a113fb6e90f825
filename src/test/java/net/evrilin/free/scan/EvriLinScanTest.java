/*
 * Runs the spy-app scan tab inside EvriLin while a VendorServer is listening; setUp starts the
 * server before each test and tearDown stops it. The scan helper opens the host with check "0",
 * confirms the start dialog and waits for the completed state. The rows helper reads back what the
 * scan stored in the checkList table, in insertion order. The tests vary the installed packages,
 * whether the server is reachable, and whether a rewarded ad is loaded.
 */
package net.evrilin.free.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.evrilin.free.AppTest;
import net.evrilin.free.EvriLin;
import net.evrilin.free.R;
import net.evrilin.free.common.Database.EventsData;
import net.evrilin.free.common.ListVO;
import net.evrilin.free.stubs.VendorServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Tab 1: the spy-app scan against the check server, through EvriLin. */
public class EvriLinScanTest extends AppTest {
    private VendorServer vendor;

    @Before
    public void setUp() throws Exception {
        vendor = VendorServer.start();
        wifiOnly();
        // Notes is installed for every test and never appears among the flagged apps, so it is an
        // ordinary package the scan must pass over.
        install("com.example.notes", "Notes", "/data/app/com.example.notes-1/base.apk");
    }

    @After
    public void tearDown() {
        vendor.stop();
    }

    private EvriLinScan scan() {
        EvriLin tabs = tabs("0");
        EvriLinScan scan = (EvriLinScan) tabs.getLocalActivityManager().getActivity("tab1");
        // Idling runs work posted to the main looper, such as RewardedAd.load's callback, before
        // the start dialog is looked up.
        idle(1500);
        Dialog ask = dialog();
        assertEquals(scan.getString(R.string.dialog_content_startCheck), text(ask, R.id.dialog_content));
        click(ask, R.id.dialog_okButton);
        await(() -> scan.scanState == EvriLinScan.C_STATE_SCAN_COMPLETED);
        return scan;
    }

    private List<String[]> rows(EvriLinScan scan) {
        List<String[]> rows = new ArrayList<>();
        // A fresh EventsData helper opens the same database, and ordering by _id puts the first
        // written row first.
        Cursor c = new EventsData(scan).getReadableDatabase().rawQuery(
                "select app_name, app_spy_percent, app_location from checkList order by _id", null);
        while (c.moveToNext()) rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
        c.close();
        return rows;
    }

    @Test
    public void flagsListedSpyAppsAndStoresTheScan() {
        install("com.example.spyphone", "Spy Phone", "/data/app/com.example.spyphone-1/base.apk");
        install("com.example.calltracker", "Call Tracker", "/data/app/com.example.calltracker-1/base.apk");
        EvriLinScan scan = scan();

        List<String> found = new ArrayList<>();
        for (ListVO vo : scan.list_view) found.add(vo.getAppPackageName());
        // The scan order is not asserted, so the package names are sorted before comparing.
        found.sort(null);
        assertEquals(List.of("com.example.calltracker", "com.example.spyphone"), found);
        assertEquals(scan.getString(R.string.found), text(dialog(), R.id.dialog_title));

        List<String[]> rows = rows(scan);
        // One marker row for the scan is expected, then one row per flagged app, so two flagged
        // apps give three rows.
        assertEquals(3, rows.size());
        // The marker row stores -2 as its percent and the scan's label as its name: a
        // slash-separated year, month and day, an English three-letter weekday in parentheses,
        // then hours, minutes and seconds.
        assertEquals("-2", rows.get(0)[1]);
        assertTrue(rows.get(0)[0].matches("\\d{4}/\\d\\d/\\d\\d\\((MON|TUE|WED|THU|FRI|SAT|SUN)\\) \\d\\d:\\d\\d:\\d\\d"));
        // The two app rows may come in either order, so only their stored paths are checked, by
        // membership.
        List<String> stored = List.of(rows.get(1)[2], rows.get(2)[2]);
        assertTrue(stored.contains("/data/app/com.example.spyphone-1/base.apk"));
        assertTrue(stored.contains("/data/app/com.example.calltracker-1/base.apk"));
    }

    @Test
    public void anUnreachableCheckServerIsToldNotReportedClean() {
        // With the server stopped before the scan, the completed scan must report request_failed
        // instead of the not-found text.
        vendor.stop();
        EvriLinScan scan = scan();
        assertEquals(scan.getString(R.string.request_failed), text(dialog(), R.id.dialog_content));
    }

    @Test
    public void startsPausesAndResumesWhenNoRewardedAdLoaded() throws Exception {
        EvriLinScan scan = (EvriLinScan) tabs("0").getLocalActivityManager().getActivity("tab1");
        Field ad = EvriLinScan.class.getDeclaredField("rewardedAd");
        ad.setAccessible(true);
        // Nulling the private rewardedAd field after the tab is created makes the button take its
        // path for when no ad is loaded.
        ad.set(scan, null);
        Field lock = EvriLinScan.class.getDeclaredField("lock");
        lock.setAccessible(true);
        // Holding the scan's lock keeps the scan thread from progressing, so the RUNING and then
        // PAUSED states cannot be overtaken by completion between clicks.
        synchronized (lock.get(scan)) {
            scan.app_scan_button.performClick();
            assertEquals(EvriLinScan.C_STATE_SCAN_RUNING, scan.scanState);
            scan.app_scan_button.performClick();
            assertEquals(EvriLinScan.C_STATE_SCAN_PAUSED, scan.scanState);
        }
        // The third click, made after the lock is released, must resume the scan so that it
        // reaches the completed state.
        scan.app_scan_button.performClick();
        await(() -> scan.scanState == EvriLinScan.C_STATE_SCAN_COMPLETED);
    }

    @Test
    public void noListedAppShowsNotFoundAndStoresOnlyTheMarker() {
        EvriLinScan scan = scan();
        // With only Notes installed, nothing is flagged, and the store holds just the -2 marker
        // row.
        assertEquals(0, scan.list_view.size());
        assertEquals(scan.getString(R.string.nofound_detail), text(dialog(), R.id.dialog_content));
        List<String[]> rows = rows(scan);
        assertEquals(1, rows.size());
        assertEquals("-2", rows.get(0)[1]);
    }
}
