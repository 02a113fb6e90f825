/*
 * Three-button version of the translucent dialog: a title, a message, and OK, No and neutral
 * buttons, each with its own label and listener, plus an optional app icon. The nine-argument
 * constructor hides the icon and centres the text; the one that also takes a Drawable, placed
 * after onCreate, shows the icon. onCreate inflates custom_dialog_three_button, fills the views
 * once, and adds a touch listener that recolours the neutral button while it is held. No button
 * dismisses the dialog on its own.
 */
package net.evrilin.free.common.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evrilin.free.R;

public class CustomDialog3 extends Dialog {
    private  String title;
    private  String content;
    private  String btnOk;
    private  String btnNo;
    private  String btnNeu;
    private  android.view.View.OnClickListener btnOkClickListener;
    private  android.view.View.OnClickListener btnNoClickListener;
    private  View.OnClickListener  btnNeuClickListener;

    private  TextView mTitleView;
    private  TextView mContentView;
    private  Button mOkButton;
    private  Button mNoButton;
    private  Button mNeuButton;


    private LinearLayout titleLayout;
    private ImageView appIcon;
    private boolean isAppDetail = false;
    private  Drawable appIconImg;


    /**
     * Labels pair with listeners by position: btnOk goes with the first listener, btnNo with the
     * second and btnNeu with the third.
     */
    public CustomDialog3(Context context, String title, String content, String btnOk, View.OnClickListener btnOkClickListener, String btnNo, View.OnClickListener btnNoClickListener, String btnNeu, View.OnClickListener btnNeuClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.btnOkClickListener = btnOkClickListener;
        this.btnNoClickListener = btnNoClickListener;
        this.btnNo = btnNo;
        this.btnOk = btnOk;
        this.btnNeu = btnNeu;
        this.btnNeuClickListener = btnNeuClickListener;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces every window attribute. dimAmount 0.40 relies on the
        // dim-behind flag.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.40f;
        getWindow().setAttributes(params);
        setContentView(R.layout.custom_dialog_three_button);

        mTitleView = this.findViewById(R.id.dialog_title);
        mContentView = this.findViewById(R.id.dialog_content);
        mOkButton = this.findViewById(R.id.dialog_okButton);
        mNoButton = this.findViewById(R.id.dialog_noButton);
        mNeuButton = this.findViewById(R.id.dialog_neuButton);


        titleLayout = this.findViewById(R.id.dialog_title_layout);

        appIcon =  this.findViewById(R.id.dialog_appicon);
        // Only the Drawable constructor sets isAppDetail. Otherwise the icon view is removed from
        // the layout and the title and message are centred.
        if(!isAppDetail) {
            appIcon.setVisibility(View.GONE);
            mContentView.setGravity(Gravity.CENTER);
            titleLayout.setGravity(Gravity.CENTER);
        } else {
            appIcon.setImageDrawable(appIconImg);
        }

        mOkButton.setText(btnOk);
        mNoButton.setText(btnNo);
        mNeuButton.setText(btnNeu);

        mTitleView.setText(title);
        mContentView.setText(content);


        mOkButton.setOnClickListener(btnOkClickListener);
        mNoButton.setOnClickListener(btnNoClickListener);
        mNeuButton.setOnClickListener(btnNeuClickListener);


        // Sets one background colour on ACTION_DOWN and another on ACTION_UP; other actions, such
        // as moves, leave the colour as it is.
        mNeuButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // setBackgroundColor replaces the button's background drawable, so after the
                    // first touch any pressed-state styling from the layout no longer applies.
                    mNeuButton.setBackgroundColor(Color.parseColor("#91AB20"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mNeuButton.setBackgroundColor(Color.parseColor("#AAC925"));
                }
                // Returning false leaves the event unconsumed, so the button still handles it and
                // btnNeuClickListener fires on release. Returning true here would stop the click.
                return false;

            }
        });
    }

    /**
     * Same as the nine-argument constructor, plus appIconImg. Setting isAppDetail makes onCreate
     * show the icon.
     */
    public CustomDialog3(Context context, String title, String content, String btnOk, View.OnClickListener btnOkClickListener, String btnNo, View.OnClickListener btnNoClickListener, String btnNeu, View.OnClickListener btnNeuClickListener, Drawable appIconImg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.btnOkClickListener = btnOkClickListener;
        this.btnNoClickListener = btnNoClickListener;
        this.btnNo = btnNo;
        this.btnOk = btnOk;
        this.btnNeu = btnNeu;
        this.btnNeuClickListener = btnNeuClickListener;
        this.appIconImg = appIconImg;
        this.isAppDetail = true;
    }
}
