/*
 * A selectable option whose sub-elements each own a Vignette; a click keeps only one sub-element
 * current, and setDefaultSelection applies the stored selectedItemId.
 */
package com.wellavan.psa.smp.data.model;

import com.wellavan.psa.smp.IClickListener;
import com.wellavan.psa.smp.Vignette;

import java.util.ArrayList;

public class OptionElem implements IClickListener
{
	 public String id;
	 public String name;
	 public ArrayList<OptionSubElem> subelems = new ArrayList<OptionSubElem>();
	 public ArrayList<Vignette> vignettes = new ArrayList<Vignette>();
	 public String selectedItemId;
	 public OptionSubElem selected;
	 
	
	 /**
	  * The tag must be one of subelems, matched by reference; every other vignette is deselected
	  * and the clicked one is recorded but not changed here.
	  */
	 @Override
	public void itemWasClicked(Object view, Object tag)
	{
		OptionSubElem v = (OptionSubElem) tag;
		for (OptionSubElem ose : subelems)
		{
			if (ose != v)
			{
				ose.v.setSelected(false);
			}
			else
			{
				selected = ose;
			}
		}	
	}


	public void setDefaultSelection() 
	{
		for (OptionSubElem ose : subelems)
		{
			// Each sub-element needs non-null id and v; with duplicate ids the last match ends up
			// in selected.
			if  (ose.id.equals(this.selectedItemId))
			{
				ose.v.setSelected(true);
				selected = ose;
			}
		}
		
	}

	

}
