/*
 * Plain record for one element of an Item: type, value, xmlId and icon, filled in by other code.
 */
package com.wellavan.psa.smp.data.model;

public class Element {
	public String type;
	public String value;
	public String xmlId;
	public String icon;
}
