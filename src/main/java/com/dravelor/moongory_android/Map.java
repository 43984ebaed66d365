/*
 * Shows a map of regions and turns each touch-down into an action by testing its pixel coordinates
 * against fixed rectangles. A top-left rectangle closes the screen. Four bottom-bar rectangles
 * close it with a RESULT_OK intent whose "rtMenuValue" names a menu choice. Region rectangles open
 * KoreaTravelCategory with the area code as a string and a display name, then wait for its result.
 * When that child returns RESULT_OK with one of the four menu values, onActivityResult returns the
 * same value to this screen's own caller and closes.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

public class Map extends Activity {

	/**
	 * Area codes are sent to the category screen as decimal strings in "etAreaValue" and are never
	 * interpreted here.
	 */
	private static final int MAP_SEOUL = 33;
	private static final int MAP_INCHEON = 37;
	private static final int MAP_DAEJEON = 35;
	private static final int MAP_TAEKU = 36;
	private static final int MAP_WOOLSAN = 38;
	private static final int MAP_BUSAN = 47;
	private static final int MAP_KWANGJU = 34;
	private static final int MAP_KYUNGGI = 39;
	private static final int MAP_KANGWON = 2;
	private static final int MAP_CHUNGBUK = 18;
	private static final int MAP_CHUNGNAM = 45;
	private static final int MAP_KYUNGBUK = 19;
	private static final int MAP_KYUNGNAM = 25;
	private static final int MAP_JEONBUK = 26;
	private static final int MAP_JEONNAM = 27;
	private static final int MAP_JEJU = 46;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map);
	}

	/**
	 * Coordinates are raw view pixels, and every rectangle test is inclusive on all four edges.
	 * Tests run in order and the first match wins, so order decides overlapping areas: (150, 200)
	 * lies inside both the Seoul box (141–213, 189–243) and the Kyunggi box (101–245, 134–294),
	 * and Seoul is chosen because it is tested first.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		final int selectArea;
		final float x = event.getX();
		final float y = event.getY();

		// Only ACTION_DOWN triggers an action, so a tap fires once on press and move or up events
		// are ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The top-left area closes the screen without setting a result.
			if (x >= 0 && y >= 40 && x <= 110 && y <= 108) {
				finish();
			} else if (x >= 0 && y >= 715 && x <= 120 && y <= 839) {
				Uri data = Uri.parse("content://menu/home");

				// The intent has no action, only the URI and the "rtMenuValue" extra that the
				// caller reads.
				Intent rtIntent = new Intent(null, data);
				rtIntent.putExtra("rtMenuValue", "HOME");

				setResult(RESULT_OK, rtIntent);

				finish();
			} else if (x >= 120 && y >= 715 && x <= 240 && y <= 839) {
				Uri data = Uri.parse("content://menu/qrcode");

				Intent rtIntent = new Intent(null, data);
				rtIntent.putExtra("rtMenuValue", "QRCODE");

				setResult(RESULT_OK, rtIntent);

				finish();
			} else if (x >= 240 && y >= 715 && x <= 360 && y <= 839) {
				Uri data = Uri.parse("content://menu/search");

				Intent rtIntent = new Intent(null, data);
				rtIntent.putExtra("rtMenuValue", "SEARCH");

				setResult(RESULT_OK, rtIntent);

				finish();
			} else if (x >= 360 && y >= 715 && x <= 480 && y <= 839) {
				Uri data = Uri.parse("content://menu/contac_us");

				Intent rtIntent = new Intent(null, data);
				rtIntent.putExtra("rtMenuValue", "CONTACT_US");

				setResult(RESULT_OK, rtIntent);

				finish();
			} else if (x >= 141 && y >= 189 && x <= 213 && y <= 243) {
				selectArea = MAP_SEOUL;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "서울");

				// Request code 19 is used for most regions, and onActivityResult treats 2, 18 and
				// 19 the same way.
				startActivityForResult(nextPage, 19);
			} else if (x >= 54 && y >= 174 && x <= 149 && y <= 254) {
				selectArea = MAP_INCHEON;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "인천");

				startActivityForResult(nextPage, 19);
			} else if (x >= 179 && y >= 347 && x <= 235 && y <= 404) {
				selectArea = MAP_DAEJEON;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "대전");

				startActivityForResult(nextPage, 19);
			} else if (x >= 298 && y >= 406 && x <= 366 && y <= 468) {
				selectArea = MAP_TAEKU;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "대구");

				startActivityForResult(nextPage, 19);
			} else if (x >= 366 && y >= 444 && x <= 459 && y <= 503) {
				selectArea = MAP_WOOLSAN;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "울산");

				startActivityForResult(nextPage, 19);
			} else if (x >= 321 && y >= 507 && x <= 421 && y <= 575) {
				selectArea = MAP_BUSAN;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "부산");

				startActivityForResult(nextPage, 19);
			} else if (x >= 121 && y >= 495 && x <= 214 && y <= 548) {
				selectArea = MAP_KWANGJU;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "광주");

				startActivityForResult(nextPage, 19);
			} else if (x >= 101 && y >= 134 && x <= 245 && y <= 294) {
				selectArea = MAP_KYUNGGI;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "경기");

				startActivityForResult(nextPage, 19);
			} else if (x >= 180 && y >= 108 && x <= 422 && y <= 276) {
				selectArea = MAP_KANGWON;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "강원");

				// This region uses request code 2 and Chungbuk uses 18, but both are handled
				// exactly like 19.
				startActivityForResult(nextPage, 2);
			} else if (x >= 198 && y >= 263 && x <= 295 && y <= 423) {
				selectArea = MAP_CHUNGBUK;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "충북");

				startActivityForResult(nextPage, 18);
			} else if (x >= 65 && y >= 281 && x <= 235 && y <= 414) {
				selectArea = MAP_CHUNGNAM;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "충남");

				startActivityForResult(nextPage, 19);
			} else if (x >= 260 && y >= 271 && x <= 450 && y <= 455) {
				selectArea = MAP_KYUNGBUK;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "경북");

				startActivityForResult(nextPage, 19);
			} else if (x >= 238 && y >= 424 && x <= 424 && y <= 598) {
				selectArea = MAP_KYUNGNAM;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "경남");

				startActivityForResult(nextPage, 19);
			} else if (x >= 104 && y >= 397 && x <= 260 && y <= 504) {
				selectArea = MAP_JEONBUK;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "전북");

				startActivityForResult(nextPage, 19);
			} else if (x >= 39 && y >= 483 && x <= 257 && y <= 647) {
				selectArea = MAP_JEONNAM;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "전남");

				startActivityForResult(nextPage, 19);
			} else if (x >= 65 && y >= 646 && x <= 243 && y <= 713) {
				selectArea = MAP_JEJU;

				Intent nextPage = new Intent(this, KoreaTravelCategory.class);

				nextPage.putExtra("etAreaValue", String.valueOf(selectArea));
				nextPage.putExtra("etNameValue", "제주도");

				startActivityForResult(nextPage, 19);
			}
		default:
			break;
		}

		// The base Activity result is returned in every case, even when a rectangle handled the
		// tap.
		return super.onTouchEvent(event);
	}

	/**
	 * Passes a menu choice made in a child screen back up to this screen's caller, so a menu tap
	 * deeper in the flow also closes this map.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 18:
		case 2:
		case 19:
			// Only RESULT_OK results are passed up. A cancelled child, such as one closed with the
			// back key, returns the user to the map.
			if (resultCode == Activity.RESULT_OK) {
				// A value other than the four menu names leaves this screen open.
				String rtMenuField = data.getStringExtra("rtMenuValue");

				// Each branch rebuilds the same URI and extra as the matching bottom-bar branch in
				// onTouchEvent, so the caller sees the same result whether the choice was made
				// here or in a child.
				if (rtMenuField.equals("HOME")) {
					Uri d = Uri.parse("content://menu/home");
					Intent rtIntent = new Intent(null, d);

					rtIntent.putExtra("rtMenuValue", "HOME");
					setResult(RESULT_OK, rtIntent);

					finish();
				} else if (rtMenuField.equals("QRCODE")) {
					Uri d = Uri.parse("content://menu/qrcode");
					Intent rtIntent = new Intent(null, d);

					rtIntent.putExtra("rtMenuValue", "QRCODE");
					setResult(RESULT_OK, rtIntent);

					finish();
				} else if (rtMenuField.equals("SEARCH")) {
					Uri d = Uri.parse("content://menu/search");
					Intent rtIntent = new Intent(null, d);

					rtIntent.putExtra("rtMenuValue", "SEARCH");
					setResult(RESULT_OK, rtIntent);

					finish();
				} else if (rtMenuField.equals("CONTACT_US")) {
					Uri d = Uri.parse("content://menu/contac_us");
					Intent rtIntent = new Intent(null, d);

					rtIntent.putExtra("rtMenuValue", "CONTACT_US");
					setResult(RESULT_OK, rtIntent);

					finish();
				}
			}
			break;
		}
	}

}
