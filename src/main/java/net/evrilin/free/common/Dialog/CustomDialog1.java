/*
 * Full-screen translucent dialog with a title, a message and one button, optionally showing an app
 * icon. The constructor chosen sets the mode: the plain and alignLeft ones hide the icon and
 * centre the title and text, while the Drawable one shows the icon and keeps the layout's own
 * gravity. onCreate reads the constructor values once, when the dialog is first created, and
 * nothing changes them afterwards. Clicking the button only runs the supplied listener; the class
 * itself never dismisses the dialog.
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

public class CustomDialog1 extends Dialog {
    private  String title;
    private  String content;
    private  String btnOk;
    private LinearLayout titleLayout;
    /**
     * Only the second constructor sets this. When it is true, the message is left-aligned after
     * the centring step in onCreate.
     */
    boolean alignLeft = false;
    private boolean isAppDetail = false;
    private ImageView appIcon;
    private Drawable appIconImg;
    private  TextView mTitleView;
    private  TextView mContentView;
    private  android.view.View.OnClickListener btnClickListener;
    private  Button mOkButton;

    public CustomDialog1(Context context, String title, String content, String btnOk, View.OnClickListener btnClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.btnOk = btnOk;
        this.btnClickListener = btnClickListener;
    }

    public CustomDialog1(Context context, String title, String content, String btnOk, View.OnClickListener btnClickListener, boolean alignLeft) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.btnClickListener = btnClickListener;
        this.btnOk=btnOk;
        this.alignLeft = alignLeft;
    }

    public CustomDialog1(Context context, String title, String content, String btnOk, View.OnClickListener btnClickListener, Drawable appIconImg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.btnOk = btnOk;
        this.btnClickListener = btnClickListener;
        this.appIconImg = appIconImg;
        this.isAppDetail = true;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new LayoutParams replaces the window's attributes as a whole. FLAG_DIM_BEHIND is
        // what lets dimAmount darken whatever lies behind the dialog, here to 0.40.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.40f;
        getWindow().setAttributes(params);
        setContentView(R.layout.custom_dialog_one_button);
        mTitleView = this.findViewById(R.id.dialog_title);
        mContentView = this.findViewById(R.id.dialog_content);
        mOkButton = this.findViewById(R.id.dialog_okButton);
        titleLayout = this.findViewById(R.id.dialog_title_layout);
        appIcon =  this.findViewById(R.id.dialog_appicon);
        if(!isAppDetail) {
            appIcon.setVisibility((View.GONE));
            mContentView.setGravity(Gravity.CENTER);
            titleLayout.setGravity(Gravity.CENTER);
        } else {
                appIcon.setImageDrawable(appIconImg);
        }
        // Runs after the centring branch, so it overrides the content gravity; the title stays
        // centred.
        if(alignLeft) {
            mContentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        mOkButton.setText(btnOk);
        mTitleView.setText(title);
        mContentView.setText(content);


        // A null listener leaves the button with no click action.
        mOkButton.setOnClickListener(btnClickListener);
    }
}
