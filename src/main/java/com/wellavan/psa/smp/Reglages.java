/*
 * Settings screen shown as tab 4 of the tab bar: it adds its layout to the inherited container,
 * wires a button that deletes stored scans, and binds two toggles to the "vibreur" and "mobilenet"
 * options. Each toggle writes the string "true" or "false" through DataPackage.dal whenever it
 * changes, and onResume reads both options back to set the toggles. Depending on the API level,
 * each toggle is held either as a CheckBox or as a Switch, so only one field of each pair is
 * non-null after onCreate.
 */
package com.wellavan.psa.smp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.wellavan.psa.smp.data.DataPackage;

public class Reglages extends TabBarActivity {

	Button effScans;

	Switch swVibrate = null;
	CheckBox cbVibrate = null;
	
	Switch swNet = null;
	CheckBox cbNet = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Index 4 marks this screen's tab as the selected one in the tab bar.
		super.setSelectedIndex(4);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The settings layout is added into fl, the container inherited from TabBarActivity,
		// instead of replacing the content view.
		inflater.inflate(R.layout.preference_reglage, fl);
		
		effScans = (Button) findViewById(R.id.btnEffScan);
		effScans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DataPackage.dal.deleteScans();
			}
		});
		
		
		// Switch is only available from API 14; older devices use a CheckBox
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// On these devices the view under regCbVibreur is cast to CheckBox, so the Switch
			// field stays null.
			cbVibrate = (CheckBox) findViewById(R.id.regCbVibreur);
			cbVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Reading the field gives the same state as the isChecked argument, the state
					// after the change.
					if(cbVibrate.isChecked())
						DataPackage.dal.saveOptionValue("vibreur", "true");
					else
						DataPackage.dal.saveOptionValue("vibreur", "false");
				}
			});
		}
		else
		{
			swVibrate = (Switch) findViewById(R.id.regCbVibreur);
			swVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(swVibrate.isChecked())
						DataPackage.dal.saveOptionValue("vibreur", "true");
					else
						DataPackage.dal.saveOptionValue("vibreur", "false");
				}
			});
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cbNet = (CheckBox) findViewById(R.id.regCbMaj);
			cbNet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(cbNet.isChecked())
						DataPackage.dal.saveOptionValue("mobilenet", "true");
					else
						DataPackage.dal.saveOptionValue("mobilenet", "false");
				}
			});
		}
		else
		{
			swNet = (Switch) findViewById(R.id.regCbMaj);
			swNet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(swNet.isChecked())
						DataPackage.dal.saveOptionValue("mobilenet", "true");
					else
						DataPackage.dal.saveOptionValue("mobilenet", "false");
				}
			});
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Any stored value other than "false" ticks the toggle; ticking an unticked toggle fires
		// the listener above, which writes "true" back.
		if(!DataPackage.dal.getOptionValue("vibreur").equals("false"))
		{
			if(cbVibrate != null)
			cbVibrate.setChecked(true);
			if(swVibrate != null)
			swVibrate.setChecked(true);
		}			
		// Nothing here unticks a toggle, so with "false" stored the toggle keeps the state it has
		// from the layout.
		if(!DataPackage.dal.getOptionValue("mobilenet").equals("false"))
		{
			if(cbNet != null)
			cbNet.setChecked(true);
			if(swNet != null)
			swNet.setChecked(true);
		}
	}
}
