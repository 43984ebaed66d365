/*
 * Shows the travel categories of one area and a rotating banner strip, and passes bottom-menu
 * choices back to the screen that started it. onCreate reads the area code and name from the
 * intent and starts loadTravelCategoryInfo. That task fetches an XML list in the background and
 * parses item and banner elements into parallel lists held as activity fields. It then downloads
 * each banner through downloadingFile, and on the UI thread fills up to 24 category labels and
 * starts displayAdContents, which reposts itself through mHandler until onDestroy clears it. Touch
 * regions and results from KoreaTravelSubCategory both end in setResult plus finish with a menu
 * value.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class KoreaTravelCategory extends Activity{
	/**
	 * Request code for KoreaTravelSubCategory launches; onActivityResult only acts on results
	 * carrying it.
	 */
	private static final int TRAVEL_CATEGORY = 1;
	/**
	 * Area code from the launching intent, sent in the list query and forwarded to sub-category
	 * screens; a missing extra leaves null, which String.valueOf turns into the text "null" in the
	 * query.
	 */
	private String areaString = "";
	private String areaName = "";
	/**
	 * Index into bannerBitmapList of the banner on screen; advanced by the displayAdContents
	 * runnable and read by the banner click listener to pick the matching bannerNumList entry.
	 */
	private int currentAdItemNum = 0;
	
	/**
	 * Filled in document order from children of item elements; onPostExecute reads index i of the
	 * name, count and middle lists together, so they line up only when every item has each child
	 * once.
	 */
	private ArrayList<String> itemBigList = new ArrayList<String>();
	private ArrayList<String> itemMiddleList = new ArrayList<String>();
	private ArrayList<String> itemNameList = new ArrayList<String>();
	private ArrayList<String> itemCountList = new ArrayList<String>();
	/**
	 * Banner fields from banner elements; bannerBitmapList gains one entry per download that gets
	 * a response entity, in the same order as bannerImageList.
	 */
	private ArrayList<String> bannerImageList = new ArrayList<String>();
	private ArrayList<String> bannerURLList = new ArrayList<String>();
	private ArrayList<String> bannerNumList = new ArrayList<String>();
	private ArrayList<Bitmap> bannerBitmapList = new ArrayList<Bitmap>();
	/**
	 * Item-list index of each category shown, in label order.
	 */
	private ArrayList<Integer> indexList = new ArrayList<Integer>();
	// turns the banners; onDestroy empties it
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.korea_travel_category);
		
		Intent intent = getIntent();
		areaString = intent.getStringExtra("etAreaValue");
		areaName = intent.getStringExtra("etNameValue");
		
		TextView areaNameText = (TextView)findViewById(R.id.title);
		areaNameText.setText(areaName);
		
		// The argument is ignored by doInBackground.
		new loadTravelCategoryInfo().execute("");
	}
	

    /**
     * Hit-tests raw pixel coordinates for touches no child view consumed. The top-left box
     * finishes with no result, and the bottom band (y 715 to 839) is split into four 120-pixel
     * slots. A touch at (130, 800) lands in the second slot and returns QRCODE. Bounds are
     * inclusive and checked in order, so x = 120 picks the first slot.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if((x >= 0) && (y >= 40) && (x <= 110) && (y <= 108)) {
				finish();
				break;
			}
			
        	if((x >= 0) && (y >= 715) && (x <= 120) && (y <= 839)) {
				Uri d = Uri.parse("content://menu/home");
				Intent intent = new Intent(null,d);
				intent.putExtra("rtMenuValue", "HOME");
				setResult(RESULT_OK,intent);
				finish();
				break;
			}

			if((x >= 120) && (y >= 715) && (x <= 240) && (y <= 839)) {				
				Uri d = Uri.parse("content://menu/qrcode");
				Intent intent = new Intent(null,d);
				intent.putExtra("rtMenuValue", "QRCODE");
				setResult(RESULT_OK,intent);
				finish();
				break;
			}
			
			if((x >= 240) && (y >= 715) && (x <= 360) && (y <= 839)) {				
				Uri d = Uri.parse("content://menu/search");
				Intent intent = new Intent(null,d);
				intent.putExtra("rtMenuValue", "SEARCH");
				setResult(RESULT_OK,intent);
				finish();
				break;
			}
			
			if((x >= 360) && (y >= 715) && (x <= 480) && (y <= 839)) {				
				Uri d = Uri.parse("content://menu/contac_us");
				Intent intent = new Intent(null,d);
				intent.putExtra("rtMenuValue", "CONTACT_US");
				setResult(RESULT_OK,intent);
				finish();
				break;
			}
			
			break;
		}
		
		return super.onTouchEvent(event);
	}
    
    /**
     * Relays a menu choice from a sub-category screen one level up by setting the same value as
     * this screen's result and finishing. A chain of screens therefore unwinds back to the one
     * that handles the menu. Values other than the four known ones leave this screen open.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode,resultCode,data);
		
		switch(requestCode) {
		case TRAVEL_CATEGORY:
			if(resultCode == RESULT_OK) {
				String menuString = data.getStringExtra("rtMenuValue");
				
				if(menuString.equals("HOME")) {
    				Uri d = Uri.parse("content://menu/home");
    				Intent intent = new Intent(null,d);
    				intent.putExtra("rtMenuValue", "HOME");
    				setResult(RESULT_OK,intent);
    				finish();
    				break;
				}
    			
    			if(menuString.equals("QRCODE")) {
    				Uri d = Uri.parse("content://menu/qrcode");
    				Intent intent = new Intent(null,d);
    				intent.putExtra("rtMenuValue", "QRCODE");
    				setResult(RESULT_OK,intent);
    				finish();
    				break;
    			}
    			
    			if(menuString.equals("SEARCH")) {
    				Uri d = Uri.parse("content://menu/search");
    				Intent intent = new Intent(null,d);
    				intent.putExtra("rtMenuValue", "SEARCH");
    				setResult(RESULT_OK,intent);
    				finish();
    				break;
    			}
    			
    			if(menuString.equals("CONTACT_US")) {
    				Uri d = Uri.parse("content://menu/contac_us");
    				Intent intent = new Intent(null,d);
    				intent.putExtra("rtMenuValue", "CONTACT_US");
    				setResult(RESULT_OK,intent);
    				finish();
    				break;
    			}
			}
			break;
		}
	}
    
    /**
     * Runs on the task's worker thread and appends to bannerBitmapList, so toasts are posted
     * through runOnUiThread. The client is closed in finally on every path.
     */
    void downloadingFile(String fileUrl) {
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
		    // The status code is read but not checked, so any response body is handed to the
		    // decoder. A body that is not an image decodes to null, and that null is still added.
		    response.getStatusLine().getStatusCode();

		    HttpEntity entity = response.getEntity();
		    if (entity != null) {
		          InputStream inputStream = null;
		          try {
		                  // getting contents from the stream 
		                inputStream = entity.getContent();

		                  // decoding stream data back into image Bitmap that android understands
				BitmapFactory.Options options = new BitmapFactory.Options();
		                // Decodes at half width and half height, so a 400x200 image becomes
		                // 200x100, a quarter of the pixels.
		                options.inSampleSize = 2;
				Bitmap tempBitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);		
				
				// A download that throws adds null instead, so bannerBitmapList keeps the indexes
				// of bannerNumList.
				bannerBitmapList.add(tempBitmap);
		          } finally {
		                if (inputStream != null) {
		                	inputStream.close();
		                }
		                // Releases the connection once the body has been read or decoding has
		                // failed.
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
			// Aborting frees the connection when execution or decoding throws.
			if (getRequest != null)
				getRequest.abort();
		} finally {
			if (client != null) {
				client.close();
			}
		}		
    }
    
    
    
    /**
     * Synchronous full-size fetch over HttpURLConnection that returns null on any failure. A
     * malformed URL leaves myFileUrl null, so the second try throws, the exception is caught and
     * null is returned.
     */
    Bitmap downloadFile2(String fileUrl)
  	{
  	    Bitmap bmImg = null;
  	    URL myFileUrl =null;          

  	    try {
  	         myFileUrl = new URL(fileUrl);
  	    } catch (MalformedURLException e) {
  	         e.printStackTrace();
  	    }

  	    try {
  	        HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
  	        conn.setDoInput(true);
  	        conn.connect();
  	        conn.getContentLength();

  	        InputStream is = conn.getInputStream();

			bmImg = BitmapFactory.decodeStream(is);
  	    } catch (Exception e) {
  	        e.printStackTrace();
  	    }
  	    return bmImg;
  	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A null token removes every pending runnable, which stops the banner loop from touching
    	// views after the screen is gone.
    	mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the current banner, then schedules one successor call 3000 ms later, so a single call
     * keeps one rotation chain alive. With 3 banners the index goes 0, 1, 2, 0 and onward; with
     * one banner it stays 0. The caller must ensure the list is not empty, and a null entry shows
     * no image.
     */
    public void displayAdContents()
    {
    	ImageView adImageView = (ImageView)findViewById(R.id.ad_image);
    	adImageView.setImageBitmap(bannerBitmapList.get(currentAdItemNum));
    	
    	mHandler.postDelayed(new Runnable()
    		{
    			public void run() {
    				if(currentAdItemNum < bannerBitmapList.size()-1)
    					currentAdItemNum++;
    				else
    					currentAdItemNum = 0;
    				
    				displayAdContents();
    			}
    		},	3000);
    }
    
    /**
     * Wraps the stream given to BitmapFactory.decodeStream. When the inner skip makes no progress,
     * skip reads a single byte instead. With n = 10, inner skips of 4 then 0, and one read byte,
     * the total is 5 and the loop keeps going until 10 bytes are skipped or EOF is reached.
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
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * errorString and parsingMode carry state between them.
     */
    private class loadTravelCategoryInfo extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(KoreaTravelCategory.this);
		/**
		 * Empty means success; any text makes onPostExecute show it as a toast instead of the
		 * content, and a later failure overwrites an earlier one.
		 */
		String errorString = "";
		/**
		 * 0 until the first item or banner start tag. It then stays at 1 or 2 until the other kind
		 * appears, so each child tag is routed by the most recent container.
		 */
		int parsingMode = 0;
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}
		
		@Override
		protected Void doInBackground(String... urls) {
			// The lists are activity fields, so they are cleared to start each run from empty.
			itemBigList.clear();
			itemMiddleList.clear();
			itemNameList.clear();
			itemCountList.clear();
			bannerImageList.clear();
			bannerURLList.clear();
			bannerNumList.clear();
			bannerBitmapList.clear();
			currentAdItemNum = 0;
			indexList.clear();
			
			String request = "";
			try {
				// The area code is percent-encoded as EUC-KR bytes. If that encoding is
				// unavailable, request stays empty and the run ends with "non-URL".
				request = "http://m.travelguide.example/app_get_category_list_do.asp?big="+URLEncoder.encode(String.valueOf(areaString), "EUC-KR");
			} catch (UnsupportedEncodingException e) {
			}

			if(request.length() > 0) {
	        	String resultString = "";
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(request);

				try {
					int statusCode = client.executeMethod(method);

					// A non-200 status is only logged; the body is still read and parsed.
					if (statusCode != HttpStatus.SC_OK) {
						System.err.println("Method failed: "+method.getStatusLine());
					}

					InputStream rstream = null;
					rstream = method.getResponseBodyAsStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
					String line;

					while ((line = br.readLine()) != null) {
						// Lines are joined without separators, so text that spans lines runs
						// together.
						resultString += line;
					}

					br.close();
				} catch (Exception e) {
					errorString = e.toString();
				}

				// Parsing runs even when the fetch set errorString, on whatever text was read.
				try {		
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);

					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(resultString));
					int eventType = xpp.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {
						if(eventType == XmlPullParser.START_DOCUMENT) {
							System.out.println("Start document");
						} else if(eventType == XmlPullParser.END_DOCUMENT) {
							System.out.println("End document");
						} else if(eventType == XmlPullParser.START_TAG) {
							if(xpp.getName().equals("item")) {
								parsingMode = 1;
							} else if(xpp.getName().equals("banner")) {
								parsingMode = 2;
							}
							
							if(parsingMode == 1) {
								if(xpp.getName().equals("big")) {
									// nextText returns the text of a text-only element and leaves
									// the parser on its end tag, so next() moves past it.
									itemBigList.add(xpp.nextText());
								} else if(xpp.getName().equals("middle")) {
									itemMiddleList.add(xpp.nextText());
								}  else if(xpp.getName().equals("name")) {
									itemNameList.add(xpp.nextText());
								}  else if(xpp.getName().equals("count")) {
									itemCountList.add(xpp.nextText());
								}
							} else if(parsingMode == 2) {
								if(xpp.getName().equals("image")) {
									bannerImageList.add(xpp.nextText());
								} else if(xpp.getName().equals("url")) {
									bannerURLList.add(xpp.nextText());
								}  else if(xpp.getName().equals("num")) {
									bannerNumList.add(xpp.nextText());
								}
							}
						} else if(eventType == XmlPullParser.END_TAG) {
							System.out.println("End tag "+xpp.getName());
						} 

						eventType = xpp.next();
					}
				} catch (Exception e) {
					errorString = e.toString();
				}
	        } else {
	        	errorString = "non-URL";
	        }
			
			// Each image path is split at its last '/', and only the file name is encoded as
			// EUC-KR. For example "img/ad/a b.jpg" becomes "img/ad/" plus the encoded "a b.jpg".
			// Downloads run in order, so bitmap index i matches banner index i while each download
			// adds exactly one entry.
			if(bannerImageList.size() > 0) {
				for(int i=0; i<bannerImageList.size(); i++) {
					String fileName = bannerImageList.get(i);
					String fileURL = bannerImageList.get(i);
					
					for(int j=fileName.length()-1;j>-1; j--) {
						if(fileName.charAt(j) == 47) {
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
					
					downloadingFile(fileURL + queryString);
				}
			}
			
	        return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window

			// Banners and category labels are only set up after a run with no recorded error.
			if(errorString.length() <= 0) {
				if(bannerBitmapList.size() > 0) {
					ImageView adImageView = (ImageView)findViewById(R.id.ad_image);
					adImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(KoreaTravelCategory.this, DetailView.class);
							i.putExtra("etContentTypeValue", "1");
							// Reads currentAdItemNum at click time, so the banner on screen
							// decides the content number.
							i.putExtra("etContentNumberValue", bannerNumList.get(currentAdItemNum));
							i.putExtra("etCategoryNumberValue", "");
							i.putExtra("etInfoNumberValue", "");
							startActivity(i);
						}
					});
					
					displayAdContents();
				}	
				
				
			//	여행 소분류
				TextView[] subAreaNameList = {(TextView) findViewById(R.id.name1),	(TextView) findViewById(R.id.name2),
								(TextView) findViewById(R.id.name3), (TextView) findViewById(R.id.name4),
								(TextView) findViewById(R.id.name5), (TextView) findViewById(R.id.name6),
								(TextView) findViewById(R.id.name7), (TextView) findViewById(R.id.name8),
								(TextView) findViewById(R.id.name9), (TextView) findViewById(R.id.name10),
								(TextView) findViewById(R.id.name11), (TextView) findViewById(R.id.name12),
								(TextView) findViewById(R.id.name13), (TextView) findViewById(R.id.name14),
								(TextView) findViewById(R.id.name15), (TextView) findViewById(R.id.name16),
								(TextView) findViewById(R.id.name17), (TextView) findViewById(R.id.name18),
								(TextView) findViewById(R.id.name19), (TextView) findViewById(R.id.name20),
								(TextView) findViewById(R.id.name21), (TextView) findViewById(R.id.name22),
								(TextView) findViewById(R.id.name23), (TextView) findViewById(R.id.name24)};
				
				ImageView[] subAreaBlockList = {(ImageView) findViewById(R.id.block1),	(ImageView) findViewById(R.id.block2),
								(ImageView) findViewById(R.id.block3), (ImageView) findViewById(R.id.block4),
								(ImageView) findViewById(R.id.block5), (ImageView) findViewById(R.id.block6),
								(ImageView) findViewById(R.id.block7), (ImageView) findViewById(R.id.block8),
								(ImageView) findViewById(R.id.block9), (ImageView) findViewById(R.id.block10),
								(ImageView) findViewById(R.id.block11), (ImageView) findViewById(R.id.block12),
								(ImageView) findViewById(R.id.block13), (ImageView) findViewById(R.id.block14),
								(ImageView) findViewById(R.id.block15), (ImageView) findViewById(R.id.block16),
								(ImageView) findViewById(R.id.block17), (ImageView) findViewById(R.id.block18),
								(ImageView) findViewById(R.id.block19), (ImageView) findViewById(R.id.block20),
								(ImageView) findViewById(R.id.block21), (ImageView) findViewById(R.id.block22),
								(ImageView) findViewById(R.id.block23), (ImageView) findViewById(R.id.block24)};
				
				// Number of label slots filled so far. Items whose count is "0" are skipped, so
				// with counts "3", "0", "5" the first slot shows item 0, the second shows item 2,
				// and slots 3 to 24 are hidden.
				int count = 0;
				for(int i=0; i<itemNameList.size(); i++) {
					if(itemCountList.get(i).equals("0") == false) {
						subAreaNameList[count].setText(itemNameList.get(i) + "(" + itemCountList.get(i) + ")");
						indexList.add(i);
						// Captures the item index, not the slot index, for the listener.
						final int indexNum = i;
						subAreaNameList[count].setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(KoreaTravelCategory.this, KoreaTravelSubCategory.class);
								i.putExtra("etAreaValue", areaString);
								i.putExtra("etNameValue", areaName);
								i.putExtra("etMiddleValue", itemMiddleList.get(indexNum));
								// Started for a result so a menu choice made there returns through
								// onActivityResult.
								startActivityForResult(i, TRAVEL_CATEGORY);
							}
						});
						
						count++;
					}
					
					if(count >= 24)
						break;
				}
				
				// Hides each unused label together with its block image.
				for(int i=count; i<24; i++) {
					subAreaNameList[i].setVisibility(View.GONE);
					subAreaBlockList[i].setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(KoreaTravelCategory.this, errorString, Toast.LENGTH_LONG).show();
			}
		}
	}
}
