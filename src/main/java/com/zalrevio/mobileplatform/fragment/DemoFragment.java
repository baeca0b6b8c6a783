/*
 * Inflates a fixed layout as this fragment's view and logs the call; messages passed to
 * handleMessage are ignored.
 */
package com.zalrevio.mobileplatform.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.weizhushou.R;

public class DemoFragment extends BaseFragment {


    /**
     * Required by BaseFragment; any message delivered here is dropped.
     */
    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(getClass(), "onCreateView()..");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.view_no_person, container, false);
        return view;
    }

}
