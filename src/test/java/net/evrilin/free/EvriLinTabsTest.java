/*
 * Tests for EvriLin's tabs and their help screens. The "check" extra picks the tab, and each tab
 * starts its own help screen until "never" is pressed, which stores N under P1, P2 or P3. Tests
 * drain every started intent before acting, so that the next nextStarted call sees only what their
 * own click started.
 */
package net.evrilin.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.evrilin.free.common.Database.HandleDB;
import net.evrilin.free.percent.EvriLinPercentHelp;
import net.evrilin.free.request.EvriLinRequestHelp;
import net.evrilin.free.scan.EvriLinScanHelp;
import net.evrilin.free.scan.EvriLinScanList;
import org.junit.Test;
import org.robolectric.Robolectric;

/** EvriLin's tabs and the three first-time help screens. */
public class EvriLinTabsTest extends AppTest {
    /**
     * Indexed by the "check" value: 0 is the scan help, 1 the percent help, 2 the request help.
     */
    private static final Class<?>[] HELP = {EvriLinScanHelp.class, EvriLinPercentHelp.class, EvriLinRequestHelp.class};

    @Test
    public void checkPicksTheTabAndItsHelpScreenUntilNever() {
        for (int i = 0; i < 3; i++) {
            EvriLin tabs = tabs(Integer.toString(i));
            // check i selects the tab tagged tab(i+1), for example check "2" selects tab3.
            assertEquals("tab" + (i + 1), tabs.getTabHost().getCurrentTabTag());
            assertEquals(HELP[i].getName(), nextStarted(tabs).getComponent().getClassName());
            // Empty body on purpose: it discards every remaining started intent.
            while (nextStarted(tabs) != null) { }

            @SuppressWarnings("unchecked")
            Activity help = Robolectric.buildActivity((Class<Activity>) HELP[i]).setup().get();
            help.findViewById(R.id.never_button).performClick();
            assertTrue(help.isFinishing());
            assertEquals("N", new HandleDB(app()).getCheck("P" + (i + 1)));
            // With P(i+1) now N, building the same tab again starts nothing.
            assertNull(nextStarted(tabs(Integer.toString(i))));
        }
    }

    @Test
    public void databaseIconOpensTheScanHistory() {
        EvriLin tabs = tabs("1");
        while (nextStarted(tabs) != null) { }
        tabs.findViewById(R.id.evrilin_database).performClick();
        assertEquals(EvriLinScanList.class.getName(), nextStarted(tabs).getComponent().getClassName());
    }

    @Test
    public void helpIconOnAWifiOnlyDeviceOpensTheTabsGuide() {
        wifiOnly();
        EvriLin tabs = tabs("1");
        while (nextStarted(tabs) != null) { }
        tabs.findViewById(R.id.evrilin_help).performClick();
        assertEquals("https://www.appvendor.example/pages/eng/percentage.html", nextStarted(tabs).getDataString());
    }

    @Test
    public void requestHelpOpenedByTheButtonHidesNever() {
        // byButton=Y is the extra EvriLinRequest's help button sends. With it the "never" button
        // is hidden, and back leaves P3 at Y.
        Intent intent = new Intent(app(), EvriLinRequestHelp.class).putExtra("byButton", "Y");
        Activity help = Robolectric.buildActivity(EvriLinRequestHelp.class, intent).setup().get();
        assertEquals(View.GONE, help.findViewById(R.id.never_button).getVisibility());
        help.findViewById(R.id.back_button).performClick();
        assertTrue(help.isFinishing());
        assertEquals("Y", new HandleDB(app()).getCheck("P3"));
    }
}
