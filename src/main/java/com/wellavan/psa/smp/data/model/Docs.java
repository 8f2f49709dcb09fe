/*
 * Loads the document entries under a parent id from the DAL into items when built; docitem is the
 * plain record for each entry, and id and text are left unset here.
 */
package com.wellavan.psa.smp.data.model;

import com.wellavan.psa.smp.data.DataPackage;

import java.util.ArrayList;

public class Docs {

	public static class docitem {
		public String name;
		public String type;
		public String image;
		public String id;
		public String typeid;
		public String parentId;
	}

	public ArrayList<docitem> items;
	public String id;
	public String text;

	public Docs(String parent) {
		items = DataPackage.dal.getDocsWithParent(parent);
	}
}
