/*
 * Maps app and module items to the integer codes 1 and 2.
 */
package com.zalrevio.mobileplatform.workbench.entity;

public enum ItemType {
	APP(1), MODULE(2);
	
	private int value = 1;
	private ItemType(int value) {
		this.value = value;
	}
	
	public int value() {
		return value;
	}
}
