/*
 * Lets the user post a comment on a QR code entry. The id, QR code and sequence number arrive as
 * Intent extras, and the id is shown read-only. The Send button copies the typed text into fields
 * and starts a background task, which sends everything as query parameters of one HTTP GET, reads
 * the XML reply and sets a shared flag when a result element appears. Back on the UI thread, the
 * task either shows the captured error in a toast or, when the flag is set, returns RESULT_OK to
 * the caller and closes.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QRCodeReplyWrite extends Activity {
	/**
	 * Request code matched in onActivityResult; a result with this code and RESULT_OK shows its
	 * "rtError" extra as a toast.
	 */
	private static final int MEDIA_PLAY = 1;
	private String titleString = "";
	private String nameString = "";
	private String contentString = "";
	private String contentNumString = "";
	/**
	 * Set by the background parse and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground returns, so the read sees the parse's outcome.
	 */
	private boolean sendComplete = false;
	
	private String idString = "";
	private String qrcodeString = "";
	private String seqNoString = "";
	
	// Resolution Ratio
	private double resolutionRatio = 1;
	
	/**
	 * URL-encodes one query value as UTF-8. String.valueOf turns a null extra into the text
	 * "null", so a missing extra is sent as that word rather than throwing.
	 */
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
	    
	    // Width 720 to 800 with height above 1200, such as 720x1280 or 800x1232, gives ratio 1.5
	    // and the _720 layout. Anything else, such as 480x800, keeps 1 and the base layout; the
	    // same ratio scales the touch hit area.
	    if((iWidth >= 720 && iWidth <= 800) && iHeight == 1280) {
	    	resolutionRatio = 1.5;
	    } else if((iWidth == 800) && iHeight == 1232) {
	    	resolutionRatio = 1.5;
	    } else if((iWidth >= 720 && iWidth <= 800) && iHeight > 1200) {
	    	resolutionRatio = 1.5;
	    }
		
	    if(resolutionRatio == 1.5)
	    	setContentView(R.layout.qrcode_reply_write_720);
	    else
	    	setContentView(R.layout.qrcode_reply_write);
	    
	    // receive value 
	    Intent it = getIntent();
	    idString = it.getStringExtra("etIdValue");
	    qrcodeString = it.getStringExtra("etQrCodeValue");
	    seqNoString = it.getStringExtra("etSeqNoValue");
	    
		EditText et1 = (EditText) findViewById(R.id.name);
		et1.setText(idString);
		// Blocks touch editing, so the UserId that gets posted stays the id passed in.
		et1.setFocusableInTouchMode(false);
		
		Button btn1 = (Button) findViewById(R.id.send);
		btn1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				EditText et1 = (EditText) findViewById(R.id.name);
				EditText et2 = (EditText) findViewById(R.id.text);
				
				// Both fields must be non-empty; otherwise the tap does nothing and shows no
				// message.
				if(et1.getText().toString().length() > 0
						&& et2.getText().toString().length() > 0) {
					
					titleString = et2.getText().toString();
					// Keeps at most the first 10 characters, so a 15-character entry becomes its
					// first 10; contentString still gets the full text.
					if(titleString.length() > 10) {
						titleString = titleString.substring(0, 10);						
					}
					nameString = et1.getText().toString();
					contentString = et2.getText().toString();
					
					new saveTalkInfo().execute("");
				}
			}
		});
	}
	
	public boolean onTouchEvent(MotionEvent event){
	    float x = event.getX();
	    float y = event.getY();

	    switch(event.getAction()){
	    case MotionEvent.ACTION_DOWN:	    	
	    	// Only ACTION_DOWN inside the top-left box closes the screen: x 0 to 110 and y 40 to
	    	// 108 in base units, scaled by the ratio, so at 1.5 the box is x 0 to 165, y 60 to
	    	// 162. Every event still goes to super.
	    	if(x>=0 && y>=40*resolutionRatio && x<=110*resolutionRatio && y<=108*resolutionRatio)
	    	{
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
		
		switch(requestCode)
		{
		case MEDIA_PLAY:
			if(resultCode == RESULT_OK)
			{
				String text = data.getStringExtra("rtError");
				Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; the
	 * progress dialog is built when the task object is created.
	 */
	private class saveTalkInfo extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(QRCodeReplyWrite.this);
		
		private String errorString = "";
	    
	    protected void onPreExecute() {
	    	Dialog.setMessage("댓글  등록 중...");
	    	Dialog.show();
	    }
	 
	    protected Void doInBackground(final String... args) {
	        String kwd = "";     
	        String kwd2 = "";     
	        
			// String --> UTF-8
			try {
				// An encoding failure is only recorded in errorString; the request is still sent,
				// with an empty value for that parameter.
				kwd = URLEncoder.encode(nameString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}	        
			try {
				kwd2 = URLEncoder.encode(contentString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}	
			
			 String apiURL = "http://m.app-server.example/app_set_view_comment_proc.asp?"	 + "UserId=" + kwd + "&Mode=insert&qrcodeSeq=" + encodeParam(seqNoString) + "&qrcode=" + encodeParam(qrcodeString) + "&id=" + encodeParam(idString) + "&comment=" + kwd2;
			 
			 String result = "";
			 org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		     org.apache.commons.httpclient.methods.GetMethod method = new GetMethod(apiURL);
		     
		     // A network or read failure is kept in errorString, which onPostExecute shows; the
		     // screen stays open.
		     try {
		       // Execute the method.
		       int statusCode = client.executeMethod(method);
		     
		       // A non-200 status is only logged; the body is still read and parsed, and a reply
		       // without a result tag leaves sendComplete false.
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
					// readLine strips line breaks, so the whole reply is joined into one string
					// before parsing.
					result += line;
				}
				
		       br.close();
		       
		     } catch (Exception e) {
		    	 errorString = e.toString();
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
		    			 // Any start tag named result counts as success, wherever it sits and
		    			 // whatever text it holds.
		    			 if(xpp.getName().equals("result")) {
		    				 sendComplete = true;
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
	    	// An error takes precedence: it is shown and the screen stays open. With no error and
	    	// no result tag, only the dialog closes and the form stays for another try.
	    	if(errorString.length() > 0) {
	    		Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
	    	} else if(sendComplete) {
				// The returned Intent carries only this data URI; the caller sees RESULT_OK.
				Uri data = Uri.parse("content://travel_talk/write");
				Intent i = new Intent(null, data);
		    	setResult(RESULT_OK, i);
				
				// Finish
		    	finish();
	    	}
	    }
	}
}
