/*
 * Collects AutoResizeTextView members and gives all of them the smallest of their current text
 * sizes, so labels fitted separately end up the same size. dispatchSize should run after each
 * member has been fitted; with no members it does nothing.
 */
package com.wellavan.psa.smp.tool;

import android.util.TypedValue;

import java.util.ArrayList;

/**
 * Donne à un groupe de libellés une taille de texte commune : la plus petite d'entre elles.
 */
public class SizeDispatcher {

	private ArrayList<AutoResizeTextView> members = new ArrayList<AutoResizeTextView>();

	public void addMember(AutoResizeTextView tv) {
		members.add(tv);
	}

	public void dispatchSize() {
		float min = Float.MAX_VALUE;
		for (AutoResizeTextView tv : members) {
			min = Math.min(min, tv.getTextSize());
		}
		for (AutoResizeTextView tv : members) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
		}
	}
}
