/*
 * Shows a grid of thumbnail images for the content described by the launching intent's extras.
 * onCreate chooses a layout from the screen size, copies the extras into fields and starts
 * loadDetailInfo. Off the UI thread, that task fetches an XML list, collects its subject, content
 * and small_image texts, and downloads and crops each image through downloadingFile into
 * imageDataList. Back on the UI thread it either toasts the stored error or binds ImageAdapter to
 * the grid, whose clicks open TrafficLine with the same extras plus the chosen position. Content
 * level "A" or "B" caps the images at 3 or 5, and the loader and the adapter apply the same cap.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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

public class PicturePicker extends Activity {
	/**
	 * Request code for TrafficLine, matched in onActivityResult.
	 */
	private static final int TRAFFIC_LINE = 1;
	private ArrayList<String> titleList;
	private ArrayList<String> imageURLList;
	/**
	 * Read by position in ImageAdapter.getView, so it needs an entry for every position getCount
	 * reports; a null entry shows an empty cell.
	 */
	private ArrayList<Bitmap> imageDataList;
	private ArrayList<String> textList;
	private String contentTypeString = "";
	private String contentNumberString = "";
	private String categoryNumberString = "";
	private String infoNumberString = "";
	private String parameterString = "";
	private String contentLevelString = "";
	/**
	 * Stays 1 unless onCreate matches a large screen, where it becomes 1.5; it then picks the _720
	 * layout and scales the back-tap area in onTouchEvent.
	 */
	private double resolutionRatio = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		
		// Example: 720x1280 or 800x1232 gives 1.5, while 480x800 keeps 1.
		if( width >= 720 && width <= 800 && height == 1280 ) resolutionRatio = 1.5;
		else if( width == 800 && height == 1232) resolutionRatio = 1.5;
		else if( width >= 720 && width <= 800 && height > 1200 ) resolutionRatio = 1.5;
		
		if(resolutionRatio == 1.5) setContentView(R.layout.picture_picker_720);
    	else setContentView(R.layout.picture_picker);
    	
    	Intent intent = getIntent();
		// Apart from the content type and level, which the loader and adapter read, these values
		// are only handed on unchanged to TrafficLine when a grid item is clicked.
		contentTypeString = intent.getStringExtra("etContentTypeValue");
		contentNumberString = intent.getStringExtra("etContentNumberValue");
		categoryNumberString = intent.getStringExtra("etCategoryNumberValue");
		infoNumberString = intent.getStringExtra("etInfoNumberValue");
		parameterString = intent.getStringExtra("etParameterValue");
		contentLevelString = intent.getStringExtra("etContentLevelValue");
		
		titleList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		imageDataList = new ArrayList<Bitmap>();
		textList = new ArrayList<String>();
		// The string argument is not read by doInBackground; the fetch runs off the UI thread.
		new loadDetailInfo().execute("");
    }
    
	private class loadDetailInfo extends AsyncTask<String, Void, Void> {
		  /**
		   * Built when the task is created on the UI thread, shown in onPreExecute and dismissed
		   * in onPostExecute.
		   */
		  private final ProgressDialog Dialog = new ProgressDialog(PicturePicker.this);
		  /**
		   * Empty means success; each failing step stores its exception text, overwriting earlier
		   * ones, and onPostExecute picks toast or grid by whether it is empty.
		   */
		  String errorString = "";

		  protected void onPreExecute() {
		   Dialog.setMessage("이미지 목록 로딩 중...");
		   Dialog.show();
		  }

		  protected Void doInBackground(final String... args) {
			  String requestURLString = "";
			  // Only content type "1" builds a request; the URL has num only, num followed by the
			  // UTF-8 encoded parameter, or num and cat, depending on whether a category and a
			  // parameter were given.
			  if (contentTypeString.equals("1")) {
					if (categoryNumberString.length() == 0) requestURLString = "http://m.imagehost.example/app_get_popuplist1.asp?num=" + contentNumberString;
					else {
						if (parameterString.length() > 0) {
							String parameterStringEncodingKoreanString = "";
							try {
								parameterStringEncodingKoreanString = URLEncoder.encode(parameterString, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								errorString = e.toString();
							}
							requestURLString = "http://m.imagehost.example/app_get_popuplist1.asp?num=" + contentNumberString + parameterStringEncodingKoreanString;
						}
						else requestURLString = "http://m.imagehost.example/app_get_popuplist1.asp?num=" + contentNumberString + "&cat=" + categoryNumberString;
					}
				}
			  
			  if (requestURLString.length() > 0) {
				  String resultString = "";
				  HttpClient client = new HttpClient();
		          GetMethod method = new GetMethod(requestURLString);
		          try {
		        	  int statusCode = client.executeMethod(method);
		              // A non-200 status is only logged; the body is still read and parsed.
		              if (statusCode != HttpStatus.SC_OK) System.err.println("Method failed: " + method.getStatusLine());
		              InputStream rstream = method.getResponseBodyAsStream();
		              BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
		              
		              String line = "";
		              while ((line = br.readLine()) != null) resultString = resultString + line;
		              br.close();
		          } catch (Exception e) {
		              errorString = e.toString();
		          }
		          
		          try {
		        	  XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		        	  parserCreator.setNamespaceAware(true);
		        	  XmlPullParser parser = parserCreator.newPullParser();

		        	  parser.setInput(new StringReader(resultString));
		        	  int parserEvent = parser.getEventType();  
		        	  
		        	  while (parserEvent != XmlPullParser.END_DOCUMENT) {  
		        		  if (parserEvent == XmlPullParser.START_DOCUMENT) System.out.println("Start document");  
		        		  else if (parserEvent == XmlPullParser.END_DOCUMENT)  
		        			  System.out.println("End document");  
		        		  else if (parserEvent == XmlPullParser.START_TAG) {
		        			  // nextText returns the element's text and leaves the parser on its
		        			  // end tag, which next() then steps past; each list grows in document
		        			  // order.
		        			  if (parser.getName().equals("subject")) titleList.add(parser.nextText());
		        			  else if (parser.getName().equals("content")) textList.add(parser.nextText());
		        			  else if (parser.getName().equals("small_image")) imageURLList.add(parser.nextText());
		        		  }
		        		  else if (parserEvent == XmlPullParser.END_TAG) System.out.println("End tag "+parser.getName());  
		        		parserEvent = parser.next(); 
		        	  }
		          }
		          catch (Exception e) {
		        	  errorString = e.toString();
		          }
			  }
			  else errorString = "non-URL";
			  
			  // Example: level "A" with 7 URLs downloads 3, level "B" with 4 downloads all 4, and
			  // any other level downloads every URL.
			  if (imageURLList.size() > 0) {
				  	int count = imageURLList.size();
				  	if (contentLevelString.equals("A")) {
						 if (imageURLList.size() > 3) count = 3;
					 }
					else if (contentLevelString.equals("B")) {
						if (imageURLList.size() > 5) count = 5;
					}
				  	for (int i = 0 ; i < count ; i++) {
				  		String fileName = imageURLList.get(i);
				  		String fileURL = imageURLList.get(i);
					 	int length = fileName.length();

					 	// split the URL into its directory part and the file name
					 	for (int j = length - 1 ; j > -1 ; j--) {
					 		if (fileName.charAt(j) == '/') {
					 			fileURL = fileURL.substring(0, j + 1);
					 			fileName = fileName.substring(j + 1, fileName.length());
					 			break;
					 		}
					 	}
					 	
					 	String fileNameEncodingKoreanString = "";
					 	try {
							// Only the file name is encoded, in EUC-KR, so the slashes of the
							// directory part stay literal.
							fileNameEncodingKoreanString = URLEncoder.encode(fileName, "EUC-KR");
						} catch (UnsupportedEncodingException e) {}
					 	
					 	String downloadFileURL = fileURL + fileNameEncodingKoreanString;
					 	// Downloads run one after another on this thread, so images land in
					 	// imageDataList in list order.
					 	downloadingFile(downloadFileURL);
				  	}
			  }
		   
		   return null;
		  }

		  protected void onPostExecute(Void unused) {
		   // Returning here also skips binding the grid.
		   try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
		   
		   if (errorString.length() > 0) {
			   Toast.makeText(PicturePicker.this, errorString, Toast.LENGTH_LONG).show();
		   }
		   else {
			   // The grid asks ImageAdapter.getCount for its size, which applies the same level
			   // cap as the download loop.
			   GridView gridview = (GridView)findViewById(R.id.gridview);
			   gridview.setAdapter(new ImageAdapter(PicturePicker.this));
			   gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
			   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				   Intent i = new Intent(PicturePicker.this , TrafficLine.class);
				   i.putExtra("etContentTypeValue", contentTypeString);
				   i.putExtra("etContentNumberValue", contentNumberString);
				   i.putExtra("etCategoryNumberValue", categoryNumberString);
				   i.putExtra("etInfoNumberValue", infoNumberString);
				   i.putExtra("etParameterValue", parameterString);
				   // The clicked grid position, sent as a string, identifies which image was
				   // chosen.
				   i.putExtra("etSelectPictureValue", String.valueOf(position));
				   i.putExtra("etContentLevelValue", contentLevelString);
					startActivityForResult(i , TRAFFIC_LINE);
					finish();
			   }
			  }); 
		   }
		  }
	}
	
	/**
	 * Serves the downloaded bitmaps to the grid by position; items carry no data or ids of their
	 * own.
	 */
	public class ImageAdapter extends BaseAdapter {
	    private Context mContext;

	    public ImageAdapter(Context c) {
	        mContext = c;
	    }

	    /**
	     * Example: level "A" with 2 URLs gives 2, with 6 gives 3; level "B" caps at 5; any other
	     * level uses the full URL count.
	     */
	    public int getCount() {
	    	int count = 0;
	    	if (contentLevelString.equals("A")) {
	    		if (imageURLList.size() > 3) count = 3;
	    		else count = imageURLList.size();
	    	}
	    	else if (contentLevelString.equals("B")) {
	    		if (imageURLList.size() > 5) count = 5;
	    		else count = imageURLList.size();
	    	}
	    	else count = imageURLList.size();
	        return count;
	    }

	    public Object getItem(int position) {
	        // Nothing calls for item objects; the click listener uses only the position.
	        return null;
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    // create a new ImageView for each item referenced by the Adapter
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        if (convertView == null) {  // if it's not recycled, initialize some attributes
	            imageView = new ImageView(mContext);
	            // Fixed 150x150 pixel cells, not scaled by resolutionRatio.
	            imageView.setLayoutParams(new GridView.LayoutParams(150, 150));
	            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        } else {
	            imageView = (ImageView) convertView;
	        }
	        // A recycled view is reused and only its bitmap swapped.
	        imageView.setImageBitmap(imageDataList.get(position));
	        return imageView;
	    }
	}
	
	/**
	 * Downloads one image and appends its centre square to imageDataList. On any failure null is
	 * appended, which shows nothing, so every image keeps its index.
	 */
	void downloadingFile(String filePath) {
		// Created inside the try so the outer finally can close it whatever happens.
		AndroidHttpClient client = null;

		try {
			client = AndroidHttpClient.newInstance("Android");
			HttpGet getRequest = null;
			try {
				getRequest = new HttpGet(filePath);
			} catch (final Exception e) {
				// This runs on the loader's background thread, so the toast is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
					}
				});
			}

			try {
				HttpResponse getResponse = client.execute(getRequest);
				// The status code is read but not checked; whatever body arrives is decoded.
				getResponse.getStatusLine().getStatusCode();
				HttpEntity getResponseEntity = getResponse.getEntity();

				if (getResponseEntity != null) {
					InputStream imageStream = null;
					try {
						imageStream = getResponseEntity.getContent();
						BitmapFactory.Options bfo = new BitmapFactory.Options();
						// Decodes at full size, without downsampling.
						bfo.inSampleSize = 1;
						Bitmap orgImage = BitmapFactory.decodeStream(
								new FlushedInputStream(imageStream), null, bfo);
						// crop the centre square of the image
						Bitmap cropImage;
						// Example: 400x300 crops a 300x300 square from x=50; 300x500 crops 300x300
						// from y=100.
						if (orgImage.getWidth() > orgImage.getHeight()) {
							int cropHeight = orgImage.getHeight();
							cropImage = Bitmap.createBitmap(orgImage,
									(orgImage.getWidth() - cropHeight) / 2, 0,
									cropHeight, cropHeight);
						} else {
							int cropWidth = orgImage.getWidth();
							cropImage = Bitmap.createBitmap(orgImage, 0,
									(orgImage.getHeight() - cropWidth) / 2,
									cropWidth, cropWidth);
						}
						imageDataList.add(cropImage);
					} finally {
						if (imageStream != null) {
							imageStream.close();
						}
						// Consuming the entity releases the connection after the stream is closed.
						getResponseEntity.consumeContent();
					}
				}
				else
					imageDataList.add(null);
			} catch (final Exception e) {
				imageDataList.add(null);
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
					}
				});
				// Aborting drops the request's connection after a failure.
				if (getRequest != null)
					getRequest.abort();
			}
			}
			finally {
				if (client != null) client.close();
			}
	}
	
	/**
	 * Wraps the image stream so skip keeps going until n bytes are skipped or the stream ends.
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
				// When the wrapped skip makes no progress, one byte is read to tell a stall from
				// end of stream; e.g. n=10 with skips of 4 then 0 reads one byte and continues
				// from 5.
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else bytesSkipped = 1; // we read one byte
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press in the top-left area closes the screen: x 0 to 110 and y 40 to 108 at ratio
			// 1, up to x 165 and y 60 to 162 at 1.5.
			if (x >= 0 && y >= 40 * resolutionRatio && x <= 110 * resolutionRatio && y <= 108 * resolutionRatio) finish();
		}

		return super.onTouchEvent(event);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);
	    switch(requestCode) {
	    case TRAFFIC_LINE:
	        if(resultCode == RESULT_OK) {
	        	// On RESULT_OK TrafficLine's rtError text is shown as a toast.
	        	String errorString = data.getStringExtra("rtError");
	        	Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
	        }
	        break;
	    }
	 }
}
