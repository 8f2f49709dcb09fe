/*
 * Lists the user's vehicles from MesVoitures as MesVehiculesItem rows, marks the favourite, and
 * handles the delete, favourite and edit requests those rows send back. The add button opens
 * ListVoiture.
 */
package com.wellavan.psa.smp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.MesVoitures;
import com.wellavan.psa.smp.data.model.Voiture;

public class MesVehicules extends TabBarActivity implements IUpdatable {
 
	
	LinearLayout content;
	Button nouveauVehicule;
	MesVoitures mesVoitures;
	FrameLayout parent;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		super.setSelectedIndex(4);
		this.parent = fl;
		LayoutInflater layoutInflater = 
        		(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.mesvehicules, parent);
		
		 content = (LinearLayout) fl.findViewById(R.id.content);
		 nouveauVehicule = (Button) fl.findViewById(R.id.BtnAjtVehicule);
		 nouveauVehicule.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MesVehicules.this, ListVoiture.class);
				startActivity(i);
			} 			 
		 });		
		 mesVoitures = new MesVoitures();
		 update();		
		 
		 // Any non-null reloadTrigger, which NewOption sets after adding a vehicle, sends the user
		 // straight on to ChangeBase with MesVehicules as its whereAfter value.
		 if(getIntent().getStringExtra("reloadTrigger")!=null){
			 
			 Intent i = new Intent(this, ChangeBase.class);
			 i.putExtra("whereAfter","MesVehicules");
			 startActivity(i);
		 }
		 
	}
	/* 
	 * Messages du model a l'interface graphique
	 */	
	@Override
	public void update() {	 
		 // Cleared first so repeated updates do not duplicate rows.
		 content.removeAllViews();
		 for(Voiture v:mesVoitures.arrayVoitures){		 
			 MesVehiculesItem mvi = new MesVehiculesItem(getApplicationContext(),v, this);
			 content.addView(mvi.getLayout());
			 if(mesVoitures.isFavoris(v)){
				 mvi.setFavoris();
			 }
		 } 
	}
	
	/**
	 * When vehicles remain, the first becomes favourite and ChangeBase opens; here update runs
	 * only when the list is empty.
	 */
	public void removeVoiture(Voiture v){
		mesVoitures.removeVoiture(v);
		if(mesVoitures.arrayVoitures.size()>0){
			setFavoris(mesVoitures.arrayVoitures.get(0));
		}else{
			update();
		}		
	}
	
	public void setFavoris(Voiture voiture){
		mesVoitures.setFavoris(voiture);
		Intent i = new Intent(this, ChangeBase.class);
		startActivity(i);
	}
	
	/**
	 * The vehicle travels through the static DataPackage.currentSelected, which NewOption in
	 * MODIFY mode reads and updates, so it must be set before the activity starts.
	 */
	public void edit(Voiture voiture){
		Intent i = new Intent(this, NewOption.class);
		i.putExtra("mode", NewOption.MODIFY);
		DataPackage.currentSelected = voiture;
		startActivity(i);
	}
}
