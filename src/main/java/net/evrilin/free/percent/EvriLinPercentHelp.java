/*
 * Shows a transparent, title-less help screen with two buttons: back just closes it, while never
 * first writes "N" for the "P2" entry through HandleDB.updateEvent and then closes.
 */
package net.evrilin.free.percent;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;

import net.evrilin.free.R;
import net.evrilin.free.common.Database.HandleDB;

public class EvriLinPercentHelp extends Activity {

    Button back_button, never_button;
    HandleDB handleDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.evrilin_percent_help);
        handleDB = new HandleDB(this);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        back_button = findViewById(R.id.back_button);
        never_button = findViewById(R.id.never_button);

        back_button.setOnClickListener((view) -> {
            finish();
        });

        // The write comes before finish, so it is made while this screen is still active.
        never_button.setOnClickListener((view) -> {
            handleDB.updateEvent("setting_flag", "N", "P2");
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
