/*
 * Fetches one QR code's text item on a background task and shows the first heading and content in
 * the layout's two views. lists is written by doInBackground and read in onPostExecute; a failed
 * load leaves it null.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the text item of one QR code (etIdValue, etQrCodeValue): its heading and its content.
 */
public class QRCodeText extends Activity {
	private HashMap<String, ArrayList<String>> lists;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_text);

		new loadText().execute(getIntent().getStringExtra("etIdValue"), getIntent().getStringExtra("etQrCodeValue"));
	}

	private class loadText extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(QRCodeText.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("텍스트 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				lists = QRCodeImage.loadQRCodeView(args[0], args[1], "text_item_text", "text_item_content");
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

			// Nothing is shown when the load failed (lists null) or the reply held no content; the
			// views then keep the layout's text.
			if (lists != null && lists.get("text_item_content").size() > 0) {
				((TextView) findViewById(R.id.title)).setText(lists.get("text_item_text").get(0));
				((TextView) findViewById(R.id.text)).setText(lists.get("text_item_content").get(0));
			}
		}
	}
}
