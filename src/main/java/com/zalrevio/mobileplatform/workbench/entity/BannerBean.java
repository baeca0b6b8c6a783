package com.zalrevio.mobileplatform.workbench.entity;

/**
 * One page of a workbench banner.
 */
public class BannerBean {
	public String id = "";
	public String picUrl = "";
	public String openUrl = "";
	public String picTitle = "";
	public int shareType;
}
