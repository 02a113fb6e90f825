/*
 * Front-screen tests. Each one writes flags or rows to the database, or sets the network, before
 * building a fresh EvriLinFront, then checks the views, the dialog or the started intent. The
 * status case table ties the two setting flags M1 and M2 to the text and images shown. The
 * help-icon test walks through Wi-Fi, mobile with its confirmation, no network with NET already
 * answered, and a Wi-Fi-only device.
 */
package net.evrilin.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.evrilin.free.common.Database.EventsData;
import net.evrilin.free.common.Database.HandleDB;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The front screen: status, drawer header and menu, help icon. */
public class EvriLinFrontTest extends AppTest {

    /**
     * Builds a new activity each time, so every case reads the flags and rows stored just before
     * it.
     */
    private EvriLinFront front() {
        return Robolectric.buildActivity(EvriLinFront.class).setup().get();
    }

    private static String shownText(EvriLinFront front, int id) {
        return ((TextView) front.findViewById(id)).getText().toString();
    }

    private static int image(EvriLinFront front, int id) {
        return shadowOf(((ImageView) front.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Resolves a resource id by name, so the case table can hold names. It returns 0 when no
     * resource matches.
     */
    private static int id(String name, String type) {
        return app().getResources().getIdentifier(name, type, app().getPackageName());
    }

    @Test
    public void statusFollowsTheTwoFlags() {
        // Columns: M1, M2, expected status string, status image, location button image. For
        // example, Y,N gives in_prevent, location_on and btn_on. The button image follows M1
        // alone.
        String[][] cases = {
            {"Y", "Y", "evrilin_detecting", "eye_on", "btn_on"},
            {"Y", "N", "in_prevent", "location_on", "btn_on"},
            {"N", "Y", "in_use", "ear_on", "btn_off"},
            {"N", "N", "evrilin_no_detecting", "eye_off", "btn_off"},
        };
        HandleDB db = new HandleDB(app());
        for (String[] c : cases) {
            db.updateEvent("setting_flag", c[0], "M1");
            db.updateEvent("setting_flag", c[1], "M2");
            EvriLinFront front = front();
            assertEquals(front.getString(id(c[2], "string")), shownText(front, R.id.evrilin_status));
            assertEquals(id(c[3], "drawable"), image(front, R.id.status_img));
            assertEquals(id(c[4], "drawable"), image(front, R.id.evrilin_location));
        }
    }

    @Test
    public void drawerHeaderShowsTheLastDetectionDate() {
        EvriLinFront empty = front();
        ListView nav = empty.findViewById(R.id.lv_activity_main_nav_list);
        assertEquals("Last detection: none", ((TextView) nav.findViewById(R.id.last_detection_date)).getText().toString());

        // A checkList row with app_spy_percent -2 serves as the date marker. Its app_name is the
        // text the header shows, with the weekday in parentheses rendered as MON.
        ContentValues marker = new ContentValues();
        marker.put("app_name", "2026/12/14(\uc6d4) 10:00:00");
        marker.put("app_spy_percent", "-2");
        new EventsData(app()).getWritableDatabase().insert("checkList", null, marker);
        nav = front().findViewById(R.id.lv_activity_main_nav_list);
        assertEquals("Last detection: 2026/12/14(MON) 10:00:00",
                ((TextView) nav.findViewById(R.id.last_detection_date)).getText().toString());
    }

    @Test
    public void helpIconChecksTheNetworkBeforeTheGuide() {
        network(ConnectivityManager.TYPE_WIFI);
        EvriLinFront front = front();
        front.findViewById(R.id.evrilin_help).performClick();
        // On Wi-Fi the guide opens at once, with no dialog.
        assertEquals("https://www.app-guide.example/main_eng.html", nextStarted(front).getDataString());

        network(ConnectivityManager.TYPE_MOBILE);
        front = front();
        front.findViewById(R.id.evrilin_help).performClick();
        // On mobile data nothing starts until the user confirms. Confirming stores NET=N and then
        // opens the guide with ACTION_VIEW.
        assertNull(nextStarted(front));
        assertEquals(front.getString(R.string.wifi_question_desc), text(dialog(), R.id.dialog_content));
        click(dialog(), R.id.dialog_okButton);
        assertEquals("N", new HandleDB(app()).getCheck("NET"));
        assertEquals(Intent.ACTION_VIEW, nextStarted(front).getAction());

        // NET is set back to Y here, so with no network at all the scan_question_desc dialog
        // appears instead.
        new HandleDB(app()).updateEvent("setting_flag", "Y", "NET");
        network(-1);
        front = front();
        front.findViewById(R.id.evrilin_help).performClick();
        assertNull(nextStarted(front));
        assertEquals(front.getString(R.string.scan_question_desc), text(dialog(), R.id.dialog_content));

        wifiOnly();
        front = front();
        front.findViewById(R.id.evrilin_help).performClick();
        // A null mobile entry must not stop the guide from opening on Wi-Fi.
        assertEquals("https://www.app-guide.example/main_eng.html", nextStarted(front).getDataString());
        front.findViewById(R.id.evrilin_location).performClick();
        click(dialog(), R.id.help_btn);
        assertEquals("https://www.app-guide.example/pages/eng/way.html", nextStarted(front).getDataString());
    }

    @Test
    public void drawerPositionSixOpensThePrivacyPolicy() {
        EvriLinFront front = front();
        ListView nav = front.findViewById(R.id.lv_activity_main_nav_list);
        // Gives the drawer list time to lay out its children, so getChildAt(6) returns a view.
        idle(100);
        nav.performItemClick(nav.getChildAt(6), 6, 6);
        assertEquals(front.getString(R.string.spy_policy), text(dialog(), R.id.dialog_title));
        WebView web = dialog().findViewById(R.id.policy_webview);
        assertEquals("http://www.policy-site.example/policy_p6.html", shadowOf(web).getLastLoadedUrl());
    }
}
