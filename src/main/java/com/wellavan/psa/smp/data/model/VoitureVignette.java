/*
 * Pairs a car's text with an int image id, both package-private.
 */
package com.wellavan.psa.smp.data.model;

public class VoitureVignette
{
	String voituretxt;
	int imgid;
}
