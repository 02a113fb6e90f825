/*
 * Tests for recording detection. The front's recording button, once confirmed, stores M2=Y and
 * starts RecordingService. The service polls the microphones on a thread, seen here through
 * DeviceShadows.ActiveMicrophones. When one becomes active, it sets M2 to R and adds an alert
 * window. YES on the alert brings the front back, which stores M2=N and stops the service. Turning
 * the toggle off takes the same stop path. Every service built here is destroyed in finally, so
 * its polling thread does not outlive the test.
 */
package net.evrilin.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MicrophoneInfo;
import android.os.PowerManager;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Constructor;

import net.evrilin.free.common.Database.HandleDB;
import net.evrilin.free.shadows.DeviceShadows;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Recording detection: the toggle, RecordingService's alert over other apps, and the way back. */
public class RecordingDetectionTest extends AppTest {
    /**
     * All the tests share one helper on the app's database to set and read the M2 flag.
     */
    private final HandleDB db = new HandleDB(app());

    @After
    public void tearDown() {
        DeviceShadows.ActiveMicrophones.active.clear();
    }

    /**
     * MicrophoneInfo's constructor is hidden, so the one taking 14 parameters is called by
     * reflection. The description comes first and every other field is zero, empty or null.
     */
    private static MicrophoneInfo microphone(String description) throws Exception {
        for (Constructor<?> c : MicrophoneInfo.class.getDeclaredConstructors()) {
            if (c.getParameterCount() != 14) continue;
            c.setAccessible(true);
            return (MicrophoneInfo) c.newInstance(description, 0, "", 0, 0, 0, null, null, null, null, 0f, 0f, 0f, 0);
        }
        throw new AssertionError("no MicrophoneInfo constructor");
    }

    @Test
    public void detectionAlertsOverOtherAppsAndLeadsBackToTheFront() throws Exception {
        // Overlay permission, battery exemption and the two permissions the toggle checks before
        // it starts the service.
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        appOps.setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);

        EvriLinFront front = Robolectric.buildActivity(EvriLinFront.class).setup().get();
        front.findViewById(R.id.evrilin_recording).performClick();
        assertEquals(front.getString(R.string.evrilin_recorder_desc), text(dialog(), R.id.dialog_content));
        click(dialog(), R.id.dialog_okButton);
        assertEquals("Y", db.getCheck("M2"));
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(RecordingService.class.getName(), start.getComponent().getClassName());

        // Built from the very intent the front started, so the service sees the same extras.
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class, start).create().startCommand(0, 1);
        try {
            assertEquals(app().getString(R.string.evrilin_detect_record),
                    shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText());

            // Once a microphone is active, the polling thread marks the detection with M2=R. The
            // test waits for that before looking for the alert.
            DeviceShadows.ActiveMicrophones.active.add(microphone("builtin_mic_1"));
            await(() -> db.getCheck("M2").equals("R"));
            WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
            java.util.List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
            // The alert is the window added last.
            View alert = windows.get(windows.size() - 1);
            assertNotNull(alert.findViewById(R.id.alert_yes));
            // Cleared before YES, so the poll does not detect again while the test checks the way
            // back.
            DeviceShadows.ActiveMicrophones.active.clear();

            alert.findViewById(R.id.alert_yes).performClick();
            Intent back = shadowOf(app()).getNextStartedActivity();
            assertEquals(EvriLinFront.class.getName(), back.getComponent().getClassName());
            // Building the front from the alert's intent is what resets M2 to N and stops the
            // service.
            Robolectric.buildActivity(EvriLinFront.class, back).setup();
            assertEquals("N", db.getCheck("M2"));
            assertEquals(RecordingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void frontBroughtBackWithTheDetectionStopsTheService() {
        ActivityController<EvriLinFront> front = Robolectric.buildActivity(EvriLinFront.class).setup();
        // R is stored after setup, so only the new intent with recording_detects=true, followed by
        // resume, can trigger the reset.
        db.updateEvent("setting_flag", "R", "M2");
        front.pause().newIntent(new Intent(app(), EvriLinFront.class).putExtra("recording_detects", true)).resume();
        assertEquals("N", db.getCheck("M2"));
        assertEquals(RecordingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aNewStartReplacesThePollingThreadAndEachPollReleasesItsRecorder() {
        ServiceController<RecordingService> service = Robolectric.buildService(RecordingService.class).create().startCommand(0, 1);
        try {
            // A second start must end the first polling thread and start a new one. Each poll
            // releases its recorder, which leaves it in STATE_UNINITIALIZED.
            Thread first = service.get().thread;
            service.startCommand(0, 2);
            await(() -> !first.isAlive());
            await(() -> service.get().aRecorder != null && service.get().aRecorder.getState() == AudioRecord.STATE_UNINITIALIZED);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void turningDetectionOffStoresNAndStopsTheService() {
        // With M2 already Y, the button offers to turn detection off, and OK stores N and stops
        // the service.
        db.updateEvent("setting_flag", "Y", "M2");
        EvriLinFront front = Robolectric.buildActivity(EvriLinFront.class).setup().get();
        front.findViewById(R.id.evrilin_recording).performClick();
        assertEquals(front.getString(R.string.evrilin_no_recorder_desc), text(dialog(), R.id.dialog_content));
        click(dialog(), R.id.dialog_okButton);
        assertEquals("N", db.getCheck("M2"));
        assertEquals(RecordingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
