/*
 * End-to-end first-run test. It starts the stub vendor server, builds EvriLinIntro, accepts the
 * notice and grants every permission the intro asked for. It then advances the main looper 1.3 s
 * and takes the intent that started EvriLinFront. Building the front from that intent, it checks
 * the "not detecting" status and its line and that PERM was stored as Y, and it prints the status.
 * The stub server is stopped in finally, even when an assertion fails.
 */
package net.evrilin.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;




import net.evrilin.free.stubs.VendorServer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, as the README runs it: EvriLinIntro on a first run, OK on the permission notice, the
 * asked permissions granted, then EvriLinFront after 1.3 s. Prints what the front screen shows.
 */
public class EvriLinStartTest extends AppTest {

    @Test
    public void firstRunOpensFrontWithNotDetectingStatus() throws Exception {
        VendorServer vendor = VendorServer.start();
        try {
            EvriLinIntro intro = Robolectric.buildActivity(EvriLinIntro.class).setup().get();
            Dialog notice = ShadowDialog.getLatestDialog();
            // Confirming the notice is what makes the intro request permissions, which the next
            // line reads back.
            notice.findViewById(R.id.dialog_okButton).performClick();

            String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
            Application app = RuntimeEnvironment.getApplication();
            // Grants in the shadow first, then delivers the result by hand with request code 100
            // and every entry granted.
            shadowOf(app).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            intro.onRequestPermissionsResult(100, asked, granted);

            // Advances the clock by exactly the 1.3 s after which the intro starts EvriLinFront.
            ShadowLooper.idleMainLooper(1300, java.util.concurrent.TimeUnit.MILLISECONDS);
            Intent next = shadowOf(intro).getNextStartedActivity();
            assertEquals(EvriLinFront.class.getName(), next.getComponent().getClassName());

            EvriLinFront front = Robolectric.buildActivity(EvriLinFront.class, next).setup().get();
            String status = ((TextView) front.findViewById(R.id.evrilin_status)).getText().toString();
            String line = ((TextView) front.findViewById(R.id.evrilin_status_ment)).getText().toString();
            System.out.println("EvriLinFront shows: " + status + " - " + line);
            assertEquals(front.getString(R.string.evrilin_no_detecting), status);
            assertEquals(front.getString(R.string.evrilin_detecting_ment), line);
            assertEquals("Y", new net.evrilin.free.common.Database.HandleDB(front).getCheck("PERM"));
        } finally {
            vendor.stop();
        }
    }
}
