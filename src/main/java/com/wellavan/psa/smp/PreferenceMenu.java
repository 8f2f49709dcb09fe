/*
 * Shows a four-entry preferences menu inside the tab bar screen and acts as its own list adapter.
 * onCreate inflates the layout into the tab base, binds the list to this adapter and builds the
 * rows. Clicks are routed by item id to one of four activities, each opened without a transition
 * animation. onResume selects tab index 4 before the base resume runs.
 */
package com.wellavan.psa.smp;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PreferenceMenu extends TabBarActivity implements ListAdapter {
	
	ListView lv;
	PreferenceRow[] rows;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.inflateThis(R.layout.preference_layout);
		lv = (ListView) findViewById(R.id.prefListView);
		lv.setAdapter(this);
		rows = new PreferenceRow[4];
		// Rows alternate white and light grey.
		rows[0] = new PreferenceRow(this, R.drawable.carplus, R.string.gerer_mes_vehicules, Color.WHITE);
		rows[1] = new PreferenceRow(this, R.drawable.cogicon, R.string.reglages, Color.parseColor("#DDDDDD"));
		rows[2] = new PreferenceRow(this, R.drawable.magicwand, R.string.tutoriel, Color.WHITE);
		rows[3] = new PreferenceRow(this, R.drawable.info, R.string.credits, Color.parseColor("#DDDDDD"));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// The id equals the position, since getItemId returns pos, so ids 0 to 3 follow
				// the order of rows.
				if (id == 0) {
					Intent i = new Intent(PreferenceMenu.this, MesVehicules.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					PreferenceMenu.this.startActivity(i);
				}
				else if (id == 1) {
					Intent i = new Intent(PreferenceMenu.this, Reglages.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					PreferenceMenu.this.startActivity(i);
				}
				else if (id == 2) {
					Intent i = new Intent(PreferenceMenu.this, TutorielActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					PreferenceMenu.this.startActivity(i);
				}
				else if (id == 3) {
					Intent i = new Intent(PreferenceMenu.this, CreditsActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					PreferenceMenu.this.startActivity(i);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		// The tab index is set before super.onResume, so the base class already sees it when it
		// resumes.
		super.setSelectedIndex(4);
		super.onResume();
	}

	// ########### ADAPTER METHODS ##########
	
	
	public boolean areAllItemsEnabled() {return true;}
	public boolean isEnabled(int pos) {return true;}
	/**
	 * Observers are never stored or notified, because the four rows never change.
	 */
	public void registerDataSetObserver(DataSetObserver observer) {}
	public void unregisterDataSetObserver(DataSetObserver observer) {}
	/**
	 * This fixed count must stay equal to the length of rows and to the click branches in
	 * onCreate.
	 */
	public int getCount() {return 4;}
	public Object getItem(int pos) {return rows[pos];}
	public long getItemId(int pos) {return pos;}
	public boolean hasStableIds() {return true;}
	/**
	 * The recycled view is ignored and the same prebuilt row view is handed back on every call.
	 */
	public View getView(int pos, View placeHolder, ViewGroup phgroup) {
		return rows[pos].getView();
	}
	public int getItemViewType(int pos) {return 1;}
	public int getViewTypeCount() {return 1;}
	public boolean isEmpty() {return false;}
	
}
