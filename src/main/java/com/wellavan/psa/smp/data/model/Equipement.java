/*
 * Equipment whose fields are filled in by DAL.peupleEquipementById on this instance. The three
 * constructors differ only in how they find the equipment id: a number, an item id that is looked
 * up first, or an Item's idequip.
 */
package com.wellavan.psa.smp.data.model;

import com.wellavan.psa.smp.data.DataPackage;

import java.util.ArrayList;

public class Equipement {
	public ArrayList<Item> items;
	public String equipement_id;
	public String name;

	public Equipement(int id) {
		DataPackage.dal.peupleEquipementById(String.valueOf(id), this);
	}

	/**
	 * Looks up the item first; its idequip selects the equipment.
	 */
	public Equipement(String itmId) {
		Item i = DataPackage.dal.getItemById(itmId);
		DataPackage.dal.peupleEquipementById(i.idequip, this);
	}

	public Equipement(Item it) {
		equipement_id = it.idequip;
		DataPackage.dal.peupleEquipementById(equipement_id, this);
	}
}
