/*
 * Shows search results for the filter passed in by the caller. onCreate reads the filter values
 * from Intent extras and starts a background task that fetches an XML list over HTTP GET. The task
 * appends each item's subject, place, number, image URL and point item to parallel lists. When it
 * finishes, the UI thread binds an adapter over those lists, makes item taps open DetailView with
 * the item's number, and starts a worker thread that downloads thumbnails in order and posts each
 * one back to the UI thread. Touches on the back area or on a four-button bottom bar finish the
 * screen, and the bar also returns a menu choice to the caller.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SearchList extends Activity {
	/**
	 * Request code for DetailView; onActivityResult only calls super, so nothing is done with that
	 * result.
	 */
	private static final int DETAIL_VIEW = 1;
	
	private String parentString = "";
	private String areaString = "";
	private String subAreaString = "";
	private String categoryString = "";
	/**
	 * These string lists are filled by the parse in document order. Index i across them describes
	 * item i only when every item carries each tag exactly once.
	 */
	private ArrayList<String> subjectList;
	private ArrayList<String> placeList;
	private ArrayList<String> numberList;
	private ArrayList<String> imageURLList;
	private ArrayList<String> pointItemList;
	/**
	 * Grows on the UI thread with one entry per URL in download order, null for a failed download,
	 * so each index matches imageURLList.
	 */
	private ArrayList<Bitmap> imageList;
	/**
	 * Assigned in onPostExecute before the image thread starts, so the posted refreshes always
	 * find it set.
	 */
	private ListView list;
	
	// Resolution Ratio
	private double resolutionRatio = 1;
	
	private Handler mHandler = new Handler();	
	
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    int iWidth = dm.widthPixels;
	    int iHeight = dm.heightPixels;
	    
	    // Same screen-size test as the comment screen: width 720 to 800 with height above 1200
	    // selects ratio 1.5 and the _720 layouts.
	    if((iWidth >= 720 && iWidth <= 800) && iHeight == 1280) {
	    	resolutionRatio = 1.5;
	    } else if((iWidth == 800) && iHeight == 1232) {
	    	resolutionRatio = 1.5;
	    } else if((iWidth >= 720 && iWidth <= 800) && iHeight > 1200) {
	    	resolutionRatio = 1.5;
	    }
		
	    if(resolutionRatio == 1.5)
	    	setContentView(R.layout.search_list_720);
	    else
	    	setContentView(R.layout.search_list);
	    
	    Intent it = getIntent();	    
	    parentString = it.getStringExtra("etParentValue");
	    areaString = it.getStringExtra("etAreaValue");
	    subAreaString = it.getStringExtra("etSubAreaValue");
	    categoryString = it.getStringExtra("etCategoryValue");

	    String title = it.getStringExtra("etTitleValue");
	    TextView tv = (TextView)findViewById(R.id.title);
	    tv.setText(title);
	    
		// Created before the task starts because the parse appends to these lists and the adapter
		// reads them; a null list would throw there.
		subjectList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		numberList = new ArrayList<String>();
		placeList = new ArrayList<String>();
		pointItemList = new ArrayList<String>();
		imageList = new ArrayList<Bitmap>();
		
		new loadSearchList().execute("");
	}
	
	/**
	 * Blocks on the network, so it is called only from the worker thread. It returns the decoded
	 * bitmap or null. A malformed URL leaves myFileUrl null, so openConnection throws
	 * NullPointerException, which the second catch turns into a null return; decodeStream also
	 * returns null for data it cannot decode.
	 */
	Bitmap downloadFile(String fileUrl){
		Bitmap bmImg = null;
		URL myFileUrl =null;		          

	        try {
	            myFileUrl= new URL(fileUrl);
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
	
	public boolean onTouchEvent(MotionEvent event){
	    float x = event.getX();
	    float y = event.getY();
	    Uri data;
	    Intent i;

	    switch(event.getAction()){
	    case MotionEvent.ACTION_DOWN:	    	
	    	// Same top-left back box as elsewhere: x 0 to 110 and y 40 to 108 in base units, times
	    	// the ratio.
	    	if(x>=0 && y>=40*resolutionRatio && x<=110*resolutionRatio && y<=108*resolutionRatio)
	    	{
	    		finish();
	    	}	    
	    	else if(x>=0 && y>=715*resolutionRatio && x<=120*resolutionRatio && y<=839*resolutionRatio)
	    	{
	    		// Bottom bar: y 715 to 839 in base units, split into 120-unit columns for HOME,
	    		// QRCODE, SEARCH and CONTACT_US. At ratio 1.5, a tap at x 200, y 1100 falls in x
	    		// 180 to 360 and y 1072.5 to 1258.5, so it returns QRCODE. A shared edge goes to
	    		// the earlier branch, so x exactly 120 times the ratio is HOME.
	    		data = Uri.parse("content://menu/home");

				i = new Intent(null, data);
				
				// The caller reads rtMenuValue from the result to choose where to go next.
				i.putExtra("rtMenuValue", "HOME");

				// set the result
				setResult(RESULT_OK, i);
				
				// back
				finish();
	    	}
	    	else if(x>=120*resolutionRatio && y>=715*resolutionRatio && x<=240*resolutionRatio && y<=839*resolutionRatio)
	    	{
	    		data = Uri.parse("content://menu/qrcode");

				i = new Intent(null, data);
				
				i.putExtra("rtMenuValue", "QRCODE");

				// set the result
				setResult(RESULT_OK, i);
				
				// back
				finish();
	    	}
	    	else if(x>=240*resolutionRatio && y>=715*resolutionRatio && x<=360*resolutionRatio && y<=839*resolutionRatio)
	    	{
	    		data = Uri.parse("content://menu/search");

				i = new Intent(null, data);
				
				i.putExtra("rtMenuValue", "SEARCH");

				// set the result
				setResult(RESULT_OK, i);
				
				// back
				finish();
	    	}
	    	else if(x>=360*resolutionRatio && y>=715*resolutionRatio && x<=480*resolutionRatio && y<=839*resolutionRatio)
	    	{
	    		data = Uri.parse("content://menu/contac_us");

				i = new Intent(null, data);
				
				i.putExtra("rtMenuValue", "CONTACT_US");

				// set the result
				setResult(RESULT_OK, i);
				
				// back
				finish();
	    	}
	    	
	    	break;

	    case MotionEvent.ACTION_MOVE:	    
            break;

	    case MotionEvent.ACTION_UP:
	    	break;
	    }
	    
	    return super.onTouchEvent(event);
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class IconicAdapter extends ArrayAdapter {
		  Activity context;
		  
		  IconicAdapter(Activity context) {
		    // subjectList is the backing list, so the row count equals the number of subjects.
		    // getView indexes the place and point item lists by the same position, so those lists
		    // must be at least as long.
		    super(context, R.layout.search_list_item2, subjectList);
		    
		    this.context=context;
		  }
		  
		  public View getView(int position, View convertView,
		                      ViewGroup parent) {
		    View row;
		    LayoutInflater inflater=context.getLayoutInflater();
		    
		    // A new row is inflated on every call, and the row layout follows the same ratio as
		    // the screen.
		    if(resolutionRatio == 1.5)
		    	row=inflater.inflate(R.layout.search_list_item2_720, null);
		    else
		    	row=inflater.inflate(R.layout.search_list_item2, null);
		    
		    TextView txtName = (TextView) row.findViewById(R.id.list_txt_name);
		    // A subject shorter than 10 characters is shown whole; a longer one is cut to its
		    // first 10, so a 14-character subject shows 10.
		    if(subjectList.get(position).length() < 10) {
		    	txtName.setText(subjectList.get(position));
		    } else {
		    	txtName.setText(subjectList.get(position).substring(0, 10));
		    }

		    TextView txtAddress = (TextView) row.findViewById(R.id.list_txt_address);
		    txtAddress.setText(placeList.get(position));
		    
		    TextView txtPointItem = (TextView) row.findViewById(R.id.list_txt_point_item);
		    txtPointItem.setText(pointItemList.get(position));
		    
			// Guards against a thumbnail that has not arrived yet or that failed (null); such rows
			// keep the layout's default image.
			if(imageList.size() > position) {
				if(imageList.get(position) != null) {
				    ImageView image = (ImageView) row.findViewById(R.id.list_image);
				    image.setImageBitmap(imageList.get(position));
				}			
			}	    
		    return(row);
		  }
	}
	
	private class loadSearchList extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(SearchList.this);
		    
		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 목록 로딩 중...");
		    Dialog.show();
		}
		 
		protected Void doInBackground(final String... args) {
			String apiURL = "";
			
			// Parent "1", "2" or "3" all build the same query; any other value leaves apiURL
			// empty.
			if(parentString.equals("1")) {
				apiURL = "http://m.app-server.example/app_get_search_list2.asp?parent=" + encodeParam(parentString) + "&big=" + encodeParam(areaString) + "&middle=" + encodeParam(subAreaString) + "&small=" + encodeParam(categoryString);
			} else if(parentString.equals("2") || parentString.equals("3")) {
				apiURL = "http://m.app-server.example/app_get_search_list2.asp?parent=" + encodeParam(parentString)	 + "&big=" + encodeParam(areaString) + "&middle=" + encodeParam(subAreaString) + "&small=" + encodeParam(categoryString);
			}
			
			 String result = "";
			 org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		     org.apache.commons.httpclient.methods.GetMethod method = new GetMethod(apiURL);
		     
		     try {
		       // Execute the method.
		       int statusCode = client.executeMethod(method);
		     
		       // A non-200 status is only logged; whatever body comes back is still parsed.
		       if (statusCode != org.apache.commons.httpclient.HttpStatus.SC_OK) {
		         System.err.println("Method failed: " + method.getStatusLine());
		       }
		     
		       InputStream rstream = null;
		     
		       // Get the response body
		       rstream = method.getResponseBodyAsStream();
		    
		       BufferedReader br = new BufferedReader(new InputStreamReader(
		               rstream));
		     
		       String line;
				while ((line = br.readLine()) != null) {
					// Lines are joined without their breaks before the reply goes to the XML
					// parser.
					result += line;
				}
				
		       br.close();
		       
		     } catch (Exception e) {
		     }
		     
		     // Use a XML Pull Parser
		     try {
		    	 XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    	 factory.setNamespaceAware(true);
		    	 XmlPullParser xpp = factory.newPullParser();
		     
		    	 xpp.setInput( new StringReader(result));
		    	 int eventType = xpp.getEventType();
		     
		    	 while (eventType != XmlPullParser.END_DOCUMENT) {
		    		 if(eventType == XmlPullParser.START_DOCUMENT) {
		    			 System.out.println("Start document");
		    		 } else if(eventType == XmlPullParser.END_DOCUMENT) {
		    			 System.out.println("End document");
		    		 } else if(eventType == XmlPullParser.START_TAG) {
		    			 // nextText returns the element's text and moves to its end tag; other
		    			 // tags are skipped. A parse error ends the loop but keeps the items
		    			 // already appended, so the list can show a partial result.
		    			 if(xpp.getName().equals("subject")) {
		    				 subjectList.add(xpp.nextText());
		    			 } else if(xpp.getName().equals("place")) {
		    				 placeList.add(xpp.nextText());
		    			 } else if(xpp.getName().equals("number")) {
		    				 numberList.add(xpp.nextText());
		    			 } else if(xpp.getName().equals("image")) {
		    				 imageURLList.add(xpp.nextText());
		    			 } else if(xpp.getName().equals("point_item")) {
		    				 pointItemList.add(xpp.nextText());
		    			 }
		    		 } else if(eventType == XmlPullParser.END_TAG) {
		    			 System.out.println("End tag "+xpp.getName());
		    		 }
		    		 eventType = xpp.next();
		    	 }
		    	 
		     } catch (Exception e) {
		       // Can't read XML source
		     }
	        return null;
	    }
	 
	    protected void onPostExecute(Void unused) {
	    	try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
		    
			// List view
		    list = (ListView)findViewById(R.id.list);
		    // Runs after doInBackground has finished, so the adapter sees the fully filled lists;
		    // if the fetch failed, they are empty and no rows appear.
		    IconicAdapter iAdapter = new IconicAdapter(SearchList.this);
			list.setAdapter(iAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					Intent i = new Intent(SearchList.this, DetailView.class);
					i.putExtra("etContentTypeValue", "1");					
					// arg2 is the tapped position and picks that item's number; the content type
					// is fixed to "1" and the category and info numbers are left empty.
					i.putExtra("etContentNumberValue", numberList.get(arg2));
					i.putExtra("etCategoryNumberValue", "");
					i.putExtra("etInfoNumberValue", "");
					startActivityForResult(i, DETAIL_VIEW);
				}
			});			
			
			// Download the images in the background and refresh the list as each arrives
		    new Thread(new Runnable() {
		    	public void run() {
		    		// Downloads one image at a time in list order, so thumbnails fill in from the
		    		// top down.
		    		for(int i=0; i<imageURLList.size(); i++) {
		    			try {
		    				final Bitmap bm = downloadFile(imageURLList.get(i));   		
		    				if(bm != null) {
		    		    		// Display it
		    		    		mHandler.post(new Runnable() {
		    		    			public void run() {
		    		    				// The bitmap is added here, on the UI thread where getView
		    		    				// reads imageList, and invalidateViews makes getView run
		    		    				// again and pick it up. mHandler was created on the UI
		    		    				// thread, so the post runs there, where views may be touched.
		    		    				imageList.add(bm);
		    		    				list.invalidateViews();		    		    				
		    		    			}
	
		    		    		});	    					
		    				} else {
		    					// The null is still posted so that later bitmaps keep the index of
		    					// their own URL; no redraw is needed because there is nothing to
		    					// show.
		    					mHandler.post(new Runnable() {
		    						public void run() {
		    							imageList.add(null);
		    						}
		    					});
		    				}   				
		    			} catch(Exception ex) {
		    				
		    			}
		    		}		    					    		
	    	    }
		    }).start();
	    }
	}	
}
