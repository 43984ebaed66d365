/*
 * Displays one content item: a WebView shows the server's mobile detail page for the content
 * number from the launching intent, while loadDetailInfo fetches an XML list of titles, texts,
 * image URLs, sub-categories and a few scalar fields into parallel lists held on the activity.
 * Touches on fixed screen regions, scaled by resolutionRatio, open a category dialog or launch the
 * picture, media, map and talk activities, passing the current numbers as extras. Results from
 * those activities either show a message, relaunch another of them, or switch content and repeat
 * the web load and XML fetch. The lists are filled on a worker thread and read on the UI thread,
 * so they are only meaningful after a fetch's onPostExecute has run.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Taps reach the buttons through onTouchEvent, which Android calls for touches that no child view
 * consumed. onTouch only records the x position of presses and releases, for views that register
 * this activity as their listener.
 */
public class DetailView extends Activity implements View.OnTouchListener {
	
	/**
	 * Dialog ids for showDialog; only SELECT_CATEGORY is opened in this class.
	 */
	static final int SELECT_CATEGORY = 0;
	static final int FIRST_PAGE = 1;
	static final int LAST_PAGE = 2;
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult. They are
	 * separate from the dialog ids, so PICTURE_PICKER and FIRST_PAGE can both be 1.
	 */
	private static final int PICTURE_PICKER = 1;
	private static final int TRAFFIC_LINE_VIEW = 2;
	private static final int MEDIA_LIST = 3;
	private static final int MAP = 4;
	private static final int TRAVEL_TALK = 5;
	
	/**
	 * Filled from the XML by position: the Nth subject, content, info_num and image tags become
	 * index N of their lists, so the lists line up only when every record carries every tag.
	 */
	private ArrayList<String> titleList;
	private ArrayList<String> imageURLList;
	/**
	 * Filled by downloadingFile in call order, one entry per finished request (null on failure),
	 * so its index follows imageURLList only while downloads run in list order.
	 */
	private ArrayList<Bitmap> imageDataList;
	private ArrayList<String> textList;
	private ArrayList<String> infoNumList;
	/**
	 * The three sub-category lists are parallel: index i of subCategoryNumList and
	 * subCategoryParamList belongs to the name at index i.
	 */
	private ArrayList<String> subCategoryNameList;
	private ArrayList<String> subCategoryNumList;
	private ArrayList<String> subCategoryParamList;
	/**
	 * Snapshot of subCategoryNameList taken in loadDetailInfo.onPostExecute; the category dialog
	 * is built from this array, not from the live list.
	 */
	private String[] items;

	/**
	 * Position into titleList and textList; the map result sets it to the matching title's index,
	 * or to -1 when no title matches.
	 */
	private int currentIndex = 0;

	/**
	 * These values are passed on to sub-activities and used as query parameters for both the web
	 * page and the XML fetch; an empty categoryNumberString means no cat parameter is sent.
	 */
	private String contentTypeString = "";
	private String contentNumberString = "";
	private String categoryNumberString = "";
	private String infoNumberString = "";
	private String addressString = "";
	private String phoneString = "";
	private String copyrightString = "";
	/**
	 * Text of the media_count tag; it stays empty until a fetch has parsed it, and the media
	 * button treats empty as no media.
	 */
	private String mediaCountString = "";
	/**
	 * Filled from the content_type tag, not from contentTypeString, and only forwarded to
	 * PicturePicker.
	 */
	private String contentLevelString = "";

	/**
	 * Multiplier applied to every touch-region bound; 1.0 goes with the base layout, 1.5 with the
	 * 720 layout.
	 */
	private double resolutionRatio = 1.0;
	
	float xAtDown, yAtDown;
	float xAtUp, yAtUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 해상도별 화면 처리
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;
		// Any screen 720 to 800 pixels wide and more than 1200 tall gets 1.5. For example,
		// 720x1280 and 800x1232 both do, while 768x1184 (too short) and 1080x1920 (too wide) keep
		// 1.0 and the base layout.
		if (width >= 720 && width <= 800 && height == 1280)
			resolutionRatio = 1.5;
		else if (width == 800 && height == 1232)
			resolutionRatio = 1.5;
		else if (width >= 720 && width <= 800 && height > 1200)
			resolutionRatio = 1.5;
		// The layout must follow the ratio so the drawn buttons sit where onTouchEvent's scaled
		// bounds expect them.
		if (resolutionRatio == 1.5)
			setContentView(R.layout.detail_view_new_720);
		else
			setContentView(R.layout.detail_view_new);
		
		// 검색 실행시 파라미터 처리
		Intent intent = getIntent();
		// getStringExtra returns null for a missing key, and contentTypeString is later compared
		// with equals, so the launching intent must supply these keys.
		contentTypeString = intent.getStringExtra("etContentTypeValue");
		contentNumberString = intent.getStringExtra("etContentNumberValue");
		categoryNumberString = intent.getStringExtra("etCategoryNumberValue");
		infoNumberString = intent.getStringExtra("etInfoNumberValue");

		// The lists are created before the fetch starts because loadDetailInfo clears and fills
		// them from its worker thread.
		titleList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		imageDataList = new ArrayList<Bitmap>();
		textList = new ArrayList<String>();
		infoNumList = new ArrayList<String>();
		subCategoryNameList = new ArrayList<String>();
		subCategoryNumList = new ArrayList<String>();
		subCategoryParamList = new ArrayList<String>();
		
		WebView wikiBrowser = (WebView)findViewById(R.id.web);
		// Routes link clicks through CallWebViewClient, so tel: links go to the system and all
		// other links stay in this view.
		wikiBrowser.setWebViewClient(new CallWebViewClient());
		wikiBrowser.setVerticalScrollbarOverlay(true);
		wikiBrowser.getSettings().setJavaScriptEnabled(true);
		wikiBrowser.getSettings().setPluginsEnabled(true);
		// At start the page URL carries only the content number; variants with cat or info_num are
		// loaded later from the category dialog and the map result.
		wikiBrowser.loadUrl("http://m.contentserver.example/detail_view_mobileweb.asp?num=" + contentNumberString);

		// 웹서버로부터 데이터 가져오기
		new loadDetailInfo().execute("");
	}

	// 원격 서버에 업로드된 파일을 다운로드 하는 함수
	void downloadingFile(String fileUrl) {
		// Create an HTTP client
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		// Downloads one image and appends its decoded Bitmap, or null on failure, to
		// imageDataList; a fresh AndroidHttpClient is created and closed on every call. Toasts go
		// through runOnUiThread so the method can run on a worker thread. When the response has no
		// entity, nothing is appended.
		HttpGet getRequest = null;
		try {
			getRequest = new HttpGet(fileUrl);
		} catch (final Exception e) {
			// The error from building the request is only shown; execution continues into the
			// request below with getRequest still null.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
		try {
			// Perform the request
			HttpResponse response = httpClient.execute(getRequest);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					// Get the content of the response
					inputStream = entity.getContent();

					// Decode the response data
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 keeps every second pixel in each direction, so a 1000x800
					// image decodes to a 500x400 bitmap using a quarter of the memory.
					options.inSampleSize = 2;

					// Wrapped in FlushedInputStream so that the decoder's skip calls on a network
					// stream advance the full requested count.
					Bitmap tempBitmap = BitmapFactory.decodeStream(
							new FlushedInputStream(inputStream), null, options);
					imageDataList.add(tempBitmap);

				} finally {
					if (inputStream != null)
						// Closing the input stream will trigger connection
						// release
						inputStream.close();
					// consumeContent runs even after a decode failure, so the connection is
					// released before the client is closed.
					entity.consumeContent();
				}
			}
		} catch (final Exception e) {
			// The null placeholder keeps one entry per attempted download, so later entries keep
			// their positions.
			imageDataList.add(null);
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			});
			// Aborting releases the connection of a request that failed partway.
			if (getRequest != null)
				getRequest.abort();
		} finally {
			if (httpClient != null)
				// When HttpClient instance is no longer needed,
				// shut down the connection manager to ensure
				// immediate deallocation of all system resources
				httpClient.close();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The event goes to the view first so its normal handling still runs; returning true then
		// claims every event of the gesture, including the later ACTION_UP.
		v.onTouchEvent(event);
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			xAtDown = event.getX();
		} else if(event.getAction()==MotionEvent.ACTION_UP){
			xAtUp = event.getX();
		}
		
		return true;
	}

	// 백버튼 처리
	@Override
	public void onBackPressed() {
		Uri data = Uri.parse("content://menu/restart");
		Intent i = new Intent(null, data);
		i.putExtra("rtReturnValue", "RESTART");
		setResult(Activity.RESULT_OK, i);
		finish();
	}

	// 화면 터치 영역별 버튼 처리
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is acted on, so a button fires on press, not release. Regions are
		// tested top to bottom and the first match wins, so a shared edge such as x = 120 * ratio
		// goes to the left button. With ratio 1.5, a press at (180, 1100) lies in y 1072.5..1200
		// and x 0..180, so it opens PicturePicker rather than MediaList. A press at (300, 100),
		// between the top buttons, does nothing.
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// 좌상단 버튼 - 기존 이미지
			if (x >= 0 && y >= 40 * resolutionRatio && x <= 110 * resolutionRatio
					&& y <= 108 * resolutionRatio) {
				Uri data = Uri.parse("content://menu/restart");
				Intent i = new Intent(null, data);
				i.putExtra("rtReturnValue", "RESTART");
				setResult(Activity.RESULT_OK, i);
				finish();
			}
			// 우상단 버튼 - 기존 이미지
			else if (x >= 345 * resolutionRatio && y >= 40 * resolutionRatio && x <= 480 * resolutionRatio
					&& y <= 108 * resolutionRatio) {
				// Stays inactive until a fetch has found sub-categories; onPostExecute also hides
				// the button in that case.
				if (subCategoryNameList.size() > 0)
					showDialog(SELECT_CATEGORY);
			}
			// 하단 버튼 - 이미지 1
			else if (x >= 0 && y >= 715 * resolutionRatio && x <= 120 * resolutionRatio
					&& y <= 800 * resolutionRatio) {
				Intent intent = new Intent(this, PicturePicker.class);
				intent.putExtra("etContentTypeValue", contentTypeString);
				intent.putExtra("etContentNumberValue", contentNumberString);
				intent.putExtra("etCategoryNumberValue", categoryNumberString);
				intent.putExtra("etInfoNumberValue", infoNumberString);
				intent.putExtra("etContentLevelValue", contentLevelString);
				// Takes the param stored at the same index as the selected category number; it
				// stays empty when no category is chosen or none matches.
				String categoryParam = "";
				for (int i = 0; i < subCategoryNumList.size(); i++) {
					if (subCategoryNumList.get(i).equals(categoryNumberString)) {
						categoryParam = subCategoryParamList.get(i);
						break;
					}
				}
				intent.putExtra("etParameterValue", categoryParam);
				startActivityForResult(intent, PICTURE_PICKER);				
			}
			// 하단 버튼 - 이미지 2
			else if (x >= 120 * resolutionRatio && y >= 715 * resolutionRatio && x <= 240 * resolutionRatio
					&& y <= 800 * resolutionRatio) {
				// The count must parse as an int; an empty value (nothing fetched yet) or zero
				// shows the no-media message instead.
				if(mediaCountString.length() > 0 && Integer.parseInt(mediaCountString) > 0) {
					Intent intent = new Intent(this, MediaList.class);
					intent.putExtra("etContentNumberValue", contentNumberString);
					startActivityForResult(intent, MEDIA_LIST);
				} else {
					Toast.makeText(this, "영상정보가 없습니다.", Toast.LENGTH_SHORT).show();
				}								
			}
			// 하단 버튼 - 이미지 3
			else if (x >= 240 * resolutionRatio && y >= 715 * resolutionRatio && x <= 360 * resolutionRatio
					&& y <= 800 * resolutionRatio) {
				Intent intent = new Intent(this, DetailMapView.class);
				intent.putExtra("etContentNumberValue", contentNumberString);
				startActivityForResult(intent, MAP);
			}
			// 하단 버튼 - 이미지 4
			else if (x >= 360 * resolutionRatio && y >= 715 * resolutionRatio && x <= 480 * resolutionRatio
					&& y <= 800 * resolutionRatio) {
				Intent intent = new Intent(this, TravelTalk.class);
				intent.putExtra("etContentNumberValue", contentNumberString);
				startActivityForResult(intent, TRAVEL_TALK);
			}
			break;
		}

		// The base class supplies the return value, so the press handling above never marks the
		// event as consumed by itself.
		return super.onTouchEvent(event);
	}
	
	
	// 서브액티비티에서 반환된 결과값에 대한 처리를 포함하는 메서드
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case acts only on RESULT_OK; other result codes, and request codes without a case
		// such as TRAVEL_TALK, change nothing.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case PICTURE_PICKER:
			if (resultCode == Activity.RESULT_OK) {
				// 서브 액티비티에서 부모 액티비티에서의 재실행에 대한 처리
				String error = data.getStringExtra("rtError");
				
				// Shows whatever rtError PicturePicker returned; picking a picture has no other
				// effect on this screen.
				Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
			}
			break;
			
		case MEDIA_LIST:
			if (resultCode == Activity.RESULT_OK) {
				// 서브 액티비티에서 부모 액티비티에서의 재실행에 대한 처리
				String menuString = data.getStringExtra("rtMenuValue");
				
				// The media list can ask for another sub-screen. The TRAFFIC_LINE, MEDIA_LIST, MAP
				// and TRAVEL_TALK replies repeat what the bottom buttons do, including the
				// category param lookup and the media count check; any other reply is ignored.
				if (menuString.equals("TRAFFIC_LINE")) {
					Intent intent = new Intent(this, PicturePicker.class);
					intent.putExtra("etContentTypeValue", contentTypeString);
					intent.putExtra("etContentNumberValue", contentNumberString);
					intent.putExtra("etCategoryNumberValue", categoryNumberString);
					intent.putExtra("etInfoNumberValue", infoNumberString);
					intent.putExtra("etContentLevelValue", contentLevelString);
					String categoryParam = "";
					for (int i = 0; i < subCategoryNumList.size(); i++) {
						if (subCategoryNumList.get(i).equals(categoryNumberString)) {
							categoryParam = subCategoryParamList.get(i);
							break;
						}
					}
					intent.putExtra("etParameterValue", categoryParam);
					startActivityForResult(intent, PICTURE_PICKER);
				} else if(menuString.equals("MEDIA_LIST")) {
					if(mediaCountString.length() > 0 && Integer.parseInt(mediaCountString) > 0) {
						Intent intent = new Intent(this, MediaList.class);
						intent.putExtra("etContentNumberValue", contentNumberString);
						startActivityForResult(intent, MEDIA_LIST);
					} else {
						Toast.makeText(this, "영상정보가 없습니다.", Toast.LENGTH_SHORT).show();
					}
				} else if (menuString.equals("MAP")) {
					Intent intent = new Intent(this, DetailMapView.class);
					intent.putExtra("etContentNumberValue", contentNumberString);
					startActivityForResult(intent, MAP);
				} else if(menuString.equals("TRAVEL_TALK")) {
					Intent intent = new Intent(this, TravelTalk.class);
					intent.putExtra("etContentNumberValue", contentNumberString);
					startActivityForResult(intent, TRAVEL_TALK);
				}
			}
			break;
		case MAP:
			if(resultCode == Activity.RESULT_OK) {
				// The map returns a content number and an optional title. A non-empty title keeps
				// the current category and reloads with that title as info_num; an empty title
				// resets to the whole content.
				contentNumberString = data.getStringExtra("rtContentNumberValue");
				String contentTitleString = data.getStringExtra("rtContentTitleValue");
				
				if(contentTitleString.length() > 0) {
					// The title is matched against titles from the previous fetch, and -1 remains
					// when it is absent; the fetch started below then replaces those titles.
					currentIndex = -1;
					for(int i = 0; i < titleList.size(); i++) {
						if (titleList.get(i).equals(contentTitleString)) {
							currentIndex = i;
							break;
						}
					}					
					infoNumberString = contentTitleString;
					
					WebView wikiBrowser = (WebView)findViewById(R.id.web);
					wikiBrowser.setWebViewClient(new CallWebViewClient());
					wikiBrowser.setVerticalScrollbarOverlay(true);
					wikiBrowser.getSettings().setJavaScriptEnabled(true);
					wikiBrowser.getSettings().setPluginsEnabled(true);
					// clearView blanks the old page so it does not stay visible while the new one
					// loads.
					wikiBrowser.clearView();
					wikiBrowser.loadUrl("http://m.contentserver.example/detail_view_mobileweb.asp?num=" + contentNumberString + "&info_num=" + infoNumberString);
					
					// 웹서버로부터 데이터 가져오기
					new loadDetailInfo().execute("");
				} else {
					// Clearing categoryNumberString drops the cat parameter from both the page URL
					// and the XML URL. Emptying the lists here means touch handlers such as the
					// category button see nothing until the new fetch completes.
					currentIndex = 0;
					categoryNumberString = "";
					infoNumberString = "";
					titleList.clear();
					imageURLList.clear();
					imageDataList.clear();
					textList.clear();
					infoNumList.clear();
					subCategoryNameList.clear();
					subCategoryNumList.clear();
					subCategoryParamList.clear();
					
					WebView wikiBrowser = (WebView)findViewById(R.id.web);
					wikiBrowser.setWebViewClient(new CallWebViewClient());
					wikiBrowser.setVerticalScrollbarOverlay(true);
					wikiBrowser.getSettings().setJavaScriptEnabled(true);
					wikiBrowser.getSettings().setPluginsEnabled(true);
					wikiBrowser.clearView();
					wikiBrowser.loadUrl("http://m.contentserver.example/detail_view_mobileweb.asp?num=" + contentNumberString);
					
					// 웹서버로부터 데이터 가져오기
					new loadDetailInfo().execute("");
				}
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// onCreateDialog runs once per id until removeDialog is called; loadDetailInfo removes
		// SELECT_CATEGORY after each successful fetch so that the next showing uses the new items.
		super.onCreateDialog(id);

		Dialog dlg;
		switch (id) {
		case SELECT_CATEGORY:
			dlg = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle("카테고리 목록")
			.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A selection applies only to content type "1", the only type loadDetailInfo
					// builds a URL for, and never to the entry named 캘린더; the dialog closes in
					// every case. Applying a selection clears infoNumberString, reloads the page
					// with the category and refetches the XML.
					if(contentTypeString.equals("1") && !subCategoryNameList.get(which).equals("캘린더")) {
						categoryNumberString = subCategoryNumList.get(which);
						infoNumberString = "";
						
						WebView wikiBrowser = (WebView)findViewById(R.id.web);
						wikiBrowser.setWebViewClient(new CallWebViewClient());
						wikiBrowser.setVerticalScrollbarOverlay(true);
						wikiBrowser.getSettings().setJavaScriptEnabled(true);
						wikiBrowser.getSettings().setPluginsEnabled(true);
						wikiBrowser.loadUrl("http://m.contentserver.example/detail_view_mobileweb.asp?num=" + contentNumberString + "&cat=" + categoryNumberString);
						
						// 웹서버로부터 데이터 가져오기
						new loadDetailInfo().execute("");
					}
					dialog.dismiss();
				}
			})
			.create();
			break;
		
		case FIRST_PAGE:
			dlg = new AlertDialog.Builder(this)
				.setTitle("알림")
				.setMessage("가장 첫 페이지입니다.")
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
			break;

		case LAST_PAGE:
			dlg = new AlertDialog.Builder(this)
				.setTitle("알림")
				.setMessage("가장 마지막 페이지입니다.")
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
			break;

		// Unknown ids produce no dialog.
		default:
			dlg = null;
		}

		return dlg;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dlg) {
		super.onPrepareDialog(id, dlg);
	}
	
	private View createCustomView() {

		LinearLayout linearLayoutView = new LinearLayout(this);
		/*
		ListView 객체를 생성하고, ArrayAdapter를 이용해서 아이템을 추가한다.
		액티비티 리스트뷰 사용시 ListActiviy객체를 사용하는 경우
		아래 코드와 같이 별도로 리스트뷰를 생성할 필요는 없다.
		 */	
		ListView listview = new ListView(this);
		
		// ArrayList로 선언된 subCategoryNameList를 가지고 ArrayAdapter 객체를 생성한다.
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
												android.R.layout.simple_list_item_1, 
												subCategoryNameList);

		// 아답터에 데이터 삽입
		listview.setAdapter(aa);

		// 리스너 등록
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                if(contentTypeString.equals("1") && !subCategoryNameList.get(position).equals("캘린더")) {
					categoryNumberString = subCategoryNumList.get(position);
					infoNumberString = "";
					
					WebView wikiBrowser = (WebView)findViewById(R.id.web);
					wikiBrowser.setWebViewClient(new CallWebViewClient());
					wikiBrowser.setVerticalScrollbarOverlay(true);
					wikiBrowser.getSettings().setJavaScriptEnabled(true);
					wikiBrowser.getSettings().setPluginsEnabled(true);
					wikiBrowser.loadUrl("http://m.contentserver.example/detail_view_mobileweb.asp?num=" + contentNumberString + "&cat=" + categoryNumberString);
					
					// 웹서버로부터 데이터 가져오기
					new loadDetailInfo().execute("");
				}
			}
		});

		// 생성된 ListView를 LinearLayout에 삽입
		linearLayoutView.setOrientation(LinearLayout.VERTICAL);
		linearLayoutView.addView(listview);

		return linearLayoutView;
	}
	
	/**
	 * FilterInputStream whose skip keeps going until n bytes are skipped or the stream ends. The
	 * wrapped stream may skip 0 bytes without being at its end, so one byte is read instead, and
	 * only a -1 from that read stops the loop. For n = 10 with underlying skips of 4, 0 and 5, the
	 * loop counts 4, then 1 read byte, then 5, and returns 10.
	 */
	class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
	
	private class loadAllImage extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(DetailView.this);
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {

			int startIndex = imageDataList.size();
			int lastIndex = currentIndex;
			
			for(int i = startIndex; i < lastIndex + 1; i++) {
				String fileName = imageURLList.get(i);
				String fileURL = imageURLList.get(i);
				// File URL과 File Name 구분
				for(int j = fileName.length()-1 ; j > -1 ; j--) {
					if(fileName.charAt(j) == '/') {
						fileURL = fileURL.substring(0, j + 1);
						fileName = fileName.substring(j + 1, fileName.length());
						break;
					}
				}
				String completePath = "";
				try {
					// 파일 이름 URL 처리
					completePath = URLEncoder.encode(fileName, "EUC-KR") + "";
				} catch (UnsupportedEncodingException e1) {
				}
				
				downloadingFile(fileURL + completePath);
			}
			
			return null;			
		}

		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			// Image View 정보 표시
			ImageView imageView = (ImageView) findViewById(R.id.image);
			imageView.setImageBitmap(imageDataList.get(currentIndex));
			// Text View 정보 표시
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(titleList.get(currentIndex));
			TextView textView = (TextView) findViewById(R.id.text);
			textView.setText(textList.get(currentIndex));
		}
	}
	
	private class loadImage extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(DetailView.this);
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {

			String fileName = imageURLList.get(currentIndex);
			String fileURL = imageURLList.get(currentIndex);
			// File URL과 File Name 구분
			for(int j = fileName.length()-1 ; j > -1 ; j--) {
				if(fileName.charAt(j) == '/') {
					fileURL = fileURL.substring(0, j + 1);
					fileName = fileName.substring(j + 1, fileName.length());
					break;
				}
			}
			String completePath = "";
			try {
				// 파일 이름 URL 처리
				completePath = URLEncoder.encode(fileName, "EUC-KR") + "";
			} catch (UnsupportedEncodingException e1) {
			}
			
			downloadingFile(fileURL + completePath);
			
			return null;			
		}

		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			// Image View 정보 표시
			ImageView imageView = (ImageView) findViewById(R.id.image);
			imageView.setImageBitmap(imageDataList.get(currentIndex));
			// Text View 정보 표시
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(titleList.get(currentIndex));
			TextView textView = (TextView) findViewById(R.id.text);
			textView.setText(textList.get(currentIndex));
		}
	}
	
	//WebView 관련 내부 Class - START
	private class CallWebViewClient extends WebViewClient {
		/**
		 * Returning true tells the WebView this client handled the URL. tel: URLs go to the system
		 * as ACTION_VIEW intents; every other URL is loaded into the same view.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {		
			
			if(url.startsWith("tel:")) {
				Intent call_phone = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(call_phone);
			} else
				view.loadUrl(url);
					
			return true;
		}
	}
	//WebView 관련 내부 Class - END

	// 웹서버로부터 컨텐츠 상세 정보를 가져오는 Asnc Task
	private class loadDetailInfo extends AsyncTask<String, Void, Void> {
		/**
		 * Fetches the XML detail list and rebuilds the shared lists; errorString stays empty on
		 * success and otherwise holds the latest failure text.
		 */
		private ProgressDialog Dialog = new ProgressDialog(DetailView.this);
		String errorString = "";

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Clearing first means a failed fetch leaves empty lists rather than entries from the
			// previous content.
			titleList.clear();
			imageURLList.clear();
			imageDataList.clear();
			textList.clear();
			infoNumList.clear();
			subCategoryNameList.clear();
			subCategoryNumList.clear();
			subCategoryParamList.clear();
			
			String strURL = "";
			// A URL is built only for content type "1"; any other type skips the request and
			// reports "non-URL" in a toast.
			if(contentTypeString.equals("1")) {
				if (categoryNumberString.length() == 0)
					strURL = "http://m.contentserver.example/app_get_popuplist1.asp?num="
							+ contentNumberString;
				else
					strURL = "http://m.contentserver.example/app_get_popuplist1.asp?num="
							+ contentNumberString + "&cat="
							+ categoryNumberString;
			}
			
			if (strURL.length() > 0) {
				String xmlString = "";
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(strURL);

				try {
					// Execute the method.
					int statusCode = client.executeMethod(method);

					// A non-200 status is only logged; the body is still read and handed to the
					// parser.
					if (statusCode != HttpStatus.SC_OK) {
						System.err.println("Method failed: "
								+ method.getStatusLine());
					}

					InputStream rstream = method.getResponseBodyAsStream();

					BufferedReader br = new BufferedReader(
							new InputStreamReader(rstream));

					String line = "";
					while ((line = br.readLine()) != null) {
						// Lines are joined without separators, so line breaks inside tag text do
						// not survive.
						xmlString += line;
					}
					br.close();

				} catch (Exception e) {
					// Parsing still runs on whatever was read, and a later parse error overwrites
					// this message.
					errorString = e.toString();
				}

				try {

					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();

					xpp.setInput(new StringReader(xmlString));
					int eventType = xpp.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_DOCUMENT) {
							System.out.println("Start document");
						} else if (eventType == XmlPullParser.END_DOCUMENT) {
							System.out.println("End document");
						} else if (eventType == XmlPullParser.START_TAG) {
							// Each recognised tag's text is taken with nextText, which moves the
							// parser to the matching end tag; unrecognised tags are passed over by
							// next(). Scalar tags such as media_count keep the last value seen.
							if (xpp.getName().equals("subject"))
								titleList.add(xpp.nextText());
							else if (xpp.getName().equals("content"))
								textList.add(xpp.nextText());
							else if (xpp.getName().equals("info_num"))
								infoNumList.add(xpp.nextText());
							else if (xpp.getName().equals("image"))
								imageURLList.add(xpp.nextText());
							else if (xpp.getName().equals("sub_category_name"))
								subCategoryNameList.add(xpp.nextText());
							else if (xpp.getName().equals("sub_category_num"))
								subCategoryNumList.add(xpp.nextText());
							else if (xpp.getName().equals("sub_category_param"))
								subCategoryParamList.add(xpp.nextText());
							else if (xpp.getName().equals("address"))
								addressString = xpp.nextText();
							else if (xpp.getName().equals("tel"))
								phoneString = xpp.nextText();
							else if (xpp.getName().equals("detail_copyright"))
								copyrightString = xpp.nextText();
							else if (xpp.getName().equals("media_count"))
								mediaCountString = xpp.nextText();
							else if (xpp.getName().equals("content_type"))
								contentLevelString = xpp.nextText();
						} else if (eventType == XmlPullParser.END_TAG) {
							System.out.println("End tag " + xpp.getName());
						}
						eventType = xpp.next();
					}
				} catch (Exception e) {
					errorString = e.toString();
				}	
			} else {
				errorString = "non-URL";
			}
			

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			// On error only the message appears; the category button and items keep their previous
			// state.
			if(errorString.length() > 0)
				Toast.makeText(DetailView.this, errorString, Toast.LENGTH_LONG).show();
			else {
				if (subCategoryNameList.size() == 0) {
					// 서브 카테고리가 없으면 카테고리 버튼 숨김
					ImageView categoryMouseLayout = (ImageView) findViewById(R.id.category);
					categoryMouseLayout.setVisibility(ImageView.GONE);
				} else {
					// items is rebuilt after every successful fetch, so dialog positions match
					// indices in subCategoryNumList.
					items = new String[subCategoryNameList.size()];
					for (int i = 0; i < subCategoryNameList.size(); i++)
						items[i] = subCategoryNameList.get(i);
					// the category dialog is built again with these items when next shown
					removeDialog(SELECT_CATEGORY);
				}
			}
		}

	}
}
