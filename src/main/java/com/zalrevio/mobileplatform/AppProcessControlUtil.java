/*
 * Static helpers that steer app flow: handling a tapped notification, showing the gesture-password
 * lock, running the upgrade check at most once a day, and opening pages from a launch scheme or
 * splash screen. Most actions anchor on the top activity from MyActivityManager and do nothing
 * when there is none. Shared state lives in MySoftDataManager, in SpfUtil preferences, and in the
 * static scheme and launchConfig fields, which are each cleared once consumed. For a notification
 * tap, dealNotificationMessageClicked either brings the running app forward and then shows the
 * gesture check or relocates the main page, or cold-starts the app through the splash entry.
 */
package com.zalrevio.mobileplatform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrevio.common.util.DateFormatUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.MainActivity;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.im.entity.ImPushMsg;
import com.zalrevio.mobileplatform.mine.SetGesturePwActivity;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.mobileplatform.share.util.ShareBean;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.splash.LaunchConfig;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.SchemeUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门用来控制应用的程序流程的相关端方法
 */

public class AppProcessControlUtil {

    private static final String TAG = "AppProcessControlUtil";


    /**
     * Request codes must stay distinct so onActivityResult can tell results apart;
     * LOGINED_AND_CHECK_GESTURE_PW_CODE is the one passed by loginedAndCheckGesturePw.
     */
    public static final int GET_ACTIVITY_CONFIG_REQUEST_CODE = 1537 ;  // 获取活动配置

    public static final int LOGINED_AND_CHECK_GESTURE_PW_CODE = 1538 ;  // 登录app后校验手势密码

    public static final int GET_USER_INFO_CODE = 1539;
    public static final int JUMP_BY_SCHEME_CODE = 1540 ;  // 使用scheme跳转

    // 点击通知栏消息时，是否将一展home到最前面，默认是不用置前
    public static boolean clickNotifiBarMoveYzsToFront = false ;

    /**
     * Consumed by jumpBySplashLookDetail, which sets it back to null after opening its page.
     */
    public static LaunchConfig launchConfig;

    // 判断app是否营运在前台
    public static boolean isAppOnForeground() {
        // False when there is no top activity; otherwise the answer comes from that activity's own
        // appOnForeground check.
        boolean isAppOnForeground = false;
        SoftBaseActivity activity = (SoftBaseActivity) MyActivityManager.getActivityManager().getTopActivity();
        if(activity != null){
            isAppOnForeground = activity.appOnForeground();
        }
        return isAppOnForeground;
    }


    // 判断应用是否在运行，非清理后台的进程
    public static boolean isAppRunning() {
        boolean isAppRunning = false;
        Stack<Activity> aliveActivity = MyActivityManager.getActivityManager().getActivities();
        // Running means the tracked activity stack exists and holds at least one activity.
        isAppRunning = (aliveActivity != null && !aliveActivity.isEmpty());
        return isAppRunning;
    }

    // 模拟点击桌面图标启动应用
    public static void launchAppAsClickDesktopIcon(Context context) {
        if (context != null) {
            // MAIN plus LAUNCHER aimed at the splash activity reproduces an icon tap; NEW_TASK is
            // needed because the context may not be an activity.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName componentName = new ComponentName(context.getPackageName(), "com.zalrevio.mobileplatform.activity.SplashActivity");
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);

        }
    }

    // 前面登录始终是否成功过
    public static boolean isLoginSuccessLast() {
        // Reads the flag under the key "loginSucessLastTime"; it is false until
        // setLoginSuccessLast stores a value.
        boolean isLoginSuccessLastTime = (boolean) SpfUtil.getValue("loginSucessLastTime", false);
        return isLoginSuccessLastTime;
    }

    // 设置前面登录始终是否成功过
    public static void setLoginSuccessLast(boolean loginResult) {
        SpfUtil.setValue("loginSucessLastTime", loginResult);
    }

    // 将一展home提前到最前面。然后判断是账户页还是登录注册页
    public static void moveYzsToFront(Context context) {
        // A top activity is required even when the target is MainActivity, because the stack walk
        // below starts from it.
        Activity softBaseActivity = MyActivityManager.getActivityManager().getTopActivity();
        if (context != null && softBaseActivity != null) {
            try {
                Intent intent = new Intent();
                // 判断是否需要进行账户页
                if (isLoginSuccessLast()) {
                    intent.setComponent(new ComponentName(context, MainActivity.class));
                    // 保留mainActivity
                    while (softBaseActivity != null && !(softBaseActivity instanceof MainActivity)) {
                        MyActivityManager.getActivityManager().popActivity(softBaseActivity);
                        softBaseActivity = MyActivityManager.getActivityManager().getTopActivity();
                    }

                } else {
                    // Without a recent successful login, the current top activity's class is
                    // relaunched and brought forward.
                    intent.setComponent(new ComponentName(context, Class.forName(softBaseActivity.getClass().getName())));
                }
                // CLEAR_TOP reuses the existing instance in the task; NEW_TASK allows starting
                // from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // 判断是否手势页
    public static boolean isGesturePwActivityOnTopAndCompare() {
        boolean needCompareGesturePw = false ;  // 是否需要比对手势密码
        Activity softBaseActivity = MyActivityManager.getActivityManager().getTopActivity();
        // True only when the gesture screen is on top and its static DIRECTION_TAG is in compare
        // mode rather than setting mode.
        if(softBaseActivity != null && softBaseActivity instanceof  SetGesturePwActivity){
           if(SetGesturePwActivity.DIRECTION_TAG == SetGesturePwActivity.COMPARE_GESTURE_PW){
               needCompareGesturePw = true ;
           }

        }
        return  needCompareGesturePw ;
    }





    // 判断是否点击小米通知栏
    public static boolean isClickXiaoMiNotifiBar() {
        // These notification-tap flags live in MySoftDataManager, so any caller in the process
        // sees the same value.
        return MySoftDataManager.getInstance().isClickXiaoMiNotifiBar();
    }

    public static void setClickXiaoMiNotifiBar(boolean  isClickXiaoMiNotifiBar){
        MySoftDataManager.getInstance().setClickXiaoMiNotifiBar(isClickXiaoMiNotifiBar);
    }


    // 判断是否点击IM通知栏
    public static boolean  isClickImNotifiBar() {
        return MySoftDataManager.getInstance().isClickImNotifiBar();

    }

    public static void setClickImNotifiBar(boolean  isClickImNotifiBar){
        MySoftDataManager.getInstance().setClickImNotifiBar(isClickImNotifiBar);
    }


    // 是否调用过版本升级接口
    public static boolean isAppStartAlreadyCallUpgrade() {
        return MySoftDataManager.getInstance().isAppStartAlreadyCallUpgrade();
    }

    public static void setAppStartAlreadyCallUpgrade(boolean  isAppStartAlreadyCallUpgrade){
        MySoftDataManager.getInstance().setAppStartAlreadyCallUpgrade(isAppStartAlreadyCallUpgrade);
    }




    // 版本升级接口
    public static void callUpgradeInterface(){

        // The first call after start invokes upgrade directly; later calls repeat it only when the
        // stored time is on a different day. Example: stored yesterday 23:00, now 08:00, the
        // compare is not EQUAL, so upgrade runs again. When upgrade returns false or there is no
        // handler, neither the flag nor the time changes, so the next call retries.
        SoftBaseActivity softBaseActivity = (SoftBaseActivity) MyActivityManager.getActivityManager().getTopActivity();
        if(isAppStartAlreadyCallUpgrade()){
            // 点击回调用
            if(DateFormatUtil.compareTimeAToBOnDay(getUpgradeStatus(),System.currentTimeMillis()) != DateFormatUtil.TimeCompare.EQUAL){ // 点击回调用否和当前不是同一天
                if(softBaseActivity != null && softBaseActivity.getHandler() != null && SettingV3HttpService.upgrade(softBaseActivity, softBaseActivity.getHandler(), 0)) {
                    setAppStartAlreadyCallUpgrade(true);
                    setUpgradeStatus(); // 更新时间
                }
            }
        }else{
            // 第一次调用
            if(softBaseActivity != null && softBaseActivity.getHandler() != null && SettingV3HttpService.upgrade(softBaseActivity, softBaseActivity.getHandler(), 0)) {
                setAppStartAlreadyCallUpgrade(true);
                setUpgradeStatus(); // 更新时间
            }
        }
    }

    public static void setUpgradeStatus(){
        // Stores the current time in epoch milliseconds; callUpgradeInterface compares it by
        // calendar day.
        SpfUtil.setValue("upgrade_status", System.currentTimeMillis());
    }

    public static long getUpgradeStatus(){
        // Returns -1 when no upgrade time was ever stored.
        return  (long)SpfUtil.getValue("upgrade_status", -1L);
    }

    // 活动配置的message
    public static void sendShowActivityConfigMessage(){
        SoftBaseActivity activity = (SoftBaseActivity) MyActivityManager.getActivityManager().getTopActivity();
        if(activity != null && activity.getHandler()!=null){
            // Handled by the top activity's own handler; nothing is sent when there is no activity
            // or handler.
            activity.getHandler().sendEmptyMessage(SoftBaseActivity.SHOW_ACTIVITY_CONFIG);
        }
    }


    /**
     * True only when a context exists, the gesture lock is switched on and a non-empty gesture
     * cipher is stored.
     */
    public static boolean isLockNeedShowNoDelay (){
        boolean isLockNeedShowNoDelay = false ;
        if(MySoftDataManager.getInstance().getContext() != null &&
                LockUtil.getGesturePwOpenState() &&
                !TextUtils.isEmpty(LockUtil.getGesturePwCypher())){
            isLockNeedShowNoDelay = true ;
        }else{
            isLockNeedShowNoDelay = false ;
        }
        return isLockNeedShowNoDelay;
    }






    public static void loginedAndCheckGesturePw(){
            // 启动手势页
            Activity topActivity = MyActivityManager.getActivityManager().getTopActivity();
            if(topActivity != null){
                // Opens the gesture screen in compare mode; SINGLE_TOP avoids stacking a second
                // copy when it is already on top, and the result returns to the top activity.
                Intent intent = new Intent(topActivity, SetGesturePwActivity.class);
                intent.putExtra("draw_gesture_pw", SetGesturePwActivity.COMPARE_GESTURE_PW);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                topActivity.startActivityForResult(intent, AppProcessControlUtil.LOGINED_AND_CHECK_GESTURE_PW_CODE);
            }
    }


    // 消息跳转定位并且透传
    public static void messageLocateAndThrough(Context context, boolean isNeedDisplayGesturePw){
        // When the gesture check is shown, the main-page location change is not sent from here.
        if(isNeedDisplayGesturePw){
            // 第一步去显示手势页面
            loginedAndCheckGesturePw();
        }else{
            notifyMainPageLocationChange(context);
        }
    }


    // 消息从页面跳转到最前面之后发送 广播，去通知底部的默认首页定位到其他页面
    public static void notifyMainPageLocationChange(Context context) {
        if (context != null) {
            // Observers registered on ContentUrl.MAIN_PAGE_LOCATION_CHANGE get onChange and move
            // the bottom tab of the home page.
            context.getContentResolver().notifyChange(ContentUrl.MAIN_PAGE_LOCATION_CHANGE, null);
        }
    }


    // 点击通知栏是否需要显示手势页面
    public static boolean isGesturePwNeedShowByClickNotificationBar(){
        boolean isGesturePwNeedShowByClickNotificationBar = false ;
        // 前置页面是否为手势页面，或者是否存在手势页面
        if(isGesturePwActivityOnTopAndCompare() || LockUtil.needShowLock()){
            isGesturePwNeedShowByClickNotificationBar = true ;
        }
        return isGesturePwNeedShowByClickNotificationBar ;
    }



    // 从小米推送消息中取出sn
    public static void initSn(MiPushMessage miPushMessage){
        JSONObject jobj = null;
        String sn = "";
        try {
            // When the push content is not valid JSON, sn stays "" and that empty value is still
            // stored, replacing any earlier sn.
            jobj = new JSONObject(miPushMessage.getContent());
            sn = StringUtils.getNoneNullString(StringUtils.optString(jobj, "sn"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MySoftDataManager.getInstance().setSn(sn);
    }




    // 获取/设置ImPushMsg
    public static ImPushMsg getImPushMsg(){
        return MySoftDataManager.getInstance().getImPushMsg();
    }

    public static void setImPushMsg(ImPushMsg imPushMsg){
        MySoftDataManager.getInstance().setImPushMsg(imPushMsg);
    }




    // 点击通知栏消息，然后进行透传方法
    public static void dealNotificationMessageClicked(Context context){
        if(context != null){
            // 判断app是否被唤醒，是否存在内存中
            if(AppProcessControlUtil.isAppRunning()){
                // app唤醒，判断是否存在手势页面
                boolean isNeedDisplayGesturePw =  AppProcessControlUtil.isGesturePwNeedShowByClickNotificationBar() ;
                // 将一展home提前到最前面
                AppProcessControlUtil.moveYzsToFront(context);
                // 需要拉起账户页
                if( AppProcessControlUtil.isLoginSuccessLast()){
                    AppProcessControlUtil.messageLocateAndThrough(context, isNeedDisplayGesturePw);
                }
            }else{
                // app未唤醒，模拟桌面启动应用
                AppProcessControlUtil.launchAppAsClickDesktopIcon(context);
            }
        }
    }

    /**
     * Pending launch scheme; jumpByScheme reads it and always sets it back to null.
     */
    public static SchemeUtil.Scheme scheme;

    public static SchemeUtil.Scheme getScheme (){
        return scheme;
    }

    public static void setScheme(SchemeUtil.Scheme scheme) {
        AppProcessControlUtil.scheme = scheme;
    }

    public static boolean isSchemeJump(){
        // A scheme of type DEFAULT counts as no jump.
        return scheme != null && scheme.type != SchemeUtil.Type.DEFAULT;
    }

    public static void jumpByScheme(){
        SchemeUtil.Scheme scheme = getScheme();
        // Only a LINK scheme with a uri is handled: a uri whose query has url=X opens X in the web
        // page, provided X is not empty and a top activity exists.
        if(scheme.uri != null && scheme.type== SchemeUtil.Type.LINK){
            String url = scheme.uri.getQueryParameter("url");
            Activity topActivity = MyActivityManager.getActivityManager().getTopActivity();
            if(!TextUtils.isEmpty(url) && topActivity != null){
                WebAppActivity.jumpToWebPage(new JumpParam(topActivity, url));
            }
        }
        // Cleared even when nothing was opened, so each scheme triggers at most one attempt.
        setScheme(null);
    }

    public static void jumpBySplashLookDetail(Handler handler, boolean needWait){
        // needWait delays the jump by 200 ms; otherwise it is posted with no delay.
        int ms = needWait ? 200 : 0;
        if(handler != null){
            handler.postDelayed(() -> {
                Activity topActivity = MyActivityManager.getActivityManager().getTopActivity();
                // When there is no top activity or config, nothing opens and launchConfig stays
                // set for a later call.
                if(topActivity != null && launchConfig != null){
                    String url;
                    int shareType = ShareType.LIMIT.value();
                    // A tenant config opens with the LIMIT share type; otherwise the config's own
                    // share type is used, and any value other than LIMIT first fills the shared
                    // ShareBean with its picture, title, description and link.
                    if(launchConfig.from() == LaunchConfig.ConfigFrom.TENANT){
                        url = launchConfig.getTenantConfig().getOpen_url();
                    }else {
                        url = launchConfig.getYzsConfig().getOpen_url();
                        shareType = launchConfig.getYzsConfig().getShare_type();
                        if(shareType != ShareType.LIMIT.value()){
                            ShareBean shareBean = MySoftDataManager.getInstance().getShareBean();
                            shareBean.setLogoUrl(StringUtils.getNoneNullString(launchConfig.getYzsConfig().getPic_url()));
                            shareBean.setTitle(StringUtils.getNoneNullString(launchConfig.getYzsConfig().getTitle()));
                            shareBean.setContent(StringUtils.getNoneNullString(launchConfig.getYzsConfig().getDescription()));
                            shareBean.setUrl(StringUtils.getNoneNullString(launchConfig.getYzsConfig().getOpen_url()));
                        }
                    }
                    // The share type travels with the jump so the web page knows how it may be
                    // shared.
                    JumpParam param = new JumpParam(topActivity, url);
                    param.setShareType(shareType);
                    WebAppActivity.jumpToWebPage(param);
                    launchConfig = null;
                }
            }, ms);
        }
    }
}
