/*
 * A table-of-contents entry with its children in enfants; an entry with null parent_id counts as a
 * top-level parent.
 */
package com.wellavan.psa.smp.data.model;

import java.util.ArrayList;

public class Sommaire
{
	
	public boolean isParent()
	{
		return (this.parent_id==null);
	}
	public String id;
	public String text;
	public String parent_id;
	public String target_type;
	public String target_id;
	public String xml_id;
	public String img;
	public String related_option;
	public ArrayList<Sommaire> enfants = new ArrayList<Sommaire>();
}
