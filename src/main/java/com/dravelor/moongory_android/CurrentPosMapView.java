/*
 * Shows a map that polls the last known location once a second, fetches place records near it as
 * XML over HTTP when a category tab is tapped, and draws each record as a marker overlay beside a
 * current-location marker. Touches on hard-coded rectangles, scaled by resolutionRatio, switch
 * tabs, close the screen and drive two popups built from hidden layout views. Tapping a marker
 * loads its record into the selected-record strings and opens one of the popups. Loaders empty the
 * parallel lists on the UI thread and fill them in the background under latitudeList's lock, which
 * updateOverlay also takes while reading. currentMode decides which rectangles respond.
 */
package com.dravelor.moongory_android;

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
 * The screen's state lives in currentMode: NONE lets the tab bar and the back area respond,
 * SHOW_INFO means the small popup is open and SHOW_DETAIL_INFO the large one. While a popup is
 * open the map view is disabled and only that popup's rectangles respond.
 */
public class CurrentPosMapView extends MapActivity {
	// polls the location and takes its updates; onDestroy stops both
	private Handler mHandler = new Handler();
	/**
	 * Kept so onDestroy can unregister the listener passed to requestLocationUpdates; it stays
	 * null if onCreate fails before the assignment.
	 */
	private LocationListener locationListener;
	/**
	 * These three values serve both as currentMode states and as the dialog ids switched on in
	 * onCreateDialog and onPrepareDialog.
	 */
	static final int SHOW_INFO = 1;
	static final int SHOW_DETAIL_INFO = 2;
	static final int NONE = 0;
	private int currentMode = NONE;
	
	/**
	 * Parallel lists holding one record per index, filled tag by tag from the server's XML.
	 * updateOverlay and onTap read the same index across them, so they line up only when every
	 * record carries each tag in the same order. latitudeList also serves as the lock for filling
	 * and reading them.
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
	private ArrayList<String> pointItemList;
	private ArrayList<Bitmap> imageList;
	private ArrayList<String> detailUrlList;
	private ArrayList<String> typeList;
	private ArrayList<String> shoppingContentNumList;
	
	/**
	 * Fields of the record last picked by onTap; the popups, the dial action and the detail result
	 * read them later, so they persist until the next tap overwrites them.
	 */
	private String infoString = "";
	private String phoneString = "";
	private String contentString = "";
	private String photoString = "";
	private String mp3String = "";
	private String contentNumString = "";

	private StreamingMediaPlayer audioStreamer;
	private Button mp3Button;
	private ImageView photoImageView;

	private boolean isPlaying = false;
	/**
	 * Sent as the num parameter of the shopping requests and compared with contentNumString to
	 * decide whether the detail result carries a title.
	 */
	private String contentNumberString = "";
	
	private MapView mapView;

	private LocationItemizedOverlay overlayHere;
	private MapController mapController;
	private Button detailViewButton;
	
	private String name;

	private LocationManager locM;
	private LocationListener locL;
	private String latitudeString;
	private String longitudeString;

	private String bestProvider;

	private boolean gpsFlag = false;
	private Location currentLocation = null;
	/**
	 * Set only by checkLocation from the last known location; updateOverlay draws the
	 * current-location marker only while it is non-null.
	 */
	private GeoPoint currentGeoPoint = null;
	
	private MediaPlayer mediaPlayer;
	/**
	 * Makes checkLocation centre and zoom the map just once, on the first fix seen while no
	 * records are loaded.
	 */
	boolean dataLoadFlag = false;
	/**
	 * Selected category tab: empty until a tab is tapped, then C, F, L or S. updateOverlay draws
	 * only records whose type matches it, so with an empty value just the current-location marker
	 * appears.
	 */
	private String categoryString = "";
	
	/**
	 * Scales every hard-coded pixel coordinate (popup and tab hit boxes, zoom control position)
	 * from the base layout; 1.0 keeps them, and onCreate picks 1.5 for the larger screens.
	 */
	private double resolutionRatio = 1.0;
	
	/**
	 * Twenty numbered marker drawables, picked by record index in updateOverlay when no category
	 * is set, with point_00 used for index 20 and beyond.
	 */
	private int[] markerResource = { R.drawable.point_01, R.drawable.point_02,
			R.drawable.point_03, R.drawable.point_04, R.drawable.point_05,
			R.drawable.point_06, R.drawable.point_07, R.drawable.point_08,
			R.drawable.point_09, R.drawable.point_10, R.drawable.point_11,
			R.drawable.point_12, R.drawable.point_13, R.drawable.point_14,
			R.drawable.point_15, R.drawable.point_16, R.drawable.point_17,
			R.drawable.point_18, R.drawable.point_19, R.drawable.point_20 };
	
	/**
	 * Switches for the tab feedback in playBeepSoundAndVibrate; both start true and nothing shown
	 * here changes them.
	 */
	private boolean playBeep = true;
	private boolean vibrate = true;
	/**
	 * Rewinds the beep player after each play so the next start replays it from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();
	/**
	 * Beep volume applied to both channels, on MediaPlayer's 0.0 to 1.0 scale.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Vibration length in milliseconds, used for tab taps on a silenced stream and for the back
	 * area.
	 */
	private static final long VIBRATE_DURATION = 50L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Screen size decides the layout and resolutionRatio before any view is looked up, since
		// both depend on it.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        // Widths 720 to 800 with a height of 1280 or above 1200, or exactly 800x1232, select ratio
        // 1.5; for example 720x1280 gives 1.5 and 480x800 keeps 1.0.
        if ((deviceWidth>=720 && deviceWidth<=800) && deviceHeight == 1280) {
        	resolutionRatio = 1.5;
        }
        else if (deviceWidth==800 && deviceHeight==1232) {
        	resolutionRatio = 1.5;
        }
        else if ((deviceWidth>=720 && deviceWidth<=800) && deviceHeight>1200) {
        	resolutionRatio = 1.5;
        }
        
		// The larger layout must go with ratio 1.5, because every touch rectangle below is scaled
		// by that ratio.
		if (resolutionRatio==1.5) {
			setContentView(R.layout.map_view2_720);
		}
		else {
			setContentView(R.layout.map_view2);
		}

		// The lists are created before any loader, poll or updateOverlay can touch them;
		// latitudeList must exist before anything synchronizes on it.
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
		pointItemList = new ArrayList<String>();

		imageList = new ArrayList<Bitmap>();
		detailUrlList = new ArrayList<String>();
		typeList = new ArrayList<String>();
		shoppingContentNumList = new ArrayList<String>();
		
		ImageView smallPopupBackImage = (ImageView)findViewById(R.id.small_popup_back);
		ImageView smallPopupIconImage = (ImageView)findViewById(R.id.small_popup_icon);
		TextView smallPopupCaptionText = (TextView)findViewById(R.id.small_popup_caption);
		ImageView smallPopupContentBgImage = (ImageView)findViewById(R.id.small_popup_content_bg);
		ImageView smallPopupIcon02Image = (ImageView)findViewById(R.id.small_popup_icon_02);
		TextView smallPopupTitleText = (TextView)findViewById(R.id.small_popup_title);
		TextView smallPopupTextText = (TextView)findViewById(R.id.small_popup_text);
		ImageView smallPopupOkBtnImage = (ImageView)findViewById(R.id.small_popup_ok_btn);
		
		ImageView smallPopupTelBtn = (ImageView)findViewById(R.id.small_popup_tel_btn);
		// Both popups start hidden; onTap shows one and the close rectangles in onTouchEvent hide
		// it again.
		smallPopupBackImage.setVisibility(View.GONE);
		smallPopupIconImage.setVisibility(View.GONE);
		smallPopupCaptionText.setVisibility(View.GONE);
		smallPopupContentBgImage.setVisibility(View.GONE);
		smallPopupIcon02Image.setVisibility(View.GONE);
		smallPopupTitleText.setVisibility(View.GONE);
		smallPopupTextText.setVisibility(View.GONE);
		smallPopupOkBtnImage.setVisibility(View.GONE);
		smallPopupTelBtn.setVisibility(View.GONE);

		ImageView largePopupBackImage = (ImageView)findViewById(R.id.large_popup_back);
		ImageView largePopupIconImage = (ImageView)findViewById(R.id.large_popup_icon);
		TextView largePopupCaptionText = (TextView)findViewById(R.id.large_popup_caption);
		ImageView largePopupPicImage = (ImageView)findViewById(R.id.large_popup_pic);
		ImageView largePopupPicImageImage = (ImageView)findViewById(R.id.large_popup_pic_image);
		ImageView largePopupContentBgImage = (ImageView)findViewById(R.id.large_popup_content_bg);
		ImageView largePopupIcon02Image = (ImageView)findViewById(R.id.large_popup_icon_02);
		TextView largePopupTitleText = (TextView)findViewById(R.id.large_popup_title);
		ImageView largePopupTelBtnImage = (ImageView)findViewById(R.id.large_popup_tel_btn);
		TextView largePopupTextText = (TextView)findViewById(R.id.large_popup_text);
		ImageView largePopupViewBtnImage = (ImageView)findViewById(R.id.large_popup_view_btn);
		ImageView largePopupOkBtnImage = (ImageView)findViewById(R.id.large_popup_ok_btn);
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
		
		// Prepares the tab beep once so a tap only needs to start it.
		this.initBeepSound();
		
		// 줌 컨트롤 생성
		int xpos = (int)(100*resolutionRatio);
		// The zoom controls sit at (100, 500) in base coordinates from the map's top-left, for
		// example (150, 750) at ratio 1.5.
		int ypos = (int)(500*resolutionRatio);
        MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, xpos, ypos, Gravity.LEFT|Gravity.TOP);
        mapView = (MapView) findViewById(R.id.mapview);
        ZoomControls zoom = (ZoomControls)mapView.getZoomControls();
        // The map's own zoom controls are added as a child with these layout params; the listeners
        // below then handle the zoom steps.
        mapView.addView(zoom, lp);
        mapView.displayZoomControls(true);
        zoom.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zoom-in stops at 19 and zoom-out below stops at 10, keeping the map between
				// levels 10 and 19.
				if(mapView.getZoomLevel() < 19) {
					mapController = mapView.getController();
					mapController.setZoom(mapView.getZoomLevel()+1);
					
					// Overlays are rebuilt after each zoom step because captions are drawn only
					// above level 14; clearing first keeps updateOverlay from adding duplicates.
					mapView.getOverlays().clear();
					updateOverlay();
				}
			}
		});
        zoom.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mapView.getZoomLevel() > 10) {
					mapController = mapView.getController();
					mapController.setZoom(mapView.getZoomLevel()-1);
					
					mapView.getOverlays().clear();
					updateOverlay();
				}
			}
		});

		// Enables both the one-second polling in checkLocation and the listener registered below.
		gpsFlag = true;
		
		try {
			String serviceString = Context.LOCATION_SERVICE;
			
			// 위치 정보를 제공해주는 LocationManager 객체를 얻는다.
	        LocationManager lm = (LocationManager)getSystemService(serviceString);
	        Criteria criteria = new Criteria();
	        // 조건을 만족 시키는 위치 제공자 중 최적의 것을 돌려준다.
	        String bestProvider = lm.getBestProvider(criteria, true);
	        
			// Updates are requested at an interval of 1000 ms and a movement of 1 metre.
			int minTime = 1000;
			float minDistance = 1;
	        // 위치 정보를 제공해주는 프로바이더로부터 위치 정보를 받고자할 때 추적 간격을 설정한다.
	        lm.requestLocationUpdates(bestProvider, minTime, minDistance, locationListener = new LocationListener() {
	          // Only the coordinate strings change here; they feed the next loader's query, while
	          // the map marker moves only with checkLocation's polling of the last known location.
	          public void onLocationChanged(Location location) {
	        	if (gpsFlag) {
		          getGeoPoint(location);
	        	  latitudeString = String.valueOf(location.getLatitude());
				  longitudeString = String.valueOf(location.getLongitude());
	        	}
	          }
	          public void onProviderDisabled(String provider) {
	          }
	          public void onProviderEnabled(String provider) {
	          }
	          public void onStatusChanged(String provider, int status, Bundle extras) {
	          }
	        });
		} catch (Exception e) {
			// Any exception during provider lookup or registration ends up here; the polling
			// started below still runs.
			Toast.makeText(getBaseContext(), "GPS가 켜 있지 않습니다.",
					Toast.LENGTH_LONG).show();
		}
		// Starts the self-repeating one-second poll.
		checkLocation();
	} // end of onCreate Method

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending poll so checkLocation stops re-posting itself after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		// Unregisters only if onCreate got as far as creating the listener.
		if (locationListener != null)
			((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
	}

	/**
	 * Reads the last known location from the best enabled provider, redraws all overlays around
	 * it, and re-posts itself on mHandler every 1000 ms. Because each pass clears and rebuilds the
	 * overlays, records filled by a loader also appear on the next pass, about a second later,
	 * whenever a location is known.
	 */
	public void checkLocation() {
		if (gpsFlag) {
			try {
				String serviceString = Context.LOCATION_SERVICE;
				
				// 위치 정보를 제공해주는 LocationManager 객체를 얻는다.
		        LocationManager lm = (LocationManager)getSystemService(serviceString);
		        Criteria criteria = new Criteria();
		        // 조건을 만족 시키는 위치 제공자 중 최적의 것을 돌려준다.
		        String bestProvider = lm.getBestProvider(criteria, true);
		        
		        // No fix yet leaves the map untouched for this pass; exceptions, such as having no
		        // enabled provider, are swallowed so the next poll still gets scheduled.
		        Location l = lm.getLastKnownLocation(bestProvider);
		        if (l!=null) {
				    GeoPoint geoPoint = getGeoPoint(l);
				    latitudeString = String.valueOf(l.getLatitude());
					longitudeString = String.valueOf(l.getLongitude());
					
				    // Stored so updateOverlay draws the current-location marker at this point.
				    currentGeoPoint = geoPoint;
				    mapView = (MapView)findViewById(R.id.mapview);
				    mapView.getOverlays().clear();
				    updateOverlay();
			        
			        // First fix with nothing loaded: centre on it once and zoom to 12;
			        // dataLoadFlag keeps later polls from pulling the view back.
			        if (latitudeList.size()==0 && !dataLoadFlag) {
			        	dataLoadFlag = true;
			        	mapView.getController().animateTo(geoPoint);

		        		mapView = (MapView)findViewById(R.id.mapview);
		        		mapView.getOverlays().clear();
		        		mapController = mapView.getController();
		        		mapController.setZoom(12);
						updateOverlay();
			        }
		        }
			} catch (Exception e) {
			}
		}
		// Poll the last known location again every second, until onDestroy
		mHandler.postDelayed(new Runnable() {
            public void run() {
                checkLocation();
            }
        }, 1000);
	}

	/**
	 * No route lines are drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	// Draws the marker with its caption underneath
	public Drawable drawDownText(Drawable d, String name) {
		Bitmap bitmap = null;
		try {
			// The bitmap is 400 px wider and 30 px taller than the marker, leaving room for a wide
			// caption; a 40x60 marker gives a 440x90 bitmap.
			bitmap = Bitmap.createBitmap(d.getIntrinsicWidth()+400, d.getIntrinsicHeight()+30, Bitmap.Config.ARGB_8888);
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "!!!!!!!!!!!!!!bitmap!!!!!!!!!!", e);
		}
		
		if (bitmap!=null) {
			Canvas canvas = null;
			try {
				canvas = new Canvas(bitmap);
			}
			catch (Exception e) {
				Log.e(getClass().getName(), "!!!!!!!!!!!!!!canvas!!!!!!!!!!", e);
			}
		
			if (canvas!=null) {
				// Offsets the marker by 200 px so it sits centred: in the 440-wide example it
				// covers x 200 to 240.
				d.setBounds(200, 0, d.getIntrinsicWidth()+200, d.getIntrinsicHeight());
				d.draw(canvas);
				Paint p2 = new Paint();
				if (p2!=null) {
					p2.setTextSize(30);
					p2.setAntiAlias(true);
					p2.setTextAlign(Paint.Align.CENTER);
					p2.setShadowLayer(3, 0, 0, Color.WHITE);
					p2.setColor(Color.BLACK);
					// Centres the caption under the marker, at x 220 and baseline 75 in the
					// example, black text with a white glow.
					canvas.drawText(name, (d.getIntrinsicWidth()+400)/2, d.getIntrinsicHeight()+15, p2);

					BitmapDrawable return_drawable = null;
					try {
						return_drawable = new BitmapDrawable(bitmap);
					}
					catch (Exception e) {
						Log.e(getClass().getName(), "!!!!!!!!!!!!!!return_drawable!!!!!!!!!!", e);
					}
					
					if (return_drawable!=null) {
						return return_drawable;
					}
				}
			}
		}
		
		// Any failed step returns null; updateOverlay skips a record whose marker comes back null.
		return null;
	}
	
	/**
	 * Adds one overlay per drawable record, then one for the current location, onto whatever
	 * overlays the map already holds, and schedules a redraw. Callers clear the map's overlays
	 * first. It runs on the UI thread and may wait for a loader's background parse to release
	 * latitudeList.
	 */
	protected void updateOverlay() {
		mapView = (MapView)findViewById(R.id.mapview);
		
		// Each record gets its own overlay holding a single item. The whole set is rebuilt on
		// every call, so callers clear mapView's overlays first to avoid drawing duplicates.
		// read under the lists' lock, which a loading task holds while it fills them
		synchronized (latitudeList) {
		for (int i=0; i<latitudeList.size(); i++) {
			boolean exist = false;
			// Tab-to-type mapping: C shows type C, F shows F, L shows records typed S, and S shows
			// SP; any other category value matches nothing.
			if (categoryString.equals("C")) {
				if (typeList.get(i).equals("C")) {
					exist = true;
				}
			}
			else if (categoryString.equals("F")) {
				if (typeList.get(i).equals("F")) {
					exist = true;
				}
			}
			else if (categoryString.equals("L")) {
				if (typeList.get(i).equals("S")) {
					exist = true;
				}
			}
			else if (categoryString.equals("S")) {
				if (typeList.get(i).equals("SP")) {
					exist = true;
				}
			}

			// Records with an empty coordinate string are skipped, since parseDouble below needs a
			// number.
			if (exist && (latitudeList.get(i).length()>0 && longitudeList.get(i).length()>0)) {

			Drawable marker;
			// Marker per category: numbered pins for no category, map_icon1 to map_icon3 for F, L
			// and S, and map_icon4 otherwise, which here means C.
			if (categoryString.length()==0) {
				if (i<20) {
					marker = getResources().getDrawable(markerResource[i]);
				}
				else {
					marker = getResources().getDrawable(R.drawable.point_00);
				}
			}
			else if (categoryString.equals("F")) { // 맛집
				marker = getResources().getDrawable(R.drawable.map_icon1);
			}
			else if (categoryString.equals("L")) { // 숙소
				marker = getResources().getDrawable(R.drawable.map_icon2);
			}
			else if (categoryString.equals("S")) {
				marker = getResources().getDrawable(R.drawable.map_icon3);
			}
			else {
				marker = getResources().getDrawable(R.drawable.map_icon4);
			}
			
			// Bounds are set to the intrinsic size before drawDownText or the overlay reads them.
			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

			// Caption shown under the marker and in the small popup; for F and L some title
			// prefixes are cut off, by the same rules onTap repeats.
			String captionString = "";
			if (categoryString.equals("F")) {
				if (titleList.get(i).length()>4) {
					// For F, a title longer than 4 characters whose characters 2 and 3 form one of
					// the listed words loses its first 6 characters when it has more than 6; a
					// 10-character title keeps its last 4, a 6-character one stays whole.
					String compString = titleList.get(i).substring(2, 4);
					if (compString.equals("한식") || compString.equals("횟집") || compString.equals("중식") || compString.equals("기타")) {
						if (titleList.get(i).length()>6) {
							captionString = titleList.get(i).substring(6, titleList.get(i).length());
						}
						else {
							captionString = titleList.get(i);
						}
					}
					else {
						captionString = titleList.get(i);
					}
				}
				else {
					captionString = titleList.get(i);
				}
			}
			else if (categoryString.equals("L")) {
				if (titleList.get(i).length()>4) {
					String compString = titleList.get(i).substring(2, 4);
					if (compString.equals("펜션") || compString.equals("민박") || compString.equals("기타")) {
						if (titleList.get(i).length()>6) {
							captionString = titleList.get(i).substring(6, titleList.get(i).length());
						}
						else {
							captionString = titleList.get(i);
						}
					}
					else if (compString.equals("모텔")) {
						// The separately checked word cuts 9 characters when the title has more
						// than 9, and 6 when it has 7 to 9; a 12-character title keeps its last 3.
						if (titleList.get(i).length()>9) {
							captionString = titleList.get(i).substring(9, titleList.get(i).length());
						}
						else if (titleList.get(i).length()>6) {
							captionString = titleList.get(i).substring(6, titleList.get(i).length());
						}
						else {
							captionString = titleList.get(i);
						}
					}
					else {
						captionString = titleList.get(i);
					}
				}
				else {
					captionString = titleList.get(i);
				}
			}
			else {
				captionString = titleList.get(i);
			}
			
		    if (marker!=null) {
		    	// Captions are drawn into the marker only above zoom level 14, which is why the
		    	// zoom listeners rebuild the overlays.
		    	if (mapView.getZoomLevel()>14) {
		    		marker = drawDownText(marker, captionString);
		    	}
				
				if (marker!=null) {
					LocationItemizedOverlay overlayHere = null;
					try {
						overlayHere = new LocationItemizedOverlay(marker, this);
					}
					catch (Exception e) {
						Log.e(getClass().getName(), "!!!!!!!!!!!!!!overlayHere!!!!!!!!!!", e);
					}
					
					if (overlayHere!=null) {
					    String latitude = latitudeList.get(i);
					    String longitude = longitudeList.get(i);
					    // The provider name only labels this Location, which serves just to
					    // convert the record's coordinates through getGeoPoint.
					    Location location = new Location("reverseGeocoded");
					    location.setLatitude(Double.parseDouble(latitude));
					    location.setLongitude(Double.parseDouble(longitude));
						GeoPoint geoPoint = getGeoPoint(location);
		
						String markerTitle = "";
						// The snippet built here is what onTap shows in the small popup for F and
						// L: address and phone, plus the upso line when upsoList holds text at
						// this index, and the menu line only when both themeList and upsoList hold
						// text here.
						if (categoryString.length()==0) {
							markerTitle = titleList.get(i);
						}
						else {
							if (themeList.size()>i) {
								if (themeList.get(i).length()>0) {
									if (upsoList.size()>i) {
										if (upsoList.get(i).length()>0) {
											markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i) + "\n" + upsoList.get(i) + "\n메뉴 : " + themeList.get(i);
										}
										else {
											markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
										}
									}
									else {
										markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
									}
								}
								else {
									if (upsoList.size()>i) {
										if (upsoList.get(i).length()>0) {
											markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i) + "\n" + upsoList.get(i);
										}
										else {
											markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
										}
									}
									else {
										markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
									}
								}
							}
							else {
								markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
							}
						}

						OverlayItem overlayItem = null;
						try {
							// The item's title carries the record index as text; onTap parses it
							// back to look the record up in the lists.
							overlayItem = new OverlayItem(geoPoint, String.valueOf(i), markerTitle);
						}
						catch (Exception e) {
							Log.e(getClass().getName(), "!!!!!!!!!!!!!!overlayItem!!!!!!!!!!", e);
						}
						
					    if (overlayItem!=null) {
					    	overlayHere.addOverlay(overlayItem);
			
					    	// Each overlay holds this single item and goes straight onto the map.
					    	mapView.getOverlays().add(overlayHere);
					    }
					}
				}
			}
			
		    // Assigns the field, since the local overlay declared above is out of scope here; that
		    // local was already added to the map.
		    overlayHere = null;
		    }
		}
		}
	    
		// The current-location overlay is added after the records, so it is drawn above them.
		if (currentGeoPoint!=null) {
			Drawable marker = getResources().getDrawable(R.drawable.map_current_location);
			marker = drawDownText(marker, "현재 위치");
			LocationItemizedOverlay overlayHere = new LocationItemizedOverlay(marker, this);
		
			String markerTitle = "현재 위치";
			// Its title is latitudeList.size(), one past the last record index, so onTap's size
			// checks find no record for it when titleList is as long as latitudeList.
			OverlayItem overlayItem = new OverlayItem(currentGeoPoint, String.valueOf(latitudeList.size()), markerTitle);
		    overlayHere.addOverlay(overlayItem);
			mapView.getOverlays().add(overlayHere);
		}
		
		// postInvalidate queues a redraw and works from any thread.
		mapView.postInvalidate();
	}
	
	/**
	 * Converts degrees to the integer microdegrees GeoPoint stores; a null location gives null.
	 */
	private GeoPoint getGeoPoint(Location location ) {
		if( location == null ) return null;
		// 37.5665 degrees becomes about 37566500; intValue drops any fraction of a microdegree,
		// truncating toward zero.
		Double geoLatitude = location.getLatitude()*1E6;
		Double geoLongitude = location.getLongitude()*1E6;
		GeoPoint geopoint =  new GeoPoint( geoLatitude.intValue(), geoLongitude.intValue());
		return geopoint;
	}


	/**
	 * Builds a text of locality and street from the first reverse-geocoded address followed by the
	 * raw coordinates, and can show it as a short toast.
	 */
	private String showNowHere(double lat, double lng, boolean showOption) {
		 StringBuilder geoString = new StringBuilder();
	     try {
	    	 Geocoder goecoder = new Geocoder(getApplicationContext(), Locale.getDefault());
	   	     // get(0) on an empty result throws into the empty catch, so the text then holds only
	   	     // the coordinates line.
	   	     Address adr = goecoder.getFromLocation(lat, lng, 1).get(0);
	  	     if(adr.getLocality()!=null)
	  	    	 geoString.append(adr.getLocality()).append(" ");
	  	     if(adr.getThoroughfare()!=null)
	  	    	 geoString.append(adr.getThoroughfare());
	  	     // A blank line separates the place name from the coordinates only when a name was
	  	     // found.
	  	     if(!"".equals(geoString.toString())) geoString.append("\n\n");
	     }
	     catch (Exception e) {
	     }
	     geoString.append("위도 : ").append(lat).append(" ,경도 : ").append(lng);
		
	     if (showOption) {
	    	 Toast.makeText(this.getApplicationContext(),
	 			geoString.toString(),
	 			Toast.LENGTH_SHORT).show();
	     }
	     
        return geoString.toString();
	}
	
	/**
	 * Hit-tests only ACTION_DOWN against hard-coded rectangles in base coordinates multiplied by
	 * resolutionRatio; which set is live depends on currentMode.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN :
					if (currentMode==NONE) {
					// Back area spans x 0 to 110 and y 40 to 108, so 0 to 165 and 60 to 162 at
					// ratio 1.5; it vibrates, returns RESULT_CANCELED, finishes and pauses any
					// audio.
					if (x>=0 && y>=(40*resolutionRatio) && x<=(110*resolutionRatio) && y<=(108*resolutionRatio)) {
						// Get instance of Vibrator from current Context
						Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						v.vibrate(VIBRATE_DURATION);
						this.setResult(RESULT_CANCELED);
						finish();
						
						if (isPlaying) {
							audioStreamer.getMediaPlayer().pause();
						}
					}
					else if (x>=0 && y>=(715*resolutionRatio) && x<=(120*resolutionRatio) && y<=(800*resolutionRatio)) {
						// Tab bar along y 715 to 800, split into four 120-wide columns for C, F, L
						// and S from the left; retapping the active tab does nothing.
						if (!categoryString.equals("C")) {
							playBeepSoundAndVibrate();
							categoryString = "C";
							// The task runs asynchronously. Its onPreExecute has emptied the lists,
							// so the updateOverlay below draws only the current location, and
							// onPostExecute redraws once the fetch ends.
							new loadMapInfo().execute("");
								
							mapView = (MapView)findViewById(R.id.mapview);
							mapView.getOverlays().clear();
							mapController = mapView.getController();
							mapController.setZoom(12);
							updateOverlay();
						}
					}
					else if (x>=(120*resolutionRatio) && y>=(715*resolutionRatio) && x<=(240*resolutionRatio) && y<=(800*resolutionRatio)) {
						// Second column, x 120 to 240 (180 to 360 at ratio 1.5), selects F and
						// reloads the same way as the C tab.
						if (!categoryString.equals("F")) {
							playBeepSoundAndVibrate();
							categoryString = "F";
							new loadMapInfo().execute("");
								
							mapView = (MapView)findViewById(R.id.mapview);
							mapView.getOverlays().clear();
							mapController = mapView.getController();
							mapController.setZoom(12);
							updateOverlay();
						}
					}
					else if (x>=(240*resolutionRatio) && y>=(715*resolutionRatio) && x<=(360*resolutionRatio) && y<=(800*resolutionRatio)) {
						// Third column selects L, which shows records typed S.
						if (!categoryString.equals("L")) {
							playBeepSoundAndVibrate();
							categoryString = "L";
							new loadMapInfo().execute("");
								
							mapView = (MapView)findViewById(R.id.mapview);
							mapView.getOverlays().clear();
							mapController = mapView.getController();
							mapController.setZoom(12);
							updateOverlay();
						}
					}
					else if (x>=(360*resolutionRatio) && y>=(715*resolutionRatio) && x<=(480*resolutionRatio) && y<=(800*resolutionRatio)) {
						// Fourth column selects S; the current lists are refiltered and redrawn at
						// zoom 12.
						if (!categoryString.equals("S")) {
							playBeepSoundAndVibrate();
							categoryString = "S";
								
							mapView = (MapView)findViewById(R.id.mapview);
							mapView.getOverlays().clear();
							mapController = mapView.getController();
							mapController.setZoom(12);
							updateOverlay();
						}
					}
					}
					else if (currentMode==SHOW_INFO) {
						// Small popup's OK box, x 145 to 342 and y 370 to 463: returns to NONE,
						// re-enables the map and hides every small-popup view.
						if (x>=(145*resolutionRatio) && y>=(370*resolutionRatio) && x<=(342*resolutionRatio) && y<=(463*resolutionRatio)) {
							currentMode = NONE;
							
							mapView = (MapView)findViewById(R.id.mapview);
							mapView.setEnabled(true);
							
							ImageView smallPopupBackImage = (ImageView)findViewById(R.id.small_popup_back);
							ImageView smallPopupIconImage = (ImageView)findViewById(R.id.small_popup_icon);
							TextView smallPopupCaptionText = (TextView)findViewById(R.id.small_popup_caption);
							ImageView smallPopupContentBgImage = (ImageView)findViewById(R.id.small_popup_content_bg);
							ImageView smallPopupIcon02Image = (ImageView)findViewById(R.id.small_popup_icon_02);
							TextView smallPopupTitleText = (TextView)findViewById(R.id.small_popup_title);
							TextView smallPopupTextText = (TextView)findViewById(R.id.small_popup_text);
							ImageView smallPopupOkBtnImage = (ImageView)findViewById(R.id.small_popup_ok_btn);
							ImageView smallPopupTelBtn = (ImageView)findViewById(R.id.small_popup_tel_btn);
							smallPopupBackImage.setVisibility(View.GONE);
							smallPopupIconImage.setVisibility(View.GONE);
							smallPopupCaptionText.setVisibility(View.GONE);
							smallPopupContentBgImage.setVisibility(View.GONE);
							smallPopupIcon02Image.setVisibility(View.GONE);
							smallPopupTitleText.setVisibility(View.GONE);
							smallPopupTextText.setVisibility(View.GONE);
							smallPopupOkBtnImage.setVisibility(View.GONE);
							smallPopupTelBtn.setVisibility(View.GONE);
						}
						else if (x>=(314*resolutionRatio) && y>=(196*resolutionRatio) && x<=(419*resolutionRatio) && y<=(246*resolutionRatio)) {
							// Dashes are stripped before dialing, so 12-345-6789 becomes
							// tel:123456789; ACTION_DIAL opens the dialer with the number filled
							// in rather than calling.
							if (phoneString.length()>0) {
						    	phoneString = phoneString.replaceAll("-", "");
								String toDial = "tel:" + phoneString;
								startActivity(new Intent("android.intent.action.DIAL", Uri.parse(toDial)));
							}
						}
					}
					else if (currentMode==SHOW_DETAIL_INFO) {
						// Large popup's view box: when the record has a number, pauses audio and
						// finishes with RESULT_OK and an intent carrying that number for the
						// calling activity.
						if (x>=(50*resolutionRatio) && y>=(565*resolutionRatio) && x<=(247*resolutionRatio) && y<=(658*resolutionRatio)) {
							if (contentNumString.length()>0) {
								if (isPlaying) {
									audioStreamer.getMediaPlayer().pause();
								}
									
								Uri data = Uri.parse("content://picturelist/filename");
									
								Intent result = new Intent(null, data);
								result.putExtra("rtContentNumberValue", contentNumString);
								// The title goes along only when the record is the one
								// contentNumberString names; otherwise an empty title is sent.
								if (contentNumberString.equals(contentNumString)) {
									result.putExtra("rtContentTitleValue", infoString);
								}
								else {
									result.putExtra("rtContentTitleValue", "");
								}
								
								setResult(RESULT_OK, result);
								finish();
							}
						}
						else if (x>=(235*resolutionRatio) && y>=(565*resolutionRatio) && x<=(432*resolutionRatio) && y<=(658*resolutionRatio)) { // 닫기 버튼
							// Close box, right of the view box: pauses audio, returns to NONE,
							// re-enables the map and hides every large-popup view.
							if (isPlaying) {
								audioStreamer.getMediaPlayer().pause();
							}
							currentMode = NONE;
							
							mapView = (MapView)findViewById(R.id.mapview);
							mapView.setEnabled(true);
							
							ImageView largePopupBackImage = (ImageView)findViewById(R.id.large_popup_back);
							ImageView largePopupIconImage = (ImageView)findViewById(R.id.large_popup_icon);
							TextView largePopupCaptionText = (TextView)findViewById(R.id.large_popup_caption);
							ImageView largePopupPicImage = (ImageView)findViewById(R.id.large_popup_pic);
							ImageView largePopupPicImageImage = (ImageView)findViewById(R.id.large_popup_pic_image);
							ImageView largePopupContentBgImage = (ImageView)findViewById(R.id.large_popup_content_bg);
							ImageView largePopupIcon02Image = (ImageView)findViewById(R.id.large_popup_icon_02);
							TextView largePopupTitleText = (TextView)findViewById(R.id.large_popup_title);
							ImageView largePopupTelBtnImage = (ImageView)findViewById(R.id.large_popup_tel_btn);
							TextView largePopupTextText = (TextView)findViewById(R.id.large_popup_text);
							ImageView largePopupViewBtnImage = (ImageView)findViewById(R.id.large_popup_view_btn);
							ImageView largePopupOkBtnImage = (ImageView)findViewById(R.id.large_popup_ok_btn);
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
						}
						else if (x>=(305*resolutionRatio) && y>=(360*resolutionRatio) && x<=(431*resolutionRatio) && y<=(424*resolutionRatio)) {
							// Large popup's phone box, dialed the same way as in the small popup.
							if (phoneString.length()>0) {
						    	phoneString = phoneString.replaceAll("-", "");
								String toDial = "tel:" + phoneString;
								startActivity(new Intent("android.intent.action.DIAL", Uri.parse(toDial)));
							}
						}
					}
					break;
		}
		
		// Passing every event on keeps the activity's default handling.
		return super.onTouchEvent(event);
	}
  
	/**
	 * Builds the dialog for each id; onPrepareDialog refreshes its contents before each showing.
	 * An unknown id gives null.
	 */
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
   	
		AlertDialog mDlg = null;
		
		switch (id) {
			case SHOW_INFO :
				AlertDialog dlg = new AlertDialog.Builder(this)
					.setTitle("알림")
					.setMessage(infoString)
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
				
				mDlg = dlg;
				break;
			case SHOW_DETAIL_INFO :
				// The detail dialog uses the map_detail2 layout, whose title, phone, content,
				// photo and mp3_button views onPrepareDialog fills.
				dlg = new AlertDialog.Builder(this).setView(createCustomView())
					.setPositiveButton("상세 보기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (contentNumString.length()>0) {
								if (isPlaying) {
									audioStreamer.getMediaPlayer().pause();
								}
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
							if (isPlaying) {
								audioStreamer.getMediaPlayer().pause();
							}
							dialog.dismiss();
						}
					}).setCancelable(false).create();
				// setCancelable(false) keeps the back key from closing it, so it closes through
				// its buttons.
				mDlg = dlg;
				break;
		}
		
		return mDlg;
	}
   
	/**
	 * Replaces any previous streamer with a new one tied to mp3Button and starts streaming the
	 * URL, disabling the button meanwhile; an IOException is only logged and leaves the button
	 * enabled.
	 */
	private void startStreamingAudio(String urlString) {
		try {
			if (audioStreamer != null) {
				// The old streamer is interrupted before the field is overwritten.
				audioStreamer.interrupt();
			}
			audioStreamer = new StreamingMediaPlayer(CurrentPosMapView.this, null,
					mp3Button, null, null);
			audioStreamer.startStreaming(urlString, 5208, 216);
			mp3Button.setEnabled(false);
		} catch (IOException e) {
			Log.e(getClass().getName(), "Error starting to stream audio.", e);
		}
	}

    /**
     * Fetches an image over HTTP on the calling thread, decodes it and puts it in the large
     * popup's picture view. Errors show the exception text as a toast and abort the request; the
     * client is closed on both paths.
     */
    void downloadingFile(String fileUrl) {
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        
        HttpGet getRequest = null;
        try {
        	getRequest = new HttpGet(fileUrl);
        } catch (Exception e) {
        	Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
        try { 
            final HttpResponse response  = client.execute(getRequest); 
            response.getStatusLine().getStatusCode(); 
        	final HttpEntity entity = response.getEntity();
        	if (entity != null) {
        		InputStream inputStream = null;
        		try {
        			inputStream = entity.getContent();

        			// decode a file as a Bitmap
        			BitmapFactory.Options options = new BitmapFactory.Options();
        			// inSampleSize 1 decodes every pixel, with no downscaling.
        			options.inSampleSize = 1;
        			// FlushedInputStream is wrapped around the body so skips inside the decoder
        			// reach the requested count.
        			Bitmap tempBitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);
					ImageView largePopupPicImageImage = (ImageView)findViewById(R.id.large_popup_pic_image);
					largePopupPicImageImage.setImageBitmap(tempBitmap);
				} finally {
					if (inputStream != null) {
	                    inputStream.close();
					}
					// consumeContent releases the entity after the stream is closed.
					entity.consumeContent();
				}
			}
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
            if (getRequest != null) {
            	getRequest.abort();
            }
        } finally {
            // AndroidHttpClient has to be closed once done with; finally covers both the success
            // and the failure path.
            if(client!=null) {
                // Important to close the connection
                client.close();
            }
        }
    }

    /**
     * Refreshes a dialog's contents before it is shown again: the info message, or the detail
     * views with text, photo and audio button for the current record.
     */
    protected void onPrepareDialog(int id, Dialog dlg) {
    	super.onPrepareDialog(id, dlg);
		
    	switch (id) {
		case SHOW_INFO :
			((AlertDialog) dlg).setMessage(infoString);
			break;
		case SHOW_DETAIL_INFO :
			// Pauses any playing stream before the detail views are refilled.
			if (isPlaying) {
				audioStreamer.getMediaPlayer().pause();
			}
			TextView titleView = (TextView) ((AlertDialog) dlg)
					.findViewById(R.id.title);
			titleView.setText(infoString);

			TextView phoneView = (TextView) ((AlertDialog) dlg)
					.findViewById(R.id.phone);
			phoneView.setText(phoneString);

			TextView contentView = (TextView) ((AlertDialog) dlg)
					.findViewById(R.id.content);
			contentView.setText(contentString);

			photoImageView = (ImageView) ((AlertDialog) dlg)
					.findViewById(R.id.photo);
			
			// The photo path is split at its last slash: the directory keeps the slash and the
			// file name is URL-encoded, so /img/a b.jpg becomes /img/ plus a+b.jpg.
			if (photoString.length()>0) {
	            String fileName = photoString;
	            String fileURL = photoString;
	            
	    		for (int j=(fileName.length()-1); j>-1; j--) {
	    			if (fileName.charAt(j)=='/') {
	    				fileURL = fileURL.substring(0, j+1);
	    				fileName = fileName.substring(j+1, fileName.length());
	    				break;
	    			}
	    		}
	    		
	        	String queryString = "";
	        	try {
					// File names are percent-encoded as EUC-KR bytes; if that charset were
					// unsupported the name would stay empty and only the directory would be
					// requested.
					queryString = URLEncoder.encode(fileName, "EUC-KR");
				} catch (UnsupportedEncodingException e1) {
				}

				// The download happens here, before the dialog appears.
				downloadingFile(fileURL+queryString);	
			}

			mp3Button = (Button) ((AlertDialog) dlg).findViewById(R.id.mp3_button);
			// With an mp3 path the button toggles streaming; without one it is hidden.
			if (mp3String.length()>0) {
				mp3Button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// First press starts a stream from the encoded path; the next press pauses
						// the player and clears isPlaying, so a third press starts a new stream
						// rather than resuming.
						if (!isPlaying) {
							isPlaying = true;
				            String fileName = mp3String;
				            String fileURL = mp3String;
				    		for (int j=(fileName.length()-1); j>-1; j--) {
				    			if (fileName.charAt(j)=='/') {
				    				fileURL = fileURL.substring(0, j+1);
				    				fileName = fileName.substring(j+1, fileName.length());
				    				break;
				    			}
				    		}
				    		
			            	String queryString = "";
			            	try {
				    			queryString = URLEncoder.encode(fileName, "EUC-KR");
				    		} catch (UnsupportedEncodingException e) {
				    		}

							// The encoded path is appended to a hard-coded host to form the stream
							// URL.
							startStreamingAudio("http://www.mapcontent.example"+fileURL+queryString);
						} else {
							audioStreamer.getMediaPlayer().pause();
							isPlaying = false;
						}
					}
				});
			} else {
				mp3Button.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Inflated fresh for each onCreateDialog call, with no parent; the dialog takes the view.
	 */
	private View createCustomView() {
		View row = getLayoutInflater().inflate(R.layout.map_detail2, null);
		return row;
	}

	/**
	 * One overlay of markers; updateOverlay gives each a single item. The drawable is anchored at
	 * its bottom centre, so with a caption strip that anchor point lies below the caption.
	 */
	protected class LocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> overlays;
        private Context mContext;
       	
        public LocationItemizedOverlay(Drawable defaultMarker, Context context) {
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
        
        /**
         * populate must run after each change to the list so ItemizedOverlay re-reads size and
         * createItem.
         */
        public void addOverlay(OverlayItem overlay) {
            overlays.add(overlay);
            this.populate();
         }
       	
        /**
         * Draws with the shadow flag forced off, so no marker shadow appears.
         */
        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            super.draw(canvas, mapView, false);
        }
       	
        /**
         * Handles a marker tap: F and L show the small popup with the item's snippet, other
         * categories the large popup with the record's title, content and photo. A tap returns
         * true, consuming it, even when no popup opens.
         */
        protected boolean onTap(int index) {
        	OverlayItem item = overlays.get(index);
        	
			if (!categoryString.equals("F") && !categoryString.equals("L")) {
				// The index comes back from the item title set in updateOverlay; the
				// current-location item's index lies past the record lists and fails the size
				// check.
				int listIndex = Integer.parseInt(overlays.get(index).getTitle());
				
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
					
					// The large popup opens only from NONE; a tap while a popup is up only
					// refreshes the selected-record strings.
					if (currentMode == NONE) {
						mapView = (MapView)findViewById(R.id.mapview);
						mapView.setEnabled(false);
						currentMode = SHOW_DETAIL_INFO;

						ImageView largePopupBackImage = (ImageView)findViewById(R.id.large_popup_back);
						ImageView largePopupIconImage = (ImageView)findViewById(R.id.large_popup_icon);
						TextView largePopupCaptionText = (TextView)findViewById(R.id.large_popup_caption);
						ImageView largePopupPicImage = (ImageView)findViewById(R.id.large_popup_pic);
						ImageView largePopupPicImageImage = (ImageView)findViewById(R.id.large_popup_pic_image);
						ImageView largePopupContentBgImage = (ImageView)findViewById(R.id.large_popup_content_bg);
						ImageView largePopupIcon02Image = (ImageView)findViewById(R.id.large_popup_icon_02);
						TextView largePopupTitleText = (TextView)findViewById(R.id.large_popup_title);
						ImageView largePopupTelBtnImage = (ImageView)findViewById(R.id.large_popup_tel_btn);
						TextView largePopupTextText = (TextView)findViewById(R.id.large_popup_text);
						ImageView largePopupViewBtnImage = (ImageView)findViewById(R.id.large_popup_view_btn);
						ImageView largePopupOkBtnImage = (ImageView)findViewById(R.id.large_popup_ok_btn);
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

						// The record title serves as both caption and heading.
						largePopupCaptionText.setText(infoString);
						largePopupTitleText.setText(infoString);
						largePopupTextText.setText(contentString);
						
						// Same last-slash split and encoding as onPrepareDialog; the picture
						// downloads before the tap returns.
						if (photoString.length()>0) {
				            String fileName = photoString;
				            String fileURL = photoString;
				            
				    		for (int j=(fileName.length()-1); j>-1; j--) {
				    			if (fileName.charAt(j)=='/') {
				    				fileURL = fileURL.substring(0, j+1);
				    				fileName = fileName.substring(j+1, fileName.length());
				    				break;
				    			}
				    		}
				    		
				        	String queryString = "";
				        	try {
								queryString = URLEncoder.encode(fileName, "EUC-KR");
							} catch (UnsupportedEncodingException e1) {
							}

							downloadingFile(fileURL+queryString);
							return true;
						}
					}
				}
			}
			else {
				// Same index lookup, but the text shown is the item's snippet, the address and
				// phone text built in updateOverlay.
				int listIndex = Integer.parseInt(overlays.get(index).getTitle());
				infoString = item.getSnippet();

				// The small popup opens only from NONE and only for a real record index.
				if (currentMode == NONE) {
					if (titleList.size() > listIndex) {
						mapView = (MapView) findViewById(R.id.mapview);
						mapView.setEnabled(false);
						currentMode = SHOW_INFO;
						
						ImageView smallPopupBackImage = (ImageView)findViewById(R.id.small_popup_back);
						ImageView smallPopupIconImage = (ImageView)findViewById(R.id.small_popup_icon);
						TextView smallPopupCaptionText = (TextView)findViewById(R.id.small_popup_caption);
						ImageView smallPopupContentBgImage = (ImageView)findViewById(R.id.small_popup_content_bg);
						ImageView smallPopupIcon02Image = (ImageView)findViewById(R.id.small_popup_icon_02);
						TextView smallPopupTitleText = (TextView)findViewById(R.id.small_popup_title);
						TextView smallPopupTextText = (TextView)findViewById(R.id.small_popup_text);
						ImageView smallPopupOkBtnImage = (ImageView)findViewById(R.id.small_popup_ok_btn);
						ImageView smallPopupTelBtn = (ImageView)findViewById(R.id.small_popup_tel_btn);
						smallPopupBackImage.setVisibility(View.VISIBLE);
						smallPopupIconImage.setVisibility(View.VISIBLE);
						smallPopupCaptionText.setVisibility(View.VISIBLE);
						smallPopupContentBgImage.setVisibility(View.VISIBLE);
						smallPopupIcon02Image.setVisibility(View.VISIBLE);
						smallPopupTitleText.setVisibility(View.VISIBLE);
						smallPopupTextText.setVisibility(View.VISIBLE);
						smallPopupOkBtnImage.setVisibility(View.VISIBLE);
						smallPopupTelBtn.setVisibility(View.VISIBLE);
						
						// Repeats updateOverlay's caption rules so the popup caption matches the
						// one under the marker.
						if (titleList.size() > listIndex) {
							String captionString = "";
							if (categoryString.equals("F")) {
								if (titleList.get(listIndex).length()>4) {
									String compString = titleList.get(listIndex).substring(2, 4);
									if (compString.equals("한식") || compString.equals("횟집") || compString.equals("중식") || compString.equals("기타")) {
										if (titleList.get(listIndex).length()>6) {
											captionString = titleList.get(listIndex).substring(6, titleList.get(listIndex).length());
										}
										else {
											captionString = titleList.get(listIndex);
										}
									}
									else {
										captionString = titleList.get(listIndex);
									}
								}
								else {
									captionString = titleList.get(listIndex);
								}
							}
							else if (categoryString.equals("L")) {
								if (titleList.get(listIndex).length()>4) {
									String compString = titleList.get(listIndex).substring(2, 4);
									if (compString.equals("펜션") || compString.equals("민박") || compString.equals("기타")) {
										if (titleList.get(listIndex).length()>6) {
											captionString = titleList.get(listIndex).substring(6, titleList.get(listIndex).length());
										}
										else {
											captionString = titleList.get(listIndex);
										}
									}
									else if (compString.equals("모텔")) {
										if (titleList.get(listIndex).length()>9) {
											captionString = titleList.get(listIndex).substring(9, titleList.get(listIndex).length());
										}
										else if (titleList.get(listIndex).length()>6) {
											captionString = titleList.get(listIndex).substring(6, titleList.get(listIndex).length());
										}
										else {
											captionString = titleList.get(listIndex);
										}
									}
									else {
										captionString = titleList.get(listIndex);
									}
								}
								else {
									captionString = titleList.get(listIndex);
								}
							}
							else {
								captionString = titleList.get(listIndex);
							}
							
							smallPopupCaptionText.setText(captionString);
							smallPopupTitleText.setText(titleList.get(listIndex));
						}
						else {
							smallPopupCaptionText.setText("");
							smallPopupTitleText.setText("");
						}
						smallPopupTextText.setText(infoString);
					}
					
					// phoneString is set whenever the mode was NONE, empty when the index has no
					// phone entry; the small popup's phone box dials it.
					if (phoneList.size() > listIndex) {
						phoneString = phoneList.get(listIndex);
					} else {
						phoneString = "";
					}
				}
			}
			return true;
		}
	}
	
    /**
     * Fetches the records near the current coordinate strings for the C, F and L tabs, filling the
     * record lists in the background behind a progress dialog, then redraws on the UI thread. An
     * AsyncTask runs once, so each tab tap creates a new instance.
     */
    private class loadMapInfo extends AsyncTask<String, Void, Void> {
		/**
		 * Created with the activity as context when the task object is constructed, on the UI
		 * thread.
		 */
		private ProgressDialog Dialog = new ProgressDialog(CurrentPosMapView.this);
		/**
		 * Text of the last exception from the request or the parse; a non-empty value makes
		 * onPostExecute toast it instead of redrawing.
		 */
		String errorString = "";
		
		/** 프로그래스바 보여주기 **/
		protected void onPreExecute() {
			Dialog.setMessage("지도 정보 로딩 중...");
			Dialog.show();
			// The lists are emptied here on the UI thread, before the fetch, so updateOverlay never
			// reads them while they are cleared; a failed request leaves them empty.
			// shoppingContentNumList is left alone.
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
			pointItemList.clear();

			imageList.clear();
			detailUrlList.clear();
			typeList.clear();
		}

		protected Void doInBackground(String... urls) {
			// The query carries the latest coordinate strings from the location listener or
			// checkLocation.
			String url = "http://m.mapcontent.example/app_get_search_all_list.asp?latitude="+latitudeString+"&logitude="+longitudeString;
			if (url.length() > 0) {
				String resultString = "";
				
				// Runs on the background thread, so the blocking request does not hold the UI.
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(url);
				try
				{
					// Execute the method.
					int statusCode = client.executeMethod(method);
					// A non-200 status is only logged; the body is still read and parsed.
					if (statusCode != HttpStatus.SC_OK) {
						System.err.println("Method failed: " + method.getStatusLine());
					}

					InputStream rstream = null;
					rstream = method.getResponseBodyAsStream();

					// The body is decoded with the platform's default charset.
					BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
					String line = null;
					while (true) {
						if ((line = br.readLine()) == null)
							break;
						// Lines are joined with no separator, so text values that spanned lines
						// lose their line breaks.
						resultString += line;
					}
					br.close();
				}
				catch (Exception e) {
					// Parsing below still runs, on whatever was read.
					errorString = e.toString();
				}

		        try {
			        /* get a ParserFactory */
			        XmlPullParserFactory factory =
			              XmlPullParserFactory.newInstance();
			        factory.setNamespaceAware(true);
			      
			        /* get a new XmlPullParser object from the existing factory */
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
			         } else if (eventType == XmlPullParser.START_TAG) {
			             // Tag names map to lists, such as subject to titleList, place to
			             // addressList, number to contentNumList, type to typeList and tel to
			             // phoneList; no mp3 tag is read here, so mp3List stays empty after this
			             // task.
			             if (xpp.getName().equals("subject")) {
                         	titleList.add(xpp.nextText());
                         } else if (xpp.getName().equals("place")) {
                        	 addressList.add(xpp.nextText());
                         } else if (xpp.getName().equals("number")) {
                        	 contentNumList.add(xpp.nextText());
                         } else if (xpp.getName().equals("image")) {
                        	 photoList.add(xpp.nextText());
                         } else if (xpp.getName().equals("point_item")) {
                        	 pointItemList.add(xpp.nextText());
                         } else if (xpp.getName().equals("type")) {
                        	 typeList.add(xpp.nextText());
                         } else if (xpp.getName().equals("busiType")) {
                        	 busiTypeList.add(xpp.nextText());
                         } else if (xpp.getName().equals("thema")) {
                        	 themeList.add(xpp.nextText());
                         } else if (xpp.getName().equals("upso")) {
                        	 upsoList.add(xpp.nextText());
                         } else if (xpp.getName().equals("detailUrl")) {
                        	 detailUrlList.add(xpp.nextText());
                         } else if (xpp.getName().equals("latitude")) {
                              latitudeList.add(xpp.nextText());
                         } else if (xpp.getName().equals("longitude")) {
                        	 longitudeList.add(xpp.nextText());
                         } else if (xpp.getName().equals("tel")) {
                             phoneList.add(xpp.nextText());
                         } else if (xpp.getName().equals("content")) {
                        	 contentList.add(xpp.nextText());
                         }
			         } else if (eventType == XmlPullParser.END_TAG) {
			             System.out.println("End tag "+xpp.getName());
			         } 
			         // After nextText the parser sits on the element's end tag, and next moves
			         // past it.
			         eventType = xpp.next();
			        }
			        }
		        } catch (Exception e) {
		        	// A parse error keeps every record appended before it.
		        	errorString = e.toString();
		        }
			} else {
				errorString = "non-URL";
			}
			
			return null;
		}

		/** 백그라운드 완료 후 프로그레스바 종료 **/
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			// On an error only the message is shown; the overlays stay as drawn until the next
			// poll picks up whatever was parsed.
			if (errorString.length() > 0) {
				Toast.makeText(CurrentPosMapView.this, errorString, Toast.LENGTH_LONG).show();
			} else {
				// With records, the map is cleared, zoomed to 12 and redrawn; with none, it is
				// cleared and zoomed, leaving even the current-location marker off until the next
				// one-second poll.
				if (latitudeList.size()>0 && longitudeList.size()>0) {
					mapView = (MapView) findViewById(R.id.mapview);				
				      mapView.getOverlays().clear();
				      mapController = mapView.getController();
				      mapController.setZoom(12);
					 
					updateOverlay();
				} else {
					mapView = (MapView) findViewById(R.id.mapview);				
				      mapView.getOverlays().clear();
				      mapController = mapView.getController();
				      mapController.setZoom(12);
				}
			}
		}
	}

    /**
     * Loads the records named by contentNumberString, including mp3 paths, with the same request,
     * parse and redraw flow as loadMapInfo.
     */
    private class loadShoppingMapInfo extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(CurrentPosMapView.this);
		String errorString = "";
		
		/** 프로그래스바 보여주기 **/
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
			// Unlike loadMapInfo, this clears shoppingContentNumList and leaves typeList,
			// pointItemList, imageList and detailUrlList as they are.
			shoppingContentNumList.clear();
		}

		protected Void doInBackground(String... urls) {
			
			// Same query as loadShoppingMapInfo2; only the lists filled differ.
			String url = "http://m.mapcontent.example/app_get_all_shopping_list.asp?num="+contentNumberString;
			if (url.length() > 0) {
				String resultString = "";
				
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(url);
				try
				{
					// Execute the method.
					int statusCode = client.executeMethod(method);
					if (statusCode != HttpStatus.SC_OK) {
						System.err.println("Method failed: " + method.getStatusLine());
					}

					InputStream rstream = null;
					rstream = method.getResponseBodyAsStream();

					BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
					String line = null;
					while (true) {
						if ((line = br.readLine()) == null)
							break;
						resultString += line;
					}
					br.close();
				}
				catch (Exception e) {
					errorString = e.toString();
				}

		        try {
			        /* get a ParserFactory */
			        XmlPullParserFactory factory =
			              XmlPullParserFactory.newInstance();
			        factory.setNamespaceAware(true);
			      
			        /* get a new XmlPullParser object from the existing factory */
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
			         } else if (eventType == XmlPullParser.START_TAG) {
			             if (xpp.getName().equals("subject")) {
                         	titleList.add(xpp.nextText());
                         } else if (xpp.getName().equals("number")) {
                        	 // One number value goes into both lists, keeping them aligned.
                        	 String numString = xpp.nextText();
                        	 contentNumList.add(numString);
                        	 shoppingContentNumList.add(numString);
                         } else if (xpp.getName().equals("latitude")) {
                              latitudeList.add(xpp.nextText());
                         } else if (xpp.getName().equals("longitude")) {
                        	 longitudeList.add(xpp.nextText());
                         } else if (xpp.getName().equals("place")) {
                             addressList.add(xpp.nextText());
                         } else if (xpp.getName().equals("mp3")) {
                           	 // Audio paths that the mp3 button in onPrepareDialog streams.
                           	 mp3List.add(xpp.nextText());
                         } else if (xpp.getName().equals("tel")) {
                             phoneList.add(xpp.nextText());
                         } else if (xpp.getName().equals("image")) {
                        	 photoList.add(xpp.nextText());
                         } else if (xpp.getName().equals("content")) {
                        	 contentList.add(xpp.nextText());
                         }
			         } else if (eventType == XmlPullParser.END_TAG) {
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

		/** 백그라운드 완료 후 프로그레스바 종료 **/
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			if (errorString.length() > 0) {
				Toast.makeText(CurrentPosMapView.this, errorString, Toast.LENGTH_LONG).show();
			} else {
				if (latitudeList.size()>0 && longitudeList.size()>0) {
					mapView = (MapView) findViewById(R.id.mapview);				
				      mapView.getOverlays().clear();
				      mapController = mapView.getController();
				      mapController.setZoom(12);
					 
					updateOverlay();
				} else {
					mapView = (MapView) findViewById(R.id.mapview);				
				      mapView.getOverlays().clear();
				      mapController = mapView.getController();
				      mapController.setZoom(12);
				}
			}
		}
    }
    
    /**
     * Refetches the same list but keeps only record numbers, refilling shoppingContentNumList
     * without touching the other lists or the map.
     */
    private class loadShoppingMapInfo2 extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(CurrentPosMapView.this);
		String errorString = "";
		
		/** 프로그래스바 보여주기 **/
		protected void onPreExecute() {
			Dialog.setMessage("지도 정보 로딩 중...");
			Dialog.show();
			// Emptied here on the UI thread, which reads them; the background only fills them.
			shoppingContentNumList.clear();
		}

		protected Void doInBackground(String... urls) {
			
			String url = "http://m.mapcontent.example/app_get_all_shopping_list.asp?num="+contentNumberString;
			if (url.length() > 0) {
				String resultString = "";
				
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(url);
				try
				{
					// Execute the method.
					int statusCode = client.executeMethod(method);
					if (statusCode != HttpStatus.SC_OK) {
						System.err.println("Method failed: " + method.getStatusLine());
					}

					InputStream rstream = null;
					rstream = method.getResponseBodyAsStream();

					BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
					String line = null;
					while (true) {
						if ((line = br.readLine()) == null)
							break;
						resultString += line;
					}
					br.close();
				}
				catch (Exception e) {
					errorString = e.toString();
				}

		        try {
			        /* get a ParserFactory */
			        XmlPullParserFactory factory =
			              XmlPullParserFactory.newInstance();
			        factory.setNamespaceAware(true);
			      
			        /* get a new XmlPullParser object from the existing factory */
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
			         } else if (eventType == XmlPullParser.START_TAG) {
			             // Only number tags are kept; all other elements are walked past.
			             if (xpp.getName().equals("number")) {
                        	 String numString = xpp.nextText();
                        	 shoppingContentNumList.add(numString);
                         }
			         } else if (eventType == XmlPullParser.END_TAG) {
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

		/** 백그라운드 완료 후 프로그레스바 종료 **/
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			// Nothing is redrawn on success, since the map's lists are unchanged.
			if (errorString.length() > 0) {
				Toast.makeText(CurrentPosMapView.this, errorString, Toast.LENGTH_LONG).show();
			}
		}
    }
    
    /**
     * Back leaves the screen only in NONE, returning RESULT_CANCELED; with a popup open it does
     * nothing, as the superclass is not called.
     */
    @Override
    public void onBackPressed() {
    	if (currentMode == NONE) { 
    		if (isPlaying) {
    			audioStreamer.getMediaPlayer().pause();
    		}
    		this.setResult(RESULT_CANCELED);
    		finish();
    	}
    }
    
	/**
	 * Loads the raw click sound into one prepared MediaPlayer on the music stream. If loading
	 * fails the player is set to null, and playBeepSoundAndVibrate then plays nothing.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Hardware volume keys then adjust the music stream the beep uses.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.click);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor can be closed once setDataSource has taken it.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Vibrates instead of beeping when either the ring or the music stream is at volume 0;
	 * otherwise starts the prepared beep, which BeepListener rewinds afterwards.
	 */
	private void playBeepSoundAndVibrate() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(
				AudioManager.STREAM_MUSIC);
		int ringVolume = audioManager.getStreamVolume(
				AudioManager.STREAM_RING);
		if (ringVolume==0 || volume==0) {
			if (vibrate) {
				Vibrator v = (Vibrator) getSystemService(
						VIBRATOR_SERVICE);
				v.vibrate(VIBRATE_DURATION);
			}
		}
		else {
			if (playBeep && mediaPlayer != null) {
				mediaPlayer.start();
			}
		}
	}

	/**
	 * Static, so it holds no reference to the activity.
	 */
	private static class BeepListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding to 0 lets the next start replay the beep.
			mediaPlayer.seekTo(0);
		}
	}
	
	/**
	 * Makes skip move forward by the full count unless the stream ends, for BitmapFactory's
	 * decoder.
	 */
	class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
                super(inputStream);
        }

        /**
         * Loops until n bytes are skipped. When the wrapped stream skips 0, one byte is read: -1
         * means end of stream and stops the loop, otherwise it counts as one. For n = 100, skips
         * of 60 then 0 reach 61 after that read, and the loop asks for the remaining 39.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                      final int b = read();
                      if (b < 0) {
                          break;  // we reached EOF
                      } else {
                          bytesSkipped = 1; // we read one byte
                      }
               }
                totalBytesSkipped += bytesSkipped;
            }
            // Less than n only when the end of the stream came first.
            return totalBytesSkipped;
        }
	}
}
