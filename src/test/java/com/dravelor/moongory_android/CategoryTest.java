/*
 * Robolectric tests that drive the category screens reached from the map, themes, goods and place
 * lists down to SearchList and DetailView, checking rows, extras, banners and result passing.
 * Helpers read rows through the adapters, advance the main looper for banner turns and check the
 * five SearchList extras. Each test begins with MoongoryHost.prepare, and the starting and
 * inspecting helpers come from HomeTest and QRCodeTest.
 */
package com.dravelor.moongory_android;

import static com.dravelor.moongory_android.HomeTest.tap;
import static com.dravelor.moongory_android.QRCodeTest.loadedList;
import static com.dravelor.moongory_android.QRCodeTest.next;
import static com.dravelor.moongory_android.QRCodeTest.screen;
import static com.dravelor.moongory_android.QRCodeTest.start;
import static com.dravelor.moongory_android.QRCodeTest.text;
import static host.MoongoryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import host.MoongoryHost;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	@Before
	public void prepare() throws Exception {
		MoongoryHost.prepare();
	}

	/**
	 * Builds each row through the adapter's getView, so the text is what a row displays, not the
	 * raw adapter item.
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.list_txt_name)).getText().toString());
		}
		return rows;
	}

	/**
	 * The drawable, or null; tests poll this until the picture has loaded.
	 */
	static Object rowImage(ListView list, int position) {
		return ((ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.list_image)).getDrawable();
	}

	/**
	 * A press, then a 60-pixel move 10 ms later, as a short drag on the list.
	 */
	static void drag(ListView list) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 160, 0));
	}

	/** After the banners turn for the given time, a tap opens that banner's place. */
	static String bannerPlaceAfter(Activity screen, int seconds) {
		// Advances the main looper's clock so the timed banner changes run; the tap then opens the
		// banner shown at that moment.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		screen.findViewById(R.id.ad_image).performClick();
		return next(screen).getStringExtra("etContentNumberValue");
	}

	/** The banners stop turning when their screen is gone. */
	static void assertBannersStopWithTheScreen(ActivityController<?> screen) {
		ImageView banner = screen.get().findViewById(R.id.ad_image);
		Object shown = banner.getDrawable();
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The same drawable object after 6 seconds shows that no banner change ran after destroy.
		assertSame(shown, banner.getDrawable());
	}

	/** The place list that a category opens: SearchList with the category's parent, big, middle, small and title. */
	static void assertSearch(Intent search, String... extras) {
		assertEquals("SearchList", screen(search));
		// Order matches the extras passed in: for "1", "2", "21", "2", "음식점" they are parent,
		// area, sub-area, category and title.
		String[] names = { "etParentValue", "etAreaValue", "etSubAreaValue", "etCategoryValue", "etTitleValue" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], extras[i], search.getStringExtra(names[i]));
		}
	}

	@Test
	public void placeListShowsItsRowsWithPicturesAndOpensTheDetail() throws Exception {
		SearchList places = start(SearchList.class, "etParentValue", "1", "etAreaValue", "2", "etSubAreaValue", "21",
				"etCategoryValue", "2", "etTitleValue", "음식점");
		ListView list = loadedList(places);
		assertEquals("음식점", text(places, R.id.title));
		assertEquals(Arrays.asList("[ 한식 ]속초 물", "[ 한식 ]설악 산"), rows(list)); // cut to 10 characters
		// Pictures arrive asynchronously, so the test waits for the second row's drawable before
		// tapping.
		assertTrue(waitFor(() -> rowImage(list, 1) != null));
		shadowOf(list).performItemClick(1);
		Intent detail = next(places);
		assertEquals("DetailView", screen(detail));
		assertEquals("105", detail.getStringExtra("etContentNumberValue"));
	}

	@Test
	public void themesLeadFromBannerAndSlotsToPlaces() throws Exception {
		ActivityController<ThemeCategory1> themesScreen = Robolectric.buildActivity(ThemeCategory1.class, new Intent()).setup();
		ThemeCategory1 themes = themesScreen.get();
		ListView list = loadedList(themes);
		assertEquals(Arrays.asList("자연 여행 (2)", "역사 여행 (1)"), rows(list));
		ImageView banner = themes.findViewById(R.id.ad_image);
		// The banner gets its click listener only after its data loads.
		assertTrue(waitFor(banner::hasOnClickListeners));
		banner.performClick();
		assertEquals("101", next(themes).getStringExtra("etContentNumberValue"));
		// the third banner's picture is on a host that can't be reached; its place still opens
		assertEquals("103", bannerPlaceAfter(themes, 6));
		shadowOf(list).performItemClick(0);
		Intent slotsIntent = next(themes);
		// Tapping the first theme passes its middle value 1 on to ThemeCategory2.
		assertEquals("1", slotsIntent.getStringExtra("etMiddleValue"));
		assertBannersStopWithTheScreen(themesScreen);

		ActivityController<ThemeCategory2> slotsScreen = Robolectric.buildActivity(ThemeCategory2.class, slotsIntent).setup();
		ThemeCategory2 slots = slotsScreen.get();
		assertTrue(waitFor(() -> text(slots, R.id.name1).length() > 0));
		assertEquals("자연 여행", text(slots, R.id.title));
		assertEquals("명산(1)", text(slots, R.id.name1));
		assertEquals("강과 호수(1)", text(slots, R.id.name2));
		// Only slots with places are shown; the third slot is hidden.
		assertEquals(View.GONE, slots.findViewById(R.id.name3).getVisibility());
		slots.findViewById(R.id.name2).performClick();
		assertSearch(next(slots), "2", "8", "1", "2", "강과 호수");
		assertEquals("103", bannerPlaceAfter(slots, 6));
		assertBannersStopWithTheScreen(slotsScreen);
	}

	@Test
	public void regionsLeadFromTheMapToSmallCategoriesAndPlaces() throws Exception {
		Map map = start(Map.class);
		tap(map, 350, 150); // Kangwon
		Intent regionIntent = next(map);
		assertEquals("2", regionIntent.getStringExtra("etAreaValue"));

		ActivityController<KoreaTravelCategory> regionScreen = Robolectric.buildActivity(KoreaTravelCategory.class, regionIntent).setup();
		KoreaTravelCategory region = regionScreen.get();
		assertTrue(waitFor(() -> text(region, R.id.name1).length() > 0));
		assertEquals("강원", text(region, R.id.title));
		assertEquals("속초(3)", text(region, R.id.name1));
		assertEquals(View.GONE, region.findViewById(R.id.name2).getVisibility()); // 강릉 has no places
		region.findViewById(R.id.ad_image).performClick();
		assertEquals("101", next(region).getStringExtra("etContentNumberValue"));
		assertEquals("111", bannerPlaceAfter(region, 3)); // a banner whose picture didn't download
		region.findViewById(R.id.name1).performClick();
		Intent subIntent = next(region);

		KoreaTravelSubCategory sub = Robolectric.buildActivity(KoreaTravelSubCategory.class, subIntent).setup().get();
		ListView list = loadedList(sub);
		assertEquals("강원", text(sub, R.id.title));
		assertEquals(Arrays.asList("관광지(1)", "음식점(2)"), rows(list)); // 숙박 has no places
		shadowOf(list).performItemClick(1);
		Intent search = next(sub);
		assertSearch(search, "1", "2", "21", "2", "음식점");

		// a bottom-bar choice made further down comes back up to the map's caller
		shadowOf(sub).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "SEARCH"));
		// receiveResult matches the request that started SearchList, so onActivityResult calls
		// returnMenu with SEARCH.
		assertEquals("SEARCH", shadowOf(sub).getResultIntent().getStringExtra("rtMenuValue"));
		// The sub screen's result intent is fed to the region screen, which must finish and pass
		// the same menu value on.
		shadowOf(region).receiveResult(subIntent, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
		assertTrue(region.isFinishing());
		assertEquals("SEARCH", shadowOf(region).getResultIntent().getStringExtra("rtMenuValue"));
		assertBannersStopWithTheScreen(regionScreen);
	}

	@Test
	public void provinceMapsOpenEachBoxsCategoriesFromTheDatabase() throws Exception {
		SubMap province = start(SubMap.class, "etAreaValue", "2");
		// On area 2's map, a tap at (300, 150) lands in the box with sub-area 21.
		tap(province, 300, 150);
		Intent local = next(province);
		assertEquals("21", local.getStringExtra("etSubAreaValue"));
		TravelCategory categories = Robolectric.buildActivity(TravelCategory.class, local).setup().get();
		ListView list = categories.findViewById(R.id.list);
		assertEquals("강원 속초", text(categories, R.id.title));
		assertEquals(Arrays.asList("관광지", "음식점"), rows(list)); // the hidden row is left out
		shadowOf(list).performItemClick(0);
		assertSearch(next(categories), "1", "2", "21", "1", "강원 속초");

		// every box of the three maps opens its titled categories
		String[] areas = { "2", "19", "18" };
		int[] boxCounts = { 18, 23, 12 };
		for (int a = 0; a < areas.length; a++) {
			SubMap map = start(SubMap.class, "etAreaValue", areas[a]);
			Set<String> boxes = new HashSet<>();
			// Scans the map every 6 pixels, 80 columns by 92 rows, 7360 taps; each new sub-area
			// code opens its categories once.
			for (int x = 0; x < 480; x += 6) {
				for (int y = 110; y < 660; y += 6) {
					tap(map, x, y);
					Intent box = next(map);
					// A tap outside every box gives null, and a repeated code is skipped by the
					// set.
					if (box != null && boxes.add(box.getStringExtra("etSubAreaValue"))) {
						TravelCategory c = Robolectric.buildActivity(TravelCategory.class, box).setup().get();
						// Titles must be two space-free words, such as "강원 속초".
						assertTrue(text(c, R.id.title), text(c, R.id.title).matches("\\S+ \\S+"));
						assertTrue(rows(c.findViewById(R.id.list)).size() > 0);
					}
				}
			}
			// Every box must be hit by the scan; a box too small for the 6-pixel grid could be
			// missed and lower the count.
			assertEquals(boxCounts[a], boxes.size());
		}
	}

	@Test
	public void goodsAndThemeTreesStepDownAndBack() throws Exception {
		GoodsCategory goods = start(GoodsCategory.class);
		ListView list = goods.findViewById(R.id.list);
		assertEquals(Arrays.asList("특산품", "공예품"), rows(list));
		shadowOf(list).performItemClick(0);
		// Tapping a row with children swaps the rows in place inside the same ListView.
		assertEquals(Arrays.asList("농산물", "수산물"), rows(list));
		shadowOf(list).performItemClick(1);
		assertEquals(Arrays.asList("오징어"), rows(list));
		drag(list); // right after the tap, the list lays out its new rows
		goods.onBackPressed();
		assertEquals(Arrays.asList("농산물", "수산물"), rows(list));
		tap(goods, 50, 70); // the back icon climbs too
		assertEquals(Arrays.asList("특산품", "공예품"), rows(list));
		// Path 0, 1, 0 (특산품, 수산물, 오징어) ends on a leaf, which opens SearchList with parent 3.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(0);
		Intent search = next(goods);
		assertEquals("3", search.getStringExtra("etParentValue"));
		assertSearch(search, "3", "1", "2", "1", "오징어");

		ThemeCategory themes = start(ThemeCategory.class);
		ListView themeList = themes.findViewById(R.id.list);
		assertEquals(Arrays.asList("자연", "역사"), rows(themeList));
		// After 역사 and then its first child, the leaf row 고찰 is shown.
		shadowOf(themeList).performItemClick(1);
		shadowOf(themeList).performItemClick(0);
		assertEquals(Arrays.asList("고찰"), rows(themeList));
		drag(themeList);
		shadowOf(themeList).performItemClick(0);
		assertSearch(next(themes), "2", "2", "1", "1", "고찰");

		// a database that can't be copied is reported, and the list stays empty
		File database = new File("/sdcard/moongory.sqlite");
		database.delete();
		// A directory at the database path blocks writing the file there; finally removes it so
		// later tests start clean.
		database.mkdir();
		try {
			GoodsCategory unreadable = start(GoodsCategory.class);
			assertTrue(ShadowToast.showedToast("DB 파일을 생성할 수 없습니다."));
			assertEquals(0, ((ListView) unreadable.findViewById(R.id.list)).getAdapter().getCount());
		} finally {
			database.delete();
		}
	}
}
