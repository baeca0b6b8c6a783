/*
 * Provides the common base for the app's screens: it builds a shared root layout with a title bar,
 * a content frame, a bottom confirm button and a contact-selection bar, and lets subclasses fill
 * the frame through the overridden setContentView calls. onCreate wires these views and creates a
 * weak-referencing Handler. Network results posted to that Handler drive upgrade prompts,
 * user-info handling, account-protection and gesture-password prompts, and the promotional
 * activity dialog, before the subclass's own handleMessage runs. onResume and onFrontToBack track
 * background/foreground switches per instance to start or stop polling, show the gesture lock, or
 * reload user info. Language changes and font scaling are also handled here.
 */
package com.zalrevio.mobileplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gyf.barlibrary.ImmersionBar;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.analysis.WzsAnalysisHttpService;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.contact.activity.CHContactAlreadyActivity;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.mobileplatform.fragment.BackPressedAvailable;
import com.zalrevio.mobileplatform.http.CommonHttpService;
import com.zalrevio.mobileplatform.im.entity.ConversationCreate;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.ResultCallback;
import com.zalrevio.mobileplatform.immersion.BarUtil;
import com.zalrevio.mobileplatform.immersion.ImpStatusBar;
import com.zalrevio.mobileplatform.mine.AboutYzsActivity;
import com.zalrevio.mobileplatform.mine.MultiLangUtil;
import com.zalrevio.mobileplatform.mine.RedDotUtil;
import com.zalrevio.mobileplatform.mine.SetGesturePwActivity;
import com.zalrevio.mobileplatform.mine.entity.UpgradeInfo;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.mobileplatform.service.PollingUtils;
import com.zalrevio.mobileplatform.shakefeedback.ShakeFeedBackPanel;
import com.zalrevio.mobileplatform.share.util.QQShareHandler;
import com.zalrevio.mobileplatform.share.util.ShareBean;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.IntentUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.UpgradeUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.DownloadNotification;
import com.zalrevio.widget.ImShareDialog;
import com.zalrevio.widget.SoftHeadView;
import com.zalrevio.widget.UpgradePrompt;
import com.tencent.tauth.Tencent;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

import org.apache.cordova.MContact.CHHelper;
import org.json.JSONObject;

/**
 * Abstract base activity: subclasses must implement handleMessage, which receives every message
 * after the shared handling, and onCreateView, which builds the screen once the base views exist.
 * Dialogs for app-wide prompts are usually attached to the top activity from MyActivityManager
 * rather than to this instance, so a prompt triggered by a background screen still appears on the
 * visible one.
 */
public abstract class SoftBaseActivity extends SwipeBackActivity implements ActivityCallback, FragmentInstallable, ImpStatusBar {
    /**
     * Message what codes matched by the switch in MyHandler. GET_USER_INFO_SUCCESS leads to IM
     * login and afterGetUserInfo, GET_USER_INFO_FAIL may show the logout prompt,
     * SHOW_ACTIVITY_CONFIG decides on the promotional dialog, and SET_PROTECT_SUCCESS stores the
     * protection flag. SET_PROTECT_FAIL has no case, so it only reaches the subclass
     * handleMessage.
     */
    public static final int GET_USER_INFO_SUCCESS = 0x91;
    public static final int GET_USER_INFO_FAIL = 0x92;
    public static final int SET_PROTECT_FAIL = 0x115;
    public static final int SET_PROTECT_SUCCESS = 0x116;
    public static final int SHOW_ACTIVITY_CONFIG = 0x93;
    /**
     * Stays null until initHandler runs inside onCreate; anything that captures it earlier, such
     * as the choosePerChange field initializer, captures null.
     */
    protected Handler mHandler = null;
    protected FrameLayout mFyContent;
    protected SoftHeadView mHeadView;
    /**
     * 是否正在显示登出提示框
     */
    protected boolean isShowLogoutPrompt = false;
    /**
     * Kept so that a second call to showActivityConfigPrompt dismisses the dialog already showing
     * before opening a new one.
     */
    protected AlertDialog activityConfigPrompt;
    protected UpgradeInfo upgradeInfo;
    /**
     * Starts as a default bean and is replaced only when isNeedShowActivityConfigPrompt parses the
     * stored config file; showActivityConfigPrompt reads whatever that last call left here.
     */
    private CommonHttpService.ActivityConfigBean activityConfigBean = new CommonHttpService.ActivityConfigBean();
    // 为存入sp的对应的activity配置属性的key
    private String activityConfigCacheId = "";
    /**
     * Assigned in onCreate after initResource, so setContentView(int) cannot be used before that
     * point.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Holds AddressUtil.enableAddress() as it was just before user info was requested, so
     * afterGetUserInfo can compare it with the value after the refresh and force a re-login when
     * the setting changed.
     */
    protected boolean lastAddressEnable = true;

    /**
     * Set true in onCreate and onResume and false in onPause; ShakeEventObserver and onResume read
     * it to decide whether the screen is actually shown.
     */
    public boolean isActivityVisible() {
        return isActivityVisible;
    }

    public void setActivityVisible(boolean activityVisible) {
        isActivityVisible = activityVisible;
    }

    /**
     * 当前activity是否可见
     */
    private boolean isActivityVisible;
    private ImShareDialog imShareDialog;

    /**
     * Runs on the UI thread so it can be called from network callbacks. A null entity is ignored,
     * and any visible share dialog is dismissed first so only one exists; updateContent is called
     * after show so the dialog's views are already created.
     */
    public void showImShareDialog(final ConversationCreate createBackEntity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (createBackEntity == null) {
                    return;
                }
                if (imShareDialog != null && imShareDialog.isShowing()) {
                    imShareDialog.dismiss();
                }
                imShareDialog = new ImShareDialog(SoftBaseActivity.this, createBackEntity);
                imShareDialog.setCanceledOnTouchOutside(false);
                imShareDialog.show();
                imShareDialog.updateContent();
            }
        });
    }

    /**
     * True between onPause and the next onResume; exposed through isOnPause.
     */
    protected boolean onPause = false;

    /**
     * Request code whose RESULT_OK in onActivityResult triggers onBottomOkCallBack.
     */
    public static final int PRIVACY_POLICY = 0x311; // 隐私协议

    protected Button bottomOk;
    /**
     * Read from the launching intent's "showBottomOk" extra; when false the bottom bar is hidden
     * with GONE so it takes no space.
     */
    protected boolean showBottomOk = false;
    protected LinearLayout bottomOkLayout;
    public View baseLayout;

    /**
     * Because mHandler is still null when this field initializer runs, the observer has no handler
     * and onChange may arrive off the main thread, so both the subclass hook and the bar refresh
     * are posted with runOnUiThread.
     */
    protected ContentObserver choosePerChange = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            SoftBaseActivity.this.runOnUiThread(() -> {
                onChoosePerChange();
                refreshChooseLayoutUIState();
            });
        }
    };

    private AlertDialog progressDialog;

    public void showProgressDialog() {
        showProgressDialog("");
    }

    /**
     * Each call replaces any dialog still showing with a new one. The dialog is shown before its
     * window content is set, since the layout is installed into the window created by show. An
     * empty or null text keeps the layout's own title. Exceptions and errors, for example from a
     * window whose activity is gone, are swallowed so the dialog never crashes the screen.
     */
    public void showProgressDialog(final String text) {
        runOnUiThread(() -> {
            try {
                if (isFinishing()) return;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new AlertDialog.Builder(this).create();
                progressDialog.show();
                // The result of findViewById for the title is cast and used without a null check,
                // so the layout must contain that id; a failure here is absorbed by the catch
                // below.
                progressDialog.getWindow().setContentView(R.layout.uploading_progress_pop_up_window);
                if (!TextUtils.isEmpty(text)) {
                    ((TextView) progressDialog.findViewById(androidx.media.R.id.title)).setText(text);
                }
            } catch (Exception | Error e) {
            }
        });
    }

    /**
     * Posted to the UI thread; the reference is cleared only when the dialog was showing, so a
     * created but hidden dialog stays referenced. MyHandler calls this for every message it
     * handles.
     */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isFinishing()) return;
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                } catch (Exception | Error e) {
                }
            }
        });
    }

    protected void showNoAudioPrompt(Context context) {
        OneBtnPromptDialog promptDialog = new OneBtnPromptDialog(context);
        promptDialog.setPromptBtnText(R.string.ok);
        promptDialog.setPromptBtnClick(v -> promptDialog.closePromptDialog());
        promptDialog.showPromptDialog(R.string.audio_permission, TwoBtnPromptDialog.ContentPosition.LEFT);
    }

    /**
     * Order matters here: the activity is registered with MyActivityManager first so top-activity
     * lookups include it, then the base layout is installed with super.setContentView so the title
     * bar, content frame and bars exist before any findViewById below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(getClass(), "onCreate()...");
        MyActivityManager.getActivityManager().pushActivity(this);
        super.setContentView(getDefaultRootViewId());
        // 资源初始化由子类完成
        initResource();
        // initResource has already run at this point, so a subclass must not call setContentView
        // or touch mHeadView or mFyContent from initResource; both are still null there.
        mLayoutInflater = LayoutInflater.from(this);
        mHeadView = (SoftHeadView) findViewById(R.id.headview);
        // 设置标题栏左侧按钮的响应事件
        mHeadView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftButtonClick();
            }
        });
        // 获取内容容器
        mFyContent = (FrameLayout) findViewById(R.id.linearlayout_container);
        baseLayout = findViewById(R.id.layout_base);
        initShowBottomOk();
        initChoosePer();
        initHandler();
        // 设置当前的状态是前台状态
        appOnForeground = true;
        // Marking the instance as foreground and visible here means the first onResume sees no
        // background-to-foreground switch and does not call onHideToVisible.
        setActivityVisible(true);
        initSwipeBack();
        // Subclass UI is built only after the handler and base views exist, so onCreateView may
        // use mHandler, mHeadView and setContentView.
        onCreateView(savedInstanceState);
        // Runs after onCreateView so an overridden getStatusBarView or a title bar hidden by the
        // subclass is already in effect.
        initImmersionBar();
    }

    /**
     * The button ends the screen with RESULT_OK, letting the caller that requested showBottomOk
     * treat it as a confirmation.
     */
    private void initShowBottomOk() {
        bottomOkLayout = (LinearLayout) findViewById(R.id.bottomOkLayout);
        bottomOk = (Button) findViewById(R.id.bottomOk);
        Intent it = getIntent();
        if (it != null) {
            showBottomOk = it.getBooleanExtra("showBottomOk", false);
        }
        bottomOkLayout.setVisibility(showBottomOk ? View.VISIBLE : View.GONE);
        bottomOk.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * 如果想实现沉浸式状态栏，重写此方法返回状态栏view，或者在布局里面自己添加一个状态栏view
     *
     * @return 状态栏view，标题栏不可见时为null
     */
    @Override
    public View getStatusBarView() {
        // Only a visible title bar supplies the status bar placeholder; with it hidden,
        // initImmersionBar skips statusBarView and subclasses must provide their own.
        if (mHeadView != null && mHeadView.getVisibility() == View.VISIBLE) {
            return mHeadView.getStatusBarView();
        }
        return null;
    }

    /**
     * 状态栏的颜色
     *
     * @return
     */
    @Override
    public int getStatusBarColor() {
        return R.color.transparent;
    }

    /**
     * 初始化沉浸式状态栏
     */
    protected void initImmersionBar() {
        // BarUtil decides per simple class name whether immersion is applied; when it returns
        // false the status bar is left untouched.
        boolean enable = BarUtil.INSTANCE.activityEnableBar(getClass().getSimpleName());
        if (!enable) {
            return;
        }
        View view = getStatusBarView();
        if (view != null) {
            ImmersionBar.with(this).statusBarView(view);
        }
        int statusBarColor = getStatusBarColor();
        // statusBarDarkFont(true, 0.2f) asks ImmersionBar for dark status bar icons, with 0.2f as
        // the bar alpha it falls back to on devices that cannot show dark icons.
        ImmersionBar.with(this).statusBarColor(statusBarColor).statusBarDarkFont(true, 0.2f).init();
    }

    protected RelativeLayout choosePerLayout;
    protected TextView choosePerCount;
    protected TextView choosePerConfirm;

    /**
     * Tapping the count opens the list of already chosen contacts, tapping confirm hands control
     * back through CHHelper, and the initial refresh sets the enabled state from the current
     * selection.
     */
    private void initChoosePer() {
        choosePerLayout = (RelativeLayout) this.findViewById(R.id.choosePerLayout);
        choosePerCount = (TextView) this.findViewById(R.id.choosePerCount);
        choosePerCount.setOnClickListener(v -> {
            Intent intent = new Intent(SoftBaseActivity.this, CHContactAlreadyActivity.class);
            startActivity(intent);
        });
        choosePerConfirm = (TextView) this.findViewById(R.id.choosePerConfirm);
        choosePerConfirm.setOnClickListener(v -> choosePerConfirmEvent());
        refreshChooseLayoutUIState();
    }

    /**
     * Delegates completion of contact selection to CHHelper.goBack.
     */
    private void choosePerConfirmEvent() {
        CHHelper.goBack();
    }

    /**
     * Empty hook called on the UI thread when choosePerChange fires, before the bar text is
     * refreshed.
     */
    public void onChoosePerChange() {
    }

    /**
     * Reused by refreshChooseLayoutUIState to avoid allocating a new builder on each refresh; it
     * is cleared at the start of each use.
     */
    private StringBuilder chooseSb = new StringBuilder();

    /**
     * Builds a comma-joined list of chosen contact names, skipping null entries and empty names.
     * For contacts "Ann", null, an empty name and "Bo" the text becomes "Ann,Bo". With no contacts
     * both views are disabled and the text is built from an empty string; with contacts present
     * they are enabled even if every name was skipped.
     */
    private void refreshChooseLayoutUIState() {
        StringBuilder sb = chooseSb;
        sb.delete(0, sb.length());
        if (CHHelper.getContact().size() <= 0) {
            choosePerCount.setEnabled(false);
            choosePerConfirm.setEnabled(false);
        } else {
            SubContact bean;
            for (int i = 0; i < CHHelper.getContact().size(); i++) {
                bean = (SubContact) CHHelper.getContact().get(i);
                if (bean != null && !TextUtils.isEmpty(bean.getName())) {
                    if (chooseSb.length() > 0) {
                        chooseSb.append(",");
                    }
                    chooseSb.append(bean.getName());
                }
            }
            choosePerCount.setEnabled(true);
            choosePerConfirm.setEnabled(true);
        }
        choosePerCount.setText(getString(R.string.im_already_choose_per, chooseSb.toString()));
    }

    /**
     * 主页面已显示时注册摇一摇事件监听，手势比对页面除外
     */
    private void startWatchShake() {
        // Registration only happens once the main page has been shown. For SetGesturePwActivity it
        // is also skipped when the static SetGesturePwActivity.DIRECTION_TAG equals 5. A new
        // observer is created after each stopWatchShake, so registration and unregistration stay
        // paired across onResume and onPause.
        if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
            if (this instanceof SetGesturePwActivity) {
                SetGesturePwActivity activity = (SetGesturePwActivity) this;
                if (SetGesturePwActivity.DIRECTION_TAG != 5) {
                    if (shakeEventObserver == null) {
                        shakeEventObserver = new ShakeEventObserver();
                    }
                    getContentResolver().registerContentObserver(ContentUrl.SHAKE_ENVENT_HAPPEN, true, shakeEventObserver);
                }
            } else {
                if (shakeEventObserver == null) {
                    shakeEventObserver = new ShakeEventObserver();
                }
                getContentResolver().registerContentObserver(ContentUrl.SHAKE_ENVENT_HAPPEN, true, shakeEventObserver);
            }
        }
    }

    /**
     * Non-null only between startWatchShake and stopWatchShake; stopWatchShake uses it to know
     * whether anything is registered.
     */
    private ShakeEventObserver shakeEventObserver;
    private ShakeFeedBackPanel shakeFeedBackPanel;

    public ShakeFeedBackPanel getShakeFeedBackPanel() {
        return shakeFeedBackPanel;
    }

    public void setShakeFeedBackPanel(ShakeFeedBackPanel shakeFeedBackPanel) {
        this.shakeFeedBackPanel = shakeFeedBackPanel;
    }

    /**
     * Constructed after initHandler, so its onChange is delivered through mHandler on the main
     * thread.
     */
    private class ShakeEventObserver extends ContentObserver {
        public ShakeEventObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Shake events are ignored unless this screen is visible and not finishing; the panel
            // is created lazily once and reused, and is not shown a second time while already
            // open.
            if (isActivityVisible && !isFinishing()) {
                if (shakeFeedBackPanel == null) {
                    shakeFeedBackPanel = new ShakeFeedBackPanel();
                }
                if (!shakeFeedBackPanel.isShow()) {
                    shakeFeedBackPanel.showPanel(SoftBaseActivity.this);
                }
            }
        }
    }

    /**
     * Compared against getClass().getSimpleName(), so any subclass whose simple name matches one
     * of these entries loses swipe-back, regardless of package.
     */
    private List<String> swipeBackForbiddenList = Arrays.asList(
            "SplashActivity",
            "GuideActivity",
            LoginUtil.LOGIN_PAGE.PHONE.value(),
            LoginUtil.LOGIN_PAGE.ACCOUNT.value(),
            "MainActivity");

    /**
     * Swipe-back is enabled when the list is empty or this class's simple name is not in it.
     */
    private void initSwipeBack() {
        // 启动页面，引导页面，登录页面，主页面不需要侧滑回退
        setSwipeBackEnable(ListUtil.isEmpty(swipeBackForbiddenList)
                || !swipeBackForbiddenList.contains(this.getClass().getSimpleName()));
    }

    /**
     * The dialog cannot be cancelled, so the user must go to the phone binding screen. The top
     * activity is stored in MySoftDataManager as forcedProtectBackActivity before starting the
     * binding flow, and the showing flag is set true while the dialog is up and cleared on click,
     * which afterGetUserInfo checks to avoid a second prompt.
     */
    protected void showForcedProtectPrompt() {
        Activity backActivity = MyActivityManager.getActivityManager().getTopActivity();
        if (backActivity != null) {
            OneBtnPromptDialog promptDialog = new OneBtnPromptDialog(backActivity);
            promptDialog.setPromptBtnText(R.string.protect_goto_open);
            promptDialog.setCancelable(false);
            promptDialog.setPromptBtnClick(v -> {
                promptDialog.closePromptDialog();
                Intent i = new Intent(SoftBaseActivity.this, CaploginPhoneActivity.class);
                i.putExtra("type", Constant.CAPTCHA_BIND);
                i.putExtra("direction", "back");
                MySoftDataManager.getInstance().forcedProtectBackActivity = backActivity;
                startActivity(i);
                MySoftDataManager.getInstance().setShowingForcedProtectPrompt(false);
            });
            promptDialog.showPromptDialog(R.string.forced_protect_tips, TwoBtnPromptDialog.ContentPosition.LEFT);
            MySoftDataManager.getInstance().setShowingForcedProtectPrompt(true);
        }
    }

    /**
     * Uses the same non-cancellable single-button pattern as showForcedProtectPrompt; the showing
     * flag set after showPromptDialog is cleared when the button is tapped, and
     * isShowForcedGesturePrompt reads it to suppress duplicates. SINGLE_TOP avoids stacking
     * another gesture screen if one is already on top.
     */
    protected void showForcedGesturePrompt(final boolean needCallbackActivity) {
        Activity targetActivity = MyActivityManager.getActivityManager().getTopActivity();
        if (targetActivity != null) {
            OneBtnPromptDialog promptDialog = new OneBtnPromptDialog(targetActivity);
            promptDialog.setCancelable(false);
            promptDialog.setPromptBtnClick(v -> {
                promptDialog.closePromptDialog();
                MySoftDataManager.getInstance().setIsShowingForcedGesturePrompt(false);
                Intent i = new Intent(targetActivity, SetGesturePwActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("draw_gesture_pw", SetGesturePwActivity.FORCED_SET_GESTURE_PW);
                if (needCallbackActivity) {
                    // Request code GET_ACTIVITY_CONFIG_REQUEST_CODE is handled in onActivityResult
                    // below, which requests the activity config on RESULT_OK. This holds only when
                    // targetActivity is a SoftBaseActivity.
                    targetActivity.startActivityForResult(i, AppProcessControlUtil.GET_ACTIVITY_CONFIG_REQUEST_CODE);
                } else {
                    targetActivity.startActivity(i);
                }
            });
            promptDialog.showPromptDialog(R.string.forced_gesture_tips, TwoBtnPromptDialog.ContentPosition.LEFT);
            MySoftDataManager.getInstance().setIsShowingForcedGesturePrompt(true);
        }
    }

    /**
     * All four conditions must hold: the stored "forced_gesture" flag is true, the gesture lock is
     * off, no gesture cipher is stored, and no forced gesture prompt is already showing.
     */
    protected boolean isShowForcedGesturePrompt() {
        return (Boolean) SpfUtil.getValue("forced_gesture", false)
                && !LockUtil.getGesturePwOpenState()
                && TextUtils.isEmpty(LockUtil.getGesturePwCypher())
                && !MySoftDataManager.getInstance().isShowingForcedGesturePrompt();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Launches the gesture comparison from the top activity, not necessarily this one, so the
     * result is delivered to that activity's onActivityResult.
     */
    private void goToCompareGesturePw() {
        Activity backActivity = MyActivityManager.getActivityManager().getTopActivity();
        if (backActivity != null) {
            Intent i = new Intent(backActivity, SetGesturePwActivity.class);
            i.putExtra("draw_gesture_pw", SetGesturePwActivity.COMPARE_GESTURE_PW);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Both codes are resolved in onActivityResult on RESULT_OK: GET_USER_INFO_CODE reloads
            // user info and JUMP_BY_SCHEME_CODE performs the pending scheme jump.
            if (AppProcessControlUtil.isSchemeJump()) {
                backActivity.startActivityForResult(i, AppProcessControlUtil.JUMP_BY_SCHEME_CODE);
            } else {
                backActivity.startActivityForResult(i, AppProcessControlUtil.GET_USER_INFO_CODE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Teardown mirrors onCreate: the activity is removed from MyActivityManager so it no longer
     * counts as top, the shake observer is unregistered, and the progress dialog is dismissed and
     * dropped.
     */
    @Override
    protected void onDestroy() {
        ImmersionBar.with(this).destroy();
        // 堆栈中移除当前活动
        MyActivityManager.getActivityManager().popActivity(this);
        LogUtil.i(getClass(), "界面销毁");
        isShowLogoutPrompt = false;
        stopWatchShake();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Only the activity registered as CHHelper's back activity releases the contact-selection
        // resources, so other screens closing during a selection do not clear it.
        if (CHHelper.getBackActivity() != null && this == CHHelper.getBackActivity()) {
            CHHelper.releaseSource();
        }
        super.onDestroy();
    }

    /**
     * Safe to call repeatedly: after unregistering, the observer is nulled so a later call does
     * nothing.
     */
    private void stopWatchShake() {
        if (shakeEventObserver != null) {
            getContentResolver().unregisterContentObserver(shakeEventObserver);
            shakeEventObserver = null;
        }
    }

    /**
     * Called from onCreate before onCreateView, so subclasses can post to mHandler while building
     * their UI.
     */
    private void initHandler() {
        mHandler = new MyHandler(SoftBaseActivity.this);
    }

    /**
     * 抽象方法handleMessage
     *
     * @param msg
     */
    public abstract void handleMessage(Message msg);

    /**
     * Static, with only a WeakReference to the activity, so queued messages do not keep a
     * destroyed activity in memory. Handling order for each message is: shared handling in the
     * switch, then the activity's own handleMessage.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<SoftBaseActivity> mActivity;

        public MyHandler(SoftBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SoftBaseActivity activity = mActivity.get();
            // Messages that arrive after the activity is collected or while it is finishing are
            // dropped entirely, including the subclass handleMessage call.
            if (activity == null || activity.isFinishing() || msg == null) {
                return;
            }
            // Every message, whatever its code, closes this activity's progress dialog first,
            // which is how setProtectStatus's dialog gets dismissed when its reply arrives.
            activity.hideProgressDialog(); // 当前Activity如果有相应的progressDialog，会响应关闭进度条
            switch (msg.what) {
                // Case 97 expects an UpgradeInfo in obj and stores it on the activity for use by
                // case 100 and showUpgradePrompt. A can_update of 1 shows the prompt, forced when
                // force_update is 1, and sets the red dot; otherwise the red dot is cleared and
                // AboutYzsActivity or WebAppActivity toasts only when arg1 is 1. Either way
                // listeners are told through the local "REFRESH_ITEM" broadcast.
                case 97:
                    // 检查升级信息成功
                    if (msg.obj != null && msg.obj instanceof UpgradeInfo) {
                        activity.upgradeInfo = (UpgradeInfo) msg.obj;
                        if (activity.upgradeInfo.getCan_update() == 1) {// 检查到有升级包
                            activity.showUpgradePrompt(StringUtils.getNoneNullString(activity.upgradeInfo.getVersion()), StringUtils.getNoneNullString(activity.upgradeInfo.getRemark()),
                                    activity.upgradeInfo.getForce_update() == 1);
                            RedDotUtil.getInstance().setHaveNewVersion(true);
                        } else {
                            RedDotUtil.getInstance().setHaveNewVersion(false);
                            if (activity instanceof AboutYzsActivity
                                    || activity instanceof WebAppActivity) {
                                if (msg.arg1 == 1)
                                    ToastUtil.showToastDefault(R.string.version_check_is_new);
                            }
                        }
                        RedDotUtil.getInstance().notifyUIChange();
                        Intent refreshItem = new Intent("REFRESH_ITEM");
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext());
                        localBroadcastManager.sendBroadcast(refreshItem);
                    }
                    break;
                // Cases 98 and 99 both clear the new-version red dot. Only AboutYzsActivity goes
                // further: 99 refreshes its data and toasts when arg1 is 1, while 98 with arg1 of
                // 1 toasts the response message if obj carries one, falling back to the generic
                // failure text.
                case 98:
                case 99:
                    RedDotUtil.getInstance().setHaveNewVersion(false);
                    RedDotUtil.getInstance().notifyUIChange();
                    if (activity instanceof AboutYzsActivity) {
                        if (msg.what == 99) {
                            ((AboutYzsActivity) activity).refreshData();
                            if (msg.arg1 == 1)
                                ToastUtil.showToastDefault(R.string.version_check_is_new);
                        } else if (msg.what == 98) {
                            // 检查失败
                            if (msg.arg1 == 1) {
                                NewHttpUtil.BASE_RESPONSE base = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                                if (base != null && !StringUtils.isNull(base.message)) {
                                    ToastUtil.showToastDefault(base.message);
                                } else {
                                    ToastUtil.showToastDefault(R.string.version_check_fail);
                                }
                            }
                        }
                    }
                    break;
                // 下载升级包成功，安装apk
                case 100:
                    // Case 100 installs using the upgradeInfo stored on this same activity by case
                    // 97; showUpgradePrompt passes this activity's mHandler to the download, which
                    // keeps the info and handler paired.
                    UpgradeUtil.installApk(activity, activity.mHandler, activity.upgradeInfo, false);
                    break;
                // 下载失败，提示下载失败
                case 101:
                    // Case 101 shows the server message from obj when present, else the generic
                    // download failure text, and marks the download notification as failed. The
                    // local base declared here is shared with the GET_USER_INFO_FAIL case below.
                    NewHttpUtil.BASE_RESPONSE base = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                    if (base != null && !StringUtils.isNull(base.message)) {
                        ToastUtil.showToastDefault(base.message);
                    } else {
                        ToastUtil.showToastDefault(R.string.version_check_download_fail);
                    }
                    DownloadNotification.getInstance(activity).onFailed();
                    break;
                // On success the IM login runs in parallel with afterGetUserInfo; conversations
                // are fetched only after the IM login succeeds, and its failure is ignored.
                case SoftBaseActivity.GET_USER_INFO_SUCCESS:
                    // 登录IM
                    ImHelper.login(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            //请求会话列表
                            ImHelper.getConversations();
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    activity.afterGetUserInfo();
                    break;
                case SoftBaseActivity.GET_USER_INFO_FAIL:
                    base = (NewHttpUtil.BASE_RESPONSE) msg.obj;
                    // A response code of -1, -2, -3 or -4 shows the logout prompt with the server
                    // message, or the default login-failure text when that message is empty. Any
                    // other failure, including a null obj, continues to the activity config
                    // request.
                    if (base != null && (base.code == -1 || base.code == -2 || base.code == -3 || base.code == -4)) {
                        // 用户信息失效，提示重新登录
                        if (!StringUtils.isNull(base.message)) {
                            activity.showLogoutPrompt(base.message);
                        } else {
                            activity.showLogoutPrompt(activity.getString(R.string.login_fail_tip));
                        }
                        // This return leaves handleMessage before the subclass's handleMessage is
                        // called, unlike every other case.
                        return;
                    }
                    //  判断是否显示活动推广弹窗
                    CommonHttpService.getActivityConfig(activity);
                    break;
                // When the promotion is not shown, the upgrade check runs immediately; when it is
                // shown, the upgrade check waits until the promotion dialog is clicked, closed or
                // cancelled.
                case SoftBaseActivity.SHOW_ACTIVITY_CONFIG:
                    if (activity.isNeedShowActivityConfigPrompt()) {
                        activity.showActivityConfigPrompt();
                    } else {
                        AppProcessControlUtil.callUpgradeInterface();
                    }
                    break;
                case SoftBaseActivity.SET_PROTECT_SUCCESS:
                    // 设置账号保护
                    if (msg.obj != null && msg.obj instanceof Boolean) {
                        // Only a Boolean obj updates the stored "protected" flag, which
                        // afterGetUserInfo and showForceSetAccountProtectSwitch read; the red dot
                        // refresh runs regardless.
                        SpfUtil.setValue("protected",
                                (boolean) msg.obj);
                    }
                    RedDotUtil.getInstance().notifyUIChange();
                    break;
                default:
                    break;
            }
            // Subclasses receive every message that passed the null and finishing checks,
            // including those the switch already handled.
            activity.handleMessage(msg);
            super.handleMessage(msg);
        }
    }

    /**
     * 显示系统指定的升级提示框，title,可以在string.xml中进行重新更改
     *
     * @param versionStr   服务器升级返回的版本号
     * @param updgradeStr  服务器升级返回的备注信息
     * @param forcedUpdate 是否强制升级
     */
    private void showUpgradePrompt(String versionStr, String updgradeStr, boolean forcedUpdate) {
        // The prompt attaches to the top activity, but the download uses this activity's mHandler
        // and upgradeInfo. A forced update keeps the dialog open after the download button so the
        // user cannot continue without upgrading; the left button always dismisses.
        Activity lastActivity = MyActivityManager.getActivityManager().getTopActivity();
        if (lastActivity != null) {
            UpgradePrompt promptDialog = new UpgradePrompt(lastActivity);
            promptDialog.setOnPromptClickListener(new UpgradePrompt.OnPromptClickListener() {
                @Override
                public void rightBtnClick() {
                    // 强制升级不点击下载的时候不关闭dialog
                    if (!forcedUpdate)
                        promptDialog.dismiss();
                    // 有下载页面时打开浏览器，否则直接下载apk
                    if (!TextUtils.isEmpty(upgradeInfo.getDownload_page())) {
                        // A non-empty download page is opened in the browser instead of
                        // downloading the APK inside the app.
                        IntentUtil.openBrowser(lastActivity, upgradeInfo.getDownload_page());
                    } else {
                        UpgradeUtil.startDownloadApk(getBaseContext(), mHandler, upgradeInfo);
                    }
                }

                @Override
                public void leftBtnClick() {
                    promptDialog.dismiss();
                }
            });
            promptDialog.showPrompt(versionStr, updgradeStr, forcedUpdate);
        }
    }

    /**
     * Kept so a repeated call to showForceSetAccountProtectSwitch closes the earlier dialog before
     * creating a new one.
     */
    private OneBtnPromptDialog forceSetAccountProtectSwitch;

    /**
     * Per-instance foreground flag: true after onCreate and onResume, false after onFrontToBack.
     * isAppChangeStatus compares against it to detect a return from background.
     */
    private boolean appOnForeground;

    /**
     * Checks run in a fixed priority and each prompt stops the rest: new-device protection with a
     * bound phone forces re-login; a changed address setting forces re-login; then the
     * info-changed broadcast is sent; then forced account protection; and finally either the
     * forced gesture prompt or the activity config request. The activity config is requested only
     * when no forced gesture prompt is already showing.
     */
    private void afterGetUserInfo() {
        String phone = (String) SpfUtil.getValue("phone", "");
        // 新设备登录保护开启且已绑定手机号时，提示重新登录
        if (LoginUtil.isNewDeviceProtected() && !TextUtils.isEmpty(phone)) {
            showLogoutPrompt(getString(R.string.login_fail_tip));
            return;
        }

        // lastAddressEnable was captured just before GetUserInfoService.getUserInfo, so a
        // difference here means the refreshed user info changed the address setting.
        if (lastAddressEnable != AddressUtil.enableAddress()) {
            showLogoutPrompt(getString(R.string.ent_set_change));
            return;
        }

        // 发广播，通知个人信息已变更
        Intent intent = new Intent("MIME_INFO_CHANGED_ACTION");
        // Sent before the protection checks, so listeners learn of the updated info even when a
        // prompt follows.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext());
        localBroadcastManager.sendBroadcast(intent);
        // 读取远程强制保护开关状态
        boolean forcedProtected = (boolean) SpfUtil.getValue("forced_protected", false);
        // With the remote switch on and no phone bound, the bind prompt is skipped when one is
        // already showing or when this screen is one of the phone/captcha login screens; in those
        // cases flow falls through to the gesture check instead of returning.
        if (forcedProtected) {
            // 未绑定手机号时提示去绑定
            if (TextUtils.isEmpty(phone)) {
                if (!MySoftDataManager.getInstance().isShowingForcedProtectPrompt() && !(this instanceof CaploginPhoneActivity) && !(this instanceof CaploginCaptchaActivity)) {
                    showForcedProtectPrompt();
                    return;
                }
            } else {
                // 远程开关开，用户没有打开保护，需要弹出保护弹出框去开启
                if (!(boolean) SpfUtil.getValue("protected", false)) {
                    showForceSetAccountProtectSwitch();
                    return;
                }
            }
        }
        // The gesture prompt is not shown over SetGesturePwActivity itself;
        // showForcedGesturePrompt(false) starts the gesture screen without a result, so no
        // activity config request follows it from onActivityResult.
        final Activity topActivity = MyActivityManager.getActivityManager().getTopActivity();
        if (topActivity != null && !(topActivity instanceof SetGesturePwActivity) && isShowForcedGesturePrompt()) {
            showForcedGesturePrompt(false);
        } else if (!MySoftDataManager.getInstance().isShowingForcedGesturePrompt()) {
            //  进行是否显示活动提示的逻辑
            CommonHttpService.getActivityConfig(this);
        }
    }


    /**
     * 设置在线保护状态
     *
     * @param context
     * @param handler
     * @param isProtected
     * @param type
     */
    protected void setProtectStatus(Activity context, Handler handler, boolean isProtected, int type) {
        // A false return from SettingV3HttpService is treated as no network and only toasts;
        // otherwise the progress dialog is shown and is closed by MyHandler when any reply message
        // arrives on the given handler.
        if (!SettingV3HttpService.setProtectStatus(context, handler, isProtected, type)) {
            ToastUtil.showToastDefault(R.string.no_net);
        } else {
            showProgressDialog();
        }
    }


    /**
     * Shown only from afterGetUserInfo when "protected" is false, so the click sends the inverse,
     * true, through setProtectStatus using this activity's mHandler; the SET_PROTECT_SUCCESS case
     * then stores the new flag.
     */
    private void showForceSetAccountProtectSwitch() {
        if (forceSetAccountProtectSwitch != null) {
            forceSetAccountProtectSwitch.closePromptDialog();
            forceSetAccountProtectSwitch = null;
        }
        final Activity topActivity = MyActivityManager.getActivityManager().getTopActivity();
        if (topActivity != null) {
            forceSetAccountProtectSwitch = new OneBtnPromptDialog(topActivity);
            forceSetAccountProtectSwitch.setPromptBtnText(R.string.ok);
            forceSetAccountProtectSwitch.setCancelable(false);
            forceSetAccountProtectSwitch.setPromptBtnClick(v -> {
                forceSetAccountProtectSwitch.closePromptDialog();
                // The flag is reread at click time rather than captured when the dialog was built,
                // so a change made meanwhile is respected.
                boolean isProtected = (boolean) SpfUtil.getValue("protected", false);
                setProtectStatus(topActivity, mHandler, !isProtected, 0);

            });
            forceSetAccountProtectSwitch.showPromptDialog(R.string.forced_protect_tips_01, TwoBtnPromptDialog.ContentPosition.LEFT);
        }
    }

    /**
     * Any progress dialog is hidden first so it does not sit over the prompt. The prompt cannot be
     * cancelled; isShowLogoutPrompt is true while it is up and is reset on click or in onDestroy,
     * and the click logs out through LoginUtil.
     */
    public void showLogoutPrompt(String message) {
        hideProgressDialog();
        if (isFinishing()) return;
        OneBtnPromptDialog promptDialog = new OneBtnPromptDialog(this);
        promptDialog.setCancelable(false);
        promptDialog.setPromptBtnClick(v -> {
            promptDialog.closePromptDialog();
            isShowLogoutPrompt = false;
            LoginUtil.logout(SoftBaseActivity.this);
        });
        promptDialog.showPromptDialog(message, TwoBtnPromptDialog.ContentPosition.LEFT);
        isShowLogoutPrompt = true;
    }


    /**
     * Empty hook run in onCreate right after the base layout is set and before the title bar and
     * content frame are looked up.
     */
    protected void initResource() {
    }

    @Override
    public void onInstallFragment(Fragment fragment) {
        // Fragments implementing FragmentActivityCallback get this activity as their callback on
        // install and null on uninstall, so they must check for null after removal.
        if (fragment != null && fragment instanceof FragmentActivityCallback) {
            ((FragmentActivityCallback) fragment).setActivityCallback(this);
        }
    }

    @Override
    public void onUninstallFragment(Fragment fragment) {
        if (fragment != null && fragment instanceof FragmentActivityCallback) {
            ((FragmentActivityCallback) fragment).setActivityCallback(null);
        }
    }

    /**
     * The title bar methods below forward directly to mHeadView and require onCreate to have run,
     * since mHeadView is null before that.
     */
    public void goneHeadView() {
        mHeadView.setVisibility(View.GONE);
    }

    @Override
    public void visibleHeadView() {
        mHeadView.setVisibility(View.VISIBLE);
    }

    public void setDividerVisibility(int visibility) {
        mHeadView.setDividerVisibility(visibility);
    }

    @Override
    public void setHeadViewVisibility(int visibility) {
        mHeadView.setVisibility(visibility);
    }

    public void setHeadViewColor(int color) {
        mHeadView.setHeadViewColor(color);
    }

    @Override
    public void setLeftLayoutVisibility(int visibility) {
        mHeadView.setLeftLayoutVisibility(visibility);
    }

    public void setLeftLayoutBackground(Drawable d) {
        mHeadView.setLeftLayoutBackground(d);
    }

    public void setRightTwoLayoutBackground(Drawable d) {
        mHeadView.setRightTwoLayoutBackground(d);
    }

    public void setRightOneLayoutBackground(Drawable d) {
        mHeadView.setRightOneLayoutBackground(d);
    }

    public void setLeftImgLayoutParams(LinearLayout.LayoutParams lp) {
        mHeadView.setLeftImgLayoutParams(lp);
    }

    public LinearLayout.LayoutParams getLeftImgLayoutParams() {
        return mHeadView.getLeftImgLayoutParams();
    }

    public void setLeftImage(Drawable drawable) {
        mHeadView.setLeftImage(drawable);
    }

    public void setLeftImgVisibility(int visibility) {
        mHeadView.setLeftImgVisibility(visibility);
    }

    public void setLeftLableColor(int colorid) {
        mHeadView.setLeftLableColor(colorid);
    }

    public void setLeftLableText(int labelTitleId) {
        mHeadView.setLeftLableText(labelTitleId);
    }

    public void setLeftLableText(String labeltitle) {
        mHeadView.setLeftLableText(labeltitle);
    }

    public String getLeftLableText() {
        return mHeadView.getLeftLableText();
    }

    public void setLeftLableLayoutParams(LinearLayout.LayoutParams lp) {
        mHeadView.setLeftLableLayoutParams(lp);
    }

    public void setLeftEnableClick(Boolean enable) {
        mHeadView.setLeftEnableClick(enable);
    }

    @Override
    public void setLeftOnClickListener(View.OnClickListener l) {
        mHeadView.setLeftOnClickListener(l);
    }

    @Override
    public void setTitle(String title) {
        mHeadView.setTitle(SoftHeadView.TitlePosition.CENTER, 0, title);
    }

    @Override
    public void setTitleColor(int colorid) {
        mHeadView.setTitleColor(colorid);
    }

    @Override
    public void setTitleVisibility(int visibility) {
        mHeadView.setTitleVisibility(visibility);
    }

    @Override
    public void setRightOneVisibility(int visibility) {
        mHeadView.setRightOneVisibility(visibility);
    }

    public void setRightOneTextColor(int colorid) {
        mHeadView.setRightOneTextColor(colorid);
    }

    @Override
    public void setRightOneBackground(int resid) {
        mHeadView.setRightOneBackground(resid);
    }

    public void setRightOneLayoutParams(LinearLayout.LayoutParams lp) {
        mHeadView.setRightOneLayoutParams(lp);
    }

    @Override
    public void setRightOneEnable(boolean enable) {
        mHeadView.setRightOneEnable(enable);
    }

    @Override
    public void setRightOneLayoutClickListener(View.OnClickListener l) {
        mHeadView.setRightOneLayoutClickListener(l);
    }

    @Override
    public void setRightTwoVisibility(int visibility) {
        mHeadView.setRightTwoVisibility(visibility);
    }

    @Override
    public void setLeftLabelVisibility(int visibility) {
        mHeadView.setLeftLabelVisibility(visibility);
    }

    @Override
    public void setRightTwoBackground(int resid) {
        mHeadView.setRightTwoBackground(resid);
    }

    public void setRightTwoLayoutParams(LinearLayout.LayoutParams lp) {
        mHeadView.setRightTwoLayoutParams(lp);
    }

    @Override
    public void setRightTwoEnable(boolean enable) {
        mHeadView.setRightTwoEnable(enable);
    }

    @Override
    public void setRightTwoLayoutClickListener(View.OnClickListener l) {
        mHeadView.setRightTwoLayoutClickListener(l);
    }

    public void setRightTwoLayoutEnable(boolean enable) {
        mHeadView.setRightTwoLayoutEnable(enable);
    }

    @Override
    public void setHeadBackgroudColor(int bgcolor) {
        mHeadView.setHeadBackground(bgcolor);
    }

    @Override
    public void setHeadBackgroundResource(int bgResource) {
        mHeadView.setHeadBackgroundResource(bgResource);
    }

    public SoftHeadView getHeadView() {
        return mHeadView;
    }

    @Override
    public void setRightTwoContent(int resid) {
        mHeadView.setRightTwoContent(resid);
    }

    @Override
    public void setRightTwoContent(String text) {
        mHeadView.setRightTwoContent(text);
    }

    @Override
    public void setRightTwoTextColor(int colorid) {
        mHeadView.setRightTwoTextColor(colorid);
    }

    @Override
    public void setRightOneContent(int resid) {
        mHeadView.setRightOneContent(resid);
    }

    @Override
    public void setRightOneContent(String text) {
        mHeadView.setRightOneContent(text);
    }

    public void setLeftThreeVisibility(int visibility) {
        mHeadView.setLeftThreeVisibility(visibility);
    }

    @Override
    public void setContentView(int resid) {
        // Subclass layouts go into the content frame rather than the window, replacing any
        // previous content; the base layout itself was installed through super.setContentView in
        // onCreate. Inflating with a null parent ignores the layout root's own layout parameters,
        // so MATCH_PARENT in both directions is applied here instead.
        View view = mLayoutInflater.inflate(resid, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mFyContent.removeAllViews();
        mFyContent.addView(view, lp);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mFyContent.removeAllViews();
        mFyContent.addView(view, params);
    }

    @Override
    public void setContentView(View view) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mFyContent.removeAllViews();
        mFyContent.addView(view, lp);
    }

    @Override
    public void onBackPressedSupport() {
        // The fragment occupying the content frame gets the first chance to consume back; only
        // when it is absent, does not implement BackPressedAvailable, or returns false does the
        // default back handling run.
        Fragment frag = getSupportFragmentManager().findFragmentById(getContendId());
        if (frag != null && frag instanceof BackPressedAvailable) {
            if (((BackPressedAvailable) frag).onBackPressed()) {
                return;
            }
        }
        super.onBackPressedSupport();
    }

    /**
     * 加载fragment,并显示
     *
     * @param resId
     * @param fragment
     */
    protected void showFragment(int resId, Fragment fragment) {
        // A null fragment is ignored. replace removes whatever is in the container so fragments do
        // not stack.
        if (fragment == null) {
            return;
        }
        try {

            // 通过Activity中的getSupportFragmentManager() 来获取Fragment管理器。
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            // 将要显示的Fragment添加于资源容器中。这里采用替换的形式，避免多个Fragment堆叠显示。
            ft.replace(resId, fragment);
            // commitAllowingStateLoss avoids an exception when called after the state has been
            // saved, at the cost of the change possibly not being restored; other exceptions are
            // only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtil.i(getClass(), e);
        }
    }

    /**
     * Default action for the title bar's left button, wired in onCreate; subclasses override to
     * change what the back arrow does.
     */
    protected void onLeftButtonClick() {
        finish();
    }

    /**
     * Empty hook called from onResume only when this activity had been marked invisible, i.e.
     * after an onPause, not on the first resume.
     */
    protected void onHideToVisible() {
    }

    @Override
    protected void onResume() {
        // The background-to-foreground branch runs only when onFrontToBack had cleared
        // appOnForeground. Inside it, once the main page has been shown, a screen other than
        // SetGesturePwActivity either asks for the gesture password or, with no lock needed,
        // performs a pending scheme jump or reloads user info. Arriving from a notification tap
        // skips those steps once and clears that flag.
        super.onResume();
        onPause = false;
        // Example: after the screen turns off, onFrontToBack sets appOnForeground false; on the
        // next resume isAppChangeStatus(true) returns true. A normal resume after switching
        // between screens leaves it true and returns false.
        if (isAppChangeStatus(true)) {
            MyAppUtil.cancelAllNotification();
            onBackToFront();
            //进入到工作台==》 启动轮询服务
            if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
                // pv埋点
                WzsAnalysisHttpService.pv(getApplicationContext());
                PollingUtils.startPollingService(SoftBaseActivity.this);
                if (this instanceof SetGesturePwActivity) {
                } else {
                    // When the lock is needed, user info is not loaded here; it is loaded after
                    // the gesture screen returns RESULT_OK via GET_USER_INFO_CODE or
                    // JUMP_BY_SCHEME_CODE in onActivityResult.
                    if (LockUtil.needShowLock()) {
                        //从通知栏回到前台时不弹出手势页面
                        if (AppProcessControlUtil.clickNotifiBarMoveYzsToFront) {
                            AppProcessControlUtil.clickNotifiBarMoveYzsToFront = false;
                        } else {
                            goToCompareGesturePw();
                        }
                    } else {
                        if (AppProcessControlUtil.clickNotifiBarMoveYzsToFront) {
                            AppProcessControlUtil.clickNotifiBarMoveYzsToFront = false;
                        } else {
                            //进行判断：是不是应用自己的scheme跳转
                            if (AppProcessControlUtil.isSchemeJump()) {
                                AppProcessControlUtil.jumpByScheme();
                            } else {
                                // Captured immediately before the request so afterGetUserInfo can
                                // detect a change in the address setting.
                                lastAddressEnable = AddressUtil.enableAddress();
                                GetUserInfoService.getUserInfo(this, mHandler);
                            }
                        }
                    }
                }
            }
        }
        // Checked before visibility is set back to true, so onHideToVisible fires once per
        // pause-resume cycle.
        if (!isActivityVisible()) {
            onHideToVisible();
        }
        setActivityVisible(true);

        appOnForeground = true;
        LockUtil.setControlEnableLock(true);
        // Shake watching restarts on every resume because onPause always unregisters it.
        startWatchShake();
    }

    /**
     * 判断是否需要显示活动推广的弹窗
     *
     * @return
     */
    protected boolean isNeedShowActivityConfigPrompt() {
        // Reads the cached config file on every call. If the file is missing, empty or unparsable,
        // activityId stays empty and the result is false, though activityConfigBean keeps its
        // previous value. A deadLine of zero or less means no end time.
        String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
        String activityId = "";
        Activity topActivity = MyActivityManager.getActivityManager().getTopActivity();
        try {
            // activityconfig/activity-config.json文件
            byte[] contents = FileUtil.readFileFromStorage(this, "activityconfig/activity-config.json");
            if (contents != null && contents.length > 0) {
                // 存在activity-config.json文件
                activityConfigBean = CommonHttpService.parseActivityConfig(new JSONObject(new String(contents, "utf-8")));
                // activityId is taken only from a freshly parsed file, never from an earlier bean,
                // so a stale bean alone cannot make the prompt show.
                activityId = StringUtils.getNoneNullString(activityConfigBean.activityId);
            }
        } catch (Exception e) {
            LogUtil.i(getClass(), e);
        }
        // 查看是否自身可以进行弹窗,弹窗条件为在展示时间内， 是在工作台页面，userId和activityId都非空
        boolean config = System.currentTimeMillis() >= activityConfigBean.active_time
                && (activityConfigBean.deadLine <= 0 || System.currentTimeMillis() < activityConfigBean.deadLine)
                && !TextUtils.isEmpty(wzsUserId) && !TextUtils.isEmpty(activityId)
                && topActivity != null && !topActivity.isFinishing()
                && MySoftCommonDataManager.getInstance().isMainPageShowed() && !(topActivity instanceof SetGesturePwActivity);
        // The cache id is updated even when the other conditions fail, and
        // showActivityConfigPrompt relies on it being set by this call. The prompt also needs the
        // picture already in the image loader's disk cache, so it never waits on a download.
        activityConfigCacheId = wzsUserId + activityId;
        // 如果本地计算该用户是否还没点击过，该图片是否已经下载
        return !(boolean) SpfUtil.getValue(activityConfigCacheId, false) && DiskCacheUtils.findInCache(StringUtils.getNoneNullString(activityConfigBean.picUrl), MyApplication.getInstance().imageLoader.getDiskCache()) != null && config;
    }

    protected void showActivityConfigPrompt() {
        //  弹窗
        Activity topActivity = MyActivityManager.getActivityManager().getTopActivity();
        // Must follow a true isNeedShowActivityConfigPrompt, which fills activityConfigBean and
        // activityConfigCacheId. The dialog attaches to the top activity, and any earlier prompt
        // still showing is dismissed first.
        if (activityConfigPrompt != null && activityConfigPrompt.isShowing()) {
            activityConfigPrompt.dismiss();
        }
        activityConfigPrompt = new AlertDialog.Builder(topActivity, cn.com.fidolibrary.R.style.MyDialogStyle).create();
        activityConfigPrompt.show();
        activityConfigPrompt.getWindow().setContentView(R.layout.view_activity_config_prompt);
        RelativeLayout rootView = (RelativeLayout) activityConfigPrompt.findViewById(R.id.rootView);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = DensityUtils.screenWidth - 2 * DensityUtils.dip2px(30);
        // 高宽比为121：149
        layoutParams.height = (int) (layoutParams.width * 1.23) + DensityUtils.dip2px(80);
        rootView.setLayoutParams(layoutParams);
        ImageView pic = (ImageView) activityConfigPrompt.findViewById(R.id.pic);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pic.getLayoutParams();
        lp.width = DensityUtils.screenWidth - 2 * DensityUtils.dip2px(30);
        // 高宽比
        lp.height = (int) (layoutParams.width * 1.23);
        pic.setLayoutParams(lp);
        MyAppUtil.displayImageView(R.drawable.img_placeholder_top_radius, R.drawable.img_placeholder_top_radius, pic, activityConfigBean.picUrl, 0, false);
        // The bean is captured in a final local so the click handler keeps this promotion's data
        // even if a later call replaces activityConfigBean.
        final CommonHttpService.ActivityConfigBean configBean = activityConfigBean;
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", activityConfigCacheId);
                    json.put("title", configBean.description);
                    AnalysisUtil.eventTriggered("20000_99_01", AnalysisUtil.EventType.EVENT_TYPE_COUNT, json);
                } catch (Exception e) {
                }

                // Every exit marks the cache id as seen before anything else, so the promotion is
                // not offered again even if the jump or analytics step fails.
                SpfUtil.setValue(activityConfigCacheId, true);
                activityConfigPrompt.dismiss();
                //  点击完毕之后判断该不该跳转
                if (!TextUtils.isEmpty(configBean.openUrl)) {
                    if (configBean.shareType != ShareType.LIMIT.value()) {
                        ShareBean shareBean = MySoftDataManager.getInstance().getShareBean();
                        shareBean.setLogoUrl(StringUtils.getNoneNullString(configBean.picUrl));
                        shareBean.setTitle(StringUtils.getNoneNullString(configBean.title));
                        shareBean.setContent(StringUtils.getNoneNullString(configBean.description));
                        shareBean.setUrl(StringUtils.getNoneNullString(configBean.openUrl));
                    }
                    JumpParam jumpParam = new JumpParam(SoftBaseActivity.this, configBean.openUrl);
                    jumpParam.setShareType(configBean.shareType);
                    WebAppActivity.jumpToWebPage(jumpParam);
                }
                // The upgrade check is delayed 500 ms after the click, giving the web page launch
                // a head start; the close button and cancel paths call it immediately.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 调用升级接口
                        AppProcessControlUtil.callUpgradeInterface();
                    }
                }, 500);

            }
        });
        ImageView close = (ImageView) activityConfigPrompt.findViewById(R.id.close);
        // Example continued: with a 900 px dialog width, dis is (900 - 100) / 2 = 400 px,
        // converted to dp before being passed to enlargeClickRect as its first and third extents,
        // with 50 and 0 for the other two.
        float dis = (DensityUtils.screenWidth - 2 * DensityUtils.dip2px(30) - 100) / 2;
        ViewUtil.enlargeClickRect(close, DensityUtils.px2dip(dis), 50, DensityUtils.px2dip(dis), 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing with the button uses dismiss, which does not fire the cancel listener,
                // so the upgrade check is not triggered twice.
                SpfUtil.setValue(activityConfigCacheId, true);
                activityConfigPrompt.dismiss();
                AppProcessControlUtil.callUpgradeInterface();
            }
        });
        activityConfigPrompt.setCanceledOnTouchOutside(true);
        // Touching outside or pressing back cancels the dialog and takes the same path as the
        // close button: mark as seen, then run the upgrade check.
        activityConfigPrompt.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 设置cache对应的key，下次不再显示，取消后调用升级接口
                SpfUtil.setValue(activityConfigCacheId, true);
                AppProcessControlUtil.callUpgradeInterface();
            }
        });

    }


    @Override
    protected void onPause() {
        // Unregistering shake watching and clearing visibility here pairs with startWatchShake and
        // setActivityVisible(true) in onResume.
        super.onPause();
        stopWatchShake();
        setActivityVisible(false);
        onPause = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A registered QQ share listener gets every result first, whatever its request code. Then
        // RESULT_OK results for the app's request codes are dispatched, the shake panel sees all
        // results, and contact selection reports finish or cancel.
        LogUtil.i(getClass(), "onActivityResult...");
        /**分享的时候用*/
        QQShareHandler.BaseUiListener listener = MySoftDataManager.getInstance().getBaseUiListener();
        if (listener != null) {
            /** 将回调转交给QQ分享平台 */
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        // GET_ACTIVITY_CONFIG_REQUEST_CODE, GET_USER_INFO_CODE and JUMP_BY_SCHEME_CODE come from
        // the gesture screens started by showForcedGesturePrompt and goToCompareGesturePw;
        // PRIVACY_POLICY forwards to onBottomOkCallBack.
        if (resultCode == RESULT_OK) {
            if (requestCode == AppProcessControlUtil.GET_ACTIVITY_CONFIG_REQUEST_CODE) {
                CommonHttpService.getActivityConfig(this);
            } else if (requestCode == AppProcessControlUtil.GET_USER_INFO_CODE) {
                lastAddressEnable = AddressUtil.enableAddress();
                GetUserInfoService.getUserInfo(this, mHandler);
            } else if (requestCode == AppProcessControlUtil.JUMP_BY_SCHEME_CODE) {
                if (AppProcessControlUtil.isSchemeJump())
                    AppProcessControlUtil.jumpByScheme();
            } else if (requestCode == PRIVACY_POLICY) {
                onBottomOkCallBack();
            }
        }

        if (shakeFeedBackPanel != null) {
            shakeFeedBackPanel.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == CHHelper.REQUEST_CODE_CHOOSE_CONTACT) {
            if (CHHelper.getCHListener() == null) {
                // With no contact-selection listener the method returns here, so
                // super.onActivityResult is not reached for this request code.
                return;
            }
            if (resultCode == RESULT_OK) {
                CHHelper.getCHListener().onFinish();
            } else {
                CHHelper.getCHListener().onCancel();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onScreenOn() {
        LogUtil.i(getClass(), "屏幕点亮广播...ACTION_SCREEN_ON");
    }

    /**
     * Turning the screen off is treated as going to background, which is what lets the next
     * onResume detect a return to foreground.
     */
    public void onScreenOff() {
        LogUtil.i(getClass(), "屏幕关闭广播...ACTION_SCREEN_OFF");
        onFrontToBack();
    }

    public void onUserPresent() {
        LogUtil.i(getClass(), "屏幕解锁广播...ACTION_USER_PRESENT");
    }

    /**
     * 获取应用是否切换状态
     *
     * @param curAppOnForeground 当前界面前后台状态
     * @return true 发生前后台切换
     */
    public boolean isAppChangeStatus(boolean curAppOnForeground) {
        // Only a real change counts: stored false with argument true means background to
        // foreground, stored true with argument false means the reverse; equal values return
        // false.
        if (!appOnForeground && curAppOnForeground) {
            LogUtil.i(getClass(), "后台切换到前台");
            return true;
        } else if (appOnForeground && !curAppOnForeground) {
            LogUtil.i(getClass(), "前台切换到后台");
            return true;
        }
        return false;
    }


    /**
     * 后台切换到前台,开启轮训服务
     */
    public void onBackToFront() {
        // Starts only the workbench polling service, and only once the main page has been shown;
        // onResume starts the general polling service itself.
        LogUtil.i(getClass(), "onBackToFront...");
        if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
            PollingUtils.startWorkBenchPollingService(this);//开启轮训服务
        }
    }

    /**
     * 前台切换到后台,关闭轮询服务
     */
    public void onFrontToBack() {
        // Clears appOnForeground so the next onResume runs the return-to-foreground checks,
        // flushes analytics events, and, once the main page has been shown, records the gesture
        // timestamp when lock control is on and stops both polling services.
        LogUtil.i(getClass(), "onFrontToBack...");
        appOnForeground = false;
        AnalysisUtil.eventReport();
        if (MySoftCommonDataManager.getInstance().isMainPageShowed()) {
            if (LockUtil.isControlEnableLock()) {
                //store gesture time
                LockUtil.setGestureTimePoint();
            }
            PollingUtils.stopPollingService(this);//关闭轮训服务
            PollingUtils.stopWorkBenchPollingService(this);//关闭轮训服务
        }
    }


    @Override
    public Resources getResources() {
        // Every call resets the resources' configuration to defaults, which sets the font scale to
        // 1 so the system font size setting does not change the app's text; failures are ignored
        // and the resources are returned as they are.
        Resources res = super.getResources();
        // 禁止缩放字体的的代码
        try {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Returns null if called before onCreate has run initHandler.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 返回应用状态
     */
    public boolean appOnForeground() {
        return appOnForeground;
    }


    /**
     * Default id of the content frame that onBackPressedSupport searches for the active fragment;
     * subclasses that host fragments elsewhere override it.
     */
    protected int getContendId() {
        return R.id.linearlayout_container;
    }

    /**
     * Layout passed to super.setContentView in onCreate; an override must still contain every view
     * id looked up there, since those lookups are used without null checks.
     */
    protected int getDefaultRootViewId() {
        return R.layout.layout_include_title;
    }

    /**
     * 由子类初始化界面，在onCreate中调用
     */
    protected abstract void onCreateView(Bundle savedInstanceState);

    /**
     * 返回activity是否处于onPause状态
     */
    public boolean isOnPause() {
        // True from onPause until the next onResume.
        return onPause;
    }

    /**
     * 配置改变时调用，系统语言改变时切换应用语言
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the top activity reacts, so a language change switches and restarts the app once
        // rather than once per open screen.
        Activity activity = MyActivityManager.getActivityManager().getTopActivity();
        if (activity != this) {
            return;
        }
        Locale locale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = newConfig.getLocales().get(0);
        } else {
            locale = newConfig.locale;
        }

        LogUtil.i(getClass(), "new lang:" + locale.getLanguage() + " current app lang:" + MultiLangUtil.getCurrentAppLocale().getLanguage());

        // Example: last system language "zh", new language "en" and app language "zh" make both
        // flags true, so the language is switched and the app restarts. If the app language is
        // already "en" while the last system language was "zh", only sysLangChanged is true and
        // the app still restarts.
        boolean sysLangChanged = !locale.getLanguage().equals(MultiLangUtil.getLastSystemLocale().getLanguage());
        boolean appLangChanged = !locale.getLanguage().equals(MultiLangUtil.getCurrentAppLocale().getLanguage());

        if (sysLangChanged || appLangChanged) {
            MultiLangUtil.switchLang(getBaseContext());
        }

        // A system language change restarts from SplashActivity so every screen is rebuilt with
        // the new language; a change of the app language alone only switches the base context.
        if (sysLangChanged) {
            MultiLangUtil.appRestart(SoftBaseActivity.this, SplashActivity.class);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every activity gets its base context wrapped by MultiLangUtil.switchLang before
        // attachment, so its resources use the app's chosen language.
        super.attachBaseContext(MultiLangUtil.switchLang(newBase));
    }

    /**
     * Empty hook called from onActivityResult when the PRIVACY_POLICY request returns RESULT_OK.
     */
    public void onBottomOkCallBack() {

    }

}
