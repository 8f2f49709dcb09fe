/*
 * Record for an item whose image path and linked content are fetched from the DAL on first access
 * and then cached.
 */
package com.wellavan.psa.smp.data.model;

import com.wellavan.psa.smp.data.DataPackage;

import java.util.ArrayList;

public class Item {
	public String xmlId;
	public String text;
	public ArrayList<Element> elements = new ArrayList<Element>();
	public String image;
	public String itemid;
	private ArrayList<ContenuConnex> connex;
	public String idequip;
	public String equipementText;

	public Item(String itemid) {
		this();
		this.itemid = itemid;
	}

	public Item() {
	}

	public String getImage() {
		if (image == null)
			image = DataPackage.pathImage + DataPackage.dal.getImageOfItem(this);
		return image;
	}

	public ArrayList<ContenuConnex> getConnex() {
		if (connex == null)
			connex = DataPackage.dal.getContenuConnex(itemid);
		return connex;
	}
}
