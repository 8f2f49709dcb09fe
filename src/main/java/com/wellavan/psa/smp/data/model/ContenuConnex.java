/*
 * Plain record for linked content: text, path and item id, all starting as empty strings.
 */
package com.wellavan.psa.smp.data.model;

public class ContenuConnex {
	public String text = "";
	public String path = "";
	public String itemid = "";
}
