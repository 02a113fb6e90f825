/*
 * Base class for the app's Robolectric tests. It registers the custom shadows for every subclass
 * and offers static helpers that change device state before an activity is built: installed
 * packages, network state and Wi-Fi-only devices. Other helpers then drive and read the result:
 * build EvriLin, pump the main looper, and find, read and click views in the latest dialog. Setup
 * helpers must run before the activity under test is built when it reads that state as it is
 * created.
 */
package net.evrilin.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.evrilin.free.shadows.DeviceShadows;
import net.evrilin.free.shadows.RealTabHostShadows;
import net.evrilin.free.shadows.ShadowSdkSandboxActivityAuthority;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the app's tests share: the real TabHost, installed apps, the network, dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
        RealTabHostShadows.RealActivityGroup.class, RealTabHostShadows.RealTabActivity.class,
        ShadowSdkSandboxActivityAuthority.class, DeviceShadows.TestProviderLocationManager.class,
        DeviceShadows.ActiveMicrophones.class})
public abstract class AppTest {

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a third-party app with its APK path and requested permissions. */
    protected static void install(String pkg, String label, String path, String... permissions) {
        // ApplicationInfo.flags stays 0, so FLAG_SYSTEM is not set. publicSourceDir, the path the
        // request tab shows and hashes, is set equal to sourceDir.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = path;
        info.applicationInfo.sourceDir = path;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    // Marks the given type CONNECTED and the other of Wi-Fi and mobile DISCONNECTED. Any other
    // value, such as -1, leaves both disconnected.
    protected static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo.DetailedState state = t == type ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
            // Arguments are state, type, subtype 0, available true, and connected only when the
            // state is CONNECTED.
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(state, t, 0, true, state == NetworkInfo.DetailedState.CONNECTED));
        }
    }

    /** Wi-Fi connected on a device without a mobile radio, which has no mobile network info. */
    protected static void wifiOnly() {
        network(ConnectivityManager.TYPE_WIFI);
        // Runs after network() so that the mobile entry written there is replaced with null.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** EvriLin opened with the "check" extra, as EvriLinFront opens it. */
    protected static EvriLin tabs(String check) {
        Intent intent = new Intent(app(), EvriLin.class).putExtra("check", check);
        // setup() carries the activity through create, start and resume, so its views are ready on
        // return.
        return Robolectric.buildActivity(EvriLin.class, intent).setup().get();
    }

    /** Lets the main looper run until the condition holds (background work included), 20 s at most. */
    protected static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time because background threads run in real time. Meanwhile
        // each loop advances the looper's clock by 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static Dialog dialog() {
        // The most recent dialog shown anywhere in the process, not only in one activity.
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    protected static boolean shown(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // A view missing from the dialog counts as not shown, rather than throwing.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call consumes one recorded intent and returns null once none are left. The tests
        // rely on this to drain earlier starts.
        return shadowOf(activity).getNextStartedActivity();
    }
}
