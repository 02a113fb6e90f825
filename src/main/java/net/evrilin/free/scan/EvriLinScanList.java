/*
 * Shows saved scan history from the checkList table: a spinner of past scans and, for the chosen
 * scan, a list of the apps it recorded. Rows whose app_spy_percent is "-2" mark a scan, and their
 * app_name holds the scan's label. selectDbDateList gathers these into two parallel lists, display
 * labels and app_scan_date keys, that the spinner indexes by position. Choosing an entry clears
 * the shared list_view, refills it with that date's other rows and builds a new CheckListAdapter
 * over it. Tapping a row opens a details dialog, which offers uninstall when the package is still
 * installed; returning from the uninstall screen reloads the same date.
 */
package net.evrilin.free.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.evrilin.free.R;
import net.evrilin.free.common.ApplicationList;
import net.evrilin.free.common.Database.EventsData;
import net.evrilin.free.common.Dialog.CustomDialog1;
import net.evrilin.free.common.Dialog.CustomDialog2;
import net.evrilin.free.common.ListVO;

public class EvriLinScanList extends Activity {
	
	public EventsData events;
	SQLiteDatabase db;
	Activity ac = this;
	
	ListVO vo;
	public ListView lv;
	public static final int FILTER_APPS_THIRD_PARTY = 2;
	
	TextView label;
	TextView label2;
	ImageView cure_icon;
	private static AlertDialog.Builder ad;
	private static List<ApplicationInfo> appList;
	private static final int MENU_OPTIONS_BASE = 0;
	ImageView back_button;
	ImageView spy_app_image;
	TextView scan_dates;
	Spinner scan_list_spinner;
	ImageView spinner_arrow;
	LinearLayout emptyLayout;
	
	ListVO detailvo;
	ArrayAdapter spinnerAdapter;
	My_Spinner_adapter mySpinnerAdapter;

	private String TAG = "EvriLinScanList";
	
	/**
	 * Static backing list handed straight to CheckListAdapter; selectDbList only appends to it, so
	 * it must be cleared before each reload or the previous date's rows remain.
	 */
	protected static ArrayList<ListVO> list_view = new ArrayList<ListVO>();
	
	/**
	 * stringList (spinner labels) and dateStringList (app_scan_date keys) are filled and reversed
	 * together, so the same index points to the same scan in both.
	 */
	ArrayList stringList;
	ArrayList dateStringList;
	View row;
	LayoutInflater inflater;
	
	/**
	 * Also read by onActivityResult to reload the same scan after returning from the uninstall
	 * screen.
	 */
	int nowPosition; // 현재 선택한 Spinner 위치

	private CustomDialog1 dialog1Btn;	//다이얼로그 (Done)
	private CustomDialog2 dialog2Btn;	//다이얼로그 (Done, 삭제)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ac = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evrilin_scan_list);
		
		stringList = new ArrayList();
		dateStringList = new ArrayList();
		
		scan_dates = findViewById(R.id.scan_dates);
		back_button = findViewById(R.id.back_button);
		emptyLayout = findViewById(R.id.emptyLayout);
		
		// Reset here because the list is static and could still hold rows from an earlier
		// instance.
		list_view = new ArrayList<ListVO>();

		events = new EventsData(this);
		// On SQLiteException only the stack trace is printed and db keeps its previous value;
		// selectDbDateList runs right after and queries db.
		try {
			db = events.getReadableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		this.selectDbDateList();

		lv = ac.findViewById(R.id.spy_list);

		spinner_arrow = findViewById(R.id.spinner_arrow);
		scan_list_spinner = findViewById(R.id.scan_list_spinner);
		
		int str_length = stringList.size();

		// With no scan markers the spinner gets no adapter, so the selection listener never fires
		// and only emptyLayout shows.
		if (stringList.size() == 0) {
			scan_list_spinner.setVisibility(View.GONE);
			spinner_arrow.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			Log.d(TAG, "stringList.size : " + stringList.size());
		} else {
			// Both lists are reversed together to keep their indexes aligned; the spinner then
			// lists scans in reverse of the table's read order.
			Collections.reverse(stringList);
			Collections.reverse(dateStringList);

			String[] spinnerMenuNames = new String[str_length];
			for (int i = 0; i < str_length; i++) {
				spinnerMenuNames[i] = stringList.get(i).toString();
			}
			
			mySpinnerAdapter = new My_Spinner_adapter(this, spinnerMenuNames);
			scan_list_spinner.setAdapter(mySpinnerAdapter);	
		}

		// Spinner reports its initial selection once an adapter is set, so the first scan's list
		// loads without a tap.
		scan_list_spinner
		.setOnItemSelectedListener(new OnItemSelectedListener() { // 선택한
					// 값 가져오기
					public void onItemSelected(AdapterView<?> parent,
							View v, int position, long id) {
						Log.d(TAG, "SelectItem : "
								+ stringList.get(position));
						nowPosition = position;

						// The adapter built in ShowListView reads list_view directly, so it is
						// cleared before selectDbList refills it.
						list_view.clear();
						
						selectDbList(dateStringList.get(position).toString());

						ShowListView();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		
		back_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Reads every checkList row but keeps only the "-2" marker rows, each adding one label and one
	 * date key.
	 */
	public void selectDbDateList() {
		Cursor cursor = null;

		cursor = db.rawQuery("select * from checkList", null);
		startManagingCursor(cursor);

		ListVO vo;
		while (cursor.moveToNext()) { // 읽기
			vo = new ListVO();

			Log.d(TAG, "app_spy_percent : "
					+ cursor.getString(cursor.getColumnIndex("app_spy_percent")));
			vo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
			vo.setAppPath(cursor.getString(cursor.getColumnIndex("app_location")));
			// A single-space percent becomes 0; any other value goes through Float.valueOf, which
			// throws on non-numeric text.
			if (cursor.getString(cursor.getColumnIndex("app_spy_percent"))
					.equals(" "))
				vo.setPercent(Float.valueOf(0));
			else
				vo.setPercent(Float.valueOf(cursor.getString(cursor
						.getColumnIndex("app_spy_percent"))));
			vo.setDate(cursor.getString(cursor.getColumnIndex("app_scan_date")));
			

			if (cursor.getString(cursor.getColumnIndex("app_spy_percent"))
					.equals("-2")) {
				vo.setDescription(cursor.getString(cursor
						.getColumnIndex("app_type")));
				Log.d(TAG, "AppName : " + vo.getAppName());
				// The marker's app_name is a label with a weekday in parentheses, which
				// checkDateLang localizes.
				stringList.add(checkDateLang(vo.getAppName()));
				dateStringList.add(vo.getDate());
			}
		}
	}

	/**
	 * Appends that date's app rows to list_view, looking up each row's icon through findAppIcon;
	 * callers clear the list first.
	 */
	public void selectDbList(String selectedDate) {
		Cursor cursor = null;
		cursor = db.rawQuery("select * from checkList where app_scan_date=?",
				new String[] { selectedDate });
		Log.d(TAG, "select * from checkList where app_scan_date='"
				+ selectedDate + "'");
		startManagingCursor(cursor);

		Log.d(TAG, "COUNT : " + cursor.getCount());
		
		ListVO vo;
		while (cursor.moveToNext()) { // 읽기
			Log.d(TAG, "AppNames : " + cursor.getString(cursor.getColumnIndex("app_name")));
			vo = new ListVO();
			
			vo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
			vo.setAppPath(cursor.getString(cursor.getColumnIndex("app_location")));
			vo.setAppIcon(findAppIcon(vo.getAppPath()));

			if (cursor.getString(cursor.getColumnIndex("app_spy_percent"))
					.equals(" "))
				vo.setPercent(Float.valueOf(0));
			else
				vo.setPercent(Float.valueOf(cursor.getString(cursor
						.getColumnIndex("app_spy_percent"))));
			vo.setDate(cursor.getString(cursor.getColumnIndex("app_scan_date")));
			vo.setDescription(cursor.getString(cursor
					.getColumnIndex("app_type")));

			// The scan's marker row is skipped, so list_view holds only app entries.
			if (!cursor.getString(cursor.getColumnIndex("app_spy_percent"))
					.equals("-2"))
				list_view.add(vo);
		}
	}

	/**
	 * True only when the date has exactly one row, the marker itself, so the scan recorded no
	 * apps. For example, 3 rows give 3 - 1 = 2, which returns false.
	 */
	public boolean isDBCountZero(String selectedDate) {
		Cursor cursor = null;
		cursor = db.rawQuery("select * from checkList where app_scan_date=?",
				new String[] { selectedDate });
		startManagingCursor(cursor);

		if (cursor.getCount() - 1 == 0) {
			return true;
		} else
			return false;
	}

	/**
	 * Builds a new adapter on each call; its constructor toggles the list and emptyLayout
	 * according to list_view's size.
	 */
	public void ShowListView() {
		ArrayAdapter<ListVO> adapter = new CheckListAdapter(this);

		adapter.notifyDataSetChanged();
		lv.setAdapter(adapter);
		Log.d(TAG, "JDOE/ShowListView called");
	}

	/**
	 * The super constructor gets no objects, so the getCount override supplies the row count from
	 * spinnerNames.
	 */
	public class My_Spinner_adapter extends ArrayAdapter<String> {
		Context context;
		String[] spinnerNames;

		public My_Spinner_adapter(Context context, String[] objects) {
			super(context, R.layout.spinner_row);
			spinnerNames = objects;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// dropdown : show elements when select spinner
			return getView(position, convertView, parent);
		}

		@Override
		public int getCount() {
			// the size of list
			return spinnerNames.length;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// view for row
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.spinner_row, parent,
						false);

				viewHolder = new ViewHolder();
				viewHolder.ic_check = convertView
						.findViewById(R.id.spinner_check);

				viewHolder.menu_spinner_item = convertView
						.findViewById(R.id.sub_menu_spinner_item);

				viewHolder.spinner_item_layout = convertView
						.findViewById(R.id.sub_spinner_item_layout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			viewHolder.spinner_item_layout.setVisibility(View.VISIBLE);

			// Runs a database query for each row drawn: scans with no app rows get the plain check
			// icon and dark text, all others the spy icon and red text.
			if (isDBCountZero(dateStringList.get(position).toString())) {
				viewHolder.ic_check.setImageResource(R.drawable.ic_check);
				viewHolder.menu_spinner_item.setTextColor(Color
						.parseColor("#212121"));
			} else {
				viewHolder.ic_check.setImageResource(R.drawable.ic_check_spy);
				viewHolder.menu_spinner_item.setTextColor(Color
						.parseColor("#c92525"));
			}
			
			viewHolder.menu_spinner_item.setText(spinnerNames[position]);

			return convertView;
		}

		// set kind of viewholder of spinner row
		private class ViewHolder {
			ImageView ic_check;
			LinearLayout spinner_item_layout;
			TextView menu_spinner_item;
		}
	}

	/**
	 * Wraps the static list_view itself rather than a copy, so clearing and refilling it changes
	 * what this adapter shows.
	 */
	class CheckListAdapter extends ArrayAdapter<ListVO> {
		Activity context;

		CheckListAdapter(Activity context) {
			super(context, R.layout.evrilin_scan_list_raw, list_view);
			this.context = context;
			
			Log.d(TAG, "stringList size:"+stringList.size());
			Log.d(TAG, "list_view size:"+list_view.size());
			
			if(list_view.size() == 0) {
				lv.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				lv.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// vo, row, label and the other views are activity fields overwritten on each call, so
			// they only hold the row being drawn.
			vo = list_view.get(position);
			Log.d(TAG, "position:"+position);
			row = convertView;
			if (row == null) {
				inflater = context.getLayoutInflater();// 고유 레이아웃 파일
				row = inflater.inflate(R.layout.evrilin_scan_list_raw, null);// 고유
			}

			label = (TextView) net.evrilin.free.common.ViewHolder.get(row, R.id.toptext);
			label2 = (TextView) net.evrilin.free.common.ViewHolder.get(row, R.id.middletext);
			cure_icon = (ImageView) net.evrilin.free.common.ViewHolder.get(row, R.id.app_icon);

			
			String appName = vo.getAppName();
			String appPath = vo.getAppPath();

			// Display-only truncation: a 20-character name shows as its first 16 characters plus
			// "..."; paths are cut at 25.
			if (appName.length() > 16)
				appName = appName.substring(0, 16) + "...";
			if (appPath.length() > 25)
				appPath = appPath.substring(0, 25) + "...";
			label.setText(appName);
			label2.setText(appPath);
			cure_icon.setImageDrawable(vo.getAppIcon());
			
			String packageName = "";
			// Package name is the fourth "/" segment up to its first "-":
			// "/data/app/com.example.foo-1/base.apk" splits into "", "data", "app",
			// "com.example.foo-1", "base.apk", giving "com.example.foo".
			if(vo.getAppPath().split("/").length > 3)
				packageName = vo.getAppPath().split("/")[3].split("-")[0];
			
			Log.d(TAG, "getAppPath : " + vo.getAppPath());
			Log.d(TAG, "packageName : " + packageName);
			Log.d(TAG, "IsDel : " + getApplicationInstalled(packageName));

			// The row's id stores its position so the click handler can fetch the matching
			// list_view entry.
			row.setId(position);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ListVO vo = list_view.get(v.getId());
					detailView(vo);
				}
			});

			if (vo.getAppPath().substring(0, 8).equals("/system/")) {
			}
			return row;
		}
	}

	/**
	 * Keeps the chosen entry in detailvo because the dialog listeners read it after this method
	 * returns.
	 */
	void detailView(final ListVO vo) {
		this.detailvo = vo;
		String info = ac.getString(R.string.app_name) + " : "
				+ vo.getAppName() + "\n";
		info += ac.getString(R.string.app_type) + " : "
				+ ac.getString(R.string.spy_app);
		// The percent line appears only when nonzero, formatted to one decimal, so 12.34 shows as
		// "12.3%".
		if (vo.getPercent() != 0)
			info += ac.getString(R.string.av_name) + " : "
					+ String.format("%.1f", vo.getPercent()) + "%";

		String packageName = "";
		if(vo.getAppPath().split("/").length > 3) {
			packageName = vo.getAppPath().split("/")[3].split("-")[0];
			// The package name is stored only when the path has more than three segments;
			// dialogDelListener reads it from detailvo.
			this.detailvo.setAppPackageName(packageName);
		}

		// The uninstall button appears only if PackageManager still knows the package; otherwise a
		// single OK dialog is shown.
		if(getApplicationInstalled(packageName))
		{
			dialog2Btn = new CustomDialog2(ac,
					vo.getAppName(), info,
					ac.getString(R.string.done), dialogDismissListener,
					ac.getString(R.string.uninstall), dialogDelListener, vo.getAppIcon());
			dialog2Btn.setCancelable(true);
			dialog2Btn.show();
		}
		else
		{
			dialog1Btn = new CustomDialog1(ac,
					vo.getAppName(), info,
					ac.getString(R.string.ok), dialogDismissListener, vo.getAppIcon());
			dialog1Btn.setCancelable(true);
			dialog1Btn.show();
		}
	}

	private View.OnClickListener dialogDelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			appUninstall(detailvo.getAppPackageName(), detailvo.getAppPath());
			if (dialog2Btn != null) {
				dialog2Btn.dismiss();
			}
		}
	};
	
	/**
	 * Shared by all dialogs, so it dismisses whichever of the two dialog fields is set.
	 */
	private View.OnClickListener dialogDismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dialog1Btn != null) {
				dialog1Btn.dismiss();
			}
			if (dialog2Btn != null) {
				dialog2Btn.dismiss();
			}
		}
	};
	
	/**
	 * Any returning activity triggers a reload of the current scan, whatever the request and
	 * result codes, so an app removed through the uninstall screen drops out of the rebuilt list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		list_view.clear();
		selectDbList(dateStringList.get(nowPosition).toString());
		ShowListView();

	}

	void appUninstall(String packageName, String path) {
		Log.d(TAG, "JDOE/ PACKAGENAME : " + packageName + "   /   path : " + path);

		// Paths starting with "/system/" get an explanatory alert instead of the uninstall screen;
		// substring(0, 8) requires a path of at least eight characters.
		if (path.substring(0, 8).equals("/system/")) { // 시스템 파일
			systemAlert();
		} else {
			Intent intent = new Intent(Intent.ACTION_DELETE)
			.setData(Uri.parse("package:" + packageName));
			// Opens the system uninstall screen; onActivityResult refreshes the list when it
			// closes.
			startActivityForResult(intent, 1);
		}
	}

	void systemAlert() {
		dialog1Btn = new CustomDialog1(ac,
				ac.getString(R.string.system),
				ac.getString(R.string.system_detail),
				ac.getString(R.string.ok), dialogDismissListener);
		dialog1Btn.setCancelable(true);
		dialog1Btn.show();
	}
	
	/**
	 * getApplicationInfo throws when the package is unknown; any exception here is turned into
	 * false.
	 */
	boolean getApplicationInstalled(String packageName) {
		final PackageManager pm = ac.getPackageManager();
		ApplicationInfo app;
		try {
			app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			app = null;
		}
		return app != null;
	}
	
	/**
	 * Falls back to icon_none when the path has too few segments or no listed app matches the
	 * derived package name. The app list is fetched again on every call, once per database row.
	 */
	private Drawable findAppIcon(String path) {
		Drawable findIcon = getResources().getDrawable(R.drawable.icon_none);

		ApplicationList al = new ApplicationList(this.ac);
		appList = al.getDownloadInstalledApps(FILTER_APPS_THIRD_PARTY);
		if (path.split("/").length > 3) {	
			String packageName = path.split("/")[3].split("-")[0];
			for (int j = 0; j < appList.size(); j++) {
				
				if (packageName.equals(appList.get(j).packageName)) {
					findIcon = appList.get(j).loadIcon(
							getPackageManager());
					break;
				}
				
				// Only entries checked before a match are logged, since the loop breaks on a
				// match.
				Log.d(TAG, "PackageName : " + appList.get(j).packageName);
			}
		}
		return findIcon;
	}
	
	/**
	 * Takes the text between the first '(' and the first ')' and swaps a Korean or English weekday
	 * for the localized string; for example "(MON)" gets R.string.monday. String.replace changes
	 * every occurrence of that text, and a label without both parentheses makes substring throw.
	 */
	private String checkDateLang(String scDate) {
		Log.d(TAG, "scDate : " + scDate);
		String dayTest = scDate.substring(scDate.indexOf('(') + 1,
				scDate.indexOf(')'));

		switch (dayTest) {
		case "월":
		case "MON":
			scDate = scDate.replace(dayTest, getString(R.string.monday));
			break;
		case "화":
		case "TUE":
			scDate = scDate.replace(dayTest, getString(R.string.tuesday));
			break;
		case "수":
		case "WED":
			scDate = scDate.replace(dayTest, getString(R.string.wednesday));
			break;
		case "목":
		case "THU":
			scDate = scDate.replace(dayTest, getString(R.string.thurday));
			break;
		case "금":
		case "FRI":
			scDate = scDate.replace(dayTest, getString(R.string.friday));
			break;
		case "토":
		case "SAT":
			scDate = scDate.replace(dayTest, getString(R.string.saturday));
			break;
		case "일":
		case "SUN":
			scDate = scDate.replace(dayTest, getString(R.string.sunday));
			break;
		default:
			scDate = scDate.replace(dayTest, "월");
			break;
		}

		Log.d(TAG, "Date : " + scDate);
		return scDate;
	}
}
