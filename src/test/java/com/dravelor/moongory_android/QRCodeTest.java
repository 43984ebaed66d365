/*
 * Drives the app's QR-code screens under Robolectric and checks both what each screen shows and
 * which intents it fires. A test launches a screen with string extras and waits for asynchronous
 * loads by running the main looper through waitFor. It then takes, in order, the intents that
 * screen started and builds the next screen from one of them. Where a screen must return a result,
 * the test reads that screen's result code and intent and replays them with receiveResult into the
 * screen that started it. This joins screens that Robolectric otherwise runs in isolation, such as
 * create, sub and result, or home and scanner.
 */
package com.dravelor.moongory_android;

import static com.dravelor.moongory_android.HomeTest.tap;
import static host.MoongoryHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import host.MoongoryHost;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

	/**
	 * Runs before every test, so the server is started and /sdcard exists before any screen asks
	 * for data or files.
	 */
	@Before
	public void prepare() throws Exception {
		MoongoryHost.prepare();
	}

	/**
	 * Extras come as key, value pairs: start(X, "etIdValue", "tester", "etQrCodeValue", "Q0001")
	 * puts two extras, and an odd count makes extras[i + 1] throw ArrayIndexOutOfBoundsException.
	 * setup() takes the activity through create, start and resume and makes it visible. Any intent
	 * its onCreate fires is therefore already waiting for next().
	 */
	static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Takes the next intent this activity started that no earlier call has taken, or null when
	 * none is left. The assertNull checks rely on that null to prove that nothing was opened.
	 */
	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Strips the app's package so an app screen compares by simple name, e.g.
	 * com.dravelor.moongory_android.DetailView gives DetailView. Classes from other packages keep
	 * their full name, which is why the scanner is compared by full name. An intent with no
	 * component, such as an ACTION_VIEW one, would throw NullPointerException here.
	 */
	static String screen(Intent intent) {
		return intent.getComponent().getClassName().replace("com.dravelor.moongory_android.", "");
	}

	/**
	 * The id must name a TextView or a subclass of it, such as EditText or Button, or the cast
	 * throws.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main looper until the list has an adapter, which the tests take as the list having
	 * loaded. If none appears within waitFor's 20 seconds, the assert fails the test.
	 */
	static ListView loadedList(Activity activity) throws Exception {
		ListView list = activity.findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		return list;
	}

	@Test
	public void scannedCodeOpensItsDetailAndRestartReopensTheScanner() throws Exception {
		Moongory home = start(Moongory.class);
		tap(home, 300, 450); // QR menu
		tap(home, 80, 600); // scan box
		// The scan box must start the zxing scanner by its full class name, and this intent is
		// kept because both results below are replayed against it.
		Intent scan = next(home);
		assertEquals("com.google.zxing.client.android.CaptureActivity", scan.getComponent().getClassName());

		// The 240x240 code is written to a temp PNG whose path goes into the property
		// CaptureActivity reads in onCreate. The property must therefore be set before the scanner
		// is built.
		File frame = File.createTempFile("frame", ".png");
		MatrixToImageWriter.writeToPath(new QRCodeWriter().encode("http://www.qrcs.example/moongori/goods/popuplist1.asp?num=101&cat=2&info_num=3",
				BarcodeFormat.QR_CODE, 240, 240), "png", frame.toPath());
		System.setProperty("moongory.scan.frame", frame.getPath());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// Hands the scanner's own result code and intent to home as if the scanner had returned.
		// Robolectric matches the request code through the scan intent.
		shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		Intent detail = next(home);
		assertEquals("DetailView", screen(detail));
		// The three extras are traced from the encoded URL: num=101, cat=2 and info_num=3.
		assertEquals("101", detail.getStringExtra("etContentNumberValue"));
		assertEquals("2", detail.getStringExtra("etCategoryNumberValue"));
		assertEquals("3", detail.getStringExtra("etInfoNumberValue"));

		// Replayed against the same scan request, a result whose rtMenuValue is RESTART must start
		// the scanner again instead of opening a detail.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "RESTART"));
		assertEquals("com.google.zxing.client.android.CaptureActivity", next(home).getComponent().getClassName());
	}

	@Test
	public void scannedURLsAreParsedForNumberCategoryAndInfoNumber() throws Exception {
		Moongory home = start(Moongory.class);
		String prefix = "http://www.qrcs.example/moongori/goods/popuplist";
		// Worked cases. The type is not always the page's digit: popuplist2.asp expects 1, while
		// popuplist3.asp expects 3. "cat=" with no value gives "", and an unrelated x=1 between
		// cat and info_num does not stop info_num=9 being found. On the popuplist3 page cat=4 is
		// expected to come out empty.
		String[][] cases = { // url, type, num, cat, info
				{ prefix + "2.asp?num=7", "1", "7", "", "" },
				{ prefix + "1.asp?num=12&cat=", "1", "12", "", "" },
				{ prefix + "1.asp?num=12&cat=5&x=1&info_num=9", "1", "12", "5", "9" },
				{ prefix + "3.asp?num=33&cat=4", "3", "33", "", "" } };
		for (String[] c : cases) {
			home.performQRCodeScan(c[0], 0);
			Intent detail = next(home);
			// The URL is passed as the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], detail.getStringExtra("etContentTypeValue"));
			assertEquals(c[0], c[2], detail.getStringExtra("etContentNumberValue"));
			assertEquals(c[0], c[3], detail.getStringExtra("etCategoryNumberValue"));
			assertEquals(c[0], c[4], detail.getStringExtra("etInfoNumberValue"));
		}
		// A page name outside the popuplist pattern must open nothing at all.
		home.performQRCodeScan("http://www.qrcs.example/moongori/goods/other_page.asp?num=1234", 0);
		assertNull(next(home));
	}

	@Test
	public void createdQRCodeIsShownAndListed() throws Exception {
		File pictures = new File("/sdcard/moongory-test");
		pictures.mkdirs();
		// An 80x60 JPEG is written under /sdcard, so the picture grid below has at least one .jpg
		// to offer.
		BufferedImage jpeg = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		jpeg.getGraphics().fillRect(10, 10, 40, 30);
		ImageIO.write(jpeg, "jpg", new File(pictures, "beach.jpg"));

		// The controller is kept, not just the activity, so the screen can later be paused,
		// stopped and destroyed to check its location listener.
		ActivityController<QRCodeCreate> createScreen = Robolectric.buildActivity(QRCodeCreate.class, new Intent()).setup();
		QRCodeCreate create = createScreen.get();
		Button send = create.findViewById(R.id.send);
		send.performClick();
		// An empty form is refused with a toast before any other check.
		assertEquals("모든 내용을 입력하세요", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.name)).setText("홍길동");
		((EditText) create.findViewById(R.id.title)).setText("Beach day");
		((EditText) create.findViewById(R.id.content_text)).setText("A walk on Sokcho beach");
		send.performClick();
		// A Hangul author name is refused, and the null from next() shows the sub screen was not
		// started.
		assertEquals("작성자는 반드시 영문으로 입력하세요", ShadowToast.getTextOfLatestToast());
		assertNull(next(create));
		((EditText) create.findViewById(R.id.name)).setText("walker");
		send.performClick();
		// With a Latin-letter name the sub screen is started. Its intent is kept because the sub
		// screen's result must be replayed against it.
		Intent subIntent = next(create);

		QRCodeCreateSub sub = Robolectric.buildActivity(QRCodeCreateSub.class, subIntent).setup().get();
		sub.findViewById(R.id.picture1_button).performClick();
		Intent pick = next(sub);
		PictureList picker = Robolectric.buildActivity(PictureList.class, pick).setup().get();
		GridView grid = picker.findViewById(R.id.gridview);
		// Waits until the grid has an adapter with at least one entry, then clicks the first. The
		// picker's result must carry a .jpg path under rtFileNameValue.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
		shadowOf(grid).performItemClick(0);
		Intent picked = shadowOf(picker).getResultIntent();
		assertTrue(picked.getStringExtra("rtFileNameValue").endsWith(".jpg"));
		// a picture gone by the time of sending creates no QR code, and says why
		shadowOf(sub).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("rtFileNameValue", "/sdcard/moongory-test/gone.jpg"));
		sub.findViewById(R.id.create).performClick();
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("gone.jpg")));
		assertFalse(sub.isFinishing());
		// Replaying the real pick replaces the missing path, so this second create goes through.
		shadowOf(sub).receiveResult(pick, Activity.RESULT_OK, picked);
		sub.findViewById(R.id.create).performClick();
		// The result intent is read only after the screen is finishing, so it is the one set when
		// creation completed.
		assertTrue(waitFor(sub::isFinishing));
		Intent created = shadowOf(sub).getResultIntent();
		// The text after this URL's last '=' is reused below as the code's id. With no '=' at all,
		// lastIndexOf gives -1 and substring(0) would pass the whole URL.
		String url = created.getStringExtra("rtQRCodeURLValue");

		shadowOf(create).receiveResult(subIntent, Activity.RESULT_OK, created);
		// Feeding the sub screen's result back must make QRCodeCreate start the result screen,
		// which is built from that next intent.
		QRCodeCreateResult result = Robolectric.buildActivity(QRCodeCreateResult.class, next(create)).setup().get();
		// the create screen's location updates end with it
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Exactly one location listener is registered while the create screen lives. Destroying it
		// through the kept controller must take it to zero.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		createScreen.pause().stop().destroy();
		assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
		assertEquals("Beach day", text(result, R.id.title));
		Bitmap code = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// getPixels fills ARGB ints row by row with a stride equal to the width, which is the
		// layout RGBLuminanceSource expects. zxing must decode them back to exactly the url
		// returned by the sub screen.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals(url, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

		// the new code is on the open list, with its picture
		ListView list = loadedList(start(QRCodeList.class));
		// Stays -1 when no row's item equals the title, which fails the next assert; if several
		// rows match, the last one wins.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("Beach day".equals(list.getAdapter().getItem(i))) row = i;
		}
		assertTrue(row >= 0);
		QRCodeImage album = start(QRCodeImage.class, "etIdValue", "walker", "etQrCodeValue", url.substring(url.lastIndexOf('=') + 1));
		// The album for walker's new code must show exactly one picture, the one chosen in the
		// picker.
		assertTrue(waitFor(() -> ((LinearLayout) album.findViewById(R.id.qrcode_album)).getChildCount() == 1));
	}

	@Test
	public void openListRowsOpenTheItemOrTheDetailOfTheirURL() throws Exception {
		QRCodeList screen = start(QRCodeList.class);
		ListView list = loadedList(screen);
		assertEquals("설악산 안내", list.getAdapter().getItem(0));
		assertEquals("경주 역사 여행", list.getAdapter().getItem(1));
		// Waits for row 1's thumbnail so the list's images have begun to arrive before the two
		// rows below are checked.
		assertTrue(waitFor(() -> CategoryTest.rowImage(list, 1) != null)); // thumbnails
		// 단양 팔경's picture is on a host that can't be reached: its row has none, and the next row its own
		assertTrue(waitFor(() -> HomeTest.rowBitmap(list, 3) != null));
		assertNull(HomeTest.rowBitmap(list, 2));
		shadowOf(list).performItemClick(0); // content is a popuplist URL
		Intent detail = next(screen);
		assertEquals("DetailView", screen(detail));
		// Row 0's URL gives num 101, cat 1 and info_num 2.
		assertEquals("101", detail.getStringExtra("etContentNumberValue"));
		assertEquals("1", detail.getStringExtra("etCategoryNumberValue"));
		assertEquals("2", detail.getStringExtra("etInfoNumberValue"));
		shadowOf(list).performItemClick(1);
		Intent item = next(screen);
		assertEquals("QRCodeItemView", screen(item));
		// A row whose content is not a popuplist URL opens QRCodeItemView with that row's code,
		// Q0002.
		assertEquals("Q0002", item.getStringExtra("etQrCodeValue"));
	}

	@Test
	public void oneQRCodeShowsItsPartsAndOpensThem() throws Exception {
		QRCodeItemView view = start(QRCodeItemView.class, "etIdValue", "tester", "etQrCodeValue", "Q0001", "etSeqNoValue", "1", "etDirectURLValue", "");
		assertTrue(waitFor(() -> text(view, R.id.title).length() > 0));
		assertEquals("설악산 안내", text(view, R.id.title));
		assertEquals("설악산 탐방 안내입니다. 소공원에서 출발합니다.", text(view, R.id.text));
		assertEquals(2, ((ListView) view.findViewById(R.id.list)).getAdapter().getCount());
		ImageView picture = view.findViewById(R.id.image);
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
		// The first bitmap object is kept so later pages can be told apart by identity rather than
		// content.
		Object first = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		view.findViewById(R.id.right_button).performClick();
		assertTrue(waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap() != first));
		view.findViewById(R.id.right_button).performClick();
		// Q0001 has two pictures (the album test expects two children), so a second right press
		// from the last one shows an alert instead of moving.
		assertEquals("가장 마지막 페이지입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// a swipe to the right goes back to the first picture
		view.onTouch(view.findViewById(R.id.scroll_content), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// Down at x=50 and up at x=300 on the same y is a 250-pixel move to the right. The result
		// is checked with == and without waitFor, so the very first bitmap object must be shown
		// again at once.
		view.onTouch(view.findViewById(R.id.scroll_content), MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0));
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() == first);

		// The four taps at y=750 hit the bottom buttons from left to right; each is checked
		// through the intent it starts.
		tap(view, 60, 750);
		assertEquals("QRCodeImage", screen(next(view)));
		tap(view, 180, 750);
		Intent video = next(view);
		assertEquals("WebBrowser", screen(video));
		assertEquals("http://www.media-host.example/video/seorak.html", video.getStringExtra("etURLValue"));
		tap(view, 300, 750);
		Intent place = next(view);
		assertEquals("QRCodeMap", screen(place));
		// Coordinates travel as strings with four decimals and are compared as such.
		assertEquals("38.1190", place.getStringExtra("etLatitudeValue"));
		assertEquals("128.4650", place.getStringExtra("etLongitudeValue"));
		// a place chosen on that map opens in DetailView
		shadowOf(view).receiveResult(place, android.app.Activity.RESULT_OK, new Intent().putExtra("rtContentNumberValue", "101"));
		Intent detail = next(view);
		assertEquals("DetailView", screen(detail));
		assertEquals("101", detail.getStringExtra("etContentNumberValue"));
		tap(view, 420, 750);
		assertEquals("QRCodeReplyList", screen(next(view)));
		// The list's second entry opens its link in WebBrowser.
		shadowOf((ListView) view.findViewById(R.id.list)).performItemClick(1);
		assertEquals("http://www.media-host.example/weather.html", next(view).getStringExtra("etURLValue"));

		// 경주's second picture is on a host that can't be reached: its page is empty
		QRCodeItemView gyeongju = start(QRCodeItemView.class, "etIdValue", "guide", "etQrCodeValue", "Q0002", "etSeqNoValue", "2", "etDirectURLValue", "");
		assertTrue(waitFor(() -> text(gyeongju, R.id.title).length() > 0));
		ImageView page = gyeongju.findViewById(R.id.image);
		// The first page of Q0002 does have a bitmap; only after moving right must it become null.
		assertTrue(((BitmapDrawable) page.getDrawable()).getBitmap() != null);
		gyeongju.findViewById(R.id.right_button).performClick();
		assertTrue(waitFor(() -> ((BitmapDrawable) page.getDrawable()).getBitmap() == null));
	}

	@Test
	public void directURLOpensAtOnceAndNoPicturesIsToasted() throws Exception {
		QRCodeItemView direct = start(QRCodeItemView.class, "etIdValue", "guide", "etQrCodeValue", "Q0005", "etSeqNoValue", "5",
				"etDirectURLValue", "http://www.media-host.example/sokcho.html");
		// With etDirectURLValue set, onCreate fires an ACTION_VIEW for that URL and finishes, so
		// both are already visible right after start().
		Intent browser = next(direct);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.media-host.example/sokcho.html", browser.getDataString());
		assertTrue(direct.isFinishing());

		QRCodeItemView plain = start(QRCodeItemView.class, "etIdValue", "guide", "etQrCodeValue", "Q0003", "etSeqNoValue", "3", "etDirectURLValue", "");
		assertTrue(waitFor(() -> text(plain, R.id.title).length() > 0));
		tap(plain, 60, 750);
		assertNull(next(plain));
		// Q0003 has no pictures, so the picture button toasts instead of opening QRCodeImage.
		assertEquals("해당 QR코드에 등록된 사진이 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picturesLinksTextAndBrowserShowTheirPart() throws Exception {
		QRCodeImage album = start(QRCodeImage.class, "etIdValue", "tester", "etQrCodeValue", "Q0001");
		// Q0001's album must hold exactly two pictures, matching the two pages seen in
		// QRCodeItemView.
		assertTrue(waitFor(() -> ((LinearLayout) album.findViewById(R.id.qrcode_album)).getChildCount() == 2));
		assertEquals("설악산 안내", text(album, R.id.qrcode_title));

		QRCodeLink links = start(QRCodeLink.class, "etIdValue", "tester", "etQrCodeValue", "Q0001");
		ListView list = loadedList(links);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent page = next(links);
		assertEquals("WebBrowser", screen(page));
		// The first link opens in WebBrowser, and this same intent is reused below to build the
		// browser.
		assertEquals("http://www.media-host.example/park.html", page.getStringExtra("etURLValue"));

		QRCodeText text = start(QRCodeText.class, "etIdValue", "guide", "etQrCodeValue", "Q0002");
		assertTrue(waitFor(() -> text(text, R.id.text).length() > 0));
		assertEquals("경주", text(text, R.id.title));
		assertEquals("불국사와 석굴암을 하루에 돌아보는 코스입니다.", text(text, R.id.text));

		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, page).setup().get();
		// The browser must load the URL from etURLValue into its WebView.
		assertEquals("http://www.media-host.example/park.html", shadowOf((WebView) browser.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void repliesAreListedAndAWrittenReplyIsAdded() throws Exception {
		QRCodeReplyList replies = start(QRCodeReplyList.class, "etIdValue", "guide", "etQrCodeValue", "Q0002", "etSeqNoValue", "2");
		ListView list = loadedList(replies);
		// The count before writing is kept, so the new reply is checked as exactly one more row.
		int before = list.getAdapter().getCount();
		assertTrue(before >= 1);
		replies.findViewById(R.id.write).performClick();
		Intent write = next(replies);
		QRCodeReplyWrite writer = Robolectric.buildActivity(QRCodeReplyWrite.class, write).setup().get();
		writer.findViewById(R.id.send).performClick();
		// One looper pass lets any posted work from the empty send run before the screen is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse("an empty reply is not sent", writer.isFinishing());
		((EditText) writer.findViewById(R.id.text)).setText("Tom & Jerry");
		writer.findViewById(R.id.send).performClick();
		assertTrue(waitFor(writer::isFinishing));
		shadowOf(replies).receiveResult(write, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == before + 1));
		// The new reply is expected at index before, i.e. after all earlier rows.
		assertEquals("Tom & Jerry", ((TextView) list.getAdapter().getView(before, null, list).findViewById(R.id.list_txt_content)).getText().toString());

		// a code made under an English name with a space
		ListView named = loadedList(start(QRCodeReplyList.class, "etIdValue", "Tom Lee", "etQrCodeValue", "Q0006", "etSeqNoValue", "6"));
		assertEquals(1, named.getAdapter().getCount());
	}

	@Test
	public void qrcodeMenuShowsItsItemsAndOpensThem() throws Exception {
		QRCodeItem menu = start(QRCodeItem.class, "etIdValue", "tester", "etQrCodeValue", "Q0001");
		assertTrue(waitFor(() -> text(menu, R.id.qrcode_title).length() > 0));
		assertEquals("설악산 안내", text(menu, R.id.qrcode_title));
		int[] icons = { R.id.item01, R.id.item02, R.id.item03, R.id.item04, R.id.item05, R.id.item06 };
		int[] drawables = { R.drawable.ui6qr_item01, R.drawable.ui6qr_item02, R.drawable.ui6qr_item03, R.drawable.ui6qr_item04,
				R.drawable.ui6qr_item05, R.drawable.ui6qr_item06 };
		for (int i = 0; i < 6; i++) {
			// Each menu icon must be drawn from its own drawable resource, in the same order as
			// the ids.
			assertEquals(drawables[i], shadowOf(((ImageView) menu.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
		}
		// Tap points form a 3x2 grid of boxes, at x 80, 240 and 400 and y 400 and 600. Each is
		// paired by index with the screen it must open.
		float[][] boxes = { { 80, 400 }, { 240, 400 }, { 400, 400 }, { 80, 600 }, { 240, 600 }, { 400, 600 } };
		String[] screens = { "QRCodeImage", "WebBrowser", "QRCodeMap", "QRCodeLink", "QRCodeText", "QRCodeReplyList" };
		for (int i = 0; i < 6; i++) {
			tap(menu, boxes[i][0], boxes[i][1]);
			Intent opened = next(menu);
			assertEquals(screens[i], screen(opened));
			if (i == 2) {
				QRCodeMap map = Robolectric.buildActivity(QRCodeMap.class, opened).setup().get();
				// The map opened from the menu must show a single marker, the code's own place.
				assertTrue(waitFor(() -> MapTest.markers(map) == 1)); // the place itself
			}
		}

		QRCodeItem named = start(QRCodeItem.class, "etIdValue", "Tom Lee", "etQrCodeValue", "Q0006"); // an English name
		assertTrue(waitFor(() -> text(named, R.id.qrcode_title).length() > 0));
		assertEquals("바다 산책", text(named, R.id.qrcode_title));

		QRCodeItem empty = start(QRCodeItem.class, "etIdValue", "guide", "etQrCodeValue", "Q0003");
		assertTrue(waitFor(() -> text(empty, R.id.qrcode_title).length() > 0));
		tap(empty, 80, 400);
		assertNull(next(empty));
		// Q0003 has no pictures, so the pictures box toasts and starts nothing, as in
		// QRCodeItemView.
		assertEquals("해당 QR코드에 등록된 사진이 없습니다.", ShadowToast.getTextOfLatestToast());
	}
}
