/*
 * Checks the store prompt that EvriLinFront.adStart opens. "Use" opens the store page for
 * co.safevoice. "No" returns result code 99999 and stores the "ask again" checkbox under AD: "0"
 * when unticked, "1" when ticked.
 */
package net.evrilin.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import net.evrilin.free.common.Database.HandleDB;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The store prompt that EvriLinFront.adStart opens. */
public class MAdviewTest extends AppTest {

    /**
     * Asserts that adStart started MAdview, then builds it from that same intent.
     */
    private MAdview prompt() {
        EvriLinFront front = Robolectric.buildActivity(EvriLinFront.class).setup().get();
        front.adStart();
        Intent intent = nextStarted(front);
        assertEquals(MAdview.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MAdview.class, intent).setup().get();
    }

    @Test
    public void useOpensTheStoreAndNoStoresTheTickedChoice() {
        MAdview prompt = prompt();
        prompt.findViewById(R.id.use).performClick();
        assertEquals("market://details?id=co.safevoice", nextStarted(prompt).getDataString());

        prompt.findViewById(R.id.no).performClick();
        assertEquals(99999, shadowOf(prompt).getResultCode());
        assertEquals("0", new HandleDB(app()).getCheck("AD"));

        prompt = prompt();
        ((CheckBox) prompt.findViewById(R.id.again_select)).setChecked(true);
        prompt.findViewById(R.id.no).performClick();
        assertEquals(99999, shadowOf(prompt).getResultCode());
        assertEquals("1", new HandleDB(app()).getCheck("AD"));
    }
}
