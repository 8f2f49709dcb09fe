/*
 * Builds the summary screen as a two-column grid of thumbnails, one per top-level entry loaded
 * from DataPackage.dal, and handles thumbnail clicks in itemWasClicked. Each top-level thumbnail
 * has its own collapsible box, placed after its row. Clicking a parent entry hides and empties
 * every box, then fills the clicked one with its children in rows of three. Other entries open an
 * image, item or equipment screen, or show the overlay, which blocks every thumbnail click until
 * its close cross hides it. onPause and onResume hide and show the top-level thumbnails.
 */
package com.wellavan.psa.smp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.Sommaire;
import com.wellavan.psa.smp.tool.Tool;

import java.util.ArrayList;

/**
 * Classe correspondant à l'activité du sommaire
 *
 */
public class SommaireActivity extends TabBarActivity implements IClickListener {

	LayoutInflater layoutInflater;
	ArrayList<Sommaire> sommaire;
	/**
	 * Holds only the top-level thumbnails, so deselecting in itemWasClicked and hide/show on pause
	 * and resume never reach child thumbnails or placeholders.
	 */
	ArrayList<VignetteSommaire> vignettes;
	/**
	 * One deploy box per top-level entry, in the same order as sommaire; itemWasClicked hides and
	 * empties all of them before filling one.
	 */
	ArrayList<LinearLayout> allSubLayouts;
	/**
	 * Overlay shown for "doc" targets; while it is visible itemWasClicked ignores every click, so
	 * only the cross closes it.
	 */
	RelativeLayout voile;
	ImageView croix;
	
	/* (non-Javadoc)
	 * @see com.wellavan.psa.smp.TabBarActivity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Détermination de l'onglet actif
        super.setSelectedIndex(1);
        
        // Chargement du layout
        sommaire = DataPackage.dal.getSommaire();
        vignettes= new ArrayList<VignetteSommaire>();
        allSubLayouts = new ArrayList<LinearLayout>();
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.doc_page, fl);
        layoutInflater.inflate(R.layout.sommaire_overlay, fl);
        voile=(RelativeLayout)fl.findViewById(R.id.voile);
        voile.setVisibility(RelativeLayout.INVISIBLE);
        croix=(ImageView)fl.findViewById(R.id.croix);
        
        // Ajout d'un listener sur la croix
        croix.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				voile.setVisibility(RelativeLayout.INVISIBLE);
			}});
        LinearLayout linelay=(LinearLayout)fl.findViewById(R.id.lytoptions);
        
        // Ligne vide en haut de la page
        String title = "SOMMAIRE";
        View top_view = new View(this);
        LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)Tool.dipToPixels(this, 15f));
		linelay.addView(top_view,lllp2);
        
        // Titre sommaire
		TextView title_textview=((TextView)findViewById(R.id.textView1));
		title_textview.setText(title);


		// Starting at 2 makes the first entry open a row, and each even value opens a new two-slot
		// row. With 3 entries the values go 2, 3, 4 and end at 5: entries one and two share a row,
		// and the third opens a second row.
		int indexOnRow=2;
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0);
		LinearLayout linelayrow=null;
		LinearLayout sublayout=null;
		
		// Parcours du sommaire
		for(Sommaire som:sommaire)
		{
			LinearLayout deploy_box;
			if(indexOnRow % 2==0)
			{
				linelayrow = new LinearLayout(this);
				linelayrow.setOrientation(LinearLayout.HORIZONTAL);
				linelayrow.setWeightSum(2f);
				// lllp is one object shared by every row, so this margin applies to all rows.
				lllp.setMargins(0, 20, 0, 0);
				linelayrow.setLayoutParams(lllp);
				linelay.addView(linelayrow);
				// The box goes into linelay right after the new row, and the next entry's box
				// follows it, so both boxes of a pair sit below their shared row; the visible
				// arrow marks the column the box belongs to.
				deploy_box = (LinearLayout)layoutInflater.inflate(R.layout.sommaire_deploy_box, null);
				View leftarrow=deploy_box.findViewById(R.id.leftarrow);
				leftarrow.setVisibility(View.VISIBLE);
				linelay.addView(deploy_box);
				allSubLayouts.add(deploy_box);
			}
			else
			{
				deploy_box = (LinearLayout)layoutInflater.inflate(R.layout.sommaire_deploy_box, null);
				linelay.addView(deploy_box);
				allSubLayouts.add(deploy_box);
				View rightarrow=deploy_box.findViewById(R.id.rightarrow);
				rightarrow.setVisibility(View.VISIBLE);
			}
			
			// Création de la vignette
			RelativeLayout centerlay = new RelativeLayout(this);
			RelativeLayout.LayoutParams centerlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			centerlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			LinearLayout.LayoutParams vllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			// The thumbnail keeps deploy_box as its parentLayout, which itemWasClicked uses to
			// find where the children go.
			VignetteSommaire vd=new VignetteSommaire(som.text, DataPackage.pathDocImage+"/sommaire/"+som.img, this,deploy_box);
			linelayrow.addView(centerlay,vllp);
			centerlay.addView(vd.fl,centerlp);
			vd.setListener(this);
			vd.setTagobj(som);
			vignettes.add(vd);
			indexOnRow++;
		}
		
		// Cas où le nombre de vignettes n'est pas divisible par 2
		if(indexOnRow % 2!=0)
		{
			// Création de la vignette
			RelativeLayout centerlay = new RelativeLayout(this);
			RelativeLayout.LayoutParams centerlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			centerlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			LinearLayout.LayoutParams vllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			// Fills the empty second slot of the last row when the entry count is odd, using the
			// last entry's text and image; it is hidden, gets no listener and is not kept in
			// vignettes. An empty list leaves indexOnRow at 2 and adds nothing.
			VignetteSommaire vd=new VignetteSommaire(sommaire.get(sommaire.size()-1).text,DataPackage.pathDocImage+"/sommaire/"+sommaire.get(sommaire.size()-1).img,this,sublayout);
			linelayrow.addView(centerlay,vllp);
			centerlay.addView(vd.fl,centerlp);
			vd.HasToBeHidden=true;
			vd.fl.setVisibility(View.INVISIBLE);
		}

        
    }
    
    /* (non-Javadoc)
     * @see com.wellavan.psa.smp.IClickListener#itemWasClicked(java.lang.Object, java.lang.Object)
     */
    @Override
    public void itemWasClicked(Object view, Object tag) 
    {
    	// Voile non affiché
    	if(voile.getVisibility()!=View.VISIBLE)
    	{
	    	// Ligne parent du sommaire
	    	Sommaire som=(Sommaire)tag;
		    // Parent entries expand in place; any other entry is dispatched on target_type, and an
		    // unmatched type does nothing.
		    if(som.isParent())
		    {
		    	// Parcours de tous les conteneurs de sous-vignettes
		    	for(LinearLayout lin : allSubLayouts)
		    	{
		    		// Effacement du layouts des sous-vignettes et masquage
		    		lin.setVisibility(View.GONE);
		    		LinearLayout ll=(LinearLayout)lin.findViewById(R.id.sublayout);
		    		ll.removeAllViews();
		    	}
		    	for(VignetteSommaire vsom : vignettes)
		    	{
		    		vsom.setSelected(false);
		    	}
		    	VignetteSommaire vs=((VignetteSommaire)view);
		    	vs.setSelected(true);
		    	// Children go into the sublayout of the deploy box created for the clicked
		    	// thumbnail in onCreate.
		    	LinearLayout ll=(LinearLayout)vs.parentLayout.findViewById(R.id.sublayout);
				// Starting at 3 opens a new three-slot row on the first child. With 4 children the
				// value ends at 7, so 7 % 3 = 1 and the padding below adds 3 - 1 = 2 hidden
				// placeholders. With no children it stays at 3 and nothing is added.
				int indexOnRow=3;
				LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0);
				LinearLayout linelayrow=null;
				for(Sommaire childSom:som.enfants)
				{
					if(indexOnRow % 3==0)
					{
						linelayrow = new LinearLayout(this);
						linelayrow.setOrientation(LinearLayout.HORIZONTAL);
						linelayrow.setWeightSum(3f);
						lllp.setMargins(0, 20, 0, 0);
						linelayrow.setLayoutParams(lllp);
						ll.addView(linelayrow);
					}
					LinearLayout.LayoutParams vllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					VignetteSommaire vd=new VignetteSommaire(childSom.text,DataPackage.pathDocImage+"/sommaire/"+childSom.img,this,null);
					// Vignette fille plus petite
					vd.bottom.setBackgroundResource(R.drawable.vignettebas_sommaire);
					if(childSom.target_type.equals("doc"))
					{
						// Child entries whose target is a document are marked to redirect to the
						// manual.
						vd.setRedirectToManual(true);
					}
					linelayrow.addView(vd.fl,vllp);
					vd.setListener(this);
					vd.setTagobj(childSom);
					indexOnRow++;
				}
				
				// Cas où un nombre de vignettes n'est pas divisible par 3
				if(indexOnRow % 3!=0)
				{
					int difference=3-indexOnRow%3;
					for(int i=0;i<difference;i++)
					{
						LinearLayout.LayoutParams vllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
						VignetteSommaire vd=new VignetteSommaire(som.enfants.get(som.enfants.size()-1).text,DataPackage.pathDocImage+"/sommaire/"+som.enfants.get(som.enfants.size()-1).img,this,null);
						linelayrow.addView(vd.fl,vllp);
						vd.HasToBeHidden=true;
						// INVISIBLE rather than GONE keeps the slot's layout weight, so the real
						// thumbnails in the last row keep one third of the width each.
						vd.fl.setVisibility(View.INVISIBLE);
					}
					
				}
				
				// Affichage du conteneur au dessous de la vignette parent
				View vv=(View)ll.getParent();
				// The loop at the top of this branch set every box to GONE, so the parent of the
				// filled sublayout must be made visible again.
				vv.setVisibility(View.VISIBLE);
		    }
		    else if(som.target_type.equals("im"))
		    {
		    	// Affichage d'une autre image
		    	Intent i =new Intent(this,ImageClickable.class);
		    	i.putExtra("idequip", som.target_id);
		    	this.startActivity(i);
		    }
		    else if(som.target_type.equals("it"))
		    {
		    	// Affichage du détail d'un item
		    	Intent i =new Intent(this,ItemDisplayActivity.class);
		    	i.putExtra("itemid", som.target_id);
		    	this.startActivity(i);
		    }
		    else if(som.target_type.equals("eq"))
		    {
		    	// Affichage d'un équipement
		    	Intent i =new Intent(this,ItemDisplayActivity.class);
		    	// target_id is a string here; a non-numeric value makes Integer.parseInt throw
		    	// NumberFormatException.
		    	i.putExtra("id", Integer.parseInt(som.target_id));
		    	this.startActivity(i);
		    }
		    else if(som.target_type.equals("doc"))
		    {
		    	// Affichage du voile
		    	voile.setVisibility(RelativeLayout.VISIBLE);
		    }
	    }
    }
    
    // Mise en pause
 	@Override
    protected void onPause() {
    	super.onPause();
    	
    	// Chaque vignette est cachée
    	for(VignetteSommaire v:vignettes)
    	{
    		// Only top-level thumbnails are hidden; onResume shows the same list again.
    		v.hide();
    	}
    }
    
    
    @Override
	protected void onResume() {
		super.onResume();
		// The tab index is set again on every resume, as in onCreate, so the summary tab is marked
		// active when returning to this screen.
		super.setSelectedIndex(1);
		for(VignetteSommaire v:vignettes)
    	{
    		v.show();
    	}
	}
}
