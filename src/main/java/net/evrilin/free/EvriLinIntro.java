/*
 * Shows the intro screen, then forwards to EvriLinFront once runtime permissions are settled.
 * onCreate reads the "PERM" check from HandleDB. While that check is "N", a CustomDialogPerm
 * notice appears, and its click listener updates "PERM" and carries on; otherwise the permission
 * check runs at once. checkAndRequestPermissions either returns true, letting the caller forward
 * at once, or starts a system request whose answer arrives in onRequestPermissionsResult. Every
 * forward goes through goEvrilinFront, which posts the switch on the handler created in onCreate.
 */
package net.evrilin.free;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import net.evrilin.free.common.Database.HandleDB;
import net.evrilin.free.common.Dialog.CustomDialogPerm;

public class EvriLinIntro extends AppCompatActivity {

    private static String TAG = "SPYSCANNERINTRO";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the batch started by
     * checkAndRequestPermissions.
     */
    private static final int PERMISSION_MULTI_CODE = 100;

    private HandleDB handleDB;
    /**
     * Assigned only on the path that shows the notice dialog; the click listener checks it for
     * null before doing anything.
     */
    CustomDialogPerm dialog1Btn;

    /**
     * Created in onCreate on the main thread and used by every forwarding path, including the
     * dialog listener and the permission callback.
     */
    Handler handler;

    static {
        // Loads the native library when the class is initialised, before any instance exists; if
        // the library cannot be found, the class fails to load with UnsatisfiedLinkError.
        System.loadLibrary("process_check");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.intro);
        
        handleDB = new HandleDB(EvriLinIntro.this);
        handleDB.updateEvent("setting_flag", "Y","NET");

        // Starts the Mobile Ads SDK with an empty completion callback, so the intro flow never
        // waits for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        handler = new Handler();

        // getCheck must not return null here; any value other than "N" skips the notice and goes
        // straight to the permission check.
        if( handleDB.getCheck("PERM").equals("N")) {
            boolean isUnderNine = false;
            String perm_info1 = getString(R.string.dialog_content_perm_notice1);
            String perm_info2 = getString(R.string.dialog_content_perm_notice2);
            String perm_info3 = getString(R.string.dialog_content_perm_notice3);
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
                isUnderNine = true;

            dialog1Btn = new CustomDialogPerm(EvriLinIntro.this, getString(R.string.dialog_title_perm_notice), perm_info1, perm_info2,  perm_info3, getString(R.string.ok), dialogDismissListener, isUnderNine);
            dialog1Btn.setCancelable(true);
            dialog1Btn.show();
        } else {
            // Runtime permission requests exist from API 23; below that, permissions are granted
            // at install time, so it forwards directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasPermissions = checkAndRequestPermissions();
                // When false, a request is pending and forwarding is left to
                // onRequestPermissionsResult.
                if (hasPermissions) {
                    goEvrilinFront(handler);
                }
            } else{
                goEvrilinFront(handler);
            }
        }
    }


    /**
     * Updates "PERM", then follows the same version check as onCreate, so confirming the notice
     * leads to the same forwarding as a later launch.
     */
    private View.OnClickListener dialogDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( dialog1Btn != null ) {
                handleDB.updateEvent("setting_flag", "Y", "PERM");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    goEvrilinFront(handler);
                } else {
                    boolean hasPermissions = checkAndRequestPermissions();
                    if (hasPermissions) {
                        goEvrilinFront(handler);
                    }
                }
                // The forward is only posted, so the dialog is dismissed well before the delayed
                // switch runs.
                dialog1Btn.dismiss();
            }
        }
    };

    /**
     * Collects the permissions from the fixed list that are not yet granted; if any remain, it
     * requests just those in one batch and returns false. It returns true only when all five are
     * already granted. For example, if only RECORD_AUDIO is missing, the request holds one entry.
     */
    private boolean checkAndRequestPermissions() {
        String[] permission_list = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
        };
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (int i = 0; i < permission_list.length; i++) {
            String permInfo = permission_list[i];
            int hasPermission = ContextCompat.checkSelfPermission(this, permInfo);

            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permInfo);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSION_MULTI_CODE);
            return false;
        }
        return true;
    }


    /**
     * An empty grantResults means the request was interrupted, so nothing happens then. Otherwise
     * it forwards whatever the user chose, so denied permissions do not block entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        switch(requestCode){
            case PERMISSION_MULTI_CODE:
                goEvrilinFront(handler);
                break;
        }
    }

    private void checkPermissionResult(String[] permissions, int[] grantResults) {
        List<String> permIssues = new ArrayList<>();

        Log.d(TAG, "Perm : " + getString(R.string.perm_access_media));

        String[] issues = new String[]{
                getString(R.string.perm_access_media),
                getString(R.string.perm_record_audio),
                getString(R.string.perm_access_location),
                getString(R.string.perm_access_location),
                getString(R.string.perm_read_phone_state),
        };

        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                permIssues.add(issues[i]);
            }
        }

        goEvrilinFront(handler);
    }


    private void goEvriLinIntro() {
        Intent goEvrilinIntent = new Intent(this, EvriLinIntro.class);
        startActivity(goEvrilinIntent);
        overridePendingTransition(0,0);
        finish();
    }
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds the intent immediately but starts it after the delay on the given handler, then
     * finishes this activity and swaps in the platform fade animations. Each call posts its own
     * runnable, so two calls would start EvriLinFront twice.
     */
    public void goEvrilinFront(Handler handler){
        final Intent goEvrilinIntent = new Intent(EvriLinIntro.this, EvriLinFront.class); // 다음 화면으로 이동하기 위한 Intent 작성
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(goEvrilinIntent);         // 다음 화면으로 이동하기
                finish();                                 // 첫 화면 액티비티 종료
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); // 페이드 효과
            }
        }, 1300); // 1.3초 정도 딜레이를 준 후 시작
    }

}
