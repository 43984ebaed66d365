/*
 * Shows one travel talk post fetched on a background task. onCreate builds the request from the
 * num, ref, step and re_level extras. loadTalk reads the title, name, date and content tags into
 * the shared lists field, and onPostExecute either fills the four views or returns the error to
 * the caller.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one travel talk post: the post ref, step and re_level of the content etContentNumValue.
 * A failed load returns RESULT_OK with rtError, which TravelTalk toasts.
 */
public class TravelTalkRead extends Activity {
	private HashMap<String, ArrayList<String>> lists;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.travel_talk_read);

		Intent intent = getIntent();
		// Each extra is encoded with the platform default charset by the one-argument
		// URLEncoder.encode.
		new loadTalk().execute("http://m.tourguide.example/app_get_talk_view.asp?num=" + URLEncoder.encode(intent.getStringExtra("etContentNumValue"))
				+ "&ref=" + URLEncoder.encode(intent.getStringExtra("etRefValue"))
				+ "&step=" + URLEncoder.encode(intent.getStringExtra("etStepValue"))
				+ "&re_level=" + URLEncoder.encode(intent.getStringExtra("etReLevelValue")));
	}

	private class loadTalk extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(TravelTalkRead.this);
		private String errorString = "";

		protected void onPreExecute() {
			Dialog.setMessage("여행토크 로딩 중...");
			Dialog.show();
		}

		protected Void doInBackground(final String... args) {
			try {
				lists = QRCodeImage.loadTags(args[0], "title", "name", "date", "content");
				// A reply with no title counts as a missing post, and its message goes back just
				// like a network error.
				if (lists.get("title").size() == 0) {
					errorString = "글을 찾을 수 없습니다.";
				}
			} catch (Exception e) {
				errorString = e.toString();
			}
			return null;
		}

		protected void onPostExecute(final Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

			// Past this check lists holds at least one title, and the first entry of each tag
			// fills the four views.
			if (errorString.length() > 0) {
				Intent result = new Intent();
				result.putExtra("rtError", errorString);
				setResult(RESULT_OK, result);
				finish();
				return;
			}

			((TextView) findViewById(R.id.title)).setText(lists.get("title").get(0));
			((TextView) findViewById(R.id.name)).setText(lists.get("name").get(0));
			((TextView) findViewById(R.id.date)).setText(lists.get("date").get(0));
			((TextView) findViewById(R.id.content)).setText(lists.get("content").get(0));
		}
	}
}
