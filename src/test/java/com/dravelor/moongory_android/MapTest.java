/*
 * Robolectric tests for the map screens: places near the phone, a place's own map, a content's
 * detail map, and the audio guide. Location is faked through the shadow LocationManager, markers
 * are counted as MapView overlays, and a marker is tapped by projecting its latitude and longitude
 * to pixels around the map centre. A place chosen on a map comes back as a result. That result is
 * replayed into home or DetailView to check which screen opens. assertFollowingEndsWithTheScreen
 * checks that the location listener and the one-second redraw stop when the screen is destroyed.
 */
package com.dravelor.moongory_android;

import static com.dravelor.moongory_android.HomeTest.tap;
import static host.MoongoryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import host.MoongoryHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void prepare() throws Exception {
		MoongoryHost.prepare();
	}

	/** Puts the phone at a place near Sokcho. */
	static void fixLocation() {
		// Enables the GPS provider and sets its last known fix, so a screen reading the last
		// location gets this point without any update being sent.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(38.19);
		here.setLongitude(128.54);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Taps the map where a point is drawn (256 * 2^zoom pixels round the world); the nearest marker gets it. */
	static void tapMap(Activity activity, double latitude, double longitude) {
		MapView map = activity.findViewById(R.id.mapview);
		// The map's centre is read from its private center field by reflection.
		GeoPoint center = ReflectionHelpers.getField(map, "center");
		// Example: at zoom 10 this is 256 × 1024 / 360 ≈ 728.2 pixels per degree, so a point 0.01
		// degrees east of centre lands about 7.3 pixels right of the middle.
		double pixelsPerDegree = 256.0 * Math.pow(2, map.getZoomLevel()) / 360.0;
		float x = (float) (map.getWidth() / 2 + (longitude - center.getLongitudeE6() / 1E6) * pixelsPerDegree);
		// Screen y grows downward while latitude grows north, hence the minus.
		float y = (float) (map.getHeight() / 2 - (latitude - center.getLatitudeE6() / 1E6) * pixelsPerDegree);
		// Only an ACTION_UP is dispatched, stamped with the current uptime.
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A map that follows the phone stops asking for its location and redrawing once the map is gone. */
	static void assertFollowingEndsWithTheScreen(ActivityController<? extends Activity> screen) {
		fixLocation();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Counts the listeners before destroy, so the check allows for listeners other screens
		// registered.
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		MapView view = screen.get().findViewById(R.id.mapview);
		Object drawn = view.getOverlays().get(0);
		// Two seconds of idle cover at least one poll, which replaces the first overlay object.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNotSame("the one-second poll redraws the map", drawn, view.getOverlays().get(0));
		screen.pause().stop().destroy();
		// Destroying the screen removes exactly one location listener.
		assertEquals(listening - 1, shadowOf(lm).getLocationUpdateListeners().size());
		drawn = view.getOverlays().get(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(drawn, view.getOverlays().get(0));
	}

	/**
	 * Every overlay counts, so the phone's own fix adds one marker when it is shown.
	 */
	static int markers(Activity activity) {
		return ((MapView) activity.findViewById(R.id.mapview)).getOverlays().size();
	}

	@Test
	public void placesNearMeLoadByTabAndOpenTheChosenOne() throws Exception {
		fixLocation();
		ActivityController<CurrentPosMapView> mapScreen = Robolectric.buildActivity(CurrentPosMapView.class).setup();
		CurrentPosMapView map = mapScreen.get();
		tap(map, 180, 750); // F: food near the fix
		assertTrue(waitFor(() -> markers(map) == 3)); // and the fix
		tap(map, 60, 750); // C: contents
		assertTrue(waitFor(() -> markers(map) == 2));
		// Tapping the content marker opens the large popup.
		tapMap(map, 38.1190, 128.4650);
		TextView title = map.findViewById(R.id.large_popup_title);
		assertTrue(waitFor(() -> title.getVisibility() == View.VISIBLE));
		assertEquals("설악산 국립공원", title.getText().toString());
		// The tel button dials the number with its dashes removed.
		tap(map, 350, 400); // tel
		Intent dial = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0336367700", dial.getDataString());
		// View only sets RESULT_OK with the content number. It starts nothing itself.
		tap(map, 100, 600); // View
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals("101", result.getStringExtra("rtContentNumberValue"));
		assertFollowingEndsWithTheScreen(mapScreen);

		Moongory home = Robolectric.buildActivity(Moongory.class).setup().get();
		tap(home, 400, 350);
		Intent started = shadowOf(home).getNextStartedActivity();
		// Home turns the near-me map's result into a DetailView for that number.
		shadowOf(home).receiveResult(started, Activity.RESULT_OK, result);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("etContentNumberValue"));
	}

	@Test
	public void placeMapShowsThePlaceAndItsNeighboursAndOpensTheChosenOne() throws Exception {
		Moongory home = Robolectric.buildActivity(Moongory.class).setup().get();
		((android.widget.EditText) home.findViewById(R.id.find_keyword)).setText("속초");
		tap(home, 400, 60);
		android.widget.ListView found = home.findViewById(R.id.list);
		assertTrue(waitFor(() -> found.getAdapter() != null));
		// The second row is a food place, which opens QRCodeMap.
		shadowOf(found).performItemClick(1); // the food place 속초 물회마을
		Intent place = shadowOf(home).getNextStartedActivity();
		ActivityController<QRCodeMap> mapScreen = Robolectric.buildActivity(QRCodeMap.class, place).setup();
		QRCodeMap map = mapScreen.get();
		TextView title = map.findViewById(R.id.small_popup_title);
		// A place's own map opens with its small popup already showing address, phone, grade and
		// menu on separate lines.
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("[ 한식 ]속초 물회마을", title.getText().toString());
		assertEquals("강원 속초시 청초호반로\n문의 : 033-635-1111\n등급 : 물회마을\n메뉴 : 물회", ((TextView) map.findViewById(R.id.small_popup_text)).getText().toString());
		tap(map, 350, 220);
		assertEquals("tel:0336351111", shadowOf(map).getNextStartedActivity().getDataString());
		tap(map, 200, 400); // OK closes the popup
		assertEquals(View.GONE, title.getVisibility());

		// The food tab around the place shows 2 markers.
		tap(map, 180, 750); // F: food near the place
		assertTrue(waitFor(() -> markers(map) == 2));
		tapMap(map, 38.1500, 128.5000);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("[ 한식 ]설악 산채정식", title.getText().toString());
		tap(map, 350, 220);
		assertEquals("tel:0336362222", shadowOf(map).getNextStartedActivity().getDataString());
		tap(map, 200, 400);
		tap(map, 300, 750); // L: lodging
		assertTrue(waitFor(() -> markers(map) == 1));
		android.widget.ImageView gps = map.findViewById(R.id.gps_button);
		// Each tap at (400, 70) flips following and swaps the button icon between gps_off and
		// gps_on.
		tap(map, 400, 70);
		assertEquals(R.drawable.gps_off, shadowOf(gps.getDrawable()).getCreatedFromResId());
		tap(map, 400, 70);
		assertEquals(R.drawable.gps_on, shadowOf(gps.getDrawable()).getCreatedFromResId());
		tap(map, 400, 70); // following on again
		tap(map, 400, 750); // C: contents
		// Waits for both the load dialog and the marker count, since the count alone could match
		// before the load finishes.
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && markers(map) == 1));
		tapMap(map, 38.1190, 128.4650);
		assertEquals("설악산 국립공원", ((TextView) map.findViewById(R.id.large_popup_title)).getText().toString());
		tap(map, 100, 600); // View
		// QRCodeMap's result, replayed into home, opens the chosen content's detail.
		shadowOf(home).receiveResult(place, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("etContentNumberValue"));
		assertFollowingEndsWithTheScreen(mapScreen);
	}

	@Test
	public void detailMapShowsTheContentItsTabsAndReopensTheDetailAtAPoint() throws Exception {
		ActivityController<DetailMapView> mapScreen = Robolectric.buildActivity(DetailMapView.class,
				new Intent().putExtra("etContentNumberValue", "101")).setup();
		DetailMapView map = mapScreen.get();
		// Tap positions below assume the five markers are already drawn.
		assertTrue(waitFor(() -> markers(map) == 5)); // the content and its four photo points
		tap(map, 400, 70); // following on
		tapMap(map, 38.1450, 128.4700);
		TextView title = map.findViewById(R.id.large_popup_title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("비룡폭포", title.getText().toString());
		tap(map, 100, 600); // View
		Intent result = shadowOf(map).getResultIntent();
		assertEquals("101", result.getStringExtra("rtContentNumberValue"));
		// The photo point's number is returned as rtContentTitleValue, and DetailView appends it
		// as info_num when reloading.
		assertEquals("2", result.getStringExtra("rtContentTitleValue"));
		assertFollowingEndsWithTheScreen(mapScreen);

		DetailView detail = DetailTest.detail("101");
		tap(detail, 300, 750);
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, result);
		assertEquals("http://m.contentserver.example/detail_view_mobileweb.asp?num=101&info_num=2", DetailTest.url(detail));

		DetailMapView tabs = QRCodeTest.start(DetailMapView.class, "etContentNumberValue", "101");
		assertTrue(waitFor(() -> markers(tabs) == 5));
		// Each pair is a tab's x position and its expected marker count. The tabs are 96 pixels
		// apart.
		int[][] expected = { { 144, 2 }, { 240, 1 }, { 336, 2 }, { 432, 1 } }; // F, L, S (shops), C
		for (int[] tab : expected) {
			tap(tabs, tab[0], 750);
			assertTrue("tab at " + tab[0], waitFor(() -> markers(tabs) == tab[1]));
		}
		tap(tabs, 144, 750);
		assertTrue(waitFor(() -> markers(tabs) == 2));
		// The list button shows for a tab with places. Choosing a list row opens that place's
		// small popup, just as tapping its marker would.
		View listButton = tabs.findViewById(R.id.list_on_button);
		assertEquals(View.VISIBLE, listButton.getVisibility());
		listButton.performClick();
		android.widget.ListView box = tabs.findViewById(R.id.list_box_list);
		assertEquals(View.VISIBLE, box.getVisibility());
		int row = CategoryTest.rows(box).indexOf("[ 한식 ]설악 산채정식");
		shadowOf(box).performItemClick(row);
		TextView small = tabs.findViewById(R.id.small_popup_title);
		assertEquals("[ 한식 ]설악 산채정식", small.getText().toString());
		tap(tabs, 350, 220);
		assertEquals("tel:0336362222", shadowOf(tabs).getNextStartedActivity().getDataString());

		// a shop's own detail map: its shop tab's View returns the shop like any other place
		DetailMapView shop = QRCodeTest.start(DetailMapView.class, "etContentNumberValue", "108");
		assertTrue(waitFor(() -> markers(shop) == 1));
		tap(shop, 336, 750);
		assertTrue(waitFor(() -> markers(shop) == 2));
		tapMap(shop, 38.2040, 128.5900);
		tap(shop, 100, 600); // View
		assertEquals("108", shadowOf(shop).getResultIntent().getStringExtra("rtContentNumberValue"));
		// A shop returns an empty title value, so the detail reloads without an info number.
		assertEquals("", shadowOf(shop).getResultIntent().getStringExtra("rtContentTitleValue"));
	}

	@Test
	public void audioGuideShowsItsPlaceAndPlaysAndPausesTheMP3() throws Exception {
		// The audio guide takes everything it shows as extras: title, phone, text, photo address
		// and MP3 path.
		MapDetail guide = QRCodeTest.start(MapDetail.class, "etTitleValue", "설악산", "etPhoneValue", "033-636-7700", "etContentValue", "명산",
				"etPhotoURLValue", "http://www.media-host.example/images/seorak.png", "etMP3Value", "/audio/seorak.mp3");
		assertEquals("설악산", QRCodeTest.text(guide, R.id.title));
		assertEquals("033-636-7700", QRCodeTest.text(guide, R.id.phone));
		assertEquals("명산", QRCodeTest.text(guide, R.id.content));
		assertTrue(((android.widget.ImageView) guide.findViewById(R.id.photo)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		android.widget.Button mp3 = guide.findViewById(R.id.mp3_button);
		mp3.performClick();
		assertTrue(waitFor(mp3::isEnabled)); // enabled again once the stream plays
		// The streamer is read from the private audioStreamer field by reflection to check the
		// player state.
		StreamingMediaPlayer streamer = org.robolectric.util.ReflectionHelpers.getField(guide, "audioStreamer");
		assertTrue(streamer.getMediaPlayer().isPlaying());
		// A second click pauses playback.
		mp3.performClick();
		assertFalse(streamer.getMediaPlayer().isPlaying());

		MapDetail missing = QRCodeTest.start(MapDetail.class, "etTitleValue", "안내소", "etPhoneValue", "", "etContentValue", "",
				"etPhotoURLValue", "", "etMP3Value", "/audio/missing.wav");
		android.widget.Button retry = missing.findViewById(R.id.mp3_button);
		// The button is disabled while the sound is fetched, and it is enabled again when the
		// fetch fails.
		retry.performClick();
		assertFalse(retry.isEnabled());
		assertTrue("the button is back when the sound can't be fetched", waitFor(retry::isEnabled));

		MapDetail silent = QRCodeTest.start(MapDetail.class, "etTitleValue", "안내소", "etPhoneValue", "", "etContentValue", "",
				"etPhotoURLValue", "", "etMP3Value", "");
		// An empty MP3 path hides the button entirely.
		assertEquals(View.GONE, silent.findViewById(R.id.mp3_button).getVisibility());
	}
}
