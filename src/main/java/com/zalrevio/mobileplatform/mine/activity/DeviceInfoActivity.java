/*
 * Shows a read-only text report of device, app and account details and lets the user copy it.
 * initView builds the whole report once into a StringBuilder from Build fields, OSUtil,
 * DeviceUtil, app version helpers, SpfUtil account keys and Constants.userMode, then sets it on
 * the text view; the copy button copies what the text view currently holds.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.forlong401.log.transaction.utils.Utils;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.DeviceUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.util.OSUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import org.apache.cordova.DeviceInfo.DeviceInfo;

public class DeviceInfoActivity extends SoftBaseActivity {

	
    private TextView deviceInfoTv;
    private Button copyBtn;
    
    
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_info);
        initView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    private void initView() {
        initHeadView();
        deviceInfoTv = (TextView)findViewById(R.id.tv_device_info);
        copyBtn = (Button)findViewById(R.id.button_copy);
        StringBuilder sBuilder = new StringBuilder();
        
        // Every entry is a bracketed key, a colon, the value and a blank line.
        sBuilder.append("【device_name】:").append(Build.MODEL).append("\n\n");
        sBuilder.append("【os_version】:").append(Build.VERSION.RELEASE).append("\n\n");
        sBuilder.append("【rom_version】:").append(OSUtil.getRomVersion()).append("\n\n");
		// The hms_version line appears only when DeviceInfo.getPackageInfo returns non-null for
		// the com.huawei.hwid package; its format is versionName(versionCode).
		PackageInfo packageInfo = DeviceInfo.getPackageInfo("com.huawei.hwid");
		if (packageInfo != null) {
			sBuilder.append("【hms_version】:").append(packageInfo.versionName).append("(").append(packageInfo.versionCode).append(")\n\n");
		}

        sBuilder.append("【device_id】:").append(DeviceUtil.getDeviceIdWithMD5()).append("\n\n");
        sBuilder.append("【device_token】:").append(DeviceUtil.getPushRegistrationId(this)).append("\n\n");
        sBuilder.append("【version_name】:").append(Utils.getVersionName(this)).append("\n\n");
        sBuilder.append("【version_code】:").append(Utils.getVersionCode(this)).append("\n\n");
        // Account values fall back to the default given to SpfUtil, so an unset key leaves the
        // entry blank after the colon.
        sBuilder.append("【wzs_user_id】:").append(SpfUtil.getValue("wzs_user_id", "")).append("\n\n");
        sBuilder.append("【tenant_id】:").append(SpfUtil.getValue("tenant_id", "")).append("\n\n");
        sBuilder.append("【tenant_code】:").append(SpfUtil.getValue("tenant_code", "")).append("\n\n");
        sBuilder.append("【user_mode】:").append(Constants.userMode).append("\n\n");
        deviceInfoTv.setText(sBuilder.toString());
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim drops the trailing blank line left by the last entry before the text goes
                // to the clipboard.
                ViewUtil.setClipText(deviceInfoTv.getText().toString().trim());
                ToastUtil.showToastDefault(R.string.copy_success);
            }
        });
    }
    
    private void initHeadView() {
        
        setLeftLayoutVisibility(View.VISIBLE);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.develop_device_info);
    }
    
    @Override
    public void handleMessage(Message msg) {
    }
    
    
}
