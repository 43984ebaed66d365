/*
 * Shows a series of photos with titles for one content item, loaded from an XML listing, and lets
 * the user page through them by swiping, by the left and right buttons, or by tapping screen
 * regions. onCreate picks a layout from the display size, reads the selection from the launching
 * Intent and starts loadDetailInfo. That task parses the listing into parallel lists and downloads
 * images up to the selected index. downloadingFile appends bitmaps to imageDataList in order, so a
 * page's bitmap is present only when its index is below that list's size; otherwise the next one
 * is downloaded first. All navigation paths share currentIndex and the lists, and a cap from the
 * content level limits forward paging, with dialogs shown at either end.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class TrafficLine extends Activity implements OnTouchListener {

	/**
	 * Request code checked in onActivityResult, where a successful result carries an error message
	 * to display.
	 */
	private static final int PICTURE_PICKER = 1;
	private static final int TRAFFIC_LINE_VIEW = 2;
	private static final int MEDIA_LIST = 3;
	private static final int MAP = 4;
	private static final int TRAVEL_TALK = 5;
	
    /**
     * Copied from the launching Intent in onCreate; contentTypeString must be "1" for
     * loadDetailInfo to build a request URL, and an empty categoryNumberString selects the request
     * without a category.
     */
    private String contentTypeString = "";				//Content Type
	private String contentNumberString = "";			//Content Number
	private String categoryNumberString = "";			//첫번째 Category Number
	private String infoNumberString = "";				//Info Number
	private String parameterString = "";				//search parameter
	/**
	 * Level A caps paging at index 2 (three pages) and level B at index 4 (five pages), but only
	 * when the list holds more images than that; any other value leaves every image reachable.
	 */
	private String contentLevelString = "";				//콘텐츠 레벨 A, B에 따라 마지막 페이지를 제한한다
	
	// 이미지선택화면
	private ArrayList<String> titleList;
	/**
	 * Parallel lists filled in document order by loadDetailInfo's parser; imageDataList instead
	 * grows by one bitmap per downloadingFile call, so it lags imageURLList until pages are
	 * visited.
	 */
	private ArrayList<String> imageURLList;
	private ArrayList<Bitmap> imageDataList;
	private ArrayList<String> textList;
	private ArrayList<String> infoNumList;
	
	/**
	 * X positions captured by onTouch on press and release to detect a horizontal swipe.
	 */
	float xAtDown;
    float xAtUp;
    float yAtDown;
    float yAtUp;
    
    /**
     * Index of the shown page in every list; set in onCreate from the Intent's selection and moved
     * by each navigation handler.
     */
    private int currentIndex = -1;
    /**
     * Scales the pixel hit boxes in onTouchEvent; a value of 1.5 also selects the larger layout.
     */
    private double resolutionRatio = 1.0;
    
    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog.
     */
    static final int FIRST_PAGE = 1;
	static final int LAST_PAGE = 2;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int width = dm.widthPixels;
    	int height = dm.heightPixels;
    	
    	// All three tests yield 1.5, together covering widths 720 to 800 with heights above 1200;
    	// e.g. 720x1280 gets 1.5 while 480x800 stays at 1.0.
    	if(width >= 720 && width <= 800 && height == 1280){
            resolutionRatio = 1.5;
    	}
    	else if(width == 800 && height == 1232){
    		resolutionRatio = 1.5;
    	}
    	else if(width >= 720 && width <= 800 && height > 1200){
    		resolutionRatio = 1.5;
    	}
    	if (this.resolutionRatio == 1.5){
    		setContentView(R.layout.traffic_line_720);
    	}
    	else{
    		setContentView(R.layout.traffic_line);
    	}
    	
    	Intent intent = getIntent();
    	contentTypeString = intent.getStringExtra("etContentTypeValue");
    	contentNumberString = intent.getStringExtra("etContentNumberValue");
    	categoryNumberString = intent.getStringExtra("etCategoryNumberValue");
    	infoNumberString = intent.getStringExtra("etInfoNumberValue");
    	parameterString = intent.getStringExtra("etParameterValue");
    	// Integer.parseInt throws NumberFormatException if the extra is absent or not numeric, so
    	// the launcher must pass the selected index as a digit string.
    	currentIndex = Integer.parseInt(intent.getStringExtra("etSelectPictureValue"));
    	contentLevelString = intent.getStringExtra("etContentLevelValue");

    	
    	// 각각의 리스트를 초기화한다.
        titleList = new ArrayList<String>();
        imageURLList = new ArrayList<String>(); 
        imageDataList = new ArrayList<Bitmap>();
        textList = new ArrayList<String>();
        infoNumList = new ArrayList<String>();

        
        // 상세화면의 정보를 가져오는 Task를 실행한다. 
        new loadDetailInfo().execute("");
    }
    
    /**
     * Downloads one image on the calling thread, decodes it and appends it to imageDataList, so
     * callers must request indices in ascending order for bitmap positions to match imageURLList;
     * failures are reported through a toast.
     */
    void downloadingFile(String imageURL) {
    	
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");

        HttpGet httpget = null;

		try{
    		httpget = new HttpGet(imageURL);
    	}
    	catch(final Exception ex){
    		// Toasts must be posted to the UI thread because this method is also reached from
    		// background tasks.
    		runOnUiThread(new Runnable() {
    			public void run() {
    				Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_LONG).show();
    			}
    		});
    	}
    	
        try {

            HttpResponse response = httpclient.execute(httpget);

            HttpEntity entity = response.getEntity();
            // 데이터 받아오는 로직 추가

            if (entity != null) {
            	InputStream instream = null;
            	try {
            		instream = entity.getContent();
                    // BitmapFactory.decodeStream 메소드를 사용하면
                    // 바이트 스트림에서 Bitmap 객체를 쉽게 생성할 수 있습니다.
                	BitmapFactory.Options option = new BitmapFactory.Options();
              	  	// Decodes at half width and half height, a quarter of the pixels; a 1600x1200
              	  	// image yields an 800x600 bitmap.
              	  	option.inSampleSize=2;
                	// The wrapper makes skips requested during decoding advance by the full count.
                	Bitmap decodedBitmap = BitmapFactory.decodeStream(new FlushedInputStream(instream), null, option);
                	
                	imageDataList.add(decodedBitmap);
                	
                } finally {
                    if (instream != null) {
                        instream.close();
                    }

                    entity.consumeContent();
                }

            }

        } catch (final Exception e) {
        	// A null placeholder keeps later bitmaps at the same index as their URLs even when
        	// this download fails.
        	imageDataList.add(null);

    		runOnUiThread(new Runnable() {
    			public void run() {
    				Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
    			}
    		});
        	// Aborting the request releases its connection before the client is closed below.
        	if (httpget != null)
        		httpget.abort();

        } finally {

            if (httpclient != null) {

                // A new AndroidHttpClient is created for every call, so each one is closed here.
                httpclient.close();

            }

        }
    }
    
    /**
     * Makes skip advance by the full amount requested unless the stream ends, because the wrapped
     * stream's skip may return fewer bytes, or zero, before the end.
     */
    class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream inputStream) {

            super(inputStream);

        }

        // n 바이트를 모두 건너뛸 때까지 반복한다.
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;

            while (totalBytesSkipped < n) {
            	long bytesSkipped = in.skip(n - totalBytesSkipped);
                // A zero result does not by itself mean end of stream, so one byte is read: -1
                // stops the loop, and anything else counts as one skipped byte. E.g. n=10 with
                // underlying skips of 4, then 0, then 5 gives 4 + 1 + 5 = 10.
                if (bytesSkipped == 0L) {
                		// skip()이 0을 반환하면 한 바이트를 읽어 스트림 끝인지 확인한다.
                		int b = read();
	                    if (b < 0) {
	                    break; // end of stream
	                    } else {
	                    bytesSkipped = 1; // skipped one byte
	                    }
                } 

                totalBytesSkipped += bytesSkipped;
            }

            // Below n only when the stream ended early.
            return totalBytesSkipped; 
        }
    }
    
    
    // 이미지를 좌우로 밀면 이전/다음 이미지로 이동한다.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This listener returns true and so consumes the event, which means the view's own
		// handling runs only through this explicit call.
		v.onTouchEvent(event);
    	
		if (event.getAction() == MotionEvent.ACTION_DOWN){
	    	xAtDown = event.getX(); 
	    }
	    else if (event.getAction() == MotionEvent.ACTION_UP){
	    	xAtUp = event.getX();
	    	
	        // A release more than 100 pixels left of the press moves forward, and one more than
	        // 100 pixels right moves back; e.g. a press at 400 and a release at 250 advance one
	        // page, while a 60-pixel drag does nothing.
	        if (xAtUp + 100 < xAtDown){
	        	// With 7 images and level A, maxIndex becomes 2; with 2 images it stays 1 whatever
	        	// the level.
	        	int maxIndex = imageURLList.size()-1;

            	
            	if(contentLevelString.equals("A")){
            		if(imageURLList.size()>3) maxIndex = 2;
            	}
            	else if(contentLevelString.equals("B")){
            		if(imageURLList.size()>5) maxIndex = 4;
            	}
            	
            	if(currentIndex < maxIndex){
            		currentIndex +=1;
                	// Bitmaps exist only for indices below imageDataList's size; otherwise
                	// loadImage downloads the URL at the already advanced currentIndex and shows
                	// it with its title when done.
                	if(imageDataList.size()>currentIndex){
	                	ImageView imageView = (ImageView) findViewById(R.id.image);
	                	imageView.setImageBitmap(imageDataList.get(currentIndex));
	                	TextView textView = (TextView) findViewById(R.id.title);
	                	textView.setText(titleList.get(currentIndex));
                	}
                	else{
			            // 다음 이미지를 받아오는 Task를 실행한다. 
			            new loadImage().execute("");
                	}
            	}
            	else{
            		// showDialog builds each id once through onCreateDialog and reuses that dialog
            		// afterwards.
            		showDialog(LAST_PAGE);
            	}
	        }
	        else if (xAtUp - 100 > xAtDown) {
	        	if(currentIndex > 0){
	        		currentIndex -=1;
	        		if(imageDataList.size()>currentIndex){
		        		ImageView imageView = (ImageView) findViewById(R.id.image);
		            	imageView.setImageBitmap(imageDataList.get(currentIndex));
		        	}
		        	TextView textView = (TextView) findViewById(R.id.title);
	            	textView.setText(titleList.get(currentIndex));
	        	}
	        	else{
	        		showDialog(FIRST_PAGE);
	        	}
	        }
	    }
	    return true;
	}
    

	
	// 화면 터치 이벤트를 처리한다.
	// 뒤로가기 영역을 누르면 종료하고, 왼쪽/오른쪽 영역을 누르면 이전/다음 이미지로 이동한다.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
	// Only presses are handled, tested against fixed rectangles scaled by resolutionRatio; at 1.5
	// the back area spans x 0 to 165 and y 60 to 162, and the page halves split at x = 360 over y
	// 210 to 960.
	float x = event.getX();
	float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
            	if ((x >= 0) && (y >= 40*resolutionRatio) && (x <= 110*resolutionRatio) && (y <= 108*resolutionRatio)){
            		finish();
            	}
            	else if ((x >= 0) && (y >= 140*resolutionRatio) && (x <= 240*resolutionRatio) && (y <= 640*resolutionRatio)){
            		// Tapping the left half at the first page does nothing, unlike the swipe and
            		// button paths, which show the first-page dialog.
            		if(currentIndex > 0){
                		currentIndex -=1;
                		if(imageDataList.size()>currentIndex){
    		        		ImageView imageView = (ImageView) findViewById(R.id.image);
    		            	imageView.setImageBitmap(imageDataList.get(currentIndex));
    		        	}
    		        	TextView textView = (TextView) findViewById(R.id.title);
    	            	textView.setText(titleList.get(currentIndex));
            		}
            	}
            	else if ((x >= 240*resolutionRatio) && (y >= 140*resolutionRatio) && (x <= 480*resolutionRatio) && (y <= 640*resolutionRatio)){
            		// Same level cap as the swipe and the right button, but reaching the end here
            		// shows no dialog.
            		int maxIndex = imageURLList.size()-1;
            		
                	if(contentLevelString.equals("A")){
                		if(imageURLList.size()>3) maxIndex = 2;
                	}
                	else if(contentLevelString.equals("B")){
                		if(imageURLList.size()>5) maxIndex = 4;
                	}
                	
                	if(currentIndex < maxIndex){
                		currentIndex +=1;
        				
                    	if(imageDataList.size()>currentIndex){
    	                	ImageView imageView = (ImageView) findViewById(R.id.image);
    	                	imageView.setImageBitmap(imageDataList.get(currentIndex));
                    	}
                    	else{
    		    		// Unlike the other forward paths, the next image is downloaded here on the
    		    		// calling thread and appended before it is shown.
    		    		String preDownloadFile = imageURLList.get(currentIndex);
    		    		String imageURLUsing = imageURLList.get(currentIndex);
    		    		
    		    		// Splits at the last '/', keeping the directory with its slash and
    		    		// URL-encoding only the file name in EUC-KR; e.g. dir/a b.jpg becomes dir/
    		    		// plus a+b.jpg, since URLEncoder writes spaces as '+'.
    		    		int i=preDownloadFile.length()-1;
    		    		while(i > -1){
    		    			if(preDownloadFile.charAt(i)=='/'){
    		    		    	imageURLUsing = imageURLUsing.substring(0, i+1);
    		    		    	preDownloadFile = preDownloadFile.substring(i+1, preDownloadFile.length());
    		    		    	break;
    		    			}
    		    			i--;
    		    		}
    		    		String queryString = "";
    		    		// If EUC-KR were unsupported, the name part would stay empty and only the
    		    		// directory would be requested.
    		    		try{queryString = URLEncoder.encode(preDownloadFile, "EUC-KR");}
    		    		catch (UnsupportedEncodingException ex) {}
    		    		imageURLUsing += queryString;
    		            downloadingFile(imageURLUsing);
    		            
    		            ImageView imageView = (ImageView) findViewById(R.id.image);
    	                imageView.setImageBitmap(imageDataList.get(currentIndex));
                    	}
                    	TextView textView = (TextView) findViewById(R.id.title);
                    	textView.setText(titleList.get(currentIndex));
                	}
            	}
                break;
            }
        } 
        // The result always comes from the superclass, whichever region was hit.
        return super.onTouchEvent(event);
	}

	// 다른 화면에서 돌아온 결과를 처리한다.
	@Override
	public void onActivityResult(int RequestCode, int ResultCode, Intent intent) {
		super.onActivityResult(RequestCode, ResultCode, intent);
		
		switch (RequestCode) {
		case PICTURE_PICKER:
			// Only a successful PICTURE_PICKER result is acted on; its rtError extra is shown as a
			// toast.
			if(ResultCode == RESULT_OK) {
				String Error = intent.getStringExtra("rtError");
				Toast.makeText(getBaseContext(), Error, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	// 이미지를 처리하기 위한 Async Task
    private class loadImage extends AsyncTask<String, Void, Void> {
        /**
         * Shows a progress dialog while downloading the image at currentIndex, which the caller
         * has already advanced, then displays it with its title.
         */
        private ProgressDialog Dialog = new ProgressDialog(TrafficLine.this);

        @Override
        protected void onPreExecute() {
               Dialog.setMessage("사진 로딩 중...");
               Dialog.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
    		// Uses the same split-and-encode step as onTouchEvent before downloading.
    		String preDownloadFile = imageURLList.get(currentIndex);
    		String imageURLUsing = imageURLList.get(currentIndex);
    		
    		int i=preDownloadFile.length()-1;
    		while(i > -1){
    			if(preDownloadFile.charAt(i)=='/'){
    		    	imageURLUsing = imageURLUsing.substring(0, i+1);
    		    	preDownloadFile = preDownloadFile.substring(i+1, preDownloadFile.length());
    		    	break;
    			}
    			i--;
    		}
    		String queryString = "";
    		try{queryString = URLEncoder.encode(preDownloadFile, "EUC-KR");}
    		catch (UnsupportedEncodingException ex) {}
    		imageURLUsing += queryString;
            downloadingFile(imageURLUsing);
            return null;
    }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void unused) {
               try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

               ImageView imageView = (ImageView) findViewById(R.id.image);
               // The bitmap is null when the download failed, which leaves the view empty.
               imageView.setImageBitmap(imageDataList.get(currentIndex));
           	TextView textView = (TextView) findViewById(R.id.title);
           	textView.setText(titleList.get(currentIndex));

        }
    }
	
	// 메인 정보를 처리하기 위한 Async Task
    private class loadDetailInfo extends AsyncTask<String, Void, Void> {
        /**
         * Fetches the listing, parses it into the lists and pre-downloads images; errorString
         * decides in onPostExecute whether the screen gets its listeners or only a toast.
         */
        private ProgressDialog Dialog = new ProgressDialog(TrafficLine.this);
        /**
         * Holds the text of the most recent failure; any nonempty value, including "non-URL",
         * suppresses the listeners.
         */
        String errorString = "";
        
        @Override
        protected void onPreExecute() {
               Dialog.setMessage("사진 로딩 중...");
               Dialog.show();
        }

        @Override
        protected Void doInBackground(String... urls) {
        	
            String httpURL = "";
            
        	// A URL is built only for content type 1; any other type leaves it empty and ends in
        	// the non-URL error.
        	if(contentTypeString.equals("1")){		//상세 보기 URL 등록
        		if(categoryNumberString.length() == 0){		//첫번째 카테고리 선택을 안한경우
            		httpURL = "http://m.photoguide.example/app_get_popuplist1.asp?num=" + contentNumberString;
            	}
            	else if(parameterString.length() > 0){		//검색한 경우 
            		String parameterCodeString = "";
            		
            		try{parameterCodeString = URLEncoder.encode(parameterString, "UTF-8");}
            		catch (UnsupportedEncodingException ex) {errorString = ex.toString();}

            		// In the search case, the UTF-8 encoded parameter is appended directly after
            		// the number, with no separator added.
            		httpURL = "http://m.photoguide.example/app_get_popuplist1.asp?num=" + contentNumberString + parameterCodeString;
            	}
            	else{
            		httpURL = "http://m.photoguide.example/app_get_popuplist1.asp?num=" + contentNumberString + "&cat=" + categoryNumberString; 
            	}
            }
            
        	if(httpURL.length()>0){
        		String str = "";
        		
        		HttpClient client = new HttpClient();
        		GetMethod method = new GetMethod(httpURL);		//HTTP 연결 URL설정
        		try{
        			int statusCode = client.executeMethod(method);

        			// A non-200 status is only logged; the body is still read and parsed.
        			if (statusCode != HttpStatus.SC_OK) {
        				System.err.println("Method failed: " + method.getStatusLine());
       			    }

        			InputStream rstream = null;
        			rstream = method.getResponseBodyAsStream();			                       

        			BufferedReader br = new BufferedReader(new InputStreamReader(rstream));        			                       
        			while(true){
        				String line = br.readLine();
        				if(line == null) break;
        				// Lines are joined without separators, so line breaks inside text elements
        				// are lost.
        				str += line;
        			}
        			br.close();
        		}
        		catch (Exception ex) {errorString = ex.toString();}
        		
        		try{
        			// Each subject, content, info_num and image element appends its text to the
        			// matching list in document order, so index i refers to the same item only if
        			// every item carries all four elements.
        			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        			factory.setNamespaceAware(true);
        			XmlPullParser xpp = factory.newPullParser();
        			xpp.setInput(new StringReader(str));
        			int eventType = xpp.getEventType();
        			while (eventType != XmlPullParser.END_DOCUMENT) {
        				if(eventType == XmlPullParser.START_DOCUMENT) {
        					System.out.println("Start document");
        				} 
        				else if(eventType == XmlPullParser.END_DOCUMENT) {
        					System.out.println("End document");
        				} 
        				else if(eventType == XmlPullParser.START_TAG) {
        					// nextText reads the element's text and moves the parser to its end
        					// tag.
        					if(xpp.getName().equals("subject"))	titleList.add(xpp.nextText());
        					else if(xpp.getName().equals("content"))	textList.add(xpp.nextText());
        					else if(xpp.getName().equals("info_num"))	infoNumList.add(xpp.nextText());
        					else if(xpp.getName().equals("image"))	imageURLList.add(xpp.nextText());
        				} 
        				else if(eventType == XmlPullParser.END_TAG) {
        					System.out.println("End tag "+xpp.getName());
        				}
        				eventType = xpp.next();
        			}					                	        	
        		}
        		catch (Exception ex) {errorString = ex.toString();}
			                
        		// Pre-downloads indices 0 through currentIndex in order, e.g. 0, 1 and 2 for
        		// currentIndex 2, so the selected bitmap lands at its own index; an index outside
        		// the URL list skips downloading.
        		if(imageURLList.size()>currentIndex && currentIndex > -1){
        	        //이미지를 미리 다운로드한다.
        	        for(int index=0; index < currentIndex + 1; index++){
        	    		String preDownloadFile = imageURLList.get(index);
        	    		String imageURLUsing = imageURLList.get(index);
        	    		
        	    		int i=preDownloadFile.length()-1;
        	    		while(i > -1){
        	    			if(preDownloadFile.charAt(i)=='/'){
        	    		    	imageURLUsing = imageURLUsing.substring(0, i+1);
        	    		    	preDownloadFile = preDownloadFile.substring(i+1, preDownloadFile.length());
        	    		    	break;
        	    			}
        	    			i--;
        	    		}
        	    		String queryString = "";
        	    		try{queryString = URLEncoder.encode(preDownloadFile, "EUC-KR");}
        	    		catch (UnsupportedEncodingException ex) {}
        	    		imageURLUsing += queryString;
        	            downloadingFile(imageURLUsing);
        	        }
        		}
        	}
        	else errorString = "non-URL";
			return null;
    }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Void unused) {
               try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
               // On any error, only a toast is shown, and the image, buttons and swipe stay
               // unwired.
               if(errorString.length() > 0){
           		Toast.makeText(TrafficLine.this, errorString, Toast.LENGTH_LONG).show();
               }
               else{
	               if(imageDataList.size()>currentIndex){
		               ImageView imageView = (ImageView) findViewById(R.id.image);
		               imageView.setImageBitmap(imageDataList.get(currentIndex));
		               // The swipe listener is attached only when the selected bitmap is already
		               // in the list.
		               imageView.setOnTouchListener(TrafficLine.this);
	               }
	               
	           	TextView textView = (TextView) findViewById(R.id.title);
	           	textView.setText(titleList.get(currentIndex));
	           	
	               ImageButton imageButton = (ImageButton) findViewById(R.id.left_button);
	               
	               imageButton.setOnClickListener(new OnClickListener() {
	
	                       @Override
	                       public void onClick(View phoneCallBtn) {
		               		// Same backward step as the swipe, including the first-page dialog at
		               		// index 0.
		               		if(currentIndex > 0){
		               			currentIndex -=1;
		                		if(imageDataList.size()>currentIndex){
			                		ImageView imageView = (ImageView) findViewById(R.id.image);
			                    	imageView.setImageBitmap(imageDataList.get(currentIndex));
			                	}
		                    	TextView textView = (TextView) findViewById(R.id.title);
		                    	textView.setText(titleList.get(currentIndex));
		               		}
		               		else{
		               			showDialog(FIRST_PAGE);
		               		}
	                     }   
	               });
	               
	               ImageButton imageButton2 = (ImageButton) findViewById(R.id.right_button);
	               
	               imageButton2.setOnClickListener(new OnClickListener() {
	
	                       @Override
	                       public void onClick(View phoneCallBtn) {
	                    	   
	                    	   // Same level cap as the swipe; at the cap, the last-page dialog is
	                    	   // shown instead of moving.
	                    	   int maxIndex = imageURLList.size()-1;

	                           	
	                           	if(contentLevelString.equals("A")){
	                           		if(imageURLList.size()>3) maxIndex = 2;
	                           	}
	                           	else if(contentLevelString.equals("B")){
	                           		if(imageURLList.size()>5) maxIndex = 4;
	                           	}
	   	
	                           	if(currentIndex < maxIndex){
			                    	currentIndex +=1;
			                    	// The title is set here only for an already downloaded bitmap;
			                    	// otherwise loadImage sets both the bitmap and the title when
			                    	// it finishes.
			                    	if(imageDataList.size()>currentIndex){
				                    	ImageView imageView = (ImageView) findViewById(R.id.image);
				                    	imageView.setImageBitmap(imageDataList.get(currentIndex));
	
			                            TextView textView = (TextView) findViewById(R.id.title);
			                            textView.setText(titleList.get(currentIndex));
				                    }
			                    	else{
							            // 다음 이미지를 받아오는 Task를 실행한다. 
							            new loadImage().execute("");
			                    	}
			               		}
	                           	else{
	                           		showDialog(LAST_PAGE);
	                           	}

	                     }   
	             });
               }
        }
    }
    
    
    // 다이얼로그를 처리하기 위한 코드
	@Override
	protected Dialog onCreateDialog(int id) {
	// Builds an alert with a single confirm button for FIRST_PAGE or LAST_PAGE; any other id
	// returns null.
	super.onCreateDialog(id);
	AlertDialog dialog = null;
	
		switch(id) {
			case FIRST_PAGE: {
				dialog = new AlertDialog.Builder(TrafficLine.this)
				.setTitle("알림")
				.setMessage("가장 첫 페이지입니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Dismissing keeps the cached dialog, so showDialog can show it again on
						// the next boundary hit.
						dialog.dismiss();
					}
				})
				.create();
				break;
			}
			case LAST_PAGE: {
				dialog = new AlertDialog.Builder(TrafficLine.this)
				.setTitle("알림")
				.setMessage("가장 마지막 페이지입니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.create();
				break;
			}
		}
		
		return dialog;
	}
	
	/**
	 * The dialog messages are fixed, so a reused dialog needs no update before it is shown.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
}
