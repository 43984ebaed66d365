/*
 * Downloads on a worker thread, then posts playback to the thread that built this object.
 * startStreaming creates the temp file and copies bytes until end of stream or interrupt, then
 * posts startMediaPlayer. interrupt() sets the shared flag, which is checked in the copy loop,
 * before posting and again before playing, and it releases the player.
 */
package com.dravelor.moongory_android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an audio file over HTTP into the cache folder on a background thread, then plays it
 * with a MediaPlayer and enables the buttons again, as it does when the fetch fails. After
 * interrupt() nothing more is played. The text and progress views are not used.
 */
public class StreamingMediaPlayer {
	private final Context context;
	private final Button playButton;
	private final Button streamButton;
	/**
	 * new Handler() binds to the looper of the constructing thread, so this object must be built
	 * on a thread with a looper, where the buttons can also be touched.
	 */
	private final Handler handler = new Handler();
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private Thread streamThread;
	/**
	 * Written by interrupt() on one thread and read by the worker thread, hence volatile.
	 */
	private volatile boolean isInterrupted = false;

	public StreamingMediaPlayer(Context context, TextView textStreamed, Button playButton, Button streamButton, ProgressBar progressBar) {
		this.context = context;
		this.playButton = playButton;
		this.streamButton = streamButton;
	}

	public void startStreaming(final String urlString, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException {
		// Created on the caller's thread, so a failure here throws from startStreaming before any
		// thread starts.
		final File audioFile = File.createTempFile("stream", ".mp3", context.getCacheDir());
		streamThread = new Thread(new Runnable() {
			public void run() {
				try {
					InputStream stream = new URL(urlString).openStream();
					FileOutputStream out = new FileOutputStream(audioFile);
					byte[] buf = new byte[16384];
					int numread;
					// read returns -1 at the end of the stream, which ends the loop. The flag is
					// tested before each read, so an interrupt takes effect once the current read
					// returns.
					while (!isInterrupted && (numread = stream.read(buf)) > 0) {
						out.write(buf, 0, numread);
					}
					out.close();
					stream.close();
					if (!isInterrupted) {
						handler.post(new Runnable() {
							public void run() {
								startMediaPlayer(audioFile);
							}
						});
					}
				} catch (IOException e) {
					Log.e(getClass().getName(), "Unable to stream audio from " + urlString, e);
					handler.post(new Runnable() {
						public void run() {
							enableButtons();
						}
					});
				}
			}
		});
		streamThread.start();
	}

	private void startMediaPlayer(File audioFile) {
		// interrupt can land between the post and this run; a released player can no longer take a
		// data source.
		if (isInterrupted) return;
		try {
			mediaPlayer.setDataSource(audioFile.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error playing audio", e);
		}
		// The buttons come back whether playback started or failed.
		enableButtons();
	}

	private void enableButtons() {
		if (playButton != null) playButton.setEnabled(true);
		if (streamButton != null) streamButton.setEnabled(true);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void interrupt() {
		isInterrupted = true;
		// A released player can't be reused, so one instance plays at most one stream.
		mediaPlayer.release();
	}
}
