package net.evrilin.free.shadows;

import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.media.MicrophoneInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/** Test shadows standing in for the device: its GPS test provider and its active microphones. */
public final class DeviceShadows {
    private DeviceShadows() {}

    /** A location pushed to a test provider becomes that provider's last known location. */
    @Implements(LocationManager.class)
    public static class TestProviderLocationManager extends ShadowLocationManager {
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
