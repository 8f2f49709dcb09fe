/*
 * One choice inside an option element, linked to its view through v.
 */
package com.wellavan.psa.smp.data.model;

import com.wellavan.psa.smp.Vignette;

public class OptionSubElem
{
	public String id;
	public String name;
	public String imagename;
	public String itemname;
	public Vignette v;
	
}
