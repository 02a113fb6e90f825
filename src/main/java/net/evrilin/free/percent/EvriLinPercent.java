/*
 * Scans the device's downloaded third-party apps, rates each with a danger percentage from a
 * remote heuristic service, lists them highest first, and lets the user inspect or uninstall each
 * one. The scan button and the stop icon drive a state machine held in scanState (waiting,
 * running, paused, completed). firstcheck prepares the list area and calls startScan, which
 * gathers the apps and starts a worker thread. That thread blocks on lock while paused, fills one
 * ListVO per app through checkHeuristic's POST, and posts progress to the main thread; the
 * runnable for the last app completes the scan and shows the sorted list. Tapping a row opens
 * detailView, whose dialog depends on the percent, and uninstalls come back through
 * onActivityResult.
 */
package net.evrilin.free.percent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.evrilin.free.R;
import net.evrilin.free.EvriLin;
import net.evrilin.free.EvriLinFront;
import net.evrilin.free.common.ApplicationList;
import net.evrilin.free.common.Database.HandleDB;
import net.evrilin.free.common.Dialog.CustomDialog1;
import net.evrilin.free.common.Dialog.CustomDialog2;
import net.evrilin.free.common.Dialog.CustomDialog3;
import org.apache.commons.codec.binary.Hex;
import net.evrilin.free.common.ListVO;
import net.evrilin.free.common.ViewHolder;

public class EvriLinPercent extends Activity {
	/**
	 * Request code for the system uninstall screen, matched in onActivityResult.
	 */
	private static final int REQ_UNINSTALL            =          1;
	
	private static final int MENU_OPTIONS_BASE        = 0;
	private final String TAG = getClass().getSimpleName();
	
	int size;
	int height;
	/**
	 * Transitions: waiting or completed becomes running through firstcheck, running becomes paused
	 * in pauseScan, paused becomes running in resumeScan, running becomes completed in the last
	 * app's posted runnable, and stopScan sets waiting from any state.
	 */
	public static final int C_STATE_SCAN_WAITING = 1;
	public static final int C_STATE_SCAN_RUNING = 2;
	public static final int C_STATE_SCAN_PAUSED = 3;
	public static final int C_STATE_SCAN_COMPLETED = 4;
	private int app_count = 0;
	private int appsize = 0;
	/**
	 * Replaced on each startScan; the worker thread reads apps from it by index up to appsize.
	 */
	private static List<ApplicationInfo> appList;
	public static final int FILTER_APPS_THIRD_PARTY = 0x02;
	/**
	 * package_name is written by the worker on each pass; show_package_name is written only by the
	 * posted UI runnable.
	 */
	String package_name = "", show_package_name = "";
	String app_name = "";
	String app_path = "";
	/**
	 * Kept in a field so that the catch path of checkHeuristic can resend the same hex request as
	 * a GET.
	 */
	String client_request = "";
	
	String[] requestedPermissions;
	PackageInfo packageInfo;
	int app_versioncode = 0;
	
	PackageManager pm;
	
	private AdView mAdView;
	
	/**
	 * The worker waits on this monitor while paused; resumeScan and stopScan call notifyAll on it
	 * to release the worker.
	 */
	private final Object lock = new Object();
	
	/* UI */
	ImageView cure_icon;
	Button stop_icon;
	
	Button app_scan_button;
	LinearLayout.LayoutParams param;
	LinearLayout emptyLayout;
	TextView label, label2, label3, scan_app;
	private Drawable app_icon;
	/*
	 * 현재 선택된 버튼이 무엇인지 체크하는 변수
	 * 0 : stop, 1 : start
	 * */
	int select_stop = 1;
	/**
	 * Created during construction on the main thread, so its posts run on the UI thread that owns
	 * the views.
	 */
	private Handler mHandler = new Handler();
	/* UI */
	
	private CustomDialog1 dialog1Btn;
	private CustomDialog2 dialog2Btn;
	private CustomDialog3 dialog3Btn;
	
	/*
	 * ArrayList for adapter data
	 * */
	protected ArrayList<ListVO> list_view = new ArrayList<ListVO>();
	/**
	 * The item bound by the most recent getView call.
	 */
	ListVO vo_global = new ListVO();
	/**
	 * The item last opened in detailView; dialogDelListener uninstalls this item's package.
	 */
	ListVO detailvo;
	/** LAYOUT **/
	LayoutInflater inflater;
	View row;
	public ListView lv;
	/** LAYOUT **/
	
	boolean not_complete = true;
	
	Activity ac = this;
	Thread scanThread;
	private DisplayMetrics dm;
	
	private ProgressBar mProgress;
	private RewardedAd rewardedAd;
	private HandleDB handleDB;
	
	/* The scan thread is paused and resumed through lock */
	boolean isPaused = false;
	/* Set when a heuristic server request of this scan failed */
	boolean check_failed = false;
	public int scanState = C_STATE_SCAN_WAITING;
	
	/**
	 * Wires the views and the database helper, loads one rewarded ad, and sets the scan controls'
	 * listeners before offering to start a scan.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ac = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evrilin_percent);
		
		mProgress = findViewById(R.id.scan_progressbar);
		
		stop_icon = findViewById(R.id.stop_icon);
		scan_app = findViewById(R.id.scan_app);
		
		handleDB = new HandleDB(this);
		
		app_scan_button = findViewById(R.id.per_scan_button);
		
		lv = findViewById(R.id.spy_list);
		emptyLayout = findViewById(R.id.emptyLayout);
		
		pm = getPackageManager();
		
		// The empty callback means the load below is issued without waiting for initialization to
		// finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// On success the ad is kept in rewardedAd; on failure rewardedAd is null, so every show
		// call below is skipped.
		RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
				adRequest, new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						rewardedAd = null;
					}
					
					@Override
					public void onAdLoaded(RewardedAd r) {
						rewardedAd = r;
					}
				});
		
		// Each branch acts on the current state. In the waiting and completed branch and in the
		// running branch the ad is shown first; in the paused branch the scan resumes before the
		// ad. Any exception only shows the delay toast.
		app_scan_button.setOnClickListener(view -> {
			if (scanState == C_STATE_SCAN_WAITING || scanState == C_STATE_SCAN_COMPLETED) {
				try {
					if (rewardedAd != null) {
						rewardedAd.show(this, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
							}
						});
					}
					
					//network 없으면 SKIP
					if (handleDB.getCheck("NET").equals("N") || networkCheck()) {
						firstcheck();
					}
					
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.ad_function_delay), Toast.LENGTH_LONG).show();
				}
				
			} else if (scanState == C_STATE_SCAN_RUNING) {
				try {
					if (rewardedAd != null) {
						rewardedAd.show(this, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
							}
						});
					}
					
					pauseScan();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.ad_function_delay), Toast.LENGTH_LONG).show();
				}
				
			} else if (scanState == C_STATE_SCAN_PAUSED) {
				try {
					resumeScan();
					
					if (rewardedAd != null) {
						rewardedAd.show(this, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
							}
						});
					}
					
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.ad_function_delay), Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		
		// Only recolors the button while it is pressed; returning false lets the click listener
		// still receive the tap.
		app_scan_button.setOnTouchListener((view, motionEvent) -> {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				app_scan_button.setBackgroundColor(Color.parseColor("#91AB20"));
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				app_scan_button.setBackgroundColor(Color.parseColor("#AAC925"));
			}
			return false;
		});
		
		// Same state handling as the scan button, but no ad is shown.
		stop_icon.setOnClickListener(view -> {
			if (scanState == C_STATE_SCAN_WAITING || scanState == C_STATE_SCAN_COMPLETED) {
				if (handleDB.getCheck("NET").equals("N") || networkCheck()) {
					firstcheck();
				}
			} else if (scanState == C_STATE_SCAN_RUNING) {
				pauseScan();
			} else if (scanState == C_STATE_SCAN_PAUSED) {
				resumeScan();
			}
		});
		
		Log.d(TAG, "Percent Called");
		
		// A new instance starts with an empty list, so on creation the start prompt appears after
		// 1500 ms.
		if (list_view.size() == 0) {
			Handler askHandler = new Handler();
			askHandler.postDelayed(() -> {
				askStart();
			}, 1500);
			
		}
		
		
	}
	
	/**
	 * Dismissing an existing dialog2Btn first keeps only one two-button dialog on screen. OK runs
	 * dialogStartCheckListener.
	 */
	public void askStart() {
		
		if (dialog2Btn != null)
			dialog2Btn.dismiss();
		dialog2Btn = new CustomDialog2(ac, ac.getString(R.string.dialog_title_startCheck),
				ac.getString(R.string.dialog_content_startCheck),
				ac.getString(R.string.ok), dialogStartCheckListener, ac.getString(R.string.cancel),
				dialogDismissListener);
		dialog2Btn.setCancelable(true);
		dialog2Btn.show();
		
		
	}
	
	
	/**
	 * Whatever resultCode the uninstall screen returns, entries whose package is no longer
	 * installed are removed. The i-- revisits the slot that the next element shifted into; for
	 * example, with [A, B, C] and B gone, i drops back to 0 and then moves to 1, which is now C.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_UNINSTALL:
				for (int i = 0; i < list_view.size(); i++) {
					if (getApplicationInstalled(list_view.get(i).getAppPackageName()) == true) {
						// Do Nothing
					} else {
						list_view.remove(i--);
					}
				}
				ShowListView();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/*
	 *  Check that app is installed or not
	 *  return : true(install), false(not install)
	 */
	boolean getApplicationInstalled(String package_name) {
		PackageManager mPackageManager = ac.getPackageManager();
		ApplicationInfo mAppInfo = null;
		try {
			mAppInfo = mPackageManager.getApplicationInfo(package_name, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			mAppInfo = null;
		}
		if (mAppInfo == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * background_setting must run before the scan because it sets dm, which the completion step
	 * reads for the density. resumeScan wakes any waiting worker and sets running before startScan
	 * begins.
	 */
	public void firstcheck() {
		Log.d(TAG, "Firstcheck");
		background_setting(); // list background setting
		resumeScan();
		startScan();
	}
	
	/**
	 * Setting waiting makes any running scan loop skip its remaining apps; a paused one is woken
	 * to do so.
	 */
	void stopScan() {
		scan_app.setText(getString(R.string.stop));
		app_scan_button.setText(R.string.scan);
		stop_icon.setBackgroundResource(R.drawable.btn_play);
		select_stop = 1;
		scanState = C_STATE_SCAN_WAITING;
		// notifyAll is called while holding lock, as wait and notify require.
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	/**
	 * Runs on the UI thread. It collects the app list here, and the worker thread then does the
	 * per-app network work.
	 */
	void startScan() {
		mProgress.setProgress(0);
		stop_icon.setEnabled(true);
		
		app_scan_button.setText(R.string.stop);
		stop_icon.setBackgroundResource(R.drawable.btn_palse);
		select_stop = 0;
		// Listview Clear
		CheckListAdapter refresh = new CheckListAdapter(ac);
		refresh.clear();
		lv.setAdapter(refresh);
		
		scanState = C_STATE_SCAN_RUNING;
		
		list_view = new ArrayList<>();
		
		if (rewardedAd != null) {
			rewardedAd.show(EvriLinPercent.this, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(RewardItem rewardItem) {
				}
			});
		}
		
		try {
			if (scanState == C_STATE_SCAN_RUNING) {
				ApplicationList mApplications = new ApplicationList(ac);
				// appsize is fixed here for the whole scan and also sets the progress bar's
				// maximum.
				appList = mApplications.getDownloadInstalledApps(FILTER_APPS_THIRD_PARTY);
				appsize = appList.size();
				// Reset for each scan; checkHeuristic sets it on failure, and the completion
				// dialog picks its message from it.
				check_failed = false;
				
				mProgress.setMax(appsize);
				
				scanThread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						if (scanState == C_STATE_SCAN_RUNING) {
							Log.d(TAG, "total : " + appsize);
							// The loop counter is the shared field app_count. Each pass hands its
							// count to the posted UI runnable, which spots the last app by it.
							for (app_count = 0; app_count < appsize; app_count++) {
								
								// The worker waits only if the state is paused when the pass
								// begins. After stopScan wakes it, the state is waiting, so every
								// later pass does nothing and the loop runs out.
								synchronized (lock) {
									if (scanState == C_STATE_SCAN_PAUSED) {
										try {
											lock.wait();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								
								// In any state other than running the whole pass is skipped,
								// including its progress post.
								if (scanState == C_STATE_SCAN_RUNING) {
									package_name = appList.get(app_count).packageName;
									
									// Skip this app's own package; its pass still posts its progress
									if (!package_name.equals(getPackageName())) {
										Log.d(TAG, "PACKAGE NAME : " + package_name);
										
										app_icon = appList.get(app_count).loadIcon(getPackageManager());
										app_name = appList.get(app_count).loadLabel(pm).toString();
										app_path = appList.get(app_count).publicSourceDir;
										
										try {
											packageInfo = pm.getPackageInfo(package_name, PackageManager.GET_PERMISSIONS);
											requestedPermissions = packageInfo.requestedPermissions;
											app_versioncode = packageInfo.versionCode;
										} catch (PackageManager.NameNotFoundException e) {
											e.printStackTrace();
										}
										
										ListVO vo = new ListVO();
										vo.setAppName(app_name);
										vo.setAppPath(app_path);
										vo.setAppIcon(app_icon);
										vo.setAppPackageName(package_name);

										/*
										 * check permission using heuristic
										 * data
										 */
										vo.setAppPermissionList(requestedPermissions);
										vo.setVersionCode(app_versioncode);
										// This is a blocking network call on the worker thread. It
										// returns the same ListVO with its fields filled in.
										vo = checkHeuristic(vo);
										list_view.add(vo);
									}
										
									// The state is checked again after the request, so a pause or
									// stop during the request suppresses this pass's UI update.
									if (scanState == C_STATE_SCAN_RUNING) {
										
										// The count starts at one; for example, the first pass of
										// 40 apps shows 1 of 40.
										mProgress.setProgress((app_count + 1));
										// This runnable keeps the package and the count of its
										// pass, since the loop goes on before the main thread runs it.
										final int scanned = app_count + 1;
										final String scanned_package = package_name;
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												
												// A name longer than 20 characters is cut to 20 with
												// "..." added, so a 25-character package shows as 23
												// characters.
												if (scanned_package.length() > 20) {
													
													show_package_name = scanned_package.substring(
															0,
															20);
													show_package_name = show_package_name
															+ "...";
												} else {
													show_package_name = scanned_package;
												}
												scan_app.setText(show_package_name);
												
												// The block runs only for the last app's pass, and only
												// while the state is still running. It sets completed,
												// so it runs at most once per scan.
												if (scanned == appsize && scanState == C_STATE_SCAN_RUNING) { // Last
													param = new LinearLayout.LayoutParams(
															LinearLayout.LayoutParams.WRAP_CONTENT,
															LinearLayout.LayoutParams.WRAP_CONTENT);
													// A margin of 50 dp converted to pixels, for example
													// 100 px at density 2.0. This replaces the large
													// margin set by background_setting.
													int resize = Math.round(50 * dm.density);
													param.bottomMargin = resize;
													
													lv.setLayoutParams(param);
													emptyLayout.setVisibility(View.INVISIBLE);
													
													not_complete = false;
													scan_app.setText(ac.getString(R.string.complete));
													
													app_scan_button.setText(R.string.scan);
													stop_icon.setBackgroundResource(R.drawable.btn_play);
													select_stop = 1;
													ShowListView();
													// Set after the list is shown, so the running check
													// above blocks any second run of this block.
													scanState = C_STATE_SCAN_COMPLETED;
													
													dialog1Btn = new CustomDialog1(ac,
															ac.getString(R.string.notice),
															ac.getString(check_failed ? R.string.request_failed : R.string.scan_finish),
															ac.getString(R.string.ok),
															dialogDismissListener);
													dialog1Btn.setCancelable(true);
													dialog1Btn.show();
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
	 * Only the state is set here. The worker notices it at the start of its next pass, so a
	 * request already in progress finishes first.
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
	 * notifyAll is called before the state changes, but the woken worker cannot take the lock back
	 * until this block exits. By then the state is already running.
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
	
	/*
	 * ListView background setting
	 * */
	public void background_setting() {
		// Device ScrollView Size
		param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		dm = getApplicationContext().getResources().getDisplayMetrics();
		height = dm.heightPixels;
		
		size = Math.round(height * dm.density);
		param.bottomMargin = size;
		lv.setLayoutParams(param);
	}
	
	/*
	  check network
	 */
	public boolean networkCheck() {
		boolean wifiCheck = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			State mobile = mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();
			
			// ** 와이파이 상태 측정
			State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if ((wifi != State.CONNECTED) && (wifi != State.CONNECTING)) {// // wifi 안 켜진 상태
				if ((mobile == State.CONNECTED) || (mobile == State.CONNECTING)) { //2G or 3G
					
					dialog2Btn = new CustomDialog2(ac, ac.getString(R.string.wifi_question), ac.getString(R.string.wifi_question_desc),
							ac.getString(R.string.ok), dialogWifiCheckListener, ac.getString(R.string.cancel), dialogDismissListener);
					dialog2Btn.setCancelable(true);
					dialog2Btn.show();
					
					Log.d(TAG, "wificheck1 : false");
					
					wifiCheck = false;
					
				} else {
					dialog1Btn = new CustomDialog1(ac, ac.getString(R.string.scan_question), ac.getString(R.string.scan_question_desc),
							ac.getString(R.string.ok), dialogDismissListener);
					dialog1Btn.setCancelable(true);
					dialog1Btn.show();
				}
				
			} else {
				wifiCheck = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, "wificheck3 : " + wifiCheck);
		
		return wifiCheck;
	}
	
	/*
	  Heuristic scanning
	 */
	protected ListVO checkHeuristic(ListVO appInfoVO) {
		HttpURLConnection con = null;
		BufferedReader br = null;
		String result = "";
		
		
		try {
			String language = ac.getResources().getConfiguration().locale.getLanguage();
			
			String permissionList = "";
			String[] appPermissions = appInfoVO.getappPermissionList();
			
			// -- when get Gargabe permission
			if (appPermissions != null) {
				for (int i = 0; i < appInfoVO.getappPermissionList().length; i++) {
					permissionList += "," + appInfoVO.getappPermissionList()[i]; // line area
				}
			}
			// -- when get Gargabe permission
			
			client_request = appInfoVO.getAppPackageName() + "," + appInfoVO.getAppName() + "," + language + permissionList;
			
			client_request = client_request.replaceAll("\n", " ");
			// The hex text contains only the digits 0-9 and a-f, so the form body needs no further
			// encoding.
			client_request = Hex.encodeHexString(client_request.getBytes());
			String postData = "client_request=" + client_request;
			
			URL url = new URL(System.getProperty("evrilin.api_server", "https://api.example") + "/heuristic_post.php");
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setReadTimeout(3000);
			
			OutputStream outputStream = con.getOutputStream();
			outputStream.write(postData.getBytes("UTF-8"));
			outputStream.flush();
			outputStream.close();
			
			InputStream in = con.getInputStream();
			br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuffer buf = new StringBuffer();
			int c;
			while((c = br.read()) != -1) {
				buf.append((char)c);
			}
			
			br.close();
			result = buf.toString();
			
			// For example, a reply made of the mark followed by "45~Reads contacts" gives 45 and
			// the description "Reads contacts".
			String[] suspicious = result.split("~");
			
			int percent = 0;
			try {
				byte[] tempBuff_Byte = suspicious[0].getBytes();
				StringBuffer tempBuff_String = new StringBuffer();
				// Keep the bytes after the byte order mark's three, and parse those
				for (int i = 0; i < tempBuff_Byte.length; i++) {
					if (i > 2) {
						tempBuff_String.append((char) tempBuff_Byte[i]);
					}
				}
				// If nothing is left after dropping the first three bytes, the percent parses as
				// 0. A non-numeric value throws, and the catch keeps the percent at 0.
				if (tempBuff_String.toString().equals("")) {
					tempBuff_String.append("0");
				}
				percent = Integer.parseInt(tempBuff_String.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			appInfoVO.setDangerPersent(percent);
			// A reply without a "~" part leaves the percent forced to 0 and sets no description.
			if (suspicious.length >= 2) {
				appInfoVO.setDescription(suspicious[1]);
			} else {
				appInfoVO.setDangerPersent(0);
			}
		} catch (Exception e) {
			// After any failure the same hex request is sent as a GET and only the reply is
			// logged. The ListVO goes back without a percent or description from this call, and
			// the scan's end notice tells of the failure.
			e.printStackTrace();
			check_failed = true;
			try {
				URL url2 = new URL(System.getProperty("evrilin.api_server", "https://api.example") + "/heuristic_test.php?client_request=" + client_request);
				HttpURLConnection exception_con = (HttpURLConnection) url2.openConnection();
				exception_con.setReadTimeout(3000);
				Reader exception_reader = new InputStreamReader(exception_con.getInputStream(), "UTF-8");
				BufferedReader br2 = new BufferedReader(exception_reader);
				String exception_result = "";
				
				StringBuffer buf2 = new StringBuffer();
				int c2;
				while ((c2 = br2.read()) != -1) {
					buf2.append((char) c2);
				}
				br2.close();
				exception_result = buf2.toString();
				Log.d(TAG, "EXCEPTION RESP : " + exception_result);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} finally {
			// Also closes a reply stream that a failed read left open.
			if (con != null) {
				con.disconnect();
			}
		}
		
		
		return appInfoVO;
	}
	
	/**
	 * Sorts list_view in place by dangerPersent, highest first; for example, 10, 45, 0 becomes 45,
	 * 10, 0. Collections.sort is stable, so equal percents keep their scan order.
	 */
	public void sortPercent() {
		
		Collections.sort(list_view, new Comparator<ListVO>() {
			@Override
			public int compare(ListVO entry1, ListVO entry2) {
				return Integer.compare(entry2.dangerPersent, entry1.dangerPersent);
			}
		});
	}
	
	/*
	  show ListView
	 */
	public void ShowListView() {
		Log.d(TAG, "List Size : " + list_view.size());
		
		sortPercent();
		CheckListAdapter refresh = new CheckListAdapter(ac);
		refresh.notifyDataSetChanged();
		lv.setAdapter(refresh);
	}
	
	// ** Start Custom list View Adapter class
	class CheckListAdapter extends ArrayAdapter {
		Activity context;
		
		CheckListAdapter(Activity context) {
			super(context, R.layout.evrilin_percent_raw, list_view);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's views are held in shared fields, which are overwritten on each call.
			vo_global = list_view.get(position);
			
			Log.d(TAG, "getView :" + vo_global.getAppName());
			
			row = convertView;
			if (row == null) {
				inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.evrilin_percent_raw,
						null);
			}
			label = (TextView) ViewHolder.get(row, R.id.toptext);
			label2 = (TextView) ViewHolder.get(row, R.id.middletext);
			label3 = (TextView) ViewHolder.get(row, R.id.persent);
			cure_icon = (ImageView) ViewHolder.get(row, R.id.app_icon);
			
			String checkName = vo_global.getAppName();
			String location = vo_global.getAppPath();
			
			// A missing APK path falls back to the app name.
			if (location == null) {
				location = checkName;
			}
			
			int percent = vo_global.getDangerPersent();
			String printName = "", printLocation = "", printPercent = percent + "%";
			
			// Names longer than 16 characters and paths longer than 25 are cut and given "...".
			if (checkName.length() > 16) {
				printName = checkName.substring(0, 16) + "...";
			} else
				printName = checkName;
			
			if (location.length() > 25) {
				printLocation = location.substring(0, 25) + "...";
			} else
				printLocation = location;
			
			
			label.setText(printName);
			label2.setText(printLocation);
			label3.setText(printPercent);
			
			cure_icon.setImageDrawable(vo_global.getAppIcon());
			cure_icon.setMaxHeight(35);
			// The row's id holds its position, so the click listener can read the matching item
			// from list_view.
			row.setId(position);
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					detailvo = list_view.get(v.getId());
					detailView(detailvo);
				}
			});
			return (row);
		}
	}
	
	/**
	 * Builds the title "name - percent%" and a body with the app's name, size and description,
	 * then picks the dialog by the percent.
	 */
	void detailView(ListVO vo) {
		detailvo = vo;
		// ** PARAMETER
		String title, inspection_result, app_name, app_size;
		// ** PARAMETER
		
		// ** File Instance
		File path = new File(vo.getAppPath());
		// ** File Instance
		
		// ** app size check
		float app_totalsize = 0;
		String temp_size = "";
		
		if (path.exists()) {
			// Bytes to megabytes, rounded to three decimals; commas become dots so that parseFloat
			// accepts locales that use a decimal comma. For example, 5242880 bytes gives 5.000 and
			// is shown as "5.0MB".
			float size1 = path.length() / 1024.0F;
			size1 = size1 / 1024.0F;
			DecimalFormat df = new DecimalFormat("0.000");
			temp_size = df.format(size1);
			temp_size = temp_size.replaceAll(",", ".");
			app_totalsize = Float.parseFloat(temp_size);
		}
		// ** app size check
		
		// ** TITLE
		title = vo.getAppName() + " - " + vo.getDangerPersent() + "%";
		// ** TITLE
		
		// ** CONTENTS
		app_name = ac.getString(R.string.app_name) + " : " + vo.getAppName().replaceAll("\n", " ") + "\n";
		app_size = app_name + ac.getString(R.string.app_size) + " : "
				+ String.format("%.1f", app_totalsize) + "MB" + "\n";
		
		inspection_result = app_size;

		//Hex Data
		if (vo.getDescription() != null && !vo.getDescription().equals("null")) {
			inspection_result += "* " + vo.getDescription();
		}
		
		// Drops the last character of the body, which is the trailing newline when there is no
		// description. Every comma in the whole body, including any in the app name, then starts a
		// new "* " line.
		inspection_result = inspection_result.substring(0,
				inspection_result.length() - 1);
		inspection_result = inspection_result.replaceAll(",", "\n* ");
		// ** CONTENTS
		
		// ** DIALOG
		int danger_percent = vo.getDangerPersent();
		
		/** SAFE 0% **/
		if (danger_percent == 0) {
			dialog1Btn = new CustomDialog1(ac, title, inspection_result,
					ac.getString(R.string.ok), dialogDismissListener, vo.getAppIcon());
			dialog1Btn.setCancelable(true);
			dialog1Btn.show();
		}
		/** SAFE 0% **/
		
		/** CAUTION 1% ~ 29% **/
		if (danger_percent > 0 && danger_percent < 30) {
			dialog2Btn = new CustomDialog2(ac, title, inspection_result,
					ac.getString(R.string.ok), dialogDismissListener, ac.getString(R.string.uninstall),
					dialogDelListener, vo.getAppIcon());
			
			dialog2Btn.setCancelable(true);
			dialog2Btn.show();
		}
		/** CAUTION 1% ~ 29% **/
		
		/** DANGER 30% **/
		if (danger_percent >= 30) {
			dialog3Btn = new CustomDialog3(ac, title, inspection_result,
					ac.getString(R.string.ok), dialogDismissListener, ac.getString(R.string.uninstall),
					dialogDelListener, ac.getString(R.string.analysis), dialogAnlListener, vo.getAppIcon());
			
			dialog3Btn.setCancelable(true);
			dialog3Btn.show();
		}
		/** DANGER 30% **/
		
		// ** DIALOG
	}
	
	// Custom Dialog Delete Listener
	private android.view.View.OnClickListener dialogDelListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			appUninstall(detailvo.getAppPackageName());
			
			if (dialog2Btn != null)
				dialog2Btn.dismiss();
			if (dialog3Btn != null)
				dialog3Btn.dismiss();
		}
	};
	
	/**
	 * Stores the choice to scan without Wi-Fi through handleDB, starts the scan at once, and
	 * closes the dialog.
	 */
	private android.view.View.OnClickListener dialogWifiCheckListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			//network에 관계 없이 scan할래
			handleDB.updateEvent("setting_flag", "N", "NET");
			firstcheck();
			if (dialog2Btn != null)
				dialog2Btn.dismiss();
			if (dialog3Btn != null)
				dialog3Btn.dismiss();
		}
	};
	
	/**
	 * Shared by all the dialogs; it closes each one that exists.
	 */
	private android.view.View.OnClickListener dialogDismissListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			if (dialog1Btn != null) {
				dialog1Btn.dismiss();
			}
			if (dialog2Btn != null) {
				dialog2Btn.dismiss();
			}
			if (dialog3Btn != null) {
				dialog3Btn.dismiss();
			}
			
		}
	};
	
	/**
	 * Opens EvriLin with check set to "2" and finishes this screen.
	 */
	private android.view.View.OnClickListener dialogAnlListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(ac, EvriLin.class);
			intent.putExtra("check", "2");
			startActivity(intent);
			finish();
		}
	};
	
	/**
	 * Clicks the scan button after 500 ms, so the start goes through the same state branch and ad
	 * display as a tap on the button.
	 */
	private android.view.View.OnClickListener dialogStartCheckListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			Handler handler = new Handler();
			handler.postDelayed(() -> {
				app_scan_button.performClick();
			},500);
			
			if (dialog2Btn != null) {
				dialog2Btn.dismiss();
			}
		}
	};
	
	
	/*
	 * app uninstall
	 */
	void appUninstall(String packagename) {
		Log.d(TAG, "Package : " + packagename);
		Intent intent = new Intent(Intent.ACTION_DELETE).setData(Uri.parse("package:" + packagename));
		startActivityForResult(intent, REQ_UNINSTALL);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopScan();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent(this, EvriLinFront.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
}
