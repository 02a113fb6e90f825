/*
 * Two-button version of the same translucent dialog: a title, a message, an OK and a No button,
 * each with its own listener, and an optional app icon. The seven-argument constructor hides the
 * icon and centres the title and message, while the one taking a Drawable shows the icon and keeps
 * the layout's gravity. onCreate inflates custom_dialog_two_button and copies every stored value
 * into the views once, when the dialog is first created. Neither button dismisses the dialog by
 * itself; closing it is left to the listeners.
 */
package net.evrilin.free.common.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evrilin.free.R;

public class CustomDialog2 extends Dialog {
    private  String title;
    private  String content;
    private  String btnOk;
    private  String btnNo;
    private  android.view.View.OnClickListener btnOkClickListener;
    private  android.view.View.OnClickListener btnNoClickListener;


    private  TextView mTitleView;
    private  TextView mContentView;
    private  Button mOkButton;
    private  Button mNoButton;
    private boolean alignLeft = false;
    private LinearLayout titleLayout;
    private ImageView appIcon;
    private boolean isAppDetail = false;
    private  Drawable appIconImg;


    /**
     * Labels pair with listeners by position: btnOk goes with btnOkClickListener and btnNo with
     * btnNoClickListener.
     */
    public CustomDialog2(Context context, String title, String content, String btnOk,  View.OnClickListener btnOkClickListener, String btnNo,  View.OnClickListener btnNoClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.btnOkClickListener = btnOkClickListener;
        this.btnNoClickListener = btnNoClickListener;
        this.btnNo = btnNo;
        this.btnOk = btnOk;
    }

    /**
     * Same as the constructor above, plus the icon. Setting isAppDetail switches onCreate to show
     * appIconImg instead of hiding the icon view.
     */
    public CustomDialog2(Context context, String title, String content, String btnOk,  View.OnClickListener btnOkClickListener, String btnNo,  View.OnClickListener btnNoClickListener, Drawable appIconImg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.btnOkClickListener = btnOkClickListener;
        this.btnNoClickListener = btnNoClickListener;
        this.btnNo = btnNo;
        this.btnOk = btnOk;
        this.appIconImg = appIconImg;
        this.isAppDetail = true;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces every window attribute. The dim-behind flag is what lets
        // dimAmount darken the screen behind the dialog to 0.40.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.40f;
        getWindow().setAttributes(params);
        // The ids looked up below must exist in this layout; otherwise findViewById returns null
        // and the next call on that view throws.
        setContentView(R.layout.custom_dialog_two_button);

        mTitleView = this.findViewById(R.id.dialog_title);
        mContentView = this.findViewById(R.id.dialog_content);
        mOkButton = this.findViewById(R.id.dialog_okButton);
        mNoButton = this.findViewById(R.id.dialog_noButton);

        mOkButton.setText(btnOk);
        mNoButton.setText(btnNo);
        titleLayout = this.findViewById(R.id.dialog_title_layout);

        appIcon =  this.findViewById(R.id.dialog_appicon);
        // Without an icon, the image view is set to GONE so it takes no space, and the title and
        // message are centred.
        if(!isAppDetail) {
            appIcon.setVisibility(View.GONE);
            mContentView.setGravity(Gravity.CENTER);
            titleLayout.setGravity(Gravity.CENTER);
        } else {
            appIcon.setImageDrawable(appIconImg);
        }
        if(alignLeft) {
            mContentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        mTitleView.setText(title);
        mContentView.setText(content);


        // Each button gets its own listener, and a null one leaves that button with no click
        // action.
        mOkButton.setOnClickListener(btnOkClickListener);
        mNoButton.setOnClickListener(btnNoClickListener);


    }
}
