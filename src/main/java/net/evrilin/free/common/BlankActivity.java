/*
 * Activity that only calls the superclass onCreate and sets no content view.
 */
package net.evrilin.free.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class BlankActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
