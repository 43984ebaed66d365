/*
 * Collects an author, a title and body text for a QR code and hands them to QRCodeCreateSub. When
 * that returns OK, its title and QR code URL go on to QRCodeCreateResult and this screen closes.
 * onCreate chooses the layout by screen size, wires the send button and registers a location
 * listener that ignores its updates; onDestroy removes it. The author is rejected if
 * containsHangul finds Hangul in it.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class QRCodeCreate extends Activity {
	// asks for location updates; onDestroy stops them
	private LocationListener locationListener;
	/**
	 * Request codes; only QRCODE_CREATE_SUB is handled in onActivityResult.
	 */
	private static final int QRCODE_CREATE_SUB = 1;
	private static final int QRCODE_CREATE_RESULT = 2;
	private double resolutionRatio = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		if( width >= 720 && width <= 800 && height == 1280 ) resolutionRatio = 1.5;
		else if( width == 800 && height == 1232) resolutionRatio = 1.5;
		else if( width >= 720 && width <= 800 && height > 1200 ) resolutionRatio = 1.5;
		
		if(resolutionRatio == 1.5) setContentView(R.layout.qrcode_create_720);
    	else setContentView(R.layout.qrcode_create);
    	
    	final Button okButton = (Button)findViewById(R.id.send);
		okButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				EditText e_name = (EditText)findViewById(R.id.name);
				EditText e_title = (EditText)findViewById(R.id.title);
				EditText e_content_title = (EditText)findViewById(R.id.content_text);

				// All three fields must be non-empty before the author is checked for Hangul.
				if ((e_name.getText().toString().length() > 0) && (e_title.getText().toString().length() > 0) && (e_content_title.getText().toString().length() > 0)) {
					if (containsHangul(e_name.getText().toString())) Toast.makeText(QRCodeCreate.this, "작성자는 반드시 영문으로 입력하세요", Toast.LENGTH_SHORT).show();
					else {
						Intent i = new Intent(QRCodeCreate.this , QRCodeCreateSub.class);
						i.putExtra("etNameValue", e_name.getText().toString());
						i.putExtra("etTitleValue", e_title.getText().toString());
						i.putExtra("etContentTitleValue", e_title.getText().toString());
						i.putExtra("etContentTextValue", e_content_title.getText().toString());
						startActivityForResult(i , QRCODE_CREATE_SUB);
					}
				}
				else Toast.makeText(QRCodeCreate.this, "모든 내용을 입력하세요", Toast.LENGTH_SHORT).show();
			}
		});
		
		try {
			String serviceString = Context.LOCATION_SERVICE;
			LocationManager locationManager = (LocationManager)getSystemService(serviceString);
			Criteria criteria = new Criteria();
			// Uses the best enabled provider under default criteria; any exception here, such as
			// when no provider is available, ends in the toast below.
			String bestProvider = locationManager.getBestProvider(criteria, true);
	
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
				}
	
				@Override
				public void onProviderDisabled(String provider) {
	
				}
	
				@Override
				public void onProviderEnabled(String provider) {
	
				}
	
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};
	
				// Asks for updates at most every 1000 ms or 1 m of movement; the listener does
				// nothing with them.
				locationManager.requestLocationUpdates(bestProvider, 1000, 1,
						locationListener);
		}
		catch(Exception e) {
			Toast.makeText(getBaseContext(), "GPS가 켜 있지 않습니다." , Toast.LENGTH_LONG).show();
		}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when setup failed before the listener was assigned, so there is nothing to remove.
		if (locationListener != null)
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/**
	 * Returns true at the first character in the Hangul syllables, compatibility jamo or jamo
	 * blocks; "Kim" and the empty string give false.
	 */
	public boolean containsHangul(String str) {
	    boolean result = false;

	    for (int i = 0; i < str.length(); i++) {
	        char ch = str.charAt(i);
	        Character.UnicodeBlock unicodeBlock = 
	            Character.UnicodeBlock.of(ch);

	        if (Character.UnicodeBlock.HANGUL_SYLLABLES.equals(unicodeBlock)
	                || Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
	                .equals(unicodeBlock)
	                || Character.UnicodeBlock.HANGUL_JAMO.equals(unicodeBlock)) {
	            result = true;
	            break;
	        }
	    }

	    return result;  
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Same back-tap area as the picture picker, scaled by resolutionRatio.
			if (x >= 0 && y >= 40 * resolutionRatio && x <= 110 * resolutionRatio && y <= 108 * resolutionRatio) finish();
		}

		return super.onTouchEvent(event);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) {
	    case QRCODE_CREATE_SUB:
	        if(resultCode == RESULT_OK) {
	        	// Extras returned by QRCodeCreateSub, passed on as the result screen's title and
	        	// QR code URL.
	        	String titleString = data.getStringExtra("rtTitleValue");
	        	String qrcodeString = data.getStringExtra("rtQRCodeURLValue");
	        
	        	Intent i = new Intent(this , QRCodeCreateResult.class);
	        	i.putExtra("etTitleValue", titleString);
	        	i.putExtra("etQRCodeURLValue", qrcodeString);
	        	startActivityForResult(i , QRCODE_CREATE_RESULT);
	        	// Finishing here means leaving the result screen does not come back to this form.
	        	finish();
	        }
	        break;
	    }
	 }
}
