/*
 * Sends a new post on a background task when send is tapped with all four fields filled. The
 * content number from the intent and the fields go as query values of one GET. saveTalkInfo
 * records whether the reply confirmed the post, and onPostExecute toasts an error or closes with
 * RESULT_OK.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

/**
 * Writes a travel talk post on the content etContentNumValue. Every field must be filled, or the
 * tap does nothing; a stored post returns RESULT_OK so TravelTalk reloads its list.
 */
public class TravelTalkWrite extends Activity {
	private String contentNumString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.travel_talk_write);

		contentNumString = getIntent().getStringExtra("etContentNumValue");

		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = ((EditText) findViewById(R.id.title)).getText().toString();
				String name = ((EditText) findViewById(R.id.name)).getText().toString();
				String content = ((EditText) findViewById(R.id.content)).getText().toString();
				String password = ((EditText) findViewById(R.id.password)).getText().toString();

				// Each value is URL-encoded with the platform default charset before it joins the
				// query.
				if (title.length() > 0 && name.length() > 0 && content.length() > 0 && password.length() > 0) {
					new saveTalkInfo().execute("http://m.tourguide.example/app_set_talk_write.asp?num=" + URLEncoder.encode(contentNumString)
							+ "&title=" + URLEncoder.encode(title) + "&name=" + URLEncoder.encode(name)
							+ "&content=" + URLEncoder.encode(content) + "&password=" + URLEncoder.encode(password));
				}
			}
		});
	}

	private class saveTalkInfo extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(TravelTalkWrite.this);
		private String errorString = "";
		private boolean sendComplete = false;

		protected void onPreExecute() {
			Dialog.setMessage("여행토크 등록 중...");
			Dialog.show();
		}

		protected Void doInBackground(final String... args) {
			try {
				// Success means the reply held at least one result element, whatever its text. An
				// empty reply leaves the screen open with no message.
				sendComplete = QRCodeImage.loadTags(args[0], "result").get("result").size() > 0;
			} catch (Exception e) {
				errorString = e.toString();
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

			// A network or parse error is toasted and the form stays filled, so send can be tapped
			// again.
			if (errorString.length() > 0) {
				Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
			} else if (sendComplete) {
				// No data is attached; the result code alone reports success.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
