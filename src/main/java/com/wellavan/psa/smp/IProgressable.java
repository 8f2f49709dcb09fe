/*
 * Declares a single callback, onProgressStep, receiving a float progress step.
 */
package com.wellavan.psa.smp;

public interface IProgressable {
	public void onProgressStep(float step);
}
