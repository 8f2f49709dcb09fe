/*
 * Builds the row for one saved vehicle: a FrameLayout holding the inflated mesvehicules_item, with
 * the model and silhouette text, an icon, and one small grey line per selected element in the left
 * column. The delete, favourite and edit images forward this row's vehicle to the owning
 * MesVehicules. setFavoris only makes the star visible; nothing here hides it.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.Version;
import com.wellavan.psa.smp.data.model.Voiture;
import com.wellavan.psa.smp.tool.Tool;

public class MesVehiculesItem {

	FrameLayout fl;
	ImageView imgvoiture;
	TextView textvoiture;
	ImageView etoileFav;
	ImageView imgdel;
	ImageView imgaddf;
	ImageView imgedit;
	Context ctx;
	Voiture voiture;
	LinearLayout colonneGauche;
	MesVehicules uiParent;
	
	public MesVehiculesItem(Context ctx,Voiture voiture, MesVehicules parent){
		this.ctx = ctx;
		this.uiParent = parent;
		
		this.voiture = voiture;		
		fl = new FrameLayout(ctx);
		// Fills the parent's width with wrap-content height.
		fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater layoutInflater = 
        		(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.mesvehicules_item, fl);
        imgvoiture =  (ImageView) fl.findViewById(R.id.imgvoiture);
        textvoiture =  (TextView) fl.findViewById(R.id.textvoiture);
        etoileFav =  (ImageView) fl.findViewById(R.id.sttar);
        imgdel =  (ImageView) fl.findViewById(R.id.imgdel);
        imgaddf =  (ImageView) fl.findViewById(R.id.imgaddf);
        imgedit =  (ImageView) fl.findViewById(R.id.imgedit);
        colonneGauche =  (LinearLayout) fl.findViewById(R.id.colonneGauche);
        textvoiture.setText(voiture.model+" "+voiture.getSilhouetteText());
        
        
        // The icon comes from the first available version with the same model. Otherwise a model
        // containing "308" gets icon_308 and any other gets icon_108, so "308 SW" with no
        // available version shows icon_308.
        boolean foundImg = false;
        for(Version ver:Version.disponibleVersion){
			if(ver.model.equals(voiture.model)){
				// dispo ! 
				Drawable d = Drawable.createFromPath(DataPackage.versionFolder+ver.icon);
				imgvoiture.setImageDrawable(d);
				foundImg = true;
				break;
			}
		}
        if(!foundImg){
		    if(voiture.model.contains("308")) imgvoiture.setImageResource(R.drawable.icon_308);
		    else									imgvoiture.setImageResource(R.drawable.icon_108);
        }
	    // Each selected element adds a 10 dip grey line indented by 20 dip, converted to pixels by
	    // Tool.dipToPixels and truncated by the int cast.
	    for(Voiture.Elements el:voiture.getSelectedElements()){
        	TextView tv = new TextView(ctx);
			tv.setText(el.text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
			tv.setTextColor(Color.parseColor("#666666"));	
			tv.setPadding(((int)Tool.dipToPixels(ctx, 20f)), 0, 0, 0);
			colonneGauche.addView(tv);
	    }
	    
	    // Each handler reads the vehicle through MesVehiculesItem.this, so it acts on the vehicle
	    // this row was built for.
	    imgaddf.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				uiParent.setFavoris(MesVehiculesItem.this.voiture);	
			}
		});
	    
	    imgdel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				uiParent.removeVoiture(MesVehiculesItem.this.voiture);	
			}
		});
	    
	    imgedit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//Modification d'une voiture
				uiParent.edit(MesVehiculesItem.this.voiture);										
			}
		});
	}
	
	
	public FrameLayout getLayout(){
		return fl;
	}
	
	public void setFavoris(){
		etoileFav.setVisibility(View.VISIBLE);
	}
}
