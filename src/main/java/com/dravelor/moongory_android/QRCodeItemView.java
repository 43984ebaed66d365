/*
 * Shows the detail screen for one scanned QR code item. onCreate picks a layout from the screen
 * size, reads the id, qrcode, seq and direct-URL extras, and then does one of two things: it opens
 * the direct URL and finishes, or it starts loadQRCodeItem. That task fetches an XML document in
 * the background, fills one string list per content kind, downloads the first image, and then
 * binds the views and paging buttons on the UI thread. Swipes and the left/right buttons move
 * currentIndex through imageList, fetching images that are not yet loaded with loadImage. Taps in
 * fixed, scaled screen regions open the image, movie, map and reply screens.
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
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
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

public class QRCodeItemView extends Activity implements View.OnTouchListener {
	private String titleString = "";
	/**
	 * Decoded bitmaps, appended in download order. Paging code reads position i as the bitmap for
	 * imageList entry i, and downloadingFile appends null when a request throws.
	 */
	private ArrayList<Bitmap> imageDataList;
	/**
	 * Image URLs from image_item_content tags, in document order. Its size is the upper bound for
	 * currentIndex.
	 */
	private ArrayList<String> imageList;
	private ArrayList<String> imageURLList;
	private ArrayList<String> textList;
	private ArrayList<String> movieList;
	private ArrayList<String> locationTitleList;
	private ArrayList<String> locationList;
	private ArrayList<String> linkList;
	private ArrayList<String> linkContentList;
  	private ArrayList<String> replyList;
  	
	/**
	 * Index of the image on screen. The swipe and button handlers keep it between 0 and
	 * imageList.size() - 1.
	 */
	private int currentIndex = 0;
  	private String idString = "";
  	private String qrcodeString = "";
  	private String seqNoString = "";
  	private String directURL = "";
  	
  	/**
  	 * Either 1 or 1.5. It selects the layout in onCreate and scales the hard-coded touch
  	 * rectangles in onTouchEvent.
  	 */
  	private double resolutionRatio = 1;
    /**
     * X position recorded at ACTION_DOWN in onTouch and compared with the ACTION_UP position to
     * detect a horizontal swipe.
     */
    float xAtDown;
    float xAtUp;
    float yAtDown;
    float yAtUp;
    
   	/**
   	 * FIRST_PAGE and LAST_PAGE are dialog ids for showDialog, while WEBBROWSER is a request code.
   	 * They live in separate id spaces, so sharing values with the request codes below does not
   	 * clash.
   	 */
   	static final int FIRST_PAGE = 1;
  	static final int LAST_PAGE = 2;
  	static final int WEBBROWSER = 7;
    /**
     * Request codes for startActivityForResult. Only QRCODE_IMAGE and QRCODE_LOCATION get a branch
     * in onActivityResult.
     */
    private static final int QRCODE_IMAGE = 1;
    private static final int QRCODE_MOVIE = 2;
    private static final int QRCODE_LOCATION = 3;
    private static final int QRCODE_LINK = 4;
    private static final int QRCODE_TEXT = 5;
    private static final int QRCODE_REPLY = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  		
    	// Screen size in pixels decides the ratio. For example, 720x1280 hits the first branch,
    	// 800x1232 the second and 768x1216 the third, all giving 1.5; 480x800 keeps 1.
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int width = dm.widthPixels;
    	int height = dm.heightPixels;
    	
    	if (width >= 720 && width <= 800 && height == 1280)
    	{
    		resolutionRatio = 1.5;
    	}
    	else if (width == 800 && height == 1232)
    	{
    		resolutionRatio = 1.5;
    	}
    	else if (width >= 720 && width <= 800 && height > 1200)
    	{
    		resolutionRatio = 1.5;
    	}
    	
		if (resolutionRatio == 1.5) 
		{
	  		setContentView(R.layout.detail_view2_720);			
		}
		else
		{
	  		setContentView(R.layout.detail_view2);
		}
		
		ScrollView scrollContent = (ScrollView)findViewById(R.id.scroll_content);
		// Routing the scroll view's touches here lets onTouch see swipes while still forwarding
		// them for scrolling.
		scrollContent.setOnTouchListener(this);
  		
        Intent intent = getIntent();
        idString = intent.getStringExtra("etIdValue");
        qrcodeString = intent.getStringExtra("etQrCodeValue");
        seqNoString = intent.getStringExtra("etSeqNoValue");
        directURL = intent.getStringExtra("etDirectURLValue");

        // The lists must exist before the load task runs, because it clears and fills them from
        // the background thread.
        textList = new ArrayList<String>();
		movieList = new ArrayList<String>();
        imageList = new ArrayList<String>();
        imageURLList = new ArrayList<String>();
        locationTitleList = new ArrayList<String>();
        locationList = new ArrayList<String>();
        linkList = new ArrayList<String>();
        linkContentList = new ArrayList<String>();
        replyList = new ArrayList<String>();
  		imageDataList = new ArrayList<Bitmap>();
  		
  		if (directURL.length() > 7)
        {
  			Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(directURL));
  			startActivity(i);

  			// Same RESTART result as onBackPressed, so the caller handles both exits alike.
  			Uri d = Uri.parse("content://menu/restart");
  			Intent result = new Intent(null, d);
  			result.putExtra("rtReturnValue", "RESTART");
  			setResult(RESULT_OK, result);

	        finish();
	        return;
        }
  		
		new loadQRCodeItem().execute("");	
	}
    
    /**
     * Called from the AsyncTasks' doInBackground, so it runs off the UI thread. Toasts are
     * therefore posted through runOnUiThread. Each call builds and closes its own client and
     * appends at most one entry to imageDataList.
     */
    void downloadingFile(String fileUrl)
    {
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = null;
		// A URL the HttpGet constructor rejects is reported as a toast, and getRequest stays null
		// for the execute below.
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
			// The status code is read but not checked, so any response body goes to the decoder.
			response.getStatusLine().getStatusCode();

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 halves each dimension; a 1600x1200 image decodes to
					// 800x600, a quarter of the pixels.
					options.inSampleSize = 2;
					// decodeStream returns null for data it cannot decode, and that null is still
					// appended.
					Bitmap tempBitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);
  					imageDataList.add(tempBitmap);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// Consuming the entity releases the connection even when decoding failed.
					entity.consumeContent();
				}
			}
		} catch (final Exception e) {
			// The null placeholder still advances imageDataList by one so positions stay aligned
			// with imageList.
			imageDataList.add(null);
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
				}
			});
			if (getRequest != null)
				getRequest.abort();
		} finally {
			if (client != null) {
				client.close();
			}
		}
    }
    
    // Makes skip() keep going until n bytes are skipped or the stream ends
    class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
          super(inputStream);
        }

        /**
         * Wraps the HTTP stream given to BitmapFactory. When the inner skip returns 0, reading one
         * byte tells end of stream (-1 stops the loop) from a stalled stream. For example, with n
         * = 10 and inner skips returning 4 then 0, a successful read counts 1 and the loop
         * continues toward 10.
         */
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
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
	public boolean onTouch(View v, MotionEvent event) {

        // The event is forwarded first so the scroll view still scrolls, and returning true
        // consumes it. A swipe must cover more than 100 pixels: down at 400, up at 250 gives 250 +
        // 100 < 400, so the next image; up at 520 gives 520 - 100 > 400, so the previous one.
        // Smaller moves do nothing.
        v.onTouchEvent(event);
       
        if(event.getAction()==MotionEvent.ACTION_DOWN) {   //Remember where the touch started
            xAtDown = event.getX();
        }
        else if(event.getAction()==MotionEvent.ACTION_UP) {   //Calculate if they swiped left or right
            xAtUp = event.getX();
            
            if(xAtUp+100 < xAtDown) {
    			if (currentIndex < imageList.size() - 1)
    			{
        			currentIndex++;
        			ScrollView scrollContent = (ScrollView)findViewById(R.id.scroll_content);
        			scrollContent.scrollTo(0, 0);
        			
        			// A bitmap already in the list is shown directly. Otherwise loadImage fetches
        			// the one at the new currentIndex, which it then displays.
        			if (imageDataList.size() > currentIndex)
        			{
	        	        ImageView image = (ImageView)findViewById(R.id.image);
	        	        image.setImageBitmap(imageDataList.get(currentIndex));        				
        			}
        			else
        			{
        				new loadImage().execute("");	
        			}
    			}
    			else
    			{
    				// At the last image, the managed LAST_PAGE dialog is shown instead of moving.
    				showDialog(LAST_PAGE);
    			}
            } else if(xAtUp-100 > xAtDown) {
    			if (currentIndex > 0)
    			{
        			currentIndex--;
        			ScrollView scrollContent = (ScrollView)findViewById(R.id.scroll_content);
        			scrollContent.scrollTo(0, 0);

        			// Images before the current one were fetched on the way forward, so no fetch
        			// branch is needed here.
        			if (imageDataList.size() > currentIndex)
        			{
	        	        ImageView image = (ImageView)findViewById(R.id.image);
	        	        image.setImageBitmap(imageDataList.get(currentIndex));        				
        			}
    			}
    			else
    			{
    				showDialog(FIRST_PAGE);
    			}
            }
        }
       return true;
    }

	@Override
	public void onBackPressed() {
		// Returns RESTART to the caller before finishing, the same result the direct-URL path
		// sets.
		Uri d = Uri.parse("content://menu/restart");
		Intent result = new Intent(null, d);
		result.putExtra("rtReturnValue", "RESTART");
		setResult(RESULT_OK, result);
        
        finish();
		return;
	}
	
   @Override
   public boolean onTouchEvent(MotionEvent event) {
    	// Receives touches the child views did not consume. On ACTION_DOWN, the raw coordinates
    	// are tested against fixed rectangles scaled by resolutionRatio. At ratio 1.5 the top-left
    	// area spans x 0..165, y 60..162. The bottom strip, y 715..800 before scaling, is split
    	// into four 120-wide columns: images, movie, location and replies.
    	float x = event.getX();
    	float y = event.getY();

    	switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		if (x >= 0 && y >= 40 * resolutionRatio && x <= 110 * resolutionRatio && y <= 108 * resolutionRatio)
    		{
    			// The top-left area closes this screen with the RESTART result.
    			Uri d = Uri.parse("content://menu/restart");
    			Intent result = new Intent(null, d);
    			result.putExtra("rtReturnValue", "RESTART");
    			setResult(RESULT_OK, result);
    	        
    	        finish();
    		}
    		else if (x >= 0 && y >= 715 * resolutionRatio && x <= 120 * resolutionRatio && y <= 800 * resolutionRatio)
    		{
    			if (imageList.size() > 0)
    			{
		            // The image screen gets only the id and qrcode and loads its own data.
		            Intent i = new Intent(this, QRCodeImage.class);
		            i.putExtra("etIdValue", idString);
		            i.putExtra("etQrCodeValue", qrcodeString);
		            startActivityForResult(i, QRCODE_IMAGE);
    			}
    			else
    			{
					Toast.makeText(this, "해당 QR코드에 등록된 사진이 없습니다.", Toast.LENGTH_SHORT).show();
    			}
    		}
    		else if (x >= 120 * resolutionRatio && y >= 715 * resolutionRatio && x <= 240 * resolutionRatio && y <= 800 * resolutionRatio)
    		{
				if (movieList.size() > 0)
				{
		            Intent i = new Intent(this, WebBrowser.class);
		            // Only the first movie URL is used.
		            i.putExtra("etURLValue", movieList.get(0));
		            startActivityForResult(i, QRCODE_MOVIE);

				}
				else
				{
					Toast.makeText(this, "해당 QR코드에 등록된 영상이 없습니다.", Toast.LENGTH_SHORT).show();
				}
    		}
    		else if (x >= 240 * resolutionRatio && y >= 715 * resolutionRatio && x <= 360 * resolutionRatio && y <= 800 * resolutionRatio)
    		{
				if (locationList.size() > 0)
				{
					String currentURLString = locationList.get(0);
					// Only URLs whose first 37 characters match the fixed map prefix are parsed.
					// The value after the second '=' up to the next '&' is the longitude, and the
					// value after the third '=' is the latitude. For example,
					// "...map.php?a=1&x=127.0&y=37.5" gives longitude "127.0" and latitude "37.5".
					// With fewer '=' signs the strings stay empty.
					String yahooString = currentURLString.length() >= 37 ? currentURLString.substring(0, 37) : currentURLString;
					String longitudeString = "";
					String latitudeString = "";
					int count = 0;
					
					if (yahooString.equals("http://kr.gugi.yahoo.com/ymap/map.php"))
					{
						// Longitude is the value of the second parameter
						for (int i = 0; i < currentURLString.length(); i++)
						{
							if (currentURLString.charAt(i) == '=')
							{
								count++;
								if (count == 2)
								{
									longitudeString = currentURLString.substring(i + 1, currentURLString.length());
									break;
								}
							}
						}
						for (int i = 0; i < longitudeString.length(); i++)
						{
							if (longitudeString.charAt(i) == '&')
							{
								longitudeString = longitudeString.substring(0, i);
								break;
							}
						}
						// Latitude is the value of the third parameter
						count = 0;
						for (int i = 0; i < currentURLString.length(); i++)
						{
							if (currentURLString.charAt(i) == '=')
							{
								count++;
								if (count == 3)
								{
									latitudeString = currentURLString.substring(i + 1, currentURLString.length());
									break;
								}
							}
						}
						for (int i = 0; i < latitudeString.length(); i++)
						{
							if (latitudeString.charAt(i) == '&')
							{
								latitudeString = latitudeString.substring(0, i);
								break;
							}
						}
					
			            Intent i = new Intent(this, QRCodeMap.class);
			            i.putExtra("etTitleValue", locationTitleList.get(0));
			            i.putExtra("etLatitudeValue", latitudeString);
			            i.putExtra("etLongitudeValue", longitudeString);
			            // The map screen's other fields are passed as empty strings.
			            i.putExtra("etPlaceValue", "");
			            i.putExtra("etTelValue", "");
			            i.putExtra("etBusiTypeValue", "");
			            i.putExtra("etThemaValue", "");
			            i.putExtra("etUpsoValue", "");
			            startActivityForResult(i, QRCODE_LOCATION);
					}
					else
					{
						Toast.makeText(this, "야후 맵의 URL이 아니거나 잘목된 정보입니다.", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(this, "해당 QR코드에 등록된 위치 정보가 없습니다.", Toast.LENGTH_SHORT).show();
				}		
    		}
    		else if (x >= 360 * resolutionRatio && y >= 715 * resolutionRatio && x <= 480 * resolutionRatio && y <= 800 * resolutionRatio)
    		{
	            // The reply list opens without checking replyList, since that screen receives the
	            // ids and fetches on its own.
	            Intent i = new Intent(this, QRCodeReplyList.class);
	            i.putExtra("etIdValue", idString);
	            i.putExtra("etQrCodeValue", qrcodeString);
	            i.putExtra("etSeqNoValue", seqNoString);
	            startActivityForResult(i, QRCODE_REPLY);
    		}
    		break;
    	}
 
    	// Events are passed on to the default handler after the region check.
    	return super.onTouchEvent(event);
    }
 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent rIntent)
    {
    	super.onActivityResult(requestCode, resultCode, rIntent);

    	switch (requestCode) {
    	case QRCODE_IMAGE:
    		if (resultCode == RESULT_OK)
    		{
				// On RESULT_OK the image screen reports its rtError text, which is shown as a
				// toast.
				String errorString = rIntent.getStringExtra("rtError");
				Toast.makeText(getBaseContext(), errorString,Toast.LENGTH_LONG).show();
    		}
    		break;
    	case QRCODE_LOCATION:
    		// A place picked on the map opens its detail screen, as on the home screen's maps.
    		if (resultCode == RESULT_OK)
    		{
	            Intent i = new Intent(this, DetailView.class);
	            // Content type "1" and the content number from the map result select what
	            // DetailView shows.
	            i.putExtra("etContentTypeValue", "1");
	            i.putExtra("etContentNumberValue", rIntent.getStringExtra("rtContentNumberValue"));
	            i.putExtra("etCategoryNumberValue", "");
	            i.putExtra("etInfoNumberValue", "");
	            startActivity(i);
    		}
    	}
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	super.onCreateDialog(id);
    	Dialog dlg = null;
    	switch (id) {
    		case FIRST_PAGE:
    			dlg = new AlertDialog.Builder(this)
    			.setTitle("알림")
    			.setMessage("가장 첫 페이지입니다.")
    			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    				})
    				.create();
    				break;
    		case LAST_PAGE:
    			dlg = new AlertDialog.Builder(this)
    			.setTitle("알림")
    			.setMessage("가장 마지막 페이지입니다.")
    			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    				})
    				.create();
    				break;
    	}
    	return dlg;
    	}
     
    @Override
    public void onPrepareDialog(int id, Dialog dlg){
    	super.onPrepareDialog(id, dlg);
    }

    /**
     * String.valueOf turns null into the text "null". The value is then percent-encoded as EUC-KR
     * with spaces as '+', so "ab c" becomes "ab+c". If the charset is unsupported, the raw text is
     * returned.
     */
    static String encodeQueryValue(String value) {
    	String text = String.valueOf(value);
    	try {
    		return URLEncoder.encode(text, "EUC-KR");
    	} catch (UnsupportedEncodingException e) {
    		return text;
    	}
    }
    
    /**
     * Backed by linkList, so the row count equals the number of link_item_text tags. Each row
     * shows the link text and, when one exists at the same index, the matching linkContentList
     * entry. A new row is inflated on every call.
     */
    class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.qrcode_link_item, linkList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater.inflate(R.layout.qrcode_link_item, null);
			TextView tv1 = (TextView) row.findViewById(R.id.list_txt_name);
			tv1.setText(linkList.get(position));
			
			if (linkContentList.size() > position)
			{
				TextView tv2 = (TextView) row.findViewById(R.id.list_txt_link);
				tv2.setText(linkContentList.get(position));
			}

			return (row);
		}
	}
    
    private class loadQRCodeItem extends AsyncTask <String, Void, Void>
	{
 		/**
 		 * Created with the activity as context. It is shown in onPreExecute and dismissed in
 		 * onPostExecute, both on the UI thread.
 		 */
 		private ProgressDialog Dialog = new ProgressDialog(QRCodeItemView.this);

		@Override
		protected void onPreExecute() 
		{
			Dialog.setMessage("QR코드 정보 로딩 중...");
			Dialog.show();	
		}
						
		@Override
		protected Void doInBackground(String... args) 
		{
			// Both query values go through encodeQueryValue before being joined into the request.
			String request = "http://www.qrservice.example/qrcode/app_get_view.asp?id=" + encodeQueryValue(idString) + "&qrcode=" + encodeQueryValue(qrcodeString);
			String resultString = "";
  			
			// Clearing first stops a rerun of the task from appending duplicates.
			textList.clear();
			movieList.clear();
			imageList.clear();
			imageURLList.clear();
			locationTitleList.clear();
			locationList.clear();
			linkList.clear();
			linkContentList.clear();
			replyList.clear();
	  		imageDataList.clear();
	  		
			HttpClient client = new HttpClient();

		    GetMethod method = new GetMethod(request);

		    // Network and read failures are swallowed, leaving resultString empty or partial for
		    // the parser below.
		    try { 
		    // Execute the method.
		    int statusCode = client.executeMethod(method);

		    // A non-200 status is only logged, and the body is still read.
		    if (statusCode != HttpStatus.SC_OK) {
		        System.err.println("Method failed: " + method.getStatusLine());
		    }

		    // Read the response body.
		    InputStream rstream = method.getResponseBodyAsStream();

			BufferedReader br = null;
			br = new BufferedReader(new InputStreamReader(rstream));

			while (true) {
				String data = br.readLine();
				if (data == null) break;
				
				// Lines are joined without separators, so a value spanning "a" and "b" lines
				// becomes "ab".
				resultString = resultString + data;
			}
			br.close();
  			} catch (Exception e) {
  				
  			}
  			
  			try {
				// The pull parser walks events in document order. Each known start tag appends its
				// text to the matching list, so list order follows the document, and link texts
				// and link contents pair up by index. Unknown tags are skipped, and a parse error
				// leaves the lists as filled so far.
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(resultString));

				int eventType = xpp.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					if (eventType == XmlPullParser.START_DOCUMENT)
					{
						System.out.println("Start document");
					}
					else if (eventType == XmlPullParser.END_DOCUMENT)
					{
						System.out.println("End document");
					}
					else if(eventType == XmlPullParser.START_TAG)
					{
						if (xpp.getName().equals("title"))
						{
							// Only one title is kept; a later title tag overwrites an earlier one.
							titleString = xpp.nextText();
						}
						else if (xpp.getName().equals("movie_item_content"))
						{
							movieList.add(xpp.nextText());
						}
						else if (xpp.getName().equals("image_item_content"))
						{
							imageList.add(xpp.nextText());
						}
						else if (xpp.getName().equals("link_item_text"))
						{
							linkList.add(xpp.nextText());
						}
						else if (xpp.getName().equals("link_item_content"))
						{
							linkContentList.add(xpp.nextText());
						}
						else if (xpp.getName().equals("location_item_text"))
						{
							locationTitleList.add(xpp.nextText());
						}
						else if (xpp.getName().equals("location_item_content"))
						{
							locationList.add(xpp.nextText());
						}
						else if (xpp.getName().equals("text_item_content"))
						{
							textList.add(xpp.nextText());
						}
						else if (xpp.getName().equals("reply_item_comment"))
						{
							replyList.add(xpp.nextText());
						}
					}
					else if(eventType == XmlPullParser.END_TAG)
					{
						System.out.println("End tag "+xpp.getName());
					}
					
					eventType = xpp.next();
				}
			} 
			catch (Exception e)
			{
				
			}
  			
  			// Only the first image is downloaded here. The others are fetched one at a time as
  			// paging moves forward.
  			if (imageList.size() > 0)
  			{
  				String currentfileName = imageList.get(0);
  				String currentfileURL = imageList.get(0);
  				
  				// Split into directory URL and file name so only the name gets encoded
  				for (int i = currentfileName.length() - 1; i > -1; i--)
  				{
  					if (currentfileName.charAt(i) == '/')
  					{
  						currentfileURL = currentfileURL.substring(0, i + 1);
  						currentfileName = currentfileName.substring(i + 1, currentfileName.length());
  						break;
  					}
  				}
  				
  		    	String encodedImgName = "";
  				try {
  					encodedImgName = URLEncoder.encode(currentfileName, "EUC-KR");
  				} catch (UnsupportedEncodingException e) {
  				}
  				downloadingFile(currentfileURL + encodedImgName);
  			}
  			return null;
		}
 
		@Override
		protected void onPostExecute(Void unused)
		{	
			// Once the dialog closes, the views are filled from the lists that doInBackground
			// populated.
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
	        
  			// The first entry may be null after a failed download, which leaves the image view
  			// empty.
  			if (imageDataList.size() > 0)
  			{
  		        ImageView image = (ImageView)findViewById(R.id.image);
  		        image.setImageBitmap(imageDataList.get(0));
  			}
			
			TextView title = (TextView)findViewById(R.id.title);
			title.setText(titleString);
			
			TextView text = (TextView)findViewById(R.id.text);
			
			// Only the first text item is displayed.
			if (textList.size() > 0)
			{
				text.setText(textList.get(0));
			}

  	        ImageView category = (ImageView)findViewById(R.id.category);
  	        category.setVisibility(View.GONE);
  	        
   	        ListView list = (ListView)findViewById(R.id.list);
  	        // The adapter is built after parsing so it sees the filled linkList. A click opens the
  	        // linkContentList entry at the same position.
  	        IconicAdapter iAdapter = new IconicAdapter(QRCodeItemView.this);
  	        list.setAdapter(iAdapter);
  	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  	    			Intent i = new Intent(QRCodeItemView.this, WebBrowser.class);
  	    			i.putExtra("etURLValue", linkContentList.get(position));
  	    			startActivityForResult(i, WEBBROWSER);
  	        	}
  	        });
  	        
   			ScrollView scrollContent = (ScrollView)findViewById(R.id.scroll_content);
   			scrollContent.scrollTo(0, 0);
  	        
		    // The left button repeats the backward-swipe logic.
		    ImageButton leftButton = (ImageButton)findViewById(R.id.left_button);
		    leftButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
	    			if (currentIndex > 0)
	    			{
	        			currentIndex--;
	        			ScrollView scrollContent = (ScrollView)findViewById(R.id.scroll_content);
	        			scrollContent.scrollTo(0, 0);

	        			if (imageDataList.size() > currentIndex)
	        			{
		        	        ImageView image = (ImageView)findViewById(R.id.image);
		        	        image.setImageBitmap(imageDataList.get(currentIndex));        				
	        			}
	    			}
	    			else
	    			{
	    				showDialog(FIRST_PAGE);
	    			}
				}
		    } );
		    
		    // The right button repeats the forward-swipe logic, including the lazy fetch through
		    // loadImage.
		    ImageButton rightButton = (ImageButton)findViewById(R.id.right_button);
		    rightButton.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
	    			if (currentIndex < imageList.size() - 1)
	    			{
	        			currentIndex++;
	        			ScrollView scrollContent = (ScrollView)findViewById(R.id.scroll_content);
	        			scrollContent.scrollTo(0, 0);

	        			if (imageDataList.size() > currentIndex)
	        			{
		        	        ImageView image = (ImageView)findViewById(R.id.image);
		        	        image.setImageBitmap(imageDataList.get(currentIndex));        				
	        			}
	        			else
	        			{
	        				new loadImage().execute("");	
	        			}
	    			}
	    			else
	    			{
	    				showDialog(LAST_PAGE);
	    			}
				}
		    } );
	    }
	}
    
    /**
     * Fetches the image at currentIndex as it stands when doInBackground runs, then displays
     * imageDataList.get(currentIndex). It is started only when imageDataList.size() equals
     * currentIndex, so the single appended entry lands at that position.
     */
    private class loadImage extends AsyncTask <String, Void, Void>
	{
 		private ProgressDialog Dialog = new ProgressDialog(QRCodeItemView.this);

		@Override
		protected void onPreExecute() 
		{
			Dialog.setMessage("QR코드 정보 로딩 중...");
			Dialog.show();	
		}
						
		@Override
		protected Void doInBackground(String... args) 
		{
			String currentfileName = imageList.get(currentIndex);
			String currentfileURL = imageList.get(currentIndex);
  			
			// Split into directory URL and file name so only the name gets encoded
			for (int i = currentfileName.length() - 1; i > -1; i--)
			{
				if (currentfileName.charAt(i) == '/')
				{
					currentfileURL = currentfileURL.substring(0, i + 1);
					currentfileName = currentfileName.substring(i + 1, currentfileName.length());
					break;
				}
			}
			
	    	String encodedImgName = "";
			try {
				encodedImgName = URLEncoder.encode(currentfileName, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
			}
			downloadingFile(currentfileURL + encodedImgName);
  			
  			return null;
		}
 
		@Override
		protected void onPostExecute(Void unused)
		{	
			// After the dialog closes, the bitmap just appended by downloadingFile is shown at
			// currentIndex.
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
	        ImageView image = (ImageView)findViewById(R.id.image);
	        image.setImageBitmap(imageDataList.get(currentIndex));
	    }
	}
    
}
