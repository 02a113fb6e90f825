/*
 * Builds the app's ongoing status-bar notification from two flags read through HandleDB, "M1" and
 * "M2". checkDB maps the flags to a status code. Both set_notification and set_group_notification
 * first cancel the previous notification, then, for a nonzero status, post a new one whose text is
 * picked by status and whose tap opens EvriLinFront. set_group_notification also takes the given
 * service out of the foreground and, for a nonzero status, puts it back with that notification, so
 * a zero status leaves the service in the background.
 */
package net.evrilin.free.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import net.evrilin.free.R;
import net.evrilin.free.EvriLinFront;
import net.evrilin.free.common.Database.HandleDB;

public class CustomNoti{
    private HandleDB handleDB;
    private Context context;

    /**
     * Shared by both methods, so each new notification replaces the previous one and the
     * foreground service uses the same entry.
     */
    private final int NOTIFICATION_ID = 2000;        //임의의 값
    private static final String TAG = "CustomNoti";

    public CustomNoti(Context context){
        this.context = context;
        this.handleDB = new HandleDB(context);
    }

    /**
     * Returns 1 when M1 and M2 are both "Y", 2 for M1 alone, 3 for M2 alone, and 0 for every other
     * combination, including values other than "Y" and "N". Each condition reads the database
     * again, and getCheck must not return null.
     */
    public int checkDB(){
        if(handleDB.getCheck("M1").equals("Y") && handleDB.getCheck("M2").equals("Y"))
            return 1;
        else if(handleDB.getCheck("M1").equals("Y") && handleDB.getCheck("M2").equals("N"))
            return 2;
        else if(handleDB.getCheck("M1").equals("N") && handleDB.getCheck("M2").equals("Y"))
            return 3;
        else
            return 0;
    }

    public void set_notification(String type){
        int status;
        status = checkDB();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);         // 새로운 Notification 생성을 위해서 기존의 Notification 취소

        Log.d(TAG,"TESTER/STATUS" + " : " + status );

        // With status 0 the method only cancels, so the notification disappears and nothing
        // replaces it.
        if (status != 0) {
            Intent mainIntent = new Intent(context, EvriLinFront.class);
            // NEW_TASK is needed because the context need not be an Activity; CLEAR_TOP with
            // SINGLE_TOP reuses an existing EvriLinFront instead of stacking a new one.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 0 with the same intent means both methods share and update one
                // PendingIntent.
                contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }


            // 상태바 알림 설정
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist from API 26; creating an existing id again does not duplicate it,
                // so repeated calls reuse "ch_evrilin".
                notificationManager.createNotificationChannel(new NotificationChannel("ch_evrilin", "evrilin", NotificationManager.IMPORTANCE_LOW));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_evrilin");
            builder.setContentTitle(context.getString(R.string.title))
                    .setSmallIcon(R.drawable.ic_location)
                    .setContentIntent(contentIntent);

            String desc = "";
            // Example: status 1 puts the record text first, then a comma, then the mock-location
            // text; set_group_notification joins them in the opposite order.
            if(status == 1)
                desc = context.getString(R.string.evrilin_detect_record) + ", " + context.getString(R.string.mock_location_complete);
            else if(status == 2)
                desc = context.getString(R.string.mock_location_complete);
            else if(status == 3)
                desc = context.getString(R.string.evrilin_detect_record);


            // Ongoing and not auto-cancelled, so tapping does not remove it; it stays until a
            // later call here cancels it.
            builder.setContentText(desc)
                    .setAutoCancel(false)
                    .setOngoing(true);

            notificationManager.notify(NOTIFICATION_ID, builder.build());      //상태바에 알림 등록

            // type only controls the toast: "record" shows it, any other value skips it, and a
            // null type throws.
            if(type.equals("record"))
                Toast.makeText(context, context.getString(R.string.evrilin_recorder_start), Toast.LENGTH_LONG).show();
            Log.d(TAG, "create!");
        }
    }


    /**
     * Unlike set_notification, this always shows the toast and creates the channel without a
     * version check, so it needs API 26 or higher.
     */
    public void set_group_notification(Service service) {
        int status;
        status = checkDB();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // stopForeground(true) removes the service's notification, and cancelAll then clears every
        // notification this app posted, not only NOTIFICATION_ID.
        service.stopForeground(true);
        notificationManager.cancelAll();        // 새로운 Notification 생성을 위해서 기존의 Notification 취소

        if (status != 0) {
            Intent mainIntent = new Intent(context, EvriLinFront.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }


            // 상태바 알림 설정
            notificationManager.createNotificationChannel(new NotificationChannel("ch_evrilin", "evrilin", NotificationManager.IMPORTANCE_LOW));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "ch_evrilin")
                    .setContentTitle(context.getString(R.string.title));



            String desc = "";
            if(status == 1)
                desc = context.getString(R.string.mock_location_complete)  + ", " + context.getString(R.string.evrilin_detect_record);
            else if(status == 2)
                desc = context.getString(R.string.mock_location_complete);
            else if(status == 3)
                desc = context.getString(R.string.evrilin_detect_record);

            builder.setContentText(desc)
                    .setSmallIcon(R.drawable.ic_location)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false)
                    .setOngoing(true);

            notificationManager.notify(NOTIFICATION_ID, builder.build());      //상태바에 알림 등록
            // Reuses NOTIFICATION_ID, so the entry posted just above becomes the service's
            // foreground notification rather than a second one.
            service.startForeground(NOTIFICATION_ID, builder.build());

            Toast.makeText(context, context.getString(R.string.evrilin_recorder_start), Toast.LENGTH_LONG).show();

            Log.d(TAG, "noti create!");
        }
    }
}
