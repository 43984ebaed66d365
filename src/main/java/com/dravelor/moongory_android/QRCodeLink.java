/*
 * Fetches one QR code's link names and URLs on a background task into two fields, then lists them
 * and opens a tapped row's URL in WebBrowser. The lists are filled only in doInBackground and read
 * only after onPostExecute installs the adapter. A failed load leaves both lists empty, which
 * shows an empty list.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the links of one QR code (etIdValue, etQrCodeValue); a row opens its URL in WebBrowser.
 */
public class QRCodeLink extends Activity {
	/**
	 * Request code passed when WebBrowser is started.
	 */
	private static final int WEBBROWSER = 1;
	/**
	 * Link names, shown as each row's title; they also back the adapter's row count.
	 */
	private ArrayList<String> linkList = new ArrayList<String>();
	/**
	 * URLs at the same index as their names. Each row and each tap reads both lists at one
	 * position, so the two tags must come in pairs.
	 */
	private ArrayList<String> linkContentList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_link);

		new loadLinks().execute(getIntent().getStringExtra("etIdValue"), getIntent().getStringExtra("etQrCodeValue"));
	}

	class IconicAdapter extends ArrayAdapter<String> {
		IconicAdapter() {
			super(QRCodeLink.this, R.layout.qrcode_link_item, linkList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View row = getLayoutInflater().inflate(R.layout.qrcode_link_item, null);
			((TextView) row.findViewById(R.id.list_txt_name)).setText(linkList.get(position));
			((TextView) row.findViewById(R.id.list_txt_link)).setText(linkContentList.get(position));
			return row;
		}
	}

	private class loadLinks extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(QRCodeLink.this);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("링크 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... args) {
			try {
				// args holds the id and code extras in that order, as passed to execute in
				// onCreate.
				HashMap<String, ArrayList<String>> lists = QRCodeImage.loadQRCodeView(args[0], args[1], "link_item_text", "link_item_content");
				linkList.addAll(lists.get("link_item_text"));
				linkContentList.addAll(lists.get("link_item_content"));
			} catch (Exception e) {
			}
			// An exception is dropped, so the screen just shows no rows.
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

			ListView list = (ListView) findViewById(R.id.list);
			list.setAdapter(new IconicAdapter());
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(QRCodeLink.this, WebBrowser.class);
					i.putExtra("etURLValue", linkContentList.get(position));
					startActivityForResult(i, WEBBROWSER);
				}
			});
		}
	}
}
