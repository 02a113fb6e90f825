/*
 * Checks the screens that read past scans back from the checkList table. These are
 * EvriLinScanList, with its date spinner and per-scan app list, and DatabaseList, which shows one
 * scan chosen by intent extras. The row helper inserts records directly. A scan is one marker row,
 * with percent -2 and a blank location, plus app rows that share its app_scan_date key. twoScans
 * writes two such scans, keyed 1000 and 2000, which the list and DatabaseList tests then read
 * back.
 */
package net.evrilin.free.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.evrilin.free.AppTest;
import net.evrilin.free.DatabaseList;
import net.evrilin.free.R;
import net.evrilin.free.common.Database.EventsData;
import net.evrilin.free.common.ListVO;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The stored scans: EvriLinScanList and DatabaseList. */
public class ScanHistoryTest extends AppTest {

    /**
     * Every row is written with app_type 1, the same value DatabaseList later receives as its
     * app_type extra.
     */
    private static void row(String name, String location, String percent, String date) {
        ContentValues v = new ContentValues();
        v.put("app_name", name);
        v.put("app_location", location);
        v.put("app_spy_percent", percent);
        v.put("app_scan_date", date);
        v.put("app_type", "1");
        new EventsData(app()).getWritableDatabase().insert("checkList", null, v);
    }

    private static void twoScans() {
        // The human-readable label sits in the marker row's app_name, and the first marker carries
        // an escaped character inside the parentheses where the second carries TUE.
        row("2026/12/14(\uc6d4) 10:00:00", " ", "-2", "1000");
        row("Spy Phone", "/data/app/com.example.spyphone-1/base.apk", "0", "1000");
        row("2026/12/15(TUE) 11:00:00", " ", "-2", "2000");
        row("Tracker", "/system/app/com.example.tracker/base.apk", "0", "2000");
        row("Recorder", "/data/app/com.example.recorder-1/base.apk", "0", "2000");
    }

    private static String spinnerText(Spinner spinner, int position) {
        // The spinner's row view is built through its adapter and the label is read from its item
        // TextView, so the test sees the displayed text and not the stored text.
        View row = spinner.getAdapter().getView(position, null, spinner);
        return ((TextView) row.findViewById(R.id.sub_menu_spinner_item)).getText().toString();
    }

    @Test
    public void listsPastScansNewestFirstWithTheirApps() {
        twoScans();
        install("com.example.spyphone", "Spy Phone", "/data/app/com.example.spyphone-1/base.apk");
        install("com.example.tracker", "Tracker", "/system/app/com.example.tracker/base.apk");
        EvriLinScanList history = Robolectric.buildActivity(EvriLinScanList.class).setup().get();
        idle(10);
        Spinner spinner = history.findViewById(R.id.scan_list_spinner);
        assertEquals("2026/12/15(TUE) 11:00:00", spinnerText(spinner, 0));
        // The newest scan, key 2000, is at position 0. The older label must show MON in the
        // parentheses although its stored label holds the escaped character, so the list converts
        // that part for display.
        assertEquals("2026/12/14(MON) 10:00:00", spinnerText(spinner, 1));
        ListView lv = history.lv;
        // The selected newest scan holds Tracker and Recorder, so two rows are expected, with
        // Tracker first.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Tracker", ((ListVO) lv.getAdapter().getItem(0)).getAppName());

        lv.getAdapter().getView(0, null, lv).performClick();
        click(dialog(), R.id.dialog_noButton);
        // Tracker's stored path lies under /system/app, and choosing no in its dialog must show
        // the system_detail text instead of starting an uninstall.
        assertEquals(history.getString(R.string.system_detail), text(dialog(), R.id.dialog_content));

        // Position 1 switches to the older scan, whose only app is Spy Phone under /data/app; the
        // same no button must then start ACTION_DELETE for that package.
        spinner.setSelection(1);
        idle(10);
        assertEquals(1, lv.getAdapter().getCount());
        lv.getAdapter().getView(0, null, lv).performClick();
        click(dialog(), R.id.dialog_noButton);
        Intent uninstall = nextStarted(history);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.spyphone", uninstall.getDataString());
    }

    @Test
    public void aShortStoredPathLoadsAndOpens() {
        row("2026/12/16(WED) 09:00:00", " ", "-2", "3000");
        // The path has no directory between /system and the file name, yet the row must load and
        // open a dialog titled with the app name.
        row("Probe", "/system/Probe.apk", "0", "3000");
        EvriLinScanList history = Robolectric.buildActivity(EvriLinScanList.class).setup().get();
        idle(10);
        ListView lv = history.lv;
        assertEquals(1, lv.getAdapter().getCount());
        lv.getAdapter().getView(0, null, lv).performClick();
        assertEquals("Probe", text(dialog(), R.id.dialog_title));
    }

    @Test
    public void noStoredScanShowsTheEmptyLayout() {
        EvriLinScanList history = Robolectric.buildActivity(EvriLinScanList.class).setup().get();
        // With checkList empty, the empty layout is shown and the spinner is hidden.
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.scan_list_spinner).getVisibility());
    }

    @Test
    public void databaseListShowsOneScanOrReturnsResultThree() {
        twoScans();
        Intent intent = new Intent(app(), DatabaseList.class).putExtra("app_date", "2026/12/15(TUE) 11:00:00")
                .putExtra("app_detail_date", "2000").putExtra("app_type", "1");
        DatabaseList list = Robolectric.buildActivity(DatabaseList.class, intent).setup().get();
        // DatabaseList selects rows by app_detail_date and app_type; key 2000 gives that scan's
        // two app rows, so the marker row is not counted and Recorder comes second.
        assertEquals(2, list.lv.getAdapter().getCount());
        assertEquals("Recorder", ((ListVO) list.lv.getAdapter().getItem(1)).getAppName());

        intent.putExtra("app_detail_date", "3000");
        // Key 3000 matches no row, so the activity must finish at once with result code 3 and a
        // spy_app_count of 0 in its result intent.
        Activity none = Robolectric.buildActivity(DatabaseList.class, intent).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(3, shadowOf(none).getResultCode());
        assertEquals(0, shadowOf(none).getResultIntent().getIntExtra("spy_app_count", -1));
    }
}
