package net.evrilin.free;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import net.evrilin.free.common.CustomNoti;
import net.evrilin.free.common.Database.HandleDB;

public class MockService extends Service{
    private final String TAG = this.getClass().getSimpleName();
    LocationManager mLM;    //locationmanager
    private final int NOTIFICATION_ID = 2000; //notification id
    private CustomNoti customNoti;

    /**
     * This service instance, set in onCreate.
     */
    public Context mContext;
    private MyAsyncTask myAsyncTask = null;
    private HandleDB handleDB;
    double longitude;   //콜백 메소드 안에서만 쓰기 위해 전역변수로 설정

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        mLM = (LocationManager) getSystemService(LOCATION_SERVICE); //locationmanager 생성
        mContext = this;    //이 서비스의 context를 세팅해준다.
        handleDB = new HandleDB(this);
        customNoti = new CustomNoti(mContext);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /* 알림 호출해주는 부분 O버전 분기처리함 */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            customNoti.set_notification("mock");
        }
        else {
            customNoti.set_group_notification(this);
        }

        try {
            //Provider 들 중에서 지금은 "LocationManager.GPS_PROVIDER"만 실행되게 한다.
            mLM.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            mLM.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            mLM.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);

        } catch(SecurityException e){
            // This app is not the mock location app: removes the notification with id 2000 and
            // stops, and onDestroy sets "M1" back to "N".
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);  //notification의 id값으로 삭제한다.
            stopSelf();
            return Service.START_NOT_STICKY;
        }catch(Exception e){
            Log.d(TAG, "DEVTAG Exception :" + e);
        }

        LatLng currentPositions = intent.getParcelableExtra("currentPositions");
        Log.d(TAG, "onStartCommand : " + currentPositions);

        // The flag is set to "Y" for "M1" while mocking runs, and onDestroy sets it back to "N".
        handleDB.updateEvent("setting_flag", "Y", "M1");

        // A new start replaces the task that pushes the previous position.
        if (myAsyncTask != null) {
            myAsyncTask.cancel(true);
        }
        myAsyncTask = new MyAsyncTask();
        myAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentPositions);

        // On restart the last intent is delivered again, so currentPositions is still present.
        return Service.START_REDELIVER_INTENT;  //서비스가 종료되더라도 자동으로 재시작될 수 있도록 해준다.
    }

    //Location에 관한 값을 실시간으로 변경해주는 메소드
    private void setMock(LatLng... latLng_arg) {
        // Only the first position is used, and an empty argument list throws.
        LatLng latLng = latLng_arg[0];
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(latLng.latitude);  //위도값 지정
        loc.setLongitude(latLng.longitude);    //경도값 지정
        loc.setAltitude(20);
        loc.setTime(System.currentTimeMillis());  //현재 시간을 표시해준다.
        loc.setAccuracy(loc.getAccuracy());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        try {
            mLM.setTestProviderLocation(LocationManager.GPS_PROVIDER, loc);
        } catch (SecurityException e) {
            Log.d(TAG, "SecurityException: " + e);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException: " + e);
        }
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "destroy");
        // Both errors are swallowed, so task cancellation, the flag reset and the notification
        // update still run when the provider was never added.
        try {
            mLM.removeTestProvider(LocationManager.GPS_PROVIDER);
            mLM.removeUpdates(mLocationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch(IllegalArgumentException e){
            e.printStackTrace();
        }
        // cancel(true) interrupts the thread, so a pending sleep ends early. The loop then sees
        // isCancelled() and breaks, and onCancelled runs instead of onPostExecute. There is no task
        // when the start stopped before it.
        if (myAsyncTask != null) {
            myAsyncTask.cancel(true);
        }

        handleDB.updateEvent("setting_flag", "N", "M1");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            customNoti.set_notification("mock");
        }
        else {
            customNoti.set_group_notification(this);
        }
    }


    //LocationListener에 등록되있는 메소드들
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {  //위치값이 바뀔때마다 호출된다.
                                                            //즉, 컨트롤해야 할 변경된 위치값은 onLocationChanged안에서 변경해야한다.
            if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {   //GPS_PROVIDER에서만 값을 가져온다.
                longitude = location.getLongitude();
                Log.d(TAG, "after longitude : " + longitude);

            }
        }
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled");
        }
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled");
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged");
        }
    };


    private class MyAsyncTask extends AsyncTask<LatLng, String, Location> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Location doInBackground(LatLng... pLatLng) {
            LatLng latlng = pLatLng[0];
            Location loc = null;

            // Pushes the same fixed position every 500 ms, about two fixes per second, until the
            // task is cancelled. Each new Location gets a fresh wall-clock time and
            // elapsed-realtime stamp, so each fix carries the current time.
            while(true) {
                if (this.isCancelled()){    //Asnyctask 클라스가 close될때 doInBackground문도 종료되게 해준다.
                    break;
                }
                loc = new Location(LocationManager.GPS_PROVIDER);
                loc.setLatitude(latlng.latitude);  //위도값 지정
                loc.setLongitude(latlng.longitude);    //경도값 지정
                loc.setAltitude(loc.getAltitude());
                loc.setSpeed(0);
                loc.setTime(System.currentTimeMillis());  //현재 시간을 표시해준다.
                // setTestProviderLocation rejects a Location without time, elapsed-realtime nanos
                // and accuracy with IllegalArgumentException, so these setters must stay.
                loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                loc.setAccuracy(1);
                loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                try {
                    mLM.setTestProviderLocation(LocationManager.GPS_PROVIDER, loc);
                } catch (SecurityException e) {
                    Log.d(TAG, "SecurityException: " + e);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "IllegalArgumentException: " + e);
                }

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            Log.d(TAG, "break");
            return loc;
        }

        protected void onPostExecute(Location result) {
            super.onPostExecute(result);
            Log.d(TAG, "result = " + result);
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.d(TAG, "DEVTAG finish!!");
            Log.d(TAG, "success");
        }
    }//AsyncTask
}
