/*
 * Translucent two-button dialog with a title, a message, and Agree and Later buttons, each with
 * its own label and listener. The single constructor also takes alignLeft, which decides the
 * message gravity. onCreate inflates custom_dialog_request, hides the icon view, centres the title
 * and message, and then left-aligns the message when alignLeft is set. Neither button dismisses
 * the dialog on its own; the listeners handle that.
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

public class CustomDialogRequest extends Dialog {
    private  String title;
    private  String content;
    private  String btnLater;
    private  String btnAgree;
    private  android.view.View.OnClickListener btnAgreeClickListener;
    private  android.view.View.OnClickListener btnLaterClickListener;

    private  TextView mTitleView;
    private  TextView mContentView;
    private  Button mAgreeButton;
    private  Button mLaterButton;
    private boolean alignLeft;

    private LinearLayout titleLayout;
    private ImageView appIcon;
    private boolean isAppDetail = false;
    private  Drawable appIconImg;


    /**
     * Mind the argument order: the Agree label and listener come before the Later pair.
     */
    public CustomDialogRequest(Context context, String title, String content, String btnAgree,  View.OnClickListener btnAgreeClickListener, String btnLater,  View.OnClickListener btnLaterClickListener, boolean alignLeft) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.btnAgreeClickListener = btnAgreeClickListener;
        this.btnLaterClickListener = btnLaterClickListener;
        this.btnLater = btnLater;
        this.btnAgree = btnAgree;
        this.alignLeft = alignLeft;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces every window attribute. dimAmount 0.40 needs the
        // dim-behind flag in order to darken the screen behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.40f;
        getWindow().setAttributes(params);
        setContentView(R.layout.custom_dialog_request);

        mTitleView = this.findViewById(R.id.dialog_title);
        mContentView = this.findViewById(R.id.dialog_content);
        mAgreeButton = this.findViewById(R.id.dialog_agreeButton);
        mLaterButton = this.findViewById(R.id.dialog_laterButton);

        mAgreeButton.setText(btnAgree);
        mLaterButton.setText(btnLater);
        titleLayout = this.findViewById(R.id.dialog_title_layout);

        appIcon =  this.findViewById(R.id.dialog_appicon);
        // The single constructor leaves isAppDetail false, so this branch always runs here: the
        // icon view is set to GONE and the title and message are centred.
        if(!isAppDetail) {
            appIcon.setVisibility(View.GONE);
            mContentView.setGravity(Gravity.CENTER);
            titleLayout.setGravity(Gravity.CENTER);
        } else {
            appIcon.setImageDrawable(appIconImg);
        }
        // Comes after the centring so it can override it; only the message moves, and the title
        // stays centred.
        if(alignLeft) {
            mContentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        mTitleView.setText(title);
        mContentView.setText(content);
        // Each listener goes to its own button, and a null one leaves that button with no click
        // action.
        mAgreeButton.setOnClickListener(btnAgreeClickListener);
        mLaterButton.setOnClickListener(btnLaterClickListener);
    }
}
