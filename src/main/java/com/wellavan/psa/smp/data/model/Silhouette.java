/*
 * An id and name pair whose string form is nameSil, null if unset.
 */
package com.wellavan.psa.smp.data.model;

public class Silhouette {
	public String id;
	public String nameSil;
	
	@Override
	public String toString() {
		return nameSil;
	}

}
