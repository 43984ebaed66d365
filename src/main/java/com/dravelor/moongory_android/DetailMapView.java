/*
 * Shows the places tied to one content number on a map, loaded from an XML feed, and lets the user
 * open a popup or a scrollable list for them. onCreate chooses a layout by screen size, hides the
 * popups and the list, adds zoom controls, starts location updates and a once-a-second location
 * check, and runs loadMapInfo. Each loader empties the shared per-place lists in onPreExecute and
 * fills them in the background while holding latitudeList's lock. In onPostExecute it sets the
 * list adapter and calls updateOverlay, which builds one marker overlay per place. A marker tap
 * carries the place's list index in the item title to performPopup, and onTouchEvent then
 * hit-tests fixed rectangles, chosen by currentMode and scaled by resolutionRatio, to switch
 * category tabs, close popups, dial a number or finish with a result.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
 * 상세 지도 화면
 */
public class DetailMapView extends MapActivity {
	// polls the location and takes its updates; onDestroy stops both
	private Handler mHandler = new Handler();
	/**
	 * Assigned as an argument of the requestLocationUpdates call in onCreate; onDestroy removes
	 * updates only when it was set.
	 */
	private LocationListener locationListener;
	private MapView mapView;
	private MapController mapController;
	private LocationManager locM;
	private LocationListener locL;
	private String bestProvider;
	/**
	 * Per-place lists filled from the feed in document order. latitudeList, longitudeList and
	 * contentNumList grow together from one marker tag in loadMapInfo, while titleList and the
	 * other text lists each grow once per matching tag, so a shared index means one place only
	 * when the feed gives every place one of each tag.
	 */
	private ArrayList<String> contentNumList;
	/**
	 * Also the lock that the loaders hold while filling and that updateOverlay holds while
	 * reading, so it is created once in onCreate and never reassigned.
	 */
	private ArrayList<String> latitudeList;
	private ArrayList<String> longitudeList;
	private ArrayList<String> titleList;
	private ArrayList<String> addressList;
	private ArrayList<String> mp3List;
	private ArrayList<String> phoneList;
	private ArrayList<String> photoList;
	private ArrayList<String> contentList;
	private ArrayList<String> busiTypeList;
	private ArrayList<String> themeList;
	private ArrayList<String> upsoList;
	private ArrayList<String> infoNumList;
	/**
	 * Content numbers from the shopping feed; updateOverlay uses them in category "C" to leave out
	 * places whose content number also appears here.
	 */
	private ArrayList<String> shoppingContentNumList;
	/**
	 * Holds NONE, SHOW_INFO, SHOW_DETAIL_INFO or SHOW_LIST. performPopup opens a popup only from
	 * NONE, and onTouchEvent uses it to pick which rectangles a tap is tested against. The same
	 * values serve as dialog ids in onCreateDialog and onPrepareDialog.
	 */
	private int currentMode = NONE;
	static final int NONE = 0;
	static final int SHOW_INFO = 1;
	static final int SHOW_DETAIL_INFO = 2;
	static final int SHOW_LIST = 3;
	/**
	 * Details of the place last picked in performPopup, read later by the dial and detail buttons
	 * and by onPrepareDialog; phoneString loses its dashes in place when dialing.
	 */
	private String infoString = "";
	private String phoneString = "";
	private String contentString = "";
	private String photoString = "";
	private String mp3String = "";
	private String contentNumString = "";
	private Button mp3Button;
	private Button detailViewButton;
	private ImageView photoImageView;
	private LocationItemizedOverlay overlayHere;
	private MediaPlayer mediaPlayer;
	/**
	 * Created by startStreamingAudio on the first mp3 button press; the pause calls elsewhere run
	 * only when isPlaying is true, which the mp3 button sets just before creating it.
	 */
	private StreamingMediaPlayer audioStreamer;
	private boolean isPlaying = false;
	/**
	 * Content number received from the launching screen; every request URL carries it, and
	 * onTouchEvent compares it with the tapped place's number before adding the title extra.
	 */
	private String contentNumberString = "";
	/**
	 * List index of the place in the large popup, kept as text and parsed back with
	 * Integer.parseInt in onTouchEvent.
	 */
	private String categoryNumberString = "";
	/**
	 * Selected tab: empty for all places, or "F", "L", "S" or "C". It picks the request parameter,
	 * the loader, the marker icon, how captions are trimmed, and whether a tap opens the small or
	 * the large popup.
	 */
	private String categoryString = "";
	/**
	 * Toggled by the top-right touch area; while true, location changes and checkLocation move the
	 * map to the device position.
	 */
	private boolean gpsFlag = false;
	/**
	 * Set only by checkLocation from the last known fix; when non-null, updateOverlay adds a
	 * current-location marker after the places.
	 */
	private GeoPoint currentGeoPoint = null;
	private Location currentLocation;
	/**
	 * 1.5 for the large layouts chosen in onCreate, else 1. Every touch rectangle, the zoom
	 * control position and the list row layout follow it; for example the top-left back area x
	 * 0..110, y 40..108 becomes x 0..165, y 60..162 at 1.5.
	 */
	private double resolutionRatio = 1;
	private boolean listFlag = false;
	/**
	 * Numbered markers for the first 20 places when no category is selected; markerResource[i] is
	 * read only for i < 20, and later places use point_00.
	 */
	private int[] markerResource = {R.drawable.point_01, R.drawable.point_02, R.drawable.point_03, R.drawable.point_04,
									R.drawable.point_05, R.drawable.point_06, R.drawable.point_07, R.drawable.point_08,
									R.drawable.point_09, R.drawable.point_10, R.drawable.point_11, R.drawable.point_12,
									R.drawable.point_13, R.drawable.point_14, R.drawable.point_15, R.drawable.point_16,
									R.drawable.point_17, R.drawable.point_18, R.drawable.point_19, R.drawable.point_20};
    private boolean playBeep = true;
    private boolean vibrate = true;
    private String latitude;
    private String longitude;
    private String name;
		
    /** 엑티비티가 호출될 때 호출되는 메소드 */
  	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // 화면 해상도 판별
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Sizes in physical pixels decide the scale. All three matching branches set 1.5, so
        // 720x1280, 800x1232 and 768x1216 use the large layout, while 480x800 keeps 1 and the
        // regular one.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        if (deviceWidth >= 720 && deviceWidth <= 800 && deviceHeight == 1280) {
        	resolutionRatio = 1.5;
        } else if (deviceWidth == 800 && deviceHeight == 1232) {
        	resolutionRatio = 1.5;
        } else if (deviceWidth >= 720 && deviceWidth <= 800 && deviceHeight > 1200) {
        	resolutionRatio = 1.5;
        }
        // The layout must be set before any findViewById below, since every view lookup in this
        // class reads from it.
        if (resolutionRatio == 1.5) {
        	setContentView(R.layout.map_view_720);
        } else {
        	setContentView(R.layout.map_view);
        }
		
        // 화면간 연결에 사용할 값 받음
		Intent intent = getIntent();
		contentNumberString = intent.getStringExtra("etContentNumberValue");
		
		// 리스트들 생성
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
		infoNumList = new ArrayList<String>();
		shoppingContentNumList = new ArrayList<String>();
		
		// 작은 정보 팝업
		ImageView smallPopupBackImage = (ImageView) findViewById(R.id.small_popup_back);
		// Both popups and the list box start hidden; performPopup shows them, and onTouchEvent or
		// a list item click hides them again, always as a whole group of views.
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
		
		// 큰 정보 팝업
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
		
		// 리스트 박스
		ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
		ImageView listBackImage = (ImageView) findViewById(R.id.list_back);
		ImageView listBoxImage = (ImageView) findViewById(R.id.list_box);
		ImageView listBoxTitleImage = (ImageView) findViewById(R.id.list_box_title);
		ListView listBoxList = (ListView) findViewById(R.id.list_box_list);
		// The list button stays hidden until a category tab other than all places is chosen in
		// onTouchEvent.
		listOnButtonImage.setVisibility(View.GONE);
		listBackImage.setVisibility(View.GONE);
		listBoxImage.setVisibility(View.GONE);
		listBoxTitleImage.setVisibility(View.GONE);
		listBoxList.setVisibility(View.GONE);
		// listFlag stops a second open while the list is showing. Opening disables the map and
		// switches to SHOW_LIST, so later taps are handled by the list items or by the close strip
		// in onTouchEvent.
		listOnButtonImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!listFlag) {
					listFlag = true;
					mapView = (MapView)findViewById(R.id.mapview);
					mapView.setEnabled(false);
					currentMode = SHOW_LIST;
					ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
					ImageView listBackImage = (ImageView) findViewById(R.id.list_back);
					ImageView listBoxImage = (ImageView) findViewById(R.id.list_box);
					ImageView listBoxTitleImage = (ImageView) findViewById(R.id.list_box_title);
					ListView listBoxList = (ListView) findViewById(R.id.list_box_list);
					listOnButtonImage.setVisibility(View.GONE);
					listBackImage.setVisibility(View.VISIBLE);
					listBoxImage.setVisibility(View.VISIBLE);
					listBoxTitleImage.setVisibility(View.VISIBLE);
					listBoxList.setVisibility(View.VISIBLE);
				}
			}
		});
								
	    // showing the zoom controls programmatically
	    int x = (int)(100 * resolutionRatio);
	    int y = (int)(500 * resolutionRatio);
		// Places the zoom controls at (100, 500) in base units, for example (150, 750) at ratio
		// 1.5.
		MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, y, Gravity.TOP | Gravity.LEFT);
		mapView = (MapView)findViewById(R.id.mapview);
		ZoomControls zoomControls = (ZoomControls)mapView.getZoomControls();
		mapView.addView(zoomControls, lp);
		mapView.displayZoomControls(true);
		// Zoom in stops at level 19 and zoom out at 10. The overlays are rebuilt after each step
		// because updateOverlay adds text captions under the markers only above zoom 14, so
		// crossing from 14 to 15 changes how the markers look.
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mapView.getZoomLevel() < 19) {
					mapController = mapView.getController();
					mapController.setZoom(mapView.getZoomLevel()+1);
					mapView.getOverlays().clear();
				    updateOverlay();
				}
			}
		});
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mapView.getZoomLevel() > 10) {
					mapController = mapView.getController();
					mapController.setZoom(mapView.getZoomLevel()-1);
					mapView.getOverlays().clear();
				    updateOverlay();
				}
			}
		});
		
		// 현재 위치 기능
		try {
	    	// An empty Criteria with enabledOnly true picks the best enabled provider; updates are
	    	// asked for at most every 1000 ms or 1 m of movement.
	    	String ls = Context.LOCATION_SERVICE;
	    	LocationManager lm = (LocationManager) getSystemService(ls);
	    	Criteria criteria = new Criteria();
	    	String bestProvider = lm.getBestProvider(criteria, true);
			lm.requestLocationUpdates(bestProvider, 1000, 1, locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Only pans the map; currentGeoPoint and the current-location marker are
					// refreshed by checkLocation, not here.
					if (gpsFlag) {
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
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			});
	    } catch (Exception e) {
	    	// Any exception from the setup, for example when no enabled provider is found, shows
	    	// this toast, and the screen continues without live updates.
	    	Toast.makeText(getBaseContext(), "GPS가 켜 있지 않습니다.", Toast.LENGTH_LONG).show();
	    }
		// Starts the repeating location check, then the first load of all places for the content
		// number, with categoryString still empty.
		checkLocation();
		
		// 지도 정보 로딩
		new loadMapInfo().execute("");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback, which ends the checkLocation loop that
		// keeps reposting itself.
		mHandler.removeCallbacksAndMessages(null);
		if (locationListener != null)
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/** 현재 위치 체크 */
	public void checkLocation() {
		// Uses the last known fix rather than waiting for a new one. Each time one is found it
		// clears and rebuilds every overlay so the current-location marker moves, and any
		// exception is swallowed so the loop continues.
		if (gpsFlag) {
			try {
		    	String ls = Context.LOCATION_SERVICE;
		    	LocationManager lm = (LocationManager) getSystemService(ls);
		    	Criteria criteria = new Criteria();
		    	String bestProvider = lm.getBestProvider(criteria, true);
				Location l = lm.getLastKnownLocation(bestProvider);
				if (l != null) {
					GeoPoint geoPoint = getGeoPoint(l);
					currentGeoPoint = geoPoint;
					mapView = (MapView)findViewById(R.id.mapview);
					mapView.getOverlays().clear();
					updateOverlay();
					mapView.getController().animateTo(geoPoint);
				}
		    } catch (Exception e) {
		    }
		}
        // Each call posts itself again after 1000 ms, so the check repeats once a second until
        // onDestroy. With gpsFlag off, each run does nothing else.
            mHandler.postDelayed(new Runnable(){    
                @Override    
                public void run() {    
                	checkLocation();       
                }    
            }, 1000);
	}
	
	/**
	 * MapActivity requires this; no route is drawn here.
	 */
	protected boolean isRouteDisplayed() {
		return(false);
	}
	
	/** 지도에 아이콘을 만들 때 출력되는 글 */
	public Drawable drawDownText( Drawable d, String name) {
		// Returns a new drawable holding the marker centred in a bitmap 400 px wider and 30 px
		// taller, with the caption centred underneath. For a 40x50 marker the bitmap is 440x80,
		// the marker sits at x 200..240 and the text baseline is at x 220, y 65. Any failure
		// returns null, which updateOverlay checks; text wider than the bitmap is cut off.
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(d.getIntrinsicWidth() + 400, d.getIntrinsicHeight() + 30, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "!!!!!!!!!!!!!!bitmap!!!!!!!!!!", e);
		}
		if (bitmap != null) {
			Canvas canvas = null;
			try {
				canvas = new Canvas(bitmap);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "!!!!!!!!!!!!!!canvas!!!!!!!!!!", e);
			}
			if (canvas != null) {
				// Offsetting by 200, half the extra width, keeps the marker over the centre of the
				// text; setBounds changes the passed drawable itself.
				d.setBounds(200, 0, d.getIntrinsicWidth() + 200, d.getIntrinsicHeight());
				d.draw(canvas);
				Paint p2 = new Paint();
				if (p2 != null) {
					p2.setTextSize(30);
					p2.setAntiAlias(true);
					p2.setTextAlign(Paint.Align.CENTER);
					p2.setShadowLayer(3, 0, 0, Color.WHITE);
					p2.setColor(Color.BLACK);
					canvas.drawText(name, (d.getIntrinsicWidth() + 400)/2, d.getIntrinsicHeight() + 15, p2);
					BitmapDrawable return_drawable = null;
					try {
						return_drawable = new BitmapDrawable(bitmap);
					} catch (Exception e) {
						Log.e(this.getClass().getName(), "!!!!!!!!!!!!!!return_drawable!!!!!!!!!!", e);
					}
					if (return_drawable != null) return return_drawable;
					else return null;
				} else
					return null;
			} else
				return null;
		} else {
			return null;
		}
	}
	
	/** 지도 내 항목 표시 */
	protected void updateOverlay() {	
		// Adds overlays without removing old ones, so each caller clears mapView's overlays first.
		// Each drawn place gets its own LocationItemizedOverlay with one item, whose title is the
		// place's index i so that onTap can look the place up in the lists again.
		boolean exist;
		mapView = (MapView)findViewById(R.id.mapview);

		// read under the lists' lock, which a loading task holds while it fills them
		synchronized (latitudeList) {
		for (int i = 0; i < latitudeList.size(); i++) {
			// 쇼핑 항목은 최대 51개까지만 표시
			if (categoryString.equals("S") && i > 50) {
				break;
			}
			
			// 관광 항목 중 쇼핑 항목과 겹치는 것은 제외
			exist = false;
			// Only category "C" filters: a place is dropped when its content number matches any
			// shopping number, found by a linear scan per place. contentNumList.get(i) is in range
			// because loadMapInfo adds to it together with latitudeList.
			if (categoryString.equals("S")) {
			} else if (categoryString.equals("C")) {
				for (int k = 0; k < shoppingContentNumList.size(); k++) {
					if (shoppingContentNumList.get(k).equals(contentNumList.get(i))) {
						exist = true;
						break;
					}
				}
			}
			
			// Places with empty coordinates are skipped but keep their index, so item titles still
			// match positions in the lists.
			if (!exist && latitudeList.get(i).length() > 0 && longitudeList.get(i).length() > 0) {
				Drawable marker = null;
				// No category gives numbered markers; F, L and S each have their own icon, and C
				// falls to the else branch.
				if (categoryString.length() == 0) {
			    	if (i < 20) marker = getResources().getDrawable(markerResource[i]);
			    	else  			marker = getResources().getDrawable(R.drawable.point_00);
				} else if (categoryString.equals("F")) {
		        	marker = getResources().getDrawable(R.drawable.map_icon1);
				} else if (categoryString.equals("L")) {
		        	marker = getResources().getDrawable(R.drawable.map_icon2);
				} else if (categoryString.equals("S")) {
		        	marker = getResources().getDrawable(R.drawable.map_icon3);
				} else {
					marker = getResources().getDrawable(R.drawable.map_icon4);
				}
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
    	    
				String captionString = "";		    
				// Captions drop a type prefix from titles. In F, a title longer than 4 characters
				// whose characters 2 and 3 form one of the four listed words loses its first 6
				// characters, so a 10-character match keeps characters 6 to 9. L does the same
				// with its three words, and with its fourth word drops 9 characters when the title
				// is longer than 9, or 6 when it is longer than 6. Other categories use the whole
				// title.
				if (categoryString.equals("F")) {
					if (titleList.get(i).length() > 4) {
						String compString = titleList.get(i).substring(2,4);
						if (compString.equals("한식") ||
								compString.equals("횟집") ||
								compString.equals("중식") ||
								compString.equals("기타")) {
							if (titleList.get(i).length() > 6) {
								captionString = titleList.get(i).substring(6, titleList.get(i).length());
							} else {
								captionString = titleList.get(i);
							}
						} else {
							captionString = titleList.get(i);
						}
					} else {
						captionString = titleList.get(i);
					}
				} else if (categoryString.equals("L")) {
					if (titleList.get(i).length() > 4) {
						String compString = titleList.get(i).substring(2,4);
						if (compString.equals("펜션") ||
								compString.equals("민박") ||
								compString.equals("기타")) {
							if (titleList.get(i).length() > 6) {
								captionString = titleList.get(i).substring(6, titleList.get(i).length());
							} else {
								captionString = titleList.get(i);
							}
						} else if (compString.equals("모텔")) {
							if (titleList.get(i).length() > 9) {
								captionString = titleList.get(i).substring(9, titleList.get(i).length());
							} else if (titleList.get(i).length() > 6) {
								captionString = titleList.get(i).substring(6, titleList.get(i).length());
							} else {
								captionString = titleList.get(i);
							}
						} else {
							captionString = titleList.get(i);
						}
					} else {
						captionString = titleList.get(i);
					}
				} else {
					captionString = titleList.get(i);
				}
				
				if (marker != null) {
					// Captions are drawn only at zoom 15 to 19. loadMapInfo starts at 15, so
					// captions show at once, while the shopping load starts at 12 without them.
					if (mapView.getZoomLevel() > 14) {
						marker = drawDownText(marker, captionString);
					}
					
					if (marker != null) {
						LocationItemizedOverlay overlayHere = null;
				    	try {
				    		overlayHere = new LocationItemizedOverlay(marker, this);
				    	} catch (Exception e) {
				    		Log.e(this.getClass().getName(), "!!!!!!!!!!!!!!overlayHere!!!!!!!!!!", e);
				    	}
				    	if (overlayHere != null) {
				    		String latitude = latitudeList.get(i);
				    		String longitude = longitudeList.get(i);
		
				    		// The provider string only labels the Location, which is used just to
				    		// convert the stored text coordinates through getGeoPoint;
				    		// Double.parseDouble throws on non-numeric text.
				    		Location location = new Location("reverseGeocoded");
				    		location.setLatitude(Double.parseDouble(latitude));
				    		location.setLongitude(Double.parseDouble(longitude));
				    		GeoPoint geoPoint = getGeoPoint(location);
				    		String markerTitle = "";
				    		// The snippet becomes the small popup text in F and L. With no
				    		// category it is the title; otherwise it is the address and phone,
				    		// plus the upso line and then the theme line when those lists have a
				    		// non-empty entry at i.
				    		if (categoryString.length() == 0) {
				    			markerTitle = titleList.get(i);
				    		} else {
				    			if (themeList.size() > i && themeList.get(i).length() > 0) {
				    				if (upsoList.size() > i && upsoList.get(i).length() > 0) {
				    					markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i) + "\n" + upsoList.get(i) + "\n메뉴 : " + themeList.get(i);
				    				} else {
				    					markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
				    				}
				    			} else {
				    				if (themeList.size() > i && upsoList.size() > i && upsoList.get(i).length() > 0) {
				    					markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i) + "\n" + upsoList.get(i);
				    				} else {
				    					markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
				    				}
				    			}
				    		}
							OverlayItem	overlayItem = null;
					    	try {
					    		// The title holds the index as text, for example "7" for i = 7,
					    		// parsed back in onTap.
					    		overlayItem = new OverlayItem(geoPoint, String.valueOf(i), markerTitle);
					    	} catch (Exception e) {
					    		Log.e(this.getClass().getName(), "!!!!!!!!!!!!!!overlayItem!!!!!!!!!!", e);
					    	}
					    	if (overlayItem != null) {
								overlayHere.addOverlay(overlayItem);
								// Only the place at index 0 centres the map, so when that place is
								// skipped this loop does not move the view.
								if (i == 0)	mapView.getController().animateTo(geoPoint);
								mapView.getOverlays().add(overlayHere);
					    	}
				    	}
					}
				}
				// This clears the field, not the block-local overlay declared above, which is
				// already on the map.
				overlayHere = null;
			}
		}
		}
		
		// 현재 위치 표시
		if (currentGeoPoint != null) {
			// Drawn after the places, so it sits on top. Its title is latitudeList.size(), one
			// past the last place index; when titleList is no longer than latitudeList, the size
			// checks in performPopup find no entry for it.
			Drawable marker = getResources().getDrawable(R.drawable.map_current_location);
			marker = drawDownText(marker, "현재 위치");
			LocationItemizedOverlay overlayHere = new LocationItemizedOverlay(marker, this);
			String markerTitle = "현재 위치";
			OverlayItem	overlayItem = new OverlayItem(currentGeoPoint, String.valueOf(latitudeList.size()), markerTitle);
			overlayHere.addOverlay(overlayItem);
			mapView.getOverlays().add(overlayHere);
		}
		// Requests a redraw of the map with the new overlays.
		mapView.postInvalidate();
	}

  	  /** Geo Point 변환 */
  	  private GeoPoint getGeoPoint(Location location) {
          // Converts degrees to the integer microdegrees GeoPoint takes, truncating, so 37.5665
          // becomes 37566500. A null location gives a null point.
          GeoPoint point = null;
          if(location == null){
          } else{
              Double geoLatitude = location.getLatitude()*1E6;
              Double geoLongitude = location.getLongitude()*1E6;
              point = new GeoPoint(geoLatitude.intValue(), geoLongitude.intValue());
          }
          return point;
      }
  		
  	  /** 현재 위치 표시 */
  	  private String showNowHere(double latitude, double longitude, boolean showOption) {
	    // Builds locality and thoroughfare from the first reverse-geocoded address, then a blank
	    // line, then the coordinates. Any exception, including an empty result list at get(0),
	    // leaves only the coordinate line; the toast is shown only when showOption is true.
	    StringBuilder geoString = new StringBuilder();
	    try {
		    Geocoder goecoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		    Address adr = goecoder.getFromLocation(latitude, longitude, 1).get(0);
	    	if (adr.getLocality() != null) geoString.append(adr.getLocality()).append(" ");
	    	if (adr.getThoroughfare() != null) geoString.append(adr.getThoroughfare());
	        if (!"".equals(geoString.toString())) geoString.append("\n\n");
	    } catch (Exception e) {}
	    geoString.append("위도 : ").append(latitude).append(" ,경도 : ").append(longitude);
	    if (showOption) Toast.makeText(getApplicationContext(), geoString.toString(), Toast.LENGTH_SHORT).show();
	    return geoString.toString();
  	  }
  	  
	/** 항목 팝업 */
	private void performPopup(int listIndex, String title) {
		// F and L open the small popup with the marker snippet as its text and keep only the
		// phone. Every other category first copies all of the place's fields, then opens the large
		// popup with title, content and photo. A popup opens only in NONE mode, but in the
		// large-popup branch the copied fields are updated even while one is already open.
		if (categoryString.equals("F") || categoryString.equals("L")) {
			infoString = title;
			if (currentMode == NONE) {
				if (titleList.size() > listIndex) {
					mapView = (MapView)findViewById(R.id.mapview);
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
					// Repeats the outer size check, so the empty-text branch below cannot run from
					// here.
					if (titleList.size() > listIndex) {
						String captionString = "";
						if (categoryString.equals("F")) {
							if (titleList.get(listIndex).length() > 4) {
								String compString = titleList.get(listIndex).substring(2,4);
								if (compString.equals("한식") ||
										compString.equals("횟집") ||
										compString.equals("중식") ||
										compString.equals("기타")) {
									if (titleList.get(listIndex).length() > 6) {
										captionString = titleList.get(listIndex).substring(6, titleList.get(listIndex).length());
									} else {
										captionString = titleList.get(listIndex);
									}
								} else {
									captionString = titleList.get(listIndex);
								}
							} else {
								captionString = titleList.get(listIndex);
							}
						} else if (categoryString.equals("L")) {
							if (titleList.get(listIndex).length() > 4) {
								String compString = titleList.get(listIndex).substring(2,4);
								if (compString.equals("펜션") ||
										compString.equals("민박") ||
										compString.equals("기타")) {
									if (titleList.get(listIndex).length() > 6) {
										captionString = titleList.get(listIndex).substring(6, titleList.get(listIndex).length());
									} else {
										captionString = titleList.get(listIndex);
									}
								} else if (compString.equals("모텔")) {
									if (titleList.get(listIndex).length() > 9) {
										captionString = titleList.get(listIndex).substring(9, titleList.get(listIndex).length());
									} else if (titleList.get(listIndex).length() > 6) {
										captionString = titleList.get(listIndex).substring(6, titleList.get(listIndex).length());
									} else {
										captionString = titleList.get(listIndex);
									}
								} else {
									captionString = titleList.get(listIndex);
								}
							} else {
								captionString = titleList.get(listIndex);
							}
						} else {
							captionString = titleList.get(listIndex);
						}
						smallPopupCaptionText.setText(captionString);
						smallPopupTitleText.setText(titleList.get(listIndex));
					} else {
						smallPopupCaptionText.setText("");
						smallPopupTitleText.setText("");
					}
					smallPopupTextText.setText(infoString);
				}
				// Runs in NONE mode even when listIndex is past titleList, for example for the
				// current-location marker, so phoneString can change without a popup.
				if (phoneList.size() > listIndex) {
					phoneString = phoneList.get(listIndex);
				} else {
					phoneString = "";
				}
			}
		} else {
			if (titleList.size() > listIndex) {
				if (titleList.size() > listIndex) {
					infoString = titleList.get(listIndex);
				} else {
					infoString = "";
				}
				if (phoneList.size() > listIndex) {
					phoneString = phoneList.get(listIndex);
				} else {
					phoneString = "";
				}
				if (contentList.size() > listIndex) {
					contentString = contentList.get(listIndex);
				} else {
					contentString = "";
				}
				if (photoList.size() > listIndex) {
					photoString = photoList.get(listIndex);
				} else {
					photoString = "";
				}
				if (mp3List.size() > listIndex) {
					mp3String = mp3List.get(listIndex);
				} else {
					mp3String = "";
				}
				if (contentNumList.size() > listIndex) {
					contentNumString = contentNumList.get(listIndex);
				} else {
					contentNumString = "";
				}
				// Kept so the detail button can look up the matching infoNumList entry.
				categoryNumberString = String.valueOf(listIndex);
				if (currentMode == NONE) {
					mapView = (MapView)findViewById(R.id.mapview);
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
					if (photoString.length() > 0) {
						String fileName = photoString;
						String fileURL = photoString;
						// Splits at the last '/': "/img/a b.jpg" gives fileURL "/img/" and
						// fileName "a b.jpg", which URLEncoder with EUC-KR turns into "a+b.jpg".
						// Only the name part is encoded, so the path keeps its slashes.
						for (int i = fileName.length()-1; i > -1; i--) {
							if (fileName.charAt(i) == '/') {
								fileURL = fileURL.substring(0, i+1);
								fileName = fileName.substring(i+1, fileName.length());
								break;
							}
						}
						String queryString = "";
						try {
							queryString = URLEncoder.encode(fileName, "EUC-KR");
						} catch (UnsupportedEncodingException e) {
						}
					    // Runs on the calling thread, so the image is in the popup before
					    // performPopup returns.
					    downloadingFile(fileURL + queryString);
					}
				}
			}
		}
	}
	
	/** 터치 이벤트 처리 */
	public boolean onTouchEvent(MotionEvent event) {
	    // Only ACTION_DOWN is acted on. Coordinates are tested against rectangles laid out in base
	    // units and multiplied by resolutionRatio, and currentMode decides which set applies.
	    float x = event.getX();
	    float y = event.getY();
	    
	    switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
				if (currentMode == NONE) {
					// Top-left back area: vibrates 50 ms, returns RESULT_CANCELED and finishes;
					// the audio pause is still reached after finish is called.
					if (x >= 0 && y >= 40 * resolutionRatio && x <= 110 * resolutionRatio && y <= 108 * resolutionRatio) {
				        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(VIBRATE_DURATION);
						setResult(RESULT_CANCELED);
						finish();
						if (isPlaying) audioStreamer.getMediaPlayer().pause();
					} else if (x >= 360 * resolutionRatio && y >= 40 * resolutionRatio && x <= 480 * resolutionRatio && y <= 108 * resolutionRatio) {
						// Top-right area at x 360..480, y 40..108. Turning tracking on shows
						// gps_off, and turning it off shows gps_on.
						if (gpsFlag) {
							gpsFlag = false;
							ImageView gpsImage = (ImageView) findViewById(R.id.gps_button);
							gpsImage.setImageResource(R.drawable.gps_on);
						} else {
							gpsFlag = true;
							ImageView gpsImage = (ImageView) findViewById(R.id.gps_button);
							gpsImage.setImageResource(R.drawable.gps_off);
						}
					} else if (x >= 0 && y >= 715 * resolutionRatio && x <= 96 * resolutionRatio && y <= 800 * resolutionRatio) {
						// The bottom row y 715..800 holds five 96-unit tabs: all, F, L, S and C.
						// At ratio 1.5 the F tab spans x 144..288, y 1072.5..1200. A tab reloads
						// only when its category differs from the current one.
						if (categoryString.length() > 0) {
					        playBeepSoundAndVibrate();
							ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
							listOnButtonImage.setVisibility(View.GONE);
							// The all-places tab hides the list button, and its load brings back
							// the numbered markers.
							categoryString = "";
							new loadMapInfo().execute("");
						}
					} else if (x >= 96 * resolutionRatio && y >= 715 * resolutionRatio && x <= 192 * resolutionRatio && y <= 800 * resolutionRatio) {
						if (!categoryString.equals("F")) {
					        playBeepSoundAndVibrate();
							ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
							listOnButtonImage.setVisibility(View.VISIBLE);
							ImageView listBoxTitleImage = (ImageView) findViewById(R.id.list_box_title);
							listBoxTitleImage.setImageResource(R.drawable.tit_vw_food);
							categoryString = "F";
							new loadMapInfo().execute("");
						}
					} else if (x >= 192 * resolutionRatio && y >= 715 * resolutionRatio && x <= 288 * resolutionRatio && y <= 800 * resolutionRatio) {
						if (!categoryString.equals("L")) {
					        playBeepSoundAndVibrate();
							ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
							listOnButtonImage.setVisibility(View.VISIBLE);
							ImageView listBoxTitleImage = (ImageView) findViewById(R.id.list_box_title);
							listBoxTitleImage.setImageResource(R.drawable.tit_vw_sleep);
							categoryString = "L";
							new loadMapInfo().execute("");
						}
					} else if (x >= 288 * resolutionRatio && y >= 715 * resolutionRatio && x <= 384 * resolutionRatio && y <= 800 * resolutionRatio) {
						if (!categoryString.equals("S")) {
					        playBeepSoundAndVibrate();
							ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
							listOnButtonImage.setVisibility(View.VISIBLE);
							ImageView listBoxTitleImage = (ImageView) findViewById(R.id.list_box_title);
							listBoxTitleImage.setImageResource(R.drawable.tit_vw_shopping);
							categoryString = "S";
							// Shopping places come from their own feed and loader; the other tabs
							// use loadMapInfo with the cat parameter.
							new loadShoppingMapInfo().execute("");
						}
					} else if (x >= 384 * resolutionRatio && y >= 715 * resolutionRatio && x <= 480 * resolutionRatio && y <= 800 * resolutionRatio) {
						if (!categoryString.equals("C")) {
					        playBeepSoundAndVibrate();
							ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
							listOnButtonImage.setVisibility(View.VISIBLE);
							ImageView listBoxTitleImage = (ImageView) findViewById(R.id.list_box_title);
							listBoxTitleImage.setImageResource(R.drawable.tit_vw_tour);
							categoryString = "C";
							new loadMapInfo().execute("");
						}
					}
				} else if (currentMode == SHOW_INFO) {
					// Small popup: the OK area closes it and re-enables the map, and the call area
					// works only when the place has a phone number.
					if (x >= 145 * resolutionRatio && y >= 370 * resolutionRatio && x <= 342 * resolutionRatio && y <= 463 * resolutionRatio) {
						currentMode = NONE;
						mapView = (MapView)findViewById(R.id.mapview);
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
					} else if (x >= 314 * resolutionRatio && y >= 196 * resolutionRatio && x <= 419 * resolutionRatio && y <= 246 * resolutionRatio && phoneString.length() > 0) {
						// Dashes are removed in the field itself before dialing, so "12-34"
						// becomes "tel:1234". The DIAL action opens the dialer with the number
						// filled in but does not place the call.
						phoneString = phoneString.replaceAll("-", "");
						String toDial = "tel:" + phoneString;
						startActivity(new Intent("android.intent.action.DIAL", Uri.parse(toDial)));
					}
				} else if (currentMode == SHOW_DETAIL_INFO) {
					// The detail area returns RESULT_OK with the place's content number and
					// finishes; nothing happens when that number is empty.
					if (x >= 50 * resolutionRatio && y >= 565 * resolutionRatio && x <= 247 * resolutionRatio && y <= 658 * resolutionRatio) {
						if (contentNumString.length() > 0) {
							if (isPlaying) audioStreamer.getMediaPlayer().pause();
							Uri data = Uri.parse("content://picturelist/filename");
							Intent result = new Intent(null, data);
							result.putExtra("rtContentNumberValue", contentNumString);
							// The title extra is filled only when the tapped place has the content
							// number the screen was opened with and infoNumList an entry at the
							// tapped position (the shopping tab loads none).
							if (contentNumberString.equals(contentNumString) && infoNumList.size() > Integer.parseInt(categoryNumberString)) result.putExtra("rtContentTitleValue", infoNumList.get(Integer.parseInt(categoryNumberString)));
							else result.putExtra("rtContentTitleValue", "");
							setResult(RESULT_OK, result);
							finish();
						}
					} else if (x >= 235 * resolutionRatio && y >= 565 * resolutionRatio && x <= 432 * resolutionRatio && y <= 658 * resolutionRatio) {
						// The OK area x 235..432 overlaps the detail area x 50..247 between 235
						// and 247; the detail branch is tested first and wins there.
						if (isPlaying) audioStreamer.getMediaPlayer().pause();
						currentMode = NONE;
						mapView = (MapView)findViewById(R.id.mapview);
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
					} else if (x >= 305 * resolutionRatio && y >= 360 * resolutionRatio && x <= 431 * resolutionRatio && y <= 424 * resolutionRatio && phoneString.length() > 0) {
						// Same dialing as in the small popup, from the large popup's call area.
						phoneString = phoneString.replaceAll("-", "");
						String toDial = "tel:" + phoneString;
						startActivity(new Intent("android.intent.action.DIAL", Uri.parse(toDial)));
					}
				} else if (currentMode == SHOW_LIST) {
					// While the list is open, only a tap in the strip x 208..265, y 108..715
					// closes it here; picking a list item closes it too.
					if (x >= 208 * resolutionRatio && y >= 108 * resolutionRatio && x <= 265 * resolutionRatio && y <= 715 * resolutionRatio) {
						currentMode = NONE;
						listFlag = false;
						mapView = (MapView)findViewById(R.id.mapview);
						mapView.setEnabled(true);
						ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
						ImageView listBackImage = (ImageView) findViewById(R.id.list_back);
						ImageView listBoxImage = (ImageView) findViewById(R.id.list_box);
						ImageView listBoxTitleImage = (ImageView) findViewById(R.id.list_box_title);
						ListView listBoxList = (ListView) findViewById(R.id.list_box_list);
						listOnButtonImage.setVisibility(View.VISIBLE);
						listBackImage.setVisibility(View.GONE);
						listBoxImage.setVisibility(View.GONE);
						listBoxTitleImage.setVisibility(View.GONE);
						listBoxList.setVisibility(View.GONE);
					}
				}
				break;
	    }
	    
	    // The result of super is returned, so this method never claims the event itself.
	    return super.onTouchEvent(event);
	}
		
	/** 팝업 호출 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a dialog once per id: SHOW_INFO gives a plain alert with infoString,
		// SHOW_DETAIL_INFO a non-cancelable dialog with the inflated detail view, and any other id
		// returns null.
		super.onCreateDialog(id);
		AlertDialog mDlg = null;
		switch(id) {
		case SHOW_INFO :
			mDlg = new AlertDialog.Builder(this)
			.setTitle("알림")
			.setMessage(infoString)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			break;

		case SHOW_DETAIL_INFO :
			mDlg = new AlertDialog.Builder(this)
			.setView(createCustomView())
			.setPositiveButton("상세 보기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Returns the content number like the large popup's detail area, but
							// without the title extra.
							if (contentNumString.length() > 0) {
								if (isPlaying) audioStreamer.getMediaPlayer().pause();
								dialog.dismiss();
								Uri data = Uri.parse("content://picturelist/filename");
								Intent result = new Intent(null, data);
								result.putExtra("rtContentNumberValue", contentNumString);
								setResult(RESULT_OK, result);
								finish();
							}
						}
					})
			.setNegativeButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (isPlaying) audioStreamer.getMediaPlayer().pause();
							dialog.dismiss();
						}
					})
		    .setCancelable(false).create();
			break;
		}
		return mDlg;
	}
	
	/** 스트리밍 시작 */
	private void startStreamingAudio(String fileURL) {
		// Stops the previous streamer before a new one replaces it; an IOException from starting
		// is only logged.
		try {
			if (audioStreamer != null) audioStreamer.interrupt();

			audioStreamer = new StreamingMediaPlayer(this, null, mp3Button, null, null);
			audioStreamer.startStreaming(fileURL, 5208, 216);
			
			// Disabled right after streaming starts; StreamingMediaPlayer holds the button
			// reference.
			mp3Button.setEnabled(false);
		} catch (IOException e) {
			Log.e(this.getClass().getName(),
					"Error starting to stream audio.", e);
		}
	}

  	  /** 파일 다운로드 */
  	  void downloadingFile(String fileURL) {
        // Makes a new client for each download and closes it in the outer finally on both success
        // and failure; the argument is the user agent.
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = null;
        try {
            getRequest = new HttpGet(fileURL);
        } catch (Exception e) {
        	Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
        
        try {
            // A failure to connect or read is shown as a toast with the exception text, and the
            // request is aborted.
            HttpResponse response = client.execute(getRequest);
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    BitmapFactory.Options options = new BitmapFactory.Options(); 
                    // Sample size 1 decodes at full resolution.
                    options.inSampleSize = 1;
                    // The wrapper keeps skip requests from stopping short while the stream still
                    // has bytes.
                    Bitmap tempBitmap = BitmapFactory.decodeStream(new DetailMapView.FlushedInputStream(inputStream), null, options); 
        			ImageView largePopupPicImageImage = (ImageView) findViewById(R.id.large_popup_pic_image);
        			// decodeStream returns null for data it cannot decode, which leaves the view
        			// with no image.
        			largePopupPicImageImage.setImageBitmap(tempBitmap);
                } finally {
                    // Closes the stream first, then consumeContent releases the entity, both even
                    // when decoding throws.
                    if (inputStream != null) inputStream.close();
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
        	Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
            if (getRequest != null) getRequest.abort();
        } finally {
            if (client != null) client.close();
        }
  	};
     
	
	/** 팝업 준비 */
	@Override
	public void onPrepareDialog(int id, Dialog dlg) {
		// Runs each time a managed dialog is shown, so fields that changed since onCreateDialog
		// are written in again: the message for SHOW_INFO, and the title, phone, content, photo
		// and mp3 button for SHOW_DETAIL_INFO.
		super.onPrepareDialog(id, dlg);
		TextView titleView;
		TextView phoneView;
		TextView contentView;
		switch (id) {
		case SHOW_INFO :
			((AlertDialog) dlg).setMessage(infoString);
			break;

		case SHOW_DETAIL_INFO :
			if (isPlaying) audioStreamer.getMediaPlayer().pause();
			titleView = (TextView)((AlertDialog) dlg).findViewById(R.id.title);
			titleView.setText(infoString);
			phoneView = (TextView)((AlertDialog) dlg).findViewById(R.id.phone);
			phoneView.setText(phoneString);
			contentView = (TextView) ((AlertDialog) dlg).findViewById(R.id.content);
			contentView.setText(contentString);
			photoImageView = (ImageView)((AlertDialog) dlg).findViewById(R.id.photo);
			if (photoString.length() > 0) {
				String fileName = photoString;
				String fileURL = photoString;
				for (int i = fileName.length()-1; i > -1; i--) {
					if (fileName.charAt(i) == '/') {
						fileURL = fileURL.substring(0, i+1);
						fileName = fileName.substring(i+1, fileName.length());
						break;
					}
				}
				String queryString = "";
				try {
					queryString = URLEncoder.encode(fileName, "EUC-KR");
				} catch (UnsupportedEncodingException e) {
				}
			    downloadingFile(fileURL + queryString);
			}
			// Stored in the field because startStreamingAudio hands it to StreamingMediaPlayer and
			// disables it.
			mp3Button = (Button)((AlertDialog) dlg).findViewById(R.id.mp3_button);
			if (mp3String.length() > 0) {
				// A press starts streaming when nothing plays and pauses otherwise. Each new start
				// goes through startStreamingAudio, which interrupts any earlier streamer first.
				mp3Button.setOnClickListener(new View.OnClickListener() {
				         public void onClick(View view) {
				        	 if (!isPlaying) {
				        		 isPlaying = true;
				        		 String fileName = mp3String;
				        		 String fileURL = mp3String;
				        		 for (int i = fileName.length()-1; i > -1; i--) {
				        			 if (fileName.charAt(i) == '/') {
				        				 fileURL = fileURL.substring(0, i+1);
				        				 fileName = fileName.substring(i+1, fileName.length());
				        				 break;
				        			 }
				        		 }

								 String queryString = "";
								 try {
									 queryString = URLEncoder.encode(fileName, "EUC-KR");
								 } catch (UnsupportedEncodingException e) {
								 }
				        		 // mp3String is appended directly after the fixed host, so it is
				        		 // taken as a path, and its file name is encoded as for the photo.
				        		 startStreamingAudio("http://www.tourmap.example" + fileURL + queryString);
				        	 } else {
								 audioStreamer.getMediaPlayer().pause();
				        		 isPlaying = false;
				        	 }
				         }
				 });
			} else {
				mp3Button.setVisibility(View.GONE);
			}
		}
	}
	
	/** 커스텀 팝업 드로잉 */
	private View createCustomView() {
        // Inflated anew with no parent on each call; onPrepareDialog finds its title, phone,
        // content, photo and mp3 button.
        View row = getLayoutInflater().inflate(R.layout.map_detail2, null);
    	return row;
	}
	
	@Override
	/** 백 키 눌림 처리 */
	public void onBackPressed() {
		// Back is ignored while a popup or the list is open; those close only through their own
		// touch areas or list items.
		if (currentMode == NONE) {
			if (isPlaying) audioStreamer.getMediaPlayer().pause();
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
    /** beep 소리 초기화 */
    private void initBeepSound() {
        // Prepares the click sound once. The descriptor is closed after setDataSource, and an
        // IOException leaves mediaPlayer null so playBeepSoundAndVibrate plays nothing.
        if (playBeep && mediaPlayer == null) {
        	// Hardware volume keys then adjust the music stream, the one the click plays on.
        	setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /** beep 기능 */
    private static final long VIBRATE_DURATION = 50L;
    /**
     * The click plays at 10% on both channels.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private void playBeepSoundAndVibrate() {
    	
    	// Vibrates for 50 ms when either the music or the ring volume is 0, and otherwise plays
    	// the click if it was prepared.
    	int volume = ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    	int ringVolume = ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
    	if (ringVolume == 0 || volume == 0) {
            if (vibrate) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_DURATION);
            }
    	} else {
            if (playBeep && mediaPlayer != null) {
                mediaPlayer.start();
            }
    	}
    }
    private static class BeepListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start plays the click from its beginning.
            mediaPlayer.seekTo(0);
        }
    }
    private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();
	
	/** 리스트 항목 어댑터 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			// Backed by titleList, so the row count is titleList's size; onItemClick uses the same
			// position in latitudeList and longitudeList.
			super(context, R.layout.map_view_item, titleList);
			this.context = context;
		}

		/**
		 * Inflates a fresh row on each call without reusing convertView, and picks the 720 row
		 * layout at ratio 1.5.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View row;
			if (resolutionRatio == 1.5) {
				row = inflater.inflate(R.layout.map_view_item_720, null);
			} else {
				row = inflater.inflate(R.layout.map_view_item, null);
			}
			TextView keywordText = (TextView) row.findViewById(R.id.list_txt_name);
			// Titles of 15 characters or more show their first 15, so a 20-character title shows
			// characters 0 to 14.
			if (titleList.get(position).length() < 15) {
				keywordText.setText(titleList.get(position));
			} else {
				keywordText.setText(titleList.get(position).substring(0, 15));
			}
			return (row);
		}
	}
	
	/** 커스텀 오버레이 */
	protected class LocationItemizedOverlay extends
	ItemizedOverlay<OverlayItem> {
		/**
		 * Items for this overlay; updateOverlay adds exactly one per overlay.
		 */
		private List<OverlayItem> overlays;
		private Context mContext;

		public LocationItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom anchors the drawable's bottom centre on the point; with a caption
			// from drawDownText, that bottom is the bottom of the caption strip.
			super(boundCenterBottom(defaultMarker));
			mContext = context;
			overlays = new ArrayList<OverlayItem>();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return overlays.get(i);
		}

		@Override
		public int size() {
			return overlays.size();
		}

		public void addOverlay(OverlayItem overlay) {
			overlays.add(overlay);
			// populate makes ItemizedOverlay read size and createItem again, so it must follow
			// each add for the item to draw and take taps.
			populate();
		}

		@Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Always draws with shadow false, so no marker shadow is drawn.
            super.draw(canvas, mapView, false);
        }
		
		@Override
		protected boolean onTap(int index) {
			OverlayItem item = overlays.get(index);
			// The item title holds the list index set in updateOverlay, and the snippet becomes
			// the popup text for F and L; returning true consumes the tap.
			int listIndex = Integer.parseInt(overlays.get(index).getTitle());
			performPopup(listIndex, item.getSnippet());
			return true;
		}
	}

	/** 관광 정보 로딩 */
	private class loadMapInfo extends AsyncTask<String, Void, Void> {
		
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, which both run on the UI thread.
		 */
		private ProgressDialog Dialog = new ProgressDialog(DetailMapView.this);
		/**
		 * Non-empty marks a failed load; written in the background and read in onPostExecute.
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
			infoNumList.clear();
			((ListView) findViewById(R.id.list_box_list)).setAdapter(null); // onPostExecute sets it again
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			String request;
			// The cat parameter is added only when a category is selected.
			if (categoryString.length() == 0) {
				request = "http://m.tourmap.example/app_getMapPopuplist4XML.asp?contentNum=" + contentNumberString;
			} else {
				request = "http://m.tourmap.example/app_getMapPopuplist4XML.asp?contentNum=" + contentNumberString + "&cat=" + categoryString;
			}
			if (request != null && request.length() >0) {
				String resultString = "";
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(request);
				try {
			          // A non-200 status is only printed; the body is still read and parsed.
			          int statusCode = client.executeMethod(method);
			          if (statusCode != HttpStatus.SC_OK) {
			            System.err.println("Method failed: " + method.getStatusLine());
			          }
			          InputStream rstream = null;
			          rstream = method.getResponseBodyAsStream();
			          BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
			          while(true) {
					    String line = br.readLine();
					    if (line==null) break;
					    // Lines are joined without their line breaks, so text split across lines
					    // comes out run together.
					    resultString += line;
					  }
					  br.close();
				} catch (Exception e) {
					errorString = e.toString();
				}
				try {
					// Parsing runs even when the fetch failed, and an exception here replaces any
					// earlier errorString.
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(resultString));
					int eventType = xpp.getEventType();
					// filled under the lists' lock, so updateOverlay reads them whole
					synchronized (latitudeList) {
					while (eventType != XmlPullParser.END_DOCUMENT) {
						 if(eventType == XmlPullParser.START_DOCUMENT) {
						     System.out.println("Start document");
						 } else if(eventType == XmlPullParser.END_DOCUMENT) {
						     System.out.println("End document");
						 } else if(eventType == XmlPullParser.START_TAG) {
							 if (xpp.getName().equals("subject")) {
								 // Both subject and title tags go into titleList, so a feed with
								 // both gives two entries per place.
								 titleList.add(xpp.nextText());
							 } else if (xpp.getName().equals("marker")) {
								 // Marker attributes are read by position: 0 latitude, 1
								 // longitude, 2 content number. A marker whose attribute 3 is
								 // stype="line" adds nothing, and a marker with fewer than four
								 // attributes makes getAttributeName(3) throw, which ends the
								 // parse with errorString set.
								 if (xpp.getAttributeName(3).equals("stype") && xpp.getAttributeValue(3).equals("line")) {
								 } else {
									 latitudeList.add(xpp.getAttributeValue(0));
									 longitudeList.add(xpp.getAttributeValue(1));
									 contentNumList.add(xpp.getAttributeValue(2));
								 }
							 } else if (xpp.getName().equals("title")) {
								 titleList.add(xpp.nextText());
							 } else if (xpp.getName().equals("addr")) {
								 addressList.add(xpp.nextText());
							 } else if (xpp.getName().equals("mp3")) {
								 mp3List.add(xpp.nextText());
							 } else if (xpp.getName().equals("tel")) {
								 phoneList.add(xpp.nextText());
							 } else if (xpp.getName().equals("infoImage")) {
								 photoList.add(xpp.nextText());
							 } else if (xpp.getName().equals("infoContent")) {
								 contentList.add(xpp.nextText());
							 } else if (xpp.getName().equals("busiType")) {
								 busiTypeList.add(xpp.nextText());
							 } else if (xpp.getName().equals("thema")) {
								 themeList.add(xpp.nextText());
							 } else if (xpp.getName().equals("upso")) {
								 upsoList.add(xpp.nextText());
							 } else if (xpp.getName().equals("info_num")) {
								 infoNumList.add(xpp.nextText());
							 }
						 } else if(eventType == XmlPullParser.END_TAG) {
						     System.out.println("End tag "+xpp.getName());
						 }
						 eventType = xpp.next();
					}
					}
				} catch (Exception e) {
					errorString = e.toString();
				}
			} else {
				errorString = "non-URL";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			if (errorString.length() > 0) {
				Toast.makeText(DetailMapView.this, errorString, Toast.LENGTH_LONG).show();
			} else {
				// On success with places, the list gets a new adapter and click handler and the
				// overlays are rebuilt at zoom 15; with no places the map is only cleared and
				// zoomed to 15.
				if (latitudeList.size() > 0 && longitudeList.size() > 0) {
					ListView listBoxList = (ListView) findViewById(R.id.list_box_list);
					IconicAdapter iAdapter = new IconicAdapter(DetailMapView.this);
					listBoxList.setAdapter(iAdapter);
					// A list pick closes the list, centres the map on that place and opens its
					// popup, as a marker tap would.
					listBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView parent, View v, final int position, long id) {
							currentMode = NONE;
							listFlag = false;
							mapView = (MapView)findViewById(R.id.mapview);
							mapView.setEnabled(true);
							ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
							ImageView listBackImage = (ImageView) findViewById(R.id.list_back);
							ImageView listBoxImage = (ImageView) findViewById(R.id.list_box);
							ImageView listBoxTitleImage = (ImageView) findViewById(R.id.list_box_title);
							ListView listBoxList = (ListView) findViewById(R.id.list_box_list);
							listOnButtonImage.setVisibility(View.VISIBLE);
							listBackImage.setVisibility(View.GONE);
							listBoxImage.setVisibility(View.GONE);
							listBoxTitleImage.setVisibility(View.GONE);
							listBoxList.setVisibility(View.GONE);
							String latitude = latitudeList.get(position);
							String longitude = longitudeList.get(position);
							Location location = new Location("reverseGeocoded");
							location.setLatitude(Double.parseDouble(latitude));
							location.setLongitude(Double.parseDouble(longitude));
							GeoPoint geoPoint = getGeoPoint(location);
							mapView.getController().animateTo(geoPoint);
							performPopup(position, titleList.get(position));
						}
					});
					mapView = (MapView)findViewById(R.id.mapview);
					mapView.getOverlays().clear();
					mapController = mapView.getController();
					mapController.setZoom(15);
				    updateOverlay();
				} else {
					mapView = (MapView)findViewById(R.id.mapview);
					mapView.getOverlays().clear();
					mapController = mapView.getController();
					mapController.setZoom(15);
				}
				// The shopping numbers used by category "C" are fetched after a successful load
				// only while the list is empty, so usually once, after the first load.
				if (shoppingContentNumList.size() == 0) {
					new loadShoppingMapInfo2().execute("");
				}
			}
		}
	}
	
	/** 쇼핑 정보 로딩 */
	private class loadShoppingMapInfo extends AsyncTask<String, Void, Void> {
		
		/**
		 * Same progress dialog flow as loadMapInfo.
		 */
		private ProgressDialog Dialog = new ProgressDialog(DetailMapView.this);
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
			infoNumList.clear();
			// Also clears the shopping numbers, which this load fills again.
			shoppingContentNumList.clear();
			((ListView) findViewById(R.id.list_box_list)).setAdapter(null); // onPostExecute sets it again
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			// Loads every shopping place for the content number; the selected category is not
			// sent.
			String request = "http://m.tourmap.example/app_get_all_shopping_list.asp?num=" + contentNumberString;
			if (request != null && request.length() >0) {
				String resultString = "";
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(request);
				try {
			          int statusCode = client.executeMethod(method);
			          if (statusCode != HttpStatus.SC_OK) {
			            System.err.println("Method failed: " + method.getStatusLine());
			          }
			          InputStream rstream = null;
			          rstream = method.getResponseBodyAsStream();
			          BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
			          while(true) {
					    String line = br.readLine();
					    if (line==null) break;
					    resultString += line;
					  }
					  br.close();
				} catch (Exception e) {
					errorString = e.toString();
				}
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(resultString));
					int eventType = xpp.getEventType();
					// filled under the lists' lock, so updateOverlay reads them whole
					synchronized (latitudeList) {
					while (eventType != XmlPullParser.END_DOCUMENT) {
						 if(eventType == XmlPullParser.START_DOCUMENT) {
						     System.out.println("Start document");
						 } else if(eventType == XmlPullParser.END_DOCUMENT) {
						     System.out.println("End document");
						 } else if(eventType == XmlPullParser.START_TAG) {
							 if (xpp.getName().equals("subject")) {
								 titleList.add(xpp.nextText());
							 } else if (xpp.getName().equals("number")) {
								 // Each number goes into both lists, so after this load category
								 // "C" filtering has the shopping numbers without a separate
								 // fetch.
								 String s = xpp.nextText();
								 contentNumList.add(s);
								 shoppingContentNumList.add(s);
							 } else if (xpp.getName().equals("latitude")) {
								 // Coordinates come from their own latitude and longitude tags
								 // here rather than marker attributes, so these lists line up with
								 // contentNumList only when every place has all three tags.
								 latitudeList.add(xpp.nextText());
							 } else if (xpp.getName().equals("longitude")) {
								 longitudeList.add(xpp.nextText());
							 } else if (xpp.getName().equals("place")) {
								 addressList.add(xpp.nextText());
							 } else if (xpp.getName().equals("mp3")) {
								 mp3List.add(xpp.nextText());
							 } else if (xpp.getName().equals("tel")) {
								 phoneList.add(xpp.nextText());
							 } else if (xpp.getName().equals("image")) {
								 photoList.add(xpp.nextText());
							 } else if (xpp.getName().equals("content")) {
								 contentList.add(xpp.nextText());
							 }
						 } else if(eventType == XmlPullParser.END_TAG) {
						     System.out.println("End tag "+xpp.getName());
						 }
						 eventType = xpp.next();
					}
					}
				} catch (Exception e) {
					errorString = e.toString();
				}
			} else {
				errorString = "non-URL";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			if (errorString.length() > 0) {
				Toast.makeText(DetailMapView.this, errorString, Toast.LENGTH_LONG).show();
			} else {
				if (latitudeList.size() > 0 && longitudeList.size() > 0) {
					ListView listBoxList = (ListView) findViewById(R.id.list_box_list);
					IconicAdapter iAdapter = new IconicAdapter(DetailMapView.this);
					listBoxList.setAdapter(iAdapter);
					listBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView parent, View v, final int position, long id) {
							currentMode = NONE;
							listFlag = false;
							mapView = (MapView)findViewById(R.id.mapview);
							mapView.setEnabled(true);
							ImageView listOnButtonImage = (ImageView) findViewById(R.id.list_on_button);
							ImageView listBackImage = (ImageView) findViewById(R.id.list_back);
							ImageView listBoxImage = (ImageView) findViewById(R.id.list_box);
							ImageView listBoxTitleImage = (ImageView) findViewById(R.id.list_box_title);
							ListView listBoxList = (ListView) findViewById(R.id.list_box_list);
							listOnButtonImage.setVisibility(View.VISIBLE);
							listBackImage.setVisibility(View.GONE);
							listBoxImage.setVisibility(View.GONE);
							listBoxTitleImage.setVisibility(View.GONE);
							listBoxList.setVisibility(View.GONE);
							String latitude = latitudeList.get(position);
							String longitude = longitudeList.get(position);
							Location location = new Location("reverseGeocoded");
							location.setLatitude(Double.parseDouble(latitude));
							location.setLongitude(Double.parseDouble(longitude));
							GeoPoint geoPoint = getGeoPoint(location);
							mapView.getController().animateTo(geoPoint);
							performPopup(position, titleList.get(position));
						}
					});
					mapView = (MapView)findViewById(R.id.mapview);
					mapView.getOverlays().clear();
					mapController = mapView.getController();
					// Zoom 12 keeps captions off, since drawDownText is used only above 14; an
					// empty result still sets 15.
					mapController.setZoom(12);
				    updateOverlay();
				} else {
					mapView = (MapView)findViewById(R.id.mapview);
					mapView.getOverlays().clear();
					mapController = mapView.getController();
					mapController.setZoom(15);
				}
			}
		}
	}
	
	/** 쇼핑 정보 로딩 */
	private class loadShoppingMapInfo2 extends AsyncTask<String, Void, Void> {
		
		/**
		 * Fetches the same shopping feed as loadShoppingMapInfo but keeps only the number tags and
		 * draws nothing.
		 */
		private ProgressDialog Dialog = new ProgressDialog(DetailMapView.this);
		String errorString = "";
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("지도 정보 로딩 중...");
			Dialog.show();
			// Only content numbers are collected; the place lists drawn on the map are left
			// untouched. The list is emptied here on the UI thread, which reads it; the background
			// only fills it.
			shoppingContentNumList.clear();
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			String request = "http://m.tourmap.example/app_get_all_shopping_list.asp?num=" + contentNumberString;
			if (request != null && request.length() >0) {
				String resultString = "";
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(request);
				try {
			          int statusCode = client.executeMethod(method);
			          if (statusCode != HttpStatus.SC_OK) {
			            System.err.println("Method failed: " + method.getStatusLine());
			          }
			          InputStream rstream = null;
			          rstream = method.getResponseBodyAsStream();
			          BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
			          while(true) {
					    String line = br.readLine();
					    if (line==null) break;
					    resultString += line;
					  }
					  br.close();
				} catch (Exception e) {
					errorString = e.toString();
				}
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(resultString));
					int eventType = xpp.getEventType();
					// filled under the lists' lock, so updateOverlay reads them whole
					synchronized (latitudeList) {
					while (eventType != XmlPullParser.END_DOCUMENT) {
						 if(eventType == XmlPullParser.START_DOCUMENT) {
						     System.out.println("Start document");
						 } else if(eventType == XmlPullParser.END_DOCUMENT) {
						     System.out.println("End document");
						 } else if(eventType == XmlPullParser.START_TAG) {
							 // Only number tags matter here; every other tag is passed over.
							 if (xpp.getName().equals("number")) {
								 shoppingContentNumList.add(xpp.nextText());
							 }
						 } else if(eventType == XmlPullParser.END_TAG) {
						     System.out.println("End tag "+xpp.getName());
						 }
						 eventType = xpp.next();
					}
					}
				} catch (Exception e) {
					errorString = e.toString();
				}
			} else {
				errorString = "non-URL";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			// A failure shows a toast and leaves shoppingContentNumList holding whatever was
			// parsed before the error.
			if (errorString.length() > 0) {
				Toast.makeText(DetailMapView.this, errorString, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/** skip()이 0을 돌려줄 때 한 바이트씩 읽어 건너뛰는 입력 스트림 */
	class FlushedInputStream extends FilterInputStream {
		  public FlushedInputStream(InputStream inputStream) {
		    super(inputStream);
		  }
		  @Override
		  public long skip(long n) throws IOException {
		   // Keeps skipping until n bytes are passed or the stream ends. For skip(100) where the
		   // wrapped stream skips 0, one byte is read and counted, then the loop asks for 99 more.
		   // At end of stream it returns the count so far, which can be less than n.
		   long totalBytesSkipped = 0L;
		   while (totalBytesSkipped < n) {
		     long bytesSkipped = in.skip(n - totalBytesSkipped);
		     if (bytesSkipped == 0L) {
		           // This is the stream's own read, which passes through to the wrapped stream.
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
	
}
