/*
 * Gives each workbench section kind a fixed integer code from 1 to 6, read through value().
 */
package com.zalrevio.mobileplatform.workbench.entity;

public enum WBType {
	ADD_OFTEN(1),
	OFTEN(2),
	GRID(3),
	BANNER(4),
	CARD(5),
	CARD_GRID(6);

	private int value = 0;
	private WBType(int value) {
		this.value = value;
	}
	
	public int value() {
		return this.value;
	}
}
