/*
 * Shows one category page: a list of category names with counts, plus a rotating, clickable banner
 * image, both loaded from a web service in the background. onCreate picks a layout and a scale
 * factor from the screen size, then starts loadThemeCategoryInfo. That task fills the shared item
 * and banner lists from an XML reply and downloads each banner bitmap; onPostExecute then binds
 * the list adapter and starts the banner loop. Taps on fixed screen areas, scaled by
 * resolutionRatio, finish the screen with an rtMenuValue result, and onActivityResult passes the
 * same values on when they come back from ThemeCategory2. Helpers that copy a bundled SQLite file
 * and filter its theme rows by the selected levels are kept alongside.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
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

public class ThemeCategory1 extends Activity {
	
	/**
	 * DB_PATH + DB_NAME is the file that checkDataBase opens, copyDataBase writes and loadData
	 * reads; the asset with the same name is the copy source.
	 */
	private static String DB_PATH = "/sdcard/";
	private static String DB_NAME = "moongory.sqlite";
	
	/**
	 * Parallel lists filled by loadData, one entry per kept theme row, so index i in each list
	 * refers to the same row; listcount counts those rows.
	 */
	private ArrayList<Integer> bigList;
	private ArrayList<Integer> middleList;
	private ArrayList<Integer> smallList;
	private ArrayList<String>  titleList;
	private ArrayList<Integer> noviewList;
	private int listcount = 0;;
	
	private int currentPos = 0;
	
	/**
	 * Index into bannerBitmapList of the banner on screen; the timer in displayAdContents advances
	 * it, and the banner click listener reads it to pick the matching bannerNumList entry.
	 */
	private int currentAdItemNum = 0;
	
	/**
	 * Filled by the parsing task in document order. Item lists feed the adapter and the row click;
	 * banner lists hold image paths, link numbers and decoded bitmaps. Entries line up by position
	 * only when each item or banner element carries every one of its child tags.
	 */
	private ArrayList<String> itemBigList = new ArrayList<String>();
	private ArrayList<String> itemMiddleList = new ArrayList<String>();
	private ArrayList<String> itemSmallList = new ArrayList<String>();
	private ArrayList<String> itemNameList = new ArrayList<String>();
	private ArrayList<String> itemCountList = new ArrayList<String>();
	private ArrayList<String> bannerImageList = new ArrayList<String>();
	private ArrayList<String> bannerURLList = new ArrayList<String>();
	private ArrayList<String> bannerNumList = new ArrayList<String>();
	/**
	 * One entry per banner download that throws or decodes; a download that throws adds null in
	 * its place.
	 */
	private ArrayList<Bitmap> bannerBitmapList = new ArrayList<Bitmap>();
	private ArrayList<Integer> indexList = new ArrayList<Integer>();
	// turns the banners; onDestroy empties it
	private Handler mHandler = new Handler();
	
	private ListView list;
	
	/**
	 * Current level selection, where -1 means not chosen: with selectBig unset loadData keeps
	 * top-level rows, with only selectMedium unset it keeps middle rows under selectBig, otherwise
	 * small rows under both.
	 */
	private int selectBig = -1;
	private int selectMedium = -1;
	private int selectSmall = -1;
	
	/**
	 * 1.5 on the larger screens detected in onCreate, otherwise 1; it scales the touch rectangles
	 * and picks the _720 layouts for the screen and its rows.
	 */
	private double resolutionRatio = 1;
	
	private static final int MAP = 1;
	/**
	 * Request code for ThemeCategory2, matched again in onActivityResult; MAP has the same value.
	 */
	private static final int SEARCH_LIST = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;
        
        // Any width from 720 to 800 with a height above 1200 gets 1.5, so 800x1232 matches both
        // the second and third tests; a 480x800 screen keeps 1.
        if(deviceWidth >= 720 && deviceWidth <= 800 && deviceHeight == 1280) {  
        	resolutionRatio = 1.5;
    	} else if(deviceWidth == 800 && deviceHeight == 1232) {
    		resolutionRatio = 1.5;
    	} else if(deviceWidth >= 720 && deviceWidth <= 800 && deviceHeight > 1200) {
        	resolutionRatio = 1.5;
        }
		
		if(resolutionRatio == 1.5)
			setContentView(R.layout.theme_category1_720);
    	else
    		setContentView(R.layout.theme_category1);
	
		
		// The list and banner are wired only in onPostExecute, so they stay empty until the task
		// ends; doInBackground never reads the passed string.
		new loadThemeCategoryInfo().execute("");
    }
    
	/**
	 * Returns true only when the file opens read-only; an SQLiteException leaves checkDB null,
	 * giving false.
	 */
	private boolean checkDataBase(){
		
	    SQLiteDatabase checkDB = null;
	 
	    try{
	    	checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	    }catch(SQLiteException e){
	 	//database does't exist yet.	
	    }
	 
	    if(checkDB != null){
	 	checkDB.close();
	    }
	 
	    return checkDB != null ? true : false;
	}
		
	/**
	 * Copies the bundled asset in 1 KB chunks to DB_PATH, replacing any file already there; the
	 * loop ends when read returns -1 at end of stream.
	 */
	private void copyDataBase() throws IOException{
		
	    InputStream myInput = getAssets().open(DB_NAME);
	 
	    String outFileName = DB_PATH + DB_NAME;
	    
	    OutputStream myOutput = new FileOutputStream(outFileName);
	    
	    byte[] buffer = new byte[1024];
	    int length;
	    while ((length = myInput.read(buffer))>0){
	 		myOutput.write(buffer, 0, length);
	    }
	 
	    myOutput.flush();
	    myOutput.close();
	    myInput.close();
	}
	
	public void createDataBase() throws IOException{
	 	try {
	 		copyDataBase();
	 	}
	 	catch (IOException e) {
	 		// A copy failure leaves as an IOException, which the caller's handler reports.
	 		throw new IOException("Error copying database");
	 	}
	}
	
	/**
	 * Copies the database file again on every call, then reads every row of "theme" and keeps
	 * those that fit the current selection level; any error shows a toast and leaves the lists as
	 * filled so far.
	 */
	public void loadData() {
		/*
		 * 데이터를 Load 하는 함수 
		 */
		
		try {
			createDataBase();
		} catch (IOException ioe) {
			Toast.makeText(this, "DB 파일을 생성할 수 없습니다.", Toast.LENGTH_LONG).show();
		}

		// Reset before refilling so the count matches only this pass.
		listcount = 0;

		try {

			SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,
					null, SQLiteDatabase.OPEN_READONLY);

			String[] FROM = { "*" };
			String ORDERBY = null;

			Cursor c = db.query("theme", FROM, null, null, null, null, ORDERBY);
			startManagingCursor(c);

			// ArrayList를 초기화 한다.
			bigList.clear();
			middleList.clear();
			smallList.clear();
			titleList.clear();
			noviewList.clear();

			// Columns are read by position: 0 big, 1 middle, 2 small, 3 title, 4 noview, and a row
			// with non-zero noview is never kept. With selectBig 3 and selectMedium -1, row
			// (3,2,0,t,0) is kept, while (3,2,5,t,0) and (4,1,0,t,0) are not.
			while (c.moveToNext()) {
				/*
				 * 한개의 레코드 추출 컬럼의 순서를 지정하여 정수타입으로 값을 가져온다.
				 */

				int cBig = c.getInt(0);
				int cMiddle = c.getInt(1);
				int cSmall = c.getInt(2);
				String cTitle = c.getString(3);
				int cNoview = c.getInt(4);

				// 대분류 선택 페이지
				if (selectBig == -1) {
					if (cMiddle == 0 && cSmall == 0 && cNoview == 0) {
						bigList.add(cBig);
						middleList.add(cMiddle);
						smallList.add(cSmall);
						titleList.add(cTitle);
						noviewList.add(cNoview);
						listcount++;
					}
				} 
				// 중분류 선택 페이지
				else if (selectMedium == -1) {
					if (cBig == selectBig && cMiddle != 0 && cSmall == 0
							&& cNoview == 0) {
						bigList.add(cBig);
						middleList.add(cMiddle);
						smallList.add(cSmall);
						titleList.add(cTitle);
						noviewList.add(cNoview);
						listcount++;
					}
				}
				// 소분류 선택 페이지
				else {
					if (cBig == selectBig && cMiddle == selectMedium
							&& cSmall != 0 && cNoview == 0) {
						bigList.add(cBig);
						middleList.add(cMiddle);
						smallList.add(cSmall);
						titleList.add(cTitle);
						noviewList.add(cNoview);
						listcount++;
					}
				}
			}

			if (db != null)
				db.close();

		} catch (Exception e) {
			Toast.makeText(this, "ERROR IN CODE:" + e.toString(),
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Rectangles are written for the base layout and multiplied by resolutionRatio; at 1.5 the
		// back area spans x 0..165 and y 60..162.
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				
				// 뒤로 이동 버튼
				if( x>=0 && y>=(40*resolutionRatio) && x<=(110*resolutionRatio) && y<=(108*resolutionRatio) ) {
	    			finish();
	    		}
				// 하단 메뉴바 이동 (홈)
				else if( x>=0 && y>=(715*resolutionRatio) && x<=(120*resolutionRatio) && y<=(839*resolutionRatio) ) {
					Uri uri = Uri.parse("content://menu/home");
					Intent intent = new Intent(null, uri);
					intent.putExtra("rtMenuValue", "HOME");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				// 하단 메뉴바 이동 (QRCode)
				else if( x>=120*resolutionRatio && y>=(715*resolutionRatio) && x<=(240*resolutionRatio) && y<=(839*resolutionRatio) ) {
					Uri uri = Uri.parse("content://menu/qrcode");
					Intent intent = new Intent(null, uri);
					intent.putExtra("rtMenuValue", "QRCODE");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				// 하단 메뉴바 이동 (검색)
				else if( x>=(240*resolutionRatio) && y>=(715*resolutionRatio) && x<=(360*resolutionRatio) && y<=(839*resolutionRatio) ) {
					Uri uri = Uri.parse("content://menu/search");
					Intent intent = new Intent(null, uri);
					intent.putExtra("rtMenuValue", "SEARCH");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				// 하단 메뉴바 이동 (Contact.Us)
				else if( x>=(360*resolutionRatio) && y>=(715*resolutionRatio) && x<=(480*resolutionRatio) && y<=(839*resolutionRatio) ) {
					Uri uri = Uri.parse("content://menu/contac_us");
					Intent intent = new Intent(null, uri);
					intent.putExtra("rtMenuValue", "CONTACT_US");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
	    		
				break;
			
			case MotionEvent.ACTION_MOVE:
				break;
			
			case MotionEvent.ACTION_UP:
				break;			
		}
		
		// Every event is still passed to the superclass, so the return value is the Activity
		// default.
		return super.onTouchEvent(event);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Relays the child's menu choice upward with the same URI and extra, so one tab tap deep
        // in the flow unwinds each screen in turn. RESULT_OK with any other rtMenuValue does
        // nothing.
        switch (requestCode) {
        	case SEARCH_LIST:
        		if (resultCode == RESULT_OK) {
        			
        			String rtMenuValue = data.getStringExtra("rtMenuValue");
        			if(rtMenuValue.equals("HOME")) {
        				Uri uri = Uri.parse("content://menu/home");
						Intent intent = new Intent(null, uri);
						intent.putExtra("rtMenuValue", "HOME");
						setResult(Activity.RESULT_OK, intent);
						finish();
        			} else if(rtMenuValue.equals("QRCODE")) {
        				Uri uri = Uri.parse("content://menu/qrcode");
						Intent intent = new Intent(null, uri);
						intent.putExtra("rtMenuValue", "QRCODE");
						setResult(Activity.RESULT_OK, intent);
						finish();
        			} else if(rtMenuValue.equals("SEARCH")) {
        				Uri uri = Uri.parse("content://menu/search");
						Intent intent = new Intent(null, uri);
						intent.putExtra("rtMenuValue", "SEARCH");
						setResult(Activity.RESULT_OK, intent);
						finish();
        			} else if(rtMenuValue.equals("CONTACT_US")) {
        				Uri uri = Uri.parse("content://menu/contac_us");
						Intent intent = new Intent(null, uri);
						intent.putExtra("rtMenuValue", "CONTACT_US");
						setResult(Activity.RESULT_OK, intent);
						finish();
        			}
        		} break;
        }
    }
	
    @Override
    public void onBackPressed() {

    	// Finishes without calling setResult, so the caller receives no rtMenuValue.
    	finish();
    }
    
    /**
     * Adapter over itemNameList; each row shows the name followed by the count at the same
     * position in parentheses, such as "Parks (12)".
     */
    class IconicAdapter extends ArrayAdapter < String > {
        Activity context;
        
        IconicAdapter(Activity context) {
          super(context, R.layout.theme_category1_item, itemNameList);
          
          this.context=context;
        }
        
        public View getView(int position,View convertView,ViewGroup parent) {
        	
        	// A new row is inflated on every call; convertView is not reused.
        	LayoutInflater inflater=context.getLayoutInflater();
            View row=null;
            
            if(resolutionRatio == 1.5)
            	row=inflater.inflate(R.layout.theme_category1_item_720, null);
        	else
        		row=inflater.inflate(R.layout.theme_category1_item, null);
        	
            TextView keywordText = (TextView)row.findViewById(R.id.list_txt_name);
            keywordText.setText( itemNameList.get(position)+" ("+itemCountList.get(position)+")" );
              
            return(row);
        }
	}
    
    /**
     * Runs on the background thread: fetches one banner image and appends its bitmap, decoded at
     * half width and height through inSampleSize 2 (a 600x200 image becomes 300x100). Errors are
     * shown as toasts posted to the UI thread.
     */
    void downloadingFile(String mURL) {
		final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = null;
		
        try {
        	getRequest = new HttpGet(mURL);
        } catch(final Exception e) {
        	runOnUiThread(new Runnable() {
        		public void run() {
        			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
        		}
        	});
        }
        
		try{
			HttpResponse b_imgRes = client.execute(getRequest);
			b_imgRes.getStatusLine().getStatusCode();
			HttpEntity entity = b_imgRes.getEntity();
	    	
	    	if(entity != null) {
	    		InputStream is = null;
	    		
	    		try {
	    			is = entity.getContent();
	    			
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			options.inSampleSize = 2;
	    			// The wrapper makes any skip the decoder asks for move fully forward unless
	    			// the stream ends.
	    			Bitmap tempBitmap = BitmapFactory.decodeStream(new FlushedInputStream(is), null, options);
	    			bannerBitmapList.add(tempBitmap);
	    			
	    		} finally {
	    			if (is != null) {
	    				is.close();
	    			}
	    			entity.consumeContent();
	    		}
	    	}
	    	
		} catch(final Exception e){
			// Keeps a slot for the failed download; displayAdContents then shows a null bitmap
			// when it reaches that slot.
			bannerBitmapList.add(null);
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			});
			if (getRequest != null)
				getRequest.abort();
		} finally {
			if(client != null) client.close();
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Drops pending rotation callbacks so the banner loop stops once the screen is gone.
    	mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the current banner and posts itself again after 3000 ms; the posted runnable advances
     * the index with wraparound, so with three bitmaps it goes 0, 1, 2, 0. Each direct call starts
     * one more chain, and the shown code makes one direct call per completed load.
     */
    public void displayAdContents() {
    	ImageView adView = (ImageView) findViewById(R.id.ad_image);
    	adView.setImageBitmap(bannerBitmapList.get(currentAdItemNum));
    	
        mHandler.postDelayed(new Runnable(){
        	
        	public void run() {
        		if(currentAdItemNum < bannerBitmapList.size()-1) {
        			currentAdItemNum++;
        		} else {
        			currentAdItemNum = 0;
        		}
        		
        		displayAdContents();
        	}
        }, 3000);
    }
    
    class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        /**
         * Keeps going until n bytes are skipped: when the wrapped skip returns 0, it reads one
         * byte to tell a stall from the end. For n = 10, a skip of 4, then 0 followed by a read
         * byte, gives 5 so far and the loop continues.
         */
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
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
    
    /**
     * Shows a progress dialog, then in the background fetches and parses the category XML and
     * downloads banners, then builds the UI on the main thread. A non-empty errorString shows a
     * toast and skips all list and banner setup.
     */
    private class loadThemeCategoryInfo extends AsyncTask<String, Void, Void> {
		
		private ProgressDialog Dialog = new ProgressDialog(ThemeCategory1.this);
		String errorString = "";
		/**
		 * 0 before any item or banner tag, 1 after an item tag, 2 after a banner tag; the mode
		 * persists until the next such tag, so each child tag goes to the item or banner lists.
		 */
		int parsingMode = 0;
		
		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// Cleared first so a second run does not append to the previous results.
			itemBigList.clear();
			itemMiddleList.clear();
			itemSmallList.clear();
			itemNameList.clear();
			itemCountList.clear();
			bannerImageList.clear();
			bannerURLList.clear();
		    bannerNumList.clear();
			bannerBitmapList.clear();
			indexList.clear();
			
			String urlString = "http://m.catalog.example/app_get_category_list_do.asp?big=8";
			
		  	// The constant URL is never empty, so the "non-URL" branch is not reached here.
		  	if(urlString.length() > 0) {
		  	
				String resultString = "";
		  		
		  		HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(urlString);
				
				try {
					int statusCode = client.executeMethod(method);
					
					// A non-200 status is only logged; the body is still read and parsed.
					if(statusCode != HttpStatus.SC_OK) {
						System.err.println("Method failed: " + method.getStatusLine());
					}
					
					InputStream rstream = null;
					rstream = method.getResponseBodyAsStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
					String tempReadString = "";
					
					while( (tempReadString = br.readLine()) != null ) {
						// Lines are joined with no separator, so text split across a line break is
						// glued together.
						resultString += tempReadString;
					}
					
					br.close();
					
				} catch (Exception e) {
					// A network failure is recorded, but parsing below still runs on what was read
					// and may replace this message.
					errorString = e.toString();
				}
				
				try {
					
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					
					xpp.setInput( new StringReader( resultString ) );
					int eventType = xpp.getEventType();
					
					while( eventType != XmlPullParser.END_DOCUMENT ) {
						 if( eventType == XmlPullParser.START_DOCUMENT ) {
		                     System.out.println("Start document");
		                     
		                 } else if( eventType == XmlPullParser.END_DOCUMENT ) {
		                     System.out.println("End document");
		                     
		                 } else if( eventType == XmlPullParser.START_TAG ) {
		                     
		                	 // Field tags are checked in the same START_TAG event that sets the
		                	 // mode; nextText returns the element text and moves to its end tag.
		                	 if(xpp.getName().equals("item")) {
		                		 parsingMode = 1;
		                	 } else if(xpp.getName().equals("banner")) {
	                			 parsingMode = 2;
	                		 }
		                	 
		                	 if(parsingMode == 1) {
		                		 if(xpp.getName().equals("big")) {
		                    		itemBigList.add(xpp.nextText());
		                		} else if(xpp.getName().equals("middle")) {
		                			itemMiddleList.add(xpp.nextText());
		                		} else if(xpp.getName().equals("small")) {
		                			itemSmallList.add(xpp.nextText());
		                		} else if(xpp.getName().equals("name")) {
		                			itemNameList.add(xpp.nextText());
		                		} else if(xpp.getName().equals("count")) {
		                			itemCountList.add(xpp.nextText());
		                		}
		                	 } else if(parsingMode == 2) {
		                		 if(xpp.getName().equals("image")) {
		                			 bannerImageList.add(xpp.nextText());
		                		 } else if(xpp.getName().equals("url")) {
		                			 bannerURLList.add(xpp.nextText());
		                		 } else if(xpp.getName().equals("num")) {
		                			 bannerNumList.add(xpp.nextText());
		                		 }
		                	 }
		                	 
		                 } else if( eventType == XmlPullParser.END_TAG ) {
		                     System.out.println("End tag "+xpp.getName());
		                 }
						 
						 eventType = xpp.next();
					}
		         	
				} catch( Exception e ) {
					errorString = e.toString();
				}
				
		  	} else {
		  		errorString = "non-URL";
		  	}
			
		  	// 광고 배너 이미지를 내려받는다. (파일명만 EUC-KR로 인코딩)
		  	if(bannerImageList.size() > 0) {
    			// Each path is split at its last '/', so only the file name is EUC-KR encoded:
    			// "a/b/c d.jpg" becomes "a/b/" plus "c+d.jpg".
    			for(int iBanner = 0;iBanner < bannerImageList.size();iBanner ++) {
    				String imgFullPath = bannerImageList.get(iBanner);
        			String imgFileName = bannerImageList.get(iBanner);        			
        			String query = "";
        			for(int i = imgFileName.length()-1; i > -1; i--) {
    	    			if(imgFileName.charAt(i) == '/') {
    	    				imgFullPath = imgFullPath.substring(0,i+1);
    	    				imgFileName = imgFileName.substring(i+1,imgFileName.length());
    	    				
    	    				break;
    	    			}
    	    		}	    		
    	    		try {
    	    			// If the charset is refused, query stays empty and only the directory part
    	    			// is requested.
    	    			query = URLEncoder.encode(imgFileName, "EUC-KR");
    	    		} catch (UnsupportedEncodingException e) {
    	    		
    	    		}
    	    		downloadingFile(imgFullPath+query);
    			}
		  	}
		  	
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			
			// When dismissing throws IllegalArgumentException, the method returns before any UI
			// setup.
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			if(errorString.length() > 0) {
				Toast.makeText(ThemeCategory1.this, errorString, Toast.LENGTH_LONG).show();
			} else {
				
				//display ad contents
				if(bannerBitmapList.size() > 0) {
					ImageView adView = (ImageView) findViewById(R.id.ad_image);
					adView.setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View v) {
		    				Intent i = new Intent(ThemeCategory1.this, DetailView.class);
							i.putExtra("etContentTypeValue", "1");
							// The number is taken at the index currently displayed, which matches
							// the right banner only while bannerNumList and bannerBitmapList line
							// up.
							i.putExtra("etContentNumberValue", String.valueOf(bannerNumList.get(currentAdItemNum)));
							i.putExtra("etCategoryNumberValue", "");
							i.putExtra("etInfoNumberValue", "");
							startActivity(i);
		    			}
					});
					
					displayAdContents();
				}
				
				list = (ListView) findViewById(R.id.list);
		    	IconicAdapter iAdapter = new IconicAdapter(ThemeCategory1.this);
				list.setAdapter(iAdapter);
				
				// A row click opens ThemeCategory2 with the name and middle value at that
				// position, using SEARCH_LIST so its menu choice comes back through
				// onActivityResult.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						
						// 카테고리 선택 페이지로 이동
						Intent i = new Intent(ThemeCategory1.this, ThemeCategory2.class);
						i.putExtra("etTitleValue", itemNameList.get(arg2));
						i.putExtra("etMiddleValue", itemMiddleList.get(arg2));
						startActivityForResult(i, SEARCH_LIST);					
					}
			    });
			}
		}
	}
}
