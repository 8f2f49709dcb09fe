/*
 * Snapshot of the saved cars and the favourite id, read from the DAL when built. Removals and
 * favourite changes are written back through the DAL, and choosing a favourite also switches the
 * open database through DataPackage.setVoitureCourante.
 */
package com.wellavan.psa.smp.data.model;

import com.wellavan.psa.smp.data.DataPackage;

import java.util.ArrayList;

public class MesVoitures {
	public ArrayList<Voiture> arrayVoitures;
	public String favorisId;

	public MesVoitures() {
		arrayVoitures = DataPackage.dal.getVoitures();
		favorisId = DataPackage.dal.getOptionValue("favoris");
	}

	public void removeVoiture(Voiture v) {
		arrayVoitures.remove(v);
		DataPackage.dal.deleteVoiture(v);
	}

	public void setFavoris(Voiture voiture) {
		DataPackage.dal.saveOptionValue("favoris", voiture.id);
		favorisId = voiture.id;
		DataPackage.setVoitureCourante(voiture);
	}

	public boolean isFavoris(Voiture v) {
		return v.id.equals(favorisId);
	}
	/**
	 * Builds a new snapshot on every call and returns the favourite car, or else the first car, or
	 * null when none are saved.
	 */
	public static Voiture getSelectedCar(){
		MesVoitures mv = new MesVoitures();
		for (Voiture voiture : mv.arrayVoitures) {
			if (voiture.id.equals(mv.favorisId)) {
				return voiture;
			}
		}
		if(mv.arrayVoitures.size() > 0)
			return mv.arrayVoitures.get(0);
		return null;
	}
}
