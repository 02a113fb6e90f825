/*
 * Scans the installed third-party apps on a background thread, asks a remote check endpoint about
 * each package's hash, and lists the flagged apps so the user can view details or uninstall them.
 * The scan button and the stop icon share one click handler, which moves scanState through
 * waiting, running, paused and completed. pauseScan, resumeScan and stopScan change that state
 * under lock, and the worker thread waits on the same monitor while the scan is paused. The worker
 * fills list_view and the insertStrings table. For each app it posts a UI update to mHandler; the
 * update for the last app shows the list, writes the summary row and the flagged rows to the
 * checkList table, and opens a found or not-found dialog. A rewarded ad is loaded in onCreate and
 * shown at each button action whenever one has loaded.
 */
package net.evrilin.free.scan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.evrilin.free.R;
import net.evrilin.free.EvriLinFront;
import net.evrilin.free.common.ApplicationList;
import net.evrilin.free.common.Database.EventsData;
import net.evrilin.free.common.Database.HandleDB;
import net.evrilin.free.common.Dialog.CustomDialog1;
import net.evrilin.free.common.Dialog.CustomDialog2;
import net.evrilin.free.common.HashUtil;
import net.evrilin.free.common.ListVO;
import net.evrilin.free.common.ViewHolder;

public class EvriLinScan extends AppCompatActivity {
	private final String TAG = getClass().getSimpleName();

	// State constants
	public static final int C_STATE_SCAN_WAITING = 1;
	/**
	 * Values held in scanState. The worker reads scanState at several points in each iteration and
	 * does work only while it equals C_STATE_SCAN_RUNING.
	 */
	public static final int C_STATE_SCAN_RUNING = 2;
	public static final int C_STATE_SCAN_PAUSED = 3;
	public static final int C_STATE_SCAN_COMPLETED = 4;

	/**
	 * Passed to getDownloadInstalledApps in startScan to choose which installed apps are scanned.
	 */
	public static final int FILTER_APPS_THIRD_PARTY = 2;

	private static final int MENU_OPTIONS_BASE = 0;

	/**
	 * Request code for the uninstall intent; onActivityResult compares against it before pruning
	 * the result list.
	 */
	private static final int REQ_UNINSTALL = 1;

	// Package manager
	PackageManager pm;
	PackageManager packageManager;
	String scan_detail_date;
	/**
	 * Replaced at the start of each scan; the worker indexes it with app_count from 0 to appsize -
	 * 1.
	 */
	private static List<ApplicationInfo> appList;
	private Drawable app_icon;
	private HandleDB handleDB;
	private EventsData events;
	private DisplayMetrics dm;
	private String scan_date;
	private int size;
	private int height;
	private int margin_left_right;
	private float[] detection_percent;
	private int app_count = 0;
	private int appsize = 0; // 설치된 어플 수
	LinearLayout.LayoutParams param;
	String package_name = "";
	String show_package_name = ""; //  패키지네임이 긴것이 많아서 자를용도.
	String app_name = "";
	String app_path = "";
	Button app_scan_button;
	Button stop_icon;
	TextView scan_app;  //  검색어플
	TextView label;
	TextView label2;
	ImageView cure_icon;
	ViewFlipper flipper;
	ListVO detailvo;
	boolean spy_check_result = false; // 악성여부 검사한 결과값
	boolean not_complete = true; // 검사 진행여부
	/**
	 * Reset in startScan and set by checkSpy on any exception, so one failed request for any app
	 * is enough to change the final not-found dialog to the request-failed text.
	 */
	boolean check_failed = false; // a check server request failed during this scan

	int spy_total = 0;
	/**
	 * Set to 1 by stopScan and at completion, and reset to 0 by startScan; while it is 1 the
	 * worker skips its first progress update for each app.
	 */
	int select_stop = 0; // 중지: 1, 시작:0

	/**
	 * Backing list for CheckListAdapter. startScan replaces it before the worker starts, so
	 * adapters built afterwards, as in ShowListView, see the current scan's results.
	 */
	protected ArrayList<ListVO> list_view = new ArrayList<ListVO>();
	ListVO vo_global = new ListVO();
	LayoutInflater inflater;
	LinearLayout emptyLayout;
	Activity ac = this;
	View row;
	/**
	 * Row 0 is the scan summary and row i + 1 belongs to app i. Column 6 decides what gets
	 * inserted: "-1" marks a clean app and is skipped, a null marks an app that was never checked,
	 * and "-2" marks the summary row, which is written.
	 */
	String[][] insertStrings;          // 스캔 데이터를 저장하기 위한 객체
	/**
	 * Monitor the worker waits on while paused; pauseScan, resumeScan and stopScan change state
	 * while holding it.
	 */
	private final Object lock = new Object();
	/**
	 * Created while the activity is being constructed on the main thread, so the runnables the
	 * worker posts here run on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private CustomDialog1 dialog1Btn;
	private CustomDialog2 dialog2Btn;

	boolean isPaused = false;

	public int scanState = C_STATE_SCAN_WAITING;

	private RewardedAd rewardedAd;

	public ListView lv; //  List Ui
	private ProgressBar mProgress; // 프로그래스 바
	Thread scanThread;

	/**
	 * Shows the start confirmation dialog. Its OK button runs dialogStartCheckListener, which
	 * clicks the scan button after a short delay.
	 */
	public void askStart() {
		dialog2Btn = new CustomDialog2(ac, ac.getString(R.string.dialog_title_startCheck),
				ac.getString(R.string.dialog_content_startCheck), ac.getString(R.string.ok), dialogStartCheckListener,
				ac.getString(R.string.cancel), dialogDismissListener);
		dialog2Btn.setCancelable(true);
		dialog2Btn.show();
	}

	/**
	 * Common entry for starting a scan, reached from the button handler and from the Wi-Fi
	 * dialog's OK.
	 */
	public void first_check() {
		stop_icon.setEnabled(true);
		emptyLayout.setVisibility(View.INVISIBLE);
		background_setting(); // 리스트뷰 영역 설정
		startScan();   // 스캔 시작
	}

	/**
	 * The bottom margin is the screen height in pixels times the density. For example,
	 * heightPixels 2000 and density 2.0 give a 4000 px bottom margin and 32 px side margins.
	 */
	public void background_setting() {
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		dm = getApplicationContext().getResources().getDisplayMetrics();

		height = dm.heightPixels; // 픽셀 높이 얻기

		size = Math.round(height * dm.density); // 픽셀크기에 따른 배율 계산

		margin_left_right = Math.round(16 * dm.density); // 픽셀크기에 따른 배율 계산

		// 마진설정
		param.bottomMargin = size;
		param.leftMargin = margin_left_right; // left 마진
		param.rightMargin = margin_left_right; // right 마진

		flipper.setLayoutParams(param); // 파라미터 다시 리스트뷰에 맵핑
	}

	/**
	 * Returns true only when Wi-Fi is connected or connecting. On mobile data it asks the user and
	 * returns false; the scan then starts only from dialogWifiCheckListener. With no network it
	 * shows a notice and also returns false. Any exception is printed and the method returns
	 * false.
	 */
	public boolean networkCheck() { // wifi 체크하는 방법1
		boolean wifi = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo.State wf = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			android.net.NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A device without a mobile network returns null here, which is treated as
			// disconnected.
			android.net.NetworkInfo.State mb = mobileInfo == null ? android.net.NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
			if (wf == android.net.NetworkInfo.State.CONNECTED || wf == android.net.NetworkInfo.State.CONNECTING) {
				wifi = true;
			} else if (mb == android.net.NetworkInfo.State.CONNECTED || mb == android.net.NetworkInfo.State.CONNECTING) {
				dialog2Btn = new CustomDialog2(ac, ac.getString(R.string.wifi_question),
						ac.getString(R.string.wifi_question_desc), ac.getString(R.string.ok),
						dialogWifiCheckListener, ac.getString(R.string.cancel), dialogDismissListener);

				dialog2Btn.setCancelable(true);
				dialog2Btn.show();
				Log.d(TAG, "wificheck1 : " + wifi);
			} else {
				dialog1Btn = new CustomDialog1(ac, ac.getString(R.string.scan_question),
						ac.getString(R.string.scan_question_desc), ac.getString(R.string.ok), dialogDismissListener);
				dialog1Btn.setCancelable(true);
				dialog1Btn.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "wificheck3 : " + wifi);
		return wifi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		ac = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.evrilin_scan);

		// 메인 UI 쓰레드 처리
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// DB 인스턴스 가져옴
		handleDB = new HandleDB(this);

		mProgress = findViewById(R.id.scan_progressbar);
		lv = ac.findViewById(R.id.spy_list);
		scan_app = findViewById(R.id.scans_app);
		emptyLayout = findViewById(R.id.emptyLayout);
		stop_icon = findViewById(R.id.stop_icon);
		app_scan_button = findViewById(R.id.app_scan_button);
		flipper = findViewById(R.id.viewFlipper1);

		// 리스트뷰를 플리퍼 안으로 옮김
		ViewGroup parentView = (ViewGroup) lv.getParent();
		parentView.removeView(lv);
		flipper.addView(lv);

		// 구글에 구글애드 등록
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		/*
		 * 광고보상형 (스캔 스톱)
		 * */
		// 광고 받아오기
		RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(),
				new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Handle the error.
						rewardedAd = null;

					}

					@Override
					public void onAdLoaded(RewardedAd ad) {
						rewardedAd = ad;
					}
				});

		/*
		 * 시작 버튼에서 - 시작, 중지, 재개를 구분 조건 변경에서의 버튼 활성화 상태
		 * 검사 시작 -> 중지 버튼 활성화 중지 -> 재개 버튼 활성화
		 */
		View.OnClickListener myClickListener = new View.OnClickListener() {

			// Dispatches on scanState. Waiting or completed starts a scan, running pauses it, and
			// paused resumes it. An exception in any branch only shows the ad-delay toast.
			public void onClick(View v) {
				if (scanState == C_STATE_SCAN_WAITING || scanState == C_STATE_SCAN_COMPLETED) {
					// 광고보상형
					try {
						if (rewardedAd != null) {
							rewardedAd.show(ac, new OnUserEarnedRewardListener() {
								public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

								}
							});
						}
						/*
						 * 검사 시작시 네트워크 상태 확인 (설정에 따라 생략)
						 */
						if (handleDB.getCheck("NET").equals("N")) {
							// Reached when the stored NET flag is "N". dialogWifiCheckListener
							// writes that flag, so the mobile-data question is asked only until
							// the user accepts it once.
							first_check();
						} else {
							if (networkCheck()) {
								first_check();
							}
						}
					} catch (Exception e) {
						Toast.makeText(EvriLinScan.this, getString(R.string.ad_function_delay), Toast.LENGTH_LONG)
								.show();
					}

				} else if (scanState == C_STATE_SCAN_RUNING) {
					// 광고보상형
					try {
						if (rewardedAd != null) {
							rewardedAd.show(ac, new OnUserEarnedRewardListener() {
								public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

								}
							});
						}
						pauseScan();
					} catch (Exception e) {
						Toast.makeText(EvriLinScan.this, getString(R.string.ad_function_delay), Toast.LENGTH_LONG)
								.show();
					}

				} else if (scanState == C_STATE_SCAN_PAUSED) {
					// 광고보상형
					try {
						// The scan is resumed before the ad is shown, so the worker is already
						// released if the ad fails.
						resumeScan();
						if (rewardedAd != null) {
							rewardedAd.show(ac, new OnUserEarnedRewardListener() {
								public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

								}
							});
						}

					} catch (Exception e) {
						Toast.makeText(EvriLinScan.this, getString(R.string.ad_function_delay), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		};

		app_scan_button.setOnClickListener(myClickListener);
		// Darkens the button on press and restores it on release. It returns false so the event is
		// not consumed and the click listener still fires.
		app_scan_button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					app_scan_button.setBackgroundColor(Color.parseColor("#91AB20"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					app_scan_button.setBackgroundColor(Color.parseColor("#AAC925"));
				}
				return false;
			}
		});
		// The stop icon uses the same listener, so tapping it behaves exactly like the scan button
		// in every state.
		stop_icon.setOnClickListener(myClickListener);

		pm = getPackageManager();
		packageManager = getPackageManager();
		Log.d(TAG, "Scan Called");

		// 처음 진입 시 검사 시작 여부를 물음
		Handler handler = new Handler();
		// list_view is still empty on a fresh creation, so the start question appears 1.5 s after
		// the screen opens.
		if (list_view.size() == 0) {
			handler.postDelayed(() -> askStart(), 1500);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The worker checks the paused state only at the top of each iteration, so the app being
	 * checked at that moment still finishes before the thread blocks.
	 */
	public void pauseScan() {
		synchronized (lock) {
			scan_app.setText(getString(R.string.stop));
			app_scan_button.setText(R.string.resume);
			stop_icon.setBackgroundResource(R.drawable.btn_play);
			isPaused = true;
			scanState = C_STATE_SCAN_PAUSED;

		}
	}

	/**
	 * notifyAll runs before scanState is set, but the woken worker cannot reacquire lock until
	 * this block exits. It therefore always sees C_STATE_SCAN_RUNING when it continues.
	 */
	public void resumeScan() {
		synchronized (lock) {
			app_scan_button.setText(R.string.stop);
			stop_icon.setBackgroundResource(R.drawable.btn_palse);
			isPaused = false;
			lock.notifyAll();
			scanState = C_STATE_SCAN_RUNING;

		}
	}

	/**
	 * Setting the waiting state makes every remaining iteration of the worker skip its work. The
	 * notify releases a worker blocked in a pause; otherwise it would stay waiting. onDestroy
	 * relies on this.
	 */
	void stopScan() {

		scan_app.setText(getString(R.string.stop));
		app_scan_button.setText(R.string.scan);
		stop_icon.setBackgroundResource(R.drawable.btn_play);
		select_stop = 1;
		scanState = C_STATE_SCAN_WAITING;
		// wakes a paused scan thread, which then skips the remaining apps
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/*
	 * 스캔 시작 시 검사 정보들을 리스트에 뿌림 DB에 기록
	 */
	void startScan() {
		// Resets the controls, stamps the scan, takes the list of apps and starts the worker
		// thread. Any exception while preparing is printed and no scan starts.
		mProgress.setProgress(0);
		stop_icon.setEnabled(true);
		app_scan_button.setText(R.string.stop);
		stop_icon.setBackgroundResource(R.drawable.btn_palse);
		select_stop = 0;

		// 스캔 날짜
		scan_date = dateCheck();

		// dateCheck returns "YYYY/MM/DD(day) HH:MM:SS", so the first space-separated token is the
		// date with its weekday.
		Log.d(TAG, "scan_date: " + scan_date.split(" ")[0]);
		// The same millisecond string is stored in column 9 of every row of this scan, including
		// the summary row, which ties them together in the table.
		scan_detail_date = String.valueOf(System.currentTimeMillis());

		// clear() empties the previous results list that this adapter wraps, so the view is blank
		// while the scan runs.
		ArrayAdapter adapter = new CheckListAdapter(ac);

		adapter.clear();
		lv.setAdapter(adapter);

		scanState = C_STATE_SCAN_RUNING;
		list_view = new ArrayList<ListVO>();
		// 광고보상형
		if (rewardedAd != null) {
			rewardedAd.show(this, new OnUserEarnedRewardListener() {
				public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

				}
			});
		}

		try {
			if (scanState == C_STATE_SCAN_RUNING) {
				appList = new ApplicationList(ac).getDownloadInstalledApps(FILTER_APPS_THIRD_PARTY); // 설치된
																										// 어플
																										// 리스트
				appsize = appList.size(); // 설치된 어플수
				// One extra row for the summary at index 0; each row is left null until filled,
				// and column 0 is never written.
				insertStrings = new String[appsize + 1][10]; // DB
																// insert시켜주기
																// 위한 2차원 배열
				detection_percent = new float[appsize]; // 실제 목록수
				mProgress.setMax(appsize);

				spy_total = 0; // 악성앱을 모아야 되므로
				check_failed = false;

				// 새로운 쓰레드 생성
				scanThread = new Thread(new Runnable() {
					public void run() {
						if (scanState == C_STATE_SCAN_RUNING) {

							Log.d(TAG, "total : " + appsize);

							// Checks one app per iteration. The loop always runs to appsize, but
							// after a stop each iteration does nothing.
							for (app_count = 0; app_count < appsize; app_count++) {

								// 일시정지 상태면 재개될 때까지 대기
								synchronized (lock) {

									// A single wait that ends on resumeScan or stopScan. After a
									// stop, scanState is waiting, so the check below skips the
									// app.
									if (scanState == C_STATE_SCAN_PAUSED)

									{
										try {
											lock.wait();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}

								if (scanState == C_STATE_SCAN_RUNING) {
									package_name = appList.get(app_count).packageName;
									app_icon = appList.get(app_count).loadIcon(getPackageManager());
									app_name = appList.get(app_count).loadLabel(pm).toString();
									app_path = appList.get(app_count).publicSourceDir;


									spy_check_result = false;
									// Blocking network request on this worker thread; it returns
									// false when the request fails.
									spy_check_result = checkSpy(package_name); // Spy
																				// 어플인지
																				// 다시
																				// 체크
																				// (네트워크를
																				// 연결하기
																				// 때문에
																				// Default
																				// False)
									if (spy_check_result) {

										spy_total++; // 악성 서치 목록

										ListVO vo = new ListVO();
										vo.setAppName(app_name); // 앱이름
										vo.setAppPath(app_path); // 앱경로
										vo.setAppIcon(app_icon);
										vo.setAppPackageName(package_name);


										// Fills the row for this app at app_count + 1. Columns 2,
										// 5, 7 and 8 hold fixed text rather than measured values.
										insertStrings[app_count + 1][1] = app_name; // app
																					// 이름
										insertStrings[app_count + 1][2] = "icon"; // app
																					// 아이콘
										insertStrings[app_count + 1][4] = app_path; // app
																					// 위치
										insertStrings[app_count + 1][5] = "percent"; // app
																						// 퍼센트
										insertStrings[app_count + 1][7] = "permisson"; // app
																						// 권한
										insertStrings[app_count + 1][8] = "appsize"; // app
																						// 사이즈
										insertStrings[app_count + 1][9] = scan_detail_date; // app
																							// 검사시간
										// app 악성퍼센트
										if (detection_percent[app_count] != 0) {
											// Stored in column 6 with one decimal; for example
											// 12.345f becomes "12.3".
											vo.setPercent(detection_percent[app_count]);
											insertStrings[app_count + 1][6] = String.format("%.1f",
													detection_percent[app_count]);
										} else {
											vo.setPercent(0.0F);
											insertStrings[app_count + 1][6] = "0";
										}

										vo.setSelector(1);
										insertStrings[app_count + 1][3] = getString(R.string.spy_app); // app
																										// 검출
																										// 이름
										list_view.add(vo);
										Log.d(TAG, "package_name : " + package_name);

									} else
										insertStrings[app_count + 1][6] = "-1"; // app
																				// 악성퍼센트

									if (select_stop != 1) {
										// Skipped once stopScan or completion has set select_stop
										// to 1.
										mProgress.setProgress(app_count);
									}

									// 검사어플이 화면에 보일때 name이 긴것은 짤라버림.
									if (package_name.length() > 20) {
										// Example: a 25-character package name keeps its first 20
										// characters plus "...", which gives 23 characters.
										show_package_name = package_name.substring(0, 20);
										show_package_name = show_package_name + "...";
									} else {
										show_package_name = package_name;
									}

									// Checked again because a pause or stop may have arrived
									// during the network request.
									if (scanState == C_STATE_SCAN_RUNING) {
										mProgress.setProgress(app_count + 1);
										// The runnable keeps the app and the count it was posted for,
										// since the loop goes on meanwhile.
										final int scanned = app_count + 1;
										final String scanned_package = package_name;

										// Views are changed only inside this posted runnable,
										// which runs on the UI thread.
										mHandler.post(new Runnable() {
											// 검사중인 어플 표시
											public void run() {
												// 검사어플이 화면에 보일때
												// name이 긴것은 짤라버림.
												if (scanned_package.length() > 20) {
													show_package_name = scanned_package.substring(0, 20);
													show_package_name = show_package_name + "...";
												} else {
													show_package_name = scanned_package;
												}

												scan_app.setText(show_package_name);

												// Only the runnable posted for the last app, with
												// scanned equal to appsize, finishes the scan, and
												// only if no pause or stop came first. For example,
												// with appsize 3 it is the runnable whose scanned
												// value is 3.
												if (scanned == appsize && scanState == C_STATE_SCAN_RUNING) {
													not_complete = false;
													scan_app.setText(ac.getString(R.string.complete));
													app_scan_button.setText(R.string.scan);
													stop_icon.setBackgroundResource(R.drawable.btn_play);
													select_stop = 1;

													Log.d(TAG, "ShowListView called");
													ShowListView();
													// Set after the list is shown, so the next press of
													// the button starts a new scan instead of pausing.
													scanState = C_STATE_SCAN_COMPLETED;


													// The summary row puts the scan date in the name
													// column and "1" in the type column. Its column 6
													// value "-2" is not "-1", so the loop below inserts
													// it.
													insertStrings[0][1] = scan_date; // app
																						// 이름
													insertStrings[0][2] = " "; // app
																				// 아이콘
													insertStrings[0][3] = Integer.toString(1); // app
																								// 검출
																								// 이름
													insertStrings[0][4] = " "; // app
																				// 경로
													insertStrings[0][5] = " "; // app
																				// 퍼센트
													insertStrings[0][6] = "-2"; // app
																				// 악성퍼센트
													insertStrings[0][7] = " "; // app
																				// 권한
													insertStrings[0][8] = " "; // app
																				// 사이즈
													insertStrings[0][9] = scan_detail_date; // app
																							// 검사시간

													// 디비삽입
													for (int j = 0; j < appsize + 1; j++) {
														// Rows of clean apps hold "-1", and rows of apps
														// never checked hold null, so only the summary and
														// flagged rows reach the database. For example, with
														// appsize 5 and only app 2 flagged, rows 0 and 3 are
														// inserted.
														if (insertStrings[j][6] != null) {
															if (!insertStrings[j][6].equals("-1")) {
																insertDB(insertStrings[j]);
															}
														}

													}


													// 검색된 악성앱이 있을때, 없을때 엠티 리스트 처리용
													if (spy_total != 0) {
														// The bottom margin shrinks to 50 dp once there are
														// results; at density 3 that is 150 px.
														flipper.setVisibility(View.VISIBLE);
														emptyLayout.setVisibility(View.GONE);

														param = new LinearLayout.LayoutParams(
																LinearLayout.LayoutParams.WRAP_CONTENT,
																LinearLayout.LayoutParams.WRAP_CONTENT);
														// 50dp값을 픽셀값으로 변경
														int bottom_margin = Math.round(50 * dm.density);

														// 마진설정
														param.leftMargin = margin_left_right;
														param.rightMargin = margin_left_right;
														param.bottomMargin = bottom_margin;

														flipper.setLayoutParams(param);

														dialog1Btn = new CustomDialog1(ac,
																getResources().getString(R.string.found),
																getResources().getString(R.string.found_detail),
																getResources().getString(R.string.ok),
																dialogDismissListener);
														dialog1Btn.setCancelable(true);
														// The dialog is not shown when the activity is
														// already finishing.
														if (!isFinishing())
															dialog1Btn.show();

													} else {
														// Nothing was flagged. The message reports a failed
														// request if any check threw, and otherwise reports
														// that nothing was found.
														flipper.setVisibility(View.GONE);
														emptyLayout.setVisibility(View.VISIBLE);

														dialog1Btn = new CustomDialog1(ac,
																getResources().getString(R.string.notice),
																getResources().getString(check_failed ? R.string.request_failed : R.string.nofound_detail),
																getResources().getString(R.string.ok),
																dialogDismissListener);
														dialog1Btn.setCancelable(true);
														if (!isFinishing())
															dialog1Btn.show();

													}



													Log.d(TAG, "Scan success");
												}
											}
										});

									}
								}
							}

						}
					}
				});

				scanThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the date with zero padding and a localized weekday. Calendar.MONTH counts from 0, so
	 * one is added. For example, MONTH 8, DATE 5, hour 9, minute 3 and second 41 give
	 * ".../09/05(day) 09:03:41".
	 */
	public String dateCheck() {
		String date_check = "";
		Calendar c = Calendar.getInstance();

		int i_year = c.get(Calendar.YEAR);
		date_check = date_check + Integer.toString(i_year) + "/";
		int i_month = c.get(Calendar.MONTH);

		// MONTH는 0부터 시작하므로 표시할 월(i_month + 1) 기준으로 0을 채움
		if (i_month + 1 < 10) {
			date_check = date_check + "0" + Integer.toString((i_month + 1)) + "/";
		} else {
			date_check = date_check + Integer.toString((i_month + 1)) + "/";
		}

		int i_date = c.get(Calendar.DATE);

		if (i_date < 10) {
			date_check = date_check + "0" + Integer.toString(i_date);
		} else {
			date_check = date_check + Integer.toString(i_date);
		}

		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			date_check = date_check + "(" + getString(R.string.sunday) + ") ";
			break;
		case Calendar.MONDAY:
			date_check = date_check + "(" + getString(R.string.monday) + ") ";
			break;
		case Calendar.TUESDAY:
			date_check = date_check + "(" + getString(R.string.tuesday) + ") ";
			break;
		case Calendar.WEDNESDAY:
			date_check = date_check + "(" + getString(R.string.wednesday) + ") ";
			break;
		case Calendar.THURSDAY:
			date_check = date_check + "(" + getString(R.string.thurday) + ") ";
			break;
		case Calendar.FRIDAY:
			date_check = date_check + "(" + getString(R.string.friday) + ") ";
			break;
		case Calendar.SATURDAY:
			date_check = date_check + "(" + getString(R.string.saturday) + ") ";
			break;
		}

		int i_hour = c.get(Calendar.HOUR_OF_DAY);

		if (i_hour < 10) {
			date_check = date_check + "0" + Integer.toString(i_hour) + ":";
		} else {
			date_check = date_check + Integer.toString(i_hour) + ":";
		}

		int i_min = c.get(Calendar.MINUTE);

		if (i_min < 10) {
			date_check = date_check + "0" + Integer.toString(i_min) + ":";
		} else {
			date_check = date_check + Integer.toString(i_min) + ":";
		}

		int i_sec = c.get(Calendar.SECOND);

		if (i_sec < 10) {
			date_check = date_check + "0" + Integer.toString(i_sec);
		} else {
			date_check = date_check + Integer.toString(i_sec);
		}

		return date_check;
	}

	/**
	 * Binds a new adapter over the current list_view, so results added to a list created after the
	 * old adapter are displayed.
	 */
	public void ShowListView() {

		Log.d(TAG, "List Size : " + list_view.size());
		ArrayAdapter adapter = new CheckListAdapter(ac);
		adapter.notifyDataSetChanged();

		lv.setAdapter(adapter);
	}

	/**
	 * Renders one flagged app per row from the list_view reference taken at construction.
	 */
	class CheckListAdapter extends ArrayAdapter {
		Activity context;

		CheckListAdapter(Activity context) {
			super(context, R.layout.evrilin_scan_raw, list_view);

			this.context = context;
			Log.d(TAG, "list_view:" + list_view.size());

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// vo_global, row and the label fields are shared fields that each call overwrites; the
			// list calls getView only on the UI thread.
			vo_global = list_view.get(position);

			row = convertView;

			// A recycled row is reused, and a new row is inflated only when none is passed in.
			if (row == null) {
				inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.evrilin_scan_raw, null);
			}

			label = (TextView) ViewHolder.get(row, R.id.toptext);
			label2 = (TextView) ViewHolder.get(row, R.id.middletext);
			cure_icon = (ImageView) ViewHolder.get(row, R.id.app_icon);

			String appname = vo_global.getAppName();
			String apppath = vo_global.getAppPath();

			// Example: a 20-character name is shown as its first 16 characters plus "...".
			if (appname.length() > 16) { // 16글자 넘으면 잘라버림
				appname = appname.substring(0, 16) + "...";
			}

			if (apppath.length() > 25) {
				apppath = apppath.substring(0, 25) + "...";
			}


			label.setText(appname);
			label2.setText(apppath);

			cure_icon.setImageDrawable(vo_global.getAppIcon()); // 이미지
																// 아이콘 셋팅
			row.setId(position); // ID 지정

			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					ListVO list = list_view.get(id);
					detailView(list);
				}
			};

			row.setOnClickListener(listener); // 리스너 호출, setid 까지의 위치

			// 시스템 앱 경로 여부 확인 (결과는 사용하지 않음)
			String extra = vo_global.getAppPath();
			extra.substring(0, 8).equals("/system/");

			return row;
		}

	}

	/**
	 * Saves vo in detailvo for dialogDelListener. Selector 1 is the only value the scan in this
	 * activity assigns, so the spy type text is the one shown after a scan.
	 */
	void detailView(ListVO vo) { // 앱 세부정보 표시용
		detailvo = vo;
		String msgBoxMsg = "";

		msgBoxMsg = msgBoxMsg + getString(R.string.app_name) + " : " + vo.getAppName() + "\n";
		if (vo.getSelector() == 1) {
			msgBoxMsg = msgBoxMsg + getString(R.string.app_type) + " : " + getString(R.string.spy_app);
		} else if (vo.getSelector() == 2) {
			msgBoxMsg = msgBoxMsg + getString(R.string.app_type) + " : " + getString(R.string.virus_app);
		} else if (vo.getSelector() == 3) {
			msgBoxMsg = msgBoxMsg + getString(R.string.app_type) + " : " + getString(R.string.spy_app) + " "
					+ getString(R.string.virus_app);
		}


		dialog2Btn = new CustomDialog2(ac, vo.getAppName(), msgBoxMsg, ac.getString(R.string.done),
				dialogDismissListener, ac.getString(R.string.uninstall), dialogDelListener, vo.getAppIcon());
		dialog2Btn.setCancelable(true);
		dialog2Btn.show();

	}

	/**
	 * Paths beginning with "/system/" only show the system-app notice. Other apps get the platform
	 * uninstall screen, and the result comes back to onActivityResult.
	 */
	void appUninstall(String del_package_name, String path) {

		if (path.substring(0, 8).equals("/system/")) {
			systemAlert();

		} else {
			Intent intent = new Intent(Intent.ACTION_DELETE).setData(Uri.parse("package:" + del_package_name));
			startActivityForResult(intent, REQ_UNINSTALL);
		}
	}

	/**
	 * Returns true while the package is still installed; the lookup's not-found exception maps to
	 * false.
	 */
	boolean getApplicationInstalled(String APP_ID) {
		ApplicationInfo info = null;
		PackageManager mpackageManager;
		mpackageManager = ac.getPackageManager();

		try {
			info = mpackageManager.getApplicationInfo(APP_ID, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			info = null;
		}

		if (info != null) { // 삭제 실패
			return true;
		} else {
			return false; // 삭제 성공
		}
	}

	void systemAlert() {

		dialog1Btn = new CustomDialog1(ac, ac.getString(R.string.system), ac.getString(R.string.system_detail),
				ac.getString(R.string.ok), dialogDismissListener);
		dialog1Btn.setCancelable(true);
		dialog1Btn.show();
	}

	/**
	 * Closes whichever of the two dialogs exists; each field refers to the dialog most recently
	 * created.
	 */
	private View.OnClickListener dialogDismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialog1Btn != null)
				dialog1Btn.dismiss();
			if (dialog2Btn != null)
				dialog2Btn.dismiss();

		}

	};

	/**
	 * Uses the app saved by detailView, so it must be triggered from that method's dialog.
	 */
	private View.OnClickListener dialogDelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			appUninstall(detailvo.getAppPackageName(), detailvo.getAppPath());
			if (dialog2Btn != null)
				dialog2Btn.dismiss();
		}

	};

	private View.OnClickListener dialogWifiCheckListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Stores "N" for NET so that later starts skip the network question, then begins the
			// scan at once.
			handleDB.updateEvent("setting_flag", "N", "NET");
			first_check();
			if (dialog2Btn != null)
				dialog2Btn.dismiss();
		}

	};

	private View.OnClickListener dialogStartCheckListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Handler handler = new Handler();
			// After 500 ms, performClick runs the same state dispatch as a real tap, which starts
			// the scan from the waiting state.
			handler.postDelayed(() -> app_scan_button.performClick(), 500);
			if (dialog2Btn != null)
				dialog2Btn.dismiss();
		}

	};

	/**
	 * Sends the hex hash of the package name to the check endpoint and reads the reply. The first
	 * character is discarded, and a second character of '1' means flagged. At end of stream read
	 * returns -1, which casts to a non-'1' char, so the result is false. Reads time out after 3 s.
	 * Any exception returns false and sets check_failed.
	 */
	protected boolean checkSpy(String packageName) {
		boolean result = false;

		HashUtil hu = new HashUtil();
		try {
			String str = hu.getHashHexString(packageName); // package_name
															// 해쉬를 String
															// 형태로 변환해서 str에
															// 저장.


			String urlString = System.getProperty("evrilin.check_server", "https://appcheck.example") + "/hash_check.php?data=" + str;

			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(1000 * 3);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));

			reader.read();
			char isSpyApp = (char) reader.read();
			reader.close();
			connection.disconnect();

			if (isSpyApp == '1') { // 0은 안들어있음. 1은 들어있음
				result = true;

			}

		} catch (Exception e) {
			Log.d(TAG, "error : " + e);
			e.printStackTrace();
			check_failed = true;
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 99999 and 99998 are compared as they stand; every other combination falls through to the
		// request-code check.
		if ((resultCode != 99999) || (requestCode != 99998)) {
			if (requestCode == REQ_UNINSTALL) {
				int i = 0;
				for (; i < list_view.size(); i++) {
					if (getApplicationInstalled(list_view.get(i).getAppPackageName()) == false) {
						// The index is decremented so that the element shifted into this slot is
						// checked next. For example, in [A, B, C] with A gone, i goes to -1 and
						// then to 0, which checks B.
						list_view.remove(i--);
					}
				}

				ShowListView();
			} else {

				Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			}
		}
	}

	/**
	 * Copies columns 1 to 9 of one row into the checkList table; column 0 is ignored. A new helper
	 * is opened for each row and closed in finally. On any error the exception is printed and that
	 * row is not written.
	 */
	private void insertDB(String[] strings) {
		try {

			events = new EventsData(this);
			SQLiteDatabase db = events.getWritableDatabase();
			ContentValues values = new ContentValues();

			Log.d(TAG, "insert app name : " + strings[1]);
			values.put("app_name", strings[1]);
			values.put("app_icon", strings[2]);
			values.put("app_type", strings[3]);
			values.put("app_location", strings[4]);
			values.put("app_percent", strings[5]);
			values.put("app_spy_percent", strings[6]);
			values.put("app_permisson", strings[7]);
			values.put("app_size", strings[8]);
			values.put("app_scan_date", strings[9]);

			db.insert("checkList", null, values);

		} catch (Exception e) {
			System.out.println(e);
		} finally {
			if (events != null) {
				events.close();
			}

		}

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "destroy");

		super.onDestroy();
		// Releases a paused worker and makes it skip the remaining apps.
		stopScan();

		Log.d(TAG, "Destroying helper.");
	}

	@Override
	public void onBackPressed() {
		// Clearing the task and starting a new one makes the front screen the only activity in its
		// task, and this screen finishes.
		Intent backIntent = new Intent(this, EvriLinFront.class);
		backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(backIntent);
		finish();

	}
}
