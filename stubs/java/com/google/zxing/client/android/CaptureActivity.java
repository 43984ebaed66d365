// Stand-in for zxing's camera scanner app (the camera is a device, not rebuilt): it takes its
// frame from the image file that the system property "moongory.scan.frame" names, decodes it with
// the served zxing packages and returns RESULT_OK with the text under "SCAN_RESULT", or
// RESULT_CANCELED when there is no frame or no code in it.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			BinaryBitmap frame = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
					ImageIO.read(new File(System.getProperty("moongory.scan.frame", ""))))));
			Intent result = new Intent();
			// Only SCAN_RESULT is set; zxing's scanner also returns SCAN_RESULT_FORMAT among other
			// extras.
			result.putExtra("SCAN_RESULT", new MultiFormatReader().decode(frame).getText());
			setResult(RESULT_OK, result);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
