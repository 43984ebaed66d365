/*
 * Shows the replies for one QR code item and lets the user write a new reply. onCreate reads the
 * id, QR code and seqno from the starting intent, wires the write button to QRCodeReplyWrite with
 * the same three values, and starts loadQRCodeReplyList. The loader clears three parallel lists,
 * fetches the replies as XML for that id and QR code, and binds IconicAdapter, which reads one
 * entry from each list per row. A RESULT_OK from the write screen runs the loader again, so a new
 * reply appears after saving.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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

public class QRCodeReplyList extends Activity {
	/**
	 * Request code matched in onActivityResult to reload the replies after a reply is written.
	 */
	private static final int QRCODE_REPLY_WRITE = 2;
	private static final int WEBBROWSER = 1;
    private ArrayList<String> idList;
    private ArrayList<String> dateList;
    private ArrayList<String> commentList;
    /**
     * Empty until onCreate copies the intent extras; getStringExtra gives null for any extra the
     * starting intent lacks.
     */
    private String idString = "";
    private String qrcodeString = "";
    private String seqNoString = "";
    
    private double resolutionRatio = 1.0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int deviceWidth = metrics.widthPixels;
		int deviceHeight = metrics.heightPixels;
		// Same size test as the list screen: a width of 720 to 800 pixels with a height above
		// 1200, e.g. 720x1280, gives 1.5, which selects the larger layouts and touch areas.
		if(deviceWidth>=720&&deviceWidth<=800&&deviceHeight==1280){resolutionRatio=1.5;}
		else if(deviceWidth==800&&deviceHeight==1232){resolutionRatio=1.5;}
		else if(deviceWidth>=720&&deviceWidth<=800&&deviceHeight>1200){resolutionRatio=1.5;}
        
		if(resolutionRatio==1.5){setContentView(R.layout.qrcode_reply_list_720);}
		else{setContentView(R.layout.qrcode_reply_list);}
		
		Intent intent = getIntent();
		idString = intent.getStringExtra("etIdValue");
		qrcodeString = intent.getStringExtra("etQrCodeValue");
		seqNoString = intent.getStringExtra("etSeqNoValue");
		
		// The write screen gets the same three values this screen received, so the new reply is
		// tied to the same item.
		Button okButton = (Button) findViewById(R.id.write);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(QRCodeReplyList.this, QRCodeReplyWrite.class);
				intent.putExtra("etIdValue", idString);
				intent.putExtra("etQrCodeValue", qrcodeString);
				intent.putExtra("etSeqNoValue", seqNoString);
				startActivityForResult(intent, QRCODE_REPLY_WRITE);
			}
		});
		
    	idList = new ArrayList<String>();
    	dateList = new ArrayList<String>();
    	commentList = new ArrayList<String>();
    	
    	// The argument is ignored; the request is built from idString and qrcodeString.
    	new loadQRCodeReplyList().execute("");
    }

    /**
     * Only the top-left back area is hit-tested: at 1.5 it spans x 0 to 165 and y 60 to 162. A
     * press there closes the screen, and the event is passed to the superclass either way.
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
				break;
		}
         
		return super.onTouchEvent(event);
	}
        
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode)
    	{
    	case QRCODE_REPLY_WRITE:
    		// A cancelled write leaves the list as it is; only RESULT_OK reloads.
    		if(resultCode == RESULT_OK){
    			new loadQRCodeReplyList().execute("");
    		}
    		break;
    	}
    }
    
	/**
	 * Row count comes from idList, and each row reads dateList and commentList at the same index,
	 * so the three lists must be the same length.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.qrcode_reply_list_item2, idList);
			this.context = context;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			View row=null;
			if(resolutionRatio==1.5){row=inflater.inflate(R.layout.qrcode_reply_list_item2_720, null);}
			else{row=inflater.inflate(R.layout.qrcode_reply_list_item2, null);}

	        TextView keywordText1 = (TextView) row.findViewById(R.id.list_txt_name);  
	        keywordText1.setText(idList.get(position));
	        TextView keywordText2 = (TextView) row.findViewById(R.id.list_txt_date);  
	        keywordText2.setText(dateList.get(position));
	        TextView keywordText3 = (TextView) row.findViewById(R.id.list_txt_content);  
	        keywordText3.setText(commentList.get(position));
	        
            return(row);
		}
	}
	
    private class loadQRCodeReplyList extends AsyncTask<String,Void,Void> {
    	/**
    	 * A new task, with its own dialog, is created for each load, because an AsyncTask can be
    	 * executed only once.
    	 */
    	private ProgressDialog Dialog = new ProgressDialog(QRCodeReplyList.this);
        
    	protected void onPreExecute() {
            Dialog.setMessage("QR코드 댓글 로딩 중...");
            Dialog.show();
            
            // The lists are cleared before each load so a reload after writing replaces the old
            // rows. This runs on the UI thread, with the list let go of its adapter, so the list
            // reads nothing while the background fills them.
            ((ListView) findViewById(R.id.list)).setAdapter(null);
            idList.clear();
        	dateList.clear();
        	commentList.clear();
        }
    	
        protected Void doInBackground(String... urls) {
        	// The query is built from the id and QR code as they came in the intent, each encoded
        	// as a value.
        	String URLString = "http://www.demo.example/qrcode/app_get_view.asp?id="+QRCodeItemView.encodeQueryValue(idString)+"&qrcode="+QRCodeItemView.encodeQueryValue(qrcodeString);
            String resultString="";			
        	
        	// Connect to HttpServer
			HttpClient client = new HttpClient();
			GetMethod method = new GetMethod(URLString);
       		try {
				int resultCode = client.executeMethod(method);
				// A non-OK status is only logged, and the body is still read. A failed request
				// leaves resultString holding whatever was read so far, and the parse then yields
				// few or no rows.
				if (resultCode != HttpStatus.SC_OK) {
					System.err.println("Method failed: " + method.getStatusLine());
				}
				InputStream rstream = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(rstream)); 
				String temp;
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
			     while (eventType != XmlPullParser.END_DOCUMENT){
			     	if(eventType == XmlPullParser.START_DOCUMENT) {System.out.println("Start document");} 
			     	else if(eventType == XmlPullParser.END_DOCUMENT) {System.out.println("End document");}
			     	else if(eventType == XmlPullParser.START_TAG) {
			     		// Each reply tag appends its text to its own list, so a reply missing one
			     		// of the three tags puts the lists out of step.
			     		if(xpp.getName().equals("reply_item_id"))
			     			idList.add(xpp.nextText());
			     		else if(xpp.getName().equals("reply_item_date"))
			     			dateList.add(xpp.nextText());
			     		else if(xpp.getName().equals("reply_item_comment"))
			     			commentList.add(xpp.nextText());
			     		}
			     	else if(eventType == XmlPullParser.END_TAG) {System.out.println("End tag "+xpp.getName());} 
			     	eventType = xpp.next();
			     }
			} catch (Exception e) {}
    		
            return null;
        }

        protected void onPostExecute(Void unused) {
        	// If dismiss throws, the adapter is never bound and the list stays without rows.
        	try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
        	
        	ListView list = (ListView) findViewById(R.id.list);
        	IconicAdapter iAdapter = new IconicAdapter(QRCodeReplyList.this); 
        	list.setAdapter(iAdapter);
        	
        	// Tapping a reply starts nothing.
        	list.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
        }
    }
}
