package com.wellavan.psa.smp;

/**
 * Implementers cast tagobj to whatever type the caller passed to setTagobj.
 */
public interface IClickListener {
	/**
	 * Appelé lors d'un click sur un object de type VignetteDoc
	 * @param view View déclenchée
	 * @param tagobj Object ajouté au tag de la view
	 */
	public void itemWasClicked(Object view, Object tagobj);
}
