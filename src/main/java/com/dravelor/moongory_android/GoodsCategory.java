/*
 * Shows a three-level drill-down list of goods categories read from the "goods" table of an SQLite
 * file, which is copied from the app's assets to external storage on each load. The selection
 * fields decide which level loadData fills: top rows first, then rows under the chosen big code,
 * then rows under the chosen big and middle codes. Item taps go down a level, while back presses
 * and taps in a top-left area go up one. A tap at the third level opens SearchList with the chosen
 * codes and title, and menu choices, from bottom touch areas or returned by SearchList, are handed
 * back to the caller as this activity's result.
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

public class GoodsCategory extends Activity 
{
	// 데이터베이스 관련 스트링 변수
	private static String DB_PATH = "/sdcard/";
	/**
	 * DB_PATH + DB_NAME is the one file path that copyDataBase writes and that loadData and
	 * checkDataBase open.
	 */
	private static String DB_NAME = "moongory.sqlite";
	
	// Result Code 정의
	private static final int SEARCH_LIST = 1;
	
	// 데이터가 저장될 변수
	private int listcount = 0, currentPos = 0;
	/**
	 * -1 means no choice at that level. selectBig -1 shows the top level; selectBig set with
	 * selectMedium -1 shows the middle level; both set shows the small level. selectSmall is only
	 * set just before SearchList starts.
	 */
	private int selectBig = -1, selectMedium = -1, selectSmall = -1;
	/**
	 * Parallel lists: index i in each holds the columns of the same row, so a clicked position
	 * indexes all of them alike. Since only rows with noView == 0 are added, noviewList holds only
	 * zeros.
	 */
	private ArrayList<Integer> bigList, middleList, smallList, noviewList;
	private ArrayList<String> titleList;
	
	private ListView list;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_category);
        
        // ArrayList 생성
        bigList = new ArrayList<Integer>();
        middleList = new ArrayList<Integer>();
        smallList = new ArrayList<Integer>();
        titleList = new ArrayList<String>();
        noviewList = new ArrayList<Integer>();
        
        // Fills titleList before the adapter is built, so the first draw already shows the top
        // level.
        loadData();		// 데이터 불러오기
    	
        // 리스트 뷰 생성
        list = (ListView) findViewById(R.id.list);
        
        // The adapter wraps titleList itself, so later clear and add calls in loadData appear
        // after notifyDataSetChanged.
        IconicAdapter iAdapter = new IconicAdapter(this);
        list.setAdapter(iAdapter);
        
        //아이템 클릭시
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Example: at the top level, tapping position 2 stores bigList.get(2) as
				// selectBig, and the reload then keeps only that category's middle rows.
				if(selectBig == -1)
				{
					selectBig = bigList.get(position);
					loadData();
					((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
				}
				else
				{
					if(selectMedium == -1)
					{
						selectMedium = middleList.get(position);
						loadData();
						((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
					}
					else
					{
						selectSmall = smallList.get(position);
						
						Intent i = new Intent(GoodsCategory.this,
								SearchList.class);
						// All extras are sent as strings; etParentValue is always "3" from this
						// screen.
						i.putExtra("etParentValue", "3");
						i.putExtra("etAreaValue", String.valueOf(selectBig));
						i.putExtra("etSubAreaValue", String.valueOf(selectMedium));
						i.putExtra("etCategoryValue", String.valueOf(selectSmall));
						i.putExtra("etTitleValue", titleList.get(position));
						// The reply arrives in onActivityResult under request code SEARCH_LIST.
						startActivityForResult(i, SEARCH_LIST);
					}
				}
			}
        	
		});
        
    }
	
	// 데이터 베이스 파일이 있는지 확인
	private boolean checkDataBase() 
	{
		// Returns true only if opening read-only succeeds; SQLiteException is swallowed, so a
		// missing or unreadable file gives false.
		SQLiteDatabase checkDB = null;
		
		try
		{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException e)
		{
		}
		
		if(checkDB != null)
		{
			checkDB.close();
		}
		
		return checkDB != null ? true : false;
	}
	
	private void copyDataBase() throws IOException
	{
		// Assets를 이용해서 작성된 데이터베이스에 접근
		InputStream myInput = getAssets().open(DB_NAME);
		
		// 경로가 지정된 파일을 읽을 스트림
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		
		byte[] buffer = new byte[1024];
		int length;
		
		// Copies in 1024-byte chunks; read returns -1 at end of stream, and the loop also stops if
		// it returns 0.
		while( (length = myInput.read(buffer)) > 0)
		{
			myOutput.write(buffer, 0, length);
		}
		
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	// Assets의 데이터베이스를 매번 다시 복사
	public void createDataBase() throws IOException
	{
		try
		{
			// Any IOException from the copy is rethrown with a fixed message, and the original
			// exception is not attached.
			copyDataBase();
		}
		catch(IOException e)
		{
			// A failed copy leaves as an IOException, which loadData reports.
			throw new IOException("Error copying database");
		}
	}
	
	// 데이터 베이스 읽어오기
	public void loadData()
	{
		try
		{
			createDataBase();		// DB 파일 생성
		}
		catch(IOException e)
		{
			// After a failed copy loading still goes on and opens whatever file is already at the
			// path; if there is none, openDatabase throws and the final catch shows the error.
			Toast.makeText(this, "DB 파일을 생성할 수 없습니다.",Toast.LENGTH_LONG).show();
		}
		// listcount counts the rows added below, so it ends equal to titleList.size().
		listcount = 0;
		
		try
		{
			
			// 만들어진 파일을 읽기 가능한 형태로 오픈
			SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
			
			// "*" 모든 항목
			String[] FROM = {"*"};
			
			// 커서에 쿼리에 의한 ResultSet 저장
			Cursor cursor = db.query(
					"goods",	// 테이블 명
					FROM,	// 가져올 칼럼명
					null,	// Where 절
					null,	// Where 절에 삽입된 ?에 들어갈 데이터
					null,	// Group by
					null,	// Having
					null	// Order by
			);
			// The activity takes over the cursor's lifecycle, so it is not closed in this method.
			startManagingCursor(cursor);	// cursor를 엑티비티가 관리
			
			// The lists are cleared in place, not replaced, because the adapter holds the
			// titleList reference, and notifyDataSetChanged redraws that same list.
			bigList.clear();
			middleList.clear();
			smallList.clear();
			titleList.clear();
			noviewList.clear();
			
			// 커서를 첫번째 열부터 순차적으로 이동하면서 읽음
			while(cursor.moveToNext())
			{
				// Columns are read by position, so the goods table must keep this order: big,
				// middle, small, title, noView.
				int	 	big 	= cursor.getInt(0);	// 0번째 칼럼의 값 읽기
				int 	middle 	= cursor.getInt(1); 	// 1번째 칼럼의 값 읽기
				int		small	= cursor.getInt(2); // 2번째 칼럼의 값 읽기

				String title	= cursor.getString(3); // 3번째 칼럼의 값 읽기

				int		noView	= cursor.getInt(4); // 4번째 칼럼의 값 읽기
				
				// Example rows (big, middle, small): (2,0,0) shows at the top level; with
				// selectBig 2, (2,5,0) shows; with selectMedium 5 as well, (2,5,7) shows. Rows
				// with nonzero noView never show.
				if(selectBig == -1)
				{
					if(middle == 0 && small == 0 && noView == 0) 
					{
						bigList.add(big);
						middleList.add(middle);
						smallList.add(small);
						titleList.add(title);
						noviewList.add(noView);
						listcount++;
					}
				}
				else
				{
					if(selectMedium == -1)
					{
						if(big == selectBig && middle != 0 && small == 0 && noView == 0) 
						{
							bigList.add(big);
							middleList.add(middle);
							smallList.add(small);
							titleList.add(title);
							noviewList.add(noView);
							listcount++;
						}
					}
					else
					{
						if(big == selectBig && middle == selectMedium && small != 0 && noView == 0) 
						{
							bigList.add(big);
							middleList.add(middle);
							smallList.add(small);
							titleList.add(title);
							noviewList.add(noView);
							listcount++;
						}
					}
				}
				
			}
		
			if(db != null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			// Any exception from opening, querying or reading shows as a toast with its text, and
			// the lists keep whatever was added before it.
			Toast.makeText(this, "ERROR IN CODE:"+ 
					e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// Coordinates are pixels relative to the activity's view; only ACTION_DOWN is acted on.
    	float x = event.getX();
    	float y = event.getY();
    	
    	switch(event.getAction())
    	{
    	case MotionEvent.ACTION_UP:
    		break;
    		
    	case MotionEvent.ACTION_DOWN:
    		// The rectangle x 0–110, y 40–108 acts as a back button with the same level-up steps
    		// as onBackPressed.
    		if(x >= 0 && y >= 40 && x <= 110 && y <= 108)			// Icon 돌아가기 메뉴 클릭
    		{
    			if(selectBig == -1)
    			{
    				finish();
    			}
    			else
    			{
    				if(selectMedium == -1)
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
    		}
    		else if(x >= 0 && y >= 715 && x <= 120 && y <= 839)			// 딱 하단 메뉴
    		{
    			// The bottom band y 715–839 is split into four 120-pixel columns: home, QR code,
    			// search, contact us. Each sets RESULT_OK with rtMenuValue and finishes, so the
    			// caller can switch menus.
    			Uri data = Uri.parse("content://menu/home");
            	
            	Intent result = new Intent(null, data);
            	result.putExtra("rtMenuValue", "HOME");
            	
            	setResult(RESULT_OK, result);
            	finish();
    		}
    		else if(x >= 120 && y >= 715 && x <= 240 && y <= 839)			// 딱 하단 메뉴
    		{
    			Uri data = Uri.parse("content://menu/qrcode");
            	
            	Intent result = new Intent(null, data);
            	result.putExtra("rtMenuValue", "QRCODE");
            	
            	setResult(RESULT_OK, result);
            	finish();
    		}
    		else if(x >= 240 && y >= 715 && x <= 360 && y <= 839)			// 딱 하단 메뉴
    		{
    			Uri data = Uri.parse("content://menu/search");
            	
            	Intent result = new Intent(null, data);
            	result.putExtra("rtMenuValue", "SEARCH");
            	
            	setResult(RESULT_OK, result);
            	finish();
    		}
    		else if(x >= 360 && y >= 715 && x <= 480 && y <= 839)			// 딱 하단 메뉴
    		{
    			Uri data = Uri.parse("content://menu/contac_us");
            	
            	Intent result = new Intent(null, data);
            	result.putExtra("rtMenuValue", "CONTACT_US");
            	
            	setResult(RESULT_OK, result);
            	finish();
    		}
    		
    		break;
    	}
    	
    	// The superclass's return value is passed on in every case, including after finish().
    	return super.onTouchEvent(event);
    }
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	
    	switch(requestCode)
    	{
    	case SEARCH_LIST:
    		// Only RESULT_OK replies are relayed; any other result code leaves this screen as it
    		// is.
    		if(resultCode == Activity.RESULT_OK)
        	{
        		String menuString = data.getStringExtra("rtMenuValue");
        		
        		// Rebuilds the same result intent, so a menu choice made inside SearchList travels
        		// through this activity to its own caller.
        		if(menuString.equals("HOME"))
        		{
        			Uri d = Uri.parse("content://menu/home");
                	
                	Intent result = new Intent(null, d);
                	result.putExtra("rtMenuValue", "HOME");
                	
                	setResult(RESULT_OK, result);
                	finish();
        		}
        		else if(menuString.equals("QRCODE"))
        		{
        			Uri d = Uri.parse("content://menu/qrcode");
                	
                	Intent result = new Intent(null, d);
                	result.putExtra("rtMenuValue", "QRCODE");
                	
                	setResult(RESULT_OK, result);
                	finish();
        		}
        		else if(menuString.equals("SEARCH"))
        		{
        			Uri d = Uri.parse("content://menu/search");
                	
                	Intent result = new Intent(null, d);
                	result.putExtra("rtMenuValue", "SEARCH");
                	
                	setResult(RESULT_OK, result);
                	finish();
        		}
        		else if(menuString.equals("CONTACT_US"))
        		{
        			Uri d = Uri.parse("content://menu/contac_us");
                	
                	Intent result = new Intent(null, d);
                	result.putExtra("rtMenuValue", "CONTACT_US");
                	
                	setResult(RESULT_OK, result);
                	finish();
        		}
        	}
    		break;
    	}
    }
	
	/**
	 * Goes up one level; e.g. at the small level it clears selectMedium and selectSmall, and the
	 * reload shows the middle level under selectBig again. Only at the top level does it finish.
	 */
	public void onBackPressed()
	{
		if(selectBig == -1)
		{
			finish();
		}
		else
		{
			if(selectMedium == -1)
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
	}
	
//  커스텀 리스트 뷰 등록
    class IconicAdapter extends ArrayAdapter
    {
  	  /**
  	   * Kept to reach the activity's layout inflater in getView.
  	   */
  	  Activity context;

  	  	IconicAdapter(Activity context)
  	  	{
  		  // Passing titleList makes the adapter's item count follow titleList's size.
  		  super(context, R.layout.goods_category_item, titleList);
  		  this.context = context;
  	  	}

  	  	public View getView(int position, View convertView, ViewGroup parent)
  	  	{
  	  		// Each call inflates a fresh row without reusing convertView, and only the title text
  	  		// is set on it.
  	  		View row = context.getLayoutInflater().inflate(R.layout.goods_category_item, null);

  	  		// 키워드
  	  		TextView keywordText = (TextView)row.findViewById(R.id.list_txt_name);
  	  		keywordText.setText(titleList.get(position));

  		  return row;
  	  }
    }
}
