/*
 * Screen showing one app's icon and name with a switch for its do-not-disturb mode. Intent extras
 * give the tenant, app and starting mode, then a config request is sent whose reply, handled in
 * handleMessage, replaces that mode. Tapping the switch flips avoidDisturb at once, redraws and
 * disables the switch, and sends the new value; success re-enables the switch and starts the
 * polling service, failure flips the value back. avoidDisturb is the one piece of state shared by
 * the toggle, the redraw and the message handler.
 */
package com.zalrevio.mobileplatform.work.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.enums.AvoidDisturbMode;
import com.zalrevio.mobileplatform.service.PollingUtils;
import com.zalrevio.mobileplatform.work.http.MsgV3HttpService;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

/**
 * 应用免打扰
 */
public class SetMsgAvoidDisturbActivity extends SoftBaseActivity {

    /**
     * Four consecutive message codes, 257 to 260, that handleMessage switches on: set success, set
     * failure, get success, get failure.
     */
    public static final int SET_APP_CONFIG_SUCCESS = 257;   // 设置应用免打扰 接口返回成功
    public static final int SET_APP_CONFIG_FAIL = SET_APP_CONFIG_SUCCESS + 1;  // 设置应用免打扰 接口返回失败

    public static final int GET_APP_CONFIG_SUCCESS = SET_APP_CONFIG_SUCCESS + 2;   // 获取应用免打扰 接口返回成功
    public static final int GET_APP_CONFIG_FAIL = SET_APP_CONFIG_SUCCESS + 3;  // 获取应用免打扰 接口返回失败

    private RoundedImageView appIcon;
    private TextView appName;
    private ImageView switchBtn;

    private String tenantId = ""; // 租户 ID
    private String appNameStr = "";
    private String appCodeStr = "";
    private String appLogoUrlStr = "";
    /**
     * The EXCEPTION default is neither ON nor OFF, so the switch is drawn closed and a tap turns
     * it ON.
     */
    private int avoidDisturb = AvoidDisturbMode.EXCEPTION.value();    // 免打扰模式

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_msg_avoid_disturb);

        // initData must run before initView, because initView displays the name, logo and mode
        // read from the intent.
        initData();
        initView();

        getAppConfig();
    }

    private void getAppConfig() {
        // A false return means the request was not sent; otherwise the reply arrives later through
        // handleMessage.
        if (!MsgV3HttpService.getAppConfig(this, mHandler, tenantId, appCodeStr)) {
            ToastUtil.showToastDefault(R.string.no_net);
            return;
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            tenantId = StringUtils.getNoneNullString(intent.getStringExtra("tenantId"));
            appNameStr = StringUtils.getNoneNullString(intent.getStringExtra("appName"));
            appCodeStr = StringUtils.getNoneNullString(intent.getStringExtra("appCode"));
            appLogoUrlStr = StringUtils.getNoneNullString(intent.getStringExtra("appLogoUrl"));
            // A missing extra keeps the EXCEPTION mode.
            avoidDisturb = intent.getIntExtra("avoidDisturb", AvoidDisturbMode.EXCEPTION.value());
        }
    }

    private void initView() {
        initHeadView();
        setDividerVisibility(View.VISIBLE);
        appIcon = findViewById(R.id.appIcon);
        appName = findViewById(R.id.appName);
        switchBtn = findViewById(R.id.switchBtn);
        DisplayImageView(R.drawable.img_placeholder_6, R.drawable.img_placeholder_6, appIcon, appLogoUrlStr, false);
        appName.setText(appNameStr);
        refreshSwitchBtn();
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAvoidDisturb();
            }
        });
    }

    private void setAvoidDisturb() {
        // Without a network the mode is left unchanged and only a toast is shown.
        if(NewHttpUtil.getInstance().getNetStatus() != NetWorkUtil.NetType.noneNet){
            // change avoid disturb value
            changeAvoidDisturbValue();
            refreshSwitchBtn();
            // The switch stays disabled until the reply, which blocks a second tap while a request
            // is in flight.
            switchBtn.setEnabled( false );
            MsgV3HttpService.setAppConfig(this, mHandler, tenantId, appCodeStr, avoidDisturb);
        }else{
            ToastUtil.showToastDefault(R.string.no_net);
            return;
        }
    }

    /**
     * ON becomes OFF, and any other value, OFF or EXCEPTION, becomes ON.
     */
    private void changeAvoidDisturbValue() {
        if( avoidDisturb == AvoidDisturbMode.ON.value() ){
            avoidDisturb = AvoidDisturbMode.OFF.value();
        }
        else{
            avoidDisturb = AvoidDisturbMode.ON.value();
        }
    }

    private void refreshSwitchBtn() {
        // Every redraw re-enables the switch, so the failure path needs no separate enable call.
        switchBtn.setEnabled( true );
        if( avoidDisturb == AvoidDisturbMode.ON.value() ){
            ViewUtil.setBackground( switchBtn, ContextCompat.getDrawable(this, R.drawable.pw_open) );
        }
        else{
            ViewUtil.setBackground( switchBtn, ContextCompat.getDrawable(this,R.drawable.pw_close) );
        }
    }

    private void initHeadView() {
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.set);
        setRightTwoVisibility( View.GONE );
    }

    private void DisplayImageView(int showImageOnLoading, int showImageForEmpty, ImageView imageView,
                                  String imageUri, boolean isGray) {
        MyAppUtil.displayImageView(showImageOnLoading, showImageForEmpty, imageView, imageUri, 0.0f, isGray);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SET_APP_CONFIG_SUCCESS:{
                // set avoid disturb ui
                switchBtn.setEnabled( true );
                ToastUtil.showToastDefault( R.string.set_success );
                // The polling service is started again only after the server accepts the new mode.
                PollingUtils.startPollingService( this );
                break;
            }
            case SET_APP_CONFIG_FAIL: {
                // The server's message is shown if there is one, and then the optimistic flip is
                // undone.
                toastErrorStr(msg, getString(R.string.set_fail));
                changeAvoidDisturbValue();
                refreshSwitchBtn();
                break;
            }

            case GET_APP_CONFIG_SUCCESS:{
                Object object = msg.obj;
                if (null != object && object instanceof MsgV3HttpService.AppConfig) {
                    // The server value replaces the intent value; a reply of any other type is
                    // ignored.
                    avoidDisturb = ((MsgV3HttpService.AppConfig)object).is_avoid_disturbing;
                    refreshSwitchBtn();
                }
                break;
            }
            case GET_APP_CONFIG_FAIL: {
                // On a failed read the mode from the intent stays in effect.
                break;
            }
        }
    }

    /**
     * Shows the message from a BASE_RESPONSE if it is not empty, and errorStr for any other object
     * or an empty message.
     */
    private void toastErrorStr(Message msg, String errorStr) {
        Object object = msg.obj;
        if (null != object && object instanceof NewHttpUtil.BASE_RESPONSE) {
            NewHttpUtil.BASE_RESPONSE base_response = (NewHttpUtil.BASE_RESPONSE) object;
            if (!StringUtils.isNull(base_response.message)) {
                ToastUtil.showToastDefault(base_response.message);
            } else {
                ToastUtil.showToastDefault(errorStr);
            }
        } else {
            ToastUtil.showToastDefault(errorStr);
        }
    }
}
