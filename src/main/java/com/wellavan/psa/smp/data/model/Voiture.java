/*
 * A car record whose selected equipment list is loaded lazily from DataPackage.dal and whose text
 * form joins the model with its silhouette text.
 */
package com.wellavan.psa.smp.data.model;

import com.wellavan.psa.smp.data.DataPackage;

import java.util.ArrayList;

public class Voiture
{
	public String id;
	public String model;
	public String silhouette;
	public String miseenservice;
	
	
	/**
	 * Empty means not loaded; getSelectedElements fills it from the database on demand.
	 */
	private ArrayList<Elements> selectedElements;
	
	public Voiture()
	{
		super();
		this.setSelectedElements(new ArrayList<Elements>());
	}
	
	/**
	 * Inner, not static, so each instance needs an enclosing Voiture.
	 */
	public class Elements{
		public Elements()
		{
		}
		
		public Elements(String name,String text)
		{
			super();
			this.text = text;
			this.name = name;
		}
		public String name;
		public String text;
		
		
	}
	
	public String getSilhouetteText()
	{
		return DataPackage.dal.getSilhouettes(this.silhouette);
	}
	@Override
	public String toString() {

		return model + " " + getSilhouetteText();
	}
	
	public boolean isOptionSelected(String name)
	{
		for (Elements el :  this.getSelectedElements())
		{
			if (el.name.equals(name))
			{
				return true;
			}
		}
		return false;
	}
	
	public void resetSelectedElements()
	{
		// Clearing makes the next getSelectedElements reload from the database.
		this.selectedElements.clear();
	}

	public ArrayList<Elements> getSelectedElements() {
		// An empty list triggers a query, so a car with no equipment is queried on every call,
		// including through isOptionSelected.
		if (this.selectedElements.size()==0)
		{
			this.selectedElements = DataPackage.dal.getEquipementFromVoiture(this);
		}
		return selectedElements;
	}

	public void setSelectedElements(ArrayList<Elements> selectedElements) {
		this.selectedElements = selectedElements;
	}

	
	
	

}
