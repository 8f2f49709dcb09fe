/*
 * Lists every model in Version.disponibleVersion as a row with its icon from
 * DataPackage.versionFolder, with the activity itself serving as the ListView's adapter. The rows
 * are built once in onCreate, in the same order as disponibleVersion, so a list position indexes
 * both. Tapping a row whose model also appears in Version.installedVersion makes that version the
 * active package and opens NewOption in NEW mode. Any other row shows an in-page confirmation
 * panel whose OK button starts DownloadPackage for that model.
 */
package com.wellavan.psa.smp;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.psa.smp.data.DataPackage;
import com.wellavan.psa.smp.data.model.PackageLoader;
import com.wellavan.psa.smp.data.model.Version;

import java.util.ArrayList;

public class ListVoiture extends TabBarActivity implements ListAdapter {
	
	FrameLayout parent;
	ListView listvoiture;
	ArrayList<ListVoitureItem> listvoitures;
	ListVoitureItem lvi;
	ListVoitureItem lvi2;
	Button suivant;
	AlertDialog downloadDialog;
	
	View confirmdialog = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index 4 is also passed by MesVehicules and NewOption.
		super.setSelectedIndex(4);
		this.parent = fl;
		LayoutInflater layoutInflater = 
				(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the layout's own root layout parameters are dropped and
		// addView gives it the FrameLayout defaults.
		View v = layoutInflater.inflate(R.layout.listvoiture, null);
		parent.addView(v);
		
		listvoiture = (ListView) v.findViewById(R.id.listevehicule);
		
		
		
		// One row per available version, in list order; the click handler relies on row i matching
		// disponibleVersion.get(i). Both the label and typevoiture are the model string.
		listvoitures = new ArrayList<ListVoitureItem>();
		for(Version ver:Version.disponibleVersion){
			Drawable d = Drawable.createFromPath(DataPackage.versionFolder+ver.icon);
			ListVoitureItem lvi = new ListVoitureItem(ver.model, d, this, ver.model);
			lvi.rl.setBackgroundResource(R.drawable.listitemcolors);
			listvoitures.add(lvi);		
		}
		
		
		// The observer methods below do nothing, so the ListView is never told about later
		// changes; listvoitures must be complete before this call.
		listvoiture.setAdapter(this);
		
		listvoiture.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Version ver = Version.disponibleVersion.get(position);

				// Installed versions are matched to the tapped one by model string alone; the
				// first match opens the editor and returns, skipping the download prompt.
				for(Version lver:Version.installedVersion){
					if(ver.model.equals(lver.model)){
						// dispo ! 
						PackageLoader.getPackageLoader().setActivePackage(ver);
						Intent i = new Intent(ListVoiture.this,NewOption.class);
						i.putExtra("type", listvoitures.get(position).typevoiture);
						i.putExtra("mode", NewOption.NEW);				
						startActivity(i);
						return;
					}
				}

				// nop pas dispo : confirmation du téléchargement
				confirmDialog(ver.model);
				v.setSelected(false);
			}
		});
		
	}
	
	
	/**
	 * Shows the download confirmation for model. Title, text and the cancel handler are set only
	 * when the panel is first inflated; the OK listener captures model, which is why it is rebound
	 * on every call.
	 */
	protected void confirmDialog(final String model)
	{
				
		View.OnClickListener oclickOK = new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(ListVoiture.this, DownloadPackage.class);
				i.putExtra("model", model);
				startActivity(i);	
				// The panel is hidden rather than removed, so the next call can reuse it.
				confirmdialog.setVisibility(View.GONE);
			}			
		};
		
		View.OnClickListener oclickCancel = new View.OnClickListener(){
			public void onClick(View v) {	
				confirmdialog.setVisibility(View.GONE);
			}			
		};	
		
		if(confirmdialog==null){
			confirmdialog = getLayoutInflater().inflate(R.layout.stddialog, null);
        	RelativeLayout.LayoutParams nrrllp = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	nrrllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        	// Added to parentRl centred at its wrap-content size, on top of the page.
        	parentRl.addView(confirmdialog, nrrllp);
                   
            ((TextView)parentRl.findViewById(R.id.dialogtitle)).setText(
            		R.string.vous_etes_sur_le_point_de_telecharger_la_selection);
            ((TextView)parentRl.findViewById(R.id.dialogtext)).setText(
            		R.string.afin_d_eviter_des_problemes_de_telechargement_merc);
            
            Button OK = ((Button)parentRl.findViewById(R.id.btn1));
            OK.setText(R.string.telecharger);
            
            Button btncancel = ((Button)parentRl.findViewById(R.id.btn2));
            btncancel.setText(R.string.annuler);
            btncancel.setOnClickListener(oclickCancel);       
		}
		// rebind each time so the download uses the model just selected
		((Button)parentRl.findViewById(R.id.btn1)).setOnClickListener(oclickOK);
		confirmdialog.setVisibility(View.VISIBLE);
	}
	

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * Returns the row's prebuilt layout and ignores convertView, so each row keeps one view
	 * instance for the life of the activity.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		return	listvoitures.get(position).rl;
	}

	@Override
	public int getCount() {
		return listvoitures.size();
	}

	@Override
	public Object getItem(int position) {
		
		return listvoitures.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}
	


}
