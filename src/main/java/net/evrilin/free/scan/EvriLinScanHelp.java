/*
 * Shows a transparent, title-less help screen whose back button just closes it and whose never
 * button first writes "N" for the "P1" entry via HandleDB.updateEvent, then closes.
 */
package net.evrilin.free.scan;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.evrilin.free.R;
import net.evrilin.free.common.Database.HandleDB;

public class EvriLinScanHelp extends Activity {

    Button back_button, never_button;
    HandleDB handleDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.evrilin_scan_help);
        handleDB = new HandleDB(this);

        // Transparent window background so only the layout's own drawing covers the activity
        // underneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        back_button = findViewById(R.id.back_button);
        never_button = findViewById(R.id.never_button);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        never_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The write comes before finish, so the flag is stored while this screen is still
                // active.
                handleDB.updateEvent("setting_flag", "N", "P1");
                finish();
            }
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
