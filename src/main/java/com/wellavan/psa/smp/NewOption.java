/*
 * Creates a new vehicle configuration or edits an existing one. The mode extra chooses the source
 * of the ModelVoiture: the type extra for NEW, or DataPackage.currentSelected, read while the
 * database is switched to the selected version, for MODIFY. The model's possible dates and
 * silhouettes fill two spinners, and its option elements become a collapsible panel of Vignette
 * rows. The next button saves through the model and returns to MesVehicules, while the lifecycle
 * methods pause and restart the thumbnails and collapse the panel.
 */
package com.wellavan.psa.smp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.ModelVoiture;
import com.wellavan.psa.smp.data.model.OptionElem;
import com.wellavan.psa.smp.data.model.OptionSubElem;
import com.wellavan.psa.smp.data.model.Silhouette;
import com.wellavan.psa.smp.data.model.Version;
import com.wellavan.psa.smp.data.model.Voiture;

import java.util.ArrayList;

public class NewOption extends TabBarActivity {

	FrameLayout parent;
	Spinner spSilhouette;
	Spinner spDateMiseEnService;
	LinearLayout vignetteLayout;
	RelativeLayout hideshow;
	ImageView imgfleche;
	Button btnsuivant;
	ModelVoiture mv;
	int mode;
	Voiture backupVoiture;

	/**
	 * NEW is also the default when the mode extra is missing; MesVehicules.edit passes MODIFY.
	 */
	public static final int NEW = 0;
	public static final int MODIFY = 1;
	
	/**
	 * Every thumbnail made in onCreate, kept so the lifecycle methods can pause and restart them.
	 */
	ArrayList<Vignette> av = new ArrayList<Vignette>();

	@Override
	protected void onPause() {
		// Pausing also collapses the panel, so the screen comes back closed with the down arrow.
		super.onPause();
		for(Vignette v:av){
			v.pause();
		}	
		vignetteLayout.setVisibility(View.GONE);
		imgfleche.setImageResource(R.drawable.fleche_bas);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so freshly built thumbnails get restart too.
		for(Vignette v:av){
			v.restart();
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.parent = fl;
		super.setSelectedIndex(4);
		
		this.mode = getIntent().getIntExtra("mode", NEW); 
		
		LayoutInflater layoutInflater = (LayoutInflater) 
				this.getSystemService(LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.new_option, fl);

		// Looked up on the whole activity, not only inside fl.
		spSilhouette 			= (Spinner) findViewById(R.id.spinner1);
		spDateMiseEnService 	= (Spinner) findViewById(R.id.spinner2);
		vignetteLayout			= (LinearLayout) findViewById(R.id.vignettescontent);
		hideshow				= (RelativeLayout) findViewById(R.id.hideshowlayout);
		imgfleche				= (ImageView) findViewById(R.id.img_fleche);
		btnsuivant				= (Button) findViewById(R.id.btnsuivant);
		
		
		
		if(this.mode==NEW){
			String type = this.getIntent().getStringExtra("type");
			mv = new ModelVoiture(type);		
			// The new model is published through the static selectedModel in both modes.
			ModelVoiture.selectedModel = mv;
		}else{
			// on bascule dans caractéristiques
			 DataPackage.setCurrentDb(Version.getSelectedVersion(), "1");
			 this.mv = new ModelVoiture(DataPackage.currentSelected);	
			 DataPackage.resetDbToVoitureCourante();
			 ModelVoiture.selectedModel = mv;
		}
		
		btnsuivant.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				vignetteLayout.setVisibility(View.GONE);
				imgfleche.setImageResource(R.drawable.fleche_bas);

				// For NEW the vehicle is added and the active package loaded; MesVehicules then
				// sees reloadTrigger and opens ChangeBase.
				if(mode==NEW){
					String date = (String) spDateMiseEnService.getSelectedItem();
					Silhouette s = (Silhouette) spSilhouette.getSelectedItem();	

					mv.addnewVoitureFromModel(date,s);
					// Chargement de la base
					DataPackage.dal.loadActivePackage();

					Intent i = new Intent(NewOption.this, MesVehicules.class);
					i.putExtra("reloadTrigger", "yes");
					startActivity(i);					
				}else{
					String date = (String) spDateMiseEnService.getSelectedItem();
					Silhouette s = (Silhouette) spSilhouette.getSelectedItem();
					// Edits are written into currentSelected, the same object MesVehicules.edit
					// stored.
					mv.updateVoiture(date, s, DataPackage.currentSelected);
					Intent i = new Intent(NewOption.this, MesVehicules.class);
					startActivity(i);
				}
			}
		});

		ArrayAdapter<String> anneAA = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,
				mv.getListOfPossibleDisp());
		anneAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<Silhouette> arsil = 
				new ArrayAdapter<Silhouette>(this, android.R.layout.simple_spinner_item,
						mv.silhouette);
		arsil.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDateMiseEnService.setAdapter(anneAA);
		spSilhouette.setAdapter(arsil);


		hideshow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only GONE opens the panel; any other visibility closes it.
				int vis = vignetteLayout.getVisibility();
				if(vis == View.GONE){
					vignetteLayout.setVisibility(View.VISIBLE);
					imgfleche.setImageResource(R.drawable.fleche_haut);
				}else{
					vignetteLayout.setVisibility(View.GONE);
					imgfleche.setImageResource(R.drawable.fleche_bas);
				}
			}			
		});

		for(OptionElem oe:mv.optionElements){
			TextView tv = new TextView(this);
			tv.setText(oe.name +" :");
			tv.setTextColor(Color.parseColor("#000000"));
			// The font is loaded from assets anew for each element heading.
			tv.setTypeface(Typeface.createFromAsset(getAssets(), "Peugeot_Bold.otf"));
			vignetteLayout.addView(tv);		
			LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);			
			// setMargins takes pixels, so these spacings do not scale with screen density.
			tllp.setMargins(10, 20, 10, 20);
			tv.setLayoutParams(tllp);			
			
			HorizontalScrollView sv = new HorizontalScrollView(this);
			sv.setLayoutParams(new LinearLayout.LayoutParams(
		    		LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			LinearLayout linlay = new LinearLayout(this);
			linlay.setOrientation(LinearLayout.HORIZONTAL);
			linlay.setLayoutParams(new LinearLayout.LayoutParams(
		    		LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
			sv.addView(linlay);
			sv.setVerticalScrollBarEnabled(false);
			sv.setHorizontalScrollBarEnabled(false);
			
			vignetteLayout.addView(sv);
			
			for(OptionSubElem ose:oe.subelems){
				Vignette v = new Vignette ( ose, this);
				v.setParent(oe);
				v.setContainerColor(Color.parseColor("#EEEEEE"));
				av.add(v);
				ose.v = v;
				linlay.addView(v.getLayout());
			}
			// Runs after every thumbnail of the element exists and is linked through ose.v.
			oe.setDefaultSelection();
			
		}
		
		// Starts collapsed, the same state onPause leaves.
		vignetteLayout.setVisibility(View.GONE);
		imgfleche.setImageResource(R.drawable.fleche_bas);
	}

}
