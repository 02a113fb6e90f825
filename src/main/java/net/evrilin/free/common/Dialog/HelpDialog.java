/*
 * Shows a dimmed, translucent dialog with a title, a message, two caller-supplied buttons and a
 * help image that opens url in a viewer activity. A help click first reads the "NET" entry from
 * HandleDB: "N" opens the url at once, anything else goes through networkCheck. On wifi the url
 * opens; on mobile data a question appears whose OK stores "N" under "NET" and re-clicks the help
 * image; with no network a notice is shown. onCreate must run first, since it binds the views and
 * creates handleDB.
 */
package net.evrilin.free.common.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.evrilin.free.R;
import net.evrilin.free.common.Database.HandleDB;

public class HelpDialog extends Dialog {

    private TextView mTitleView, mContentView;
    private Button mOkButton, mNoButton;

    private String title, content, btnOk, btnNo, url;
    private boolean alignLeft;

    Activity ac;

    private View.OnClickListener btnOkClickListener;
    private View.OnClickListener btnNoClickListener;

    private HandleDB handleDB;

    private ImageView helpBtn;
    private final String TAG = getClass().getSimpleName();
    private CustomDialog1 dialog1Btn;
    private CustomDialog2 dialog2Btn;
    /**
     * Result of networkCheck; set true by a wifi connection or by accepting mobile data, and never
     * set back to false in this class, so it carries over between calls.
     */
    boolean wifiCheck = false;

    /**
     * ctx is also kept in ac because networkCheck uses it for the system service, string resources
     * and its popups.
     */
    public HelpDialog(Activity ctx, String title, String content, String btnOk, View.OnClickListener btnOkClickListener, String btnNo, View.OnClickListener btnNoClickListener, String url, boolean alignLeft) {
        super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.btnOkClickListener = btnOkClickListener;
        this.btnNoClickListener = btnNoClickListener;
        this.btnNo = btnNo;
        this.url = url;
        this.btnOk = btnOk;
        this.ac = ctx;
        this.alignLeft = alignLeft;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams with only FLAG_DIM_BEHIND set is applied to the window, dimming
        // what lies behind by 0.4 on the 0 to 1 scale.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.4f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.custom_dialog_help);

        mTitleView = findViewById(R.id.dialog_title);
        mContentView = findViewById(R.id.dialog_content);
        mOkButton = findViewById(R.id.dialog_okButton);
        mNoButton = findViewById(R.id.dialog_noButton);
        mOkButton.setText(btnOk);
        mNoButton .setText(btnNo);
        helpBtn = findViewById(R.id.help_btn);

        mTitleView.setText(title);
        mContentView.setText(content);
        mOkButton.setOnClickListener(btnOkClickListener);
        mNoButton.setOnClickListener(btnNoClickListener);
        handleDB = new HandleDB(getContext());


        // alignLeft only changes the message alignment: left and vertically centered, or centered
        // both ways.
        if (alignLeft) {
            mContentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            mContentView.setGravity(Gravity.CENTER);
        }

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "BTN Clicked!!");

                // Network check is skipped once the user has accepted mobile data use
                if (handleDB.getCheck("NET").equals("N")) {

                    if (dialog2Btn != null)
                        dialog2Btn.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    getContext().startActivity(intent);
                }

                else {
                    // True only when wifiCheck ends up true; in the mobile case a question is
                    // shown and false is returned, and the url opens later through
                    // dialogWifiCheckListener.
                    if (networkCheck() == true) {
                        if (dialog2Btn != null)
                            dialog2Btn.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Wifi connected or connecting wins; otherwise a connected or connecting mobile network shows
     * the two-button question, and anything else shows a one-button notice. Any exception is
     * printed and the current wifiCheck is returned.
     */
    public boolean networkCheck() {

        try{
            ConnectivityManager manager = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);

            //mobile
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A device without a mobile network yields null info, treated as DISCONNECTED so the
            // mobile test fails.
            NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
            //wifi
            NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
                wifiCheck = true;
            }

            else if(mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                dialog2Btn = new CustomDialog2(ac, ac.getString(R.string.wifi_question), ac.getString(R.string.wifi_question_desc), ac.getString(R.string.ok), dialogWifiCheckListener, ac.getString(R.string.cancel), dialogDismissListener);
                dialog2Btn.setCancelable(true);
                dialog2Btn.show();
                Log.d(TAG, "wificheck1 : " + wifiCheck);


            } else {
                dialog1Btn = new CustomDialog1(ac, ac.getString(R.string.scan_question), ac.getString(R.string.scan_question_desc), ac.getString(R.string.ok), dialogDismissListener);
                dialog1Btn.setCancelable(true);
                dialog1Btn.show();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "wificheck3 : " + wifiCheck);
        return wifiCheck;
    }

    /**
     * Shared close action for both popups; each null check skips a popup that was never built.
     */
    private View.OnClickListener dialogDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog1Btn != null)
                dialog1Btn.dismiss();
            if (dialog2Btn != null)
                dialog2Btn.dismiss();
        }
    };

    /**
     * Stores "N" under "NET" so this and later help clicks skip networkCheck; performClick then
     * reruns the help handler, which now opens the url.
     */
    private View.OnClickListener dialogWifiCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            wifiCheck = true;
            handleDB.updateEvent("setting_flag", "N", "NET");
            if (dialog2Btn != null)
                dialog2Btn.dismiss();
            helpBtn.performClick();
        }
    };
}
