/*
 * Shows a transparent, title-less help screen; back closes it and never first writes "N" for the
 * "P3" entry through HandleDB.updateEvent. An intent extra "byButton" equal to "Y" hides the never
 * button, leaving only back.
 */
package net.evrilin.free.request;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.evrilin.free.R;
import net.evrilin.free.common.Database.HandleDB;

public class EvriLinRequestHelp extends Activity {

    Button back_button, never_button;
    HandleDB handleDB;
    private final String TAG = getClass().getSimpleName();
    /**
     * Defaults to empty so a missing extra still compares without null in onCreate.
     */
    String byButton = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.evrilin_request_help);
        handleDB = new HandleDB(this);

        // getStringExtra gives null when the extra is absent; byButton then stays "" and the never
        // button remains visible.
        if (getIntent().getStringExtra("byButton") != null) {
            byButton = getIntent().getStringExtra("byButton");
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        back_button = findViewById(R.id.back_button);
        never_button = findViewById(R.id.never_button);

        if (byButton.equals("Y")) {
            never_button.setVisibility(View.GONE);
        }

        back_button.setOnClickListener((view) -> {
            finish();
        });

        never_button.setOnClickListener((view) -> {
            handleDB.updateEvent("setting_flag", "N", "P3");
            finish();
        });
    }

    /**
     * Returning true reports as handled every touch that no view in the layout consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return true;
    }
}
