package com.zalrevio.mobileplatform.workbench.entity;

/**
 * One card of a workbench card group; itemType is an ItemType value (0 when the server gives
 * none).
 */
public class CardBean {
	public String id = "";
	public String picUrl = "";
	public String openUrl = "";
	public String picTitle = "";
	public int shareType;
	public String appCode = "";
	public String moduleId = "";
	public int itemType;
}
