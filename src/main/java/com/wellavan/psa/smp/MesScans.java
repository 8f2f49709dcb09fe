/*
 * Shows the saved scans of one chosen vehicle, grouped by date. onResume creates a fresh
 * ModelMesScans and fills the spinner with its vehicles. Choosing one sets selectedVoiture,
 * refreshes the model's arrays and calls updateDisplay, which rebuilds a date heading followed by
 * a horizontally scrolling row of Vignette thumbnails for each date. onPause drops the model,
 * clears the views, and pauses and forgets every thumbnail, so everything is rebuilt on each
 * return to the screen.
 */
package com.wellavan.psa.smp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellavan.psa.smp.data.model.ModelMesScans;
import com.wellavan.psa.smp.data.model.OptionSubElem;
import com.wellavan.psa.smp.data.model.Voiture;

import java.util.ArrayList;

public class MesScans extends TabBarActivity {
	
	Spinner spinner;
	LinearLayout vignettescontent;
	ModelMesScans mms;
	ArrayList<Vignette> arrVignette;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSelectedIndex(0);		
		
		LayoutInflater layoutInflater = (LayoutInflater) 
				this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated straight into fl, so the views are attached at once and can be looked up
		// through fl.
		layoutInflater.inflate(R.layout.mes_scans, fl);
		this.spinner = (Spinner) fl.findViewById(R.id.spinner1);
		this.vignettescontent = (LinearLayout) fl.findViewById(R.id.vignettescontent);		
		arrVignette =  new ArrayList<Vignette>();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mms = null;
		vignettescontent.removeAllViews();
		// Thumbnails are paused before the list is cleared, because arrVignette is the only
		// collection here that still reaches them.
		for(Vignette v:arrVignette){
			v.pause();
		}
		
		arrVignette.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		super.setSelectedIndex(0);
		mms = new ModelMesScans(this);
		ArrayAdapter<Voiture> aaVoiture = new ArrayAdapter<Voiture>(this, 
				android.R.layout.simple_spinner_item,mms.voitures);
		aaVoiture.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinner.setAdapter(aaVoiture);	
		// The first display comes from this callback; onResume itself never calls updateDisplay.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mms.selectedVoiture = position;
				mms.updateArrays();
				updateDisplay();
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}


	public void updateDisplay(){	
		vignettescontent.removeAllViews();
		// Headings follow the order of mms.dates, and each date string is the key of its scans in
		// mms.mesScans.
		for(final String s:mms.dates){
			TextView textdate = new TextView(this);
			textdate.setText(s);
			textdate.setTextColor(Color.parseColor("#000000"));
			vignettescontent.addView(textdate);		
			LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);			
			tllp.setMargins(10, 20, 10, 20);
			textdate.setLayoutParams(tllp);			
			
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
			
			vignettescontent.addView(sv);
			
			for(final ModelMesScans.Scan scan:mms.mesScans.get(s)){
				OptionSubElem ose = new OptionSubElem();
				ose.id = scan.itemid;
				ose.itemname = scan.text;
				ose.imagename = scan.imagepath;
				ose.name = scan.text;
				Vignette v;
				// Scans of type "do" are built from their text and image path with centre-crop
				// scaling; the others are built from the OptionSubElem copy of their fields.
				if(scan.type.equals("do")){
					 v = new Vignette(scan.text, scan.imagepath, this, ImageView.ScaleType.CENTER_CROP);
				}else{
					v = new Vignette ( ose, this);
				}			
				// Both kinds keep the scan as parent and are linked from the OptionSubElem, and
				// every thumbnail is tracked in arrVignette for onPause.
				v.setParent(scan);
				ose.v = v;
				linlay.addView(v.getLayout());			
				arrVignette.add(v);
			}
		}
	}
	

}
