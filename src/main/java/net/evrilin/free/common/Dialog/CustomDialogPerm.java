/*
 * Translucent one-button dialog that shows a title and up to three separate message texts. The
 * isUnderNine flag given to the single constructor decides in onCreate whether the second text and
 * the dialog_area_perm_2 layout are shown; the first and third texts are always visible. All texts
 * and the listener are copied into the views once, when the dialog is created, and the button only
 * runs the supplied listener.
 */
package net.evrilin.free.common.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.evrilin.free.R;

public class CustomDialogPerm extends Dialog {
    private  String title;
    private  String content1;
    private  String content2;
    private  String content3;
    private  String btnOk;
    /**
     * When false, onCreate hides the second text and the dialog_area_perm_2 layout. content2 is
     * still set on its view but is not visible.
     */
    private boolean isUnderNine;
    private LinearLayout titleLayout;
    private LinearLayout underNineLayout;

    private  TextView mTitleView;
    private  TextView mContentView1;
    private  TextView mContentView2;
    private  TextView mContentView3;
    private  android.view.View.OnClickListener btnClickListener;
    private  Button mOkButton;

    /**
     * The three texts map in order to perm_first_ment, perm_second_ment and perm_third_ment.
     */
    public CustomDialogPerm(Context context, String title, String content1, String content2, String content3, String btnOk, View.OnClickListener btnClickListener, boolean isUnderNine) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content1 = content1;
        this.content2 = content2;
        this.content3 = content3;
        this.btnOk = btnOk;
        this.btnClickListener = btnClickListener;
        this.isUnderNine = isUnderNine;
    }


    /**
     * A fresh LayoutParams replaces every window attribute. dimAmount 0.40 depends on the
     * dim-behind flag.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.40f;
        getWindow().setAttributes(params);
        setContentView(R.layout.custom_dialog_perm);
        mTitleView = this.findViewById(R.id.dialog_title);
        mContentView1 = this.findViewById(R.id.perm_first_ment);
        mContentView2 = this.findViewById(R.id.perm_second_ment);
        mContentView3 = this.findViewById(R.id.perm_third_ment);
        underNineLayout = this.findViewById(R.id.dialog_area_perm_2);
        mOkButton = this.findViewById(R.id.dialog_okButton);
        titleLayout = this.findViewById(R.id.dialog_title_layout);
        mOkButton.setText(btnOk);
        mTitleView.setText(title);
        mContentView1.setText(content1);
        mContentView2.setText(content2);
        mContentView3.setText(content3);
        // A null listener leaves the button with no click action.
        mOkButton.setOnClickListener(btnClickListener);
        // Uses GONE rather than INVISIBLE, so the hidden parts take no space and the remaining
        // texts close up.
        if(!isUnderNine) {
            underNineLayout.setVisibility(View.GONE);
            mContentView2.setVisibility(View.GONE);
        }
    }
}
