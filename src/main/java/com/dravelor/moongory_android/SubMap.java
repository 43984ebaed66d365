/*
 * Shows one of three regional map layouts, chosen by the etAreaValue extra, and turns raw
 * touch-down coordinates into navigation. A touch in the top-left box closes the screen. A touch
 * in the bottom strip returns one of four menu results to the caller. Any other touch is tested
 * against hard-coded rectangles for the current layout to pick a sub-area number, which launches
 * TravelCategory. onActivityResult passes a menu choice made in TravelCategory back out the same
 * way, so that choice also travels through this screen to its caller.
 */
package com.dravelor.moongory_android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

public class SubMap extends Activity {

	/**
	 * Request code that lets onActivityResult recognise replies from TravelCategory.
	 */
	private static final int TRAVEL_CATEGORY = 1;
	/**
	 * Area code from the launching intent; it picks both the layout and which rectangle table
	 * onTouchEvent uses.
	 */
	private String areaString = "";

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        areaString = i.getStringExtra("etAreaValue");

        // The caller must supply etAreaValue, since equals is called on it directly; a value other
        // than "2", "19" or "18" sets no content view, and no touch can then select a sub-area.
        if(areaString.equals("2")) {
        	setContentView(R.layout.map_kangwon);
        }
        else if(areaString.equals("19")) {
        	setContentView(R.layout.map_kyungbuk);
        }
        else if(areaString.equals("18")) {
        	setContentView(R.layout.map_chungbuk);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Coordinates are view pixels compared directly against fixed boxes; nothing here scales
    	// them to the screen size.
    	float x = event.getX();
    	float y = event.getY();

    	switch(event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    		{
    			// Top-left box finishes without setResult, so the caller receives RESULT_CANCELED.
    			if(x>=0&&y>=40&&x<=110&&y<=108) {
					finish();
    			}
    			else if(x>=0&&y>=715&&x<=120&&y<=839)
				{
					// The menu choice goes out both as a content URI and as the rtMenuValue extra;
					// the extra is what onActivityResult in this class reads from replies.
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
				else { // 메인 메뉴 버튼이 아닌 경우

					// -1 means no rectangle was hit, and it is the only value that stops
					// TravelCategory from being launched.
					int selectArea = -1;

					if(areaString.equals("2"))
					{
					
						// Rectangles overlap and the first match wins, so the order of this chain
						// decides the result: (300,500) lies inside the boxes for 10, 2 and 8 and
						// yields 10 because that test comes first.
						if(x>=270&&y>=98&&x<=381&&y<=204)
			    		{
			    			selectArea = 21;
			    		}
			    		else if(x>=299&&y>=203&&x<=434&&y<=241)
			    		{
			    			selectArea = 23;
			    		}
			    		else if(x>=293&&y>=237&&x<=433&&y<=332)
			    		{
			    			selectArea = 25;
			    		}
			    		else if(x>=325&&y>=326&&x<=478&&y<=452)
			    		{
			    			selectArea = 1;
			    		}
			    		else if(x>=374&&y>=440&&x<=479&&y<=506)
			    		{
			    			selectArea = 22;
			    		}
			    		else if(x>=339&&y>=547&&x<=419&&y<=638)
			    		{
			    			selectArea = 27;
			    		}
			    		else if(x>=366&&y>=489&&x<=478&&y<=641)
			    		{
			    			selectArea = 5;
			    		}
			    		else if(x>=278&&y>=445&&x<=399&&y<=569)
			    		{
			    			selectArea = 10;
			    		}
			    		else if(x>=214&&y>=368&&x<=349&&y<=522)
			    		{
			    			selectArea = 2;
			    		}
			    		else if(x>=33&&y>=429&&x<=159&&y<=544)
			    		{
			    			selectArea = 14;
			    		}
			    		else if(x>=77&&y>=380&&x<=225&&y<=482)
			    		{
			    			selectArea = 18;
			    		}
			    		else if(x>=153&&y>=467&&x<=358&&y<=640)
			    		{
			    			selectArea = 8;
			    		}
			    		else if(x>=16&&y>=218&&x<=172&&y<=311)
			    		{
			    			selectArea = 12;
			    		}
			    		else if(x>=40&&y>=160&&x<=154&&y<=233)
			    		{
			    			selectArea = 17;
			    		}
			    		else if(x>=0&&y>=100&&x<=155&&y<=184)
			    		{
			    			selectArea = 28;
			    		}
			    		else if(x>=154&&y>=130&&x<=238&&y<=240)
			    		{
			    			selectArea = 24;
			    		}
			    		else if(x>=183&&y>=137&&x<=312&&y<=308)
			    		{
			    			selectArea = 26;
			    		}
			    		else if(x>=25&&y>=279&&x<=323&&y<=391)
			    		{
			    			selectArea = 16;
			    		}
					}
					else if(areaString.equals("19"))
					{
						// The same first-match rule applies to this layout's overlapping boxes.
						if(x>=32&&y>=233&&x<=101&&y<=321)
						{
							selectArea = 11;
						}
						else if(x>=2&&y>=300&&x<=104&&y<=385)
						{
							selectArea = 12;
						}
						else if(x>=102&&y>=263&&x<=176&&y<=315)
						{
							selectArea = 18;
						}
						else if(x>=121&&y>=182&&x<=207&&y<=282)
						{
							selectArea = 2;
						}
						else if(x>=187&&y>=162&&x<=294&&y<=252)
						{
							selectArea = 3;
						}
						else if(x>=253&&y>=234&&x<=326&&y<=318)
						{
							selectArea = 16;
						}
						else if(x>=282&&y>=155&&x<=377&&y<=296)
						{
							selectArea = 20;
						}
						else if(x>=144&&y>=262&&x<=262&&y<=350)
						{
							selectArea = 14;
						}
						else if(x>=113&&y>=332&&x<=241&&y<=397)
						{
							selectArea = 24;
						}
						else if(x>=232&&y>=312&&x<=327&&y<=406)
						{
							selectArea = 21;
						}
						else if(x>=296&&y>=289&&x<=413&&y<=398)
						{
							selectArea = 15;
						}
						else if(x>=160&&y>=392&&x<=244&&y<=451)
						{
							selectArea = 9;
						}
						else if(x>=74&&y>=373&&x<=162&&y<=454)
						{
							selectArea = 8;
						}
						else if(x>=106&&y>=445&&x<=188&&y<=501)
						{
							selectArea = 22;
						}
						else if(x>=2&&y>=403&&x<=113&&y<=476)
						{
							selectArea = 10;
						}
						else if(x>=2&&y>=477&&x<=134&&y<=525)
						{
							selectArea = 13;
						}
						else if(x>=57&&y>=524&&x<=150&&y<=582)
						{
							selectArea = 7;
						}
						else if(x>=164&&y>=472&&x<=264&&y<=548)
						{
							selectArea = 5;
						}
						else if(x>=161&&y>=507&&x<=274&&y<=603)
						{
							selectArea = 25;
						}
						else if(x>=268&&y>=486&&x<=388&&y<=573)
						{
							selectArea = 6;
						}
						else if(x>=197&&y>=418&&x<=311&&y<=513)
						{
							selectArea = 17;
						}
						else if(x>=263&&y>=386&&x<=410&&y<=514)
						{
							selectArea = 23;
						}
						else if(x>=358&&y>=129&&x<=447&&y<=202)
						{
							// Two separate rectangles both yield 19, so that sub-area can be
							// reached from either.
							selectArea = 19;
						} 
						else if(x>=417&&y>=168&&x<=479&&y<=251)
						{
							selectArea = 19;
						}
					}
					else if(areaString.equals("18"))
					{
						// First match wins here too: (250,280) lies in the boxes for 5, 13 and 2
						// and yields 5.
						if(x>=369&&y>=135&&x<=479&&y<=324)
						{
							selectArea = 3;
						}
						else if(x>=163&&y>=259&&x<=315&&y<=400)
						{
							selectArea = 5;
						}
						else if(x>=151&&y>=137&&x<=289&&y<=296)
						{
							selectArea = 13;
						}
						else if(x>=240&&y>=91&&x<=394&&y<=302)
						{
							selectArea = 2;
						}
						else if(x>=56&&y>=141&&x<=199&&y<=255)
						{
							selectArea = 9;
						}
						else if(x>=89&&y>=267&&x<=177&&y<=351)
						{
							selectArea = 14;
						}
						else if(x>=0&&y>=191&&x<=121&&y<=319)
						{
							selectArea = 10;
						}
						else if(x>=11&&y>=335&&x<=101&&y<=404)
						{
							selectArea = 12;
						}
						else if(x>=114&&y>=382&&x<=252&&y<=476)
						{
							selectArea = 6;
						}
						else if(x>=0&&y>=302&&x<=196&&y<=468)
						{
							selectArea = 11;
						}
						else if(x>=126&&y>=549&&x<=311&&y<=654)
						{
							selectArea = 7;
						}
						else if(x>=60&&y>=460&&x<=248&&y<=573)
						{
							selectArea = 8;
						}
					}
	
					if(selectArea != -1)
					{
						// Forwards the area code unchanged plus the sub-area as a decimal string;
						// the reply arrives in onActivityResult under TRAVEL_CATEGORY.
						Intent i = new Intent(this, TravelCategory.class);
						i.putExtra("etAreaValue", areaString);
						i.putExtra("etSubAreaValue", String.valueOf(selectArea));
						startActivityForResult(i, TRAVEL_CATEGORY);
					}
					
					break;
				}
	    	}
    	}

    	return super.onTouchEvent(event);
    } 

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch(requestCode) {
    		case TRAVEL_CATEGORY:
    		{
    			// Only RESULT_OK replies are relayed; a cancelled TravelCategory leaves this map
    			// open.
    			if(resultCode == RESULT_OK) {
    				String menuString = data.getStringExtra("rtMenuValue");
    				// Each recognised menu value is re-issued as this activity's own result, with
    				// the same URI and extra, before finishing, so the choice keeps moving up to
    				// whoever started this screen; any other value leaves the map showing.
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
}
