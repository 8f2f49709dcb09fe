/*
 * Model for setting up a car. It reads the release month, silhouettes and options from the
 * database that is currently open. It can preselect options from a saved car, list possible
 * in-service months, and save new or edited cars through the DAL. The string constructor first
 * switches the database to the named model with silhouette "1", so its reads come from that model.
 */
package com.wellavan.psa.smp.data.model;

import com.wellavan.psa.smp.data.DataPackage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ModelVoiture {
	public String id;
	public String miseEnService;
	public ArrayList<Silhouette> silhouette;
	public ArrayList<OptionElem> optionElements;
	public static ModelVoiture selectedModel;
	public String name;

	public ModelVoiture() {
		miseEnService = DataPackage.dal.getVariable("millesime");
		silhouette = DataPackage.dal.getSilhouettes();
		optionElements = DataPackage.dal.getOptions();
	}

	public ModelVoiture(String type) {
		this.name = type;
		DataPackage.setCurrentDb(Version.getVersionFromModel(type), "1");
		miseEnService = DataPackage.dal.getVariable("millesime");
		silhouette = DataPackage.dal.getSilhouettes();
		optionElements = DataPackage.dal.getOptions();
	}

	/**
	 * For each option, selects the first sub-element whose id matches a selected element name of
	 * the car. stop exits the sub-element loop once a match is found and is reset for the next
	 * option. Options with no match keep whatever the DAL set.
	 */
	public ModelVoiture(Voiture currentSelected) {
		this();
		boolean stop = false;
		for (OptionElem oe : optionElements) {
			for (OptionSubElem ose : oe.subelems) {
				for (Voiture.Elements ve : currentSelected.getSelectedElements()) {
					if (ose.id.equals(ve.name)) {
						oe.selected = ose;
						oe.selectedItemId = ose.id;
						stop = true;
						break;
					}
				}
				if (stop) {
					stop = false;
					break;
				}
			}
		}
	}

	/**
	 * miseEnService is either "MM_YYYY" or six digits with the month first. The list starts at the
	 * first day of that month and adds one month at a time until it is no longer before four
	 * months from now, with each month formatted in the default locale.
	 */
	public ArrayList<String> getListOfPossibleDisp() {
		ArrayList<String> arrlist = new ArrayList<String>();
		int mois, annee;
		if (miseEnService.contains("_")) {
			String[] arr = miseEnService.split("_");
			mois = Integer.parseInt(arr[0]);
			annee = Integer.parseInt(arr[1]);
		} else {
			mois = Integer.parseInt(miseEnService.substring(0, 2));
			annee = Integer.parseInt(miseEnService.substring(2));
		}
		Calendar c = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.MONTH, 4);
		c.set(annee, mois - 1, 1);
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
		while (c.before(day)) {
			arrlist.add(sdf.format(c.getTime()));
			c.add(Calendar.MONTH, 1);
		}
		return arrlist;
	}

	/**
	 * SaveVoiture's return value becomes the new car id. Every option must have a selected
	 * sub-element, since its id is saved for the car. The new car is then stored as the favourite.
	 */
	public void addnewVoitureFromModel(String date, Silhouette s) {
		String vid = String.valueOf(DataPackage.dal.SaveVoiture(s.id, name, date));
		for (OptionElem oe : optionElements)
			DataPackage.dal.SaveSelectedEq(oe.selected.id, vid);
		DataPackage.dal.saveOptionValue("favoris", vid);
	}

	/**
	 * Clears the car's saved options before saving the current choices again, so none are left
	 * over. The current car is refreshed too when it is the one being edited.
	 */
	public void updateVoiture(String date, Silhouette s, Voiture v) {
		DataPackage.dal.updateVoiture(v, date, s);
		DataPackage.dal.resetOptions(v);
		for (OptionElem oe : optionElements) {
			DataPackage.dal.SaveSelectedEq(oe.selected.id, v.id);
		}
		v.resetSelectedElements();
		if(DataPackage.currentSelected.id.equals(DataPackage.voitureCourrante.id))
			DataPackage.voitureCourrante.resetSelectedElements();
	}
}
