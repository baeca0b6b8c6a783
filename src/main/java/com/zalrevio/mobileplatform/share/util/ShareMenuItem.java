/*
 * Bundles what a share panel shows for one entry with the handler it runs; rowIndex places the
 * entry on a panel row.
 */
package com.zalrevio.mobileplatform.share.util;

/**
 * 分享面板的菜单项：图标、文字、所在行与处理类
 */
public class ShareMenuItem {
	public int iconResId;
	public String menueTxt;
	public int rowIndex;
	public ShareHandler mShareHandler;

	public ShareMenuItem(int iconResId, String menueTxt, int rowIndex, ShareHandler shareHandler) {
		this.iconResId = iconResId;
		this.menueTxt = menueTxt;
		this.rowIndex = rowIndex;
		this.mShareHandler = shareHandler;
	}
}
