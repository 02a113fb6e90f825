/*
 * Map screen that lets the user pick a point and start or stop MockService with it. onCreate reads
 * Mock_check from the intent: 1 shows the start label and 2 the stop label. It then requests the
 * map asynchronously and shows a location-settings dialog. Once the map arrives, a pin is placed
 * at the most accurate last known location, or at a fixed default. The start button flips
 * Mock_check between 1 and 2: starting stores "Y" under "M1" and sends the camera centre to
 * MockService, while stopping stores "N" and stops the service.
 */
package net.evrilin.free;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import net.evrilin.free.common.Database.HandleDB;
import net.evrilin.free.common.Dialog.CustomDialog2;

public class MockLocation extends FragmentActivity
{
	private final String TAG = getClass().getSimpleName();
	private GoogleMap map;
	Marker markers;
	LatLng center;
	Button start_button;
	HandleDB handleDB;
	/**
	 * Any value other than 1 or 2, including the default 0, leaves the button label unchanged and
	 * makes clicks do nothing.
	 */
	int Mock_check=0;
	
	LocationManager mLM;
	
	public Context mContext;
	
	
	//button dialog
	CustomDialog2 dialog2Btn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mock_location);
		start_button=findViewById(R.id.start_button);
		handleDB=new HandleDB(MockLocation.this);
		
		Mock_check=getIntent().getIntExtra("Mock_check", 0);
				
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
		.findFragmentById(R.id.map);
		
		// Fixed starting centre, used only to move the camera in start mode; a start click
		// replaces it with the camera target.
		center = new LatLng(37.510000, 126.950000);
		
		mContext = this;
		
		
		mapFragment.getMapAsync(new OnMapReadyCallback() {

	            @SuppressLint("MissingPermission")
	            @Override
	            public void onMapReady(GoogleMap googleMap) {

	            map = googleMap;
	            // On API 23 and above, if neither location permission is granted, the callback
	            // stops here. No marker is added and the camera is not moved.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(MockLocation.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MockLocation.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	                return;
	            }


	            // Reached only once the permission check above has passed.
	            map.setMyLocationEnabled(true);

	            // In start mode the camera first jumps to the fixed centre, but the moveCamera at
	            // the end of this same callback overrides it with currentPosition.
	            if(Mock_check==1){
	            	start_button.setText(R.string.start_button);
	            	
	            	map.clear();
	            	map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
	            }
	            
	            mLM = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

	            List<String> providers = mLM.getAllProviders();
	            Location location = null;
	            if(providers != null)
	            {
	            	Log.d(TAG, "DEVUSER all:"+providers.toString());
	            	// keep the most accurate last known location among all providers
	            	for(String provider : providers)
	            	{
	            		Location currentLocation = mLM.getLastKnownLocation(provider);
	            		if(currentLocation != null)
	            		{
		            		// A smaller accuracy value is a tighter radius in metres; e.g. a 5 m
		            		// reading replaces a 30 m one, while an equal value keeps the earlier
		            		// provider.
		            		if(location == null || (currentLocation.getAccuracy() < location.getAccuracy()))
	            			{
		            			Log.d(TAG, "DEVUSER " + provider + " : " + currentLocation.getLatitude() + " , " + currentLocation.getLongitude());
	            				location = currentLocation;
	            			}
	            		}
	            	}
	            	
	            	// If no provider had a reading, the passive provider is asked once more; the
	            	// result may still be null.
	            	if(location == null)
	            		location = mLM.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	            }
	            
	            // Fallback coordinates used when no last known location was found.
	            LatLng currentPosition = new LatLng(37.481270, 126.952583);
	            if(location != null)
	            	currentPosition = new LatLng(location.getLatitude(), location.getLongitude());
	            
	            Log.d(TAG, "DEVUSER Start Center : " + currentPosition.latitude + " , " + currentPosition.longitude);
	            
	            
	            markers = map.addMarker(new MarkerOptions().position(currentPosition).snippet("Lat:" + currentPosition.latitude + "Lng:" + currentPosition.longitude).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)).title("\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0121"));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, 15));
	            }
	        });
		
		if(Mock_check==2){
			start_button.setText(R.string.stop_button);
		}
	
			// Darkens the button while pressed and restores it on release; returning false lets
			// the click listener still fire.
			start_button.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					
					start_button.setBackgroundColor(Color.parseColor("#91AB20"));
					
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					
					start_button.setBackgroundColor(Color.parseColor("#AAC925"));
				}
				
				return false;
			}
		});
		
		start_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Nothing to start or stop before the map has been delivered.
				if(map == null){
					return;
				}
				if(Mock_check==1){
					Mock_check=2;
					handleDB.updateEvent("setting_flag", "Y", "M1");
					
					start_button.setText(R.string.stop_button);
					
					// Clearing first removes the earlier pin, so only the new one remains.
					map.clear();
					
					// The point sent to the service is whatever the camera is centred on, i.e.
					// where the user panned the map, not the device location.
					center= map.getCameraPosition().target;
					
					markers = map.addMarker(new MarkerOptions().position(center).snippet("Lat:" + center.latitude + "Lng:" + center.longitude).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)).title("\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u0121"));
					
					Log.d(TAG, "DEVUSER Mock Center : " + center.latitude + " , " + center.longitude);
					
					// Read back from the marker, so it equals center.
					LatLng currentPositions=markers.getPosition();
					
					handleDB.updateEvent("setting_flag", "Y", "M1");
					
					Intent intent = new Intent(MockLocation.this, MockService.class);
					// LatLng is Parcelable, so it can travel as an intent extra.
					intent.putExtra("currentPositions", currentPositions);
					
					// On Android O and later a service started from here must go through
					// startForegroundService, which obliges the service to call startForeground
					// soon after starting.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
						startForegroundService(intent);
					}else{
						startService(intent);
					}
					
					Toast.makeText(mContext, getString(R.string.evrilin_mock_location_start), Toast.LENGTH_LONG).show();
					
				}else if(Mock_check==2){
					Mock_check=1;
					
					map.clear();
					
					start_button.setText(R.string.start_button);
					
					Toast.makeText(mContext, getString(R.string.evrilin_mock_location_stop), Toast.LENGTH_SHORT).show();
					
					handleDB.updateEvent("setting_flag","N","M1");
					
					// Uses an explicit intent for the same class as the start path, so this stops
					// that service.
					Intent intent=new Intent(MockLocation.this,MockService.class);
					stopService(intent);
					
				}
				
			}
		});
		
		// Built and shown on every onCreate, so it reappears each time the activity is recreated.
		dialog2Btn=new CustomDialog2(MockLocation.this,
						getString(R.string.dialog_location_title),
						getString(R.string.dialog_location_content),
						getString(R.string.set),
						dialogLocationSettingListener,
						getString(R.string.close),
						dialogDismissListener);
		dialog2Btn.setCancelable(true);
		dialog2Btn.show();
		
	}

	 /**
	  * The null check guards a click that arrives before onCreate has assigned dialog2Btn.
	  */
	 private View.OnClickListener dialogDismissListener = new View.OnClickListener() {
         public void onClick(View v) {
        	 if(dialog2Btn != null)
               dialog2Btn.dismiss();
         }
   };
   
	private View.OnClickListener dialogLocationSettingListener = new View.OnClickListener() {
			
    public void onClick(View v) {
    	 // Opens the system location-source settings and then closes the prompt; the map screen
    	 // stays open underneath.
    	 Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);   
  	     startActivity(intent);
  	     
  	     if(dialog2Btn != null)
         dialog2Btn.dismiss();
    }
    
};
}
