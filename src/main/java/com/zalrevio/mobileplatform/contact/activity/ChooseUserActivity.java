/*
 * Hosts the address-book picker screen: it reads a CHParam from the launching intent, shows an
 * AddressBookFragment in the content container, and adds a header search button that passes the
 * same CHParam to SearchActivity. With multi-select enabled it shows choosePerLayout and registers
 * choosePerChange for ContentUrl.CHOOSE_PER_CHANGE, descendants included. onDestroy unregisters
 * under the same flag, and onChoosePerChange refreshes the fragment's list.
 */
package com.zalrevio.mobileplatform.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.fragment.AddressBookFragment;
import com.zalrevio.mobileplatform.search.SearchActivity;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.weizhushou.R;

import org.apache.cordova.MContact.CHHelper;

/**
 * 通讯录选择联系人
 */
public class ChooseUserActivity extends SoftBaseActivity {
    private AddressBookFragment addressBookFragment;

    private CHParam chParam;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // Must run first, because chParam is read at the multi-select check below and later in the
        // search click listener.
        initData();
        initHeadView();
        // The fragment is created only when the container is empty, so a recreated activity does
        // not add a second one. In that case addressBookFragment refers to the restored fragment.
        if (getSupportFragmentManager().findFragmentById(getContendId()) == null) {
            addressBookFragment = new AddressBookFragment();
            showFragment(getContendId(), addressBookFragment);
        } else {
            addressBookFragment = (AddressBookFragment) getSupportFragmentManager().findFragmentById(getContendId());
        }
        // The same flag is checked in onDestroy, so registration and unregistration of
        // choosePerChange stay paired.
        if (chParam.isEnableMultiSelect()) {
            choosePerLayout.setVisibility(View.VISIBLE);
            getContentResolver().registerContentObserver(ContentUrl.CHOOSE_PER_CHANGE,
                    true, choosePerChange);
        } else {
            choosePerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChoosePerChange() {
        // The null check covers a call that arrives before onCreateView has assigned the fragment.
        if (addressBookFragment != null) {
            addressBookFragment.notifyDataSetChanged();
        }
    }

    private void initData() {
        chParam = CHHelper.defaultCHParam(getIntent());
    }

    private void initHeadView() {
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(getResources().getString(R.string.contact_choose_contact));
        setRightTwoVisibility(View.VISIBLE);
        setRightTwoBackground(R.drawable.icon_headview_serarch);
        setRightTwoLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //搜索
                Intent intent = new Intent(ChooseUserActivity.this,
                        SearchActivity.class);
                // The search screen receives the same selection parameters under the key
                // "choose_param".
                intent.putExtra("choose_param", chParam);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // chParam is only assigned in initData, so this repeats the onCreateView decision and
        // unregisters only what was registered.
        if (chParam.isEnableMultiSelect()) {
            getContentResolver().unregisterContentObserver(choosePerChange);
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    public CHParam getChParam() {
        return chParam;
    }

}
