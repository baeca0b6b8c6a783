package com.zalrevio.mobileplatform.workbench.entity;

/**
 * One group of the workbench. type is a WBType value; data holds the group's items (BannerBean,
 * CardBean or GridBean list), or null.
 */
public class WBBean {
	public int type;
	public Object data;
	public String groupName = "";
	public String groupIconUrl = "";
	public int layoutType = CardType.FOUR.value();
	public double heightRate = 0.0d;

	public WBBean(int type, Object data) {
		this.type = type;
		this.data = data;
	}
}
