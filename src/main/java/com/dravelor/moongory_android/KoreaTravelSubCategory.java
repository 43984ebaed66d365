/*
 * Lists the small categories of one region and middle category, fetched from the server on a
 * background task, and hands a tapped one to SearchList. onCreate builds the request from the
 * etAreaValue and etMiddleValue extras and starts loadSubCategoryInfo. Its onPostExecute fills the
 * list, and the row click listener reads the shared lists map that the task stored. Touches on the
 * back area or the bottom bar, and menu results coming back from SearchList, all end in
 * returnMenu, which passes the choice to the caller and closes the screen.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The small categories of one region (etAreaValue) under one middle category (etMiddleValue); a
 * row opens its places in SearchList. A bottom-bar choice, here or from SearchList, is returned
 * to the caller as rtMenuValue.
 */
public class KoreaTravelSubCategory extends Activity {
	/**
	 * Request code for SearchList; onActivityResult forwards only results that carry it.
	 */
	private static final int SEARCH_LIST = 1;
	/**
	 * Bottom-bar values in column order from left to right; the touch handler indexes this array
	 * by column.
	 */
	private static final String[] MENU_VALUES = { "HOME", "QRCODE", "SEARCH", "CONTACT_US" };
	private String areaString = "";
	private String middleString = "";
	/**
	 * Per-tag lists from the server, written on the background thread and read later by the row
	 * click listener; the same index in each list describes one category.
	 */
	private HashMap<String, ArrayList<String>> lists;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.korea_travel_sub_category);

		Intent intent = getIntent();
		areaString = intent.getStringExtra("etAreaValue");
		middleString = intent.getStringExtra("etMiddleValue");
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("etNameValue"));

		// String.valueOf turns a missing extra into the text "null" rather than handing null to
		// the encoder.
		new loadSubCategoryInfo().execute("http://m.travelguide.example/app_get_category_list_do.asp?big=" + URLEncoder.encode(String.valueOf(areaString))
				+ "&middle=" + URLEncoder.encode(String.valueOf(middleString)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Only the press counts. In the bar (y 715 to 839), x/120 picks the column: x=250 gives 2,
		// SEARCH, and x=480 gives 4, clamped to 3, CONTACT_US.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Top-left back area, x 0 to 110 and y 40 to 108, in raw touch pixels.
			if (x >= 0 && y >= 40 && x <= 110 && y <= 108) {
				finish();
			} else if (x >= 0 && y >= 715 && x <= 480 && y <= 839) {
				// the bottom bar: four 120-pixel columns
				returnMenu(MENU_VALUES[Math.min((int) x / 120, 3)]);
			}
		}
		// The event still reaches the default handler after a choice; finish only schedules the
		// close.
		return super.onTouchEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a menu choice made further down arrives as RESULT_OK; a plain back from SearchList
		// gives RESULT_CANCELED and leaves this screen open.
		if (requestCode == SEARCH_LIST && resultCode == RESULT_OK) {
			returnMenu(data.getStringExtra("rtMenuValue"));
		}
	}

	/**
	 * Closes with RESULT_OK and rtMenuValue, so the caller can act on the same choice in turn and
	 * pass it up the same way.
	 */
	private void returnMenu(String menuString) {
		Intent intent = new Intent();
		intent.putExtra("rtMenuValue", menuString);
		setResult(RESULT_OK, intent);
		finish();
	}

	private class loadSubCategoryInfo extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(KoreaTravelSubCategory.this);
		private String errorString = "";

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				// Any network or parse failure is kept as text; onPostExecute then toasts it and
				// never touches lists.
				lists = QRCodeImage.loadTags(args[0], "big", "middle", "small", "name", "count");
			} catch (Exception e) {
				errorString = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

			if (errorString.length() > 0) {
				Toast.makeText(KoreaTravelSubCategory.this, errorString, Toast.LENGTH_LONG).show();
				return;
			}

			// categories without places are left out; indexList keeps each row's category
			ArrayList<String> rows = new ArrayList<String>();
			final ArrayList<Integer> indexList = new ArrayList<Integer>();
			// Names and counts are read at the same index. For names 관광지, 숙박, 음식점 with counts 1,
			// 0, 2, the rows are 관광지(1) and 음식점(2) and indexList holds 0 and 2. Only a count of
			// exactly "0" is dropped.
			for (int i = 0; i < lists.get("name").size(); i++) {
				if (lists.get("count").get(i).equals("0") == false) {
					rows.add(lists.get("name").get(i) + "(" + lists.get("count").get(i) + ")");
					indexList.add(i);
				}
			}
			ListView list = (ListView) findViewById(R.id.list);
			list.setAdapter(new ArrayAdapter<String>(KoreaTravelSubCategory.this, R.layout.travel_category_item, R.id.list_txt_name, rows));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
					// Maps the shown row back to its server index; in the example above, row 1
					// gives index 2.
					int position = indexList.get(row);
					// The tapped category's big, middle and small codes and name go to SearchList
					// with parent "1". A menu choice made there returns through onActivityResult.
					Intent i = new Intent(KoreaTravelSubCategory.this, SearchList.class);
					i.putExtra("etParentValue", "1");
					i.putExtra("etAreaValue", lists.get("big").get(position));
					i.putExtra("etSubAreaValue", lists.get("middle").get(position));
					i.putExtra("etCategoryValue", lists.get("small").get(position));
					i.putExtra("etTitleValue", lists.get("name").get(position));
					startActivityForResult(i, SEARCH_LIST);
				}
			});
		}
	}
}
