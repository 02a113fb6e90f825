/*
 * Tests the fake-GPS path from the front screen's location button through MockLocation to
 * MockService. meetRequirements sets up everything the toggle checks: developer options, the
 * mock-location app op, battery optimization exemption and the location permissions. Without them,
 * the first test shows the button leading to device info. The service tests start MockService
 * directly with a "currentPositions" extra and M1=Y. They check that it stops itself when this app
 * may not mock locations. Otherwise it pushes each new position to the GPS provider and stops
 * pushing after destroy, which also stores M1=N.
 */
package net.evrilin.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import java.lang.reflect.Field;

import com.google.android.gms.maps.model.LatLng;

import net.evrilin.free.common.Database.HandleDB;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The fake-GPS toggle, MockLocation and MockService. */
public class FakeGpsTest extends AppTest {

    /**
     * Sets every requirement the location toggle checks, so the YES path is reached. Tests that
     * skip it take the developer-options branch.
     */
    private static void meetRequirements() {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 1);
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void developerOptionsOffLeadsToDeviceInfo() {
        EvriLinFront front = Robolectric.buildActivity(EvriLinFront.class).setup().get();
        front.findViewById(R.id.evrilin_location).performClick();
        assertEquals(front.getString(R.string.dev_question_desc), text(dialog(), R.id.dialog_content));
        click(dialog(), R.id.dialog_okButton);
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, nextStarted(front).getAction());
    }

    @Test
    public void yesOpensMockLocationWhoseStartAndStopDriveMockService() {
        meetRequirements();
        EvriLinFront front = Robolectric.buildActivity(EvriLinFront.class).setup().get();
        // Runs the work posted while the front was created, before the button is clicked.
        idle(10);
        front.findViewById(R.id.evrilin_location).performClick();
        assertEquals(front.getString(R.string.evrilin_location_desc), text(dialog(), R.id.dialog_content));
        click(dialog(), R.id.dialog_okButton);
        Intent toMap = nextStarted(front);
        assertEquals(MockLocation.class.getName(), toMap.getComponent().getClassName());
        // MockLocation is told to start in mock mode with Mock_check=1.
        assertEquals(1, toMap.getIntExtra("Mock_check", 0));

        MockLocation map = Robolectric.buildActivity(MockLocation.class, toMap).setup().get();
        idle(10);
        assertEquals(map.getString(R.string.dialog_location_content), text(dialog(), R.id.dialog_content));
        // The first click turns mocking on: it stores M1=Y and starts MockService with the
        // marker's position.
        map.findViewById(R.id.start_button).performClick();
        HandleDB db = new HandleDB(app());
        assertEquals("Y", db.getCheck("M1"));
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MockService.class.getName(), started.getComponent().getClassName());
        LatLng sent = started.getParcelableExtra("currentPositions");
        assertEquals(map.markers.getPosition().latitude, sent.latitude, 0);
        assertEquals(map.markers.getPosition().longitude, sent.longitude, 0);

        // The same button toggles back: M1 becomes N and MockService is stopped.
        map.findViewById(R.id.start_button).performClick();
        assertEquals("N", db.getCheck("M1"));
        assertEquals(MockService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void yesOpensMockLocationWhenNoRewardedAdLoaded() throws Exception {
        meetRequirements();
        EvriLinFront front = Robolectric.buildActivity(EvriLinFront.class).setup().get();
        // Clears the private rewarded ad by reflection, so the YES path runs with no ad loaded.
        Field ad = EvriLinFront.class.getDeclaredField("rewardedAdLoca");
        ad.setAccessible(true);
        ad.set(front, null);
        front.findViewById(R.id.evrilin_location).performClick();
        click(dialog(), R.id.dialog_okButton);
        assertEquals(MockLocation.class.getName(), nextStarted(front).getComponent().getClassName());
    }

    private static Intent position(double latitude, double longitude) {
        return new Intent(app(), MockService.class).putExtra("currentPositions", new LatLng(latitude, longitude));
    }

    @Test
    public void mockServiceStopsWhenThisAppIsNotTheMockLocationApp() {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED denies the mock-location op, so the service stops itself at once and resets
        // M1 to N on destroy.
        appOps.setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        new HandleDB(app()).updateEvent("setting_flag", "Y", "M1");
        // Flags 0 and start id 1. A later start uses id 2.
        ServiceController<MockService> controller = Robolectric.buildService(MockService.class, position(48.85, 2.35)).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertEquals("N", new HandleDB(app()).getCheck("M1"));
    }

    @Test
    public void mockServicePushesThePositionToTheGpsTestProvider() throws Exception {
        meetRequirements();
        new HandleDB(app()).updateEvent("setting_flag", "Y", "M1");
        ServiceController<MockService> controller = Robolectric.buildService(MockService.class, position(48.85, 2.35)).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(notification);
        // The service runs in the foreground, and its notification text is mock_location_complete.
        assertEquals(app().getString(R.string.mock_location_complete), shadowOf(notification).getContentText());

        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Positions are pushed off the main looper, so the test polls until the provider has one.
        await(() -> lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null);
        Location pushed = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        assertEquals(48.85, pushed.getLatitude(), 1e-9);
        assertEquals(2.35, pushed.getLongitude(), 1e-9);

        // A second start with a new position must replace the first, which is why the test waits
        // for latitude 51.5.
        controller.withIntent(position(51.5, -0.12)).startCommand(0, 2);
        await(() -> lm.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude() == 51.5);
        controller.destroy();
        assertEquals("N", new HandleDB(app()).getCheck("M1"));
        // Waits 100 ms for any push in flight, clears the location, then waits 1.2 s. A null
        // result then means nothing was pushed after destroy.
        Thread.sleep(100);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Thread.sleep(1200);
        assertNull(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
