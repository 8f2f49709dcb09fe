/*
 * Declares a single no-argument update method for implementers to provide.
 */
package com.wellavan.psa.smp;

public interface IUpdatable {
	void update();
}
