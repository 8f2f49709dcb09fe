/*
 * Builds the scan history for one car. It loads the cars, fetches the scans of the car at
 * selectedVoiture from the DAL, and groups them by date string in mesScans. dates keeps each date
 * in the order it is first seen. Scan.init fills each scan's text and image, and Scan, as a click
 * listener, opens the matching screen. After changing selectedVoiture, call updateArrays again to
 * rebuild the maps.
 */
package com.wellavan.psa.smp.data.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.wellavan.psa.smp.IClickListener;
import com.wellavan.psa.smp.ImageClickable;
import com.wellavan.psa.smp.ItemDisplayActivity;
import com.wellavan.psa.smp.data.DataPackage;

import java.util.ArrayList;
import java.util.HashMap;

public class ModelMesScans {
	Context ctx;
	public class Scan implements IClickListener {
		public String date;
		public String idVoiture;
		public String itemid;
		public String imagepath;
		private String imid;
		public Item it;
		public String type;
		public String text;

		/**
		 * itemid has the form "type|id": "it|42" gives type "it" and id "42". An itemid without
		 * "|" makes itms[1] throw. "do" loads a document, "it" loads an item, and any other type
		 * leaves text and imagepath null. The returned string is always empty.
		 */
		public String init() {
			String[] itms = itemid.split("\\|");
			type = itms[0];
			String id = itms[1];
			if (type.equals("do")) {
				Docs.docitem di = DataPackage.dal.getDocFromId(id);
				imid = id;
				imagepath = DataPackage.pathDocImage + "/" + di.image;
				text = di.name;
			} else if (type.equals("it")) {
				Item itm = DataPackage.dal.getItemById(id);
				imagepath = itm.getImage();
				// Replaces the "type|id" value with the plain item id, which selectedItem later
				// sends.
				itemid = itm.itemid;
				text = itm.equipementText;
			}
			return "";
		}

		/**
		 * Documents open ImageClickable with the document id as "idequip" and items open
		 * ItemDisplayActivity; any other type does nothing.
		 */
		public void selectedItem(Context ctx) {
			if (type.equals("do")) {
				Intent i = new Intent(ctx, ImageClickable.class);
				i.putExtra("idequip", imid);
				i.putExtra("selectID", 0);
				ctx.startActivity(i);
			} else if (type.equals("it")) {
				Intent i = new Intent(ctx, ItemDisplayActivity.class);
				i.putExtra("itemid", itemid);
				i.putExtra("selectID", 0);
				ctx.startActivity(i);
			}
		}

		@Override
		public void itemWasClicked(Object view, Object tag) {
			// Uses the context given to the outer model.
			selectedItem(ModelMesScans.this.ctx);
		}
	}

	public int selectedVoiture = 0;
	public ArrayList<Voiture> voitures;
	public HashMap<String, ArrayList<Scan>> mesScans;
	public ArrayList<String> dates;

	public ModelMesScans(Context ctx) {
		this.ctx = ctx;
		Log.d("psa", "dal " + DataPackage.dal);
		voitures = DataPackage.dal.getVoitures();
		updateArrays();
	}

	public void updateArrays() {
		mesScans = new HashMap<String, ArrayList<Scan>>();
		dates = new ArrayList<String>();
		if (voitures.size() != 0) {
			ArrayList<Scan> scans = DataPackage.dal.getMesScans(this, voitures.get(selectedVoiture));
			for (Scan s : scans) {
				if (mesScans.containsKey(s.date)) {
					mesScans.get(s.date).add(s);
				} else {
					ArrayList<Scan> as = new ArrayList<Scan>();
					as.add(s);
					mesScans.put(s.date, as);
					dates.add(s.date);
				}
				// Runs after grouping; the list holds the same object, so its fields are filled in
				// place.
				s.init();
			}
		}

	}

}
