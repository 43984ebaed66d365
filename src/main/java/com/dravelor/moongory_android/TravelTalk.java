/*
 * Lists the talk posts for one content number, fetched as XML from a web service, and opens the
 * tapped post in TravelTalkRead. onCreate picks a normal or larger layout from the screen size and
 * starts loadTalkList. That task clears the shared lists on the UI thread, downloads and parses
 * the XML in the background, and then attaches a new IconicAdapter. A touch in the bottom region
 * opens TravelTalkWrite, and a successful write reloads the list by running the task again.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TravelTalk extends Activity {
	/**
	 * Stays 1 or becomes 1.5. It selects the _720 layouts and scales every touch rectangle.
	 */
	private double resolutionRatio = 1;
	private ArrayList<String> titleList;
	private ArrayList<String> nameList;
	private ArrayList<String> dateList;
	private ArrayList<String> refList;
	private ArrayList<String> stepList;
	private ArrayList<String> reLevelList;
	private ArrayList<String> contentList;
	/**
	 * Sent to the server as the num parameter and passed on to the read and write screens.
	 */
	private String contentNumberString = "";

	private static final int TRAVEL_TALK_READ = 1;
	private static final int TRAVEL_TALK_WRITE = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		// The three checks all give 1.5. For example, 720x1280 matches the first, 800x1232 matches
		// the second, and 760x1210 only matches the third.
		if (deviceWidth >= 720 && deviceWidth <= 800 && deviceHeight == 1280) {
			resolutionRatio = 1.5;
		} else if (deviceWidth == 800 && deviceHeight == 1232) {
			resolutionRatio = 1.5;
		} else if (deviceWidth >= 720 && deviceWidth <= 800 && deviceHeight > 1200) {
			resolutionRatio = 1.5;
		}

		if (resolutionRatio == 1.5) {
			setContentView(R.layout.travel_talk_720);
		} else {
			setContentView(R.layout.travel_talk);
		}

		// 정보 가져오기
		Intent intent = getIntent();
		contentNumberString = intent.getStringExtra("etContentNumberValue");

		// 리스트 초기화
		titleList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		dateList = new ArrayList<String>();
		refList = new ArrayList<String>();
		stepList = new ArrayList<String>();
		reLevelList = new ArrayList<String>();
		contentList = new ArrayList<String>();

		// Starts with an empty argument that doInBackground does not use.
		new loadTalkList().execute("");
	}

	/**
	 * The rectangles are the base pixel values times resolutionRatio, so at 1.5 the back area
	 * spans x 0 to 165 and y 60 to 162.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		// 터치를 눌렀을 때
		case MotionEvent.ACTION_DOWN:
			if ((x >= 0
					&& y >= (40 * resolutionRatio) && x <= (110 * resolutionRatio) && y <= (108 * resolutionRatio))) {// 이전화면
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(50);
				finish();
				break;
			} else if ((x >= 0 && y >= (715 * resolutionRatio) && x <= (480 * resolutionRatio) && y <= (800 * resolutionRatio))) {// 여행토크 글쓰기
				Intent i = new Intent(TravelTalk.this, TravelTalkWrite.class);
				i.putExtra("etContentNumValue", contentNumberString);
				startActivityForResult(i, TRAVEL_TALK_WRITE);
			}
		}
		return super.onTouchEvent(event);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TRAVEL_TALK_READ:
			if (resultCode == RESULT_OK) {
				// TravelTalkRead reports failures through rtError, and the value is shown as a
				// toast.
				String error = data.getStringExtra("rtError");
				Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG)
						.show();
			}
			break;
		case TRAVEL_TALK_WRITE:
			if (resultCode == RESULT_OK) {
				// Refreshes after a successful post so the new entry appears.
				new loadTalkList().execute("");
			}
			break;
		}
	}

	// 리스트용 아답터
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.travel_talk_item, titleList);
			this.context = context;
		}

		/**
		 * Assumes nameList and contentList have at least as many entries as titleList at each
		 * position. The name is written into the view with id list_txt_date.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;
			LayoutInflater inflater = context.getLayoutInflater();
			if (resolutionRatio == 1.5) {
				row = inflater.inflate(R.layout.travel_talk_item_720, null);
			} else {
				row = inflater.inflate(R.layout.travel_talk_item, null);
			}

			TextView titleText = (TextView) row
					.findViewById(R.id.list_txt_name);
			titleText.setText(titleList.get(position));

			TextView linkText = (TextView) row
					.findViewById(R.id.list_txt_date);
			linkText.setText(nameList.get(position));
			
			TextView contentText = (TextView) row
			.findViewById(R.id.list_txt_content);
			contentText.setText(contentList.get(position));
			return row;
		}
	}

	/*****************************************
	 * Background task that loads the talk list from the server
	 *****************************************/
	private class loadTalkList extends AsyncTask<String, Void, Void> {
		/**
		 * Created with the activity as its context and shown in onPreExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(TravelTalk.this);

		protected void onPreExecute() {
			Dialog.setMessage("여행토크 목록 로딩 중...");
			Dialog.show();
			// Emptied here on the UI thread, with the list let go of its adapter, so the list
			// reads nothing while the background fills them; onPostExecute sets an adapter again.
			((ListView) findViewById(R.id.list)).setAdapter(null);
			titleList.clear();
			nameList.clear();
			dateList.clear();
			refList.clear();
			stepList.clear();
			reLevelList.clear();
			contentList.clear();
		}

		/**
		 * Downloads the whole response into one string, then parses it. Lines are joined with no
		 * separator between them.
		 */
		protected Void doInBackground(final String... args) {
			// fetch the talk list for this content
			String request = "http://m.tourguide.example/app_get_talk_list.asp?num="
					+ contentNumberString;
			String resultString = "";
			HttpClient client = new HttpClient();
			GetMethod method = new GetMethod(request);
			try {
				int returnCode = client.executeMethod(method);
				// A non-200 status is only logged, and the body is still read and parsed.
				if (returnCode != HttpStatus.SC_OK) {
					System.err.println("Method failed: "
							+ method.getStatusLine());
				}
				InputStream rstream = null;
				rstream = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						rstream));
				String line;
				// If the request throws, the exception is swallowed and resultString keeps
				// whatever was read so far, possibly an empty string, which then yields no
				// entries.
				while ((line = br.readLine()) != null) {
					resultString += line;
				}
				br.close();
			} catch (Exception e) {
			}

			// Parse errors end the loop silently and keep the entries already added.
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(resultString));
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
						System.out.println("Start document");
					} else if (eventType == XmlPullParser.END_DOCUMENT) {
						System.out.println("End document");
					} else if (eventType == XmlPullParser.START_TAG) {
						// Each known tag appends its text to its own list. The lists stay aligned
						// only if every record carries all seven tags.
						if (xpp.getName().equals("title")) {
							titleList.add(xpp.nextText());
						} else if (xpp.getName().equals("name")) {
							nameList.add(xpp.nextText());
						} else if (xpp.getName().equals("date")) {
							dateList.add(xpp.nextText());
						} else if (xpp.getName().equals("ref")) {
							refList.add(xpp.nextText());
						} else if (xpp.getName().equals("step")) {
							stepList.add(xpp.nextText());
						} else if (xpp.getName().equals("re_level")) {
							reLevelList.add(xpp.nextText());
						} else if (xpp.getName().equals("content")) {
							contentList.add(xpp.nextText());
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						System.out.println("End tag " + xpp.getName());
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(final Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			// With no titles, one placeholder row is added whose ref, step and re_level are all
			// "-1", so the empty list still shows a line.
			if(titleList.size() == 0){
				titleList.add("[소통의 공간, 즐거운 대화 여행토크]");
				nameList.add("");
				dateList.add("");
				refList.add("-1");
				stepList.add("-1");
				reLevelList.add("-1");
				contentList.add("");
			}
			ListView list = (ListView) findViewById(R.id.list);
			IconicAdapter iAdapter = new IconicAdapter(TravelTalk.this);
			list.setAdapter(iAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A row opens TravelTalkRead unless all three markers are "-1", which makes
					// the placeholder row untappable.
					if (!refList.get(position).equals("-1")
							|| !stepList.get(position).equals("-1")
							|| !reLevelList.get(position).equals("-1")) {
						Intent i = new Intent(TravelTalk.this, TravelTalkRead.class);
						i.putExtra("etRefValue", refList.get(position));
						i.putExtra("etStepValue", stepList.get(position));
						i.putExtra("etReLevelValue", reLevelList.get(position));
						i.putExtra("etContentNumValue", contentNumberString);
						startActivityForResult(i, TRAVEL_TALK_READ);
					}
				}
			});
		}
	}
}
