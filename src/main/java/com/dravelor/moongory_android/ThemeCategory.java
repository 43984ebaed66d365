/*
 * Presents a three-level theme hierarchy read from the theme table of an SQLite file and lets the
 * user drill down one level per tap, then opens SearchList for the chosen leaf. selectBig and
 * selectMedium hold the choices made so far, with -1 meaning not yet chosen. loadData rebuilds
 * five parallel lists from the table using those two values, and the adapter displays titleList.
 * Every change of level is therefore a field update, then a loadData call, then
 * notifyDataSetChanged. Back, via the top-left touch box or the hardware key, steps up one level;
 * the bottom strip and SearchList replies send menu results to the caller.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ThemeCategory extends Activity {

	private ListView list;
	private int listcount = 0;
	private int currentPos = 0;
	/**
	 * Parallel lists: index n of each describes list row n, so a click position reads all of them
	 * at the same index.
	 */
	private ArrayList<Integer> bigList;
	private ArrayList<Integer> middleList;
	private ArrayList<Integer> smallList;
	private ArrayList<String> titleList;
	private ArrayList<Integer> noviewList;
	
	/**
	 * -1 marks a level not yet chosen; which of these is -1 decides both the filter in loadData
	 * and what a click does.
	 */
	private int selectBig = -1;
	private int selectMedium = -1;
	private int selectSmall = -1;
	
	private static final int SEARCH_LIST = 1;
	private static final int MAP = 1;
	/**
	 * The database is opened from this fixed path after loadData copies it there from the app's
	 * assets.
	 */
	private static String DB_PATH = "/sdcard/";
	private static String DB_NAME = "moongory.sqlite";
	

/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
 
        setContentView(R.layout.theme_category);
        
        bigList=new ArrayList<Integer>();
		middleList=new ArrayList<Integer>();
		smallList=new ArrayList<Integer>();
		titleList=new ArrayList<String>();
		noviewList=new ArrayList<Integer>();
        
        // Must fill the lists before the adapter is built, since the adapter shows titleList
        // directly.
        loadData();

        list=(ListView)findViewById(R.id.list);
       
        IconicAdapter iAdapter=new IconicAdapter(this);
        list.setAdapter(iAdapter); //어댑터 연결함
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				
				// The first click picks a top level and the second a middle level; each reloads
				// the lists, so the same positions then refer to the new level's rows.
				if(selectBig == -1)
				{
					selectBig = bigList.get(position);
					loadData();
					((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
				}
				else if(selectMedium == -1)
				{
					selectMedium = middleList.get(position);
					loadData();
					((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
				}
				else
				{
					// At the third level the position still indexes the rows just loaded, so its
					// small id and title go to SearchList along with the two earlier choices;
					// etParentValue is always "2" from here.
					selectSmall = smallList.get(position);
					Intent i = new Intent(ThemeCategory.this, SearchList.class);
					i.putExtra("etParentValue", "2");
					i.putExtra("etAreaValue", String.valueOf(selectBig));
					i.putExtra("etSubAreaValue", String.valueOf(selectMedium));
					i.putExtra("etCategoryValue", String.valueOf(selectSmall));
					i.putExtra("etTitleValue", titleList.get(position));
					startActivityForResult(i, SEARCH_LIST);
				}
			
			}
		});
    }
    
    /**
     * Opens the file read-only just to test that it opens, closing it at once; true means the open
     * succeeded.
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		//database not exist yet
    	}
    	if(checkDB != null){
    		checkDB.close();
    	}
    	return checkDB != null;
    } 
    
    /* Copies the database file from the assets directory to DB_PATH */
	private void copyDataBase() throws IOException{
		InputStream myInput = getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;		// Path of the database file to write

		OutputStream myOutput = new FileOutputStream(outFileName);

		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, ending the loop; for example, a 2500-byte asset is
		// written as 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0){
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	/* Creates the database by copying it from the assets directory. */
	public void createDataBase() throws IOException{
		try {
			copyDataBase();
		} catch (IOException e) {
			// Copy failures leave as an IOException, which loadData's catch reports.
			throw new IOException("Error copying database");
		}
	}
	
	public void loadData()
	// 선택된 단계에 맞는 테마 분류 목록을 DB에서 읽어온다.
	{

		try
  		{
  			// The asset is copied on every call, so each reload overwrites the file at DB_PATH; a
  			// failed copy only shows a toast, and the open below still tries whatever file is
  			// there.
  			createDataBase();
  		}
  		catch(IOException e)
  		{
  			Toast.makeText(this, "DB 파일을 생성할 수 없습니다.", Toast.LENGTH_LONG).show();
  		}
  		
  		listcount = 0;
	
		try
		{
			// The query returns every row, and the level filter is applied in Java below.
			SQLiteDatabase db  = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
			String TABLE = "theme";
			String FROM[] = {"*"};
			Cursor cursor = db.query(TABLE, FROM, null, null, null, null, null);
			startManagingCursor(cursor);
			
			// Lists are cleared only after the open and query succeed, so if either throws, the
			// previous rows stay on screen.
			bigList.clear();
			middleList.clear();
			smallList.clear();
			titleList.clear();
			noviewList.clear();

			while(cursor.moveToNext())
			{
				// Columns are read by position: 0 big, 1 middle, 2 small, 3 title, 4 noview; a row
				// with non-zero noview is never listed at any level.
				int big = cursor.getInt(0);
				int middle = cursor.getInt(1);
				int small = cursor.getInt(2);
				String title = cursor.getString(3);
				int noview = cursor.getInt(4); 
				
				// Each level keeps rows whose deeper ids are still 0: with selectBig 3 and
				// selectMedium -1, row (3,2,0) is listed as a middle entry, while (3,2,5) waits
				// for the third level with selectMedium 2.
				if(selectBig == -1)
				{
					if(middle==0&&small==0&&noview==0) {
						bigList.add(big);
						middleList.add(middle);
						smallList.add(small);
						titleList.add(title);
						noviewList.add(noview);
						listcount++;
					}
				}
				else if(selectMedium == -1)
				{
					if(big==selectBig&&middle!=0&&small==0&&noview==0)
					{
						bigList.add(big);
						middleList.add(middle);
						smallList.add(small);
						titleList.add(title);
						noviewList.add(noview);
						listcount++;
					}
				}
				else
				{
					if(big==selectBig&&middle==selectMedium&&small!=0&&noview==0)
					{
						bigList.add(big);
						middleList.add(middle);
						smallList.add(small);
						titleList.add(title);
						noviewList.add(noview);
						listcount++;
					}
				}
				
			}
			if(db != null)
				db.close();
		}
		catch(Exception e)
		{
			Toast.makeText(this, "ERROR IN CODE:" + e.toString(), Toast.LENGTH_LONG).show();
		}
	}    
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	float x = event.getX();
    	float y = event.getY();	
    	
    	switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    		{
    			// Top-left box acts as back: at the top level it finishes, otherwise it clears the
    			// deepest choice made and reloads.
    			if(x>=0&&y>=40&&x<=110&&y<=108) {
					if(selectBig == -1)
					{
						finish();
					}
					else if(selectMedium == -1) // back event
					{
						selectBig = -1;
						loadData();
						((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
					}
					else
					{
						// Clearing selectMedium returns to the middle list; selectBig is kept, so
						// the middle rows of the same top level reappear.
						selectMedium = -1;
						selectSmall = -1;
						loadData();
						((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
					}
				}
				else if(x>=0&&y>=715&&x<=120&&y<=839)
				{
					Uri d = Uri.parse("content://menu/home");
					Intent i = new Intent(null, d);
					i.putExtra("rtMenuValue", "HOME");
					setResult(RESULT_OK, i);
					finish();
				}
				else if(x>=120&&y>=715&&x<=240&&y<=839)
				{
					Uri d = Uri.parse("content://menu/qrcode");
					Intent i = new Intent(null, d);
					i.putExtra("rtMenuValue", "QRCODE");
					setResult(RESULT_OK, i);
					finish();
				}
				else if(x>=240&&y>=715&&x<=360&&y<=839)
				{
					Uri d = Uri.parse("content://menu/search");
					Intent i = new Intent(null, d);
					i.putExtra("rtMenuValue", "SEARCH");
					setResult(RESULT_OK, i);
					finish();
				}
				else if(x>=360&&y>=715&&x<=480&&y<=839)
				{
					Uri d = Uri.parse("content://menu/contac_us");
					Intent i = new Intent(null, d);
					i.putExtra("rtMenuValue", "CONTACT_US");
					setResult(RESULT_OK, i);
					finish();
				}
			    
		    }
		    break;
	   }	
				 
       		return super.onTouchEvent(event);			
	} 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch(requestCode) {
    		case SEARCH_LIST:
    		{
    			// Only OK replies are relayed; a cancelled SearchList or an unknown menu value
    			// leaves the current level showing.
    			if(resultCode == RESULT_OK) {
    				String menuString = data.getStringExtra("rtMenuValue");
    				if(menuString.equals("HOME")) {
    					Uri d = Uri.parse("content://menu/home");
						Intent i = new Intent(null, d);
						i.putExtra("rtMenuValue", "HOME");
						setResult(RESULT_OK, i);
						finish();
    				}
    				else if(menuString.equals("QRCODE")) {
    					Uri d = Uri.parse("content://menu/qrcode");
						Intent i = new Intent(null, d);
						i.putExtra("rtMenuValue", "QRCODE");
						setResult(RESULT_OK, i);
						finish();
    				}
    				else if(menuString.equals("SEARCH")) {
    					Uri d = Uri.parse("content://menu/search");
						Intent i = new Intent(null, d);
						i.putExtra("rtMenuValue", "SEARCH");
						setResult(RESULT_OK, i);
						finish();
    				}
    				else if(menuString.equals("CONTACT_US")) {
    					Uri d = Uri.parse("content://menu/contac_us");
						Intent i = new Intent(null, d);
						i.putExtra("rtMenuValue", "CONTACT_US");
						setResult(RESULT_OK, i);
						finish();
    				}
    			}
    		}
    		break;
    	}
    }
    
    @Override
    public void onBackPressed() {
		// Hardware back follows the same level rules as the top-left touch box.
		if(selectBig == -1)
		{
			finish();
		}
		else if(selectMedium == -1) // back event
		{
			selectBig = -1;
			loadData();
			((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
		}
		else
		{
			selectMedium = -1;
			selectSmall = -1;
			loadData();
			((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
		}
    }

	class IconicAdapter extends ArrayAdapter {
		
		Activity context;
		
		IconicAdapter(Activity context){
			// The adapter wraps titleList itself, so loadData's clear and add change the rows
			// shown once notifyDataSetChanged redraws them.
			super(context, R.layout.theme_category_item, titleList);  
			this.context=context;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Each row is inflated fresh and filled with the title at the same position in
			// titleList.
			View row=context.getLayoutInflater().inflate(R.layout.theme_category_item,null);
			
			//리스트뷰 항목의 이름 텍스트뷰를 받아낸다
			TextView keywordText=(TextView)row.findViewById(R.id.list_txt_name);
			String temp = titleList.get(position);
			keywordText.setText(temp);
	        
			return row;
			
		}
	}
}
