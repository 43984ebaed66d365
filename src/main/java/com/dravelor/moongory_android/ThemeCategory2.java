/*
 * Shows the sub-categories of one theme as up to 24 labeled slots, with a rotating banner above
 * them. onCreate picks a layout by screen size and starts loadThemeCategoryInfo. In the
 * background, that task fetches an XML list of items and banners and downloads each banner bitmap
 * through downloadingFile; onPostExecute then fills the slots and starts displayAdContents, which
 * reposts itself every three seconds on mHandler. Tapping a slot opens SearchList for a result; a
 * menu choice that comes back from it, or a tap on the bottom bar, is returned to this screen's
 * caller before finishing. A separate path, loadData, reads the theme table from a local SQLite
 * copy filtered by selectBig and selectMedium, and the back button and the top-left tap step back
 * through those levels.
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

public class ThemeCategory2 extends Activity {
	private ListView list;
	/**
	 * Request code passed to startActivityForResult for SearchList and matched in
	 * onActivityResult; MAP has the same value 1.
	 */
	private static final int SEARCH_LIST = 1;
	private static final int MAP = 1;
	
	/**
	 * Rows of the theme table accepted by loadData: each accepted row adds one entry at the same
	 * index to all five lists, and listcount counts them.
	 */
	private ArrayList<Integer> bigList;
	private ArrayList<Integer> middleList;
	private ArrayList<Integer>  smallList;
	private ArrayList<String>  titleList;
	private ArrayList<Integer>  noviewList;
	private int listcount = 0;
	private int currentPos = 0;
	/**
	 * Index of the banner on screen: displayAdContents advances it and wraps to 0, and the banner
	 * click reads bannerNumList at this same index.
	 */
	private int currentAdItemNum = 0;
	/**
	 * Parallel lists filled by the XML parse: position i in itemBigList, itemMiddleList,
	 * itemSmallList, itemNameList and itemCountList describes the same item.
	 */
	private ArrayList<String> itemBigList = new ArrayList<String>();
	private ArrayList<String> itemMiddleList = new ArrayList<String>();
	private ArrayList<String> itemSmallList = new ArrayList<String>();
	private ArrayList<String> itemNameList = new ArrayList<String>();

	private ArrayList<String> itemCountList = new ArrayList<String>();
	private ArrayList<String> bannerImageList = new ArrayList<String>();
	private ArrayList<String> bannerURLList = new ArrayList<String>();
	private ArrayList<String> bannerNumList = new ArrayList<String>();
	private ArrayList<Bitmap> bannerBitmapList = new ArrayList<Bitmap>();
	/**
	 * Positions in the item lists of the items placed in slots, in slot order.
	 */
	private ArrayList<Integer> indexList = new ArrayList<Integer>();
	// turns the banners; onDestroy empties it
	private Handler mHandler = new Handler();

	/**
	 * loadData copies the bundled database to DB_PATH + DB_NAME and opens it from there;
	 * checkDataBase opens the same path.
	 */
	private static String DB_PATH = "/sdcard/";
	private static String DB_NAME="moongory.sqlite";

	/**
	 * -1 means nothing chosen at that level. loadData lists top-level rows while selectBig is -1,
	 * middle rows of selectBig while only selectMedium is -1, and small rows otherwise.
	 */
	private int selectBig = -1;
	private int selectMedium = -1;
	private int selectSmall = -1;
	/**
	 * Taken from the etMiddleValue extra and sent as the middle parameter of the category request.
	 */
	private String middleString = "";
	/**
	 * 1 by default and 1.5 on the screens matched in onCreate; onTouchEvent scales every hit
	 * region by it.
	 */
	private double resolutionRatio = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// decide resolution
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int metricsWidth = metrics.widthPixels;
		int metricsHeight = metrics.heightPixels;

		// Together the three branches give 1.5 for any width from 720 to 800 with a height above
		// 1200, for example 720x1280 or 800x1232; a 480x800 screen keeps 1.
		if (metricsWidth>=720 && metricsWidth <= 800 && metricsHeight==1280)
		{
			resolutionRatio = 1.5;
		}
		else if (metricsWidth==800 && metricsHeight==1232)
		{
			resolutionRatio = 1.5;			
		}
		else if (metricsWidth>=720 && metricsWidth <= 800 && metricsHeight>1200)
		{
			resolutionRatio = 1.5;
		}

		// The exact comparison holds because resolutionRatio is only ever assigned the literals 1
		// or 1.5.
		if (resolutionRatio==1.5)
		{
			setContentView(R.layout.korea_travel_category_720);
		}
		else
		{
			setContentView(R.layout.korea_travel_category);
		}
		
		Intent intent = getIntent();
		String titleString = intent.getStringExtra("etTitleValue");
		
		middleString = intent.getStringExtra("etMiddleValue");

		TextView areaNameText = (TextView) findViewById(R.id.title);
		areaNameText.setText(titleString);
		
		// doInBackground ignores this argument and reads middleString directly.
		new loadThemeCategoryInfo().execute("");
	}


	/**
	 * Reports whether the file at DB_PATH + DB_NAME opens as a read-only SQLite database: an
	 * SQLiteException leaves checkDB null, which gives false. The handle is closed before
	 * returning, so only the outcome is kept.
	 */
	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;
		try
		{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath,null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException e)
		{
		}
		if(checkDB != null)
			checkDB.close();

		return checkDB == null ? false : true;
	}

	/**
	 * Copies the bundled asset over any file already at the target path, 1024 bytes per read,
	 * until read returns -1 at the end of the asset.
	 */
	private void copyDataBase() throws IOException
	{
		InputStream myInput = getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0)
		{
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Copies every time, whatever is already on disk, and replaces the original exception's
	 * message with a fixed one.
	 */
	public void createDataBase() throws IOException
	{
			try
			{
				copyDataBase();

			} catch (IOException e)
			{
				// Leaves as an IOException, which the catch in loadData reports.
				throw new IOException("Error copying database");
			}
	}
	
	/**
	 * Rebuilds the five row lists from the theme table for the current selection level. Columns
	 * are read by position: 0 big, 1 middle, 2 small, 3 title, 4 noview. A row with a nonzero
	 * noview is never listed. If the copy fails, a toast is shown and reading still goes on
	 * against whatever file exists; any failure while reading is also shown as a toast.
	 */
	public void loadData() {
		
		try {
			createDataBase();
		} catch (IOException e) {
			
			Toast.makeText(this, "DB 파일을 생성할 수 없습니다.", Toast.LENGTH_LONG).show();
		}

		listcount = 0;
		
		try {
			SQLiteDatabase db = null;
			db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
			
			String[] FROM = { "*" };
			Cursor cursor = db.query("theme", FROM, null, null, null, null, null); 
			startManagingCursor(cursor);
	
			bigList.clear();
			middleList.clear();
			smallList.clear();
			titleList.clear();
			noviewList.clear();
			
			while (cursor.moveToNext()) {
	
				int big = cursor.getInt(0);
				int middle = cursor.getInt(1);
				int small = cursor.getInt(2);
				String title = cursor.getString(3);
				int noview = cursor.getInt(4);
				
				
				// Example: with selectBig 3 and selectMedium -1, a row (3, 2, 0, title, 0) is
				// kept, while (3, 0, 0, ...) and (3, 2, 5, ...) are not.
				if(selectBig == -1) {
					if(middle == 0 && small == 0 && noview == 0) {

						bigList.add(big);
						middleList.add(middle);
						smallList.add(small);
						titleList.add(title);
						noviewList.add(noview);
						listcount++;
					}
				} else if(selectMedium == -1) {

					if(big == selectBig && middle != 0 && small == 0 && noview == 0) {
						bigList.add(big);
						middleList.add(middle);
						smallList.add(small);
						titleList.add(title);
						noviewList.add(noview);
						listcount++;
					}
				} else {
					
					if(big == selectBig && middle == selectMedium && small != 0 && noview == 0) {
						bigList.add(big);
						middleList.add(middle);
						smallList.add(small);
						titleList.add(title);
						noviewList.add(noview);
						listcount++;
						
					}
				}
			}
			
			if (db != null) {
				db.close();
			}
			
		}
		catch(Exception e) {
			Toast.makeText(this, "ERROR IN CODE:" + e.toString(), Toast.LENGTH_LONG).show();
		}

		
	}
	
	//CLICK EVENT DEFINITION
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
    	
       // Only ACTION_DOWN is handled, and the event always goes on to super.onTouchEvent, so
       // handled taps are not consumed.
       switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:  
        	float touchX = event.getX();
        	float touchY = event.getY();
        	// The top-left box from (0, 40) to (110, 108), scaled by resolutionRatio, steps back
        	// exactly like onBackPressed.
        	if(touchX >= 0 && touchY >= 40*resolutionRatio && touchX <= 110*resolutionRatio && touchY <= 108*resolutionRatio)
        	{
        		if(selectBig == -1) {
        			
        			finish();
        			
        		} else if(selectMedium == -1) {
        			
        			selectBig = -1;
        			loadData();
    				list.invalidateViews();
    				
        		} else {
        			
        			selectMedium = -1;
        			selectSmall = -1;
        			loadData();
    				list.invalidateViews();
    				
        		}
           	}
    		else if (touchX >= 0 && touchY >= 715*resolutionRatio && touchX <= 120*resolutionRatio && touchY <= 839*resolutionRatio)
    		{
    			// The bottom bar spans y 715 to 839 and is cut into four columns, each 120 wide:
    			// home, QR code, search and contact us. At ratio 1.5 the bar runs from y 1072.5 to
    			// 1258.5 with columns 180 wide, so x = 200 lands on QR code. Each choice goes back
    			// to the caller as rtMenuValue with RESULT_OK.
    			Uri data = Uri.parse("content://menu/home");  
                Intent i = new Intent(null, data);  
                i.putExtra("rtMenuValue", "HOME");
                setResult(RESULT_OK, i);  
                finish();
    		}
    		else if (touchX >= 120*resolutionRatio && touchY >= 715*resolutionRatio && touchX <= 240*resolutionRatio && touchY <= 839*resolutionRatio)
    		{
    			Uri data = Uri.parse("content://menu/qrcode");  
                Intent i = new Intent(null, data);  
                i.putExtra("rtMenuValue", "QRCODE");
                setResult(RESULT_OK, i);  
                finish();
    		}
    		else if (touchX >= 240*resolutionRatio && touchY >= 715*resolutionRatio && touchX <= 360*resolutionRatio && touchY <= 839*resolutionRatio)
    		{
    			Uri data = Uri.parse("content://menu/search");  
                Intent i = new Intent(null, data);  
                i.putExtra("rtMenuValue", "SEARCH");
                setResult(RESULT_OK, i);  
                finish();
    		}
    		else if (touchX >= 360*resolutionRatio && touchY >= 715*resolutionRatio && touchX <= 480*resolutionRatio && touchY <= 839*resolutionRatio)
    		{
    			Uri data = Uri.parse("content://menu/contac_us");  
                Intent i = new Intent(null, data);  
                i.putExtra("rtMenuValue", "CONTACT_US");
                setResult(RESULT_OK, i);  
    			finish();
    		}
                
        } 
            
      return super.onTouchEvent(event);  
   }
  
    
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
       
        // When SearchList ends with RESULT_OK, its menu choice is passed up one more level: the
        // same rtMenuValue is returned to this screen's caller. Any other value leaves this screen
        // open.
        switch(requestCode) {
        case SEARCH_LIST:
            if (resultCode == Activity.RESULT_OK){
            	
		        String menuString = data.getStringExtra("rtMenuValue");
		        
		        if(menuString.equals("HOME")){
		    		Uri uri = Uri.parse("content://menu/home");  
		            Intent i = new Intent(null, uri);  
		            i.putExtra("rtMenuValue", "HOME");
		            setResult(RESULT_OK, i);  
		            finish();
		    	}
		        else if(menuString.equals("QRCODE")){
		        	Uri uri = Uri.parse("content://menu/qrcode");  
		            Intent i = new Intent(null, uri);  
		            i.putExtra("rtMenuValue", "QRCODE");
		            setResult(RESULT_OK, i);  
		            finish();
		    	}
		        else if(menuString.equals("SEARCH")){
		        	Uri uri = Uri.parse("content://menu/search");  
		            Intent i = new Intent(null, uri);  
		            i.putExtra("rtMenuValue", "SEARCH");
		            setResult(RESULT_OK, i);  
		            finish();
		    	}
		        else if(menuString.equals("CONTACT_US")){
		        	Uri uri = Uri.parse("content://menu/contac_us");  
		            Intent i = new Intent(null, uri);  
		            i.putExtra("rtMenuValue", "CONTACT_US");
		            setResult(RESULT_OK, i);  
		            finish();
		    	}
            	
            }
            break;
	        
        }
    }
    
    @Override
	public void onBackPressed() {

		// Steps back one selection level, or closes the screen when already at the top. Clearing
		// selectMedium also clears selectSmall, and then the list is reloaded and redrawn.
		if(selectBig == -1) {
  			
  			finish();
  			
  		} else if(selectMedium == -1) {
  			
  			selectBig = -1;
  			loadData();
				list.invalidateViews();
				
  		} else {
  			
  			selectMedium = -1;
  			selectSmall = -1;
  			loadData();
				list.invalidateViews();
				
  		}
	  }
    
	/**
	 * Shows titleList as rows of theme_category_item with only the title text; a new row is
	 * inflated for every position instead of reusing convertView.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.theme_category_item, titleList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater.inflate(R.layout.theme_category_item, null);

			TextView keywordText = (TextView)row.findViewById(R.id.list_txt_name);
			keywordText.setText(titleList.get(position));

			return row;
		}
	}

	// 다운로드 함수
	void downloadingFile(String fileUrl) {
		// Runs on the task's background thread, so toasts go through runOnUiThread. It appends the
		// decoded bitmap, or null after an exception, to bannerBitmapList; a response without an
		// entity appends nothing.
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = null;

		try {
			getRequest = new HttpGet(fileUrl);
		} catch (final Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}

		try {

			HttpResponse response = client.execute(getRequest);
			response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 decodes at half width and half height, so a 640x200 banner
					// becomes 320x100 with a quarter of the pixels.
					options.inSampleSize = 2;
					// The raw stream is wrapped in FlushedInputStream so that skips made inside
					// the decoder cannot stop short.
					Bitmap tempBitmap = BitmapFactory.decodeStream(
							new FlushedInputStream(inputStream), null, options);

					// A download that throws adds null instead, so the bitmaps keep the indexes
					// of the content numbers.
					bannerBitmapList.add(tempBitmap);
				} finally {
					// Closing the stream and consuming the entity release the connection before
					// the outer finally closes the client.
					if (inputStream != null) {
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (final Exception e) {
			bannerBitmapList.add(null);

			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			});

			// Aborting releases a request that failed partway; getRequest stays null only if the
			// HttpGet could not be built.
			if (getRequest != null)
				getRequest.abort();
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}

	// InputStream whose skip() keeps going until n bytes are skipped or the stream ends
	class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}
		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			// When the wrapped stream skips 0 bytes, one byte is read to tell a stall from the
			// end: a byte counts as 1 skipped, and -1 ends the loop. Example: for n = 10, in.skip
			// gives 4, then 0 with a byte read, then 5, for a total of 10.
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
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


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending banner Runnable, which would otherwise keep reposting itself and
		// touching this Activity's views.
		mHandler.removeCallbacksAndMessages(null);
	}

	// 배너 광고 영역 표시 함수
	public void displayAdContents() {
		ImageView ad_image = (ImageView)findViewById(R.id.ad_image);

		// Needs a non-empty bannerBitmapList, and onPostExecute only starts it in that case. A
		// null entry clears the image. With 3 banners the index runs 0, 1, 2, 0, and so on, one
		// step every 3000 ms.
		ad_image.setImageBitmap(bannerBitmapList.get(currentAdItemNum));

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currentAdItemNum < bannerBitmapList.size()-1) {
					currentAdItemNum++;
				} else {
					currentAdItemNum = 0;
				}
				displayAdContents();
			}
		} , 3 * 1000);
	}
	
	
	private class loadThemeCategoryInfo extends AsyncTask<String, Void, Void> {
		
		/**
		 * Shown in onPreExecute and dismissed at the start of onPostExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(ThemeCategory2.this);
		/**
		 * Holds the last exception text from the list download or the parse. Any non-empty value
		 * makes onPostExecute show it instead of building banners and slots. Failures inside
		 * downloadingFile do not set it.
		 */
		String errorString = "";
		/**
		 * 0 before any item or banner tag, 1 after an item tag and 2 after a banner tag; the value
		 * holds until the next such tag, so each child tag goes to the item lists or the banner
		 * lists.
		 */
		int parsingMode = 0;
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}
		
		@Override
		protected Void doInBackground(String... unused) {
			// Initializing
			itemBigList.clear();
			// Every list starts empty on each run, so the indexes of the parallel lists line up
			// from 0.
			itemMiddleList.clear();
			itemSmallList.clear();
			itemNameList.clear();
			itemCountList.clear();
			bannerImageList.clear();
			bannerURLList.clear();
			bannerNumList.clear();
			bannerBitmapList.clear();
			indexList.clear();
			
			// big is fixed at 8, and middleString is appended as received.
			String Url = "http://m.service.example/app_get_category_list_thema.asp?big=8&middle=" + middleString;
			
			if (Url.length() > 0) {
				
				// XML Download
				String dataString = "";
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(Url);
				try {
					int statusCode = client.executeMethod(method);
					// A status other than 200 is only logged; the body is still read and parsed.
					if (statusCode != HttpStatus.SC_OK) {
						System.err.println("Method failed: " + method.getStatusLine());
					}
					InputStream is = method.getResponseBodyAsStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					while (true) {
						String line = br.readLine();
						if (line == null)
							break;
						// readLine strips line breaks, so the lines are joined without them.
						dataString += line;
					}
					br.close();
				}	catch (Exception e) {
					errorString = e.toString();
				}
					
				// DataString(XML) Parsing
				try {
					// Parse exceptions keep whatever entries were added before the failure.
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput( new StringReader (dataString) );
					int eventType = xpp.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {
					    if(eventType == XmlPullParser.START_DOCUMENT) {
					        System.out.println("Start document");
					        
					    } else if(eventType == XmlPullParser.END_DOCUMENT) {
					        System.out.println("End document");
					    
					    } else if(eventType == XmlPullParser.START_TAG) {
					    	
					    	// Example: <item><big>1</big><name>X</name><count>4</count></item>
					    	// adds one entry each to itemBigList, itemNameList and itemCountList.
					    	// nextText returns the text and leaves the parser on the matching end
					    	// tag, which next() then steps past.
					    	if(xpp.getName().equals("item")) {
						    	parsingMode = 1;
						    } else if(xpp.getName().equals("banner")) {
						    	parsingMode = 2;
						    }
					    	
					    	if(parsingMode == 1) {
					    		if(xpp.getName().equals("big")) {	
					    			itemBigList.add(xpp.nextText());
							    } 
					    		else if(xpp.getName().equals("middle")) {	
					    			itemMiddleList.add(xpp.nextText());
							    }
					    		else if(xpp.getName().equals("small")) {	
					    			itemSmallList.add(xpp.nextText());
							    }
							    else if(xpp.getName().equals("name")) {
							    	itemNameList.add(xpp.nextText());
							    } 
							    else if(xpp.getName().equals("count")) {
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
					        
					    } else if(eventType == XmlPullParser.END_TAG) {
					        System.out.println("End tag " + xpp.getName());
					    }
					    eventType = xpp.next();
					}
					
				} catch (Exception e) {
					errorString = e.toString();
				}
				
			} else {
				errorString = "non-URL";
			}
			
			// Each image path is split at its last '/' so that only the file name is URL-encoded:
			// dir/banner 1.jpg becomes dir/ plus banner+1.jpg. Non-ASCII characters become
			// percent-encoded EUC-KR bytes.
			if(bannerImageList.size() > 0) {
				for(int k=0; k<bannerImageList.size(); k++) {
					String fileName;

					fileName = bannerImageList.get(k);
					String fileNameURL = bannerImageList.get(k);

					// split into directory URL and file name
					for (int i = fileName.length()-1; i>-1; i--) {
						if (fileName.charAt(i) == '/') {
							fileNameURL = fileNameURL.substring(0,i+1);
							fileName = fileName.substring(i+1, fileName.length());
							break;
						}

					}

					String e_fileName="";

					try {
						e_fileName = URLEncoder.encode(fileName,"EUC-KR");

					} catch (UnsupportedEncodingException e) {
					}

					// If EUC-KR is unsupported, e_fileName stays empty and only the directory part
					// is requested.
					downloadingFile(fileNameURL + e_fileName);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
            
            // Loading failed
            if (errorString.length() > 0) {
				// Any error text skips both the banner setup and the slot setup.
				Toast.makeText(ThemeCategory2.this, errorString, Toast.LENGTH_LONG).show();
            	
            }
            // Loading succeeded
            else {
            	
            	// Ad Event Listener
        		if(bannerBitmapList.size() > 0) {
        			// The banner listener is attached only when at least one bitmap entry exists.
        			ImageView ad_image = (ImageView)findViewById(R.id.ad_image);
        			ad_image.setOnClickListener(new View.OnClickListener() {

        				@Override
        				public void onClick(View v) { 
        					Intent intent = new Intent(ThemeCategory2.this, DetailView.class);
        					intent.putExtra("etContentTypeValue", "1");
        					// currentAdItemNum is read at click time, so the content number
        					// matches the banner on screen when it is tapped.
        					intent.putExtra("etContentNumberValue", bannerNumList.get(currentAdItemNum));
        					intent.putExtra("etCategoryNumberValue", "");
        					intent.putExtra("etInfoNumberValue", "");
        					startActivity(intent);
        				} 
        			});
        			
        			// Start Ads Slider
        			displayAdContents();
        		}
        		
        		
        		// LIST MAKING 
        		TextView[] subAreaNameList = {
    					(TextView)findViewById(R.id.name1),
    					(TextView)findViewById(R.id.name2),
    					(TextView)findViewById(R.id.name3),
    					(TextView)findViewById(R.id.name4),
    					(TextView)findViewById(R.id.name5),
    					(TextView)findViewById(R.id.name6),
    					(TextView)findViewById(R.id.name7),
    					(TextView)findViewById(R.id.name8),
    					(TextView)findViewById(R.id.name9),
    					(TextView)findViewById(R.id.name10),
    					(TextView)findViewById(R.id.name11),
    					(TextView)findViewById(R.id.name12),
    					(TextView)findViewById(R.id.name13),
    					(TextView)findViewById(R.id.name14),
    					(TextView)findViewById(R.id.name15),
    					(TextView)findViewById(R.id.name16),
    					(TextView)findViewById(R.id.name17),
    					(TextView)findViewById(R.id.name18),
    					(TextView)findViewById(R.id.name19),
    					(TextView)findViewById(R.id.name20),
    					(TextView)findViewById(R.id.name21),
    					(TextView)findViewById(R.id.name22),
    					(TextView)findViewById(R.id.name23),
    					(TextView)findViewById(R.id.name24)
        		};
        		
        		// The layout has 24 fixed slots, each made of a name TextView and a background
        		// ImageView at the same array index.
        		ImageView[] subAreaBlockList = {
    					(ImageView)findViewById(R.id.block1),
    					(ImageView)findViewById(R.id.block2),
    					(ImageView)findViewById(R.id.block3),
    					(ImageView)findViewById(R.id.block4),
    					(ImageView)findViewById(R.id.block5),
    					(ImageView)findViewById(R.id.block6),
    					(ImageView)findViewById(R.id.block7),
    					(ImageView)findViewById(R.id.block8),
    					(ImageView)findViewById(R.id.block9),
    					(ImageView)findViewById(R.id.block10),
    					(ImageView)findViewById(R.id.block11),
    					(ImageView)findViewById(R.id.block12),
    					(ImageView)findViewById(R.id.block13),
    					(ImageView)findViewById(R.id.block14),
    					(ImageView)findViewById(R.id.block15),
    					(ImageView)findViewById(R.id.block16),
    					(ImageView)findViewById(R.id.block17),
    					(ImageView)findViewById(R.id.block18),
    					(ImageView)findViewById(R.id.block19),
    					(ImageView)findViewById(R.id.block20),
    					(ImageView)findViewById(R.id.block21),
    					(ImageView)findViewById(R.id.block22),
    					(ImageView)findViewById(R.id.block23),
    					(ImageView)findViewById(R.id.block24)
        		};
        		
        		// j counts filled slots and i walks every item; an item whose count is the text
        		// "0" is skipped. Example: counts 3, 0, 7, 0, 1 fill slots 0 to 2 with items 0, 2
        		// and 4 and hide slots 3 to 23.
        		int j = 0;
        		for(int i=0; i<itemNameList.size(); i++) {
        			if(itemCountList.get(i).equals("0") == false) {
        				subAreaNameList[j].setText(itemNameList.get(i) + "(" + itemCountList.get(i) + ")");
        				indexList.add(i);
        				
        				// A final copy of i is captured so that each listener opens its own item
        				// rather than the last one.
        				final int indexNum = i;
        				
        				subAreaNameList[j].setOnClickListener(new View.OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {	
	    						
	    						Intent intent = new Intent(ThemeCategory2.this, SearchList.class);
	    						intent.putExtra("etParentValue", "2");
	    						intent.putExtra("etAreaValue", itemBigList.get(indexNum));
	    						intent.putExtra("etSubAreaValue", itemMiddleList.get(indexNum));
	    						intent.putExtra("etCategoryValue", itemSmallList.get(indexNum));
	    						intent.putExtra("etTitleValue", itemNameList.get(indexNum));
	    						
	    						// The SEARCH_LIST request code routes the child's result to
	    						// onActivityResult.
	    						startActivityForResult(intent, SEARCH_LIST);  
	    					}
	    				});	
        				
	    				j++;
        			}
        			
        			// Stops once all 24 slots are filled, so later items are not shown.
        			if(j >= 24) {
        				break;
        			}
        		}
        		// Unfilled slots are hidden with GONE, so they take no space in the layout.
        		for(int k=j; k<24; k++) {
        			subAreaNameList[k].setVisibility(View.GONE);
        			subAreaBlockList[k].setVisibility(View.GONE);
        		}
            	
            }
            
		}
	}
	
	
}
