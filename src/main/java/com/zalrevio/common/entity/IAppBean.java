/*
 * Defines what an app entry exposes (name, versions, URLs, type, id, size, creation value and
 * badge count) plus settable APK status and progress, and is Parcelable so implementations can be
 * passed between Android components.
 */
package com.zalrevio.common.entity;

import android.os.Parcelable;

public interface IAppBean extends Parcelable {
	public abstract String getAppName();
	
	public abstract String getAppRequiredOSVersion();
	
	public abstract String getStatus();
	public abstract String getAppVersion();
	public abstract String getOpenUrl();
	
	public abstract String getPackageUrl();
	public abstract String getAppIconUrl();
	public abstract String getAppType();
	public abstract String getAppId();//appId
	public abstract String getUpgradeOption(); //版本升级标记

	public abstract float getPackageSize();

	public abstract int getAPKStatus();

	public abstract void setAPKStatus(int APKStatus);
	public abstract int getProgress();
	public abstract void setProgress(int progress);
	
	public abstract String getCreateOn();
	// 应用icon右上角未读消息数
	public abstract int getBadge();
}
