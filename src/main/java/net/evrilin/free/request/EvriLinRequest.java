/*
 * Lists every installed third-party app except this one and, on a tap, offers to send that app for
 * analysis. onCreate fills list_view, and CheckListAdapter renders it, so both work on the same
 * list. A row tap goes to requestView, which keeps the app in detailvo and opens the request
 * dialog. Agreeing hands detailvo to a background thread that calls sendRequest. The result comes
 * back through mHandler to showReceipt on the main thread. Both dialogs share one dismiss
 * listener, which closes whichever of them exists.
 */
package net.evrilin.free.request;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.evrilin.free.R;
import net.evrilin.free.common.ApplicationList;
import net.evrilin.free.common.Dialog.CustomDialog1;
import net.evrilin.free.common.Dialog.CustomDialogRequest;
import net.evrilin.free.common.HashUtil;
import net.evrilin.free.common.ListVO;
import net.evrilin.free.common.ViewHolder;
import org.apache.commons.codec.binary.Hex;

/**
 * Tab 3: lists the installed third-party apps. Tapping one asks whether to send it for analysis;
 * agreeing posts it to the api server off the main thread and shows the receipt number.
 */
public class EvriLinRequest extends Activity {
	/**
	 * Tag for the Log.d lines in sendRequest.
	 */
	private final String TAG = getClass().getSimpleName();

	ImageView help_btn;
	public ListView lv;
	LinearLayout emptyLayout;
	LayoutInflater inflater;

	/**
	 * The adapter is built on this very list, so its row count is the number of apps added in
	 * onCreate.
	 */
	protected ArrayList<ListVO> list_view = new ArrayList<ListVO>();
	ListVO detailvo;
	Activity ac = this;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on that thread. That is where showReceipt must run to create dialogs.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Stays null until the first receipt arrives, which is why the dismiss listener checks it for
	 * null.
	 */
	private CustomDialog1 dialog1Btn;
	private CustomDialogRequest dialogRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ac = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evrilin_request);

		help_btn = findViewById(R.id.help_btn);
		lv = findViewById(R.id.spy_list);
		emptyLayout = findViewById(R.id.emptyLayout);

		help_btn.setOnClickListener(view -> {
			Intent intent = new Intent(ac, EvriLinRequestHelp.class);
			intent.putExtra("byButton", "Y");
			startActivity(intent);
		});

		// Every installed third-party app but this one
		for (ApplicationInfo app : new ApplicationList(ac).getDownloadInstalledApps(ApplicationList.FILTER_APPS_THIRD_PARTY)) {
			// Skips this app's own package, so it can never be sent for analysis.
			if (app.packageName.equals(getPackageName())) {
				continue;
			}
			ListVO vo = new ListVO();
			vo.setAppName(app.loadLabel(getPackageManager()).toString());
			vo.setAppPath(app.publicSourceDir);
			vo.setAppIcon(app.loadIcon(getPackageManager()));
			vo.setAppPackageName(app.packageName);
			list_view.add(vo);
		}

		// With no third-party apps, the list is hidden and emptyLayout is shown instead, and no
		// adapter is ever set.
		if (list_view.size() == 0) {
			lv.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			lv.setAdapter(new CheckListAdapter(ac));
		}
	}

	class CheckListAdapter extends ArrayAdapter<ListVO> {
		Activity context;

		CheckListAdapter(Activity context) {
			super(context, R.layout.evrilin_scan_raw, list_view);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListVO vo = list_view.get(position);
			View row = convertView;
			// A new row is inflated only when there is no recycled one. ViewHolder then caches the
			// row's child lookups in its tag.
			if (row == null) {
				inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.evrilin_scan_raw, null);
			}
			((TextView) ViewHolder.get(row, R.id.toptext)).setText(vo.getAppName());
			((TextView) ViewHolder.get(row, R.id.middletext)).setText(vo.getAppPath());
			((ImageView) ViewHolder.get(row, R.id.app_icon)).setImageDrawable(vo.getAppIcon());
			// Hidden on every bind, recycled rows included, so this row layout never shows that
			// image on this screen.
			ViewHolder.get(row, R.id.spy_app_image).setVisibility(View.GONE);
			// The listener is replaced on each bind, so a recycled row opens the dialog for the
			// app now at its position, not the one it first showed.
			row.setOnClickListener(v -> requestView(vo));
			return row;
		}
	}

	void requestView(ListVO vo) {
		// Kept in a field because dialogAgreeListener is created once and takes no argument naming
		// the app.
		detailvo = vo;
		dialogRequest = new CustomDialogRequest(ac, vo.getAppName(), ac.getString(R.string.request_content),
				ac.getString(R.string.agree), dialogAgreeListener, ac.getString(R.string.later), dialogDismissListener, false);
		dialogRequest.setCancelable(true);
		dialogRequest.show();
	}

	/**
	 * Serves both the "later" button of the request dialog and the OK button of the receipt
	 * dialog.
	 */
	private View.OnClickListener dialogDismissListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (dialogRequest != null)
				dialogRequest.dismiss();
			if (dialog1Btn != null)
				dialog1Btn.dismiss();
		}
	};

	private View.OnClickListener dialogAgreeListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialogRequest.dismiss();
			// Copied before the thread starts, so a later tap that replaces detailvo cannot change
			// the app being sent.
			final ListVO vo = detailvo;
			// Network I/O must stay off the main thread on Android, or it throws
			// NetworkOnMainThreadException.
			new Thread(() -> {
				final String receipt = sendRequest(vo);
				mHandler.post(() -> showReceipt(receipt));
			}).start();
		}
	};

	void showReceipt(String receipt) {
		// A null receipt means the request failed. Otherwise the receipt is formatted into
		// request_received.
		String content = receipt == null ? ac.getString(R.string.request_failed)
				: ac.getString(R.string.request_received, receipt);
		dialog1Btn = new CustomDialog1(ac, ac.getString(R.string.request_tap), content, ac.getString(R.string.ok),
				dialogDismissListener);
		dialog1Btn.setCancelable(true);
		dialog1Btn.show();
	}

	/**
	 * Posts "package,app name,sha1" in hex, as checkHeuristic does, and returns the receipt number
	 * behind the answer's byte order mark, or null when the request fails.
	 */
	String sendRequest(ListVO vo) {
		// If hashing fails, sha1 stays empty and the payload ends with a trailing comma, for
		// example "com.a,App,".
		String sha1 = "";
		try {
			sha1 = Hex.encodeHexString(HashUtil.getHash(new File(vo.getAppPath())));
		} catch (IOException e) {
			Log.d(TAG, "hash : " + e);
		}
		// Each byte becomes two lowercase hex digits, so the form value holds only 0-9 and a-f and
		// needs no URL encoding. The bytes come from the platform default charset.
		String client_request = Hex.encodeHexString(
				(vo.getAppPackageName() + "," + vo.getAppName() + "," + sha1).getBytes());
		try {
			// The base URL can be overridden with the evrilin.api_server system property.
			// Otherwise the built-in default is used.
			URL url = new URL(System.getProperty("evrilin.api_server", "https://api.example") + "/analysis_request.php");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Only the read timeout is set, so connecting falls back to the connection's default
			// timeout.
			con.setReadTimeout(3000);
			OutputStream outputStream = con.getOutputStream();
			outputStream.write(("client_request=" + client_request).getBytes("UTF-8"));
			outputStream.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			// Exactly one character is discarded. readLine then returns the rest of the first
			// line, or null on an empty body, which showReceipt also treats as failure.
			br.read();
			String receipt = br.readLine();
			br.close();
			return receipt;
		} catch (Exception e) {
			Log.d(TAG, "request : " + e);
			return null;
		}
	}
}
