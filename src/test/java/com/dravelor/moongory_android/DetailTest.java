/*
 * Robolectric tests for the content detail screen and the screens it opens: the photo grid and its
 * pager, the video list and the talk board. Each test prepares the host, starts a screen with
 * string extras through helpers shared from QRCodeTest, and uses waitFor to wait out the
 * background load. It then taps screen coordinates or clicks views and checks the intents the
 * screen starts. Results from child screens are replayed with receiveResult, which checks how the
 * parent reloads or which screen it opens next.
 */
package com.dravelor.moongory_android;

import static com.dravelor.moongory_android.CategoryTest.rows;
import static com.dravelor.moongory_android.HomeTest.tap;
import static com.dravelor.moongory_android.QRCodeTest.loadedList;
import static com.dravelor.moongory_android.QRCodeTest.next;
import static com.dravelor.moongory_android.QRCodeTest.screen;
import static com.dravelor.moongory_android.QRCodeTest.start;
import static com.dravelor.moongory_android.QRCodeTest.text;
import static host.MoongoryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import host.MoongoryHost;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * Runs before each test, because every screen below loads its data through the host and needs
	 * it prepared first.
	 */
	@Before
	public void prepare() throws Exception {
		MoongoryHost.prepare();
	}

	/**
	 * Starts DetailView for content type 1 and the given content number, with empty category and
	 * info numbers. It returns only after the progress dialog has closed, so callers can tap and
	 * read the page straight away. MapTest reuses it.
	 */
	static DetailView detail(String num) throws Exception {
		DetailView detail = start(DetailView.class, "etContentTypeValue", "1", "etContentNumberValue", num, "etCategoryNumberValue", "",
				"etInfoNumberValue", "");
		// loaded once its progress dialog is gone
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return detail;
	}

	/**
	 * Reads the last URL given to the WebView from its Robolectric shadow, so the query parameters
	 * the screen appends can be compared as plain strings.
	 */
	static String url(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl();
	}

	@Test
	public void detailShowsThePageReloadsBySubCategoryAndOpensItsParts() throws Exception {
		DetailView detail = detail("101");
		assertEquals("http://m.contentserver.example/detail_view_mobileweb.asp?num=101", url(detail));
		// A tap at (400, 70) opens the sub-category chooser, which lists the content's categories
		// in server order.
		tap(detail, 400, 70);
		ShadowAlertDialog categories = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("봄 설악", "가을 설악"), Arrays.asList(categories.getItems()));
		// Choosing the second item reloads the same page with that category appended as cat.
		categories.clickOnItem(1);
		assertEquals("http://m.contentserver.example/detail_view_mobileweb.asp?num=101&cat=2", url(detail));
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing())); // reloaded with the category

		WebView web = detail.findViewById(R.id.web);
		// The WebViewClient must claim tel: links by returning true and hand them to an
		// ACTION_VIEW intent, instead of loading them in the page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:033-636-7700"));
		Intent call = next(detail);
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:033-636-7700", call.getDataString());

		// The bottom bar sits at y 750 with buttons at x 60, 180, 300 and 420, a 120-pixel step.
		// These open photos, video, map and talk in that order.
		tap(detail, 60, 750);
		Intent photos = next(detail);
		assertEquals("PicturePicker", screen(photos));
		// The picker inherits the content's level and the cat parameter currently loaded, so it
		// shows only the chosen category's photos.
		assertEquals("A", photos.getStringExtra("etContentLevelValue"));
		assertEquals("&cat=2", photos.getStringExtra("etParameterValue"));
		PicturePicker picker = Robolectric.buildActivity(PicturePicker.class, photos).setup().get();
		GridView grid = loadedGrid(picker);
		assertEquals("the category's two photos", 2, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(1);
		Intent pager = next(picker);
		// The parameter is passed on again to the pager, which keeps paging inside the same
		// category.
		assertEquals("&cat=2", pager.getStringExtra("etParameterValue"));
		TrafficLine line = Robolectric.buildActivity(TrafficLine.class, pager).setup().get();
		// The pager fills its title asynchronously, so the test waits for it.
		assertTrue(waitFor(() -> text(line, R.id.title).equals("흔들바위")));
		tap(detail, 180, 750);
		assertEquals("MediaList", screen(next(detail)));
		tap(detail, 300, 750);
		Intent map = next(detail);
		assertEquals("DetailMapView", screen(map));
		tap(detail, 420, 750);
		assertEquals("TravelTalk", screen(next(detail)));
		// a place chosen on the map reloads the page, and the category list is that place's
		shadowOf(detail).receiveResult(map, Activity.RESULT_OK,
				new Intent().putExtra("rtContentNumberValue", "102").putExtra("rtContentTitleValue", "14"));
		// The map result reloads the page. The test waits for that reload before opening the
		// chooser, otherwise the previous content's categories would still show.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		tap(detail, 400, 70);
		assertEquals(Arrays.asList("탑과 다리", "법당"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));

		// Content 103 has no video. The video button starts nothing and shows a toast instead.
		DetailView noVideo = detail("103");
		tap(noVideo, 180, 750);
		assertNull(next(noVideo));
		assertEquals("영상정보가 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The adapter is set only once the photo list has loaded, so a non-null adapter is the signal
	 * that the grid is ready to count and click.
	 */
	static GridView loadedGrid(PicturePicker picker) throws Exception {
		GridView grid = picker.findViewById(R.id.gridview);
		assertTrue(waitFor(() -> grid.getAdapter() != null));
		return grid;
	}

	/**
	 * Starts the picker without waiting. The level caps how many photos appear, and the parameter
	 * is left empty so no category filter applies.
	 */
	static PicturePicker picker(String num, String level) {
		return start(PicturePicker.class, "etContentTypeValue", "1", "etContentNumberValue", num, "etCategoryNumberValue", "",
				"etInfoNumberValue", "", "etParameterValue", "", "etContentLevelValue", level);
	}

	@Test
	public void photosAreCappedByLevelAndPagedByTapsSwipesAndButtons() throws Exception {
		// The level caps the count whatever the server holds: level A gives 3 of 4 photos, and
		// level B gives 5 of 6.
		assertEquals("level A shows 3 of 4", 3, loadedGrid(picker("101", "A")).getAdapter().getCount());
		PicturePicker picker = picker("102", "B");
		GridView grid = loadedGrid(picker);
		assertEquals("level B shows 5 of 6", 5, grid.getAdapter().getCount());
		shadowOf(grid).performItemClick(3);
		Intent pager = next(picker);
		// The selected picture is the zero-based grid index, passed on as a string.
		assertEquals("3", pager.getStringExtra("etSelectPictureValue"));

		TrafficLine line = Robolectric.buildActivity(TrafficLine.class, pager).setup().get();
		assertTrue(waitFor(() -> text(line, R.id.title).length() > 0));
		assertEquals("대웅전", text(line, R.id.title));
		// From index 3, one step right reaches index 4. A second step would reach index 5, which
		// level B hides, so an alert appears and the title stays.
		line.findViewById(R.id.right_button).performClick();
		assertTrue(waitFor(() -> text(line, R.id.title).equals("극락전")));
		line.findViewById(R.id.right_button).performClick();
		assertEquals("the sixth photo is past level B", "가장 마지막 페이지입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		View image = line.findViewById(R.id.image);
		// A drag from x 50 to x 300 goes back one page, from index 4 to index 3.
		line.onTouch(image, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		line.onTouch(image, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0));
		assertEquals("대웅전", text(line, R.id.title));
		// A tap on the left side (x 100) goes back to index 2, and a tap at x 400 goes forward to
		// index 3 again.
		tap(line, 100, 400);
		assertEquals("청운교 백운교", text(line, R.id.title));
		tap(line, 400, 400);
		assertEquals("대웅전", text(line, R.id.title));
		// Three steps left take index 3 down to index 0, so the fourth step raises the first-page
		// alert.
		line.findViewById(R.id.left_button).performClick();
		line.findViewById(R.id.left_button).performClick();
		line.findViewById(R.id.left_button).performClick();
		assertEquals("다보탑", text(line, R.id.title));
		line.findViewById(R.id.left_button).performClick();
		assertEquals("가장 첫 페이지입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// 단양's second photo is on a host that can't be reached: its cell and page are empty, and the
		// third photo keeps its own
		PicturePicker dodam = picker("103", "A");
		GridView cells = loadedGrid(dodam);
		assertEquals(3, cells.getAdapter().getCount());
		// A failed download still leaves a BitmapDrawable in the cell, just with a null bitmap,
		// and the grid keeps all three cells.
		assertNull(((BitmapDrawable) ((ImageView) cells.getAdapter().getView(1, null, cells)).getDrawable()).getBitmap());
		shadowOf(cells).performItemClick(0);
		TrafficLine pages = Robolectric.buildActivity(TrafficLine.class, next(dodam)).setup().get();
		assertTrue(waitFor(() -> text(pages, R.id.title).equals("도담삼봉")));
		ImageView page = pages.findViewById(R.id.image);
		pages.findViewById(R.id.right_button).performClick();
		assertTrue(waitFor(() -> text(pages, R.id.title).equals("옥순봉")));
		// The pager reuses one ImageView. The unreachable photo leaves it with a null bitmap.
		assertNull(((BitmapDrawable) page.getDrawable()).getBitmap());
		pages.findViewById(R.id.right_button).performClick();
		assertTrue(waitFor(() -> text(pages, R.id.title).equals("석문")));
		// The next photo draws a bitmap again, so one failed download does not carry over to later
		// pages.
		assertTrue(((BitmapDrawable) page.getDrawable()).getBitmap() != null);
	}

	@Test
	public void mediaRowsPlayAndTheBarReturnsToDetailWhichOpensThatScreen() throws Exception {
		MediaList media = start(MediaList.class, "etContentNumberValue", "101");
		ListView list = loadedList(media);
		assertEquals(Arrays.asList("설악산 사계", "울산바위 등반"), rows(list));
		shadowOf(list).performItemClick(1);
		Intent play = next(media);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals("http://www.media-host.example/video/ulsan.mp4", play.getDataString());

		DetailView detail = detail("102");
		tap(detail, 180, 750);
		Intent mediaIntent = next(detail);
		// The two arrays are parallel. MediaList's bar finishes with rtMenuValue naming a choice,
		// and DetailView opens the matching screen.
		String[] choices = { "TRAFFIC_LINE", "MEDIA_LIST", "MAP", "TRAVEL_TALK" };
		String[] screens = { "PicturePicker", "MediaList", "DetailMapView", "TravelTalk" };
		for (int i = 0; i < 4; i++) {
			// A fresh MediaList is built each round, because each bar tap finishes that instance
			// with its result.
			MediaList bar = Robolectric.buildActivity(MediaList.class, mediaIntent).setup().get();
			tap(bar, 60 + 120 * i, 750);
			assertEquals(choices[i], shadowOf(bar).getResultIntent().getStringExtra("rtMenuValue"));
			shadowOf(detail).receiveResult(mediaIntent, Activity.RESULT_OK, shadowOf(bar).getResultIntent());
			Intent opened = next(detail);
			assertEquals(screens[i], screen(opened));
			// Photos opened through this relay still carry the detail's own level, which is B for
			// content 102.
			if (i == 0) assertEquals("B", opened.getStringExtra("etContentLevelValue"));
		}
	}

	@Test
	public void talkPostsAreListedReadAndWritten() throws Exception {
		TravelTalk talk = start(TravelTalk.class, "etContentNumberValue", "101");
		ListView list = loadedList(talk);
		assertEquals(Arrays.asList("단풍 절정이에요", "주차 정보"), rows(list));
		shadowOf(list).performItemClick(1);
		// The read screen loads the clicked post itself, so its title, name and body are waited
		// for, not taken from the row.
		TravelTalkRead read = Robolectric.buildActivity(TravelTalkRead.class, next(talk)).setup().get();
		assertTrue(waitFor(() -> text(read, R.id.title).length() > 0));
		assertEquals("주차 정보", text(read, R.id.title));
		assertEquals("산악인", text(read, R.id.name));
		assertEquals("소공원 주차장은 아침 일찍 가야 합니다.", text(read, R.id.content));

		// A tap at (240, 750) opens the write screen.
		tap(talk, 240, 750);
		Intent write = next(talk);
		TravelTalkWrite writer = Robolectric.buildActivity(TravelTalkWrite.class, write).setup().get();
		((EditText) writer.findViewById(R.id.title)).setText("첫눈 소식");
		((EditText) writer.findViewById(R.id.name)).setText("walker");
		((EditText) writer.findViewById(R.id.content)).setText("대청봉에 눈이 왔어요.");
		writer.findViewById(R.id.send).performClick();
		// Idles the main looper so any reaction to the send click has run before the screen is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse("a post without a password is refused", writer.isFinishing());
		((EditText) writer.findViewById(R.id.password)).setText("1234");
		writer.findViewById(R.id.send).performClick();
		assertTrue(waitFor(writer::isFinishing));
		// The writer's result is replayed to the board, which reloads its list. The new post then
		// appears last, as the third row.
		shadowOf(talk).receiveResult(write, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		assertEquals("첫눈 소식", rows(list).get(2));
	}
}
