/*
 * Hosts the Cordova web view and answers page requests that the UIControl plugin passes to it.
 * onCreate loads the launch URL, then registers this activity as that plugin's callback, so
 * showing the title bar, setting the title, going back and closing the window all act on this
 * activity. Requests the host cannot serve get a -1 error on the page's callback context.
 */
package com.zalrevio.weizhushou;

import android.os.Bundle;
import android.view.View;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginUtils;
import org.apache.cordova.UIControl.UIControl;

import java.util.ArrayList;

public class CordovaMainActivity extends CordovaActivity implements UIControl.UIControlCallBack{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Cordava Plugin Demo");
        loadUrl(launchUrl);
        ((UIControl) appView.getPluginManager().getPlugin("UIControl")).setUIControlCallback(this);
	}

	
	@Override
	public void showTitleBar(boolean isShow) {
		// GONE rather than INVISIBLE drops the header from layout, so the remaining views can take
		// its space.
		getHeadView().setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	public void closeWindow() {
		finish();
	}

	@Override
	public void setCustomTitle(String title) {
		setTitle(title);
	}

	@Override
	public void goBack() {
		// Steps back only within web history; with no history left the call does nothing and the
		// window stays open.
		boolean canGoBack = this.appView.canGoBack();
		if(canGoBack){
			this.appView.backHistory();
		}
	}

	@Override
	public void enableLandscape(boolean isEnable) {
		
	}

	// The demo host has no right button, back watch, modal or progress bar: the page is told so.
	@Override
	public void setHeadViewRight(boolean isShow, String text, CallbackContext callbackContext) {
		callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, "not supported"));
	}

	@Override
	public void watchBackClose(CallbackContext callbackContext) {
		callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, "not supported"));
	}

	@Override
	public void unWatchBackClose() {
	}

	@Override
	public void model(ArrayList<UIControl.ModalEntity> entities, ArrayList<String> buttonLabelList, CallbackContext callbackContext) {
		callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, "not supported"));
	}

	@Override
	public void setProgressBarColor(CallbackContext callbackContext, String color) {
		callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, "not supported"));
	}
}
