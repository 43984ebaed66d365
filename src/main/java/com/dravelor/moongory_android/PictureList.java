/*
 * Lets the user pick a JPEG from external storage through a grid of thumbnails. makeList walks
 * /sdcard recursively in the background, skipping the thumbnail cache, and records each .jpg or
 * .JPG file in parallel lists. When the walk ends, the grid is bound to ImageAdapter, whose count
 * is the number of thumbnails built so far. A worker thread then decodes each file into a 150x150
 * bitmap and posts it to the UI thread, so cells appear one at a time. Tapping a cell returns that
 * file's full path as the result and finishes.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PictureList extends Activity {
	/**
	 * list, typeList, fileNameList and onlyFileNameList are appended together, so index i
	 * describes the same file in each.
	 */
	private ArrayList<String> list;
	private ArrayList<String> typeList;
	private ArrayList<String> fileNameList;
	private ArrayList<String> onlyFileNameList;
	/**
	 * Filled only on the UI thread, in fileNameList order, with null for failed decodes, so a
	 * cell's position equals its file index.
	 */
	private ArrayList<Bitmap> bitmapList;
	private String[] items;
	/**
	 * Created during construction on the UI thread, so its posted Runnables run there.
	 */
	private Handler mHandler = new Handler();

	private boolean deleteOriginal = false;
	private static final int BUFFER_SIZE = 2048;
	private static final int COMPRESSION_LEVEL = 8;
	static final int MULTI_SELECT_RENAME_DLG = 0;
	static final int MULTI_SELECT_DELETE_DLG = 1;
	static final int SPAM_EDIT_DLG = 1;
	
	/**
	 * Depth-first: each subdirectory is fully scanned through searchFile before the next entry in
	 * this listing.
	 */
	private void fill(File[] files) {		
		// unreadable directories yield no listing
		if (files == null) {
			return;
		}
		for (File file: files) {
			// subdirectory process
			if (file.isDirectory()) {
				// Exact path match, covering both capitalisations of the cache folder.
				if (file.getAbsolutePath().equals("/sdcard/dcim/.thumbnails") || 
						file.getAbsolutePath().equals("/sdcard/DCIM/.thumbnails")) {
					continue;
				} else {
					searchFile(new File(file.getAbsolutePath()));
				}
			// file process
			} else {
				String fileName = file.getAbsolutePath();
				String onlyFileName = file.getName();
				// Holds the size in bytes; it is shown in whole KB, so 2047 bytes displays as 1KB.
				long modTime = file.length();
				Date lastModifed = new Date(file.lastModified());
				
				// getYear counts from 1900, and month and day are printed as tens and units
				// digits, so month 3 becomes "03" and day 15 becomes "15".
				String text = String.format("%s\n%d-%d%d-%d%d %dKB", 
										fileName, lastModifed.getYear()+1900, (lastModifed.getMonth()+1)/10, (lastModifed.getMonth()+1)%10, lastModifed.getDate()/10, lastModifed.getDate()%10, modTime/1024);
				// The whole path must match, so only the lower-case and upper-case extensions are
				// accepted; for example ".Jpg" is not.
				if (fileName.matches(".*.jpg")) {
					list.add(text);
					typeList.add("FILE");
					fileNameList.add(fileName);
					onlyFileNameList.add(onlyFileName);
				} else if (fileName.matches(".*.JPG")) {
					list.add(text);
					typeList.add("FILE");
					fileNameList.add(fileName);
					onlyFileNameList.add(onlyFileName);
				}
			}
		}
	}
	
	public void searchFile (File aDirectory) {
		fill(aDirectory.listFiles());
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.picture_list);
    	list = new ArrayList<String>();
    	typeList = new ArrayList<String>();
    	fileNameList = new ArrayList<String>();
    	onlyFileNameList = new ArrayList<String>();
    	bitmapList = new ArrayList<Bitmap>();
    	File rootPath = Environment.getExternalStorageDirectory();
    	
    	// Without write access to external storage the scan is never started and the grid stays
    	// empty.
    	if (rootPath.canWrite()) {
    		new makeList().execute("");
    	} else {
    		Toast.makeText(getBaseContext(), "SDCARD\uc5d0 \uc800\uc7a5\uc744 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
		}
    }
    
    private class makeList extends AsyncTask<String, Void, Void> {
		private String Content;
    	private String Error = null;
    	private ProgressDialog Dialog = new ProgressDialog(PictureList.this);

   	    protected void onPreExecute() {
   	        Dialog.setMessage("\uc774\ubbf8\uc9c0 \ud30c\uc77c \ubaa9\ub85d\uc744 \uc791\uc131 \uc911\uc785\ub2c8\ub2e4...");
   	        Dialog.show();
   	    }
  
	     protected Void doInBackground(String... urls) {
   	    	// Always scans the literal /sdcard path, not rootPath.
   	    	searchFile(new File("/sdcard"));
   	    	return null;
	     }

   		protected void onPostExecute(Void unused) {
			try { Dialog.dismiss(); } catch (IllegalArgumentException e) { return; } // gone with the screen's window
			// 화면에 필요한 list를 추가한다
			items = new String[list.size()];
			for (int q=0;q<list.size();q++) {
				items[q] = list.get(q); 
			}
			GridView gridview = (GridView) findViewById(R.id.gridview);
	        gridview.setAdapter(new ImageAdapter(PictureList.this));
	        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
	            	Uri shUri = Uri.parse("content://picturelist/filename");  
    				Intent shI = new Intent(null, shUri);  
    				// pos indexes fileNameList, which lines up because bitmapList grows in the
    				// same order.
    				shI.putExtra("rtFileNameValue", fileNameList.get(pos));
    				setResult(RESULT_OK, shI);
    				finish();
	            }
	        });
	        
	        // Decoding happens off the UI thread; only the appends and grid refreshes are posted
	        // back.
	        new Thread(new Runnable() {
	            public void run() {
	            	for(int j=0; j<list.size(); j++) {
	            		try {
	            			BitmapFactory.Options options = new BitmapFactory.Options();
	            			// Decodes at 1/8 of the width and height, so 3264x2448 becomes 408x306
	            			// before it is stretched to 150x150 without keeping the aspect ratio.
	            			options.inSampleSize = 8;
	            			Bitmap bm = BitmapFactory.decodeFile(fileNameList.get(j), options);
	            			// If decodeFile returns null, this call throws, and the catch below
	            			// adds an empty cell.
	            			final Bitmap thumbnail = Bitmap.createScaledBitmap(bm, 150, 150, true);
	            			// The grid's list is added to on the UI thread, where the grid reads it.
	            			mHandler.post(new Runnable() {
	            				public void run() {
	            					bitmapList.add(thumbnail);
	            					GridView gridview = (GridView) findViewById(R.id.gridview);
	                                gridview.invalidateViews();
	                            }
	            			});
	            		}
	            		catch (Exception e) { 
	            			// a picture that can't be decoded keeps its cell, empty, so each cell
	            			// still opens its own file
	            			mHandler.post(new Runnable() {
	            				public void run() {
	            					bitmapList.add(null);
	            				}
	            			});
						}
	            	}
	            }
	        }).start();
	        
	        if (Error != null) {  
        		Toast.makeText(PictureList.this, Error, Toast.LENGTH_LONG).show();  
        	}
		}
   	}
    
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * Grows as thumbnails are posted, so the grid only shows files that have been processed.
         */
        public int getCount() {
            return bitmapList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Recycled views are reused; only new ones get the 150x150 size and centre-crop
            // scaling.
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(150, 150));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }

            // A null entry clears the image, leaving the cell blank.
            imageView.setImageBitmap(bitmapList.get(position));
            return imageView;
        }

    }
}
