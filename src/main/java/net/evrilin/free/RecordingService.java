/*
 * Runs a background thread that keeps checking whether another app is using the microphone. When
 * it is, the thread posts to a main-thread handler, which shows a full-screen overlay and sets the
 * M2 database flag to "R". Below API 29 the check tries to start its own MediaRecorder and counts
 * any failure as a detection. From API 29 it opens an AudioRecord and inspects its active
 * microphones, but only while no call is in progress. onStartCommand refreshes the notification
 * and starts or replaces the thread; onDestroy interrupts it, clears the notification and sets the
 * flag to "N".
 */
package net.evrilin.free;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.MicrophoneInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import net.evrilin.free.common.CustomNoti;
import net.evrilin.free.common.Database.HandleDB;

public class RecordingService extends Service {

    /**
     * Cancelled on detection and in onDestroy.
     */
    private final int NOTIFICATION_ID = 2000;
    private CustomNoti customNoti;

    private final String TAG = getClass().getSimpleName();
    /**
     * A field rather than a local, so the generic catch in the polling task can release a probe
     * that failed midway.
     */
    MediaRecorder recorder = null;
    /**
     * The single polling thread: onStartCommand replaces it and onDestroy interrupts it.
     */
    Thread thread = null;
    TelephonyManager mTelephonyManager;
    private HandleDB handleDB;
    myServiceHandler handler;
    public Context mContext;
    private int status;
    AudioRecord aRecorder;
    /**
     * Absolute path of the probe's output; it is deleted after every probe and in the catch.
     */
    static final String RECORDED_FILE = "/sdcard/recorded.mp4";

    /**
     * Overwritten by findAudioRecord with each combination it tries, so they end on the one
     * returned or the last one attempted.
     */
    private int mSampleRate;
    private short mChannelConfig;
    private short mAudioFormat;

    private WindowManager.LayoutParams mParams; // 레이아웃 Params 객체 생성
    private WindowManager mWindowManager;

    /**
     * Tried in nested order: rates from high to low, 16-bit before 8-bit, then stereo before mono,
     * giving 4 × 2 × 2 = 16 combinations.
     */
    private final int[] mSampleRates = new int[] { 44100, 22050, 11025, 8000 };
    private final short[] mAudioFormats = new short[] {
            AudioFormat.ENCODING_PCM_16BIT,
            AudioFormat.ENCODING_PCM_8BIT };
    private final short[] mChannelConfigs = new short[] {
            AudioFormat.CHANNEL_IN_STEREO,
            AudioFormat.CHANNEL_IN_MONO };

    /**
     * Taken from the "thread_exit" extra; any nonzero value skips starting a thread. A null intent
     * gives 0, so a sticky restart polls again.
     */
    int thread_exit = 0;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        mContext = this;
        handler = new myServiceHandler();
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        handleDB = new HandleDB(this);
        customNoti = new CustomNoti(mContext);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        if(intent != null) {
            thread_exit = intent.getIntExtra("thread_exit",0);
        }else{
            thread_exit = 0;
        }


        // Before API 26 the single "record" notification is set; from API 26 CustomNoti gets this
        // service for its group notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            customNoti.set_notification("record");
        }
        else {
            customNoti.set_group_notification(this);
        }


        Runnable mTask = new Runnable() {
            public void run() {

                try {

                    // Below API 29, detection works by taking the microphone with MediaRecorder.
                    // If prepare() or start() throws, the generic catch below releases the probe
                    // and counts it as another recorder being active. If it succeeds, the probe is
                    // released and its file deleted, then it retries after 8 s.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // The loop ends either through the interrupt flag or through sleep
                        // throwing InterruptedException.
                        while (!Thread.currentThread().isInterrupted()) {

                                // starting the recorder fails while another app holds the microphone
                                recorder = new MediaRecorder();
                                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                                recorder.setOutputFile(RECORDED_FILE);

                                recorder.prepare();
                                recorder.start();
                                Log.d(TAG, "success");

                            recorder.release();

                            recorder = null;


                            File file = new File(RECORDED_FILE);
                            if (file.exists()) {
                                Log.d(TAG, "file name: " + RECORDED_FILE);
                                file.delete();
                            }


                            // An interrupt during this sleep throws InterruptedException, which
                            // ends the task through the first catch.
                            Thread.sleep(8000);
                        }
                    }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        while (!Thread.currentThread().isInterrupted()) {

                            // Probes only while the phone is idle; during a ring or call it just
                            // waits 2 s and checks again.
                            if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {

                                Thread.sleep(3000);

                                aRecorder = findAudioRecord();
                                // getActiveMicrophones is API 28+, which is safe inside this API
                                // 29+ branch.
                                int activeMicCount = aRecorder.getActiveMicrophones().size();
                                Log.d(TAG, "Active MIC : " + aRecorder.getActiveMicrophones().size());
                                if(aRecorder.getActiveMicrophones().size() > 0){
                                    Log.d(TAG, "Active MIC : " + aRecorder.getActiveMicrophones().get(0).getDescription());
                                }

                                // The call state is checked again because the 3 s sleep may have
                                // let a call begin. Each entry described as "builtin_mic_1" posts
                                // its own message.
                                if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && activeMicCount > 0) {
                                    for (int i = 0; i < activeMicCount; i++) {
                                        if (aRecorder.getActiveMicrophones().get(i).getDescription().equals("builtin_mic_1")) {
                                            Log.d(TAG, "Record Detected!!!!");
                                            handler.sendEmptyMessage(1);
                                        }
                                    }
                                }
                                // Released on every pass, so the next pass opens a fresh
                                // AudioRecord.
                                aRecorder.release();

                            }
                            Log.d(TAG, "Record Not Detected");
                            Thread.sleep(2000);
                        }
                    }

                }catch(InterruptedException e){
                    Log.d(TAG, "Quit");
                    handler.sendEmptyMessage(2);
                }
                catch(Exception e) {
                    Log.d(TAG, "Recording detecting : " + e);
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                    if(mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK){
                        handler.sendEmptyMessage(1);
                    }
                    File file = new File(RECORDED_FILE);
                    if (file.exists()) {
                        Log.d(TAG, "file name: " + RECORDED_FILE);
                        file.delete();
                    }
                }
            }
        };

        // A nonzero value leaves any running thread untouched.
        if(thread_exit == 0) {
            // A new start replaces the polling thread of the previous one.
            if (thread != null) {
                thread.interrupt();
            }
            thread = new Thread(mTask);
            thread.start();
        }

        // Asks the system to recreate the service after it is killed, calling onStartCommand with
        // a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "Destroy");

        // 지정한 id의 notification을 제거합니다.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);

        // "N" replaces the "R" that a detection wrote to the same M2 flag.
        handleDB.updateEvent("setting_flag", "N", "M2");

        // The interrupt ends the loop either at its isInterrupted check or inside a sleep.
        if(thread != null && thread.isAlive()){
            thread.interrupt(); // 쓰레드 중지 요청
        }

        Toast.makeText(mContext, getString(R.string.evrilin_recorder_stop), Toast.LENGTH_SHORT).show();
        stopForeground(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            customNoti.set_notification("record");
        }
        else {
            customNoti.set_group_notification(this);
        }

    }

    /**
     * Created in onCreate on the main thread, so the no-argument Handler binds to the main looper
     * and can add views.
     */
    class myServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            //여기서 UI 작업 한다.
            Log.d(TAG, "MSG : " + msg);

            // Only message 1 shows the overlay; every other message is only logged.
            if(msg.what==1){


                                final View alertView = ((LayoutInflater)getSystemService(
                                                Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.evrilin_recording_alert,null);

                                Button yes = alertView.findViewById(R.id.alert_yes);

                                int layoutFlag;
                                // API 26+ must use TYPE_APPLICATION_OVERLAY for app overlays;
                                // older releases use TYPE_SYSTEM_ALERT.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                                } else {
                                    layoutFlag = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                                }


                                // Covers the whole screen but stays non-focusable, so keys still
                                // reach the app underneath.
                                mParams = new WindowManager.LayoutParams(
                                        WindowManager.LayoutParams.MATCH_PARENT,
                                        WindowManager.LayoutParams.MATCH_PARENT,
                                        layoutFlag,
                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                        PixelFormat.TRANSLUCENT);
                                mParams.gravity = Gravity.CENTER;
                                mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                                // If the window is refused with BadTokenException, the trace is
                                // printed and the flag update below still runs.
                                try {
                                    mWindowManager.addView(alertView, mParams);
                                }catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                }



                final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                notificationManager.cancel(NOTIFICATION_ID);

                // Stores "R" under M2, which onDestroy later resets to "N".
                handleDB.updateEvent("setting_flag", "R", "M2");

                // NEW_TASK is required to start an activity from a service context.
                // recording_detects tells EvriLinFront why it was opened.
                yes.setOnClickListener(v -> {
                    // Removes the overlay before opening the front activity, because the window
                    // manager keeps it otherwise.
                    mWindowManager.removeView(alertView);
                    Intent intent = new Intent(mContext,EvriLinFront.class);
                    intent.putExtra("recording_detects",true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                });

            }


        }
    }


    /**
     * Returns the first of the 16 combinations whose AudioRecord reaches STATE_INITIALIZED,
     * releasing each one that does not. Returns null if none does. Example: if 44100 Hz, 16-bit
     * stereo initialises, it is returned on the first try.
     */
    private AudioRecord findAudioRecord() {
        for (int rate : mSampleRates) {
            for (short audioFormat : mAudioFormats) {
                for (short channelConfig : mChannelConfigs) {
                    try {

                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig,
                                audioFormat);

                        // getMinBufferSize returns ERROR_BAD_VALUE when the device rejects the
                        // parameters, so that combination is skipped without creating a recorder.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check if we can instantiate and have a success
                            mSampleRate = rate;
                            mAudioFormat = audioFormat;
                            mChannelConfig = channelConfig;

                            AudioRecord recorder = new AudioRecord(
                                    MediaRecorder.AudioSource.DEFAULT, mSampleRate,
                                    mChannelConfig, mAudioFormat, bufferSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                            recorder.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }
}
