/*
 * Shows places on a map screen and lets the user open popups about them, dial their numbers, play
 * their audio or hand a content number back to the caller. onCreate reads one place from the
 * launching intent, shows the small popup for it when tel, busiType, theme or upso is non-empty,
 * and starts the first loadMapInfo. loadMapInfo fills twelve parallel string lists, either with
 * that single place when categoryString is empty or from an XML list fetched for the chosen
 * category. updateOverlay turns each list index into a marker whose item title is that index, so
 * onTap can map a tap back to the lists. Touches are hit-tested against fixed pixel rectangles,
 * and currentMode (NONE, SHOW_INFO, SHOW_DETAIL_INFO) decides which rectangles count. A Handler
 * polls the last known location every second while gpsFlag is on, and onDestroy stops that polling
 * and the location updates.
 */
package com.dravelor.moongory_android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Activity that owns all of the shared state: the intent place, the parallel lists, the popup
 * strings and currentMode, which touch handling, marker taps and the loader all read and write.
 */
public class QRCodeMap extends MapActivity {
	// polls the location and takes its updates; onDestroy stops both
	private Handler mHandler = new Handler();
	/**
	 * Kept so that onDestroy can unregister it. It is assigned as an argument to
	 * requestLocationUpdates in onCreate, so it stays null if the provider lookup before that call
	 * throws.
	 */
	private LocationListener locationListener;
	/**
	 * These values serve both as the currentMode states and as the dialog ids that onCreateDialog
	 * and onPrepareDialog switch on.
	 */
	static final int NONE = 0;
	static final int SHOW_INFO = 1;
	static final int SHOW_DETAIL_INFO = 2;
	
	private LocationManager locM ;
	private String bestProvider;
	
	/**
	 * These are filled from intent extras in onCreate. tel, busiType, theme and upso get length()
	 * calls and latitude and longitude get equals() calls, so all of those extras must be present
	 * or onCreate throws a NullPointerException.
	 */
	private String name;
	private String latitude;
	private String longitude;
	private String address;
	private String tel;
	private String busiType;
	private String theme;
	private String upso;
	
	/**
	 * Names which popup is up. onTouchEvent uses it to pick the live rectangles, and onTap only
	 * opens a popup while it is NONE.
	 */
	private int currentMode = NONE;
	private MapView mapView;
	private MapController mapController;
	private Location currentLocation;
	
	private LocationListener locL;
	private LocationItemizedOverlay overlayHere;
	
	/**
	 * These are parallel lists with one slot per place, read by index. updateOverlay reads
	 * titleList, addressList and phoneList at every latitudeList index without size checks, so
	 * those lists must be at least as long as latitudeList. themeList and upsoList are
	 * size-checked.
	 */
	private ArrayList<String> latitudeList;
	private ArrayList<String> longitudeList;
	private ArrayList<String> contentNumList;
	private ArrayList<String> titleList;
	private ArrayList<String> addressList;
	private ArrayList<String> mp3List;
	private ArrayList<String> phoneList;
	private ArrayList<String> photoList;
	private ArrayList<String> contentList;
	private ArrayList<String> busiTypeList;
	private ArrayList<String> themeList;
	private ArrayList<String> upsoList;
	
	private String infoString = "";	// 뜨는 내용
	/**
	 * This is the number the tel rectangles dial. onTap sets it per marker, and the touch handler
	 * strips its dashes in place before dialing.
	 */
	private String phoneString = "";
	private String contentString = "";
	private String photoString = "";
	private String mp3String = "";
	
	/**
	 * Content number of the place shown in the large popup. The album rectangle acts only when it
	 * is non-empty.
	 */
	private String contentNumString = "";
	
	private Button mp3Button;
	private ImageView photoImageView;
	
	private StreamingMediaPlayer audioStreamer;
	/**
	 * Flips on each mp3 button press. Every pause call checks it first because audioStreamer is
	 * created only when playback starts.
	 */
	private boolean isPlaying = false;
	
	/**
	 * Compared with contentNumString when the album result is built. The title extra carries
	 * infoString only when the two match.
	 */
	private String contentNumberString = "";
	
	/**
	 * A change reloads the lists. Any value other than "", F or L sends marker taps down the
	 * detail-popup path in onTap.
	 */
	private String categoryString = "";	// "": default, "F": 음식점, "L": 숙박, "S":추천코스, "C":위치정보
	
	/**
	 * Starts false, so the one-second poll does nothing until the gps rectangle is touched. It
	 * also gates recentring in onLocationChanged.
	 */
	private boolean gpsFlag = false;
	
	/**
	 * Last known position found by checkLocation. When it is set, updateOverlay adds a
	 * current-location marker after the place markers.
	 */
	private GeoPoint currentGeoPoint = null;
	
	/**
	 * Numbered icons for places when no category is chosen. Index i uses entry i for i from 0 to
	 * 19, and any higher index falls back to point_00.
	 */
	private int[] markerResource = {R.drawable.point_01, R.drawable.point_02, R.drawable.point_03, R.drawable.point_04, R.drawable.point_05,
			R.drawable.point_06, R.drawable.point_07, R.drawable.point_08, R.drawable.point_09, R.drawable.point_10, R.drawable.point_11,
			R.drawable.point_12, R.drawable.point_13, R.drawable.point_14, R.drawable.point_15, R.drawable.point_16, R.drawable.point_17,
			R.drawable.point_18, R.drawable.point_19, R.drawable.point_20};
	
	/**
	 * Reads the place extras, shows or hides the small popup and hides the large one. It then
	 * wires the zoom limits, registers location updates, and starts both the poll and the first
	 * load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_map);
        
        Intent intent = getIntent();
        
        name = intent.getStringExtra("etTitleValue");
        latitude = intent.getStringExtra("etLatitudeValue");
        longitude = intent.getStringExtra("etLongitudeValue");
        address = intent.getStringExtra("etPlaceValue");
        tel = intent.getStringExtra("etTelValue");
        busiType = intent.getStringExtra("etBusiTypeValue");
        theme = intent.getStringExtra("etThemaValue");
        upso = intent.getStringExtra("etUpsoValue");
        
        latitudeList = new ArrayList<String>();
        longitudeList = new ArrayList<String>();
        contentNumList = new ArrayList<String>();
        titleList = new ArrayList<String>();
        addressList = new ArrayList<String>();
        mp3List = new ArrayList<String>();
        phoneList = new ArrayList<String>();
        photoList = new ArrayList<String>();
        contentList = new ArrayList<String>();
        busiTypeList = new ArrayList<String>();
        themeList = new ArrayList<String>();
        upsoList = new ArrayList<String>();
        
        // When all four strings are empty there is nothing to describe, so the popup stays hidden
        // and currentMode stays NONE. Otherwise the map is disabled and the popup is shown in
        // SHOW_INFO mode.
        if(tel.length()==0 && busiType.length()==0 && theme.length()==0 && upso.length()==0){
        	ImageView smallPopupBackImage = (ImageView) findViewById(R.id.small_popup_back);
            ImageView smallPopupIconImage = (ImageView) findViewById(R.id.small_popup_icon);
            TextView smallPopupCaptionText = (TextView) findViewById(R.id.small_popup_caption);
            ImageView smallPopupContentBgImage = (ImageView) findViewById(R.id.small_popup_content_bg);
            ImageView smallPopupIcon02Image = (ImageView) findViewById(R.id.small_popup_icon_02);
            TextView smallPopupTitleText = (TextView) findViewById(R.id.small_popup_title);
            TextView smallPopupTextText = (TextView) findViewById(R.id.small_popup_text);
            ImageView smallPopupOkBtnImage = (ImageView) findViewById(R.id.small_popup_ok_btn);
            ImageView smallPopupTelBtn = (ImageView) findViewById(R.id.small_popup_tel_btn);
            
        	smallPopupBackImage.setVisibility(View.GONE);
        	smallPopupIconImage.setVisibility(View.GONE);
        	smallPopupCaptionText.setVisibility(View.GONE);
        	smallPopupContentBgImage.setVisibility(View.GONE);
        	smallPopupIcon02Image.setVisibility(View.GONE);
        	smallPopupTitleText.setVisibility(View.GONE);
        	smallPopupTextText.setVisibility(View.GONE);
        	smallPopupOkBtnImage.setVisibility(View.GONE);
        	smallPopupTelBtn.setVisibility(View.GONE);
        }else{
        	mapView = (MapView) findViewById(R.id.mapview);
			// Disabled while the popup is up. The OK rectangle in onTouchEvent re-enables it.
			mapView.setEnabled(false);
			
			currentMode = SHOW_INFO;
			
	        ImageView smallPopupBackImage = (ImageView) findViewById(R.id.small_popup_back);
            ImageView smallPopupIconImage = (ImageView) findViewById(R.id.small_popup_icon);
            TextView smallPopupCaptionText = (TextView) findViewById(R.id.small_popup_caption);
            ImageView smallPopupContentBgImage = (ImageView) findViewById(R.id.small_popup_content_bg);
            ImageView smallPopupIcon02Image = (ImageView) findViewById(R.id.small_popup_icon_02);
            TextView smallPopupTitleText = (TextView) findViewById(R.id.small_popup_title);
            TextView smallPopupTextText = (TextView) findViewById(R.id.small_popup_text);
            ImageView smallPopupOkBtnImage = (ImageView) findViewById(R.id.small_popup_ok_btn);
            ImageView smallPopupTelBtn = (ImageView) findViewById(R.id.small_popup_tel_btn);
            
        	smallPopupBackImage.setVisibility(View.VISIBLE);
        	smallPopupIconImage.setVisibility(View.VISIBLE);
        	smallPopupCaptionText.setVisibility(View.VISIBLE);
        	smallPopupContentBgImage.setVisibility(View.VISIBLE);
        	smallPopupIcon02Image.setVisibility(View.VISIBLE);
        	smallPopupTitleText.setVisibility(View.VISIBLE);
        	smallPopupTextText.setVisibility(View.VISIBLE);
        	smallPopupOkBtnImage.setVisibility(View.VISIBLE);
        	smallPopupTelBtn.setVisibility(View.VISIBLE);
        	
        	smallPopupCaptionText.setText(name);
        	smallPopupTitleText.setText(name);
        	// The grade and menu lines appear together only when both theme and upso are set.
        	// theme alone adds nothing, while upso alone adds the grade line. For example, empty
        	// theme with non-empty upso gives the address, the inquiry line and the grade line.
        	if(theme.length()>0){
        		if(upso.length()>0){
        			infoString = address + "\n문의 : " + tel + "\n등급 : " + upso + "\n메뉴 : " + theme;
        		}else{
        			infoString = address + "\n문의 : " + tel;
        		}
        	}else{
        		if(upso.length()>0){
        			infoString = address + "\n문의 : " + tel + "\n등급 : " + upso;
        		}else{
        			infoString = address + "\n문의 : " + tel;
        		}
        	}
			smallPopupTextText.setText(infoString);
        }
        
        ImageView largePopupBackImage = (ImageView) findViewById(R.id.large_popup_back);
        ImageView largePopupIconImage = (ImageView) findViewById(R.id.large_popup_icon);
        TextView largePopupCaptionText = (TextView) findViewById(R.id.large_popup_caption);
        ImageView largePopupPicImage = (ImageView) findViewById(R.id.large_popup_pic);
        ImageView largePopupPicImageImage = (ImageView) findViewById(R.id.large_popup_pic_image);
        ImageView largePopupContentBgImage = (ImageView) findViewById(R.id.large_popup_content_bg);
        ImageView largePopupIcon02Image = (ImageView) findViewById(R.id.large_popup_icon_02);
        TextView largePopupTitleText = (TextView) findViewById(R.id.large_popup_title);
        ImageView largePopupTelBtnImage = (ImageView) findViewById(R.id.large_popup_tel_btn);
        TextView largePopupTextText = (TextView) findViewById(R.id.large_popup_text);
        ImageView largePopupViewBtnImage = (ImageView) findViewById(R.id.large_popup_view_btn);
        ImageView largePopupOkBtnImage = (ImageView) findViewById(R.id.large_popup_ok_btn);
        
        // The large popup starts hidden. onTap shows it for markers that take the detail path.
        largePopupBackImage.setVisibility(View.GONE);
        largePopupIconImage.setVisibility(View.GONE);
        largePopupCaptionText.setVisibility(View.GONE);
        largePopupPicImage.setVisibility(View.GONE);
        largePopupPicImageImage.setVisibility(View.GONE);
        largePopupContentBgImage.setVisibility(View.GONE);
        largePopupIcon02Image.setVisibility(View.GONE);
        largePopupTitleText.setVisibility(View.GONE);
        largePopupTelBtnImage.setVisibility(View.GONE);
        largePopupTextText.setVisibility(View.GONE);
        largePopupViewBtnImage.setVisibility(View.GONE);
        largePopupOkBtnImage.setVisibility(View.GONE);
        
        // Pins the zoom controls at x 100, y 500 from the map's top left, sized to their content.
        MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
        	    MapView.LayoutParams.WRAP_CONTENT, 100, 500, MapView.LayoutParams.TOP_LEFT);
	
		// Looked up again here because the empty-popup branch above never sets mapView.
		mapView = (MapView) findViewById(R.id.mapview);
		ZoomControls zoomControls = (ZoomControls) mapView.getZoomControls();
		mapView.addView(zoomControls, lp);
		mapView.displayZoomControls(true);
        
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom-in stops at level 19. Overlays are rebuilt because updateOverlay draws
				// captions only above zoom 14, so the marker images depend on the level.
				if(mapView.getZoomLevel()<19){
			        mapController = mapView.getController();
					mapController.setZoom(mapView.getZoomLevel()+1);
					mapView.getOverlays().clear();
					updateOverlay();
				}
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zoom-out stops at level 10. For example, pressing out at 15 goes to 14, and the
				// rebuild then drops the text captions from every marker.
				if(mapView.getZoomLevel()>10){
			        mapController = mapView.getController();
					mapController.setZoom(mapView.getZoomLevel()-1);
					mapView.getOverlays().clear();
					updateOverlay();
				}
			}
		});
		
		// Both coordinates are parsed as doubles here, outside any catch, so a non-numeric extra
		// throws NumberFormatException out of onCreate.
		if(!latitude.equals("") && !longitude.equals("")){
			currentLocation = new Location("reverseGeocoded");
			currentLocation.setLatitude(Double.parseDouble(latitude));
			currentLocation.setLongitude(Double.parseDouble(longitude));
		}
		
		// A failure while finding a provider or registering shows a toast, and the activity
		// carries on without location updates.
		try{
			String ls = Context.LOCATION_SERVICE;
			
			LocationManager lm = (LocationManager) getSystemService(ls);
			
			Criteria criteria = new Criteria();
			
			String best = lm.getBestProvider(criteria, true);
			
			// Asks for updates at most every 1000 ms or 1 m. The listener only recentres the map
			// while gpsFlag is on and does not touch currentGeoPoint, which only checkLocation
			// sets.
			lm.requestLocationUpdates(best, 1000, 1, locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if(gpsFlag){
						GeoPoint geoPoint = getGeoPoint(location);
						mapView.getController().animateTo(geoPoint);
					}
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}
			});
		}catch(Exception e){
			Toast.makeText(getBaseContext(), "GPS가 켜 있지 않습니다.", Toast.LENGTH_LONG).show();
		}
		// Starts the repeating poll, which runs until onDestroy removes its callbacks.
		checkLocation();
		
		// The first load runs with categoryString still "", so the lists hold only the intent's
		// place.
		new loadMapInfo().execute("");
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Hit-tests ACTION_DOWN against fixed pixel rectangles that assume one screen size; for
	 * example, the bottom bar from y 715 to 800 is split into four 120-pixel columns. No other
	 * action is handled, and every event is passed on to the superclass.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(currentMode==NONE){
					// finish() only schedules the close, so the pause below still runs in this
					// same call.
					if(x>=0&&y>=40&&x<=110&&y<=108){	// 뒤로가기 버튼
						finish();
						
						if(isPlaying){
				        	audioStreamer.getMediaPlayer().pause();
				        }
					}else if(x>=360&&y>=40&&x<=480&&y<=108){	// gps
						if(gpsFlag){
							gpsFlag=false;
							ImageView gpsImage = (ImageView)findViewById(R.id.gps_button);
							gpsImage.setImageResource(R.drawable.gps_on);
						}else{
							gpsFlag=true;
							ImageView gpsImage = (ImageView)findViewById(R.id.gps_button);
							gpsImage.setImageResource(R.drawable.gps_off);
						}
					}else if(x>=0&&y>=715&&x<=120&&y<=800){	// 전체
						if(categoryString.length()>0){
							categoryString = "";
							
				    		new loadMapInfo().execute("");
				    	}
					}else if(x>=120&&y>=715&&x<=240&&y<=800){	// 음식점
						if(!categoryString.equals("F")){
							categoryString = "F";
							
				    		new loadMapInfo().execute("");
						}
					}else if(x>=240&&y>=715&&x<=360&&y<=800){	// 숙박
						if(!categoryString.equals("L")){
							categoryString = "L";
							
				    		new loadMapInfo().execute("");
						}
					}else if(x>=360&&y>=715&&x<=480&&y<=800){	// 위치정보
						if(!categoryString.equals("C")){
							categoryString = "C";
				    		new loadMapInfo().execute("");
						}
					}
				}else if(currentMode==SHOW_INFO){
					// OK closes the small popup and re-enables the map. When the intent place had
					// no coordinates, the no-category list has no marker to show, so the activity
					// finishes instead.
					if(x>=145&&y>=370&&x<=342&&y<=463){	// OK btn
						currentMode = NONE;
						mapView = (MapView) findViewById(R.id.mapview);
						mapView.setEnabled(true);
						
						ImageView smallPopupBackImage = (ImageView) findViewById(R.id.small_popup_back);
                        ImageView smallPopupIconImage = (ImageView) findViewById(R.id.small_popup_icon);
                        TextView smallPopupCaptionText = (TextView) findViewById(R.id.small_popup_caption);
                        ImageView smallPopupContentBgImage = (ImageView) findViewById(R.id.small_popup_content_bg);
                        ImageView smallPopupIcon02Image = (ImageView) findViewById(R.id.small_popup_icon_02);
                        TextView smallPopupTitleText = (TextView) findViewById(R.id.small_popup_title);
                        TextView smallPopupTextText = (TextView) findViewById(R.id.small_popup_text);
                        ImageView smallPopupOkBtnImage = (ImageView) findViewById(R.id.small_popup_ok_btn);
                        ImageView smallPopupTelBtn = (ImageView) findViewById(R.id.small_popup_tel_btn);
                        
                		smallPopupBackImage.setVisibility(View.GONE);
						smallPopupIconImage.setVisibility(View.GONE);
						smallPopupCaptionText.setVisibility(View.GONE);
						smallPopupContentBgImage.setVisibility(View.GONE);
						smallPopupIcon02Image.setVisibility(View.GONE);
						smallPopupTitleText.setVisibility(View.GONE);
						smallPopupTextText.setVisibility(View.GONE);
						smallPopupOkBtnImage.setVisibility(View.GONE);
						smallPopupTelBtn.setVisibility(View.GONE);
						
						if(latitude.equals("")&&longitude.equals("")){
							finish();
							
							if(isPlaying){
					        	audioStreamer.getMediaPlayer().pause();
					        }
						}
					}else if(x>=314&&y>=196&&x<=419&&y<=246){	// tel btn
						if(phoneString.length()>0){
							phoneString = phoneString.replaceAll("-", "");
							String uri = "tel:" + phoneString;
			                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
						}else if(tel.length()>0){
							phoneString = tel;
							phoneString = phoneString.replaceAll("-", "");
							String uri = "tel:" + phoneString;
			                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
						}
					}
				}else if(currentMode==SHOW_DETAIL_INFO){
					// The album rectangle (x 50 to 247) overlaps the OK rectangle from x 235 to
					// 247. Because it is tested first, it wins in that strip.
					if(x>=50&&y>=565&&x<=247&&y<=658){	// 포토앨범 보기 btn
						if(contentNumString.length()>0){
							if(isPlaying){
					        	audioStreamer.getMediaPlayer().pause();
					        }
				    		// Hands the content number back to the caller as RESULT_OK and closes
				    		// this screen.
				    		Uri data = Uri.parse("content://picturelist/filename");
							Intent result = new Intent(null, data);
							result.putExtra("rtContentNumberValue", contentNumString);
							
							if(contentNumberString.equals(contentNumString)){
								result.putExtra("rtContentTitleValue", infoString);
							}else{
								result.putExtra("rtContentTitleValue", "");
							}
							
							setResult(RESULT_OK, result);
							finish();
				    	}
					}else if(x>=235&&y>=565&&x<=432&&y<=658){	// ok btn
						if(isPlaying){
				        	audioStreamer.getMediaPlayer().pause();
				        }
						currentMode = NONE;
						mapView = (MapView) findViewById(R.id.mapview);
						mapView.setEnabled(true);
						
						ImageView largePopupBackImage = (ImageView) findViewById(R.id.large_popup_back);
				        ImageView largePopupIconImage = (ImageView) findViewById(R.id.large_popup_icon);
				        TextView largePopupCaptionText = (TextView) findViewById(R.id.large_popup_caption);
				        ImageView largePopupPicImage = (ImageView) findViewById(R.id.large_popup_pic);
				        ImageView largePopupPicImageImage = (ImageView) findViewById(R.id.large_popup_pic_image);
				        ImageView largePopupContentBgImage = (ImageView) findViewById(R.id.large_popup_content_bg);
				        ImageView largePopupIcon02Image = (ImageView) findViewById(R.id.large_popup_icon_02);
				        TextView largePopupTitleText = (TextView) findViewById(R.id.large_popup_title);
				        ImageView largePopupTelBtnImage = (ImageView) findViewById(R.id.large_popup_tel_btn);
				        TextView largePopupTextText = (TextView) findViewById(R.id.large_popup_text);
				        ImageView largePopupViewBtnImage = (ImageView) findViewById(R.id.large_popup_view_btn);
				        ImageView largePopupOkBtnImage = (ImageView) findViewById(R.id.large_popup_ok_btn);
				        
				        largePopupBackImage.setVisibility(View.GONE);
				        largePopupIconImage.setVisibility(View.GONE);
				        largePopupCaptionText.setVisibility(View.GONE);
				        largePopupPicImage.setVisibility(View.GONE);
				        largePopupPicImageImage.setVisibility(View.GONE);
				        largePopupContentBgImage.setVisibility(View.GONE);
				        largePopupIcon02Image.setVisibility(View.GONE);
				        largePopupTitleText.setVisibility(View.GONE);
				        largePopupTelBtnImage.setVisibility(View.GONE);
				        largePopupTextText.setVisibility(View.GONE);
				        largePopupViewBtnImage.setVisibility(View.GONE);
				        largePopupOkBtnImage.setVisibility(View.GONE);
					}else if(x>=305&&y>=360&&x<=431&&y<=424){	// tel btn
						if(phoneString.length()>0){
							phoneString = phoneString.replaceAll("-", "");
							String uri = "tel:" + phoneString;
			                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
						}
					}
				}
				break;
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (locationListener != null)
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/**
	 * Poll body. With gpsFlag set, it reads the last known fix from the best enabled provider,
	 * stores it, rebuilds all overlays and recentres on it. Exceptions are swallowed, so the
	 * reschedule below is reached anyway.
	 */
	public void checkLocation(){
		if(gpsFlag){
			try{
				String ls = Context.LOCATION_SERVICE;
				
				LocationManager lm = (LocationManager) getSystemService(ls);
				
				Criteria criteria = new Criteria();
				
				String best = lm.getBestProvider(criteria, true);
				
				Location l = lm.getLastKnownLocation(best);
				
				// A null last fix leaves currentGeoPoint and the overlays as they were.
				if(l!=null){
					GeoPoint geoPoint = getGeoPoint(l);
					currentGeoPoint = geoPoint;
					mapView = (MapView) findViewById(R.id.mapview);
					mapView.getOverlays().clear();
					
					updateOverlay();
					
					// Runs after updateOverlay, which animates to place 0, so the current position
					// is the last target requested.
					mapView.getController().animateTo(geoPoint);
				}
				
			}catch(Exception e){
				
			}
		}
		
        // Reschedules itself every 1000 ms on each run, whether or not gpsFlag is set, until
        // onDestroy removes the callback. With gpsFlag set, every tick clears and rebuilds all
        // overlays.
        mHandler.postDelayed(new Runnable() {
            public void run() {
        		checkLocation();
            }
        }, 1000);
	}
	
	/**
	 * Returns a new drawable 400 px wider and 30 px taller than d, with d centred at the top and
	 * name centred below it in 30 px black text with a white shadow. It returns null if any step
	 * fails. For example, a 40x50 icon gives a 440x80 bitmap with the icon at x 200 to 240 and the
	 * text centred at x 220, baseline y 65.
	 */
	public Drawable drawDownText(Drawable d, String name){
		Canvas canvas = null;
		Bitmap bitmap = null;
		try{
			bitmap = Bitmap.createBitmap(d.getIntrinsicWidth()+400, d.getIntrinsicHeight()+30, Bitmap.Config.ARGB_8888);
			
		}catch(Exception e){Log.e(getClass().getName(), "!!!!!!!!!!!!!!bitmap!!!!!!!!!!", e);}
		if(bitmap!=null){
			try{
				canvas = new Canvas(bitmap);
				
			}catch(Exception e){Log.e(getClass().getName(), "!!!!!!!!!!!!!!canvas!!!!!!!!!!", e);}
			if(canvas!=null){
				// The 200 px offset is half of the 400 px of extra width, which centres the icon
				// over the text.
				d.setBounds(200, 0, d.getIntrinsicWidth()+200, d.getIntrinsicHeight());
				
				d.draw(canvas);
				
				Paint p2 = new Paint();
				if(p2!=null){
					p2.setTextSize(30);
					p2.setAntiAlias(true);
					p2.setTextAlign(Paint.Align.CENTER);
					p2.setShadowLayer(3.0f, 0f, 0f, 0xFFFFFFFF);
					p2.setColor(Color.BLACK);
					
					// x is the centre of the full bitmap width, and the baseline sits 15 px into
					// the 30 px strip below the icon.
					canvas.drawText(name, (d.getIntrinsicWidth() + 400) / 2, d.getIntrinsicHeight()+15, p2);
					
					Drawable return_drawable = null;
					try{
						return_drawable = new BitmapDrawable(bitmap);
						
					}catch(Exception e){Log.e(getClass().getName(), "!!!!!!!!!!!!!!return_drawable!!!!!!!!!!", e);}
					if(return_drawable!=null){
						return return_drawable;
					}
				}
			}
		}
		return null;
	}
    
    /**
     * Adds one LocationItemizedOverlay per place with coordinates, then a current-location marker
     * if one is known, then requests a redraw. It never clears the overlays itself, so callers
     * clear them first or the markers are doubled.
     */
    protected void updateOverlay(){
    	mapView = (MapView) findViewById(R.id.mapview);
    	// read under the lists' lock, which a loading task holds while it fills them
    	synchronized (latitudeList) {
    	for(int i=0;i<latitudeList.size();++i){
    		// With category S at most 51 places are drawn, indices 0 to 50, because the loop
    		// breaks at i 51.
    		if(categoryString.equals("S") && i>50){
    			break;
    		}
    		Drawable marker = null;
			
			boolean exist = false;
			if(!exist){
				// A place with an empty latitude or longitude gets no marker but keeps its index,
				// so the other places still line up with the other lists.
				if(latitudeList.get(i).length()>0 && longitudeList.get(i).length()>0){
					// With no category the icon depends on position: index 3 uses point_04 and
					// index 25 uses point_00. Each category has one icon, and C shares map_icon4
					// with any unrecognised value.
					if(categoryString.length()==0){
						if(i<20){
							marker = getResources().getDrawable(markerResource[i]);
						}else{
							marker = getResources().getDrawable(R.drawable.point_00);
						}
					}else if(categoryString.equals("F")){
						marker = getResources().getDrawable(R.drawable.map_icon1);
					}else if(categoryString.equals("L")){
						marker = getResources().getDrawable(R.drawable.map_icon2);
					}else if(categoryString.equals("S")){
						marker = getResources().getDrawable(R.drawable.map_icon3);
					}else{
						marker = getResources().getDrawable(R.drawable.map_icon4);
					}
					marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
					
					// For F and L, characters 2 and 3 of the title are compared with fixed words.
					// On a match the first 6 characters are dropped, or 9 for 모텔 when the title is
					// longer than 9. For example, a matching 10-character title becomes its last 4
					// characters, and a 12-character 모텔 title its last 3.
					String captionString = "";
					if(categoryString.equals("F")){
						if(titleList.get(i).length()>4){
							String compString = titleList.get(i).substring(2,4);
							
							if(compString.equals("한식")
									|| compString.equals("횟집")
									|| compString.equals("중식")
									|| compString.equals("기타")){
								if(titleList.get(i).length()>6){
									captionString = titleList.get(i).substring(6, titleList.get(i).length());
								}else{
									captionString = titleList.get(i);
								}
							}else{
								captionString = titleList.get(i);
							}
						}else{
							captionString = titleList.get(i);
						}
					}else if(categoryString.equals("L")){
						if(titleList.get(i).length()>4){
							String compString = titleList.get(i).substring(2,4);
							
							if(compString.equals("펜션")
									|| compString.equals("민박")
									|| compString.equals("기타")){
								if(titleList.get(i).length()>6){
									captionString = titleList.get(i).substring(6, titleList.get(i).length());
								}else{
									captionString = titleList.get(i);
								}
							}else if(compString.equals("모텔")){
								if(titleList.get(i).length()>9){
									captionString = titleList.get(i).substring(9, titleList.get(i).length());
								}else if(titleList.get(i).length()>6){
									captionString = titleList.get(i).substring(6, titleList.get(i).length());
								}else{
									captionString = titleList.get(i);
								}
							}else{
								captionString = titleList.get(i);
							}
						}else{
							captionString = titleList.get(i);
						}
					}else{
						captionString = titleList.get(i);
					}
					
					if(marker!=null){
						// Captions are drawn only above zoom 14. A null from drawDownText skips
						// the place rather than adding a marker without a caption.
						if(mapView.getZoomLevel()>14){
							marker = drawDownText(marker, captionString);
						}
						if(marker!=null){
							LocationItemizedOverlay overlayHere = null;
							
							try{
								// Each place gets its own overlay holding one item. A tap
								// therefore reports index 0 within that overlay, which is why
								// onTap recovers the place from the item title.
								overlayHere = new LocationItemizedOverlay(marker, this);
								
							}catch(Exception e){Log.e(getClass().getName(), "!!!!!!!!!!!!!!overlayHere!!!!!!!!!!", e);}
							if(overlayHere!=null){
								String latitude = latitudeList.get(i);
								String longitude = longitudeList.get(i);
								Location location = new Location("reverseGeocoded");
								location.setLatitude(Double.parseDouble(latitude));
								location.setLongitude(Double.parseDouble(longitude));
								GeoPoint geoPoint = getGeoPoint(location);
								
								String markerTitle = "";
								// This text becomes the item snippet that onTap copies into
								// infoString. With no category it is the title. Otherwise it is
								// the address and phone, plus the upso and menu lines when those
								// lists reach index i and hold text.
								if(categoryString.length()==0){
									markerTitle = titleList.get(i);
								}else{
									if(themeList.size()>i){
										if(themeList.get(i).length()>0){
											if(upsoList.size()>i){
												if(upsoList.get(i).length()>0){
													markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i) + "\n" + upsoList.get(i) + "\n메뉴 : " + themeList.get(i);
												}else{
													markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
												}
											}else{
												markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
											}
										}else{
											if(upsoList.size()>i){
												if(upsoList.get(i).length()>0){
													markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i) + "\n" + upsoList.get(i);
												}else{
													markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
												}
											}else{
												markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
											}
										}
									}else{
										markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
									}
								}
								OverlayItem overlayItem = null;
								
								try{
									// The title is the list index as text, for example "7". onTap
									// parses it back with Integer.parseInt.
									overlayItem = new OverlayItem(geoPoint, String.valueOf(i), markerTitle);
									
								}catch(Exception e){Log.e(getClass().getName(), "!!!!!!!!!!!!!!overlayItem!!!!!!!!!!", e);}
								if(overlayItem!=null){
									overlayHere.addOverlay(overlayItem);
									
									// Only place 0 recentres the map, so the map does not move
									// when place 0 has no coordinates.
									if(i==0)
									    mapView.getController().animateTo(geoPoint);
					                mapView.getOverlays().add(overlayHere);
								}
							}
						}
					}
					overlayHere = null;
				}
			}
    	}
    	}
    	
    	// The current-location item takes latitudeList.size() as its title, one past the last
    	// place index, so it matches no place's own index.
    	if(currentGeoPoint!=null){
    		Drawable marker = getResources().getDrawable(R.drawable.map_current_location);
    		marker = drawDownText(marker, "현재 위치");
    		LocationItemizedOverlay overlayHere = new LocationItemizedOverlay(marker, this);
    		String markerTitle = "현재 위치";
        	OverlayItem overlayItem = new OverlayItem(currentGeoPoint, String.valueOf(latitudeList.size()), markerTitle);
        	overlayHere.addOverlay(overlayItem);
        	mapView.getOverlays().add(overlayHere);
    	}
    	
    	// postInvalidate queues a redraw and may be called from any thread.
    	mapView.postInvalidate();
    }
    
    /**
     * Converts degrees to the integer microdegrees that GeoPoint takes, truncating toward zero.
     * For example, -122.25 becomes -122250000. A null location gives null.
     */
    private GeoPoint getGeoPoint(Location location) {
        return ( location == null ? null : new GeoPoint((int) ( location.getLatitude() * 1E6 ), (int) ( location.getLongitude() * 1E6 )) );
    }
    
    /**
     * Builds a text from the locality and thoroughfare of the first geocoder result, a blank line,
     * then the raw coordinates. Any geocoder failure, including an empty result list, leaves only
     * the coordinate line. When toastCheck is true it also toasts the text.
     */
    private String showNowHere(double lat, double lon, boolean toastCheck) {
        
        StringBuilder geoString = new StringBuilder();
        try {
            Geocoder goecoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            Address adr = goecoder.getFromLocation(lat, lon, 1).get(0);
            
            if (adr.getLocality() != null) {
                geoString.append(adr.getLocality()).append(" ");
            }
            if (adr.getThoroughfare() != null) {
                geoString.append(adr.getThoroughfare());
            }
            
            // The separator is added only when at least one address part was found.
            if (!"".equals(geoString.toString())) {
                geoString.append("\n\n");
            }
        } catch (Exception e) {
            //Geocoder 예외
        }
        geoString.append("위도 : ").append(lat).append(" ,경도 : ").append(lon);
        
        if( toastCheck ){
            Toast.makeText(getApplicationContext(), geoString.toString(), Toast.LENGTH_SHORT).show();
        }
        
        return geoString.toString();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
	    Dialog dlg = null;
	    
	    super.onCreateDialog(id);
	    
	    switch (id) {
		    case SHOW_INFO:
		    	AlertDialog mDlg = new AlertDialog.Builder(this)
				    .setTitle("알림")
				    .setMessage(infoString)
				    .setPositiveButton("확인",
				    	    new DialogInterface.OnClickListener() {
				    	    	public void onClick(DialogInterface dialog, int whichButton) {
				    	    		dialog.dismiss();
				    	    	}
				    	    }
				    	).create();
		    	dlg = mDlg;
		    	break;
		    case SHOW_DETAIL_INFO:
		    	View layout = createCustomView();
		    	AlertDialog mDlg2 = new AlertDialog.Builder(this)
		    		.setView(layout)
				    .setPositiveButton("확인",
				    	    new DialogInterface.OnClickListener() {
				    	    	public void onClick(DialogInterface dialog, int whichButton) {
				    	    		if(isPlaying){
							        	audioStreamer.getMediaPlayer().pause();
							        }
				    	    		dialog.dismiss();
				    	    	}
				    	    }
				    	).setCancelable(false).create();
		    	dlg = mDlg2;
		    	break;
	    }
	    return dlg;
    }
    
    /**
     * Interrupts any earlier streamer before creating a new one bound to mp3Button, then disables
     * the button. An IOException is only logged.
     */
    private void startStreamingAudio(String urlString) {
        try {
            if (audioStreamer != null) {
            	audioStreamer.interrupt();
            }
            
            audioStreamer = new StreamingMediaPlayer(this, null, mp3Button, null, null);
            audioStreamer.startStreaming(urlString, 5208, 216);
            
            mp3Button.setEnabled(false); 
            
			} catch (IOException e) {
		    Log.e(getClass().getName(), "Error starting to stream audio.", e);
		}
    }
    
    /**
     * Fetches an image on the calling thread, decodes it at full size and puts it in the large
     * popup's picture view. Errors show the exception text as a toast and abort the request. The
     * client is closed in every case.
     */
    void downloadingFile(String fileUrl) {
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = null;
		
		try {
		    getRequest = new HttpGet(fileUrl);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
		try {
			HttpResponse response = client.execute(getRequest);
		
		    final HttpEntity entity = response.getEntity();
		    
		    if (entity != null) {
		    	InputStream inputStream = null;
		    
		        try {
		            inputStream = entity.getContent();
		            
		            BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// The body is wrapped in FlushedInputStream so that skips requested during
					// decoding are carried out in full.
					Bitmap tempBitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);		// 사진
					
					ImageView largePopupPicImageImage = (ImageView) findViewById(R.id.large_popup_pic_image);
					largePopupPicImageImage.setImageBitmap(tempBitmap);
		        } finally {
		            if( inputStream != null ){
		            	inputStream.close();
		            }
		            // Releases the entity after the stream is closed, even when decoding throws.
		            entity.consumeContent();
		        }
		    }
		}catch(Exception e) {
			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
			if (getRequest != null)
				getRequest.abort();
		}finally{
	        if (client != null) {
	            client.close();
	        }
	    }
    }
    
    @Override
    public void onPrepareDialog(int id, Dialog dlg){
	    super.onPrepareDialog(id, dlg);
	    switch( id ){
	    case SHOW_INFO:
	    	((AlertDialog)dlg).setMessage(infoString);
	    	break;
	    case SHOW_DETAIL_INFO:
	    	if(isPlaying){
	        	audioStreamer.getMediaPlayer().pause();
	        }
	    	TextView titleView = (TextView) ((AlertDialog)dlg).findViewById(R.id.title);
	    	titleView.setText(infoString);
	    	TextView phoneView = (TextView) ((AlertDialog)dlg).findViewById(R.id.phone);
	    	phoneView.setText(phoneString);
	    	TextView contentView = (TextView) ((AlertDialog)dlg).findViewById(R.id.content);
	    	contentView.setText(contentString);
	    	
	    	photoImageView = (ImageView) ((AlertDialog)dlg).findViewById(R.id.photo);
	    	if(photoString.length()>0){
	    		String fileName = photoString;
	    		String fileURL = photoString;
	    		
	    		// Splits at the last slash so that only the file name is percent-encoded as
	    		// EUC-KR. For example, /img/a b.jpg gives /img/ plus a+b.jpg.
	    		for(int i=fileName.length()-1;i>-1;--i){
	    			if(fileName.charAt(i)=='/'){
	    				fileURL = fileURL.substring(0, i+1);
	    				fileName = fileName.substring(i+1, fileName.length());
	    				break;
	    			}
	    		}
	    		
	    		String queryString = "";
	    		try {
					// The catch is empty. If EUC-KR were unsupported, queryString would stay empty
					// and only the directory part would be requested.
					queryString = URLEncoder.encode(fileName,"EUC-KR");
				} catch (UnsupportedEncodingException e1) {}
				
				downloadingFile(fileURL+queryString);
	    	}
	    	
	    	mp3Button = (Button) ((AlertDialog)dlg).findViewById(R.id.mp3_button);
	    	if(mp3String.length()>0){
	    		// The first press sets isPlaying and streams the encoded path appended to a fixed
	    		// host. The next press pauses and clears the flag, so a third press creates a new
	    		// streamer rather than resuming.
	    		mp3Button.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View view) {
        				if(!isPlaying){
        					isPlaying=true;
        					
        					String fileName = mp3String;
        		    		String fileURL = mp3String;
        		    		
        		    		for(int i=fileName.length()-1;i>-1;--i){
        		    			if(fileName.charAt(i)=='/'){
        		    				fileURL = fileURL.substring(0, i+1);
        		    				fileName = fileName.substring(i+1, fileName.length());
        		    				break;
        		    			}
        		    		}
        		    		
        		    		String queryString = "";
        		    		try {
        						queryString = URLEncoder.encode(fileName,"EUC-KR");
        					} catch (UnsupportedEncodingException e1) {}
        					
							startStreamingAudio("http://www.mapinfo.example" + fileURL+queryString);
        				}else{
        					audioStreamer.getMediaPlayer().pause();
        					isPlaying=false;
        				}
        			}
        	    });
	    	}else{
	    		mp3Button.setVisibility(View.GONE);
	    	}
	    	
	    	break;
	    }
	    
    }
    
    /**
     * Inflates the detail layout whose title, phone, content, photo and mp3_button views
     * onPrepareDialog fills.
     */
    private View createCustomView() {
    	return getLayoutInflater().inflate(R.layout.map_detail2, null);
    }
	
    /**
     * Makes skip(n) keep going until n bytes are skipped or the stream ends. When the wrapped skip
     * returns 0, it reads one byte to tell a pause in the data from the end of the stream.
     */
    class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }
    
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // For example, with n 10, if the first skip returns 0 and read gets a byte, the
                // total becomes 1 and the loop asks for 9 more. A read of -1 ends the loop with
                // fewer than n skipped.
                if (bytesSkipped == 0L) {
                      int b = read();
                      if (b < 0) {
                          break;  // we reached EOF
                      } else {
                          bytesSkipped = 1; // we read one byte
                      }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
    
    // 지도상에 표시(겹치는 것 고려 아직 안함), 오버레이 아이템 기능 설정
    protected class LocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Items in this overlay. populate() runs after each add so that the base class picks up
		 * the new size.
		 */
		private List<OverlayItem> overlays;
		private Context mContext;
        public LocationItemizedOverlay(Drawable defaultMarker, Context context) {
            // boundCenterBottom anchors the bottom centre of the image on the point. For a
            // drawDownText marker that is the bottom of the caption strip, not of the icon.
            super(boundCenterBottom(defaultMarker));
            mContext = context;
            overlays = new ArrayList<OverlayItem>();
        }
        
        protected OverlayItem createItem(int i) {
            return overlays.get(i);
        }
        
        public int size() {
            return overlays.size();
        }
        
        @Override
        public void draw(android.graphics.Canvas canvas, MapView mapView, boolean shadow) {
            // Ignores the shadow flag and always asks the base class for the plain marker.
            super.draw(canvas, mapView, false);
        }
        
        public void addOverlay(OverlayItem overlay) {
            overlays.add(overlay);
            populate();
        }
        
        /**
         * Categories other than "", F and L take the detail path: the place's fields are copied
         * into the shared strings and, in NONE mode, the large popup is opened. The others take
         * the info path and open the small popup in NONE mode. It returns true so the map does not
         * handle the tap further.
         */
        protected boolean onTap(int index) {
            OverlayItem item = overlays.get(index);
            
    		if(!categoryString.equals("F") && !categoryString.equals("L") && categoryString.length()!=0){
    			// The title is numeric for every item, including the current-location one, so
    			// parseInt succeeds.
    			int listIndex = Integer.parseInt(overlays.get(index).getTitle());
    			
    			// Each list is read only if it reaches listIndex and otherwise yields an empty
    			// string, because the XML lists are filled separately and can differ in length.
    			if(titleList.size()>listIndex){
    				if(titleList.size()>listIndex){
    					infoString = titleList.get(listIndex);
    				}else{
    					infoString = "";
    				}
    				if(phoneList.size()>listIndex){
    					phoneString = phoneList.get(listIndex);
    				}else{
    					phoneString = "";
    				}
    				if(contentList.size()>listIndex){
    					contentString = contentList.get(listIndex);
    				}else{
    					contentString = "";
    				}
    				if(photoList.size()>listIndex){
    					photoString = photoList.get(listIndex);
    				}else{
    					photoString = "";
    				}
    				if(mp3List.size()>listIndex){
    					mp3String = mp3List.get(listIndex);
    				}else{
    					mp3String = "";
    				}
    				if(contentNumList.size()>listIndex){
    					contentNumString = contentNumList.get(listIndex);
    				}else{
    					contentNumString = "";
    				}
    				
	        		// The shared strings above are overwritten even when a popup is already up.
	        		// Only opening the popup depends on NONE.
	        		if(currentMode==NONE){
                		mapView = (MapView) findViewById(R.id.mapview);
        				mapView.setEnabled(false);
        				
        				currentMode = SHOW_DETAIL_INFO;
        				
        				ImageView largePopupBackImage = (ImageView) findViewById(R.id.large_popup_back);
        		        ImageView largePopupIconImage = (ImageView) findViewById(R.id.large_popup_icon);
        		        TextView largePopupCaptionText = (TextView) findViewById(R.id.large_popup_caption);
        		        ImageView largePopupPicImage = (ImageView) findViewById(R.id.large_popup_pic);
        		        ImageView largePopupPicImageImage = (ImageView) findViewById(R.id.large_popup_pic_image);
        		        ImageView largePopupContentBgImage = (ImageView) findViewById(R.id.large_popup_content_bg);
        		        ImageView largePopupIcon02Image = (ImageView) findViewById(R.id.large_popup_icon_02);
        		        TextView largePopupTitleText = (TextView) findViewById(R.id.large_popup_title);
        		        ImageView largePopupTelBtnImage = (ImageView) findViewById(R.id.large_popup_tel_btn);
        		        TextView largePopupTextText = (TextView) findViewById(R.id.large_popup_text);
        		        ImageView largePopupViewBtnImage = (ImageView) findViewById(R.id.large_popup_view_btn);
        		        ImageView largePopupOkBtnImage = (ImageView) findViewById(R.id.large_popup_ok_btn);
        		        
        		        largePopupBackImage.setVisibility(View.VISIBLE);
        		        largePopupIconImage.setVisibility(View.VISIBLE);
        		        largePopupCaptionText.setVisibility(View.VISIBLE);
        		        largePopupPicImage.setVisibility(View.VISIBLE);
        		        largePopupPicImageImage.setVisibility(View.VISIBLE);
        		        largePopupContentBgImage.setVisibility(View.VISIBLE);
        		        largePopupIcon02Image.setVisibility(View.VISIBLE);
        		        largePopupTitleText.setVisibility(View.VISIBLE);
        		        largePopupTelBtnImage.setVisibility(View.VISIBLE);
        		        largePopupTextText.setVisibility(View.VISIBLE);
        		        largePopupViewBtnImage.setVisibility(View.VISIBLE);
        		        largePopupOkBtnImage.setVisibility(View.VISIBLE);
        		        
        		        largePopupCaptionText.setText(infoString);
                		largePopupTitleText.setText(infoString);
                		largePopupTextText.setText(contentString);
                		
                		if(photoString.length()>0){
                    		String fileName = photoString;
                    		String fileURL = photoString;
                    		
                    		for(int i=fileName.length()-1;i>-1;--i){
                    			if(fileName.charAt(i)=='/'){
                    				fileURL = fileURL.substring(0, i+1);
                    				fileName = fileName.substring(i+1, fileName.length());
                    				break;
                    			}
                    		}
                    		
                    		String queryString = "";
                    		try {
                				queryString = URLEncoder.encode(fileName,"EUC-KR");
                			} catch (UnsupportedEncodingException e1) {}
            				
            				// The photo is fetched before onTap returns, on the thread that
            				// delivered the tap.
            				downloadingFile(fileURL+queryString);
                    	}
        			}
        		}
    		}else{
    			int listIndex = Integer.parseInt(overlays.get(index).getTitle());
    			
        		// The snippet built in updateOverlay becomes infoString. In the no-category case
        		// it is rebuilt below from the intent fields.
        		infoString = item.getSnippet();

        		if(currentMode==NONE){
        			if(titleList.size()>listIndex){
                		mapView = (MapView) findViewById(R.id.mapview);
        				mapView.setEnabled(false);
        				
        				currentMode = SHOW_INFO;
        				
        				ImageView smallPopupBackImage = (ImageView) findViewById(R.id.small_popup_back);
                        ImageView smallPopupIconImage = (ImageView) findViewById(R.id.small_popup_icon);
                        TextView smallPopupCaptionText = (TextView) findViewById(R.id.small_popup_caption);
                        ImageView smallPopupContentBgImage = (ImageView) findViewById(R.id.small_popup_content_bg);
                        ImageView smallPopupIcon02Image = (ImageView) findViewById(R.id.small_popup_icon_02);
                        TextView smallPopupTitleText = (TextView) findViewById(R.id.small_popup_title);
                        TextView smallPopupTextText = (TextView) findViewById(R.id.small_popup_text);
                        ImageView smallPopupOkBtnImage = (ImageView) findViewById(R.id.small_popup_ok_btn);
                        ImageView smallPopupTelBtn = (ImageView) findViewById(R.id.small_popup_tel_btn);
                        
                    	smallPopupBackImage.setVisibility(View.VISIBLE);
                    	smallPopupIconImage.setVisibility(View.VISIBLE);
                    	smallPopupCaptionText.setVisibility(View.VISIBLE);
                    	smallPopupContentBgImage.setVisibility(View.VISIBLE);
                    	smallPopupIcon02Image.setVisibility(View.VISIBLE);
                    	smallPopupTitleText.setVisibility(View.VISIBLE);
                    	smallPopupTextText.setVisibility(View.VISIBLE);
                    	smallPopupOkBtnImage.setVisibility(View.VISIBLE);
                    	smallPopupTelBtn.setVisibility(View.VISIBLE);
                    	
                    	String captionString = "";
                    	
                    	// With no category, the popup shows the intent's place exactly as onCreate
                    	// builds it.
                    	if(categoryString.equals("")){
                			smallPopupCaptionText.setText(name);
        	            	smallPopupTitleText.setText(name);
        	            	if(theme.length()>0){
        	            		if(upso.length()>0){
        	            			infoString = address + "\n문의 : " + tel + "\n등급 : " + upso + "\n메뉴 : " + theme;
        	            		}else{
        	            			infoString = address + "\n문의 : " + tel;
        	            		}
        	            	}else{
        	            		if(upso.length()>0){
        	            			infoString = address + "\n문의 : " + tel + "\n등급 : " + upso;
        	            		}else{
        	            			infoString = address + "\n문의 : " + tel;
        	            		}
        	            	}
        	    			smallPopupTextText.setText(infoString);
                		}else{
                			// Uses the same caption trimming as updateOverlay, while the popup
                			// title shows the full title.
                			if(titleList.size()>listIndex){
                				if(categoryString.equals("F")){
                        			if(titleList.get(listIndex).length()>4){
                        				String compString = titleList.get(listIndex).substring(2,4);
                        				
                        				if(compString.equals("한식")
                        						|| compString.equals("횟집")
                        						|| compString.equals("중식")
                        						|| compString.equals("기타")){
                        					if(titleList.get(listIndex).length()>6){
                            					captionString = titleList.get(listIndex).substring(6, titleList.get(listIndex).length());
                        					}else{
                        						captionString = titleList.get(listIndex);
                        					}
                        				}else{
                        					captionString = titleList.get(listIndex);
                        				}
                        			}else{
                        				captionString = titleList.get(listIndex);
                        			}
                        		}else if(categoryString.equals("L")){
                        			if(titleList.get(listIndex).length()>4){
                        				String compString = titleList.get(listIndex).substring(2,4);
                        				
                        				if(compString.equals("펜션")
                        						|| compString.equals("민박")
                        						|| compString.equals("기타")){
                        					if(titleList.get(listIndex).length()>6){
                            					captionString = titleList.get(listIndex).substring(6, titleList.get(listIndex).length());
                        					}else{
                        						captionString = titleList.get(listIndex);
                        					}
                        				}else if(compString.equals("모텔")){
                            				if(titleList.get(listIndex).length()>9){
        		    							captionString = titleList.get(listIndex).substring(9, titleList.get(listIndex).length());
        		    						}else if(titleList.get(listIndex).length()>6){
        		    							captionString = titleList.get(listIndex).substring(6, titleList.get(listIndex).length());
        		    						}else{
        		    							captionString = titleList.get(listIndex);
        		    						}
                        				}else{
                        					captionString = titleList.get(listIndex);
                        				}
                        			}else{
                        				captionString = titleList.get(listIndex);
                        			}
                        		}else{
                        			captionString = titleList.get(listIndex);
                        		}
                    			
        						smallPopupCaptionText.setText(captionString);
                            	smallPopupTitleText.setText(titleList.get(listIndex));
        			        }else{
        			        	smallPopupCaptionText.setText("");
                            	smallPopupTitleText.setText("");
        			        }
            	        	smallPopupTextText.setText(infoString);
                		}
                    	
        				// phoneString changes only when the small popup opens. Otherwise the
        				// previous value stays for the tel rectangle.
        				if(phoneList.size()>listIndex){
        				    phoneString = phoneList.get(listIndex);
        				}else{
        					phoneString = "";
        				}
        			}
        		}
    		}
    		
    		return true;
        }
    }
    
    /**
     * Clears the lists on the UI thread, fills them in the background, then back on the UI thread
     * rebuilds the overlays when any coordinates were loaded. An AsyncTask runs only once, so
     * every load creates a new instance.
     */
    private class loadMapInfo extends AsyncTask <String, Void, Void> {
		/**
		 * Shown for the whole load and dismissed first in onPostExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(QRCodeMap.this);
		/**
		 * Holds the last exception text from the fetch or the parse. When it is non-empty,
		 * onPostExecute only toasts it.
		 */
		String errorString = "";
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("지도 정보 로딩 중...");
			
			Dialog.show();
			// Emptied here on the UI thread, which reads them; the background only fills them.
			latitudeList.clear();
			longitudeList.clear();
			contentNumList.clear();
			titleList.clear();
			addressList.clear();
			mp3List.clear();
			phoneList.clear();
			photoList.clear();
			contentList.clear();
			busiTypeList.clear();
			themeList.clear();
			upsoList.clear();
		}
		
		@Override
		protected Void doInBackground(String... urls) {
		
			String request = "";
			
			// With no category nothing is requested. The list is just the intent's place: title,
			// phone and content always get one entry, while latitudeList and longitudeList get one
			// only when both coordinates are present.
			if(categoryString.length()==0){
    			if(latitude.length()>0 && longitude.length()>0){
    				currentLocation = new Location("reverseGeocoded");
    				currentLocation.setLatitude(Double.parseDouble(latitude));
    				currentLocation.setLongitude(Double.parseDouble(longitude));
    				
    				latitudeList.add(latitude);
    				longitudeList.add(longitude);
    			}
    			titleList.add(name);
    			phoneList.add(tel);
    			// The menu line is included only when theme is set. The grade line is always
    			// added, even when upso is empty.
    			if(theme.length()>0){
    				contentList.add("업종 : " + busiType + "\n메뉴 : " + theme + "\n등급 : " + upso);
    			}else{
    				contentList.add("업종 : " + busiType + "\n등급 : " + upso);
    			}
    		}else{
    			// A category request needs the intent's coordinates. Without them, request stays
    			// empty and the lists stay empty.
    			if(latitude.length()>0 && longitude.length()>0){
    				request = "http://m.mapinfo.example/app_getMapPopuplist4XML2.asp?"
    					+ "latitude=" + latitude 
    					+ "&longitude=" + longitude
    					+ "&cat=" + categoryString;
    			}
    		}
			
			if(request.length()>0){
				String resultString = "";
		        
	            HttpClient client = new HttpClient();
	  	        GetMethod method = new GetMethod(request);
	  	        
				try {
		        	// A non-200 status is only printed, and the body is still read and parsed.
		        	if (client.executeMethod(method) != HttpStatus.SC_OK) {
		           	System.err.println("Method failed: "+ method.getStatusLine());
		        }
				
				InputStream rstream = method.getResponseBodyAsStream();
					
			
				BufferedReader br = new BufferedReader(new InputStreamReader(rstream));				
					
				String line = null;
				while ((line = br.readLine()) != null) {
					// Lines are joined without their line breaks, so text spanning several lines
					// inside an element loses them.
					resultString += line;
				}
				
				br.close();
			
				} catch (Exception e) {
					// After a fetch failure, parsing still runs on whatever was read and may
					// replace errorString with its own exception.
					errorString = e.toString();
				}
			
			
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				
					// With namespaces on, getName returns local element names, which the
					// comparisons below use.
					factory.setNamespaceAware(true);
				
					XmlPullParser xpp = factory.newPullParser();
				
					xpp.setInput(new StringReader(resultString));
			
					int eventType = xpp.getEventType( );
				
					// filled under the lists' lock, so updateOverlay reads them whole
					synchronized (latitudeList) {
					while( eventType != XmlPullParser.END_DOCUMENT ) {
						
						if( eventType == XmlPullParser.START_DOCUMENT ) {
		
							System.out.println("Start document");
							
						} else if( eventType == XmlPullParser.END_DOCUMENT ) {
							
							System.out.println("End document");
		
						} else if( eventType == XmlPullParser.START_TAG ) {
							
							if(xpp.getName().equals("subject")){
								// nextText returns the element's text and leaves the parser on its
								// end tag, so the next() at the loop's end moves past it. Both
								// subject and title append to titleList.
								titleList.add(xpp.nextText());
							}
							else if(xpp.getName().equals("marker")){
								// "line" 타입 마커는 좌표 목록에서 제외
								if(!xpp.getAttributeName(3).equals("stype")
										|| !xpp.getAttributeValue(3).equals("line")){
									// Attributes are read by position: 0 latitude, 1 longitude, 2
									// content number, and 3 checked for stype. A marker with fewer
									// than four attributes makes getAttributeName(3) throw, which
									// ends the parse and sets errorString.
									latitudeList.add(xpp.getAttributeValue(0));
									longitudeList.add(xpp.getAttributeValue(1));
									contentNumList.add(xpp.getAttributeValue(2));
								}
							}
							else if(xpp.getName().equals("title")){
								titleList.add(xpp.nextText());
							}
							else if(xpp.getName().equals("addr")){
								addressList.add(xpp.nextText());
							}
							else if(xpp.getName().equals("mp3")){
								mp3List.add(xpp.nextText());
							}
							else if(xpp.getName().equals("tel")){
								phoneList.add(xpp.nextText());
							}
							else if(xpp.getName().equals("infoImage")){
								photoList.add(xpp.nextText());
							}
							else if(xpp.getName().equals("infoContent")){
								contentList.add(xpp.nextText());
							}
							else if(xpp.getName().equals("busiType")){
								busiTypeList.add(xpp.nextText());
							}
							else if(xpp.getName().equals("thema")){
								themeList.add(xpp.nextText());
							}
							else if(xpp.getName().equals("upso")){
								upsoList.add(xpp.nextText());
							}
						} else if(eventType == XmlPullParser.END_TAG) {
							
							System.out.println("End tag "+xpp.getName());
		
		                }
						eventType = xpp.next();
		
		            }
					}
		
		        }catch (Exception e) {
		        	errorString = e.toString();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			// On error the overlays are not cleared, so the markers from the previous load stay
			// drawn.
			if(errorString.length() > 0) {
				Toast.makeText(QRCodeMap.this, errorString, Toast.LENGTH_LONG).show();
				
			}else if(latitudeList.size()>0 && longitudeList.size()>0){
				mapView = (MapView) findViewById(R.id.mapview);
				mapView.getOverlays().clear();
				mapController = mapView.getController();
				mapController.setZoom(15);
				updateOverlay();
			}
		}
	}
    
    @Override
    public void onBackPressed(){
    	if(currentMode==NONE){
    		if(isPlaying){
	        	audioStreamer.getMediaPlayer().pause();
	        }
		
			setResult(RESULT_CANCELED);
			finish();
    	}
    }
	
}
