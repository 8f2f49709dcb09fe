/*
 * Extends the document tile: the four-argument constructor keeps a parent layout and shrinks the
 * bottom bar to 30 dp. When setRedirectToManual is given true, a 20 dp icon is added in the
 * top-left corner of the top area.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellavan.psa.smp.tool.Tool;

public class VignetteSommaire extends VignetteDoc {

	public LinearLayout parentLayout;
	
	private boolean redirectToManual;
	
	public VignetteSommaire(String text, String pathImage, Context ctx, LinearLayout parent)
	{
		super(text,pathImage, ctx);
		
		parentLayout = parent;
		
		// Runs after the superclass has inflated the layout, so bottom already exists and its
		// height can be overridden.
		bottom.getLayoutParams().height = (int) Tool.dipToPixels(ctx, 30);
	}
	
	public VignetteSommaire(String text, String pathImage, Context ctx) {
		super(text, pathImage, ctx);
	}
	
	public void setRedirectToManual(boolean value)
	{
		redirectToManual = value;
		
		// Passing false only stores the flag and removes no icon; each call with true adds another
		// icon to top.
		if(value)
		{
			ImageView imgv = new ImageView(ctx);
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int) Tool.dipToPixels(ctx, 20),(int) Tool.dipToPixels(ctx, 20));
			rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rllp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			int margin = (int) Tool.dipToPixels(ctx, 2);
			// A 2 dp margin on every side keeps the icon off the tile's corner.
			rllp.setMargins(margin, margin, margin, margin);
			imgv.setImageResource(R.drawable.sommairedoc);
			top.addView(imgv, rllp);
		}
	}
	
	
}
