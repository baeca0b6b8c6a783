package com.zalrevio.mobileplatform.workbench.entity;

/**
 * layout_type of a card group: the arrangement of its card images.
 */
public enum CardType {
	ONE(1),
	TWO(2),
	THREE(3),
	FOUR(4),
	FIVE(5),
	SIX(6),
	SEVEN(7);

	private int value = 0;
	private CardType(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}
}
