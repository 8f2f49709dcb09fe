/*
 * Holds the ordered option elements, empty until callers fill the list.
 */
package com.wellavan.psa.smp.data.model;

import java.util.ArrayList;

public class Options
{
	
	public ArrayList<OptionElem> elems = new ArrayList<OptionElem>();
	
	public Options()
	{
	}

	
}
