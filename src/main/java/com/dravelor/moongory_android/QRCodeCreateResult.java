/*
 * Shows the title from the intent and draws the QR code of the URL extra into a bitmap, pixel by
 * pixel, from ZXing's 300 by 300 matrix. If encoding fails, a toast shows the error and the image
 * stays empty, but the complete button is still wired to close the screen.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the title of a newly created QR code and the QR code of its URL (etTitleValue,
 * etQRCodeURLValue); complete closes the screen.
 */
public class QRCodeCreateResult extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qrcode_create_result);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("etTitleValue"));

		// Side of the square bitmap in pixels, also passed to the encoder as its width and height.
		int size = 300;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(getIntent().getStringExtra("etQRCodeURLValue"), BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major fill: pixel (x, y) lands at y*300 + x, so (5, 2) is index 605. Set
					// matrix cells become black and the rest white.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
			ImageView qrcodeImage = (ImageView) findViewById(R.id.qrcode_image);
			qrcodeImage.setImageBitmap(bitmap);
		} catch (WriterException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}

		Button complete = (Button) findViewById(R.id.complete);
		complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
