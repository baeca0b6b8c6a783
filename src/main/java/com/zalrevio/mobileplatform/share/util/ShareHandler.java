package com.zalrevio.mobileplatform.share.util;

/**
 * 分享菜单项的处理类
 */
public abstract class ShareHandler {

	/**
	 * Runs the item's action with the panel's share content.
	 */
	public abstract void doAction(ShareUtil.ShareContent shareContent);

	/**
	 * False keeps the item out of the panel.
	 */
	public abstract boolean registered();
}
