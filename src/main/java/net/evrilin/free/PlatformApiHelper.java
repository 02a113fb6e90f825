/*
 * Static wrappers that forward to the NotificationChannel constructor and to
 * startForegroundService or checkSelfPermission on the given objects, returning each result
 * unchanged.
 */
package net.evrilin.free;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;

import net.evrilin.free.request.EvriLinRequest;

public final class PlatformApiHelper {

    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance){
        return new NotificationChannel(id, name, importance);
    }

    /**
     * The overloads differ only in the receiver's declared type.
     */
    public static  ComponentName startForegroundService(MockLocation ctx, Intent intent) {
        return ctx.startForegroundService(intent);
    }

    public static int checkSelfPermission(MockLocation ctx, String permission) {
        return ctx.checkSelfPermission(permission);
    }

    public static ComponentName startForegroundService(EvriLinFront ctx, Intent intent){
        return ctx.startForegroundService(intent);
    }

    public static ComponentName startForegroundService(EvriLinRequest ctx, Intent intent){
        return ctx.startForegroundService(intent);
    }

}
