/*
 * Cordova plugin for the "scan" action, which takes a scanMode (only 0 or 1 accepted) from the
 * first argument and replies through the stored callback. On the UI thread, execute either goes
 * straight to gotoScan or first shows a two-button camera prompt. Confirming the prompt saves a
 * preference flag so later calls can skip it. gotoScan asks for the CAMERA permission and starts
 * ScanActivity with request code 256. onActivityResult answers that request with code 0 and the
 * scanned text, or an empty string.
 */
package org.apache.cordova.MQRcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalrevio.app.zxing.ScanActivity;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.PermissionUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.weizhushou.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MQRcode extends org.apache.cordova.CordovaPlugin {
    /**
     * 无效的扫码标志
     */
    private final int INVALID_SCAN_MODE = -1;

    /**
     * 扫码
     */
    private final int REQUEST_CODE_SCAN = 256;
    /**
     * Kept so onActivityResult can reply after the scan activity returns; each "scan" call
     * replaces it, and it is not cleared after replying.
     */
    private CallbackContext scanCallBack;

    /**
     * 跳转至扫码
     */
    private void gotoScan(CallbackContext callbackContext, int scanMode, CordovaPlugin command) {
        final FragmentActivity activity = (FragmentActivity) cordova.getActivity();
        final RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions
                .request(Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ScanActivity.class);
                        intent.putExtra("scanMode", scanMode);
                        // Routes the result back to command.onActivityResult with request code
                        // 256.
                        cordova.startActivityForResult(command, intent, REQUEST_CODE_SCAN);
                    } else {
                        PermissionUtil.showPermissionTip(cordova.getActivity(), R.string.p_camera, true);
                        if (callbackContext != null) {
                            callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-2, cordova.getActivity().getString(R.string.scan_camera_failed)));
                        }

                    }
                });
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {
        if (action.equalsIgnoreCase("scan")) {
            scanCallBack = callbackContext;
            // optJSONObject gives null when the first argument is missing or not an object, so
            // scanMode stays -1.
            JSONObject object = args.optJSONObject(0);
            int scanMode = INVALID_SCAN_MODE;
            if (object != null) {
                scanMode = object.optInt("scanMode", scanMode);
            }
            final FragmentActivity activity = (FragmentActivity) cordova.getActivity();
            final MQRcode rcode = this;
            // Copied into a final local so the UI-thread lambda can capture it.
            final int vScanMode = scanMode;
            if (scanMode == 0 || scanMode == 1) {
                cordova.getActivity().runOnUiThread(() -> {

                    // The prompt is skipped only when the system would show no rationale and the
                    // flag saved by the confirm button is true; on a first call the flag defaults
                    // to false, so the dialog appears.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                            && (boolean) SpfUtil.getValue("showPermissionTip" + Manifest.permission.CAMERA, false)) {
                        gotoScan(scanCallBack, vScanMode, rcode);
                    } else {
                        TwoBtnPromptDialog dialog = new TwoBtnPromptDialog(activity);
                        dialog.setPromptLeftBtnText(R.string.cancel);
                        dialog.setPromptRightBtnText(R.string.ok);
                        // Cancelling only closes the dialog; the JS callback receives no reply.
                        dialog.setPromptLeftBtnClick(view -> {
                            dialog.closePromptDialog();
                        });
                        dialog.setPromptRightBtnClick(view -> {
                            dialog.closePromptDialog();
                            SpfUtil.setValue("showPermissionTip" + Manifest.permission.CAMERA, true);
                            gotoScan(scanCallBack, vScanMode, rcode);
                        });
                        dialog.showPromptDialog(R.string.permission_tip_camera);
                    }
                });
            } else {
                if (callbackContext != null) {
                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
                }
            }
            // Returns true for invalid modes too, because the error is already delivered through
            // the callback.
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_SCAN) {//扫码
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 0);
                jsonObject.put("message", "");
                // A cancelled scan or null data still produces a success with code 0 and empty
                // data.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    jsonObject.put("data", StringUtils.getNoneNullString(data.getStringExtra("result")));
                } else {
                    jsonObject.put("data", "");
                }
                if (null != scanCallBack) {
                    scanCallBack.success(jsonObject);
                }
            } catch (Exception e) {
                // JSON failures are only logged and the callback is not invoked.
                LogUtil.i(getClass(), e);
            }
        }
    }
}
