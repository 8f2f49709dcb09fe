/*
 * Plain holder of an item's name, id and image path.
 */
package com.wellavan.psa.smp.data.model;

public class TemoinInfo{
	public String itemname;
	public String itemid;
	public String imagepath;
}
