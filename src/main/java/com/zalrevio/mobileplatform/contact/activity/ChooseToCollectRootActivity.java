/*
 * Hosts the address book for choosing contacts to collect: it sets up a header with a label and a
 * search button, and shows an AddressBookFragment in the content container. The search button
 * opens SearchActivity with a choose parameter built for ADD_COLLECT.
 */
package com.zalrevio.mobileplatform.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.fragment.AddressBookFragment;
import com.zalrevio.mobileplatform.search.SearchActivity;
import com.zalrevio.weizhushou.R;

import org.apache.cordova.MContact.CHHelper;

public class ChooseToCollectRootActivity extends SoftBaseActivity{

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		
		initHeadView();
		
		// When the activity is recreated, the fragment manager restores the existing fragment, so
		// a new one is added only when the container is empty; this avoids stacking two copies.
		Fragment fragment = getSupportFragmentManager().findFragmentById(getContendId());
		if (fragment == null) {
			showFragment(getContendId(), new AddressBookFragment());
		}
	}

	/**
	 * No messages are handled on this screen.
	 */
	@Override
	public void handleMessage(Message msg) {

	}
	
	private void initHeadView(){
		setLeftEnableClick(true);
		setLeftLabelVisibility(View.VISIBLE);
		setLeftLableText(getResources().getString(R.string.addressbook_choose));
		setRightTwoVisibility(View.VISIBLE);
		setRightTwoBackground(R.drawable.icon_headview_serarch);
		setRightTwoLayoutClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The choose_param extra built from CH_TYPE.ADD_COLLECT carries the collect mode
				// over to the search screen.
				startActivity(new Intent(ChooseToCollectRootActivity.this,SearchActivity.class).putExtra("choose_param", CHHelper.createCHParam(CH_TYPE.ADD_COLLECT)));
			}
		});
	}
	
}
