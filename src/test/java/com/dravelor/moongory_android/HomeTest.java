/*
 * Robolectric tests for the home activity Moongory: its rotating theme, QR and notice boxes, the
 * bottom-bar modes and keyword search. Before each test the activity is launched with ACTION_MAIN
 * against the prepared host. The test then waits until the theme title is filled, which marks the
 * first load as done. The static tap helper here is also used by the other test classes.
 */
package com.dravelor.moongory_android;

import static host.MoongoryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import host.MoongoryHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Kept so a test can drive the lifecycle through pause, stop and destroy.
	 */
	ActivityController<Moongory> launched;
	Moongory home;

	@Before
	public void launch() throws Exception {
		MoongoryHost.prepare();
		launched = Robolectric.buildActivity(Moongory.class, new Intent(Intent.ACTION_MAIN)).setup();
		home = launched.get();
		assertTrue(waitFor(() -> text(R.id.theme_title).length() > 0));
	}

	/**
	 * Sends only an ACTION_DOWN, with zero times and no meta state. The screens under test act on
	 * that event alone.
	 */
	static void tap(android.app.Activity activity, float x, float y) {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/**
	 * Returns the next activity that home started, or null if it started none.
	 */
	Intent next() {
		return shadowOf(home).getNextStartedActivity();
	}

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * A download that failed still leaves a BitmapDrawable with a null bitmap, so null here means
	 * the picture is missing, not that the view is empty.
	 */
	Object bitmap(int id) {
		return ((BitmapDrawable) ((ImageView) home.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void homeLoadsThemeQRRowsAndNoticeAndRotatesThem() {
		assertEquals("가을 단풍 여행", text(R.id.theme_title));
		assertTrue(((ImageView) home.findViewById(R.id.theme_image)).getDrawable() instanceof BitmapDrawable);
		// the open QR codes, newest first
		assertEquals("속초 시청 홈페이지", text(R.id.qr_reply_title1));
		assertEquals("단양 팔경", text(R.id.qr_reply_title2));
		assertEquals("경주 역사 여행", text(R.id.qr_reply_title3));
		// 단양 팔경's picture is on a host that can't be reached: its row shows none, the others theirs
		assertNotNull(bitmap(R.id.qr_reply_image1));
		assertNull(bitmap(R.id.qr_reply_image2));
		assertNotNull(bitmap(R.id.qr_reply_image3));
		assertEquals("겨울 여행 이벤트 안내", text(R.id.notice_title));
		assertEquals("2026-12-01", text(R.id.notice_date));

		// After three seconds the theme and notice boxes advance to their next item, while the
		// first QR row stays the same.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("천년 고도 경주", text(R.id.theme_title));
		assertEquals("서버 점검 안내", text(R.id.notice_title));
		assertEquals("속초 시청 홈페이지", text(R.id.qr_reply_title1));
		// A second three-second step reaches the third theme. Its picture failed to download, so
		// the image shows no bitmap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("단양 팔경 여행", text(R.id.theme_title)); // its picture didn't download
		assertNull(bitmap(R.id.theme_image));

		// the rotation ends with the screen
		launched.pause().stop().destroy();
		// After destroy, another three seconds change nothing, so the rotation timer stops with
		// the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("단양 팔경 여행", text(R.id.theme_title));
	}

	@Test
	public void bottomBarAndMenuRelaySwitchModes() {
		tap(home, 300, 450); // QR box on the home screen
		assertNotNull(home.findViewById(R.id.qrcode_main));
		// The bottom bar sits at y 750. The buttons at x 60, 180, 300 and 420 select home, QR,
		// search and contact, and each mode inflates its own view.
		tap(home, 300, 750);
		assertNotNull(home.findViewById(R.id.keyword));
		tap(home, 420, 750);
		assertNotNull(home.findViewById(R.id.contact_us));
		tap(home, 180, 750);
		assertNotNull(home.findViewById(R.id.qrcode_main));
		tap(home, 60, 750);
		assertNotNull(home.findViewById(R.id.theme_title));

		// a child screen's bottom bar choice comes back as rtMenuValue
		tap(home, 100, 400);
		Intent themes = next();
		assertEquals(ThemeCategory1.class.getName(), themes.getComponent().getClassName());
		String[] relays = { "SEARCH", "CONTACT_US", "QRCODE", "HOME" };
		int[] views = { R.id.keyword, R.id.contact_us, R.id.qrcode_main, R.id.theme_title };
		// Each rtMenuValue sent back from a child screen switches home to the matching mode, in
		// any order.
		for (int i = 0; i < relays.length; i++) {
			shadowOf(home).receiveResult(themes, android.app.Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", relays[i]));
			assertNotNull(relays[i], home.findViewById(views[i]));
		}
	}

	@Test
	public void homeBoxesOpenTheirScreens() {
		tap(home, 300, 620); // first QR row
		Intent qr = next();
		assertEquals(QRCodeItemView.class.getName(), qr.getComponent().getClassName());
		// The first QR row passes its code, id and sequence number to the item screen.
		assertEquals("Q0005", qr.getStringExtra("etQrCodeValue"));
		assertEquals("guide", qr.getStringExtra("etIdValue"));
		assertEquals("5", qr.getStringExtra("etSeqNoValue"));
		tap(home, 100, 600); // theme box
		Intent theme = next();
		assertEquals(DetailView.class.getName(), theme.getComponent().getClassName());
		assertEquals("101", theme.getStringExtra("etContentNumberValue"));
		tap(home, 200, 200); // notice
		Intent notice = next();
		assertEquals(Intent.ACTION_VIEW, notice.getAction());
		assertEquals("http://www.media-host.example/notice1.html", notice.getDataString());
		tap(home, 100, 400);
		assertEquals(ThemeCategory1.class.getName(), next().getComponent().getClassName());
		tap(home, 400, 350);
		assertEquals(CurrentPosMapView.class.getName(), next().getComponent().getClassName());
	}

	/**
	 * Returns null for a row with no image at all. Otherwise it returns that row's bitmap, which
	 * may itself be null.
	 */
	static Object rowBitmap(ListView list, int position) {
		Object image = CategoryTest.rowImage(list, position);
		return image == null ? null : ((BitmapDrawable) image).getBitmap();
	}

	@Test
	public void keywordSearchListsPlacesAndOpensThem() throws Exception {
		((EditText) home.findViewById(R.id.find_keyword)).setText("");
		// The search-bar tap at (400, 60) switches home to search mode.
		tap(home, 400, 60);
		assertNotNull(home.findViewById(R.id.keyword));
		((android.widget.Button) home.findViewById(R.id.search)).performClick();
		// Idles the looper so that any search started by the empty keyword would already have set
		// an adapter.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("an empty keyword searches nothing", null, ((ListView) home.findViewById(R.id.list)).getAdapter());

		((EditText) home.findViewById(R.id.keyword)).setText("속초");
		((android.widget.Button) home.findViewById(R.id.search)).performClick();
		ListView list = home.findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("설악산 국립공원", list.getAdapter().getItem(0));
		// each row keeps its own picture: the shops (rows 4 and 5) have none, the tour office (row 6) its icon
		assertTrue(waitFor(() -> rowBitmap(list, 6) != null));
		assertEquals(null, rowBitmap(list, 4));
		assertEquals(null, rowBitmap(list, 5));
		shadowOf(list).performItemClick(0); // type C
		Intent detail = next();
		assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("etContentNumberValue"));
		// A type F row opens QRCodeMap with the category prepended to the title. The coordinates
		// and phone number are passed as strings.
		shadowOf(list).performItemClick(1); // type F
		Intent map = next();
		assertEquals(QRCodeMap.class.getName(), map.getComponent().getClassName());
		assertEquals("[ 한식 ]속초 물회마을", map.getStringExtra("etTitleValue"));
		assertEquals("38.2010", map.getStringExtra("etLatitudeValue"));
		assertEquals("033-635-1111", map.getStringExtra("etTelValue"));
	}
}
