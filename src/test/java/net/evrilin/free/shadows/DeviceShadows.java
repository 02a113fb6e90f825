package net.evrilin.free.shadows;

import android.app.AppOpsManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.media.MicrophoneInfo;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** Test shadows standing in for the device: its GPS test provider and its active microphones. */
public final class DeviceShadows {
    private DeviceShadows() {}

    /**
     * Only the mock location app may add a test provider. A location pushed to a test provider
     * becomes that provider's last known location.
     */
    @Implements(LocationManager.class)
    public static class TestProviderLocationManager extends ShadowLocationManager {
        @Implementation
        protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
                boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
                boolean supportsBearing, int powerRequirement, int accuracy) {
            AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
            if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(),
                    RuntimeEnvironment.getApplication().getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                throw new SecurityException("not the mock location app");
            }
        }

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            setLastKnownLocation(provider, location);
        }
    }

    /** The microphones that other apps hold; a recorder can be set up with any parameters. */
    @Implements(AudioRecord.class)
    public static class ActiveMicrophones {
        public static final List<MicrophoneInfo> active = new ArrayList<>();

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 4096;
        }

        @Implementation
        protected List<MicrophoneInfo> getActiveMicrophones() {
            return new ArrayList<>(active);
        }
    }
}
