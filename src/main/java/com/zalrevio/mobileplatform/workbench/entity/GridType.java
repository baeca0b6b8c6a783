/*
 * Assigns the fixed integer codes 0 to 4 to grid cell kinds, read through value().
 */
package com.zalrevio.mobileplatform.workbench.entity;

public enum GridType {
	H5_APP(0),
	NATIVE_APP(1),
	OFFLINE_APP(2),
	CATEGORY(3),
	MORE(4);

	private int value = 0;
	private GridType(int value) {
		this.value = value;
	}
	
	public int value() {
		return this.value;
	}
}
