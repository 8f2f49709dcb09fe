/*
 * Builds a grid of document thumbnails, two per row, for the parent id given in the launching
 * intent, and opens ImageClickable when one is tapped. onCreate turns each Docs item into a
 * VignetteDoc tagged with its typeid and listened to by this activity, and itemWasClicked forwards
 * that tag as the "idequip" extra. The thumbnails are kept in vignettes so onPause and onResume
 * can hide and show them.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.Docs;

import java.util.ArrayList;

public class DocPage extends TabBarActivity implements IClickListener{
	Docs docs;
	ArrayList<VignetteDoc> vignettes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setSelectedIndex(1);
		vignettes=new ArrayList<VignetteDoc>();
		
		LayoutInflater layoutInflater
        = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		layoutInflater.inflate(R.layout.doc_page, fl);
		LinearLayout linelay=(LinearLayout) fl.findViewById(R.id.lytoptions);
		
		// A missing "parent" extra becomes "0"; the int is turned into text because Docs is built
		// from a String id.
		String parent=String.valueOf(getIntent().getIntExtra("parent", 0));
		String title=getIntent().getStringExtra("title");
		
		docs=new Docs(parent);
		TextView tv=(TextView) this.findViewById(R.id.textView1);
		tv.setText(title);
		// Starting at 2 makes the first item open a row: items counted 2, 4, 6 start new rows,
		// while 3 and 5 fill the second half.
		int indexOnRow=2;
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		LinearLayout linelayrow=null;
		for (Docs.docitem di:docs.items)
		{
			
			
			if (indexOnRow%2==0) // nouvelle ligne
			{
				linelayrow=new LinearLayout(this);
				linelayrow.setOrientation(LinearLayout.HORIZONTAL);
				// A weight sum of 2, with each thumbnail weighted 1, gives each thumbnail half the
				// row width.
				linelayrow.setWeightSum(2f);
				
				llp.setMargins(0, 20, 0, 0);
				
				linelayrow.setLayoutParams(llp);
				linelay.addView(linelayrow);
			}
			
			LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			if (parent.equals("2"))
			{
			}
			
			VignetteDoc vd= new VignetteDoc(di.name, DataPackage.pathDocImage+"/"+di.image,this);
			linelayrow.addView(vd.fl,llp2);
			
			vd.setListener(this);
			// itemWasClicked casts this tag to String, so typeid must hold a String.
			vd.setTagobj(di.typeid);
			vignettes.add(vd);
			
			indexOnRow++;
		}
		

}

	@Override
	public void itemWasClicked(Object view, Object tagobj) {
		String eq=(String)tagobj;
		
		Intent i=new Intent(this,ImageClickable.class);
		i.putExtra("idequip",eq);
		startActivity(i);
	}

	@Override
	protected void onPause()
	{
		super.onPause();	
		
		for (VignetteDoc v:vignettes)
		{
			v.hide();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();	
		
		super.setSelectedIndex(1);
		for (VignetteDoc v:vignettes)
		{
			v.show();
		}
		
	}
}
