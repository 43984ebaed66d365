/*
 * Detail screen that fills the title, phone and content text from the launching intent's extras,
 * then optionally shows a photo and an MP3 play/pause button. For both the photo and the MP3 path,
 * only the part after the last '/' is URL-encoded as EUC-KR. The photo is fetched over HTTP and
 * decoded into the image view while onCreate is still running. The MP3 path gets a host prefix and
 * is handed to StreamingMediaPlayer. The isPlaying flag is shared by the button listener, the
 * top-left touch area and the back key, and the last two use it to pause the player before the
 * screen closes.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class MapDetail extends Activity {

	/**
	 * Null until the first play, then replaced by a new instance on each new play.
	 */
	private StreamingMediaPlayer audioStreamer;
	private Button mp3Button;

	private String titleString = "";
	private String phoneString = "";
	private String contentString = "";
	private String photoURLString = "";
	private String mp3String = "";

	private boolean isPlaying = false;
	private boolean isLoaing = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_detail);

		Intent passedIntent = getIntent();

		titleString = passedIntent.getStringExtra("etTitleValue");
		phoneString = passedIntent.getStringExtra("etPhoneValue");
		contentString = passedIntent.getStringExtra("etContentValue");
		photoURLString = passedIntent.getStringExtra("etPhotoURLValue");

		mp3String = passedIntent.getStringExtra("etMP3Value");

		TextView tv1 = (TextView) findViewById(R.id.title);
		tv1.setText(titleString);

		TextView tv2 = (TextView) findViewById(R.id.phone);
		tv2.setText(phoneString);

		TextView tv3 = (TextView) findViewById(R.id.content);
		tv3.setText(contentString);

		mp3Button = (Button) findViewById(R.id.mp3_button);
		// An empty MP3 path hides the button entirely.
		if (mp3String.length() > 0) {
			mp3Button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The first tap starts a stream and the next tap pauses it. A tap after a
					// pause builds a new stream through startStreamingAudio instead of resuming
					// the old one.
					if (!isPlaying) {
						isPlaying = true;

						// Example: "/a/b 1.mp3" splits into "/a/" and "b 1.mp3", which encodes to
						// "b+1.mp3", giving "/a/b+1.mp3" after the host.
						String fileString = mp3String;
						String fileURLString = mp3String;

						// split at the last '/' so only the file name gets URL-encoded
						for (int i = fileString.length() - 1; i > -1; i--) {
							if (fileString.charAt(i) == '/') {
								fileURLString = fileURLString.substring(0, i + 1);
								fileString = fileString.substring(i + 1, fileString.length());

								break;
							}
						}

						String urlPath = "";

						try {
							urlPath = URLEncoder.encode(fileString, "EUC-KR");
						} catch (UnsupportedEncodingException e) {
							
						}

						startStreamingAudio("http://www.media-host.example" + fileURLString + urlPath);
					} else {
						audioStreamer.getMediaPlayer().pause();
						isPlaying = false;
					}
				}
			});
		} else {
			mp3Button.setVisibility(View.GONE);
		}

		// No host is prepended here, so the photo path must already be a complete URL.
		if (photoURLString.length() > 0) {
			String fileString = photoURLString;
			String fileURLString = photoURLString;

			// split at the last '/' so only the file name gets URL-encoded
			for (int i = fileString.length() - 1; i > -1; i--) {
				if (fileString.charAt(i) == '/') {
					fileURLString = fileURLString.substring(0, i + 1);
					fileString = fileString.substring(i + 1, fileString.length());

					break;
				}
			}

			String urlPath = "";

			try {
				urlPath = URLEncoder.encode(fileString, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				
			}

			// The download and decode run synchronously on the calling thread.
			downloadingFile(fileURLString + urlPath);
		}
	}

	/**
	 * Shows a progress dialog before the background step and dismisses it afterwards. If
	 * errorString is non-empty at that point, it is shown as a long toast.
	 */
	private class loadMP3File extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(MapDetail.this);
		String errorString = "";

		protected void onPreExecute() {
			Dialog.setMessage("MP3 파일 로딩 중...");
			Dialog.show();
		}

		protected Void doInBackground(final String... args) {

			return null;
		}

		protected void onPostExecute(final Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

			if (errorString.length() > 0) {
				Toast toast = Toast.makeText(MapDetail.this, errorString, Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * Interrupts any earlier streamer before creating a new one, and disables the button, which is
	 * passed to StreamingMediaPlayer. An IOException is only logged.
	 */
	private void startStreamingAudio(String urlString) {
		try {
			if (audioStreamer != null) {
				audioStreamer.interrupt();
			}

			mp3Button.setEnabled(false);

			audioStreamer = new StreamingMediaPlayer(this, null, null, mp3Button, null);
			audioStreamer.startStreaming(urlString, 5208, 216);

		} catch (IOException e) {
			Log.e(getClass().getName(), "Error starting to stream audio.", e);

		}

	}

	/**
	 * Sends a GET request, decodes the response body at full size (inSampleSize 1) and shows it in
	 * the photo view. Any exception is shown as a toast and aborts the request, and the client is
	 * closed on every path.
	 */
	void downloadingFile(String downloadURL) {
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet request = null;

		try {
			request = new HttpGet(downloadURL);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
		}

		try {
			HttpResponse response = client.execute(request);

			// The status code is read but not used. Any response body is decoded, and a body that
			// is not an image makes decodeStream return null.
			response.getStatusLine().getStatusCode();
			final HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();

					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inSampleSize = 1;

					Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, bmOptions);

					ImageView iv = (ImageView) findViewById(R.id.photo);

					iv.setImageBitmap(bitmap);

				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
			if (request != null) {
				request.abort();
			}
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}

	/**
	 * Wraps the response stream so that skip keeps going until n bytes have been skipped or the
	 * stream ends.
	 */
	class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;

			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);

				// A zero skip is ambiguous, so one byte is read to tell a stall from the end of
				// the stream. Example: n = 10 with skips of 4 and then 0, followed by a successful
				// read, counts 5 and loops again. A read of -1 stops the loop and returns fewer
				// than n.
				if (bytesSkipped == 0L) {
					int b = read();

					if (b < 0) {
						break;
					} else {
						bytesSkipped = 1;
					}
				}

				totalBytesSkipped += bytesSkipped;
			}

			return totalBytesSkipped;
		}

	}

	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This is the same top-left close area as on the map screen, but it pauses any playing
			// audio first.
			if (x >= 0 && y >= 40 && x <= 110 && y <= 108) {
				if (isPlaying) {
					audioStreamer.getMediaPlayer().pause();
				}

				finish();
			}
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Pauses playback, then closes the screen directly instead of calling the base back handling.
	 */
	public void onBackPressed() {
		if (isPlaying) {
			audioStreamer.getMediaPlayer().pause();
		}
		
		finish();
	}

}
