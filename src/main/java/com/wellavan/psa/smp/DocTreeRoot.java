/*
 * Shows the two root document thumbnails side by side, plus a quick-access button that opens
 * SommaireActivity. update clears the container and rebuilds everything from DataPackage.dal on
 * each onResume, and onStop empties it again. Tapping a thumbnail opens DocPage with parent 1 or 2
 * and the matching label as title.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.Docs;
import com.wellavan.psa.smp.tool.SizeDispatcher;

import java.util.ArrayList;

public class DocTreeRoot extends TabBarActivity implements IClickListener{
	
	LinearLayout ll;
	VignetteDoc exterieur;
	VignetteDoc interieur;
	String exter;
	String inter;
	Button btnAccesRapide,FichePretAPartir;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSelectedIndex(1);
		
		LayoutInflater layoutInflater
        = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		layoutInflater.inflate(R.layout.doc_tree_root, fl);
		ll=(LinearLayout) fl.findViewById(R.id.lytoptions);
	}
	
	
	public void update()
	{
		ll.removeAllViews();
		ArrayList<Docs.docitem> adoc=DataPackage.dal.getDocRoot();
		// With fewer than two root items, the labels come from string resources and the images
		// from fixed file names; otherwise the first two items supply both, and any further items
		// are ignored.
		if (adoc.size()<2)
		{
			exter=getString(R.string.exterieur);
			inter=getString(R.string.interieur);
			SizeDispatcher dispatch= new SizeDispatcher();
			
			exterieur= new VignetteDoc(exter, DataPackage.pathDocImage+"exterieur.png",this);
			interieur= new VignetteDoc(inter, DataPackage.pathDocImage+"interieur.png",this);
			
			dispatch.addMember(exterieur.tv);
			dispatch.addMember(interieur.tv);
			dispatch.dispatchSize();
		}
		else
		{
			String extPath=DataPackage.pathDocImage+adoc.get(0).image;
			String intPath=DataPackage.pathDocImage+adoc.get(1).image;
			exter=adoc.get(0).name;
			inter=adoc.get(1).name;
			exterieur= new VignetteDoc(exter, extPath,this);
			interieur= new VignetteDoc(inter, intPath,this);
			
			SizeDispatcher dispatch= new SizeDispatcher();
			dispatch.addMember(exterieur.tv);
			dispatch.addMember(interieur.tv);
			dispatch.dispatchSize();
		}
		// Tags 1 and 2 become the "parent" extra for DocPage and decide which label is sent as its
		// title.
		exterieur.setTagobj(1);
		interieur.setTagobj(2);
		exterieur.setListener(this);
		interieur.setListener(this);
        
		View sepv=new View(this);
		View vleft=new View(this);
		View vright=new View(this);
		
        // Weights 1 + 3.5 + 1 + 3.5 + 1 = 10, so each thumbnail takes 35% of the width and each
        // 10-pixel-high spacer 10%.
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.5f);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(0,10, 1);
        LinearLayout.LayoutParams lllp3 = new LinearLayout.LayoutParams(0,10,1);
        
        ll.addView(vleft,lllp3);
        ll.addView(exterieur.fl,lllp);
        ll.addView(sepv,lllp2);
        ll.addView(interieur.fl,lllp);
        ll.addView(vright,lllp3);
		//-----------------------------------------Acces rapide
		 btnAccesRapide = (Button)findViewById(R.id.btnaccesrapide);
		 btnAccesRapide.setVisibility(View.VISIBLE);
		 btnAccesRapide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(DocTreeRoot.this,SommaireActivity.class);
				startActivity(it);
				
			}
		});
        
	}

	@Override
	public void itemWasClicked(Object view, Object tagobj) {
		Integer i=(Integer)tagobj;
		Intent intent=new Intent(this,DocPage.class);
		intent.putExtra("parent", i);
		// Tag 1 takes the exter label; any other value takes inter.
		if (i==1)
		intent.putExtra("title", exter);
		else
			intent.putExtra("title", inter);
		startActivity(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// update must run before show because the thumbnails are only created there, not in
		// onCreate.
		update();
		super.setSelectedIndex(1);
		exterieur.show();
		interieur.show();
	}
	
	protected void onPause()
	{	
		super.onPause();
	}
	
	
	@Override
	protected void onStop()
	{
		ll.removeAllViews();
		super.onStop();
	}
	
	
}
