/*
 * Shows one QR code's item page. onCreate reads an id and code from the launching intent, then a
 * background task fetches an XML description over HTTP GET and sorts the text of known tags into
 * one list per content type. When the task finishes on the UI thread, it sets the title and swaps
 * in an icon for every type whose list is non-empty. Touches are matched against fixed pixel
 * rectangles. Each content rectangle opens a follow-up screen when its list has entries, passing
 * the id and code or the first URL, and otherwise shows a toast. The lists are the state shared
 * between loading and touch handling, so they read as empty until parsing has filled them.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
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

public class QRCodeItem extends Activity {
	/**
	 * Written by the background parser and read in onPostExecute. Stays "" when no title tag
	 * arrives, and a later title tag overwrites an earlier one.
	 */
	private String titleString = "";
	private String idString = "";
	private String qrcodeString = "";

	// QR코드 databound
	private ArrayList<String> movieList;
	/**
	 * The background parser fills these lists with one entry per matching tag, in document order.
	 * The touch handler reads only their size and, for movies and locations, the first element.
	 */
	private ArrayList<String> imageList;
	private ArrayList<String> imageURLList;
	private ArrayList<String> linkList;
	private ArrayList<String> locationTitleList;
	private ArrayList<String> locationList;
	private ArrayList<String> textList;
	private ArrayList<String> replyList;

	/**
	 * These request codes go to startActivityForResult, but onActivityResult acts only on
	 * QRCODE_IMAGE.
	 */
	private static final int QRCODE_IMAGE = 1; // QR코드 이미지 분기
	private static final int QRCODE_MOVIE = 2; // QR코드 영상 분기
	private static final int QRCODE_LOCATION = 3; // QR코드 위치 분기
	private static final int QRCODE_LINK = 4; // QR코드 링크 분기
	private static final int QRCODE_TEXT = 5; // QR코드 텍스트 분기
	private static final int QRCODE_REPLY = 6; // QR코드 댓글 분기

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qrcode_item);

		// 기본 QR코드 정보 로드
		Intent intent = getIntent();
		idString = intent.getStringExtra("etIdValue");
		qrcodeString = intent.getStringExtra("etQrCodeValue");

		// QR코드 정보 변수 초기화
		textList = new ArrayList<String>();
		// The lists must exist before the task starts, because the parser appends to them
		// directly.
		movieList = new ArrayList<String>();
		imageList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		locationTitleList = new ArrayList<String>();
		locationList = new ArrayList<String>();
		linkList = new ArrayList<String>();
		replyList = new ArrayList<String>();

		// QR코드 정보 요청
		new loadQRCodeItem().execute("");
	}

	// QR코드 정보 로드
	private class loadQRCodeItem extends AsyncTask<String, Void, Void> {
		/**
		 * Created when the task object is built on the UI thread, with the activity as its
		 * context.
		 */
		private ProgressDialog Dialog = new ProgressDialog(QRCodeItem.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("QR코드 정보 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {

			// 페이지를 XML형태로 로딩하기 위한 RequestURL 생성
			// The id and code are encoded as values, since an id may hold a space.
			String RequestURL = "http://www.dravelor.com/qrcode/app_get_view.asp?id="
					+ QRCodeItemView.encodeQueryValue(idString) + "&qrcode=" + QRCodeItemView.encodeQueryValue(qrcodeString);

			// Stays "" when the request throws, because the catch below discards the error. With
			// no input there are no start tags, so every list stays empty and every button falls
			// to its toast.
			String responseXML = "";

			// RequestURL에 GET방식으로 접속
			HttpClient client = new HttpClient();
			GetMethod method = new GetMethod(RequestURL);

			try {
				// Execute the method.
				int statusCode = client.executeMethod(method);

				// A non-OK status is only logged; the body is still read and parsed as if it
				// succeeded.
				if (statusCode != HttpStatus.SC_OK) {
					System.err.println("Method failed: "
							+ method.getStatusLine());
				}

				// Read the response body.
				InputStream rstream = method.getResponseBodyAsStream();

				// Lines are joined with no separator, so text split across lines merges, e.g. "ab"
				// then "cd" becomes "abcd".
				BufferedReader br = new BufferedReader(
						new InputStreamReader(rstream));
				String line = null;

				// 결과를 String으로 받음
				while ((line = br.readLine()) != null)
					responseXML += line;

				br.close();

			} catch (Exception e) {
			}

			// QR코드 파서 시작
			XmlPullParserFactory factory = null;
			XmlPullParser parser;
			try {
				factory = XmlPullParserFactory.newInstance();
				// With namespaces on, getName returns the local tag name without any prefix, which
				// is what the comparisons below expect.
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				parser.setInput(new StringReader(responseXML));

				int eventType = parser.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {

					// Only the START_TAG branch stores data. nextText reads the element's text and
					// leaves the parser on that element's END_TAG, so the next() below steps past
					// it and the END_TAG branch never logs those elements.
					if (eventType == XmlPullParser.START_DOCUMENT) {
						System.out.println("Start document");
					} else if (eventType == XmlPullParser.END_DOCUMENT) {
						System.out.println("End document");
					} else if (eventType == XmlPullParser.START_TAG) {
						// QR코드 정보 파싱
						if (parser.getName().equals("title"))
							titleString = parser.nextText();
						else if (parser.getName().equals("movie_item_content"))
							movieList.add(parser.nextText());
						else if (parser.getName().equals("image_item_content"))
							imageList.add(parser.nextText());
						else if (parser.getName().equals("link_item_text"))
							linkList.add(parser.nextText());
						else if (parser.getName().equals("location_item_text"))
							locationTitleList.add(parser.nextText());
						else if (parser.getName().equals(
								"location_item_content"))
							locationList.add(parser.nextText());
						else if (parser.getName().equals("text_item_text"))
							textList.add(parser.nextText());
						else if (parser.getName().equals("reply_item_comment"))
							replyList.add(parser.nextText());
					} else if (eventType == XmlPullParser.END_TAG) {
						System.out.println("End tag " + parser.getName());
					}

					// A parse error leaves the loop through the catch below and keeps whatever
					// entries were collected before it.
					eventType = parser.next();

				} // end while
			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Returning here skips every view update when the dialog can no longer be dismissed.
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

			// title 텍스트 설정
			TextView titleText = (TextView) findViewById(R.id.qrcode_title);
			titleText.setText(titleString);

			// 사진, 영상, 위치, 링크, 텍스트, 댓글 이미지 객채 생성
			ImageView item01 = (ImageView) findViewById(R.id.item01);
			// The icons keep their layout images unless the matching list below is non-empty.
			ImageView item02 = (ImageView) findViewById(R.id.item02);
			ImageView item03 = (ImageView) findViewById(R.id.item03);
			ImageView item04 = (ImageView) findViewById(R.id.item04);
			ImageView item05 = (ImageView) findViewById(R.id.item05);
			ImageView item06 = (ImageView) findViewById(R.id.item06);

			// 사진, 영상, 위치, 링크, 텍스트, 댓글 변수 개수에 따라 이미지 설정
			if (imageList.size() > 0)
				item01.setImageResource(R.drawable.ui6qr_item01);

			if (movieList.size() > 0)
				item02.setImageResource(R.drawable.ui6qr_item02);

			if (locationList.size() > 0)
				item03.setImageResource(R.drawable.ui6qr_item03);

			if (linkList.size() > 0)
				item04.setImageResource(R.drawable.ui6qr_item04);

			if (textList.size() > 0)
				item05.setImageResource(R.drawable.ui6qr_item05);

			if (replyList.size() > 0)
				item06.setImageResource(R.drawable.ui6qr_item06);
		}
	}

	// 터치이벤트
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// These are raw pixel coordinates checked against fixed rectangles, so the hit areas do
		// not scale with screen size. Bounds are inclusive and the first matching branch wins. For
		// example, x=120, y=750 lands in the first bottom rectangle.
		float x = event.getX();
		float y = event.getY();

		// 화면 터치 후 좌표값
		switch (event.getAction()) {
		// Only a press is handled; moves and releases go straight to the superclass.
		case MotionEvent.ACTION_DOWN:
			// 왼쪽 상단 백버튼
			if (x >= 0 && y >= 40 && x <= 110 && y <= 108)
				finish();
			// 사진 보기
			else if (x >= 20 && y >= 308 && x <= 155 && y <= 478) {
				if (imageList.size() > 0) {
					// 활성화 버튼인 경우
					Intent i = new Intent(QRCodeItem.this, QRCodeImage.class);
					i.putExtra("etIdValue", idString); // id값 전달
					i.putExtra("etQrCodeValue", qrcodeString); // QR코드 전달
					startActivityForResult(i, QRCODE_IMAGE);
				} else {
					// 활성화 버튼이 아닌 경우
					Toast.makeText(QRCodeItem.this,
							"해당 QR코드에 등록된 사진이 없습니다.", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// 영상 보기
			else if (x >= 175 && y >= 308 && x <= 305 && y <= 478) {
				if (movieList.size() > 0) {
					// 활성화 버튼인 경우
					Intent i = new Intent(QRCodeItem.this, WebBrowser.class);
					// Only the first movie URL is passed on, even if the XML listed several.
					i.putExtra("etURLValue", movieList.get(0)); // url값 전달
					startActivityForResult(i, QRCODE_MOVIE);
				} else {
					// 활성화 버튼이 아닌 경우
					Toast.makeText(QRCodeItem.this,
							"해당 QR코드에 등록된 영상이 없습니다.", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// 위치 보기
			else if (x >= 325 && y >= 308 && x <= 460 && y <= 478) {
				if (locationList.size() > 0) {
					// 활성화 버튼인 경우
					String currentURLString = locationList.get(0);
					// Strings shorter than 37 characters are compared whole, so substring cannot
					// throw, and the equality check below fails for them.
					String tempURLString = currentURLString.length() >= 37
							? currentURLString.substring(0, 37)
							: currentURLString;
					String latitudeString = "";
					String longitudeString = "";
					
					if (tempURLString
							.equals("http://kr.gugi.yahoo.com/ymap/map.php")) {
						// Counts the '=' signs seen so far. The value after the second one is
						// taken as longitude and the value after the third as latitude.
						int count = 0;

						// 경도값 파싱
						for (int i = 0; i < currentURLString.length(); i++) {
							if (currentURLString.charAt(i) == '=') {
								count++;
								// For "p?a=1&b=127.0&c=37.5", the second '=' yields
								// "127.0&c=37.5", which the next loop cuts to "127.0".
								if (count == 2) {
									longitudeString = currentURLString
											.substring(i + 1,
													currentURLString.length());
									break;
								}
							}
						}

						// Truncates at the first '&', so only the parameter's own value remains.
						// If fewer than two '=' exist, longitude stays "".
						for (int i = 0; i < longitudeString.length(); i++) {
							if (longitudeString.charAt(i) == '&') {
								longitudeString = longitudeString.substring(0,
										i);
								break;
							}
						}

						count = 0;

						// 위도값 파싱
						for (int i = 0; i < currentURLString.length(); i++) {
							if (currentURLString.charAt(i) == '=') {
								count++;
								// In the example above, the third '=' yields "37.5", which has no
								// '&' and so is kept whole.
								if (count == 3) {
									latitudeString = currentURLString
											.substring(i + 1,
													currentURLString.length());
									break;
								}
							}
						}

						for (int i = 0; i < latitudeString.length(); i++) {
							if (latitudeString.charAt(i) == '&') {
								latitudeString = latitudeString.substring(0, i);
								break;
							}
						}

						// The remaining extras are sent empty because only the title and
						// coordinates are known here.
						Intent i = new Intent(QRCodeItem.this,
								QRCodeMap.class);

						// 위도, 경도값 전달
						i.putExtra("etTitleValue", locationTitleList.get(0));
						i.putExtra("etLatitudeValue", latitudeString);
						i.putExtra("etLongitudeValue", longitudeString);
						i.putExtra("etPlaceValue", "");
						i.putExtra("etTelValue", "");
						i.putExtra("etBusiTypeValue", "");
						i.putExtra("etThemaValue", "");
						i.putExtra("etUpsoValue", "");
						startActivityForResult(i, QRCODE_LOCATION);
					} else {
						Toast.makeText(QRCodeItem.this,
								"야후 맵의 URL이 아니거나 잘못된 정보입니다.", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// 활성화 버튼이 아닌 경우
					Toast.makeText(QRCodeItem.this,
							"해당 QR코드에 등록된 위치 정보가 없습니다.", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// 링크 보기
			else if (x >= 20 && y >= 508 && x <= 155 && y <= 683) {
				if (linkList.size() > 0) {
					// 활성화 버튼인 경우
					Intent i = new Intent(QRCodeItem.this, QRCodeLink.class);
					i.putExtra("etIdValue", idString); // id값 전달
					i.putExtra("etQrCodeValue", qrcodeString); // QR코드 전달
					startActivityForResult(i, QRCODE_LINK);
				} else {
					// 활성화 버튼이 아닌 경우
					Toast.makeText(QRCodeItem.this,
							"해당 QR코드에 등록된 링크 정보가 없습니다.", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// 텍스트 보기
			else if (x >= 175 && y >= 508 && x <= 305 && y <= 683) {
				if (textList.size() > 0) {
					// 활성화 버튼인 경우
					Intent i = new Intent(QRCodeItem.this, QRCodeText.class);
					i.putExtra("etIdValue", idString); // id값 전달
					i.putExtra("etQrCodeValue", qrcodeString); // QR코드 전달
					startActivityForResult(i, QRCODE_TEXT);
				} else {
					// 활성화 버튼이 아닌 경우
					Toast.makeText(QRCodeItem.this,
							"해당 QR코드에 등록된 텍스트가 없습니다.", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// 댓글 보기
			else if (x >= 325 && y >= 508 && x <= 460 && y <= 683) {
				if (replyList.size() > 0) {
					// 활성화 버튼인 경우
					Intent i = new Intent(QRCodeItem.this,
							QRCodeReplyList.class);
					i.putExtra("etIdValue", idString); // id값 전달
					i.putExtra("etQrCodeValue", qrcodeString); // QR코드 전달
					startActivityForResult(i, QRCODE_REPLY);
				} else {
					// 활성화 버튼이 아닌 경우
					Toast.makeText(QRCodeItem.this,
							"해당 QR코드에 등록된 댓글이 없습니다.", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// 하단 룽기버튼
			else if (x >= 0.0f && y >= 715.0f && x <= 120.0f && y <= 800.0f) {
				// All four bottom-bar rectangles, like the top-left back area, simply close this
				// screen.
				finish();
			}
			// 하단 디스커버버튼
			else if (x >= 120.0f && y >= 715.0f && x <= 240.0f && y <= 800.0f) {
				finish();
			}
			// 하단 QR버튼
			else if (x >= 240.0f && y >= 715.0f && x <= 360.0f && y <= 800.0f) {
				finish();
			}
			// 하단 관리버튼
			else if (x >= 360.0f && y >= 715.0f && x <= 480.0f && y <= 800.0f) {
				finish();
			}
			break;
		}

		// The superclass result is always returned, whether or not a rectangle matched.
		return super.onTouchEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 요청코드에 따라 분기
		switch (requestCode) {

		// 사진 버튼 클릭 후 처리
		case QRCODE_IMAGE:
			// Only the image screen's result is read. On RESULT_OK its "rtError" text is shown as
			// a long toast.
			if (resultCode == RESULT_OK) {
				String rtError = data.getStringExtra("rtError");

				Toast.makeText(getBaseContext(), rtError,
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
