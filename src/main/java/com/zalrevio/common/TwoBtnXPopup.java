package com.zalrevio.common;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.PopupInfo;

/**
 * Centre popup with a title, a text and two buttons. The caller fills them in through
 * {@link Custom} and may change the popup's PopupInfo there; both run when the popup is created.
 */
public class TwoBtnXPopup extends CenterPopupView {

    private Custom custom;

    public TwoBtnXPopup(Context context) {
        super(context);
    }

    public void setViewCustom(Custom custom) {
        this.custom = custom;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.common_two_btn_xpopup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (custom != null) {
            custom.onView((TextView) findViewById(R.id.title), (TextView) findViewById(R.id.content),
                    (Button) findViewById(R.id.btn_left), (Button) findViewById(R.id.btn_right));
            custom.onPopupInfo(popupInfo);
        }
    }

    public interface Custom {
        void onView(TextView topTitle, TextView contentTv, Button leftBtn, Button rightBtn);

        void onPopupInfo(PopupInfo info);
    }
}
