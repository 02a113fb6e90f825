/*
 * Prompt screen with two buttons: use opens a market details page through ACTION_VIEW, and no
 * optionally stores an opt-out, returns a result and closes.
 */
package net.evrilin.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import net.evrilin.free.common.Database.HandleDB;

public class MAdview extends Activity {
	Button use,no;
	HandleDB handleDB;
	CheckBox again_select;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msecure);
		
		handleDB=new HandleDB(MAdview.this);
		
		again_select=findViewById(R.id.again_select);
		
		use=findViewById(R.id.use);
		use.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=co.safevoice"));
				startActivity(intent);
			}
		});
		no=findViewById(R.id.no);
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.v("======ad=====", ""+again_select.isChecked());
				// Only a ticked box writes the "1" flag under "AD" through HandleDB; otherwise
				// nothing is stored.
				if(again_select.isChecked()){
					handleDB.updateEvent("setting_flag", "1", "AD");
				}
				
				Intent intent=new Intent();
				intent.putExtra("hinehongad","hinehongad");
				// Result code 99999 with the marker extra tells the caller the prompt was
				// declined.
				setResult(99999,intent);
				
				finish();
			}
		});
		
	}
	
	

}
