/*
 * Shows a list of videos for the content number passed in the intent and opens the chosen one in a
 * video player. onCreate picks a layout from the screen size, reads the number and starts
 * loadMediaList. That task downloads XML over HTTP and parses subject, content and url elements
 * into three parallel lists. Back on the UI thread it binds IconicAdapter to subjectList and opens
 * the url at the tapped position. Touches on fixed screen regions finish the activity, returning a
 * result that names a menu.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MediaList extends Activity {
	/**
	 * Request code that onActivityResult answers by showing the returned rtError text as a toast.
	 */
	private static final int MEDIA_PLAY = 1;
	
	/**
	 * The three lists are appended in document order by the parser, so row i of the list and url i
	 * only match when every item has both a subject and a url.
	 */
	private ArrayList<String> subjectList;
	private ArrayList<String> contentList;
	private ArrayList<String> mediaURLList;
	private String contentNumberString = "";
	/**
	 * Either 1.0 or 1.5; it picks the larger layouts and scales every touch region in
	 * onTouchEvent.
	 */
	private double resolutionRatio = 1.0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int width = dm.widthPixels;
    	int height = dm.heightPixels;
    	// For example, 720x1280 and 800x1232 get 1.5, while 480x800 keeps 1.0.
    	if (width >= 720 && width <= 800 && height == 1280)  {
    		resolutionRatio = 1.5;
    	} else if (width == 800 && height == 1232) {
    		resolutionRatio = 1.5;
    	} else if (width >= 720 && width <= 800 && height > 1200) {
    		resolutionRatio = 1.5;
    	}
    	
    	// Exact comparison works because the field is only ever assigned the literals 1.0 and 1.5.
    	if (resolutionRatio == 1.5) {
    		setContentView(R.layout.media_list_720);
    	} else {
        	setContentView(R.layout.media_list);
    	}
    	
    	// Null if the extra is absent; the value is concatenated into the request URL unchanged.
    	contentNumberString = getIntent().getStringExtra("etContentNumberValue");
    	subjectList = new ArrayList<String>();
    	contentList = new ArrayList<String>();
    	mediaURLList = new ArrayList<String>();
    	
    	// Started only after the lists exist, because the background task appends to them.
    	new loadMediaList().execute("");
	}
	
	/**
	 * Row source is subjectList itself, so rows show whatever the parser added before the adapter
	 * was set.
	 */
	class IconicAdapter extends ArrayAdapter {
   		Activity context;
	    IconicAdapter(Activity context) {
	      	super(context, R.layout.media_list_item, subjectList);
	      	this.context=context;
	    }

	    /**
	     * A fresh row is inflated on every call, ignoring convertView, using the same size choice
	     * as the activity layout.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	      	LayoutInflater inflater=context.getLayoutInflater();
	      	View row;
	      	if (resolutionRatio == 1.5) {
	      		row=inflater.inflate(R.layout.media_list_item_720, null);
	      	} else {
	      		row=inflater.inflate(R.layout.media_list_item, null);
	      	}
	      	TextView keywordText = (TextView)row.findViewById(R.id.list_txt_name);
	      	keywordText.setText(subjectList.get(position));
	      	
	      	return row;
	    }
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
    	float y = event.getY();
    	
    	switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Regions are written in base coordinates and multiplied by the ratio; at 1.5 this
			// region covers x 0–165 and y 60–162.
			if (x >= 0 && y >= (40*resolutionRatio) && x <= (110*resolutionRatio) && y <= (108*resolutionRatio)) {//뒤로
				finish();
			} else if (x >= 0 && y >= (715*resolutionRatio) && x <= (120*resolutionRatio) && y <= (800*resolutionRatio)) {//왼쪽 끝
				// The bottom strip (y 715–800 base) is four cells 120 wide; each sets a result
				// whose rtMenuValue tells the caller which menu to open, then finishes.
				Uri shUri = Uri.parse("content://detail_view/traffic_line");  
				Intent shI = new Intent(null, shUri);  
				shI.putExtra("rtMenuValue", "TRAFFIC_LINE");
				setResult(RESULT_OK, shI);
				finish();
			} else if (x >= (120*resolutionRatio) && y >= (715*resolutionRatio) && x <= (240*resolutionRatio) && y <= (800*resolutionRatio)) {
				Uri shUri = Uri.parse("content://detail_view/media_list");  
				Intent shI = new Intent(null, shUri);  
				shI.putExtra("rtMenuValue", "MEDIA_LIST");
				setResult(RESULT_OK, shI);
				finish();
			} else if (x >= (240*resolutionRatio) && y >= (715*resolutionRatio) && x <= (360*resolutionRatio) && y <= (800*resolutionRatio)) {
				Uri shUri = Uri.parse("content://detail_view/map");  
				Intent shI = new Intent(null, shUri);  
				shI.putExtra("rtMenuValue", "MAP");
				setResult(RESULT_OK, shI);
				finish();
			} else if (x >= (360*resolutionRatio) && y >= (715*resolutionRatio) && x <= (480*resolutionRatio) && y <= (800*resolutionRatio)) {//오른쪽 끝
				Uri shUri = Uri.parse("content://detail_view/travel_talk");  
				Intent shI = new Intent(null, shUri);  
				shI.putExtra("rtMenuValue", "TRAVEL_TALK");
				setResult(RESULT_OK, shI);
				finish();
			}
		// Every branch reaches this empty default, and the event is then always passed to the
		// superclass.
		default:
		}
    	
		return super.onTouchEvent(event);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    switch (requestCode) {
	    case MEDIA_PLAY:
			if (resultCode == RESULT_OK) {  
				// Assumes the returning activity supplied data whenever it reports RESULT_OK.
				String rtError = data.getStringExtra("rtError");
                Toast.makeText(getBaseContext(), rtError, Toast.LENGTH_LONG).show();	
			}
			break;
	    }
	}
	
	private class loadMediaList extends AsyncTask<String, Void, Void> {
    	private ProgressDialog Dialog = new ProgressDialog(MediaList.this);
 
   	    protected void onPreExecute() {
   	        Dialog.setMessage("\ub3d9\uc601\uc0c1 \ubaa9\ub85d \ub85c\ub529 \uc911...");
   	        Dialog.show();
   	    }
  
   	    protected Void doInBackground(String... name) {
   	    	String url = "http://m.travelguide.example/app_get_detail_view2.asp?num="+contentNumberString;
   	    	String resultXml = "";
   	    	
    		HttpClient client = new HttpClient();
    		GetMethod method = new GetMethod(url);
    		try {
    			int respCode = client.executeMethod(method);
    			// A non-200 status is only logged; the body is still read and parsed.
    			if (respCode != HttpStatus.SC_OK) {
    				System.err.println("Method failed: " + method.getStatusLine());
    			}
    			InputStream rstream = null;
    			rstream = method.getResponseBodyAsStream();
    			// Process the response
    			BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
    			String line;
    			while ((line = br.readLine())!=null) {
    				// Lines are joined with no separator, so line breaks inside element text are
    				// lost.
    				resultXml += line;
    			}
    			br.close();
    		} catch (Exception e) {}
    		
    		try {
    			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    			factory.setNamespaceAware(true);
    			XmlPullParser xpp = factory.newPullParser();
    		
    			xpp.setInput( new StringReader ( resultXml ) );
    		
    			int eventType = xpp.getEventType();
    			while (eventType != XmlPullParser.END_DOCUMENT) {
    				if(eventType == XmlPullParser.START_DOCUMENT) {
    					System.out.println("Start document");
    				} else if (eventType == XmlPullParser.END_DOCUMENT) {
    					System.out.println("End document");
    				} else if(eventType == XmlPullParser.START_TAG) {
    					// nextText returns the element's text and moves to its end tag, so the
    					// following next() continues after the element.
    					if (xpp.getName().equals("subject")) {
    						subjectList.add(xpp.nextText());
    					} else if (xpp.getName().equals("content")) {
    						contentList.add(xpp.nextText());
    					} else if (xpp.getName().equals("url")) {
    						mediaURLList.add(xpp.nextText());
    					}
    				} else if(eventType == XmlPullParser.END_TAG) {
    					System.out.println("End tag "+xpp.getName());
    				} 
    				eventType = xpp.next();
    			}
    		} catch (Exception e) {}
    		
   	    	return null;
   	    }
        
   		protected void onPostExecute(Void unused) {
			// If the window is already gone, dismiss throws and the list is never built.
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			/* 화면에 필요한 list를 추가한다 */
			ListView list = (ListView)findViewById(R.id.list);
	    	
	    	IconicAdapter iAdapter = new IconicAdapter(MediaList.this);
	    	// Set only after parsing finishes, so the adapter sees the complete subjectList.
	    	list.setAdapter(iAdapter);
	    	
	    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	   		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	   			Intent i = new Intent(Intent.ACTION_VIEW);
	   			i.setDataAndType(Uri.parse(mediaURLList.get(position)), "video/*");
	   			startActivity(i);
	   		}
	    	});
		}
   	}
}
