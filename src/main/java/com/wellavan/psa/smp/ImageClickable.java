/*
 * Shows the clickable image for the equipment id given as "idequip" and turns taps into
 * ItemDisplayActivity launches for the zones listed in ModelImageClickable. onResume decodes the
 * bitmap, doubling it on wide screens and setting doublesize, and onPause swaps in a transparent
 * color to drop it. The touch listener uses doublesize and the ImageView's matrix to map touches
 * back to original image pixels before testing zones.
 */
package com.wellavan.psa.smp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.ModelImageClickable;

public class ImageClickable extends TabBarActivity{
	ImageView imgv;
	ModelImageClickable mic;
	int tabbaridx;
	boolean doublesize=false;
	int imgw,imgh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Defaults to 1 and is passed on as "selectID" so the item screen keeps the same tab.
		tabbaridx=getIntent().getIntExtra("selectID", 1);
		super.setSelectedIndex(tabbaridx);
		
		String s=getIntent().getStringExtra("idequip");
		mic=new ModelImageClickable(s);
		
		LayoutInflater layoutInflater
	        = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			layoutInflater.inflate(R.layout.imageclickable, fl);
			TextView tvtitre=(TextView) fl.findViewById(R.id.tvtitre);
			imgv=(ImageView) fl.findViewById(R.id.imageclickable);
			tvtitre.setText(mic.text);
			
			
		
			imgv.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					float x1=event.getX();
					float y1=event.getY();
					int vheight=v.getHeight();
					int vwidth=v.getWidth();
					
					float ratioW = (float)imgw/vwidth;
					float ratioH = (float)imgh/vheight;
					
					float x=x1*ratioW;
					float y=y1*ratioH;
					
					
					
					float matrixValues[] = new float[9];
					imgv.getImageMatrix().getValues(matrixValues);
					
				
					
					
					float sx = matrixValues[Matrix.MSCALE_X];
					float sy = matrixValues[Matrix.MSCALE_Y];
					
					Drawable imgdrawable=imgv.getDrawable();
					int iw=imgdrawable.getIntrinsicWidth();
					int ih=imgdrawable.getIntrinsicHeight();
					
					
					// Size of the drawable as drawn; the view's spare width or height, halved, is
					// the centering offset subtracted from the touch.
					int actuairw=Math.round(iw*sx);
					int actuairh=Math.round(ih*sy);
					
					for (ModelImageClickable.ZoneClickable zi:mic.zones)
					{
						int xn; 
						int yn;
						
						// coordonnées du toucher ramenées à l'image d'origine
						if (doublesize)
						{
						 // Example: a view 1000 wide with a 400-wide drawable at sx 2 draws 800,
						 // offset (1000-800)/2 = 100; a touch at 500 maps to (500-100)/2 = 200, or
						 // to 100 with doublesize, undoing the doubled bitmap.
						 xn=(int)((x1-((v.getWidth()-actuairw)/2))/sx/2); 
						 yn=(int)((y1-((v.getHeight()-actuairh)/2))/sy/2);
						}
						else
						{
						 xn=(int)((x1-((v.getWidth()-actuairw)/2))/sx); 
						 yn=(int)((y1-((v.getHeight()-actuairh)/2))/sy);
						}
						// Every zone containing the point starts its own activity; the loop does
						// not stop at the first match.
						if (zi.isInZone(xn,yn))
						{
							Intent it=new Intent(ImageClickable.this,ItemDisplayActivity.class);
							it.putExtra("selectID", tabbaridx);
							
							// For an option id, the zone's id is sent only when
							// checkVehiculeOption accepts it; otherwise getSelectedOption supplies
							// the id.
							if (DataPackage.dal.isAnOption(zi.equipementId))
							{
								if (DataPackage.dal.checkVehiculeOption(zi.equipementId))
								{
									it.putExtra("itemid", zi.equipementId);	
								}
								else
								{
									it.putExtra("itemid", DataPackage.dal.getSelectedOption(zi.equipementId));
								}
							}
							else
							{
								it.putExtra("itemid", zi.equipementId);	
							}
							
			
							startActivity(it);
						}
					}
					
					// Returning false leaves the event unconsumed; the action type is never
					// checked, so zones are tested for every event the listener gets.
					return false;
				}
				
			});
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Drops the bitmap while paused; onResume decodes it again.
		imgv.setImageResource(android.R.color.transparent);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		super.onResume();
		
		super.setSelectedIndex(tabbaridx);
		
		Bitmap bm=BitmapFactory.decodeFile(DataPackage.pathDocImage+"clickable/"+mic.pathimage);
		if (bm!=null)
		{
			Display display= this.getWindowManager().getDefaultDisplay();
			int swidth = 0;

			Point size = new Point();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
			{
			    display.getSize(size);
			    swidth = size.x;
			}  
			else 
			{
			    swidth = display.getWidth();
			}
			// Doubles when the screen is over 1.25 times the bitmap width: a 1080 screen doubles
			// an 800-wide bitmap (limit 1000) but not a 900-wide one (limit 1125).
			if (swidth>bm.getWidth()*1.25)
			{
				bm=Bitmap.createScaledBitmap(bm, bm.getWidth()*2, bm.getHeight()*2, false);
				doublesize=true;
			}
			imgw=bm.getWidth();
			imgh=bm.getHeight();
			imgv.setImageBitmap(bm);
			
		}
		
	}
}
