/*
 * Shows the category entries under one area and sub-area from a bundled SQLite database and opens
 * SearchList for the tapped category. onCreate reads the area and sub-area codes from the
 * launching intent, then loadData copies the asset database to external storage, reads the
 * "travel" table and fills parallel lists that IconicAdapter displays. Taps on fixed screen
 * regions close the screen or report a bottom-menu choice to the caller through setResult. Menu
 * choices that SearchList returns are passed up the same way.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TravelCategory extends Activity {
	/**
	 * Both the copy and the read in loadData use DB_PATH + DB_NAME, so they must name the same
	 * file.
	 */
	private static String DB_PATH = "/sdcard/";
	private static String DB_NAME = "moongory.sqlite";
	/**
	 * Parallel lists: index i in each describes the same table row, so the adapter's position
	 * (from titleList) also indexes smallList on click.
	 */
	private ArrayList<Integer> bigList;
	private ArrayList<Integer> middleList;
	private ArrayList<Integer> smallList;
	private ArrayList<String> titleList;
	private ArrayList<Integer> noviewList;
	/**
	 * Counts the rows loadData added to the lists and is reset to 0 before each read.
	 */
	private int listcount = 0;
	private int currentPos = 0;
	private String areaString = "";
	private String subAreaString = "";
	/**
	 * Built by loadData as area title, a space, then sub-area title, and passed on to SearchList.
	 */
	private String titleString = "";

	private static final int SEARCH_LIST = 1;
	private static final int MAP = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_category);

		// Both extras are later read with Integer.parseInt, so a missing or non-numeric value
		// makes loadData fail inside its catch and leaves the lists empty.
		Intent intent = getIntent();
		areaString = intent.getStringExtra("etAreaValue");
		subAreaString = intent.getStringExtra("etSubAreaValue");

		// 리스트 초기화
		bigList = new ArrayList<Integer>();
		middleList = new ArrayList<Integer>();
		smallList = new ArrayList<Integer>();
		titleList = new ArrayList<String>();
		noviewList = new ArrayList<Integer>();
		// Must run before the adapter is created, because the adapter is built over titleList as
		// it stands at that point.
		loadData();

		ListView list = (ListView) findViewById(R.id.list);
		IconicAdapter iAdapter = new IconicAdapter(this);
		list.setAdapter(iAdapter);
		// position indexes smallList directly, so the small code of the tapped row becomes the
		// category sent to SearchList.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(TravelCategory.this, SearchList.class);
				i.putExtra("etParentValue", "1");
				i.putExtra("etAreaValue", areaString);
				i.putExtra("etSubAreaValue", subAreaString);
				i.putExtra("etCategoryValue",
						String.valueOf(smallList.get(position)));
				i.putExtra("etTitleValue", titleString);
				startActivityForResult(i, SEARCH_LIST);
			}
		});
	}

	/**
	 * Reports whether the database file opens read-only: a SQLiteException leaves checkDB null and
	 * gives false, and an opened database is closed before returning true.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Overwrites any existing file at the target path with the asset bytes, 1024 bytes per read.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop. A return of 0 would also end it.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	// Copies the bundled database from the assets every time it is called
	public void createDataBase() throws IOException {
		try {
			copyDataBase();
		} catch (IOException e) {
			throw new IOException("Error copying database");
		}
	}

	/**
	 * Fills the lists with one read-only pass over every row of "travel". A failed copy only shows
	 * a toast, and the read is still tried against whatever file already exists.
	 */
	public void loadData() {
		try {
			createDataBase();
		} catch (IOException ioe) {
			Toast.makeText(TravelCategory.this, "DB 파일을 생성할 수 없습니다.",
					Toast.LENGTH_LONG).show();
		}
		// Only listcount is reset here; the lists themselves are not cleared, so a second call
		// would append duplicates.
		listcount = 0;
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,
					null, SQLiteDatabase.OPEN_READONLY);
			String[] FROM = { "*" };
			Cursor cursor = db.query("travel", FROM, null, null, null, null,
					null);
			startManagingCursor(cursor);
			// Columns are read by position, so the table's column order must be big, middle,
			// small, title, noview.
			while (cursor.moveToNext()) {
				int big = cursor.getInt(0);
				int middle = cursor.getInt(1);
				int small = cursor.getInt(2);
				String title = cursor.getString(3);
				int noview = cursor.getInt(4);
				// Area header row (middle 0, small 0) sets the first part of the title. With
				// areaString "3", the row (3,0,0,"A",0) gives "A".
				if (big == Integer.parseInt(areaString) && middle == 0 && small == 0 && noview == 0) {
					titleString = title;
				}
				// Sub-area header row appends its title, for example (3,2,0,"B",0) with
				// subAreaString "2" turns "A" into "A B". This relies on the area row coming first
				// in cursor order, since a later area row would overwrite the combined text.
				if (big == Integer.parseInt(areaString) && middle == Integer.parseInt(subAreaString) && small == 0 && noview == 0) {
					titleString = titleString + " " + title;
					TextView titleText = (TextView) findViewById(R.id.title);
					titleText.setText(titleString);	
				}
				// Only rows with a non-zero small code and noview 0 become list entries. For
				// example (3,2,5,"C",0) adds "C" with small code 5.
				if (big == Integer.parseInt(areaString) && middle == Integer.parseInt(subAreaString) && small != 0 && noview == 0) {
					bigList.add(big);
					middleList.add(middle);
					smallList.add(small);
					titleList.add(title);
					noviewList.add(noview);
					listcount++;
				}
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			Toast.makeText(TravelCategory.this, "ERROR IN CODE:" + e.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hit-tests raw touch coordinates against fixed pixel rectangles on ACTION_DOWN only: a back
	 * area near the top and four 120-pixel-wide menu tabs along the bottom.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		// 터치를 눌렀을 때
		case MotionEvent.ACTION_DOWN:
			// Each region returns on the first match in else-if order, so a shared edge such as x
			// = 120 at y = 800 counts as home, not qrcode.
			if ((x >= 0 && y >= 40 && x <= 110 && y <= 108)) {// 이전화면
				finish();
				break;
			} else if ((x >= 0 && y >= 715 && x <= 120 && y <= 839)) {// home
				Uri data = Uri.parse("content://menu/home");
				Intent result = new Intent(null, data);
				result.putExtra("rtMenuValue", "HOME");
				setResult(RESULT_OK, result);
				finish();
				break;
			} else if ((x >= 120 && y >= 715 && x <= 240 && y <= 839)) {// qrcode
				Uri data = Uri.parse("content://menu/qrcode");
				Intent result = new Intent(null, data);
				result.putExtra("rtMenuValue", "QRCODE");
				setResult(RESULT_OK, result);
				finish();
				break;
			} else if ((x >= 240 && y >= 715 && x <= 360 && y <= 839)) {// search
				Uri data = Uri.parse("content://menu/search");
				Intent result = new Intent(null, data);
				result.putExtra("rtMenuValue", "SEARCH");
				setResult(RESULT_OK, result);
				finish();
				break;
			} else if ((x >= 360 && y >= 715 && x <= 480 && y <= 839)) {// contact us
				Uri data = Uri.parse("content://menu/contac_us");
				Intent result = new Intent(null, data);
				result.putExtra("rtMenuValue", "CONTACT_US");
				setResult(RESULT_OK, result);
				finish();
			}
		}
		// Reached even after finish(), so the event is still handed to the superclass.
		return super.onTouchEvent(event);
	}

	/**
	 * Passes a menu choice made in SearchList on to this screen's own caller with the same
	 * rtMenuValue, then closes this screen.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SEARCH_LIST:
			if (resultCode == RESULT_OK) {
				// Any other value of rtMenuValue leaves this screen open and sets no result.
				String menuString = data.getStringExtra("rtMenuValue");
				if (menuString.equals("HOME")) {
					Uri d = Uri.parse("content://menu/home");
					Intent result = new Intent(null, d);
					result.putExtra("rtMenuValue", "HOME");
					setResult(RESULT_OK, result);
					finish();
					break;
				} else if (menuString.equals("QRCODE")) {
					Uri d = Uri.parse("content://menu/qrcode");
					Intent result = new Intent(null, d);
					result.putExtra("rtMenuValue", "QRCODE");
					setResult(RESULT_OK, result);
					finish();
					break;
				} else if (menuString.equals("SEARCH")) {
					Uri d = Uri.parse("content://menu/search");
					Intent result = new Intent(null, d);
					result.putExtra("rtMenuValue", "SEARCH");
					setResult(RESULT_OK, result);
					finish();
					break;
				} else if (menuString.equals("CONTACT_US")) {
					Uri d = Uri.parse("content://menu/contac_us");
					Intent result = new Intent(null, d);
					result.putExtra("rtMenuValue", "CONTACT_US");
					setResult(RESULT_OK, result);
					finish();
				}
			}
			break;
		}
	}

	/**
	 * Renders titleList through the travel_category_item layout.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.travel_category_item, titleList);
			this.context = context;
		}

		/**
		 * Inflates a new row on every call rather than reusing convertView, and shows only the
		 * title.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = context.getLayoutInflater().inflate(
					R.layout.travel_category_item, null);

			TextView keywordText = (TextView) row.findViewById(R.id.list_txt_name);
			keywordText.setText(titleList.get(position));
			return row;
		}
	}
}
