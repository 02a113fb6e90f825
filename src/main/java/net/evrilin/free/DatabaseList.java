/*
 * Shows the saved scan results for one scan time and opens a detail dialog for a tapped entry.
 * onCreate reads three string extras from the launching intent: the date text to display, the key
 * matched against app_scan_date, and the scan kind used to label the dialog. selectDbList fills
 * the static list_view from the checkList table, and ShowListView then binds that list through
 * CheckListAdapter. Each row's view id holds its list position, which the click handler uses to
 * find its ListVO for detailView. If nothing qualifies, the adapter constructor returns result
 * code 3 and closes the screen.
 */
package net.evrilin.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.evrilin.free.common.Database.EventsData;
import net.evrilin.free.common.ListVO;
import net.evrilin.free.common.ViewHolder;

public class DatabaseList extends Activity
{
	SQLiteDatabase db;
	public EventsData events;
	public ListView lv;
	protected static ArrayList<ListVO> list_view = new ArrayList<ListVO>();
	private final String TAG = getClass().getSimpleName();
	View row;
	ListVO vo;
	TextView label;
	TextView label2;
	ImageView cure_icon;
	
	ImageView back_button;
	LayoutInflater inflater;
	ImageView spy_app_image;
	ImageView virus_app_image;
	Activity ac=this;
	Intent intent;
	ListVO detailvo;
	private static AlertDialog.Builder ad;
	LinearLayout scan_list_layout;
	TextView scan_dates;
	String app_detail_date;
	String app_date;
	String app_type; //1이면 무조건 SPY ( Realtime Monitor 등) 2이면 무조건 Virus 3이면 구분해줌 (Manual Scan 등)
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.evrilin_scan_list);
		scan_dates=findViewById(R.id.scan_dates);
		back_button=findViewById(R.id.back_button);
		
		scan_list_layout=findViewById(R.id.scan_list_layout);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)scan_list_layout.getLayoutParams();
		lp.leftMargin=0;
		
		getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
		// The list is static and selectDbList only appends, so it is replaced here to drop results
		// left over from an earlier launch.
		list_view = new ArrayList<ListVO>();
		events=new EventsData(DatabaseList.this);
		try
		{
			db=events.getReadableDatabase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		lv=ac.findViewById(R.id.spy_list);
		
		// getExtras() must be non-null; all three extras are read as strings.
		intent = getIntent();
		app_date=intent.getExtras().getString("app_date"); //눈으로 보여줄 현재 시간 텍스트
		app_detail_date=intent.getExtras().getString("app_detail_date"); //DATABASE에서 검색할 시간
		app_type=intent.getExtras().getString("app_type"); //스캔 타입 파악
		
		scan_dates.setText(app_date);
		scan_dates.setTextColor(Color.parseColor("#666666"));
		// Order matters: list_view must be filled before ShowListView builds the adapter, because
		// the adapter constructor decides from the list size whether to close the screen.
		selectDbList();
		ShowListView();
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}
	
	public void selectDbList() // 데이터베이스값 추출
	{
		// Rows match only when app_scan_date equals the key text exactly; String.valueOf turns a
		// null key into the text "null" rather than failing.
		Cursor cursor=db.rawQuery("select * from checkList where app_scan_date=?", new String[]{String.valueOf(app_detail_date)});
		// The activity manages this cursor's lifecycle, so it is not closed in this method.
		startManagingCursor(cursor);
		while (cursor.moveToNext()) 
		{
			ListVO vo = new ListVO();
			vo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
			
			vo.setAppPath(cursor.getString(cursor.getColumnIndex("app_location")));
			
			// A percent of exactly one space becomes 0; any other text must parse as a float, e.g.
			// "12.5" gives 12.5f, or Float.valueOf throws NumberFormatException.
			if (cursor.getString(cursor.getColumnIndex("app_spy_percent")).equals(" "))
			{
				vo.setPercent(Float.valueOf(0));
			}
			else
			{
				vo.setPercent(Float.valueOf(cursor.getString(cursor.getColumnIndex("app_spy_percent"))));
			}
			
			vo.setDate(cursor.getString(cursor.getColumnIndex("app_scan_date")));
			
			// The row's own app_type column lands in the description; detailView labels entries
			// from the intent's app_type instead.
			vo.setDescription(cursor.getString(cursor.getColumnIndex("app_type")));
			
			// A row whose percent text is exactly "-2" is parsed but never listed; every other row
			// is added.
			if(cursor.getString(cursor.getColumnIndex("app_spy_percent")).equals("-2")) {
				
			}else {
				list_view.add(vo); 
			}
			
		}
	} 

	public void ShowListView() // ListView 기록 출력 (Adapter이용)
	{
		// The constructor may already call finish when list_view is empty.
		ArrayAdapter<ListVO> adt = new CheckListAdapter(this);
		adt.notifyDataSetChanged();
		lv.setAdapter(adt);
	}
	
	/**
	 * Example: with app_type "3" and percent 12.34 the dialog lists both labels and "12.3%"; with
	 * percent 0 it shows only the spy label and no percent line. An app_type other than "1", "2"
	 * or "3" leaves out the type line.
	 */
	void detailView(ListVO detailvo)
	{		
		this.detailvo = detailvo;		
		String detailText = getString(R.string.app_name)+" : " + detailvo.getAppName()+"\n";
		
		if(app_type.equals("1")) {
			detailText += getString(R.string.app_type)+" : " + getString(R.string.spy_app)+"\n";
		}else if(app_type.equals("2")) {
			detailText += getString(R.string.app_type)+" : " + getString(R.string.virus_app)+"\n";
		}else if(app_type.equals("3")) {
			if(this.detailvo.getPercent()==0)
			{	
				detailText += getString(R.string.app_type)+" : " + getString(R.string.spy_app)+"\n";
			}
			else
			{	
				detailText += getString(R.string.app_type)+" : " + getString(R.string.spy_app) +" " + getString(R.string.virus_app)+"\n";	//스파이 앱이면서 악성앱
			}
		}
		
		if(this.detailvo.getPercent()!=0){
			detailText += getString(R.string.av_name)+" : "  + String.format("%.1f", this.detailvo.getPercent()) + "%";
		}
		
		// The static builder is rebuilt on every tap, so it only ever holds the last tapped entry.
		ad = new AlertDialog.Builder(ac, android.R.style.Theme_DeviceDefault_Light_Dialog);
		ad.setIcon(this.detailvo.getAppIcon());
		ad.setTitle(this.detailvo.getAppName());
		
		ad.setMessage(detailText);
		ad.setCancelable(true);
						
		// The empty handler is enough; the dialog closes itself after a button press.
		ad.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
				
		ad.show();
		
		
	}

	public void onBackPressed()
	{
		finish();
	}
	
	class CheckListAdapter extends ArrayAdapter<ListVO>
	{
		Activity context;
		CheckListAdapter(Activity context)
		{
			super(context, R.layout.evrilin_scan_raw, list_view);
			this.context = context;
			// With no rows, spy_app_count (0 here) is put on the launching intent and returned
			// with result code 3 before the screen finishes.
			if(list_view.size()==0){
				Intent intentData = getIntent();
				intentData.putExtra("spy_app_count", list_view.size());
				setResult(3, intentData);
				finish();
			}
		}
		
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// vo, row and the label fields are activity fields shared by every getView call and
			// overwritten on each bind.
			vo = list_view.get(position);
			Log.d(TAG, "position:" + position);
			
			row = convertView;
			
			if(row == null)
			{
				inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.evrilin_scan_raw,null);
			}
			
					
			label = (TextView)ViewHolder.get(row, R.id.toptext); // 상단 TextView 어플 이름 기입
			label2 = (TextView)ViewHolder.get(row, R.id.middletext); // 하단 TextView PATH 기입
			
			spy_app_image = (ImageView)ViewHolder.get(row, R.id.spy_app_image);
			cure_icon = (ImageView)ViewHolder.get(row, R.id.app_icon);  // 앱 아이콘 ImageView
			
			
			String appName = vo.getAppName();
			String appPath = vo.getAppPath();
			
			// Example: a 20-character name shows its first 16 characters plus "..."; paths are cut
			// the same way after 25 characters.
			if(appName.length() > 16)
				appName = appName.substring(0, 16)+"...";
			
			if(appPath.length() > 25)
				appPath = appPath.substring(0,25)+"...";
			label.setText(appName);
			label2.setText(appPath);
			cure_icon.setImageDrawable(vo.getAppIcon());
			// Recycled views get a new id on each bind, so the click handler always reads the item
			// now shown in that row.
			row.setId(position);			
			
			row.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{					
					ListVO vo = list_view.get(v.getId());                    
					detailView(vo);					
				}
			});
			
			if(vo.getAppPath().substring(0,8).equals("/system/"))//시스팀 어플 경우
			{
				
			}
			return(row);
		}
	}
}
