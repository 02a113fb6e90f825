/*
 * Hosts a tabbed screen whose three visible tabs run the scan, percent and request activities,
 * behind a hidden blank tab at index 0. The launching intent's "check" extra picks the opening
 * tab, and its "droid" flag is passed on to the request tab. On each tab change the tab colors are
 * repainted, and that tab's help activity starts when its database flag reads "Y". The help button
 * opens a web page chosen by tab and language. It opens directly when the NET flag reads "N";
 * otherwise it goes through networkCheck, whose mobile-data dialog can set that flag and click the
 * button again.
 */
package net.evrilin.free;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

import net.evrilin.free.common.BlankActivity;
import net.evrilin.free.common.Database.EventsData;
import net.evrilin.free.common.Database.HandleDB;
import net.evrilin.free.common.Dialog.CustomDialog1;
import net.evrilin.free.common.Dialog.CustomDialog2;
import net.evrilin.free.percent.EvriLinPercent;
import net.evrilin.free.percent.EvriLinPercentHelp;
import net.evrilin.free.request.EvriLinRequest;
import net.evrilin.free.request.EvriLinRequestHelp;
import net.evrilin.free.scan.EvriLinScan;
import net.evrilin.free.scan.EvriLinScanHelp;
import net.evrilin.free.scan.EvriLinScanList;

public class EvriLin extends TabActivity {
    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private TabHost tabHost;
    View tabview1;
    View tabview2;
    View tabview3;
    ImageView home_button;
    ImageView back_button;
    ImageView evrilin_database;
    ImageView evrilin_help;

    String lang;
    Locale mLocale;

    private EventsData events;
    private HandleDB handleDB;
    /**
     * Set here and again in onCreate; the listeners use it as the Context for intents, dialogs and
     * system services.
     */
    Activity ac = this;

    /**
     * Records which button last called networkCheck; dialogWifiCheckListener reads it later to
     * decide whether to replay the help click.
     */
    private String netCheckId;

    /**
     * Read from the "droid" extra, copied into the request tab's intent, then reset to false.
     */
    private boolean droid_ck = false;
    /**
     * Holds the "check" extra: "0", "1" and "2" select tab1, tab2 and tab3; any other value leaves
     * the hidden tab current.
     */
    private String check = "";

    /**
     * Starts false and is only ever set to true, by a connected or connecting Wi-Fi or by
     * confirming the mobile-data dialog; nothing shown resets it.
     */
    private boolean wifiCheck = false;

    CustomDialog1 dialog1Btn;
    CustomDialog2 dialog2Btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ac = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evrilin);

        // Configuration.getLocales() exists only from API 24, so older devices read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            mLocale = getResources().getConfiguration().locale;
        }

        // Only compared with "ko" when the help URL is built.
        lang = mLocale.getLanguage();

        evrilin_help = findViewById(R.id.evrilin_help);

        handleDB = new HandleDB(this);

        String[] label_str =
                {getString(R.string.home), getString(R.string.scan_tap), getString(R.string.persent_tap), getString(R.string.request_tap)
                        , getString(R.string.spy_app_scan_list)};
        Integer icon_str[] = {R.drawable.ic_home, R.drawable.ic_menu_1, R.drawable.ic_menu_2, R.drawable.ic_menu_3, R.drawable.ic_menu_4};
        evrilin_database = findViewById(R.id.evrilin_database);

        tabHost = getTabHost();
        back_button = findViewById(R.id.back_button);
        home_button = findViewById(R.id.home_button);

        Intent get_onCreate = getIntent();
        check = get_onCreate.getStringExtra("check");
        droid_ck = get_onCreate.getBooleanExtra("droid", false);

        Log.d(TAG, "scanner get intent droid_ck : " + droid_ck);

        // hidden placeholder tab at index 0
        Intent tItem = new Intent(ac, BlankActivity.class);
        TabHost.TabSpec mTabHost = tabHost.newTabSpec("")
                .setIndicator("")
                .setContent(tItem);
        tabHost.addTab(mTabHost);
        // Hides the indicator of the placeholder tab, so only the three real tabs appear, yet the
        // host starts on it.
        tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);

        Intent tItem2 = new Intent(ac, EvriLinScan.class);
        // The indicator views are kept in fields because changeTabColor repaints these exact
        // instances.
        this.tabview1 = createTabView(ac, "tab1");
        TabHost.TabSpec mTabHost2 = tabHost.newTabSpec("tab1")
                .setIndicator(this.tabview1)
                .setContent(tItem2);

        tabHost.addTab(mTabHost2);
        tItem2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent tItem3 = new Intent(ac, EvriLinPercent.class);
        this.tabview2 = createTabView(ac, "tab2");
        TabHost.TabSpec mTabHost3 = tabHost.newTabSpec("tab2")
                .setIndicator(this.tabview2)
                .setContent(tItem3);

        tabHost.addTab(mTabHost3);
        tItem3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        Intent tItem4 = new Intent(ac, EvriLinRequest.class);
        this.tabview3 = createTabView(ac, "tab3");
        TabHost.TabSpec mTabHost4 = tabHost.newTabSpec("tab3")
                .setIndicator(this.tabview3)
                .setContent(tItem4);

        tabHost.addTab(mTabHost4);
        tItem4.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tItem4.putExtra("droid", droid_ck);
        droid_ck = false;


        // Registered before the initial tab is chosen below, and the current tab is the hidden one
        // until then. So choosing tab1 to tab3 also runs this listener and can open that tab's
        // help screen at once.
        tabHost.setOnTabChangedListener(
                new TabHost.OnTabChangeListener() {
                    @Override
                    public void onTabChanged(String tabId) {
                        View currentTabView = tabHost.getCurrentView();
                        Context currentContext = currentTabView.getContext();
                        changeTabColor(tabId);

                        if (tabId.equals("tab1")) {
                            Log.d(TAG, "DEVUSERTAB111");
                            // Each tab has its own flag key, P1, P2 and P3; only the exact value
                            // "Y" opens the help activity.
                            if (handleDB.getCheck("P1").equals("Y")) {
                                Intent intent = new Intent(ac, EvriLinScanHelp.class);
                                startActivity(intent);
                            }

                        } else if (tabId.equals("tab2")) {
                            if (handleDB.getCheck("P2").equals("Y")) {
                                Intent intent = new Intent(ac, EvriLinPercentHelp.class);
                                startActivity(intent);
                            }
                        } else if (tabId.equals("tab3")) {
                            if (handleDB.getCheck("P3").equals("Y")) {
                                Intent intent = new Intent(ac, EvriLinRequestHelp.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
        );

        // Example: check "1" selects "tab2", which fires the listener above. That repaints tab2 as
        // selected and opens the percent help if P2 is "Y".
        if (check.equals("0")) {
            Log.d(TAG, "DEVUSERANALYSIS");
            tabHost.setCurrentTabByTag("tab1");
        } else if (check.equals("1")) {
            Log.d(TAG, "DEVUSERPERCENT");
            tabHost.setCurrentTabByTag("tab2");
        } else if (check.equals("2")) {
            Log.d(TAG, "DEVUSERREQUEST");
            tabHost.setCurrentTabByTag("tab3");
        }

        // Also runs when no tab was chosen above: the current tag is then "", so all three tabs
        // get the unselected colors.
        changeTabColor(tabHost.getCurrentTabTag());


        // The completion callback is empty, and the ad request below is sent without waiting for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = findViewById(R.id.adViewA);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        // The back and home buttons behave alike: both just close this activity.
        back_button.setOnClickListener(v -> finish());

        home_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        evrilin_database.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent evrilin_database = new Intent(ac, EvriLinScanList.class);
                // Starts the list screen for a result with request code 1.
                startActivityForResult(evrilin_database, 1);
            }
        });
        evrilin_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays empty while the hidden tab is current, so the URL then ends at the bare
                // page folder.
                String helpNum="";


                if(tabHost.getCurrentTabTag().equals("tab1")) {
                    Log.d(TAG, "DEVUSER/TAB1");
                    helpNum = "spycheck.html";
                }else if(tabHost.getCurrentTabTag().equals("tab2")){
                    Log.d(TAG, "DEVUSER/TAB2");
                    helpNum = "percentage.html";
                }else if(tabHost.getCurrentTabTag().equals("tab3")){
                    Log.d(TAG, "DEVUSER/TAB3");
                    helpNum = "analysis.html";
                }


                // A NET flag of "N" skips the network check altogether; dialogWifiCheckListener
                // stores it once the user accepts mobile data.
                if (handleDB.getCheck("NET").equals("N")) {

                    // Dismisses a leftover mobile-data dialog, if any, before the browser opens.
                    if(dialog2Btn != null){
                        dialog2Btn.dismiss();
                    }

                    Intent intent;

                    // Korean locales get the base page folder; every other language gets the
                    // "eng/" subfolder.
                    if(lang.equals("ko")){
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appvendor.example/pages/" + helpNum));
                    }
                    else{
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appvendor.example/pages/eng/" + helpNum));
                    }
                    startActivity(intent);

                } else if (networkCheck("helpBtn")) {

                    if(dialog2Btn != null){
                        dialog2Btn.dismiss();
                    }

                    Intent intent;

                    if(lang.equals("ko")){
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appvendor.example/pages/" + helpNum));
                    }
                    else{
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appvendor.example/pages/eng/" + helpNum));
                    }
                    startActivity(intent);

                }
            }
        });

    }

    /**
     * Returns the app_name of the last row whose app_spy_percent is -2, or "" when no row matches.
     * startManagingCursor ties the cursor's lifecycle to this activity.
     */
    public String selectDbList() {
        events = new EventsData(this);
        String retString = "";
        String selectQuery = "select * from checkList where app_spy_percent=-2";
        SQLiteDatabase db = events.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        startManagingCursor(cursor);
        while (cursor.moveToNext()) {
            retString = cursor.getString(cursor.getColumnIndex("app_name"));
        }
        return retString;

    }

    /**
     * Inflates the shared tabs_bg layout without a parent and sets its label from the tab name. A
     * name other than tab1 to tab3 keeps the layout's own text.
     */
    private View createTabView(final Context context, String name) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        final TextView textView = view.findViewById(R.id.tabsText);
        final View tabUnderbar = view.findViewById(R.id.tabsUnderbar);

        if(name.equals("tab1")){
            textView.setText(ac.getString(R.string.scan_tap));
        }else if((name.equals("tab2"))) {
            textView.setText(ac.getString(R.string.persent_tap));
        }else if((name.equals("tab3"))) {
            textView.setText(ac.getString(R.string.request_tap));
        }
        return view;
    }

    /**
     * Walks the three tab views in the same order as the tags. The tab whose tag equals tabId gets
     * the selected text and underbar colors; the others get the grey pair. Example: "tab2"
     * highlights index 1 and dims 0 and 2, while "" dims all three. The views must exist, so this
     * works only after onCreate has built the tabs.
     */
    private void changeTabColor(String tabId) {
        View[] tabViewArray = new View[]{this.tabview1, this.tabview2, this.tabview3};
        String[] tabNameArray = new String[]{"tab1", "tab2", "tab3"};

        for (int i = 0; i < tabViewArray.length; i++) {
            TextView textView = tabViewArray[i].findViewById(R.id.tabsText);
            View tabUnderbar = tabViewArray[i].findViewById(R.id.tabsUnderbar);

            if (tabId.equals(tabNameArray[i])) {
                textView.setTextColor(Color.parseColor("#212121"));
                tabUnderbar.setBackgroundColor(Color.parseColor("#a9c824"));
            } else {
                textView.setTextColor(Color.parseColor("#999999"));
                tabUnderbar.setBackgroundColor(Color.parseColor("#dddddd"));

            }
        }
    }

    /**
     * Returns true only on Wi-Fi that is connected or connecting. On mobile data it shows a
     * confirm dialog and returns the current wifiCheck. That value is false unless a confirm or
     * Wi-Fi earlier set it, and it stays true once set. With no network it shows an info dialog.
     * A device without a mobile radio counts as having no mobile data. Any exception is logged
     * and wifiCheck is returned.
     */
    public boolean networkCheck(String checkBtn) {
        try {

            // Stored before any dialog is shown, because the dialog's listener runs later and
            // reads it.
            netCheckId = checkBtn;

            ConnectivityManager manager = (ConnectivityManager) ac
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = wifiInfo.getState();
            NetworkInfo mobileInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
            // 얘는 mobile net
            if (wifi.equals(NetworkInfo.State.CONNECTED)
                    || wifi.equals(NetworkInfo.State.CONNECTING)) {
                wifiCheck = true;
            } else if (mobile.equals(NetworkInfo.State.CONNECTED)
                    || mobile.equals(NetworkInfo.State.CONNECTING)) {

                // show() does not block: this call returns the current wifiCheck straight away. OK
                // runs dialogWifiCheckListener, and cancel only dismisses.
                dialog2Btn = new CustomDialog2(ac,
                        ac.getString(R.string.wifi_question),
                        ac.getString(R.string.wifi_question_desc),
                        ac.getString(R.string.ok),
                        dialogWifiCheckListener,
                        ac.getString(R.string.cancel),
                        dialogDismissListener);

                dialog2Btn.setCancelable(true);
                dialog2Btn.show();

                Log.d(TAG, "wificheck1 : " + wifiCheck);

            } else {
                // The no-network dialog has a single button, which only dismisses it.
                dialog1Btn = new CustomDialog1(ac,
                        ac.getString(R.string.scan_question),
                        ac.getString(R.string.scan_question_desc),
                        ac.getString(R.string.ok),
                        dialogDismissListener);
                dialog1Btn.setCancelable(true);
                dialog1Btn.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "wificheck3 : " + wifiCheck);

        return wifiCheck;
    }

    /**
     * Shared by both dialogs; either field may never have been created, hence the null checks.
     */
    private View.OnClickListener dialogDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(dialog1Btn != null) {
                dialog1Btn.dismiss();
            }

            if(dialog2Btn != null) {
                dialog2Btn.dismiss();
            }
        }
    };

    private View.OnClickListener dialogWifiCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Set first, so later networkCheck calls on mobile data still show the dialog but
            // return true.
            wifiCheck = true;

            if(dialog2Btn != null) {
                dialog2Btn.dismiss();
            }

            // For the help button, stores NET = "N" and replays the click, so the help handler
            // takes its first branch and opens the page. Example: on mobile data, tapping help
            // shows the dialog; OK saves the flag and the page opens.
            if(netCheckId.equals("helpBtn")){
                handleDB.updateEvent("setting_flag", "N", "NET");
                evrilin_help.performClick();
            }
        }
    };
}
