/*
 * Builds a QR code entry from text handed over by the calling screen, with up to three pictures
 * and an optional location. onCreate reads the texts, takes one last-known location, and wires the
 * picture buttons to PictureList; onActivityResult stores each picked file path and shows a
 * thumbnail. The create button reads the two radio groups and starts the createQRCode task. That
 * task first uploads each picked picture through DoFileUpload and HttpFileUpload, then sends all
 * values as one GET query and takes the QRCodeURL element from the XML reply. The reply goes back
 * to the caller as the activity result.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The fields below are shared between the UI thread, which fills them, and the background task,
 * which reads them, so they are set before the task starts.
 */
public class QRCodeCreateSub extends Activity 
{
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to pick which
	 * picture slot, thumbnail and path field to fill.
	 */
	private static final int PICTURE1_SELECT = 1;    // 사진 선택시 사용
	private static final int PICTURE2_SELECT = 2;    // 사진 선택시 사용
	private static final int PICTURE3_SELECT = 3;    // 사진 선택시 사용

    private CheckBox  checkLocation;
    
    /**
     * Filled from the launching intent in onCreate and only read afterwards, when the request is
     * built.
     */
    private String    nameString                 = "";
    private String    titleString                = "";
    private String    contentTitleString         = "";
    private String    contentTextString          = "";
    
    /**
     * Empty means no picture picked for that slot, so doInBackground skips its upload.
     */
    private String    picture1FileNameString     = "";
    private String    picture2FileNameString     = "";
    private String    picture3FileNameString     = "";
    
    /**
     * Set from the radio buttons on each create tap; only the fixed letters or empty, so they go
     * into the query without URL encoding.
     */
    private String    gubunString                = "";
    private String    openString                 = "";
    
    /**
     * Written by the XML parse in doInBackground; a non-empty value after the task means success.
     */
    private String    qrcodeURLString            = "";
    
	/**
	 * Boundary pieces for the multipart body; the boundary must match the one named in the
	 * Content-Type header.
	 */
	private FileInputStream mFileInputStream = null;
	private URL connectUrl = null;
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	String boundary =  "*****";

	/**
	 * Taken once in onCreate; later position changes are not seen.
	 */
	private Location  l = null;
	
	/**
	 * 1.5 picks the 720 layout and scales the close-tap area in onTouchEvent.
	 */
	private double resolutionRatio = 1.0;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		// The third test covers the first two: any width from 720 to 800 with a height above 1200
		// gets 1.5, e.g. 720x1280 or 800x1232; a 480x800 screen keeps 1.0.
		int deviceWidth = displayMetrics.widthPixels;
		int deviceHeight = displayMetrics.heightPixels;
		
		// 고해상도 기기는 720 레이아웃을 사용한다.
		if ( deviceWidth >= 720 && deviceWidth <= 800 && deviceHeight == 1280 )
		{
			resolutionRatio = 1.5;
		}
		else if ( deviceWidth == 800 && deviceHeight == 1232 )
		{
			resolutionRatio = 1.5;
		}
		else if ( deviceWidth >= 720 && deviceWidth <= 800 && deviceHeight > 1200 )
		{
			resolutionRatio = 1.5;
		}
		
		if( resolutionRatio == 1.5 )
		{
		    setContentView(R.layout.qrcode_create_sub_720);
		}
		else
		{
		    setContentView(R.layout.qrcode_create_sub);
		}
	    
	    checkLocation = (CheckBox) findViewById(R.id.location);
	    
	    Intent intent = getIntent();
	    
	    // These four texts are sent unchanged apart from URL encoding; this screen does not edit
	    // them.
	    nameString = intent.getStringExtra("etNameValue");
	    titleString = intent.getStringExtra("etTitleValue");
	    contentTitleString = intent.getStringExtra("etContentTitleValue");
	    contentTextString = intent.getStringExtra("etContentTextValue");
	    
	    // GPS() 선언
		try
		{
			String ls = Context.LOCATION_SERVICE;
			LocationManager lm = (LocationManager)getSystemService(ls);
			Criteria criteria = new Criteria();
			// Only enabled providers are considered; any failure in this block is reported with a
			// toast and l stays null, so the request is later sent without coordinates.
			String best = lm.getBestProvider(criteria, true);
		    
			l = lm.getLastKnownLocation(best);
        }
		catch(Exception e)
		{
			Toast.makeText(getBaseContext(), "GPS가 켜 있지 않습니다.", Toast.LENGTH_LONG).show();
		}
	    
	    // 구분 라디오버튼 초기 값 지정
	    RadioGroup gubunGroup = (RadioGroup) findViewById(R.id.gubun);
	    // Preset choices so getCheckedRadioButtonId always finds a checked button when create is
	    // tapped.
	    gubunGroup.check(R.id.tour);
	    
	    // 공개 여부 라디오버튼 초기 값 지정
	    RadioGroup openGroup = (RadioGroup) findViewById(R.id.type);
	    openGroup.check(R.id.open);

		// 사진을 불러오는 버튼
		Button picture1Button = (Button) findViewById(R.id.picture1_button);
	    picture1Button.setOnClickListener(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
    				Intent i = new Intent(QRCodeCreateSub.this, PictureList.class);
	            	// The request code tells onActivityResult which of the three slots the
	            	// returned path belongs to.
	            	startActivityForResult(i, PICTURE1_SELECT);
    			}
    		}
	    );
	    
		// 사진을 불러오는 버튼
		Button picture2Button = (Button) findViewById(R.id.picture2_button);
	    picture2Button.setOnClickListener(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
    				Intent i = new Intent(QRCodeCreateSub.this, PictureList.class);
	            	startActivityForResult(i, PICTURE2_SELECT);
    			}
    		}
	    );
	    
		// 사진을 불러오는 버튼
		Button picture3Button = (Button) findViewById(R.id.picture3_button);
	    picture3Button.setOnClickListener(
    		new View.OnClickListener()
    		{
    			public void onClick(View v)
    			{
    				Intent i = new Intent(QRCodeCreateSub.this, PictureList.class);
	            	startActivityForResult(i, PICTURE3_SELECT);
    			}
    		}
	    );
	    
	    Button okButton = (Button)findViewById(R.id.create);
	    okButton.setOnClickListener(
	    	new View.OnClickListener()
	    	{
	            public void onClick(View v)
	            {
	        	    RadioGroup gubunGroup = (RadioGroup) findViewById(R.id.gubun);
	        	    // The choice is read at tap time by comparing the checked button's label text,
	        	    // so the letters depend on those exact label strings.
	        	    RadioButton gubunButton = (RadioButton) findViewById(gubunGroup.getCheckedRadioButtonId());
	        	    
	        	    if ( gubunButton.getText().toString().equals("관광") )
	        	    {
	        	    	gubunString = "T";
	        	    }
	        	    else
	        	    {
	        	    	gubunString = "";
	        	    }
	        	    
	        	    RadioGroup openGroup = (RadioGroup) findViewById(R.id.type);
	        	    RadioButton openButton = (RadioButton) findViewById(openGroup.getCheckedRadioButtonId());

	        	    if ( openButton.getText().toString().equals("공개") )
	        	    {
	        	    	openString = "Y";	

	        	    }
	        	    else if ( openButton.getText().toString().equals("비공개") )
	        	    {
	        	    	openString = "N";
	        	    }
	        	    else
	        	    {
	        	    	openString = "";
	        	    }
	        	    
	                // A new task object is needed for each tap, since an AsyncTask can run only
	                // once.
	                new createQRCode().execute("");
	            }
	    	}
	    ); 		
	}
	
    private class createQRCode extends AsyncTask<String, Void, Void>
	{
		/**
		 * Created when the task object is made on the UI thread, bound to this activity.
		 */
		private ProgressDialog Dialog = new ProgressDialog(QRCodeCreateSub.this);
		/**
		 * Holds the text of the last exception from any step; non-empty means failure and decides
		 * what onPostExecute shows.
		 */
		private String errorString = "";

		protected void onPreExecute()
		{
			// 프로그레스바 대화창을 보여줌
			Dialog.setMessage("QR코드 생성 중...");
			Dialog.show();
		}

		protected Void doInBackground(String... urls)
		{
			String nameURLString = "";
			String titleURLString = "";
			String contentTitleURLString = "";
			String contentTextURLString = "";
			// The uploaded pictures' names; the picked paths stay for another try.
			String picture1URLString = "";
			String picture2URLString = "";
			String picture3URLString = "";
			
			try
			{
				// UTF-8 encoding lets the texts sit in the query string; e.g. a space becomes "+"
				// and each Korean syllable becomes three %XX escapes.
				nameURLString = URLEncoder.encode(nameString, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				errorString = e.toString();
			}

			try
			{
				titleURLString = URLEncoder.encode(titleString, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				errorString = e.toString();
			}
			
			try
			{
				contentTitleURLString = URLEncoder.encode(contentTitleString, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				errorString = e.toString();
			}
			
			try
			{
				contentTextURLString = URLEncoder.encode(contentTextString, "UTF-8");
			}
			catch(UnsupportedEncodingException e)
			{
				errorString = e.toString();
			}
			
			if( picture1FileNameString.length() > 0 )
			{
				try
				{   
					// The upload returns the name the server gave the file, which is encoded again
					// because it is placed in the query string.
					picture1URLString = DoFileUpload(picture1FileNameString);
					
					try
					{
						picture1URLString = URLEncoder.encode(picture1URLString, "UTF-8");
					}
					catch(UnsupportedEncodingException e)
					{
						errorString = e.toString();
					}
				}
				catch(Exception e)
				{
					errorString = e.toString();
				}
			}
			
			if( picture2FileNameString.length() > 0 )
			{
				try
				{   
					picture2URLString = DoFileUpload(picture2FileNameString);
					
					try
					{
						picture2URLString = URLEncoder.encode(picture2URLString, "UTF-8");
					}
					catch(UnsupportedEncodingException e)
					{
						errorString = e.toString();
					}
				}
				catch(Exception e)
				{
					errorString = e.toString();
				}
			}
			
			if( picture3FileNameString.length() > 0 )
			{
				try
				{   
					picture3URLString = DoFileUpload(picture3FileNameString);
					
					try
					{
						picture3URLString = URLEncoder.encode(picture3URLString, "UTF-8");
					}
					catch(UnsupportedEncodingException e)
					{
						errorString = e.toString();
					}
				}
				catch(Exception e)
				{
					errorString = e.toString();
				}
			}
			
			// A picture that didn't upload creates no QR code; onPostExecute shows why.
			if (errorString.length() > 0)
				return null;
			
			String requestURLString = "";
			
			// Coordinates are added only when the box is checked and a location was found;
			// otherwise the same query is sent without them.
			if ( checkLocation.isChecked() )
			{
				if( l != null )
				{
					requestURLString = "http://m.qrservice.example/app_set_insert_qrcode.asp?qrCodeTitle=" + titleURLString + "&qrCodeOpenYn=" + openString + "&qrCodeGubun=" + gubunString + "&userId=" + nameURLString + "&contentTitle=" + contentTitleURLString + "&contentText=" + contentTextURLString + "&image=" + picture1URLString + "&image2=" + picture2URLString + "&image3=" + picture3URLString + "&latitude=" + l.getLatitude() + "&longitude=" + l.getLongitude(); 
				}
				else
				{
					requestURLString = "http://m.qrservice.example/app_set_insert_qrcode.asp?qrCodeTitle=" + titleURLString + "&qrCodeOpenYn=" + openString + "&qrCodeGubun=" + gubunString + "&userId=" + nameURLString + "&contentTitle=" + contentTitleURLString + "&contentText=" + contentTextURLString + "&image=" + picture1URLString + "&image2=" + picture2URLString + "&image3=" + picture3URLString; 
				}
			}
			else
			{
				requestURLString = "http://m.qrservice.example/app_set_insert_qrcode.asp?qrCodeTitle=" + titleURLString + "&qrCodeOpenYn=" + openString + "&qrCodeGubun=" + gubunString + "&userId=" + nameURLString + "&contentTitle=" + contentTitleURLString + "&contentText=" + contentTextURLString + "&image=" + picture1URLString + "&image2=" + picture2URLString + "&image3=" + picture3URLString; 
			}


			String result = "";

			HttpClient client = new HttpClient();
			GetMethod method = new GetMethod(requestURLString);

			try { 
				// A non-200 status is only logged; the body is still read and parsed, so a server
				// error page ends with no QRCodeURL rather than an error message.
				int statusCode = client.executeMethod(method);

				if (statusCode != HttpStatus.SC_OK)
				{
					System.err.println("Method failed: " + method.getStatusLine());
				}

				InputStream rstream = null;

				rstream = method.getResponseBodyAsStream();

				BufferedReader br = new BufferedReader(new InputStreamReader(rstream));

				String temp;
				while ((temp = br.readLine()) != null)
				{
					// Lines are joined with no separator, which the XML parser accepts since it
					// only needs the tags.
					result += temp;
				}

				br.close();

			} catch (Exception e) {
				errorString = e.toString();
			}
			
			
            try
            {
        		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    			factory.setNamespaceAware(true);
    			XmlPullParser xpp = factory.newPullParser();

    			// Parses the joined reply text; on a failed request result is still empty.
    			xpp.setInput(new StringReader(result));
    			int eventType = xpp.getEventType();

    			while (eventType != XmlPullParser.END_DOCUMENT)
    			{
    				if(eventType == XmlPullParser.START_DOCUMENT)
    				{
    					System.out.println("Start document");
    				}
    				else if(eventType == XmlPullParser.END_DOCUMENT)
    				{
    					System.out.println("End document");
    				}
    				else if(eventType == XmlPullParser.START_TAG)
    				{
    					if ( xpp.getName().equals("QRCodeURL") )
    					{
    						// nextText moves the parser to the element's end tag and returns its
    						// text; if the element appears more than once, the last one wins.
    						qrcodeURLString = xpp.nextText();
    					}
    				}
    				else if(eventType == XmlPullParser.END_TAG)
    				{
    					System.out.println("End tag "+xpp.getName());
    				}
    				eventType = xpp.next();
    			}
            } catch (Exception e) {
                errorString = e.toString();
            }

			return null;
		}

		protected void onPostExecute(Void unused)
		{
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			
			// With neither an error nor a URL the dialog just closes and the screen stays open for
			// another try.
			if ( errorString.length() > 0 )
			{
				Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
			}
			else if ( qrcodeURLString.length() > 0 )
			{
				Uri data = Uri.parse("content://qrcode/create");
			    // The caller receives the title and the QR code URL as extras; the data URI
			    // travels with the result intent.
			    Intent result = new Intent(null, data);
			    
			    result.putExtra("rtTitleValue", titleString);
			    result.putExtra("rtQRCodeURLValue", qrcodeURLString);
			    
			    // qrcode 값이 들어가 있는 데이터를 넘기고 액티비티를 종료한다.
			    setResult(RESULT_OK, result);
				finish();
			}
		}
	}
	
	/**
	 * Runs on the background thread, one picture at a time, so the shared stream fields in
	 * HttpFileUpload are never used by two uploads at once.
	 */
	private String DoFileUpload(String filePath) throws IOException
    {
		Log.d("Test", "file path = " + filePath);
		String result = HttpFileUpload("http://www.qrservice.example/qrcode/v1/iphone_upload.asp", "", filePath);
		return result;
    }
	
	/**
	 * Posts one file as multipart form data under the field name "image" and returns a value cut
	 * from the reply; any failure along the way comes out as an IOException.
	 */
	private String HttpFileUpload(String urlString, String params, String fileName) throws IOException
	{
		String result = "";

		try{

			// Stored in fields shared by all uploads; each call replaces them.
			mFileInputStream = new FileInputStream(fileName);
			connectUrl = new URL(urlString);
			Log.d("Test", "mFileInputStream  is " + mFileInputStream);

			// open connection 
			HttpURLConnection conn = (HttpURLConnection)connectUrl.openConnection();   
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

			// write data
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

			// Body layout: "--*****", CRLF, part headers, blank line, file bytes, CRLF, then the
			// closing "--*****--" and CRLF.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"image\";filename=\"" + "androidimagefile.jpg" + "\"" + lineEnd);
			dos.writeBytes(lineEnd);

			// Copies the file in chunks of at most 1024 bytes, sized by available(); the loop ends
			// when a read returns 0 or -1.
			int bytesAvailable = mFileInputStream.available();
			int maxBufferSize = 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);   
			Log.d("Test", "image byte is " + bytesRead);

			// read image
			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = mFileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = mFileInputStream.read(buffer, 0, bufferSize);   
			}

			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			// close streams
			Log.e("Test" , "File is written");
			mFileInputStream.close();
			dos.flush();

			InputStream is = conn.getInputStream();

			StringBuffer b =new StringBuffer();
			// Each byte read becomes one char, so the reply is kept as single-byte text.
			for (int ch = 0; (ch = is.read()) != -1;)
			{
				b.append((char)ch); 
			}        

			result = b.toString();
			
			Log.e("Test" , "result = " + result);

			// 응답에서 '=' 뒤의 값만 잘라낸다.
			for ( int i = 0 ; i < result.length() ; i++ )
			{
    			// Keeps the text starting two characters after the first '='; e.g. "k= abcXYZ" has
    			// '=' at index 1, so substring(3) gives "abcXYZ".
    			if ( result.charAt(i) == '=' )
    			{
    				result = result.substring(i+2, result.length());
    				break;
    			}
			}
			
			// Then drops the last three characters, so the example becomes "abc". With fewer than
			// three characters left, or '=' as the last character, substring throws and the catch
			// turns it into an IOException.
			result = result.substring(0, result.length()-3);


			dos.close();

		} catch (Exception e){

			Log.d("Test", "exception " + e.getMessage());
			// Wrapping makes every failure an IOException, which doInBackground records in
			// errorString.
			throw new IOException(e.toString());

		}
		
		return result;

	}
	
    /**
     * A press in the top-left area closes the screen: x 0 to 110 and y 40 to 108 at ratio 1.0, or
     * x 0 to 165 and y 60 to 162 at 1.5. The event is still passed on to the superclass.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	float   x = event.getX();
    	float   y = event.getY();
    	
    	switch (event.getAction())
    	{
    	case MotionEvent.ACTION_DOWN:
    		// 좌측 상단 영역을 누르면 화면을 닫는다.
    		if ( x >= 0 && y >= 40*resolutionRatio && x <= 110*resolutionRatio && y <= 108*resolutionRatio )
    			finish();

    		break;
    	}

		return super.onTouchEvent(event);
    }

	/**
	 * A cancelled pick leaves the slot's earlier path and thumbnail in place.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	   
		Bitmap bm;
		BitmapFactory.Options options;
		
		switch (requestCode) 
		{
	    	case PICTURE1_SELECT:
	    		if (resultCode == RESULT_OK)
	    		{
	    			// 전달받아온 파일 이름을 가지고 bitmap을 불러온다.
	    			String rtFileNameValue = data.getStringExtra("rtFileNameValue");
	    				
	    			options = new BitmapFactory.Options();
	    			// Decodes at one eighth of the width and height, e.g. a 4000x3000 photo
	    			// becomes 500x375, enough for a thumbnail; the full file is what gets
	    			// uploaded.
	    			options.inSampleSize = 8;
	    				
	    			bm = BitmapFactory.decodeFile(rtFileNameValue, options);
	    				
	    			ImageView d = (ImageView) findViewById(R.id.picture1);
	    			d.setImageBitmap(bm);
	    				
	    			// Stored only after the preview is set; this path is what doInBackground
	    			// uploads.
	    			picture1FileNameString = rtFileNameValue;
	    		}
	    		break;
	    		
	    	case PICTURE2_SELECT:
	    		if (resultCode == RESULT_OK)
	    		{
	    			// 전달받아온 파일 이름을 가지고 bitmap을 불러온다.
	    			String rtFileNameValue = data.getStringExtra("rtFileNameValue");
	    				
	    			options = new BitmapFactory.Options();
	    			options.inSampleSize = 8;
	    				
	    			bm = BitmapFactory.decodeFile(rtFileNameValue, options);
	    				
	    			ImageView d = (ImageView) findViewById(R.id.picture2);
	    			d.setImageBitmap(bm);
	    				
	    			picture2FileNameString = rtFileNameValue;
	    		}
	    		break;
	    		
	    	case PICTURE3_SELECT:
	    		if (resultCode == RESULT_OK)
	    		{
	    			// 전달받아온 파일 이름을 가지고 bitmap을 불러온다.
	    			String rtFileNameValue = data.getStringExtra("rtFileNameValue");
	    				
	    			options = new BitmapFactory.Options();
	    			options.inSampleSize = 8;
	    				
	    			bm = BitmapFactory.decodeFile(rtFileNameValue, options);
	    				
	    			ImageView d = (ImageView) findViewById(R.id.picture3);
	    			d.setImageBitmap(bm);
	    				
	    			picture3FileNameString = rtFileNameValue;
	    		}
	    		break;
		}
	}
}
