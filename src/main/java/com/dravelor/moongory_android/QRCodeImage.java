/*
 * Loads one QR code's title and pictures on a background task and shows them stacked, and holds
 * the shared XML fetch used by other screens. loadTags GETs a URL, reads the whole body and
 * collects the text of chosen tags into one list per tag. loadQRCodeView builds the view request
 * for an id and code. loadImages calls it, downloads every picture URL, and its onPostExecute
 * either returns the error to the caller or fills the title and album.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Shows the title and every picture of one QR code (etIdValue, etQrCodeValue). A failed load
 * returns RESULT_OK with rtError, which the caller toasts.
 */
public class QRCodeImage extends Activity {
	/**
	 * Set in onCreate from the intent and read by the background task.
	 */
	private String idString = "";
	private String qrcodeString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_image);

		Intent intent = getIntent();
		idString = intent.getStringExtra("etIdValue");
		qrcodeString = intent.getStringExtra("etQrCodeValue");

		// The argument is ignored; doInBackground reads the id and code fields.
		new loadImages().execute("");
	}

	/**
	 * Reads the given tags of app_get_view.asp of one QR code.
	 */
	static HashMap<String, ArrayList<String>> loadQRCodeView(String id, String qrcode, String... tags) throws Exception {
		// Both values are encoded as EUC-KR bytes, so Korean text reaches the server in that
		// charset.
		return loadTags("http://www.qrservice.example/qrcode/app_get_view.asp?id=" + URLEncoder.encode(id, "EUC-KR")
				+ "&qrcode=" + URLEncoder.encode(qrcode, "EUC-KR"), tags);
	}

	/**
	 * GETs request and reads the text of each of the given tags, at any depth, into a list per tag.
	 */
	static HashMap<String, ArrayList<String>> loadTags(String request, String... tags) throws Exception {
		// Every requested tag gets its list up front, so get(tag) never returns null even when the
		// reply lacks it. Names that were not requested are never collected.
		HashMap<String, ArrayList<String>> lists = new HashMap<String, ArrayList<String>>();
		for (String tag : tags) {
			lists.put(tag, new ArrayList<String>());
		}

		HttpClient client = new HttpClient();
		GetMethod method = new GetMethod(request);
		client.executeMethod(method);
		// Lines are joined without their line breaks, so text spanning several lines comes back
		// run together.
		BufferedReader br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
		String resultString = "";
		String line;
		while ((line = br.readLine()) != null) {
			resultString += line;
		}
		br.close();

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(resultString));
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// A match is taken at any depth: for tag title and body
			// <a><title>x</title><b><title>y</title></b></a>, the list is x, y. nextText throws on
			// an element that has child elements, and the exception ends the whole load.
			if (eventType == XmlPullParser.START_TAG && lists.containsKey(xpp.getName())) {
				lists.get(xpp.getName()).add(xpp.nextText());
			}
			eventType = xpp.next();
		}
		return lists;
	}

	private class loadImages extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(QRCodeImage.this);
		private String errorString = "";
		private String titleString = "";
		private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("사진 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				HashMap<String, ArrayList<String>> lists = loadQRCodeView(idString, qrcodeString, "title", "image_item_content");
				// The first title is used; without one the title stays empty.
				if (lists.get("title").size() > 0) {
					titleString = lists.get("title").get(0);
				}
				for (String imageURL : lists.get("image_item_content")) {
					// only the file name after the last '/' is encoded
					int j = imageURL.lastIndexOf('/') + 1;
					InputStream is = new URL(imageURL.substring(0, j) + URLEncoder.encode(imageURL.substring(j), "EUC-KR")).openStream();
					// decodeStream gives null for data it can't decode, and that null is still
					// added, so it shows as an empty image.
					bitmapList.add(BitmapFactory.decodeStream(is));
					is.close();
				}
			} catch (Exception e) {
				errorString = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

			if (errorString.length() > 0) {
				Intent result = new Intent();
				result.putExtra("rtError", errorString);
				setResult(RESULT_OK, result);
				finish();
				return;
			}

			TextView title = (TextView) findViewById(R.id.qrcode_title);
			title.setText(titleString);

			LinearLayout album = (LinearLayout) findViewById(R.id.qrcode_album);
			// One ImageView per picture, in download order; adjustViewBounds keeps each picture's
			// aspect ratio as the view scales it.
			for (Bitmap bitmap : bitmapList) {
				ImageView image = new ImageView(QRCodeImage.this);
				image.setAdjustViewBounds(true);
				image.setImageBitmap(bitmap);
				album.addView(image);
			}
		}
	}
}
