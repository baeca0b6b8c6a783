/*
 * Wraps the contact actions the app offers: showing avatar thumbnails through the application's
 * shared image loader, and handing phone calls, SMS and e-mail off to other apps by intent. Each
 * thumbnail overload logs the URI and calls imageLoader. The first two build their options from a
 * single placeholder resource via buildDisplayOptionWithDefault. The call, SMS and mail methods
 * each start an external activity and show a toast when that start throws; after a start that does
 * not throw, they turn off the lock control through LockUtil. haveSim answers false only when the
 * SIM is absent or its state is unknown.
 */
package com.zalrevio.mobileplatform.contact.net;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.PermissionUtil;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

public class ContactManager {

    public static final String TAG = "ContactManager";

    public static void showThumbnail(String aspName, ImageView imageView, int defaultResource) {
        LogUtil.i(TAG, "fullUrl:%s", aspName);
        DisplayImageOptions optionsImage = ContactManager.buildDisplayOptionWithDefault(defaultResource);
        MyApplication.getInstance().imageLoader.displayImage(aspName, imageView, optionsImage);
    }

    public static void showThumbnail(String aspName, ImageView imageView, int defaultResource, ImageLoadingListener listener) {
        LogUtil.i(TAG, "fullUrl:%s", aspName);
        DisplayImageOptions optionsImage = ContactManager.buildDisplayOptionWithDefault(defaultResource);
        MyApplication.getInstance().imageLoader.displayImage(aspName, imageView, optionsImage, listener);
    }

    public static void showThumbnail(String aspName, ImageView imageView, DisplayImageOptions displayImageOptions, ImageLoadingListener listener) {
        LogUtil.i(TAG, "fullUrl:%s", aspName);
        MyApplication.getInstance().imageLoader.displayImage(aspName, imageView, displayImageOptions, listener);
    }

    /**
     * The same resource is shown while loading, for an empty URI and on failure, so the view
     * always has an image; images are stretched to the view size and cached both in memory and on
     * disk.
     */
    public static DisplayImageOptions buildDisplayOptionWithDefault(int defaultIconRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(defaultIconRes).showImageOnLoading(defaultIconRes)
                .showImageOnFail(defaultIconRes).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true).cacheOnDisc(true);
        return builder.build();
    }

    public static boolean makeCall(final FragmentActivity activity, String cellphone) {
        // The call waits for the CALL_PHONE grant: the lambda runs later, once the user answers,
        // while this method returns first. A denial shows a permission tip instead of dialling.
        new RxPermissions(activity).request(Manifest.permission.CALL_PHONE).subscribe(aBoolean->{
            if (aBoolean){
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + cellphone));
                try {
                    // ACTION_CALL dials straight away; if startActivity throws, for example
                    // because no app handles the intent, the toast below is shown and the lock
                    // control is left unchanged.
                    activity.startActivity(intent);
                    LockUtil.setControlEnableLock(false);//控制加锁、息屏解锁无效
                } catch (Exception e) {
                    ToastUtil.showToastDefault(R.string.no_call_phone_app);
                }
            }else {
                PermissionUtil.showPermissionTip(activity, R.string.p_call_phone, true);
            }
        });

        // Always true, whatever the permission result, because that result is not known yet at
        // this point.
        return true;
    }

    public static boolean haveSim(Context context){
        // In Testin mode the SIM check is skipped and true is returned.
        if(Constants.USER_MODE.TESTIN == Constants.userMode){
            //当前是Testin运行模式
            return true;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int states = telephonyManager.getSimState();
        switch (states) {
            case TelephonyManager.SIM_STATE_ABSENT: //SIM卡不存在
                return false;
            case TelephonyManager.SIM_STATE_UNKNOWN: //未能获取SIM卡状态
                return false;
            // Every other state, such as ready or PIN-locked, counts as a SIM being present.
            default:
                break;
        }

        return true;
    }

    public static boolean sendMessage(Context context, String cellphone){
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + cellphone));
        boolean success = false;
        try {
            context.startActivity(intent);
            // success only becomes true if startActivity returned without throwing; with no app to
            // handle the intent the result is false and a toast is shown.
            success = true;
            LockUtil.setControlEnableLock(false);//控制加锁、息屏解锁无效
        } catch (Exception e) {
            ToastUtil.showToastDefault(R.string.no_send_sms_app);
        }
        return success;
    }

    public static boolean sendMail(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto: URI limits the choice to e-mail apps.
        intent.setData(Uri.parse("mailto:" + email));
        boolean success = false;
        try {
            context.startActivity(intent);
            success = true;
            LockUtil.setControlEnableLock(false);//控制加锁、息屏解锁无效
        } catch (Exception e) {
            ToastUtil.showToastDefault(R.string.please_install_mail);
        }
        return success;
    }


}
