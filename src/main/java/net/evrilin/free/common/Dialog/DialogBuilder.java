/*
 * Sets up an AlertDialog.Builder for dialogs whose title, icon, message and button texts are
 * resource ids. It returns the configured builder, so the caller creates and shows the dialog.
 */
package net.evrilin.free.common.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {
    private Context mContext;

    public DialogBuilder(Context context){
        this.mContext = context;
    }

    /**
     * Passing -1 for mPositive or mNegative leaves that button out. A null listener gives the
     * button a default that only dismisses the dialog. Title, icon and message are always set from
     * their ids.
     */
    public AlertDialog.Builder buildDialog(int mTitle, int mIcon, int mMessage, boolean isCanceled, int mPositive, DialogInterface.OnClickListener positiveEvent, int mNegative, DialogInterface.OnClickListener negativeEvent ){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog);

        if(mPositive != -1){
            if(positiveEvent == null){
                builder.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }else{
                builder.setPositiveButton(mPositive, positiveEvent);
            }
        }

        if(mNegative != -1){
            if(negativeEvent == null){
                builder.setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }else{
                builder.setNegativeButton(mNegative, negativeEvent);
            }
        }

        // isCanceled is passed to setCancelable; when it is false, neither the back key nor a
        // touch outside the dialog closes it.
        builder.setTitle(mTitle).setIcon(mIcon).setMessage(mMessage).setCancelable(isCanceled);

        return builder;
    }

}
