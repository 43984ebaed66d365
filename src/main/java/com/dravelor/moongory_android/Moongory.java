/*
 * Drives a single-activity home screen with four tabs (home, QR code, search, contact), swapping
 * layouts in place and telling taps apart by raw screen coordinates scaled for two display sizes.
 * On start, loadMainInfo fetches one XML document of QR items, notices and themes in the
 * background and downloads their images. displayMainContents then shows them and rotates themes
 * and notices every three seconds through mainHandler. Taps start other activities for scanning,
 * creating and listing QR codes, maps and details, and onActivityResult either switches tabs or
 * opens a detail screen from their results. Each result set is kept as several lists read by one
 * shared index, which lines up only when the response gives every item every field.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Moongory extends Activity {
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; UNDER_CONSTRUCTION is
	 * instead the dialog id that onCreateDialog answers. DETAIL_VIEW and QRCODE_CREATE are sent
	 * but have no case in onActivityResult, so nothing is done when they return.
	 */
	private static final int QRCODE_SCAN         = 4;
	private static final int QRCODE_CREATE       = 5;
	private static final int QRCODE_LIST         = 6;
	private static final int MAP                 = 1;  
	private static final int THEME_CATEGORY      = 2;  
	private static final int GOODS_CATEGORY      = 3;  
	private static final int DETAIL_VIEW         = 10;
	private static final int SEARCH_LOCATION     = 11;
	private static final int CURRENT_POSITION_MAP= 12;		
	private static final int UNDER_CONSTRUCTION  = 20;
    /**
     * Positions in the QR, notice and theme lists that the home screen shows; loadMainInfo resets
     * all three to 0, and the rotation in displayMainContents advances the notice and theme ones.
     */
    private int currentQRCodeItemNum = 0;
    private int currentNoticeItemNum = 0;
    private int currentThemeItemNum  = 0;
    /**
     * mHandler carries image-thread redraws to the UI thread and mainHandler carries the home
     * rotation; both are created while the activity is built on the UI thread, so their Runnables
     * run there. onDestroy empties only mainHandler.
     */
    private Handler mHandler = new Handler();
    private Handler mainHandler = new Handler();
	/**
	 * Search results, filled by searchKeyword with one entry per matching tag, so row i of the
	 * list view reads entry i of each list.
	 */
	private ArrayList<String> subjectList;
	private ArrayList<String> imageURLList;
	private ArrayList<String> numberList;
	private ArrayList<String> placeList;
	private ArrayList<String> pointItemList;
	/**
	 * Swapped for a new list at the start of each search and volatile so the image thread sees the
	 * swap and stops.
	 */
	private volatile ArrayList<Bitmap> imageList;
	private ArrayList<String> typeList;
	private ArrayList<String> busiTypeList;
	private ArrayList<String> themaList;
	private ArrayList<String> upsoList;
	private ArrayList<String> detailUrlList;
	private ArrayList<String> latitudeList;
	private ArrayList<String> longitudeList;
	private ArrayList<String> telList;	
	/**
	 * Home screen data from loadMainInfo: QR items with one downloaded bitmap per URL, notices,
	 * and themes with bitmaps downloaded from their image paths, each group kept as parallel
	 * lists.
	 */
	private ArrayList<String> qrcodeItemSeqnoList;
	private ArrayList<String> qrcodeItemNumList;
	private ArrayList<String> qrcodeItemQRCodeList;
	private ArrayList<String> qrcodeItemIdList;
	private ArrayList<String> qrcodeItemDateList;
	private ArrayList<String> qrcodeItemTitleList;
	private ArrayList<String> qrcodeItemURLList;
	private ArrayList<Bitmap> qrcodeItemImageList;
	private ArrayList<String> noticeItemNumList;
	private ArrayList<String> noticeItemTitleList;
	private ArrayList<String> noticeItemDateList;
	private ArrayList<String> noticeItemURLList;
	private ArrayList<String> themeItemNumList;
	private ArrayList<String> themeItemTitleList;
	private ArrayList<String> themeItemImageList;
	private ArrayList<Bitmap> themeItemBitmapList;
    /**
     * The list view of the last search, kept so the next search can detach its adapter before
     * clearing the lists.
     */
    private ListView list;
    /**
     * Which tab layout is shown: 0 home, 1 QR code, 2 search, 3 contact. onTouchEvent picks its
     * hit zones by it, and the rotation only redraws while it is 0.
     */
    private int     currentMode = 0;
    /**
     * Keyword that searchKeyword encodes and sends; set just before each search task starts.
     */
    private String  keywordString = "";
    /**
     * Scale from the 480-pixel-wide layout's coordinates to the screen: 1.5 for the 720-pixel
     * layouts, otherwise 1.0. Every touch zone is multiplied by it.
     */
    private double  resolutionRatio = 1.0;
    
    /**
     * The beep plays at a tenth of full volume on both channels; the vibration used when a volume
     * is muted lasts 50 ms.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 50L;
    private boolean playBeep = true;
    private boolean vibrate = true;
    private MediaPlayer mediaPlayer;
    /**
     * Rewinds the player after each beep so the next start() plays from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();
    
    /**
     * Picks the layout size from the screen, creates every list before the loading task clears and
     * fills them, prepares the beep, and starts loadMainInfo, whose completion starts the home
     * rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Check resolution
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int height = dm.heightPixels; 
        int width = dm.widthPixels;
        
        // Only these two screen sizes get the 720 layouts: 720x1280 and 800x1280 give 1.5, while a
        // 1080x1920 or 480x800 screen keeps 1.0 and uses the 480 layouts.
        if (width >= 720 && width <= 800 && height == 1280) 
        {
        	resolutionRatio = 1.5;
        }
        else if (width == 800 && height == 1232)
        {
        	resolutionRatio = 1.5;
        }
        
        if (resolutionRatio == 1.5)
            setContentView(R.layout.main5_720);	// for 720px width display
        else
            setContentView(R.layout.main5);	// for 480px width display
        
        subjectList = new ArrayList<String>();
        imageURLList = new ArrayList<String>();
        numberList   = new ArrayList<String>();
        placeList    = new ArrayList<String>();
        pointItemList  = new ArrayList<String>();
        imageList    = new ArrayList<Bitmap>();
        typeList     = new ArrayList<String>();
        busiTypeList = new ArrayList<String>();
        themaList    = new ArrayList<String>();
        upsoList     = new ArrayList<String>();
        detailUrlList= new ArrayList<String>();
        latitudeList = new ArrayList<String>();
        longitudeList= new ArrayList<String>();
        telList      = new ArrayList<String>();        	

		qrcodeItemSeqnoList  = new ArrayList<String>();
		qrcodeItemNumList    = new ArrayList<String>();
		qrcodeItemQRCodeList = new ArrayList<String>();
		qrcodeItemIdList     = new ArrayList<String>();
		qrcodeItemDateList   = new ArrayList<String>();
		qrcodeItemTitleList  = new ArrayList<String>();
		qrcodeItemURLList    = new ArrayList<String>();
		qrcodeItemImageList  = new ArrayList<Bitmap>();
		noticeItemNumList    = new ArrayList<String>();
		noticeItemTitleList  = new ArrayList<String>();
		noticeItemDateList   = new ArrayList<String>();
		noticeItemURLList    = new ArrayList<String>();
		themeItemNumList     = new ArrayList<String>();
		themeItemTitleList   = new ArrayList<String>();
		themeItemImageList   = new ArrayList<String>();
		themeItemBitmapList  = new ArrayList<Bitmap>();
        
		// Prepared once here so the first tap can beep without loading the sound.
		initBeepSound();
		
		new loadMainInfo().execute("");		
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// stops the home rotation with the screen
    	mainHandler.removeCallbacksAndMessages(null);
    }
    
	/**
	 * 화면상에서 터치에 대한 처리를 위한 메소드
	 */
    @Override
	public boolean onTouchEvent(MotionEvent event) {

		float Xpos, Ypos;

		Xpos = event.getX();
		Ypos = event.getY();

		// Only a finger going down is acted on. Zones are given in 480x800 coordinates and scaled,
		// so at 1.5 the tab bar starts at y 1072.5; unless a tab switch returns early, the event
		// still goes to the superclass.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Four 120-wide tabs along the bottom. They switch only when currentMode is above 0;
			// on home a tap in the bar enters no tab and falls through to the home zones below.
			if (Xpos >= 0 && Ypos >= 715 * resolutionRatio && Xpos <= 120 * resolutionRatio && Ypos <= 800 * resolutionRatio) {
				if (currentMode > 0) {
				    playBeepSoundAndVibrate();
				    
					if (resolutionRatio == 1.5)
					    setContentView(R.layout.main5_720);	// for 720px width display
					else
					    setContentView(R.layout.main5);	// for 480px width display
					
					currentMode = 0;					
					// Returning here keeps this touch from reaching the home zones below now that
					// currentMode is 0; the theme tile zone (x 10 to 195, y 515 to 785) overlaps
					// this tab and would open a detail screen.
					return true;
				}
			}
			else if (Xpos >= 120 * resolutionRatio && Ypos >= 715 * resolutionRatio && Xpos <= 240 * resolutionRatio && Ypos <= 800 * resolutionRatio) {
				if (currentMode > 0) {
				    playBeepSoundAndVibrate();

				    if (resolutionRatio == 1.5)
					    setContentView(R.layout.qrcode_main_720);	// for 720px width display
					else
					    setContentView(R.layout.qrcode_main);	// for 480px width display
					
					currentMode = 1;
					
					return true;
				}
			}
			else if (Xpos >= 240 * resolutionRatio && Ypos >= 715 * resolutionRatio && Xpos <= 360 * resolutionRatio && Ypos <= 800 * resolutionRatio) {
				if (currentMode > 0) {
				    playBeepSoundAndVibrate();

				    if (resolutionRatio == 1.5)
					    setContentView(R.layout.search_720);	// for 720px width display
					else
					    setContentView(R.layout.search);	// for 480px width display
	
					// setContentView creates new views, so the search button's listener is
					// attached again each time the search layout is shown; an empty keyword does
					// nothing.
					Button ok = (Button) findViewById(R.id.search);
					ok.setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View arg0) {
							EditText searchKeyword = (EditText) findViewById(R.id.keyword);
							if (searchKeyword.getText().toString().length() > 0)
							{
								keywordString = searchKeyword.getText().toString();
		
								new searchKeyword().execute("");							
							}
						}
					});
					
					currentMode = 2;
				}
			}
			else if (Xpos >= 360 * resolutionRatio && Ypos >= 715 * resolutionRatio && Xpos <= 480 * resolutionRatio && Ypos <= 800 * resolutionRatio) {
				if (currentMode > 0) {

				    playBeepSoundAndVibrate();
				    
				    if (resolutionRatio == 1.5)
					    setContentView(R.layout.contact_us_720);	// for 720px width display
					else
					    setContentView(R.layout.contact_us);	// for 480px width display
					
					currentMode = 3;					
				}
			}
			
			// Home zones, tested in order so the first match wins; at a ratio of 1.0 they are
			// plain 480x800 pixels.
			if (currentMode == 0)
			{
				if (Xpos >= 13 * resolutionRatio && Ypos >= 321 * resolutionRatio && Xpos <= 297 * resolutionRatio && Ypos <= 499 * resolutionRatio) {					
				
				    // Theme area opens the theme category screen; a tab name it returns comes back
				    // under THEME_CATEGORY.
				    Intent i = new Intent(this,ThemeCategory1.class);
	                startActivityForResult(i,THEME_CATEGORY);			
				}
				else if (Xpos >= 299 * resolutionRatio && Ypos >= 416 * resolutionRatio && Xpos <= 466 * resolutionRatio && Ypos <= 498 * resolutionRatio) {

					// The QR shortcut on home switches to the QR tab the same way the tab bar
					// does.
					playBeepSoundAndVibrate();

				    if (resolutionRatio == 1.5)
					    setContentView(R.layout.qrcode_main_720);	// for 720px width display
					else
					    setContentView(R.layout.qrcode_main);	// for 480px width display
					
					currentMode = 1;					
				}
				// main categories : 컨텐츠별 위치정보
				else if (Xpos >= 299 * resolutionRatio && Ypos >= 328 * resolutionRatio && Xpos <= 470 * resolutionRatio && Ypos <= 415 * resolutionRatio) {
				
				    // Current position map; a content number it returns opens DetailView in
				    // onActivityResult.
				    Intent i = new Intent(this,CurrentPosMapView.class);
	                startActivityForResult(i,CURRENT_POSITION_MAP);			
				}
				else if (Xpos >= 10 * resolutionRatio && Ypos >= 515.0 * resolutionRatio && Xpos <= 195 * resolutionRatio && Ypos <= 785 * resolutionRatio) {
					
					// The theme tile opens the theme now shown by the rotation; with no themes
					// loaded the tap does nothing.
					if (themeItemNumList.size() > 0)
					{
	    				Intent i = new Intent(this, DetailView.class);
	    				i.putExtra("etContentTypeValue", "1");				  
	    				i.putExtra("etContentNumberValue", String.valueOf(themeItemNumList.get(currentThemeItemNum)));
	    				i.putExtra("etCategoryNumberValue", "");
	    				i.putExtra("etInfoNumberValue", "");
	    				startActivity(i);					
					}
				}
				else if (Xpos >= 206 * resolutionRatio && Ypos >= 590.0 * resolutionRatio && Xpos <= 455 * resolutionRatio && Ypos <= 656 * resolutionRatio) {

					// The three QR rows pass an empty string so performQRCodeScan takes its index
					// path, opening the item shown in that row, currentQRCodeItemNum plus 0, 1 or
					// 2.
					performQRCodeScan("", currentQRCodeItemNum);
				}
				else if (Xpos >= 206 * resolutionRatio && Ypos >= 657.0 * resolutionRatio && Xpos <= 455 * resolutionRatio && Ypos <= 712 * resolutionRatio) {

					performQRCodeScan("", currentQRCodeItemNum + 1);
				}
				else if (Xpos >= 206 * resolutionRatio && Ypos >= 712.0 * resolutionRatio && Xpos <= 455 * resolutionRatio && Ypos <= 770 * resolutionRatio) {

					performQRCodeScan("", currentQRCodeItemNum + 2);
				}
				else if (Xpos >= 13 * resolutionRatio && Ypos >= 174 * resolutionRatio && Xpos <= 460 * resolutionRatio && Ypos <= 310 * resolutionRatio) {
					
					// The notice area opens the shown notice's URL with ACTION_VIEW, leaving it to
					// whichever app handles that link.
					if (noticeItemURLList.size() > 0) {
					    Uri uri = Uri.parse(noticeItemURLList.get(currentNoticeItemNum));
					    Intent i = new Intent(Intent.ACTION_VIEW, uri);
					    startActivity(i);	
					}
				}
				else if (Xpos >= 354 * resolutionRatio && Ypos >= 40.0 * resolutionRatio && Xpos <= 479 * resolutionRatio && Ypos <= 86 * resolutionRatio) {
					// The home search field is read before setContentView replaces it, and its
					// text is copied into the search layout's field below.
					EditText findKeyword = (EditText) findViewById(R.id.find_keyword);
					String s = findKeyword.getText().toString();

					// Open 'SEARCH' window
				    playBeepSoundAndVibrate();
				    
				    if (resolutionRatio == 1.5)
					    setContentView(R.layout.search_720);	// for 720px width display
					else
					    setContentView(R.layout.search);	// for 480px width display

					Button ok = (Button) findViewById(R.id.search);
					ok.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							EditText searchKeyword = (EditText) findViewById(R.id.keyword);
							if (searchKeyword.getText().toString().length() > 0) {
								keywordString = searchKeyword.getText().toString();

								new searchKeyword().execute("");
							}
						}
					});

					currentMode = 2;

				    // A non-empty copied keyword starts the search at once, so one tap both opens
				    // the tab and runs it.
				    EditText keyword = (EditText)findViewById(R.id.keyword);
					keyword.setText(s);			
						
					if (keyword.getText().toString().length() > 0)
					{
						keywordString = keyword.getText().toString();

						new searchKeyword().execute("");							
					}						
				}
			}
			else if (currentMode == 1)
			{
				// QR Code : SCAN
				if (Xpos >= 15 * resolutionRatio && Ypos >= 553 * resolutionRatio && Xpos <= 160 * resolutionRatio && Ypos <= 703 * resolutionRatio) {					
				
				    // QR tab buttons, three 150-wide squares in a row: scan, create and list.
				    Intent i = new Intent(this,CaptureActivity.class);
	                startActivityForResult(i,QRCODE_SCAN);			
				}
				// QR Code : CREATE
				else if (Xpos >= 165 * resolutionRatio && Ypos >= 553 * resolutionRatio && Xpos <= 315 * resolutionRatio && Ypos <= 703 * resolutionRatio) {
				
				    Intent i = new Intent(this,QRCodeCreate.class);
	                startActivityForResult(i,QRCODE_CREATE);			
				}
				// QR Code : List
				else if (Xpos >= 320 * resolutionRatio && Ypos >= 553 * resolutionRatio && Xpos <= 470 * resolutionRatio && Ypos <= 703 * resolutionRatio) {
				
				    Intent i = new Intent(this,QRCodeList.class);
	                startActivityForResult(i,QRCODE_LIST);			
				}
			}

			break;
		}
		return super.onTouchEvent(event);

	}
	
	/**
	 * Child screens report back here. Category, map and list screens may return rtMenuValue naming
	 * a tab to switch to; the scanner returns a code or asks to restart; location screens return a
	 * content number that opens DetailView.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {			
			case MAP:
			case THEME_CATEGORY:
			case GOODS_CATEGORY:
			case QRCODE_LIST:
				if (resultCode == RESULT_OK) {
					// Any menu value other than the four below leaves the current layout and mode
					// as they are.
					String menuString = data.getStringExtra("rtMenuValue");
					
					if (menuString.equals("HOME"))
					{
					    playBeepSoundAndVibrate();
					    
						if (resolutionRatio == 1.5)
						    setContentView(R.layout.main5_720);	// for 720px width display
						else
						    setContentView(R.layout.main5);	// for 480px width display

						currentMode = 0;
					}
					else if (menuString.equals("QRCODE"))
					{
					    playBeepSoundAndVibrate();
					    
						if (resolutionRatio == 1.5)
						    setContentView(R.layout.qrcode_main_720);	// for 720px width display
						else
						    setContentView(R.layout.qrcode_main);	// for 480px width display

						currentMode = 1;
					}
					else if (menuString.equals("SEARCH"))
					{
					    playBeepSoundAndVibrate();
					    
						if (resolutionRatio == 1.5)
						    setContentView(R.layout.search_720);	// for 720px width display
						else
						    setContentView(R.layout.search);	// for 480px width display

						Button ok = (Button) findViewById(R.id.search);
						ok.setOnClickListener(new View.OnClickListener() {

							public void onClick(View arg0) {
								EditText searchKeyword = (EditText) findViewById(R.id.keyword);
								if (searchKeyword.getText().toString().length() > 0)
								{
									keywordString = searchKeyword.getText().toString();
	
									new searchKeyword().execute("");							
								}
							}
						});
						
						currentMode = 2;
					}
					else if (menuString.equals("CONTACT_US"))
					{
					    playBeepSoundAndVibrate();
					    
						if (resolutionRatio == 1.5)
						    setContentView(R.layout.contact_us_720);	// for 720px width display
						else
						    setContentView(R.layout.contact_us);	// for 480px width display

						currentMode = 3;
					}					
				}
				break;
			case QRCODE_SCAN:
				if (resultCode == RESULT_OK)
				{					
					String menuString = data.getStringExtra("rtMenuValue");
					
					// RESTART reopens the scanner under the same request code, so scanning can
					// repeat. A scanned code goes on to performQRCodeScan.
					if ("RESTART".equals(menuString))
					{
		                Intent i = new Intent(this,CaptureActivity.class);
		                startActivityForResult(i,QRCODE_SCAN);			
		                
					}
					else if (data.hasExtra("SCAN_RESULT"))
						performQRCodeScan(data.getStringExtra("SCAN_RESULT"), currentQRCodeItemNum);
				}
				break;
			case SEARCH_LOCATION:
			case CURRENT_POSITION_MAP:				
				if (resultCode == RESULT_OK)
				{
					// Both location screens return the chosen content's number, opened as content
					// type 1 with no category or info number.
					String contentNumberString = data.getStringExtra("rtContentNumberValue");   
			        Intent i = new Intent(this, DetailView.class);
					i.putExtra("etContentTypeValue", "1");
					i.putExtra("etContentNumberValue", contentNumberString);
					i.putExtra("etCategoryNumberValue", "");
					i.putExtra("etInfoNumberValue", "");
					startActivityForResult(i,DETAIL_VIEW);			
				}
			
				break;
		}
	}

    /**
     * Fetches an image over HttpURLConnection and decodes it at full size; any failure returns
     * null. A malformed URL leaves myFileUrl null, so openConnection throws and the catch below
     * returns null too. Used by the search image thread.
     */
    Bitmap downloadFile(String fileUrl) {
        Bitmap bmImg = null;
        URL myFileUrl = null ;
        try { 
            myFileUrl = new URL(fileUrl); 
        } 
        catch (MalformedURLException e) { 
            e.printStackTrace(); 
        }


        try { 
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection(); 
            conn.setDoInput(true); 
            conn.connect(); 
            conn.getContentLength();
            
            InputStream is = conn.getInputStream(); 
            // decodeStream gives null when the body is not an image.
            bmImg = BitmapFactory.decodeStream(is); 
        } 
        catch (Exception e) { 
            e.printStackTrace(); 
        }
        
        return bmImg;
    } 
    
    /**
     * Only UNDER_CONSTRUCTION builds a dialog, an alert whose one button dismisses it; any other
     * id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);

        Dialog dlg = null;
        
        switch (id) {
        case UNDER_CONSTRUCTION:
            dlg = new AlertDialog.Builder(this)
                    .setTitle("알림")
                    .setMessage("준비 중입니다.")

                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            break;
     }

        return dlg;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dlg) {
        super.onPrepareDialog(id, dlg);
    }
    
    /**
     * Static, so it holds no reference to the activity; it only rewinds the finished player.
     */
    private static class BeepListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    }
    
    // initBeepSound
    private void initBeepSound() {
        // Runs only when beeping is on and no player exists yet. The click sound is read from a
        // raw resource at its offset and length; if setting it up throws IOException the player is
        // discarded, and playBeepSoundAndVibrate then stays silent.
        if (playBeep && mediaPlayer == null) {
            // play on the music stream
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
    
    // playBeepSoundAndVibrate
    private void playBeepSoundAndVibrate() {
        // Feedback for a tab change: if either the music or the ring stream is at volume 0 the
        // phone vibrates for VIBRATE_DURATION instead, otherwise the prepared click plays. For
        // example, music at 5 and ring at 0 gives a vibration, not a beep.
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);

        int streamVolume = audioService.getStreamVolume(AudioManager.STREAM_MUSIC);
        int ringVolume   = audioService.getStreamVolume(AudioManager.STREAM_RING);
        
        if (ringVolume == 0 || streamVolume == 0)
        {
            if (vibrate) {
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
        else
        {
            if (playBeep && mediaPlayer != null) {
                mediaPlayer.start();
            }
        }
    }

    // downloadingFile : downloads a theme image and adds it to themeItemBitmapList
    void downloadingFile(String fileUrl) {
        // get a HttpClient

        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");

        // getRequest stays null when HttpGet rejects the URL. The toast is posted to the UI thread
        // because this runs inside loadMainInfo's background work, and execute then throws into
        // the catch below, which records a null bitmap.
        HttpGet getRequest = null;
        
        try {  
        	getRequest = new HttpGet(fileUrl);  
        	}  
        catch(final Exception e) {  
        	runOnUiThread(new Runnable() {
        		public void run() {
        			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        		}
        	});
        	}

        try {
          // execute the request
          HttpResponse response = httpclient.execute(getRequest);
          
          // get the entity from the response
          HttpEntity entity = response.getEntity();
          // Nothing is appended when there is no entity. The status code is not checked, so
          // any body is decoded. A body that is not an image decodes to null, and that null is
          // still appended.
          if (entity != null) {
              
              InputStream inputStream = null;
              try {
                  
                  // get the contents of the entity
                  inputStream = entity.getContent();
                  BitmapFactory.Options options = new BitmapFactory.Options();
                  // Sample size 2 halves each side, so a 400x300 image decodes to 200x150 and
                  // takes a quarter of the memory.
                  options.inSampleSize = 2;
                  // decode the contents of the entity
                  Bitmap tempBitmap  = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);
                  themeItemBitmapList.add(tempBitmap);
              }   
              finally {
                  if (inputStream != null) {
                      inputStream.close();
                  }
                  // Releases the entity's content once its stream is closed, even when decoding
                  // threw.
                  entity.consumeContent();
              }
          }
        } 
        catch (final Exception e) {  
        	// A failed download adds null, which shows nothing, so the bitmaps keep the titles'
        	// positions.
        	themeItemBitmapList.add(null);
        	runOnUiThread(new Runnable() {
        		public void run() {
        			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        		}
        	});
        	if (getRequest != null)
        		getRequest.abort(); 
        }   
        finally
        {
        	if (httpclient != null) {
        		// A client is made for each call and closed here whether or not the download
        		// worked.
        		httpclient.close();
        	}
        }        
    }    
    
    /**
     * Same fetch and full-size decode as downloadFile, returning null on any failure; loadMainInfo
     * uses it for the QR item images.
     */
    Bitmap downloadFile2(String fileUrl) {
        Bitmap bmImg = null;
        URL myFileUrl = null ;
        try { 
            myFileUrl = new URL(fileUrl); 
        } 
        catch (MalformedURLException e) { 
            e.printStackTrace(); 
        }


        try { 
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection(); 
            conn.setDoInput(true); 
            conn.connect(); 
            conn.getContentLength();

            InputStream is = conn.getInputStream(); 
            bmImg = BitmapFactory.decodeStream(is); 
        } 
        catch (Exception e) { 
            e.printStackTrace(); 
        }
        
        return bmImg;
    }    
    
    /**
     * Wraps the streams handed to BitmapFactory so that skip(n) covers all n bytes unless the
     * stream ends. The wrapped stream's skip may return 0 before the end; then one byte is read to
     * tell a pause from the end of the stream.
     */
    class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;

            // Example: n is 10, the inner skip returns 4, then 0; read() gets a byte, so the total
            // is 5 and the loop asks for the remaining 5. A read of -1 stops with the count so
            // far.
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                
                if (bytesSkipped == 0L) {
                    int b = read();

                    if (b < 0) {
                        break;  // we reached EOF
                    }
                    else {
                        totalBytesSkipped++;
                    }
                }
                else {
                    totalBytesSkipped += bytesSkipped;
                }
            }

            return totalBytesSkipped;
        }
    }    

    /**
     * List adapter over subjectList, so its row count is the number of subject tags; each row also
     * reads placeList, pointItemList and imageList at the same position.
     */
    class IconicAdapter extends ArrayAdapter {
        Activity context;

        IconicAdapter(Activity context) {
            super(context, R.layout.search_list_item2, subjectList);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, choosing the 720 or 480 row layout by
            // resolutionRatio; convertView is not reused.
            LayoutInflater inflater = context.getLayoutInflater();
            View row;
            
            // 720px
            if (resolutionRatio == 1.5)
            	row = inflater.inflate(R.layout.search_list_item2_720, null);
            // 480px default
            else 
            	row = inflater.inflate(R.layout.search_list_item2, null);

            TextView keywordText = (TextView) row.findViewById(R.id.list_txt_name);
            keywordText.setText(subjectList.get(position));

            TextView incDecText = (TextView) row.findViewById(R.id.list_txt_address);
            incDecText.setText(placeList.get(position));

            TextView pointItemText = (TextView) row.findViewById(R.id.list_txt_point_item);
            pointItemText.setText(pointItemList.get(position));

            // Images arrive later from the search image thread, so a row whose bitmap is not
            // loaded yet shows none until invalidateViews redraws it.
            if (imageList.size() > position)
            {
	            ImageView eImageView = (ImageView) row.findViewById(R.id.list_image);
	            eImageView.setImageBitmap(imageList.get(position));
            }
            return (row);
        }        
    }    

	// loadMainInfo : 어플리케이션에 필요한 Main Info를 Loading 하는 모듈
    private class loadMainInfo extends AsyncTask<String, Void, Void> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute, so it covers the whole background
         * load.
         */
        private ProgressDialog Dialog = new ProgressDialog(Moongory.this);
        /**
         * errorString holds the last fetch or parse exception, and a non-empty value makes
         * onPostExecute show it instead of the home contents. parsingMode says which item kind the
         * following tags belong to: 0 none yet, 1 QR, 2 notice, 3 theme.
         */
        String errorString = "";
        int parsingMode = 0;
        
        @Override
        protected void onPreExecute() {
            Dialog.setMessage("컨텐츠 정보 로딩 중...");
            Dialog.show();
        }


        /**
         * Clears the home data and indexes, fetches the main XML, sorts its tags into the QR,
         * notice and theme lists, then downloads the theme and QR images in list order, all before
         * onPostExecute runs.
         */
        @Override
        protected Void doInBackground(String... urls) {
        	qrcodeItemSeqnoList.clear();
        	qrcodeItemNumList.clear();
        	qrcodeItemQRCodeList.clear();
        	qrcodeItemIdList.clear();
        	qrcodeItemDateList.clear();
        	qrcodeItemTitleList.clear();
        	qrcodeItemURLList.clear();
        	qrcodeItemImageList.clear();
        	noticeItemNumList.clear();
        	noticeItemTitleList.clear();
        	noticeItemDateList.clear();
        	noticeItemURLList.clear();
        	themeItemNumList.clear();
        	themeItemTitleList.clear();
        	themeItemImageList.clear();
        	themeItemBitmapList.clear();
        	
        	currentQRCodeItemNum = 0;
        	currentNoticeItemNum = 0;
        	currentThemeItemNum  = 0;
        	
            String request = "http://m.qrcs.example/app_get_moongori_main.asp";
            if (request.length() > 0)
            {
                String resultString = "";
		        HttpClient client = new HttpClient();
		        GetMethod method = new GetMethod(request);

		        try {
		        	int statusCode = client.executeMethod(method);
		        	
		    		// A non-OK status is only logged; the body is still read and parsed as if it
		    		// were the document.
		    		if (statusCode != HttpStatus.SC_OK) {
		    			System.err.println("Method failed: " + method.getStatusLine());
		  
		    		}
		    		
			    	InputStream rstream = null;
					
					// response를 InputStream 형태로 받음
					rstream = method.getResponseBodyAsStream();
					
					// InputStream 형태인 response를 BufferedReader 형태로 구현
					BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
					String line;
					
					// Lines are joined without their line breaks; the reader decodes with the
					// platform's default charset.
					while ((line = br.readLine()) != null) 
					{
						resultString += line;
					}
					br.close();
		        }
		        catch (Exception e)
		        {
		        	errorString = e.toString();
		        }
		        
		            try {
		                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		                factory.setNamespaceAware(true);
		                XmlPullParser xpp = factory.newPullParser();
		               
		                xpp.setInput( new StringReader ( resultString ) );
		                // nextText() returns an element's text and leaves the parser on its end
		                // tag, so the next() at the end of the loop moves past that element.
		                int eventType = xpp.getEventType();
		                while (eventType != XmlPullParser.END_DOCUMENT) 
		                {
		                    if(eventType == XmlPullParser.START_DOCUMENT) {
		                        System.out.println("Start document");
		                    } else if(eventType == XmlPullParser.END_DOCUMENT) {
		                        System.out.println("End document");
		                    } else if(eventType == XmlPullParser.START_TAG) {
		                    	// An item tag switches parsingMode, which stays in force until
		                    	// another item tag, so a field tag is filed under the most recent
		                    	// item kind; tags before the first item are ignored.
		                    	if (xpp.getName().equals("qrcode_item"))
		                    	{
			                        parsingMode = 1;			                            
			                    }
			                    else if (xpp.getName().equals("notice_item"))
			                    {
			                        parsingMode = 2;
			                    }
			                    else if (xpp.getName().equals("thema_item"))
			                    {
			                        parsingMode = 3;
			                    }

		                    	// Each field is appended on its own, so the lists of one kind line
		                    	// up by position only when every item carries every field. num,
		                    	// title and date exist under more than one kind and go to the list
		                    	// of the current mode.
		                    	if (parsingMode == 1) 
		                    	{
				                    if (xpp.getName().equals("seqno"))
				                    {
				                        qrcodeItemSeqnoList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("num"))
				                    {
				                        qrcodeItemNumList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("qrcode"))
				                    {
				                        qrcodeItemQRCodeList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("id"))
				                    {
				                        qrcodeItemIdList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("date"))
				                    {
				                        qrcodeItemDateList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("title"))
				                    {
				                        qrcodeItemTitleList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("url"))
				                    {
				                        qrcodeItemURLList.add(xpp.nextText());
				                    }
		                    	}
		                    	else if (parsingMode == 2)
		                    	{
		                    		if (xpp.getName().equals("num"))
				                    {
				                    	noticeItemNumList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("title"))
				                    {
				                    	noticeItemTitleList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("date"))
				                    {
				                    	noticeItemDateList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("url"))
				                    {
				                    	noticeItemURLList.add(xpp.nextText());
				                    }
		                    	}
		                    	else if (parsingMode == 3)
		                    	{
		                    		if (xpp.getName().equals("num"))
				                    {
		                    			themeItemNumList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("title"))
				                    {
				                    	themeItemTitleList.add(xpp.nextText());
				                    }
				                    else if (xpp.getName().equals("image"))
				                    {
				                    	themeItemImageList.add(xpp.nextText());
				                    }
		                    	}
		                    } else if(eventType == XmlPullParser.END_TAG) {
		                        System.out.println("End tag "+xpp.getName());
		                    }
		                    eventType = xpp.next();
		                }
		            }
		            catch (Exception e)
		            {
		            	errorString = e.toString();
		            }
            }
            else
            	errorString = "non-URL";

            // Theme images are downloaded one by one in list order, each appended to
            // themeItemBitmapList by downloadingFile, so bitmap i belongs to theme i as long as
            // each call adds one entry.
            if (themeItemImageList.size() > 0)
            {
            	for (int i = 0; i < themeItemImageList.size(); i++)
            	{
                    // Each path is split at its last '/', and only the file name after it is
                    // URL-encoded in EUC-KR while the directory part is sent as given. For
                    // example, dir/x y.jpg becomes dir/ followed by x+y.jpg.
                    String fileName = themeItemImageList.get(i);
                    String fileURL = themeItemImageList.get(i);
                	
                    // split into directory URL and file name
                    for (int j = fileName.length() - 1; j > -1; j--) 
                    {
                        if (fileName.charAt(j) == '/') {
                            fileURL  = fileURL.substring(0, j + 1);
                            fileName = fileName.substring(j + 1, fileName.length());
                            
                            break;
                        }
                    }                	
    				
    				String queryString = "";
    				
    				try
    				{
    					// If EUC-KR were not supported, queryString would stay empty and only the
    					// directory part would be requested.
    					queryString = URLEncoder.encode(fileName,"EUC-KR");
    				}
    				catch (UnsupportedEncodingException ue)
    				{
    					
    				}                
    				
    		        downloadingFile(fileURL + queryString);
            	}
            }
            
            if (qrcodeItemURLList.size() > 0)
            {
            	for (int i = 0; i < qrcodeItemURLList.size(); i++)
            	{
			        // A failed download adds null, which shows nothing, so qrcodeItemImageList
			        // keeps the positions of qrcodeItemURLList and the title list.
			        Bitmap bm = downloadFile2(qrcodeItemURLList.get(i));
			        qrcodeItemImageList.add(bm);
            	}
            }
            
            return null;
        }

        /**
         * Runs on the UI thread. An error shows a toast and skips displayMainContents, so the home
         * rotation does not start; otherwise this first display also starts the 3-second rotation.
         */
        @Override
        protected void onPostExecute(Void unused) {
            try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
            if (errorString.length() > 0)
            {
            	Toast.makeText(Moongory.this, errorString, Toast.LENGTH_LONG).show();	
            }
            else
            {            			
            	displayMainContents();
            }
        }
    }    
    
    /**
     * Fills the home layout with the current theme, the three QR items from currentQRCodeItemNum,
     * and the current notice. It then schedules itself again after 3000 ms, so one call starts an
     * endless 3-second refresh. It needs at least one theme title and bitmap, and one notice title
     * and date; a QR row past the last QR item stays empty.
     */
    public void displayMainContents()
    {     	            		
    	// Other tab layouts lack these views, so filling is skipped while they are shown; the
    	// rescheduling below still happens, so the rotation picks up again once home is back.
    	if (currentMode == 0)
    	{
            TextView themeTitle = (TextView) findViewById(R.id.theme_title);
            ImageView themeReplyImage = (ImageView) findViewById(R.id.theme_image);

            themeTitle.setText(themeItemTitleList.get(currentThemeItemNum));
            // themeItemBitmapList is read at the same index as the titles; a null bitmap clears
            // the image view.
            themeReplyImage.setImageBitmap(themeItemBitmapList.get(currentThemeItemNum));
    
            TextView qrReplyTitle1 = (TextView) findViewById(R.id.qr_reply_title1);
            ImageView qrReplyImage1 = (ImageView) findViewById(R.id.qr_reply_image1);
            TextView qrReplyTitle2 = (TextView) findViewById(R.id.qr_reply_title2);
            ImageView qrReplyImage2 = (ImageView) findViewById(R.id.qr_reply_image2);
            TextView qrReplyTitle3 = (TextView) findViewById(R.id.qr_reply_title3);
            ImageView qrReplyImage3 = (ImageView) findViewById(R.id.qr_reply_image3);
            
            // A row past the last QR item stays empty.
            int qrCount = qrcodeItemTitleList.size();
            // Example: with 2 QR items and currentQRCodeItemNum at 0, rows 1 and 2 get items 0 and
            // 1, and row 3 is blank with no image.
            qrReplyTitle1.setText(qrCount > currentQRCodeItemNum ? qrcodeItemTitleList.get(currentQRCodeItemNum) : "");
            qrReplyTitle2.setText(qrCount > currentQRCodeItemNum + 1 ? qrcodeItemTitleList.get(currentQRCodeItemNum + 1) : "");
            qrReplyTitle3.setText(qrCount > currentQRCodeItemNum + 2 ? qrcodeItemTitleList.get(currentQRCodeItemNum + 2) : "");
            // qrcodeItemImageList gets one entry per QR URL, so reading it at a title's index
            // relies on titles and URLs coming in pairs.
            qrReplyImage1.setImageBitmap(qrCount > currentQRCodeItemNum ? qrcodeItemImageList.get(currentQRCodeItemNum) : null);
            qrReplyImage2.setImageBitmap(qrCount > currentQRCodeItemNum + 1 ? qrcodeItemImageList.get(currentQRCodeItemNum + 1) : null);
            qrReplyImage3.setImageBitmap(qrCount > currentQRCodeItemNum + 2 ? qrcodeItemImageList.get(currentQRCodeItemNum + 2) : null);
    
            TextView noticeTitle = (TextView) findViewById(R.id.notice_title);
            TextView noticeDate  = (TextView) findViewById(R.id.notice_date);
    
            noticeTitle.setText(noticeItemTitleList.get(currentNoticeItemNum));
            noticeDate.setText(noticeItemDateList.get(currentNoticeItemNum));

    	}        
    	
        // rotate theme and notice items every 3 seconds, on mainHandler, which onDestroy empties.
        // The Runnable runs on the UI thread, where the activity created mainHandler.
        mainHandler.postDelayed(new Runnable() {
            public void run() {
            	// Indexes move only while home is shown, so a tab switch freezes them until home
            	// returns.
            	if (currentMode == 0)
            	{
        		
	            	// Wraps to the start after the last item: with 3 themes the index goes 0, 1,
	            	// 2, 0. An empty list gives size() - 1 = -1, so the index stays 0.
	            	if (currentThemeItemNum < themeItemTitleList.size() - 1)
	                {
	            		currentThemeItemNum++;
	                }
	                else
	                {
	            		currentThemeItemNum = 0;                	
	                }   		
	            	
	                if (currentNoticeItemNum < noticeItemTitleList.size() - 1)
	                {
	                	currentNoticeItemNum++;
	                }
	                else
	                {
	                	currentNoticeItemNum = 0;                	
	                }           
            	}
                
            	// Each run posts the next one, so one call keeps a single 3-second chain alive
            	// until onDestroy removes it; a second call would start a second chain and double
            	// the rate.
            	displayMainContents();
            }
        }, 3000);
    }
    
    /**
     * Routes a scanned or listed QR code to a detail screen. Only a urlString longer than 58
     * characters is parsed. Anything shorter, including the empty string the home screen passes,
     * opens QRCodeItemView for the item at index, when there is an item at index.
     */
    public void performQRCodeScan(String urlString, int index)
    {
		// 58 is the length of each fixed prefix compared below, each ending in num=; the rest of
		// the string holds the content number and any further parameters.
		if (urlString.length() > 58)
		{
	    	String firstURL = "";
	    	String secondURL = "";

	    	firstURL = urlString.substring(0, 58);
	    	secondURL = urlString.substring(58, urlString.length());

			// cnt is 1 plus the number of '=' after the prefix, which is the count of parameters
			// including num; for example 123&cat=45&info_num=6 gives 3.
			int cnt = 1;
			
	    	// count parameters
	    	
	    	for (int i = 0; i < secondURL.length(); i++)
			{
				if (secondURL.charAt(i) == '=')
				{
					cnt++;
				}
			}
	    	
	    	// The first two prefixes open content type 1 with an optional category and info
	    	// number, the third opens content type 3, and a long string matching none of them does
	    	// nothing.
	    	if (firstURL.equals("http://www.qrcs.example/moongori/goods/popuplist1.asp?num=") ||
	    		firstURL.equals("http://www.qrcs.example/moongori/goods/popuplist2.asp?num="))
	    	{
	    		String contentNumberString = "";
	    		String currentCategoryNumber = "";
	    		String currentInfoNumber = "";
	    		String grandparentCategoryNumber = "";
	    		String grandgrandparentCategoryNumber = "";
	    		String infoNumberParameter = "";
	
	    		// Splits at the first '&': the content number before it, the remaining parameters
	    		// after it. Example: 123&cat=45&info_num=6 gives 123 and cat=45&info_num=6.
	    		String strName = secondURL;
	    		
	    		for (int i = 0; i < strName.length(); i++)
	    		{
	    			if (strName.charAt(i) == '&')
	    			{
	    				grandgrandparentCategoryNumber = 
	    						strName.substring(i + 1, strName.length());
	    				strName = strName.substring(0, i);
	    				break;
	    			}
	    		}

	    		// With three or more parameters the remainder is split again at its first '&',
	    		// here into cat=45 and info_num=6.
	    		if (cnt > 2)
	    		{
		    		for (int i = 0; i < grandgrandparentCategoryNumber.length(); i++)
		    		{
		    			if (grandgrandparentCategoryNumber.charAt(i) == '&')
		    			{
		    				grandparentCategoryNumber = 
		    						grandgrandparentCategoryNumber.substring(i + 1, grandgrandparentCategoryNumber.length());
		    				grandgrandparentCategoryNumber = grandgrandparentCategoryNumber.substring(0, i);
		    				break;
		    			}
		    		}
	    		}

	    		// With four, the second piece is split once more: 123&cat=45&x=1&info_num=6 leaves
	    		// x=1 in grandparentCategoryNumber and info_num=6 in infoNumberParameter.
	    		if (cnt > 3)
	    		{
		    		for (int i = 0; i < grandparentCategoryNumber.length(); i++)
		    		{
		    			if (grandparentCategoryNumber.charAt(i) == '&')
		    			{
		    				infoNumberParameter = 
		    						grandparentCategoryNumber.substring(i + 1, grandparentCategoryNumber.length());
		    				grandparentCategoryNumber = grandparentCategoryNumber.substring(0, i);
		    				break;
		    			}
		    		}
	    		}

	    		// A piece is used only when it starts with the expected name and has a value after
	    		// it, so cat=45 gives category 45 while a bare cat= is ignored. An info_num= found
	    		// in infoNumberParameter overrides one from the third position.
	    		if (grandgrandparentCategoryNumber.length() > 4)
	    		{
		    		String catString = grandgrandparentCategoryNumber.substring(0, 4);
	
		    		if (catString.equals("cat="))
		    			currentCategoryNumber = grandgrandparentCategoryNumber.substring(4, grandgrandparentCategoryNumber.length());
	    		}
	    		
	    		if (grandparentCategoryNumber.length() > 9)
	    		{
		    		String infoNumString = grandparentCategoryNumber.substring(0, 9);
	
		    		if (infoNumString.equals("info_num="))
		    			currentInfoNumber = grandparentCategoryNumber.substring(9, grandparentCategoryNumber.length());
	    		}	    		

	    		if (infoNumberParameter.length() > 9)
	    		{
		    		String infoNumString = infoNumberParameter.substring(0, 9);
	
		    		if (infoNumString.equals("info_num="))
		    			currentInfoNumber = infoNumberParameter.substring(9, infoNumberParameter.length());
	    		}	    		
	    		
    			contentNumberString = strName;
	    		
				Intent i = new Intent(this, DetailView.class);
				i.putExtra("etContentTypeValue", "1");
				i.putExtra("etContentNumberValue", contentNumberString);
				i.putExtra("etCategoryNumberValue", currentCategoryNumber);
				i.putExtra("etInfoNumberValue", currentInfoNumber);
				startActivity(i);
	    	}
	    	else if (firstURL.equals("http://www.qrcs.example/moongori/goods/popuplist3.asp?num="))
	    	{
	    		// Only the number before the first '&' is kept for content type 3; other
	    		// parameters are not passed on.
	    		String contentNumberString = "";
	    		String strName = secondURL;
	    		
	    		for (int i = 0; i < strName.length(); i++)
	    		{
					if (strName.charAt(i) == '&')
					{
						strName.substring(i + 1, strName.length());
						strName = strName.substring(0, i);
						break;
					}
	    		}
	    		
	    		contentNumberString = strName;

				Intent i = new Intent(this, DetailView.class);
				i.putExtra("etContentTypeValue", "3");
				i.putExtra("etContentNumberValue", contentNumberString);
				i.putExtra("etCategoryNumberValue", "");
				i.putExtra("etInfoNumberValue", "");
				startActivity(i);
	    	}
		}
		else if (index < qrcodeItemIdList.size())
		{
			// Short strings, including the empty one from the home rows, open the QR item at index
			// using the id, QR code and sequence lists, which must line up by position; an index
			// past the last id does nothing.
			Intent i = new Intent(this, QRCodeItemView.class);
			i.putExtra("etIdValue", qrcodeItemIdList.get(index));
			i.putExtra("etQrCodeValue", qrcodeItemQRCodeList.get(index));
			i.putExtra("etSeqNoValue", qrcodeItemSeqnoList.get(index));			
			i.putExtra("etDirectURLValue", "");			
			startActivity(i);			
		}	
    }    
    
    // searchKeyword : 키워드검색과 관련된 서비스 관련 액티비티 메소드		
    // searchKeyword : 사용자가 입력한 키워드를 RESTFUL 기반으로 xml형태로 받아오는 메소드
    private class searchKeyword extends AsyncTask<String, Void, Void> {
        /**
         * Progress dialog for the search; onPostExecute returns early, binding nothing, if
         * dismissing it throws.
         */
        private ProgressDialog Dialog = new ProgressDialog(Moongory.this);
        /**
         * Set only when UTF-8 encoding fails; network and parse failures are swallowed, so they
         * show as an empty or partial list rather than a message.
         */
        private String errorString = "";
        
        @Override
        protected void onPreExecute() {
            Dialog.setMessage("검색 중...");
            Dialog.show();
            
    		// Cleared here on the UI thread, with the list's adapter let go, so a new search
    		// replaces the previous results while the list reads none of them.
    		if (list != null)
    			list.setAdapter(null);
    		subjectList.clear();
    		imageURLList.clear();
    		numberList.clear(); 
    		placeList.clear();
    		pointItemList.clear();
    		// a new list, so an image thread still running for the previous search fills its own
    		imageList = new ArrayList<Bitmap>();
    		typeList.clear();
    		busiTypeList.clear();
    		themaList.clear();    
    		upsoList.clear();    
    		detailUrlList.clear();    
    		latitudeList.clear();
    		longitudeList.clear();
    		telList.clear();    
        }


        /**
         * Encodes the keyword, requests the search XML and appends each recognised tag's text to
         * its list in document order, with no item boundaries; positions match across lists only
         * when every result has every tag.
         */
        @Override
        protected Void doInBackground(String... urls) {

    		String keywordURLString = "";
    		
    		try
    		{
    			// Form encoding turns a space into + and any character other than letters, digits
    			// and . - * _ into %XX bytes, so a b becomes a+b.
    			keywordURLString = URLEncoder.encode(keywordString,"UTF-8");
    		}
    		catch (UnsupportedEncodingException ue)
    		{
    			errorString = ue.toString();
    		}
    		
            String request = "http://m.qrcs.example/app_get_search_all_list.asp?kw=" + keywordURLString;
            String resultString = "";
	        HttpClient client = new HttpClient();
	        GetMethod method = new GetMethod(request);
	        
	        try {
	            int statusCode = client.executeMethod(method);
	        	// As in loadMainInfo, a non-OK status is only logged and the body is parsed
	        	// anyway.
	        	if (statusCode != HttpStatus.SC_OK) {
	    			System.err.println("Method failed: " + method.getStatusLine());
	  
	    		}
	        	
			    InputStream rstream = null;
					
					// response를 InputStream 형태로 받음
				rstream = method.getResponseBodyAsStream();
					
					// InputStream 형태인 response를 BufferedReader 형태로 구현
					BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
					String line;
					
					while ((line = br.readLine()) != null) 
					{
						resultString += line;
					}
					br.close();
	        }
	        catch (Exception e)
	        {
	        }
	        
	            try {
	                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	                factory.setNamespaceAware(true);
	                XmlPullParser xpp = factory.newPullParser();
	               
	                xpp.setInput( new StringReader ( resultString ) );
	                int eventType = xpp.getEventType();
	                
	                while (eventType != XmlPullParser.END_DOCUMENT) {
	                    if(eventType == XmlPullParser.START_DOCUMENT) {
	                        System.out.println("Start document");
	                    } else if(eventType == XmlPullParser.END_DOCUMENT) {
	                        System.out.println("End document");
	                    } else if(eventType == XmlPullParser.START_TAG) {
	                        // Tag names are matched regardless of nesting, so any element with one
	                        // of these names anywhere in the document adds an entry.
	                        if (xpp.getName().equals("subject")) {
	                            subjectList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("place")) {
	                            placeList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("number")) {
	                            numberList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("image")) {
	                            imageURLList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("point_item")) {
	                            pointItemList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("type")) {
	                            typeList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("busiType")) {
	                            busiTypeList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("thema")) {
	                            themaList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("upso")) {
	                        	upsoList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("detailUrl")) {
	                        	detailUrlList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("latitude")) {
	                        	latitudeList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("longitude")) {
	                        	longitudeList.add(xpp.nextText());
	                        } else if (xpp.getName().equals("tel")) {
	                        	telList.add(xpp.nextText());
	                        }
	                    } else if(eventType == XmlPullParser.END_TAG) {
	                        System.out.println("End tag "+xpp.getName());
	                    }
	                    eventType = xpp.next();
	                }
	            }
	            catch (Exception e)
	            {
	            }

            return null;
        }

        /**
         * Binds the results to the list in the current layout, which must be the search layout for
         * R.id.list to exist, then starts loading row images.
         */
        @Override
        protected void onPostExecute(Void unused) {
            try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
            
            if (errorString.length() > 0)
            {
            	Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();	
            }
            else
            {            
	        	list = (ListView) findViewById(R.id.list);
	        	IconicAdapter iAdapter = new IconicAdapter(Moongory.this);
	        	list.setAdapter(iAdapter);
	        	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        		public void onItemClick(AdapterView<?> arg0, View arg1,
	        				int arg2, long arg3) 
	        		{
	        			// Type C results open DetailView by number; all others open QRCodeMap with
	        			// the location fields at the same position, and a content number it
	        			// returns comes back under SEARCH_LOCATION to open a detail screen.
	        			if (typeList.get(arg2).equals("C"))
	        			{
	        				Intent i = new Intent(Moongory.this, DetailView.class);
	        				i.putExtra("etContentTypeValue", "1");
	        				i.putExtra("etContentNumberValue", numberList.get(arg2));
	        				i.putExtra("etCategoryNumberValue", "");
	        				i.putExtra("etInfoNumberValue", "");
	        				startActivityForResult(i,DETAIL_VIEW);
	        			}
	        			else		// any type other than "C"
	        			{
	        				Intent i = new Intent(Moongory.this, QRCodeMap.class);
	        				i.putExtra("etTitleValue", subjectList.get(arg2));
	        				i.putExtra("etLatitudeValue", latitudeList.get(arg2));
	        				i.putExtra("etLongitudeValue", longitudeList.get(arg2));
	        				i.putExtra("etPlaceValue", placeList.get(arg2));
	        				i.putExtra("etTelValue", telList.get(arg2));
	        				i.putExtra("etBusiTypeValue", busiTypeList.get(arg2));
	        				i.putExtra("etThemaValue", themaList.get(arg2));
	        				i.putExtra("etUpsoValue", upsoList.get(arg2));
	        				startActivityForResult(i,SEARCH_LOCATION);
	        			}
	        		}
	        	});
	        	
	    		// Images load off the UI thread in result order, one entry a row. "C" entries are
	    		// downloaded, "T", "S", "F" and "L" use bundled icons; a failed download and other
	    		// types add null, which shows nothing.
	    		// The thread stops once another search has begun.
	    		final ArrayList<Bitmap> images = imageList;
	    		new Thread(new Runnable() {
					public void run() {
			            // The loop stops as soon as a newer search has replaced imageList, since
			            // images then no longer matches it; each iteration adds one entry, so
			            // image i stays on row i, and typeList is read at the same index as
			            // imageURLList.
			            for (int i = 0; i < imageURLList.size() && images == imageList; i++)
			            {
			            	if (typeList.get(i).equals("C"))
			            	{
					            try {
					    	        Bitmap bm = downloadFile(imageURLList.get(i));
					    	        images.add(bm);
					    	        
					    	        if (bm != null)
					    	        {
	
					    	            // A successful download posts a redraw to the UI thread
					    	            // through mHandler, since list views may only be touched
					    	            // there; rows then pick up the new bitmap in getView.
					    	            mHandler.post(new Runnable() {
											public void run() {
												list.invalidateViews();
											}
	
					    	            });
					    	        }
					            } catch (Exception e) {
					            	images.add(null);
					            }
			            	}
			            	else if (typeList.get(i).equals("T"))
			            	{
			                    // Bundled icons by type: T map_icon4, S map_icon2, F map_icon1, L
			                    // map_icon3; each is taken from its drawable resource.
			                    BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon4);
			                    
			                    images.add(d.getBitmap());			                    
			            	}
			            	else if (typeList.get(i).equals("S"))
			            	{
			                    BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon2);
			                    
			                    images.add(d.getBitmap());			                    
			            	}
			            	else if (typeList.get(i).equals("F"))
			            	{
			                    BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon1);
			                    
			                    images.add(d.getBitmap());			                    
			            	}
			            	else if (typeList.get(i).equals("L"))
			            	{
			                    BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon3);
			                    
			                    images.add(d.getBitmap());			                    
			            	}
			            	else
			            	{
			            		images.add(null);
			            	}
			            }
					}
	            }).start();			
            }
        }
    }            
}
