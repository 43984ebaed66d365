/*
 * Shows a list of open QR code entries fetched as XML from a server, and sends a tapped entry
 * either to a detail screen or to an item screen. onCreate picks a layout by screen size, creates
 * eight parallel lists and starts loadQRCodeList. Its background step fills the lists, and its UI
 * step binds IconicAdapter and starts a thread that downloads one bitmap per image URL. The lists
 * share an index: row n's title, content, id, QR code, seqno and direct URL are each the nth value
 * of that tag in the response. performQRCodeScan reads the tapped row's content string to pick the
 * target screen, and onTouchEvent maps fixed screen areas to back and menu results.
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QRCodeList extends Activity {
	/**
	 * Request codes for the two screens this one starts; onActivityResult only passes results to
	 * the superclass, so neither code is acted on here.
	 */
	private static final int QRCODE_ITEM = 1;
	private static final int CONTENTS = 2;
    /**
     * Created when the activity is constructed on the UI thread, so Runnables posted to it from
     * the download thread run on that thread.
     */
    private Handler mHandler = new Handler();
    private ListView list;
    private ArrayList<String> titleList;
    private ArrayList<String> imageURLList;
    private ArrayList<String> contentList;
    private ArrayList<String> qrcodeList;
    private ArrayList<String> idList;
    private ArrayList<Bitmap> imageList;
    private ArrayList<String> seqnoList;
    private ArrayList<String> directURLList;
    
    /**
     * Scale for the layout choice and the touch areas: 1.0 by default and 1.5 on the larger
     * screens picked in onCreate. The code compares it to 1.5 exactly, so only these two values
     * are expected.
     */
    private double resolutionRatio = 1.0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int deviceWidth = metrics.widthPixels;
		int deviceHeight = metrics.heightPixels;
		// Taken together, the three tests give 1.5 whenever the width is 720 to 800 pixels and the
		// height is above 1200, e.g. 720x1280 or 800x1232; anything else, such as 480x800, keeps
		// 1.0.
		if(deviceWidth>=720&&deviceWidth<=800&&deviceHeight==1280){resolutionRatio=1.5;}
		else if(deviceWidth==800&&deviceHeight==1232){resolutionRatio=1.5;}
		else if(deviceWidth>=720&&deviceWidth<=800&&deviceHeight>1200){resolutionRatio=1.5;}
        
		if(resolutionRatio==1.5){setContentView(R.layout.qrcode_list_720);}
		else{setContentView(R.layout.qrcode_list);}
		
    	// The lists must exist before the loader runs, because its background step clears them and
    	// appends to them.
    	titleList = new ArrayList<String>();
    	imageURLList = new ArrayList<String>();
    	contentList = new ArrayList<String>();
    	qrcodeList = new ArrayList<String>();
    	idList = new ArrayList<String>();
    	imageList = new ArrayList<Bitmap>();
    	seqnoList = new ArrayList<String>();
    	directURLList = new ArrayList<String>();
        
    	// The argument is ignored; the loader always requests the same fixed address.
    	new loadQRCodeList().execute("");
    }
    
    /**
     * Fetches and decodes one image over HttpURLConnection. A malformed URL or any failed read is
     * printed and yields null, so callers must accept null as no image.
     */
    Bitmap downloadFile(String fileUrl){
		Bitmap bmImg = null;
		
		URL myFileUrl = null;
		try {myFileUrl= new URL(fileUrl);} 
		catch (MalformedURLException e) {e.printStackTrace();}
		
		try{
			HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			conn.getContentLength();
			InputStream is = conn.getInputStream();
			bmImg = BitmapFactory.decodeStream(is);
		} catch (Exception e){e.printStackTrace();		}
		
		return bmImg;
	}    
    
	/**
	 * Routes a tapped row by its content string. Strings longer than 58 characters are split into
	 * a fixed 58-character address prefix and a query tail; anything 58 characters or shorter
	 * opens the item screen for that row. A longer string whose prefix matches none of the three
	 * known addresses starts nothing.
	 */
	public void performQRCodeScan(String url, int position){
		if(url.length()>58){
			String urlString = url.substring(0, 58);
			String paramString = url.substring(58, url.length());
			
			// Counts parameters as one plus the '=' signs in the tail, since the prefix already
			// holds the first '='; for a tail of '123&cat=5&info_num=7' that gives 3.
			int paramNum = 1;
			for(int i=0; i<paramString.length(); i++)
			{
				if(paramString.charAt(i)=='=')
				{paramNum++;}
			}
			
			if(urlString.equals("http://www.demo.example/moongori/goods/popuplist1.asp?num=")||urlString.equals("http://www.demo.example/moongori/goods/popuplist2.asp?num="))
			{
				String categoryParam = "";
				String categoryParam2 = "";
				String categoryParam3 = "";
				
				// Splits at the first '&': with the example tail, paramString becomes '123' and
				// categoryParam becomes 'cat=5&info_num=7'. The later splits run only when the
				// count says a further parameter exists.
				for(int i=0; i<paramString.length(); i++)
				{
					if(paramString.charAt(i)=='&')
					{
						categoryParam = paramString.substring(i+1, paramString.length());
						paramString = paramString.substring(0, i);
						break;
					}
				}
				
				if(paramNum>2)
				{
					for(int i=0; i<categoryParam.length(); i++)
					{
						if(categoryParam.charAt(i)=='&')
						{
							categoryParam2 = categoryParam.substring(i+1, categoryParam.length());
							categoryParam = categoryParam.substring(0, i);
							break;
						}
					}
				}
				
				// With a count of 3, categoryParam is left as 'cat=5' and categoryParam2 as
				// 'info_num=7'. With 4 or more, a third field lands in categoryParam3, and its
				// info_num wins over the second's because it is checked last.
				if(paramNum>3)
				{
					for(int i=0; i<categoryParam2.length(); i++)
					{
						if(categoryParam2.charAt(i)=='&')
						{
							categoryParam3 = categoryParam2.substring(i+1, categoryParam2.length());
							categoryParam2 = categoryParam2.substring(0, i);
							break;
						}
					}
				}
				String extractedCategory = "";
				String extractedInfoNum = "";
				// The strict length tests skip a bare 'cat=' or 'info_num=' that has no value,
				// leaving the extracted value empty; the example yields category '5' and info
				// number '7'.
				if(categoryParam.length()>4&&(categoryParam.substring(0, 4)).equals("cat=")){
					extractedCategory = categoryParam.substring(4, categoryParam.length());
				}
				if(categoryParam2.length()>9&&(categoryParam2.substring(0, 9)).equals("info_num=")){
					extractedInfoNum = categoryParam2.substring(9, categoryParam2.length());
				}
				if(categoryParam3.length()>9&&(categoryParam3.substring(0, 9)).equals("info_num=")){
					extractedInfoNum = categoryParam3.substring(9, categoryParam3.length());
				}
				
				// Content type '1' marks the two addresses that carry a category and an info
				// number; type '3' below sends only the number.
				Intent intent = new Intent(this, DetailView.class);
				intent.putExtra("etContentTypeValue", "1");
				intent.putExtra("etContentNumberValue", paramString);
				intent.putExtra("etCategoryNumberValue", extractedCategory);
				intent.putExtra("etInfoNumberValue", extractedInfoNum);
				startActivityForResult(intent, CONTENTS);
			}else if(urlString.equals("http://www.demo.example/moongori/goods/popuplist3.asp?num=")){
				// Only the value before the first '&' is kept; any other parameters of this
				// address are dropped.
				for(int i=0; i<paramString.length(); i++)
				{
					if(paramString.charAt(i)=='&')
					{
						paramString = paramString.substring(0, i);
						break;
					}
				}
				
				Intent intent = new Intent(this, DetailView.class);
				intent.putExtra("etContentTypeValue", "3");
				intent.putExtra("etContentNumberValue", paramString);
				intent.putExtra("etCategoryNumberValue", "");
				intent.putExtra("etInfoNumberValue", "");
				startActivityForResult(intent, CONTENTS);
			}
		}else{
			// Uses position, not the url, so the id, QR code, seqno and direct URL lists must each
			// have an entry at that index.
			Intent intent = new Intent(this, QRCodeItemView.class);
			intent.putExtra("etIdValue", idList.get(position));
			intent.putExtra("etQrCodeValue", qrcodeList.get(position));
			intent.putExtra("etSeqNoValue", seqnoList.get(position));
			intent.putExtra("etDirectURLValue", directURLList.get(position));
			startActivityForResult(intent, QRCODE_ITEM);
		}
	}
    
    /**
     * Hit-tests a press against fixed rectangles scaled by resolutionRatio. The top-left area
     * closes the screen, and four 120-wide cells along the bottom close it with an rtMenuValue
     * result. At 1.5 the back area spans x 0 to 165 and y 60 to 162, and the bottom row spans y
     * 1072.5 to 1258.5. Only ACTION_DOWN is checked, and the event is passed on to the superclass
     * either way.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event){
		float ax=event.getX();
		float ay=event.getY();
		
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				if(ax>=0&&ay>=40*resolutionRatio&&ax<=110*resolutionRatio&&ay<=108*resolutionRatio)
				{
					finish();
				}
				else if(ax>=0&&ay>=715*resolutionRatio&&ax<=120*resolutionRatio&&ay<=839*resolutionRatio)
				{// HomeButton
					// The data URI and the rtMenuValue extra both name the button, and they are
					// returned with RESULT_OK to the activity that started this one.
					Uri uri = Uri.parse("content://menu/home");
					Intent i = new Intent(null, uri); 
					i.putExtra("rtMenuValue", "HOME");
					setResult(RESULT_OK, i);
					finish();
				}
				else if(ax>=120*resolutionRatio&&ay>=715*resolutionRatio&&ax<=240*resolutionRatio&&ay<=839*resolutionRatio)
				{// QRCodeButton
					Uri uri = Uri.parse("content://menu/qrcode");
					Intent i = new Intent(null, uri); 
					i.putExtra("rtMenuValue", "QRCODE");
					setResult(RESULT_OK, i);
					finish();
				}
				else if(ax>=240*resolutionRatio&&ay>=715*resolutionRatio&&ax<=360*resolutionRatio&&ay<=839*resolutionRatio)
				{// SearchButton
					Uri uri = Uri.parse("content://menu/search");
					Intent i = new Intent(null, uri); 
					i.putExtra("rtMenuValue", "SEARCH");
					setResult(RESULT_OK, i);
					finish();
				}
				else if(ax>=360*resolutionRatio&&ay>=715*resolutionRatio&&ax<=480*resolutionRatio&&ay<=839*resolutionRatio)
				{// Contact_UsButton
					Uri uri = Uri.parse("content://menu/contac_us");
					Intent i = new Intent(null, uri); 
					i.putExtra("rtMenuValue", "CONTACT_US");
					setResult(RESULT_OK, i);
					finish();
				}
				break;
		}
         
		return super.onTouchEvent(event);
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * Binds one row per title, so titleList sets the row count. A fresh row is inflated on each
	 * call rather than reusing convertView.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.qrcode_list_item, titleList);
			this.context = context;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			
			View row=null;
			if(resolutionRatio==1.5){row=inflater.inflate(R.layout.qrcode_list_item_720, null);}
			else{row=inflater.inflate(R.layout.qrcode_list_item, null);}
			
	        TextView keywordText = (TextView) row.findViewById(R.id.list_txt_name);  
	        keywordText.setText(titleList.get(position));
	        
	        // Bitmaps arrive later and in row order, so a row whose bitmap has not been added yet
	        // shows only its title until invalidateViews redraws it.
	        if(imageList.size()>position)
	        {
	        	ImageView imageView = (ImageView) row.findViewById(R.id.list_image);
	        	imageView.setImageBitmap(imageList.get(position));
	        }

            return (row);
		}
	}
	
    /**
     * Fetches and parses off the UI thread, then binds the list and starts the image downloads
     * from the UI thread.
     */
    private class loadQRCodeList extends AsyncTask<String,Void,Void> {
    	private ProgressDialog Dialog = new ProgressDialog(QRCodeList.this);
        
    	protected void onPreExecute() {
            Dialog.setMessage("QR코드 목록 로딩 중...");
            Dialog.show();
        }
    	
        protected Void doInBackground(String... urls) {
        	// Clearing before appending keeps a repeated load from doubling the rows.
        	titleList.clear();
        	imageURLList.clear();
        	contentList.clear();
        	qrcodeList.clear();
        	idList.clear();
        	imageList.clear();
        	seqnoList.clear();
        	directURLList.clear();
        	
        	String URLString = "http://www.demo.example/qrcode/app_get_open_qrcode.asp";
            String resultString="";

        	// Connect to HttpServer
			HttpClient client = new HttpClient();
			GetMethod method = new GetMethod(URLString);
       		try {
				int resultCode = client.executeMethod(method);
				// A non-OK status is only logged, and the body is still read and parsed. Any
				// exception leaves resultString holding whatever was read so far.
				if (resultCode != HttpStatus.SC_OK) {
					System.err.println("Method failed: " + method.getStatusLine());
				}
				InputStream rstream = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(rstream)); 
				String temp;
				// Line breaks are dropped as the lines are joined into one string.
				while((temp = br.readLine()) != null) { 
					resultString += temp;
				}
				br.close();
			} catch (Exception e) {}
	
       		// xml parser 등록
    		try {
    			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    		    factory.setNamespaceAware(true);
    		    XmlPullParser xpp = factory.newPullParser();
    		    xpp.setInput( new StringReader(resultString));
				int eventType = xpp.getEventType();
			     // Each start tag with a known name appends its text to the matching list, so the
			     // lists stay aligned only if every item carries every tag. Unknown tags are
			     // passed over, and a parse error ends the loop with the lists as filled so far.
			     while (eventType != XmlPullParser.END_DOCUMENT){
			     	if(eventType == XmlPullParser.START_DOCUMENT) {System.out.println("Start document");} 
			     	else if(eventType == XmlPullParser.END_DOCUMENT) {System.out.println("End document");}
			     	else if(eventType == XmlPullParser.START_TAG) {
			     		if(xpp.getName().equals("id"))
			     		{idList.add(xpp.nextText());}
			     		else if(xpp.getName().equals("seqno"))
			     		{seqnoList.add(xpp.nextText());}
			     		else if(xpp.getName().equals("title"))
			     		{titleList.add(xpp.nextText());}
			     		else if(xpp.getName().equals("qrcode"))
			     		{qrcodeList.add(xpp.nextText());}
			     		else if(xpp.getName().equals("url"))
			     		{imageURLList.add(xpp.nextText());}
			     		else if(xpp.getName().equals("content"))
			     		{contentList.add(xpp.nextText());}
			     		else if(xpp.getName().equals("DirectURL"))
			     		{directURLList.add(xpp.nextText());}
			     	}
			     	else if(eventType == XmlPullParser.END_TAG) {System.out.println("End tag "+xpp.getName());} 
			     	eventType = xpp.next();
			     }
			} catch (Exception e) {}
    		
            return null;
        }

        protected void onPostExecute(Void unused) {
        	try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
        	
        	// The list view is looked up only after the data is in; the same field is read by the
        	// redraws the download thread posts.
        	list = (ListView) findViewById(R.id.list);
        	IconicAdapter iAdapter = new IconicAdapter(QRCodeList.this); 
        	list.setAdapter(iAdapter);
        	list.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row's content string decides the target screen, and position supplies
					// the values from the other lists.
					performQRCodeScan(contentList.get(position), position);
				}
			});
        	
        	// Images download one at a time off the UI thread. Each bitmap and invalidateViews are
        	// posted back through mHandler, because the list and views belong to the UI thread.
        	new Thread(new Runnable() {
    			public void run() {
    				// Downloads run one at a time in URL order, so bitmaps are appended in row
    				// order.
    				for(int i=0; i<imageURLList.size(); i++){
        				try{
        					final Bitmap bm = downloadFile(imageURLList.get(i)); 
        					// imageList is added to on the UI thread, where the list reads it. A
        					// null bitmap is added too, which shows nothing, so each imageList
        					// index still matches its row.
        					if(bm!=null){
	        					mHandler.post(new Runnable() {
	        						public void run() {
	        							imageList.add(bm);
	        							list.invalidateViews();
	        						}
	        					});
        					}
        					else mHandler.post(new Runnable() {
        						public void run() {
        							imageList.add(null);
        						}
        					});
        				}catch(Exception e){}        					
        			}
    			}
    		}).start();
        }
    }
}
