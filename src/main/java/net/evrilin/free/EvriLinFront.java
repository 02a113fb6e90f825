/*
 * Runs the home screen that turns two features on and off, location mocking and recording
 * detection. Their states are stored in HandleDB under the keys "M1" and "M2" and shown on screen
 * by setStatus. Tapping either switch runs a chain of checks: developer options, the mock-location
 * app op, overlay, battery optimisation and runtime permissions. The first check that fails shows
 * a HelpDialog whose button opens a system settings screen through startActivityForResult.
 * onActivityResult then re-reads that condition and, when it now holds, clicks the switch again so
 * the chain restarts from the top. The screen also loads a banner and two rewarded ads, fills the
 * navigation drawer and opens guide pages chosen by device language.
 */
package net.evrilin.free;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.evrilin.free.common.Database.EventsData;
import net.evrilin.free.common.Database.HandleDB;
import net.evrilin.free.common.Dialog.CustomDialog1;
import net.evrilin.free.common.Dialog.CustomDialog2;
import net.evrilin.free.common.Dialog.HelpDialog;
import net.evrilin.free.scan.EvriLinScanList;

public class EvriLinFront extends Activity {
    private final String TAG = getClass().getSimpleName();
    /**
     * A value of 0 makes record_check start RecordingService and any nonzero value makes it stop
     * the service. record_check passes the value as an intent extra and resets it to 0 after
     * stopping, so each caller sets it just before the call.
     */
    private int thread_exit = 0;

    Context context;
    Activity ac;

    Locale mLocale;
    private String lang;

    private DrawerLayout dlDrawer;
    private ListView lvNavList;

    ImageView home_image;
    ImageView evrilin_navigation_drawer;

    ImageView evrilin_home;
    ImageView evrilin_help;

    TextView evrilin_status;
    TextView evrilin_status_ment;

    ImageView status_img;

    TextView evrilin_location_text;
    ImageView evrilin_location;

    TextView evrilin_recording_text;
    ImageView evrilin_recording;

    /**
     * While true, the check methods show their prompt dialog when they fail. goAppSettingActivity
     * sets it false so the re-run from onActivityResult after the app-details screen shows no
     * prompt, and that branch sets it back to true afterwards.
     */
    boolean isFirst;

    ImageView menu_1;
    ImageView menu_2;
    ImageView menu_3;

    /**
     * Read from the current intent in onResume and cleared at the end of every record_check call.
     */
    Boolean recording_detects = false;

    LinearLayout evrilin_scan;
    LinearLayout evrilin_percent;
    LinearLayout evrilin_request;

    /**
     * Result returned by networkCheck. It is set true on Wi-Fi or when the user confirms the
     * mobile-data dialog, and no shown code sets it back to false, so once true it stays true.
     */
    boolean wifiCheck = false;

    /**
     * Each check method replaces this with the dialog it shows, so the listeners dismiss whichever
     * one was created last.
     */
    private HelpDialog helpDialog;
    private CustomDialog1 dialog1Btn;
    private CustomDialog2 dialog2Btn;

    /**
     * Request codes for the settings screens opened from the dialogs. onActivityResult dispatches
     * on them, and they differ from 25, used by set_mock_location, and 99998, used by adStart.
     */
    private final int REQ_OVERLAY_CODE = 200;
    private final int REQ_DEVOPT_CODE = 201;
    private final int REQ_MOCK_CODE = 202;
    private final int REQ_SET_REC_CODE = 203;
    private final int REQ_SET_LOC_CODE = 204;

    private final int REQ_BACKGROUND_MOCK_CODE = 205;
    private final int REQ_BACKGROUND_REC_CODE = 206;

    private View header;
    private TextView last_detection_date;
    /**
     * Re-created on each drawer refresh and closed after the query in navigation_drawer_app_date.
     */
    private EventsData events;

    private String mainURL;
    private String wayURL;
    private String recordURL;

    /**
     * Each slot stays null until its load callback succeeds and is set back to null on a load
     * failure. Callers show an ad only when the field is non-null.
     */
    private RewardedAd rewardedAdLoca;
    private RewardedAd rewardedAdMock;

    private HandleDB handleDB;

    private static AlertDialog.Builder ad;

    /**
     * HandleDB key whose value "N" lets the help button skip networkCheck.
     */
    private String netCheckId = "NET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ac and context are assigned before super.onCreate so the listeners and dialogs built
        // below can use ac.
        ac = this;
        this.context = getApplicationContext();
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects it once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.evrilin_front);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // One AdRequest serves both rewarded loads. The loads are asynchronous, so both ad fields
        // are still null when onCreate returns and fill in only from the callbacks.
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                rewardedAdLoca = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAdLoca = ad;
            }
        });

        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                rewardedAdMock = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAdMock = ad;
            }
        });

        isFirst = true;
        handleDB = new HandleDB(this);

        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            mLocale = getResources().getConfiguration().locale;
        }

        lang = mLocale.getLanguage();
        Log.d(TAG, "LANG : " + lang);

        // Only Korean ("ko") gets the Korean guide pages. Every other language code gets the
        // English set.
        if (lang.equals("ko")) {
            mainURL = "https://www.app-guide.example/main.html";
            wayURL = "https://www.app-guide.example/pages/way.html";
            recordURL = "https://www.app-guide.example/pages/realtime_two.html";

        } else {
            mainURL = "https://www.app-guide.example/main_eng.html";
            wayURL = "https://www.app-guide.example/pages/eng/way.html";
            recordURL = "https://www.app-guide.example/pages/eng/realtime_two.html";

        }

        Log.d(TAG, "LANG : " + mainURL);
        Log.d(TAG, "LANG : " + wayURL);
        Log.d(TAG, "LANG : " + recordURL);


        // 앱 감사 날짜
        lvNavList = findViewById(R.id.lv_activity_main_nav_list);
        // Inflated with a null parent, so the list does not apply the header root's layout params
        // from a parent.
        header = getLayoutInflater().inflate(R.layout.header, null);
        last_detection_date = header.findViewById(R.id.last_detection_date);


        // This order must match menuIcons and the switch in DrawerItemClickListener. The title at
        // index i appears at list position i + 1, because the header takes position 0.
        String[] menuTitles = new String[]{
                getString(R.string.home),
                getString(R.string.scan_tap),
                getString(R.string.persent_tap),
                getString(R.string.request_tap),
                getString(R.string.spy_app_scan_list),
                getString(R.string.spy_policy),

        };

        // Drawable ids for the same six entries, in title order; NavigationAdapter reads both
        // arrays with one index.
        Integer[] menuIcons = {
                R.drawable.ic_home,
                R.drawable.ic_menu_1,
                R.drawable.ic_menu_2,
                R.drawable.ic_menu_3,
                R.drawable.ic_menu_4,
                R.drawable.system_icon,

        };


        // The header is added before setAdapter, because older Android versions throw if a header
        // is added after an adapter is set.
        lvNavList.addHeaderView(header);
        NavigationAdapter adapter = new NavigationAdapter(
                this, menuTitles, menuIcons);
        lvNavList.setAdapter(adapter);

        lvNavList.setOnItemClickListener(new DrawerItemClickListener());
        // Fills last_detection_date once at start; the drawer button refreshes it each time the
        // drawer opens.
        navigation_drawer_app_date();


        dlDrawer = findViewById(R.id.dl_activity_main_drawer);


        home_image = findViewById(R.id.home_image);
        evrilin_navigation_drawer = findViewById(R.id.evrilin_navigation_drawer);

        evrilin_home = findViewById(R.id.evrilin_home);
        evrilin_help = findViewById(R.id.evrilin_help);

        menu_1 = findViewById(R.id.menu_1);
        menu_2 = findViewById(R.id.menu_2);
        menu_3 = findViewById(R.id.menu_3);

        status_img = findViewById(R.id.status_img);

        evrilin_location_text = findViewById(R.id.evrilin_location_text);
        evrilin_location = findViewById(R.id.evrilin_location);

        evrilin_recording_text = findViewById(R.id.evrilin_recording_text);
        evrilin_recording = findViewById(R.id.evrilin_recording);

        evrilin_status = findViewById(R.id.evrilin_status);
        evrilin_status_ment = findViewById(R.id.evrilin_status_ment);

        evrilin_scan = findViewById(R.id.evrilin_scan);
        evrilin_percent = findViewById(R.id.evrilin_percent);
        evrilin_request = findViewById(R.id.evrilin_request);


        evrilin_navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the last detection date so that a result stored while another screen
                // was open shows up when the drawer opens.
                navigation_drawer_app_date();
                dlDrawer.openDrawer(lvNavList);
            }
        });


        evrilin_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide page opens when the NET flag is "N" or when networkCheck returns true.
                // Because of short-circuiting, networkCheck and its dialogs run only while the
                // flag is not "N". After the user confirms the mobile-data dialog,
                // dialogWifiCheckListener stores "N" and clicks this button again, so the page
                // opens on that second pass.
                if(handleDB.getCheck(netCheckId).equals("N") || networkCheck()) {

                    // Closes a mobile-data dialog that may still be open before leaving for the
                    // browser.
                    if (dialog2Btn != null) {
                        dialog2Btn.dismiss();
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainURL));
                    startActivity(intent);
                }
            }
        });

        // Shared by the location switch and its label. With M1 "N" it runs the enable chain, with
        // M1 "Y" it offers the change dialog, and any other M1 value does nothing.
        View.OnClickListener locationHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handleDB.getCheck("M1").equals("N")) {
                    if (checkDevOptOn()) {
                        if(isMockSettingsON(ac)) {
                            // Precedence makes this (below API 23) || (checkBackground &&
                            // checkLocationPermission). Each check shows its own dialog and
                            // returns false, and && stops at the first failure, so the user sees
                            // one prompt at a time. For example, with developer options off, only
                            // the developer-options dialog appears.
                            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkBackground("mock") && checkLocationPermission()) {
                                helpDialog = new HelpDialog(ac, ac.getString(R.string.evrilin_location_title), ac.getString(R.string.evrilin_location_desc), ac.getString(R.string.yes), dialogMockLoactionListener, ac.getString(R.string.no), dialogDismissListener, wayURL, false);
                                helpDialog.setCancelable(true);
                                helpDialog.show();
                            }
                        }
                    }
                } else if (handleDB.getCheck("M1").equals("Y")) {

                    // The confirm button uses the same listener as enabling. set_mock_location
                    // passes Mock_check 2 when M1 is "Y", which is how MockLocation tells the two
                    // cases apart.
                    helpDialog = new HelpDialog(ac, ac.getString(R.string.evrilin_location_title_modify), ac.getString(R.string.evrilin_no_location_desc), ac.getString(R.string.yes), dialogMockLoactionListener, ac.getString(R.string.no), dialogDismissListener, wayURL, false);
                    helpDialog.setCancelable(true);
                    helpDialog.show();
                }
            }
        };

        evrilin_location.setOnClickListener(locationHandler);
        evrilin_location_text.setOnClickListener(locationHandler);


        // Follows the same pattern as locationHandler but is keyed on M2, with the checks overlay,
        // battery optimisation and record permissions in that order. The "Y" branch confirms
        // turning detection off.
        View.OnClickListener recordingHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (handleDB.getCheck("M2").equals("N")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (checkOverlay() && checkBackground("rec") && checkRecordPermission())) {
                        helpDialog = new HelpDialog(ac, ac.getString(R.string.spyscannere_recorder_title), ac.getString(R.string.evrilin_recorder_desc), ac.getString(R.string.yes), dialogRecordListener, ac.getString(R.string.no), dialogDismissListener, recordURL, false);
                        helpDialog.setCancelable(true);
                        helpDialog.show();
                    }

                } else if (handleDB.getCheck("M2").equals("Y")) {

                    helpDialog = new HelpDialog(ac, ac.getString(R.string.spyscannere_recorder_title_disable), ac.getString(R.string.evrilin_no_recorder_desc), ac.getString(R.string.yes), dialogNoRecordListener, ac.getString(R.string.no), dialogDismissListener, recordURL, false);
                    helpDialog.setCancelable(true);
                    helpDialog.show();

                }
            }
        };

        evrilin_recording.setOnClickListener(recordingHandler);
        evrilin_recording_text.setOnClickListener(recordingHandler);


        evrilin_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_1.setImageResource(R.drawable.menu_1);
                Intent intent = new Intent(ac, EvriLin.class);
                // The three buttons differ only in the "check" extra passed to EvriLin: "0",
                // "1" or "2".
                intent.putExtra("check", "0");
                startActivity(intent);
            }
        });


        evrilin_percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_2.setImageResource(R.drawable.menu_2);
                Intent intent = new Intent(ac, EvriLin.class);
                intent.putExtra("check", "1");
                startActivity(intent);
            }
        });


        evrilin_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_3.setImageResource(R.drawable.menu_3);
                Intent intent = new Intent(ac, EvriLin.class);
                intent.putExtra("check", "2");
                startActivity(intent);
            }
        });

        // setStatus writes to the status views found above, so it runs after every findViewById
        // call.
        setStatus();
        setAD();

    }


    private View.OnClickListener dialogDismissListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog1Btn != null) {
                dialog1Btn.dismiss();
            }

            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            if (helpDialog != null) {
                helpDialog.dismiss();
            }
        }
    };

    /**
     * Confirm action for both the enable dialog and the change dialog of the location switch. M1
     * is not written here; set_mock_location passes the current state on instead, and the
     * request-25 result branch turns it off.
     */
    private View.OnClickListener dialogMockLoactionListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            // A loaded rewarded ad is shown first; MockLocation starts with or without one. show()
            // does not wait for the ad to finish, so set_mock_location runs right after the ad opens.
            if (rewardedAdLoca != null) {
                rewardedAdLoca.show(EvriLinFront.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    }
                });
            }
            set_mock_location();
        }
    };

    private View.OnClickListener dialogRecordListener = new View.OnClickListener() {
        // Record 팝업 창 확인 버튼 이벤트처리
        public void onClick(View v) {
            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            // The flag is stored before setStatus so the screen shows detection on, and
            // thread_exit 0 makes record_check start the service.
            handleDB.updateEvent("setting_flag", "Y", "M2");
            setStatus();
            thread_exit = 0;
            record_check();

        }

    };

    private View.OnClickListener dialogNoRecordListener = new View.OnClickListener() {
        // Record 팝업 창 확인 버튼 이벤트처리
        public void onClick(View v) {
            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            // The flag is written first, and thread_exit 1 makes record_check stop the service and
            // reset thread_exit to 0. setStatus then shows detection off.
            handleDB.updateEvent("setting_flag", "N", "M2");
            thread_exit = 1;
            record_check();
            setStatus();

        }

    };

    /**
     * Used by the location-permission dialog. goAppSettingActivity clears isFirst, and the result
     * comes back under REQ_SET_LOC_CODE.
     */
    private View.OnClickListener dialogLocAppSetListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            goAppSettingActivity(REQ_SET_LOC_CODE);
        }
    };

    /**
     * Used by the record-permission dialog; the result comes back under REQ_SET_REC_CODE with
     * isFirst cleared.
     */
    private View.OnClickListener dialogRecAppSetListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            goAppSettingActivity(REQ_SET_REC_CODE);
        }
    };

    private View.OnClickListener dialogOverlaySetListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            /* 다른 앱 위에 그리기 권한 */
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            // The package: URI scopes the overlay screen to this app. On return, the
            // REQ_OVERLAY_CODE branch re-reads the overlay app op.
            startActivityForResult(settingsIntent, REQ_OVERLAY_CODE);
        }
    };

    /**
     * Dismisses only helpDialog, the only dialog type that offers this button.
     */
    private View.OnClickListener dialogBackgroundSetMockListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            /* 배터리 사용량 최적화 버튼 */
            Intent settingsIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + getPackageName()));
            // Asks the system to exempt this package from battery optimisation. The result branch
            // calls isIgnoringBatteryOptimizations instead of looking at resultCode, so declining
            // simply leaves the switch off.
            startActivityForResult(settingsIntent, REQ_BACKGROUND_MOCK_CODE);
        }
    };

    private View.OnClickListener dialogBackgroundSetRecListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            /* 배터리 사용량 최적화 버튼 */
            Intent settingsIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(settingsIntent, REQ_BACKGROUND_REC_CODE);
        }
    };

    private View.OnClickListener dialogDevSetListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            /* 개발자 모드 활성화 */
            Intent settingsIntent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
            // On return, the REQ_DEVOPT_CODE branch reads DEVELOPMENT_SETTINGS_ENABLED and
            // re-clicks the location switch if it is now on.
            startActivityForResult(settingsIntent, REQ_DEVOPT_CODE);
        }
    };

    private View.OnClickListener dialogMockSetListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            if (helpDialog != null) {
                helpDialog.dismiss();
            }

            /* 개발자 옵션 -> 위치 조작 앱 선택 설정 */
            try {
                // startActivityForResult throws ActivityNotFoundException when no activity handles
                // this action string. The catch then opens the device-info screen under the same
                // request code.
                Intent settingsIntent = new Intent();
                settingsIntent.setAction("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                startActivityForResult(settingsIntent, REQ_MOCK_CODE);
            } catch (Exception e) {
                Intent settingsIntent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                startActivityForResult(settingsIntent, REQ_MOCK_CODE);

            }
        }
    };

    /**
     * Confirm button of the mobile-data dialog. It stores the choice under the NET key and replays
     * the help click, which now skips networkCheck and opens mainURL.
     */
    private View.OnClickListener dialogWifiCheckListener = new View.OnClickListener() {
        public void onClick(View v) {
            wifiCheck = true;
            if (dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            handleDB.updateEvent("setting_flag", "N", netCheckId);

            evrilin_help.performClick();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        Log.d(TAG, "onResume");

        // Returns the latest intent, because onNewIntent stores each new one with setIntent.
        Intent intent = getIntent();

        // An "R" value in M2 is consumed on the first resume that sees it: the flag drops to "N",
        // and the recording_detects extra decides whether record_check stops the service with
        // thread_exit 1. Any other M2 value leaves recording_detects false.
        if (intent != null && handleDB.getCheck("M2").equals("R")) {

            handleDB.updateEvent("setting_flag", "N", "M2");

            recording_detects = intent.getBooleanExtra("recording_detects", false);
            Log.d(TAG, "recording_intent : " + recording_detects);
            if (recording_detects) {
                thread_exit = 1;
                record_check();
            }
        } else {
            recording_detects = false;
        }

        // Every resume re-applies the tab images and the status from the stored flags, so changes
        // made on other screens appear here.
        menu_1.setImageResource(R.drawable.menu_1);
        menu_2.setImageResource(R.drawable.menu_2);
        menu_3.setImageResource(R.drawable.menu_3);

        setStatus();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "hihi");

        // Request 25 is the MockLocation launch from set_mock_location. A result code of 26 turns
        // the location flag off and refreshes the status views.
        if (resultCode == 26 && requestCode == 25) {
            Log.d(TAG, "code");
            handleDB.updateEvent("setting_flag", "N", "M1");
            setStatus();
        }

        // Each settings branch below re-checks its own condition. When the condition now holds, it
        // clicks the matching switch so the full check chain runs again and moves on to the next
        // missing step.
        if (requestCode == REQ_OVERLAY_CODE) {
            Log.d(TAG, "DEVLOGRESULT_OVERLAY");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 다른 앱 위에 그리기 체크해서 했다면 특정 메소드 실행
                AppOpsManager appOpsManager = (AppOpsManager) ac.getSystemService(APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), getPackageName());
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    evrilin_recording.performClick();
                }
            }
        }

        if (requestCode == REQ_DEVOPT_CODE) {
            Log.d(TAG, "DEVLOGRESULT_DEVOPT");
            // The default of 0 treats a missing setting as developer options being off.
            if (Settings.Secure.getInt(getContentResolver(),
                    Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0) {
                evrilin_location.performClick();
            }
        }

        if (requestCode == REQ_MOCK_CODE) {
            // 현재 앱이 위치 조작 앱으로 설정했는지 체크
            Log.d(TAG, "DEVLOGRESULT_MOCK");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager appOpsManager = (AppOpsManager) ac.getSystemService(APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), getPackageName());
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    evrilin_location.performClick();
                }

            } else{
                // Below API 23 the mock-location permission is the ALLOW_MOCK_LOCATION secure
                // setting, where "0" means off.
                if (!Settings.Secure.getString(ac.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")) {
                    evrilin_location.performClick();
                }
            }
        }

        // The click runs while isFirst is still false from goAppSettingActivity, so any check that
        // fails in this re-run shows no dialog. isFirst is restored only after the click.
        if (requestCode == REQ_SET_LOC_CODE) {
            // 위치 정보 퍼미션 설정 창일 때 퍼미션 체크가 되면 활성화 (위치 조작)
            if(checkLocationPermission()) {
                Log.d(TAG, "DEVLOGRESULT_SET_LOC");

                evrilin_location.performClick();
            }
            isFirst = true;
        }

        // Same order as the location branch: re-click while isFirst is false, then restore
        // isFirst.
        if (requestCode == REQ_SET_REC_CODE) {
            // 녹음 정보 퍼미션 설정 창인 때 퍼미션 체크가 되면 활성화 (녹취감지)

            if(checkRecordPermission()) {
                Log.d(TAG, "DEVLOGRESULT_SET_REC");
                evrilin_recording.performClick();
            }
            isFirst = true;

        }

        if (requestCode == REQ_BACKGROUND_MOCK_CODE) {
            // 배터리 최적화 예외가 설정되면 활성화 (위치 조작)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // isIgnoringBatteryOptimizations exists from API 23, hence the version guard;
                // below that, returning from this screen does nothing.
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    Log.d(TAG, "DEVLOGRESULT_SET_MOCK_BACK");

                    evrilin_location.performClick();
                }
            }
        }

        if (requestCode == REQ_BACKGROUND_REC_CODE) {
            // 배터리 최적화 예외가 설정되면 활성화 (녹취감지)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    Log.d(TAG, "DEVLOGRESULT_SET_REC_BACK");

                    evrilin_recording.performClick();

                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes the next onResume read this intent's recording_detects extra instead of the extra
        // from the intent that first started the activity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");

        super.onDestroy();
    }


    // 개인정보 처리방침 안내 다이얼로그
    private void showDialog() {
        // Builds a new privacy-policy dialog each time it is chosen from the drawer.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog_policy);
        Window window = dialog.getWindow();
        if (window != null) {
            // Copies the current window attributes and changes only width and height, so the
            // dialog spans the screen width and sizes its height to the content.
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        }

        ImageView appIcon = dialog.findViewById(R.id.dialog_appicon);
        TextView title = dialog.findViewById(R.id.dialog_title);
        WebView web = dialog.findViewById(R.id.policy_webview);

        Button okBtn = dialog.findViewById(R.id.dialog_okButton);

        title.setText(R.string.spy_policy);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.setHorizontalScrollBarEnabled(false);
        web.loadUrl("http://www.policy-site.example/policy_p6.html");


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Position 0 is the header view, so positions 1 to 6 are the six menu entries.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "background : " + view.getBackground());
            // Highlights the tapped row in grey and sets the other menu rows to white; child 0,
            // the header, is left unchanged.
            for (int i = 1; i <= 6; i++) {
                if (i != position) {
                    parent.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    parent.getChildAt(position).setBackgroundColor(Color.parseColor("#eeeeee"));
                }
            }
            // Entries 1 to 4 replay clicks on the matching front-screen controls, so the drawer
            // reuses their handlers. Entry 5 opens EvriLinScanList and entry 6 shows the policy
            // dialog.
            switch (position) {
                case 1:
                    evrilin_home.performClick();
                    break;
                case 2:
                    evrilin_scan.performClick();
                    break;
                case 3:
                    evrilin_percent.performClick();
                    break;
                case 4:
                    evrilin_request.performClick();
                    break;
                case 5:
                    startActivity(new Intent(ac, EvriLinScanList.class));
                    break;
                case 6:
                    showDialog();
                    break;

            }
            // The drawer is closed after every choice, including taps on the header.
            if (dlDrawer.isDrawerOpen(Gravity.LEFT)) {
                dlDrawer.closeDrawer(Gravity.LEFT);
            }
        }
    }

    /**
     * Reads the checkList rows whose app_spy_percent is -2 and takes the app_name of the last row,
     * whose text is shown as the last detection date. No matching row, or a database that cannot
     * be opened, shows the "none" string instead.
     */
    public void navigation_drawer_app_date() {
        this.events = new EventsData(this);
        try {
            SQLiteDatabase db = events.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from checkList where app_spy_percent=-2", null);

            String date = "";

            while (cursor.moveToNext()) {
                // Each row overwrites date, so only the value from the final row the cursor
                // returns is kept.
                date = cursor.getString(cursor.getColumnIndex("app_name"));
            }
            cursor.close();
            events.close();

            // date starts empty, so an empty value here means no matching row was found.
            if (date.equals("")) {
                last_detection_date.setText(getString(R.string.last_detection_date) + " " + getString(R.string.none));
            } else {
                last_detection_date.setText(getString(R.string.last_detection_date) + " " + checkDateLang(date));
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            last_detection_date.setText(getString(R.string.last_detection_date) + " " + getString(R.string.none));
            e.printStackTrace();
        }

    }

    /**
     * Titles and icons are indexed in parallel, so both arrays need the same length. The positions
     * passed to getView do not include the header.
     */
    class NavigationAdapter extends ArrayAdapter<String> {
        Activity context;
        private String[] titles;

        private Integer[] imageId;

        NavigationAdapter(Activity context, String[] titles, Integer[] imageId) {
            super(context, R.layout.evrilin_navigation_list, titles);
            this.context = context;
            this.titles = titles;

            this.imageId = imageId;

        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A new row is inflated on every call; the recycled view argument is not used.
            View rowView = inflater.inflate(R.layout.evrilin_navigation_list, null, true);

            TextView txtTitle = rowView.findViewById(R.id.txt);
            ImageView imageView = rowView.findViewById(R.id.img);


            txtTitle.setText(titles[position]);
            imageView.setImageResource(imageId[position]);

            return rowView;


        }

    }

    /**
     * Takes the text between the first '(' and the first ')' as the day name, maps a Korean or
     * English three-letter name to the localized string, and puts that string in its place. For "x
     * (TUE)" the result is "x (" + tuesday string + ")". An unknown name becomes the literal "월",
     * and a string with no ')' makes substring throw.
     */
    private String checkDateLang(String date) {
        int openIndex = date.indexOf('(');
        String day = date.substring(openIndex + 1, date.indexOf(')'));
        switch (day) {
            case "일":
            case "SUN":
                day = getString(R.string.sunday);
                break;
            case "월":
            case "MON":
                day = getString(R.string.monday);
                break;
            case "화":
            case "TUE":
                day = getString(R.string.tuesday);
                break;
            case "수":
            case "WED":
                day = getString(R.string.wednesday);
                break;
            case "목":
            case "THU":
                day = getString(R.string.thurday);
                break;
            case "금":
            case "FRI":
                day = getString(R.string.friday);
                break;
            case "토":
            case "SAT":
                day = getString(R.string.saturday);
                break;
            default:
                day = "월";
                break;
        }

        // replace swaps every occurrence of the day text, not only the one in brackets, so "SUN"
        // elsewhere in the string would change too.
        Log.d(TAG, "DEVLOGDate : " + date.replace(date.substring(openIndex + 1, date.indexOf(')')), day));
        return date.replace(date.substring(openIndex + 1, date.indexOf(')')), day);
    }

    /**
     * Maps the two flags to one of four displays: both on, location only, recording only, and a
     * fallback. The fallback also covers "R" or any value other than "Y" and "N".
     */
    void setStatus() {
        if (handleDB.getCheck("M1").equals("Y") && handleDB.getCheck("M2").equals("Y")) {
            evrilin_status_ment.setText(R.string.evrilin_detecting_ment);
            evrilin_status.setText(R.string.evrilin_detecting);
            evrilin_location.setImageResource(R.drawable.btn_on);
            evrilin_recording.setImageResource(R.drawable.btn_on);
            status_img.setImageResource(R.drawable.eye_on);
        } else if (handleDB.getCheck("M1").equals("Y") && handleDB.getCheck("M2").equals("N")) {
            evrilin_status_ment.setText(R.string.find_location_short);
            evrilin_status.setText(R.string.in_prevent);
            evrilin_location.setImageResource(R.drawable.btn_on);
            evrilin_recording.setImageResource(R.drawable.btn_off);
            status_img.setImageResource(R.drawable.location_on);
        } else if (handleDB.getCheck("M1").equals("N") && handleDB.getCheck("M2").equals("Y")) {
            evrilin_status_ment.setText(R.string.detection_record);
            evrilin_status.setText(R.string.in_use);
            evrilin_location.setImageResource(R.drawable.btn_off);
            evrilin_recording.setImageResource(R.drawable.btn_on);
            status_img.setImageResource(R.drawable.ear_on);
        } else {
            evrilin_status_ment.setText(R.string.evrilin_detecting_ment);
            evrilin_status.setText(R.string.evrilin_no_detecting);
            evrilin_location.setImageResource(R.drawable.btn_off);
            evrilin_recording.setImageResource(R.drawable.btn_off);
            status_img.setImageResource(R.drawable.eye_off);
        }
    }

    /**
     * Shows the on_b text as white on dark green, and any other text as green on white.
     */
    void setColor(TextView text) {
        if (text.getText().equals(getString(R.string.on_b))) {
            text.setBackgroundColor(Color.parseColor("#477a1b"));
            text.setTextColor(Color.parseColor("#ffffff"));
        } else {
            text.setBackgroundColor(Color.parseColor("#ffffff"));
            text.setTextColor(Color.parseColor("#aac91e"));
        }
    }

    /**
     * Loads the banner in the layout's adViewA with a new request; onCreate calls this once at the
     * end.
     */
    void setAD() {
        AdView adView = findViewById(R.id.adViewA);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Shows the recording rewarded ad if it has loaded, then starts or stops RecordingService
     * based on thread_exit. From API 26 the service is started with startForegroundService.
     */
    public void record_check() {
        if (rewardedAdMock != null) {
            rewardedAdMock.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                }
            });
        }

        if (thread_exit == 0) {
            Intent intent = new Intent(this, RecordingService.class);
            intent.putExtra("thread_exit", thread_exit);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

        } else if (thread_exit == 0 && !recording_detects || thread_exit != 0) {
            // This branch is reached only when thread_exit is nonzero, where the last operand
            // already makes the condition true. It stops the service and sets thread_exit back to
            // 0 for the next call.
            Log.d(TAG, "off!!!");
            Intent intent = new Intent(this, RecordingService.class);
            intent.putExtra("thread_exit", thread_exit);
            stopService(intent);
            thread_exit = 0;

        }
        recording_detects = false;
    }

    /**
     * Launches MAdview for a result under 99998; onActivityResult has no branch for that code, so
     * the result is only logged.
     */
    public void adStart() {
        Intent intent = new Intent(ac, MAdview.class);
        startActivityForResult(intent, 99998);
    }

    /**
     * If Wi-Fi is connected or connecting, this returns true. On mobile data it shows a confirm
     * dialog, and with no network it shows a notice; both cases return the current wifiCheck,
     * which stays false until the user confirms. getNetworkInfo returns null for a missing radio
     * type, and a missing mobile radio counts as no mobile data.
     */
    public boolean networkCheck() {

        try {
            ConnectivityManager manager = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null when there is no Wi-Fi radio; getState then throws, the
            // catch logs the exception, and the method returns the current wifiCheck.
            NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
            // Wi-Fi takes priority over mobile data, so with both connected no dialog is shown.
            if ((wifi == NetworkInfo.State.CONNECTED) || (wifi == NetworkInfo.State.CONNECTING)) {
                wifiCheck = true;
            } else if ((mobile == NetworkInfo.State.CONNECTED) || (mobile == NetworkInfo.State.CONNECTING)) {

                dialog2Btn = new CustomDialog2(ac, ac.getString(R.string.wifi_question), ac.getString(R.string.wifi_question_desc), ac.getString(R.string.ok), dialogWifiCheckListener, ac.getString(R.string.cancel), dialogDismissListener);
                dialog2Btn.setCancelable(true);
                dialog2Btn.show();
                Log.d(TAG, "wificheck1 : " + wifiCheck);
            } else {
                dialog1Btn = new CustomDialog1(ac, ac.getString(R.string.scan_question), ac.getString(R.string.scan_question_desc), ac.getString(R.string.ok), dialogDismissListener);
                dialog1Btn.setCancelable(true);
                dialog1Btn.show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "wificheck3 : " + wifiCheck);
        return wifiCheck;
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint");
        super.onUserLeaveHint();
    }

    /**
     * Both reads use the same key, so the two values always match and only isDevOn decides. When
     * developer options are off, it shows the prompt whose button opens device-info settings and
     * returns false.
     */
    boolean checkDevOptOn() {
        int isDevOn = Settings.Secure.getInt(getContentResolver(),
                Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);

        int isDevModeOn = Settings.Secure.getInt(getContentResolver(),
                Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
        Log.d(TAG, "DEVLOG: isDevOn : " + isDevOn);
        Log.d(TAG, "DEVLOG: isDevModeOn : " + isDevModeOn);

        if(isDevOn > 0){
            return true;
        }

        helpDialog = new HelpDialog(ac, ac.getString(R.string.dev_question_title), ac.getString(R.string.dev_question_desc), ac.getString(R.string.set), dialogDevSetListener, ac.getString(R.string.cancel), dialogDismissListener, wayURL, true);
        helpDialog.setCancelable(true);
        helpDialog.show();

        return false;

    }

    /**
     * Mock_check is 2 when M1 is "Y" and 1 for "N" or any other value; once equals("Y") holds, the
     * first clause makes no difference. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
     * MockLocation instance forward instead of stacking a new one.
     */
    void set_mock_location() {
        Intent intent = new Intent(this, MockLocation.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("Mock_check", (!handleDB.getCheck("M1").equals("N") && handleDB.getCheck("M1").equals("Y")) ? 2 : 1);

        // Request code 25 is matched with result code 26 in onActivityResult.
        startActivityForResult(intent, 25);
    }

    /**
     * Reports whether this app may mock locations, and prompts while isFirst holds if it may not.
     * From API 23 it reads the app op and reads it again after showing the dialog, since show does
     * not block; any exception counts as not allowed. Below API 23 the global setting decides,
     * with "0" meaning off.
     */
    public boolean isMockSettingsON(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(APP_OPS_SERVICE);

            try {
                int mode = opsManager.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), getPackageName());

                if (mode != AppOpsManager.MODE_ALLOWED && isFirst) {
                    helpDialog = new HelpDialog(ac, ac.getString(R.string.mock_question), ac.getString(R.string.mock_question_desc), ac.getString(R.string.set), dialogMockSetListener, ac.getString(R.string.cancel), dialogDismissListener, wayURL, true);
                    helpDialog.setCancelable(true);
                    helpDialog.show();
                }

                mode = opsManager.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), getPackageName());

                if (mode == AppOpsManager.MODE_ALLOWED) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                Log.d(TAG, "error : " + e);
                return false;
            }
        } else {
            // The setting is read again for the return value; the first read only decides whether
            // the prompt is shown.
            if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0") && isFirst) {
                helpDialog = new HelpDialog(ac, ac.getString(R.string.mock_question), ac.getString(R.string.mock_question_desc), ac.getString(R.string.set), dialogMockSetListener, ac.getString(R.string.cancel), dialogDismissListener, wayURL, true);
                helpDialog.setCancelable(true);
                helpDialog.show();
            }

            return !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        }
    }

    /**
     * Requires both fine and coarse location. If either is missing, it shows the app-settings
     * prompt while isFirst is true and returns false.
     */
    private boolean checkLocationPermission() {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        List<String> permissionList = new ArrayList<>();

        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);

            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        // The missing permissions are used only to test for emptiness. The dialog sends the user
        // to the app settings screen; no runtime permission request is made here.
        if (!permissionList.isEmpty()) {

            if (isFirst) {
                helpDialog = new HelpDialog(ac, ac.getString(R.string.dialog_title_perm_location), ac.getString(R.string.dialog_content_perm_location), ac.getString(R.string.set), dialogLocAppSetListener, ac.getString(R.string.cancel), dialogDismissListener, wayURL, false);
                helpDialog.setCancelable(true);
                helpDialog.show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the overlay app op, prompts when it is not allowed and isFirst holds, then re-reads it
     * for the result. An exception returns false.
     */
    private boolean checkOverlay() {

        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        try {
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), getPackageName());

            if (mode != AppOpsManager.MODE_ALLOWED && isFirst) {
                helpDialog = new HelpDialog(ac, ac.getString(R.string.dialog_title_perm_overlay), ac.getString(R.string.dialog_content_perm_overlay), ac.getString(R.string.set), dialogOverlaySetListener, ac.getString(R.string.cancel), dialogDismissListener, recordURL, false);
                helpDialog.setCancelable(true);
                helpDialog.show();
            }

            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), getPackageName());

            if (mode == AppOpsManager.MODE_ALLOWED) {
                return true;
            }

        } catch (Exception e) {
            Log.d(TAG, "Error : " + e);
        }

        return false;
    }

    /**
     * Callers pass "mock" from the location chain and "rec" from the recording chain. "mock" pairs
     * the prompt with the location listener and wayURL, and any other value uses the recording
     * listener and recordURL. Returns whether the package is already exempt from battery
     * optimisation.
     */
    private boolean checkBackground(String check) {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        if (!pm.isIgnoringBatteryOptimizations(getPackageName()) && isFirst) {
            if (check == "mock") {
                helpDialog = new HelpDialog(ac, ac.getString(R.string.dialog_title_perm_background), ac.getString(R.string.dialog_content_perm_background), ac.getString(R.string.set), dialogBackgroundSetMockListener, ac.getString(R.string.cancel), dialogDismissListener, wayURL, false);
            } else {
                helpDialog = new HelpDialog(ac, ac.getString(R.string.dialog_title_perm_background), ac.getString(R.string.dialog_content_perm_background), ac.getString(R.string.set), dialogBackgroundSetRecListener, ac.getString(R.string.cancel), dialogDismissListener, recordURL, false);
            }

            helpDialog.setCancelable(true);
            helpDialog.show();

        }

        if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
            return true;
        }
        return false;
    }

    private boolean checkRecordPermission() {
        String[] permissions;
        String msg;

        // From API 29 the list leaves out WRITE_EXTERNAL_STORAGE. The branch also picks which
        // message string the dialog shows.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE
            };

            msg = ac.getString(R.string.dialog_content_perm_record);
        } else {
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE
            };

            msg = ac.getString(R.string.dialog_content_perm_record_over10);
        }

        List<String> permissionList = new ArrayList<>();

        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);

            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if (!permissionList.isEmpty()) {
            if (isFirst) {
                helpDialog = new HelpDialog(ac, ac.getString(R.string.dialog_title_perm_record), msg, ac.getString(R.string.set), dialogRecAppSetListener, ac.getString(R.string.cancel), dialogDismissListener, recordURL, false);
                helpDialog.setCancelable(true);
                helpDialog.show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens this app's details screen so the user can grant permissions. isFirst is cleared first
     * so the re-run from onActivityResult does not show the same prompt again.
     */
    private void goAppSettingActivity(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        intent.setFlags(0);

        isFirst = false;
        startActivityForResult(intent, requestCode);
    }

    /**
     * Back closes an open drawer first and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {

        if (dlDrawer.isDrawerOpen(Gravity.LEFT)) {
            dlDrawer.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }
}
