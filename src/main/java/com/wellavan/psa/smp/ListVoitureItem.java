/*
 * Builds one row for the model list by inflating cell_list_voiture without a parent and filling
 * its thumbnail and label; ListVoiture uses rl as the row view and passes typevoiture to
 * NewOption.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ListVoitureItem {
	
	ImageView imgvoiture;
	RelativeLayout rl;
	ImageView vignette;
	TextView libele;
	Context ctx;
	
	String typevoiture;

	public ListVoitureItem(String text, Drawable image, Context ctx,String typevoiture) {
		
		this.ctx = ctx;
		rl = (RelativeLayout) ((LayoutInflater) ctx.getSystemService
		        (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_list_voiture, null);		
	

		vignette = (ImageView) rl.findViewById(R.id.leftImage);
		libele = (TextView) rl.findViewById(R.id.celltext);
		
		vignette.setImageDrawable(image);

		libele.setText(text);
		this.typevoiture=typevoiture;

	}
	/**
	 * Only stored by setSelected; nothing here reads it.
	 */
	boolean selected=false;
	public void setSelected(boolean value){
		selected=value;
	}
}
