/*
 * Runs the app's main screen: a ViewPager of tab fragments (messages, micro apps, an optional
 * address book, mine) tied to a TabPageIndicator, plus the registration of content observers,
 * network and screen receivers, the IM event listener and the gray-mode listener. onCreate reads
 * the login parameter and registers observers; onCreateView builds the tabs, starts background
 * services and picks the landing page. Sessions opened with a login parameter locate the start
 * page at once. Other sessions go through the gesture-password check or a location-change
 * notification, which comes back through LocateByNotifOrMainPageSetObserver and is routed by
 * locateByNotificationOrMainPageSetting. Most observers only set flags that onHideToVisible
 * consumes, and onDestroy unregisters each one.
 */
package com.zalrevio.mobileplatform.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.entity.OnlineBean;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NetChangeObserver;
import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NetworkStateReceiver;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.gray.GrayListener;
import com.zalrevio.gray.GrayUtil;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.ThirdPartyServicesUtil;
import com.zalrevio.mobileplatform.adapter.MainFragmentAdapter;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.analysis.WzsAnalysisHttpService;
import com.zalrevio.mobileplatform.contact.entity.AD_RANGE;
import com.zalrevio.mobileplatform.contact.fragment.AddressBookFragment;
import com.zalrevio.mobileplatform.contact.http.AddressHttpService;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.mobileplatform.contact.util.MultiContactUtil;
import com.zalrevio.mobileplatform.file.util.TenantConfigUtil;
import com.zalrevio.mobileplatform.fragment.BaseFragment;
import com.zalrevio.mobileplatform.http.CommonHttpService;
import com.zalrevio.mobileplatform.im.entity.ImPushMsg;
import com.zalrevio.mobileplatform.im.util.ImEventListener;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.ImUserProviderUtil;
import com.zalrevio.mobileplatform.im.util.ResultCallback;
import com.zalrevio.mobileplatform.mine.AboutMineV3Fragment;
import com.zalrevio.mobileplatform.mine.MainPageSettingUtil;
import com.zalrevio.mobileplatform.mine.MultiLangUtil;
import com.zalrevio.mobileplatform.mine.RedDotUtil;
import com.zalrevio.mobileplatform.mine.activity.MainPageSettingActivity.SettingItemCode;
import com.zalrevio.mobileplatform.quick.activity.QuickEntryActivity;
import com.zalrevio.mobileplatform.receiver.ScreenActionReceiver;
import com.zalrevio.mobileplatform.service.PollingUtils;
import com.zalrevio.mobileplatform.service.UploadService;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.mobileplatform.work.fragment.WorkListV3Fragment;
import com.zalrevio.mobileplatform.work.http.MsgV3HttpService;
import com.zalrevio.mobileplatform.workbench.entity.GridBean;
import com.zalrevio.mobileplatform.workbench.fragment.MicroAppFragment;
import com.zalrevio.mobileplatform.workbench.util.WorkbenchJumpUtils;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.CrashUtil;
import com.zalrevio.util.NetWorkListener;
import com.zalrevio.util.SystemContactListener;
import com.zalrevio.weizhushou.R;
import com.viewpagerindicator.TabItemData;
import com.viewpagerindicator.TabItemView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.apache.cordova.MShake.ShakeHelper;

public class MainActivity extends SoftBaseActivity implements NetChangeObserver, ImEventListener, GrayListener {
	private final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Each ContentObserver below takes mHandler in its constructor, so its callbacks are delivered
	 * through that handler; all are unregistered and nulled in onDestroy.
	 */
	private SystemContactChangeObserver systemContactChangeObserver;
	private BadgeChangeObserver badgeChangeObserver;
	private PushObserver pushObserver;
	private LocateByNotifOrMainPageSetObserver locateByNotifOrMainPageSetObserver;
	private RedDotObserver mDotObserver;
	
	private NetworkStateReceiver networkStateReceiver;
	private ScreenActionReceiver screenActionReceiver;
	
	/**
	 * The list order fixes the page positions, so it must match the positions buildPageIndex
	 * assigns; both branch on AddressUtil.enableAddress().
	 */
	private List<Tab<? extends BaseFragment>> tabs = new ArrayList<>();
	private MainFragmentAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator tabIndicator;
	/**
	 * Tab名称和序号对应Map
	 */
	private HashMap<String, Integer> pageIndex = buildPageIndex();
	/**
	 * Non-null only when the launching intent carried a "loginParam" extra; isCreateByLogin()
	 * relies on this.
	 */
	private LoginParam loginParam;
	
	/**
	 * Pairs a tab's text and icon with the fragment class that MainFragmentAdapter receives;
	 * instance stays null until setInstance is called.
	 */
	static public class Tab<T extends BaseFragment> {
		private TabItemData tabItemData;
		private Class<T> mClass;
		private BaseFragment instance;
		
		public Tab(TabItemData tabItemData, Class<T> clss){
			this.tabItemData = tabItemData;
			this.mClass = clss;
		}
		
		/**
		 * Returns 0 when no TabItemData was given.
		 */
		public int getTitleId() {
			return tabItemData!= null ? tabItemData.textId : 0;
		}
		public int getIcon() {
			return tabItemData != null ? tabItemData.icon : 0;
		}
		/**
		 * Ignored when there is no TabItemData to update.
		 */
		public void setTitle(int title) {
			if(tabItemData != null){
				this.tabItemData.textId = title;
			}
		}
		public Class<T> getClassName() {
			return mClass;
		}
		public void setClass(Class<T> clss) {
			this.mClass = clss;
		}
		public BaseFragment getInstance() {
			return instance;
		}

		public void setInstance(BaseFragment instance) {
			this.instance = instance;
		}
		
	}

	/**
	 * Maps tab codes to pager positions. With the address book enabled, MINE is 3; without it,
	 * MINE is 2 and ADDRESS has no entry. OFTEN_USE is never in the map, so mainPageLocate handles
	 * it separately.
	 */
	private HashMap<String, Integer> buildPageIndex(){
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		if (AddressUtil.enableAddress()) {
			map.put(SettingItemCode.NEWS.value(), 0);
			map.put(SettingItemCode.MICRO_APP.value(), 1);
			map.put(SettingItemCode.ADDRESS.value(), 2);
			map.put(SettingItemCode.MINE.value(), 3);
		}else {
			map.put(SettingItemCode.NEWS.value(), 0);
			map.put(SettingItemCode.MICRO_APP.value(), 1);
			map.put(SettingItemCode.MINE.value(), 2);
		}
		return map;
	}

	private boolean isCreateByLogin() {
		return loginParam != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records whether this is a state restore before anything else runs; onCreateView skips
		// start-page location when it is true.
		createdRestore = savedInstanceState != null;
		//网络监听
		NetWorkListener.init();
		// Registered before super.onCreate, so a location-change notification is caught from this
		// point on.
		locateByNotifOrMainPageSetObserver = new LocateByNotifOrMainPageSetObserver();
		this.getContentResolver().registerContentObserver(ContentUrl.MAIN_PAGE_LOCATION_CHANGE,
				true, locateByNotifOrMainPageSetObserver);
		// 获取登录参数
		initLoginParam();
		// loginParam is already read here, so isCreateByLogin() answers correctly for everything
		// that runs from now on.
		super.onCreate(savedInstanceState);

		systemContactChangeObserver = new SystemContactChangeObserver();
		this.getContentResolver().registerContentObserver(ContentUrl.SYSTEM_CONTACT__LIST_CHANGED, true, systemContactChangeObserver);

		badgeChangeObserver = new BadgeChangeObserver();
		// Badge changes only raise isBadgeChanged; polling restarts later in onHideToVisible.
		this.getContentResolver().registerContentObserver(ContentUrl.BADGE_CHANGED, true, badgeChangeObserver);
		
		//推送通知Observer
		pushObserver = new PushObserver();
		this.getContentResolver().registerContentObserver(ContentUrl.PUSH_CHANGED, true, pushObserver);
		
		//一体化“我的”红点变化通知
		mDotObserver = new RedDotObserver(mHandler, new RedDotObserver.ActionListener() {
			@Override
			public void doAction() {
				updateMineRedDot();
			}
		});
		// Red-dot changes reach updateMineRedDot through the listener passed above.
		this.getContentResolver().registerContentObserver(ContentUrl.MINE_RED_DOT_CHANGED, true, mDotObserver);
		
		//网络状态变化广播接收器
		networkStateReceiver = new NetworkStateReceiver();
		// The receiver is registered and this activity is added as its observer; onDestroy removes
		// the observer before unregistering the receiver.
		networkStateReceiver.registerNetworkStateReceiver(this);
		networkStateReceiver.registerObserver(this);

		screenActionReceiver = new ScreenActionReceiver();
		screenActionReceiver.registerScreenActionReceiver(this);
		
		// Group events arrive in the onGroup* and other ImEventListener methods below until
		// onDestroy removes this listener.
		ImHelper.addImEventListener(this);

		//第三方服务
		ThirdPartyServicesUtil.initSpeechUtility();
		ThirdPartyServicesUtil.initCrashReport(MyApplication.getInstance().getApplicationContext());
	}

	/**
	 * Called only from onCreate; an intent delivered later through onNewIntent does not change
	 * loginParam.
	 */
	private void initLoginParam() {
		if (getIntent() != null){
			loginParam = getIntent().getParcelableExtra("loginParam");
		}
	}

	private ShakeHelper shakeHelper;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		// The layout must be set before initView looks up the pager and tab indicator.
		setContentView(R.layout.activity_main_v3);
		MySoftCommonDataManager.getInstance().setMainPageShowed(true);
		//灰度模式
		GrayUtil.addGrayListener(this);
		GrayUtil.getGrayFunctions();
		//租户信息
		TenantConfigUtil.INSTANCE.getTenantConfig();
		TenantConfigUtil.INSTANCE.clearAttachment();
		//获取地址簿配置
		AddressHttpService.getAdAuthSetting(this);
		//崩溃上报设置用户ID
		CrashUtil.setUserId();
		// 初始化推送
		ThirdPartyServicesUtil.initPushChannel(this);
		//发送token到环信
		ThirdPartyServicesUtil.sendTokenToHx();
		//轮询服务初始化
		PollingUtils.startPollingService(this, false);
		//工作台轮询服务初始化
		PollingUtils.startWorkBenchPollingService(this, false);
		//摇一摇反馈：通知当前页面弹出反馈面板
		shakeHelper = new ShakeHelper();
		// A shake notifies SHAKE_ENVENT_HAPPEN; whatever screen observes that URI reacts to it.
		shakeHelper.init(this, true, () -> getContentResolver().notifyChange(ContentUrl.SHAKE_ENVENT_HAPPEN, null));
		shakeHelper.startWatchShake();
		// Must run before mainPageLocate (which uses pager) and before the red-dot setup, because
		// getTab throws while tabIndicator is null.
		initView();

		// A restored activity keeps its current page and does not locate the start page again.
		if (!createdRestore){
			//首页定位
			if (isCreateByLogin()){
				mainPageLocate();
				if (isShowForcedGesturePrompt()){
					// The forced gesture prompt waits 500 ms; the activity config is fetched only
					// when that prompt is not shown.
					mHandler.postDelayed(() -> showForcedGesturePrompt(true), 500);
				}else{
					CommonHttpService.getActivityConfig(this);
				}
			}else{
				//需要立即显示手势密码时进行校验，否则通知首页定位
				if (AppProcessControlUtil.isLockNeedShowNoDelay()){
					// The result of this check arrives in onActivityResult, which then raises the
					// location-change notification.
					AppProcessControlUtil.loginedAndCheckGesturePw();
				}else{
					// Goes through the content URI, so locateByNotificationOrMainPageSetting runs
					// from LocateByNotifOrMainPageSetObserver.
					AppProcessControlUtil.notifyMainPageLocationChange(this);
				}
			}
		}

		//启动手机通讯录上传服务
		try {
			// Any exception from starting the upload service is swallowed, so it cannot stop the
			// rest of the setup.
			startService(new Intent(this, UploadService.class));
		} catch (Exception e) {
		}
		//清除消息提示
		MySoftDataManager.getInstance().clearMessageTip();
		//menuUtil监听的红点，通讯录
		MySoftDataManager.getInstance().setTipIdCache("");
		//一体化“我的”红点初始化
		initRedDotData();
		//初始化红点样式
		initMineBadgeStyle();
		// Runs after the flags and the badge layout above are set, so the first badge state
		// already reflects them.
		updateMineRedDot();
		//启动页配置获取
		YzsLaunchConfigService.getLaunchConfig();
		//统计pv
		WzsAnalysisHttpService.pv(getApplicationContext());
		AnalysisUtil.eventReport();
		// Both this call and imLogin do nothing unless the activity was opened with a login
		// parameter.
		initTenantImUserInfo(MySoftDataManager.getInstance().getContext());
		imLogin();
	}

	private void initTenantImUserInfo(Context context){
		if (isCreateByLogin()){
			ImUserProviderUtil.findImUserCollectionFromDb(context, false);
		}
	}

	private void imLogin(){
		if (isCreateByLogin() ){
			ImHelper.login(new ResultCallback() {
				@Override
				public void onSuccess() {
					// On success the conversation list is reloaded; login errors are ignored.
					ImHelper.getConversations();
				}

				@Override
				public void onError() {

				}
			});
		}
	}

	/**
	 * Switches to the messages tab, then opens the SSO page if a stored sn exists. For example, sn
	 * "abc" builds the open URL plus "?sn=abc". The sn is cleared before the jump, so a repeat
	 * call opens nothing.
	 */
	private void xiaoMiMessageThrough() {
		pager.setCurrentItem(pageIndex.get(SettingItemCode.NEWS.value()), false);
		if (!TextUtils.isEmpty(MySoftDataManager.getInstance().getSn())) {
			StringBuilder sb = new StringBuilder(Constant.getV3AddressURL("/api/sso/open"))
					.append("?sn=").append(MySoftDataManager.getInstance().getSn());
			MySoftDataManager.getInstance().setSn("");
			WebAppActivity.jumpToWebPage(new JumpParam(this, sb.toString()));
		}
	}

	/**
	 * Handles a pending IM push: on the messages tab it logs in and opens either a single chat
	 * (type 1) or a group chat (type 2).
	 */
	private void imMessageThrough() {
		pager.setCurrentItem(pageIndex.get(SettingItemCode.NEWS.value()), false);
		final ImPushMsg pushMsg = AppProcessControlUtil.getImPushMsg();
		if (pushMsg != null && ImHelper.enableIM()) {
			final EMMessage.ChatType chatType = pushMsg.chatType;
			ImHelper.login(new ResultCallback() {
				@Override
				public void onSuccess() {
					if (chatType == EMMessage.ChatType.Chat) {
						EaseUser easeUser = EaseUserUtils.getUserInfo(pushMsg.from);
						// Falls back to the sender id when no user info is cached.
						String fromNickName = (easeUser != null) ? easeUser.getNickname() : pushMsg.from;
						ImHelper.startConversationActivity(MainActivity.this, pushMsg.from, fromNickName, 1);
					} else if (chatType == EMMessage.ChatType.GroupChat) {
						EMGroup group = EMClient.getInstance().groupManager().getGroup(pushMsg.to);
						// An unknown group gets an empty title.
						ImHelper.startConversationActivity(MainActivity.this, pushMsg.to,
								group != null ? group.getGroupName() : "", 2);
					}
				}

				@Override
				public void onError() {

				}
			});
		}
		// The pending push is cleared whether or not a chat was opened, including when IM is
		// disabled.
		AppProcessControlUtil.setImPushMsg(null);
	}
	
	//首页定位
	private void mainPageLocate(){
		// Reads the saved start page code and falls back to NEWS when none is stored.
		String pageCode = (String) SpfUtil.getValue("page_code", "");
		if (TextUtils.isEmpty(pageCode)){
			pageCode = SettingItemCode.NEWS.value();
		}
		//系统提供的定位
		if (StringUtils.getNoneNullString(pageCode).equalsIgnoreCase(SettingItemCode.NEWS.value()) ||
				StringUtils.getNoneNullString(pageCode).equalsIgnoreCase(SettingItemCode.MICRO_APP.value()) ||
				StringUtils.getNoneNullString(pageCode).equalsIgnoreCase(SettingItemCode.ADDRESS.value()) ||
				StringUtils.getNoneNullString(pageCode).equalsIgnoreCase(SettingItemCode.MINE.value())){
			//如果地址簿隐藏，定位到消息首页
			if(StringUtils.getNoneNullString(pageCode).equalsIgnoreCase(SettingItemCode.ADDRESS.value())){
				// Example: a saved ADDRESS code with the address book hidden becomes NEWS, so the
				// pager goes to position 0.
				if (!AddressUtil.enableAddress()){
					pageCode = SettingItemCode.NEWS.value();
				}
			}
			pager.setCurrentItem(pageIndex.get(pageCode), false);
		} else if (StringUtils.getNoneNullString(pageCode).equalsIgnoreCase(SettingItemCode.OFTEN_USE.value())) {
			// OFTEN_USE has no tab: the pager shows messages and the quick-entry screen opens on
			// top.
			pager.setCurrentItem(pageIndex.get(SettingItemCode.NEWS.value()), false);
			startActivity(new Intent(this,QuickEntryActivity.class));
		} else {    //自建应用定位，轻应用和微应用
			ArrayList<GridBean> appList = new ArrayList<>();
			try {
				// A parse failure leaves the list empty, which ends in the messages tab below.
				appList = MainPageSettingUtil.parseAppListFromCacheForJumpPage(this);
			}catch (Exception e){}

			GridBean gridBeanLocate = null;
			for (GridBean gb : appList){
				// Only OnlineBean entries are matched, comparing app codes without regard to case;
				// the first match wins.
				if (gb.data != null && gb.data instanceof OnlineBean &&
						StringUtils.getNoneNullString(((OnlineBean)gb.data).getAppCode())
								.equalsIgnoreCase(pageCode)){
					gridBeanLocate = gb;
					break;
				}
			}
			//有对应应用
			if (gridBeanLocate != null){
				// A matching app shows the micro-app tab and then opens that app.
				pager.setCurrentItem(pageIndex.get(SettingItemCode.MICRO_APP.value()), false);
				WorkbenchJumpUtils.INSTANCE.appJumpPage(this, gridBeanLocate);
			}else{
				//没有这应用，定位到消息首页
				pager.setCurrentItem(pageIndex.get(SettingItemCode.NEWS.value()), false);
			}
		}
	}

	/**
	 * The protect flag is the inverse of isOpenAccountProtect(); the new-version and HMS flags are
	 * always set true here.
	 */
	private void initRedDotData() {
		if (RedDotUtil.getInstance().isOpenAccountProtect()) {
			RedDotUtil.getInstance().setBaseOnProtectFlag(false);
		} else {
			RedDotUtil.getInstance().setBaseOnProtectFlag(true);
		}
		RedDotUtil.getInstance().setBaseOnNewVersionFlag(true);
		RedDotUtil.getInstance().setBaseOnHMSFlag(true);
	}

	/**
	 * The null checks skip observers that were never created; receivers and listeners are released
	 * before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		GrayUtil.removeGrayListener(this);
		if (shakeHelper != null) {
			shakeHelper.clearWatchShake();
		}
		if (systemContactChangeObserver != null) {
			this.getContentResolver().unregisterContentObserver(systemContactChangeObserver);
			systemContactChangeObserver = null;
		}
		SystemContactListener.destroy();
		if (badgeChangeObserver != null) {
			this.getContentResolver().unregisterContentObserver(badgeChangeObserver);
			badgeChangeObserver = null;
		}
		if (pushObserver != null) {
			this.getContentResolver().unregisterContentObserver(pushObserver);
			pushObserver = null;
		}
		if (mDotObserver != null) {
			this.getContentResolver().unregisterContentObserver(mDotObserver);
			mDotObserver = null;
		}
		if (networkStateReceiver != null){
			networkStateReceiver.removeRegisterObserver(this);
			networkStateReceiver.unRegisterNetworkStateReceiver(this);
		}
		if (screenActionReceiver != null){
			screenActionReceiver.unRegisterScreenActionReceiver(this);
		}
		if (locateByNotifOrMainPageSetObserver != null) {
			this.getContentResolver().unregisterContentObserver(locateByNotifOrMainPageSetObserver);
			locateByNotifOrMainPageSetObserver = null;
		}
		NetWorkListener.destroy();
		NewHttpUtil.destroy();
		ImHelper.removeMessageListener(ImHelper.getEMMessageListener());
		ImHelper.removeImEventListener(this);

		super.onDestroy();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtil.i(getClass(), "onRestoreInstanceState...savedInstanceState=" + savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume marks the last login as successful and stores the current time in
		// milliseconds as the last-use time.
		AppProcessControlUtil.setLoginSuccessLast(true);
		SpfUtil.setValue("lastUseWzsTime", System.currentTimeMillis());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see the newest one; loginParam is
		// not re-read.
		setIntent(intent);
		LogUtil.i(getClass(),"onNewIntent...");
	}

	/**
	 * Forwards selection to the tab's fragment only once an instance has been set on the Tab.
	 */
	private void onTabSelected(int position){
		Tab<? extends BaseFragment> tab = tabs.get(position);
		BaseFragment fragment = tab.getInstance();
		if (fragment != null) {
			fragment.onFragmentSelected();
		}
	}
	
	@Override
	protected void onLeftButtonClick() {
		
	}
	
	@Override
	public void onBackPressedSupport() {
		// Back sends the whole task to the background instead of finishing the main screen.
		moveTaskToBack(true);
	}

	private void initView() {
		goneHeadView();
		// Tabs must be filled before the adapter is built from the same list.
		initTabResource();
		adapter = new MainFragmentAdapter(getSupportFragmentManager(), this, tabs);
		
		pager = (ViewPager) findViewById(com.zalrevio.common.R.id.pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				onTabSelected(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		pager.setAdapter(adapter);
		// With at most four tabs, a limit of 3 means every page stays within range of the current
		// one, so no tab fragment is torn down when switching tabs.
		pager.setOffscreenPageLimit(3);
		
		tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		// The indicator is bound only after the pager has its adapter.
		tabIndicator.setViewPager(pager);
	}

	/**
	 * Shows or hides the mine tab badge according to RedDotUtil; it returns early if the indicator
	 * has no tab at that position.
	 */
	private void updateMineRedDot() {
		TabItemView tab = getTab(pageIndex.get(SettingItemCode.MINE.value()));
		if(tab == null) {
			return;
		}
		if(RedDotUtil.getInstance().isMainActivityNeedShowRedDot()) {
			tab.setBadgeVisibility(View.VISIBLE);
		} else {
			tab.setBadgeVisibility(View.GONE);
		}
	}
	
	/*初始化一体化“我的”红点样式*/
	private void initMineBadgeStyle() {
		TabItemView tab = getTab(pageIndex.get(SettingItemCode.MINE.value()));
		if(tab == null) {
			return;
		}
		
		// Resizes the badge to 7 by 7 and shifts it by -2 on the top and right margins, with each
		// value passed through DensityUtils.dip2px.
		RelativeLayout.LayoutParams badgeLayoutParams = tab.getBadgeLayoutParams();
		//红点
		badgeLayoutParams.width = DensityUtils.dip2px(7);
		badgeLayoutParams.height = DensityUtils.dip2px(7);
		badgeLayoutParams.topMargin = DensityUtils.dip2px(-2);
		badgeLayoutParams.rightMargin = DensityUtils.dip2px(-2);
		
		tab.setBadgeLayoutParams(badgeLayoutParams);
	}

	/**
	 * Adds tabs in the order messages, micro apps, optional address book, mine, which is the order
	 * buildPageIndex numbers.
	 */
	private void initTabResource(){
		tabs.add(new Tab<WorkListV3Fragment>(generateTabItemData(R.string.tab_message, R.drawable.tabbar_msg), WorkListV3Fragment.class));
		
		tabs.add(new Tab<MicroAppFragment>(generateTabItemData(R.string.micro_app, R.drawable.tabbar_app), MicroAppFragment.class));
		
		if (AddressUtil.enableAddress()) {
			tabs.add(new Tab<AddressBookFragment>(generateTabItemData(R.string.contact_list, R.drawable.tabbar_contact), AddressBookFragment.class));
		}
		
		tabs.add(new Tab<AboutMineV3Fragment>(generateTabItemData(R.string.tab_mine, R.drawable.tabbar_mine), AboutMineV3Fragment.class));
	}
	
	private TabItemData generateTabItemData(int text, int icon){
		return new TabItemData(text, icon);
	}

	@Override
	public void handleMessage(Message msg) {
	}


	// 手机通讯录变化时延迟刷新通讯录列表
	private boolean isSystemContactChanged = false;
	/**
	 * Set by BadgeChangeObserver; onHideToVisible reads it and then clears it.
	 */
	private boolean isBadgeChanged = false;

	/**
	 * True when onCreate received a saved state.
	 */
	private boolean createdRestore = false;
	/**
	 * Throws until initView has bound the indicator.
	 */
	public TabItemView getTab(int position) {
		if (tabIndicator == null) {
			throw new IllegalStateException("TabPageIndicator has not been bound.");
		}
		return tabIndicator.getTab(position);
	}

	/**
	 * Looks the code up in pageIndex, so only codes present for the current address-book setting
	 * have a position.
	 */
	public int getTabIndex(String tabCode) {
		return pageIndex.get(tabCode);
	}

	@Override
	public void onNetworkConnect(NetWorkUtil.NetType netType) {
		LogUtil.i(getClass(), "onNetworkConnect...");
		try {
			startService(new Intent(this, UploadService.class));
		} catch (Exception e) {
		}
		if (isNetworkDisConnectBefore) {
			GetUserInfoService.getUserInfo(this, mHandler);
			isNetworkDisConnectBefore = false;
		}
	}

	private boolean isNetworkDisConnectBefore = false;
	@Override
	public void onNetworkDisConnect() {
		LogUtil.i(getClass(), "onNetworkDisConnect...");
		isNetworkDisConnectBefore = true;
	}

	@Override
	protected void onHideToVisible() {
		ImHelper.getConversations();
		if (isSystemContactChanged) {
			LogUtil.i(TAG, "系统联系人发生变化,重新获取一下最近联系人");
			// Reloads the recent and collected contacts with range BOTH, starting from 1, at the
			// normal address range.
			MultiContactUtil.getColloctOrRecentlyList(MySoftDataManager.getInstance().getContext(), 1,
					AD_RANGE.NORMAL.value(), MultiContactUtil.COLLCET_RECENTLY_RANGE.BOTH);
		}
		isSystemContactChanged = false;
		if (isBadgeChanged) {
			PollingUtils.startPollingService(this);
		}
		isBadgeChanged = false;
	}

	/**
	 * Ignores changes while the activity is finishing; otherwise it only raises the flag, so the
	 * contact reload waits for onHideToVisible.
	 */
	private class SystemContactChangeObserver extends ContentObserver
	{
		public SystemContactChangeObserver() {
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.i(TAG, "系统联系人发生变化,通知联系人界面，我的好友，手机通讯录页面");
			if(MainActivity.this.isFinishing()){
				return;
			}
			isSystemContactChanged = true;
		}
	}

	private class BadgeChangeObserver extends ContentObserver
	{
		public BadgeChangeObserver() {
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.i(TAG, "业务系统角标发生了变化。。。");
			if(MainActivity.this.isFinishing()){
				return;
			}
			isBadgeChanged = true;
		}
	}
	
	/**
	 * Unlike the other observers, this one acts at once by fetching the message list.
	 */
	private class PushObserver extends ContentObserver
	{
		public PushObserver() {
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.i(TAG, "小米推送消息来了..");
			if(MainActivity.this.isFinishing()){
				return;
			}
			MsgV3HttpService.getMessageList(MainActivity.this, null);
		}
	}

	/**
	 * Checks, in this order, a tapped push notification, a tapped IM notification, a scheme jump,
	 * and otherwise the saved start page. Only the first match runs, and each branch then calls
	 * jumpBySplashLookDetail.
	 */
	public void locateByNotificationOrMainPageSetting(){
		if (AppProcessControlUtil.isClickXiaoMiNotifiBar()){
			xiaoMiMessageThrough();
			AppProcessControlUtil.setClickXiaoMiNotifiBar(false);
			AppProcessControlUtil.jumpBySplashLookDetail(mHandler, true);
		}else if (AppProcessControlUtil.isClickImNotifiBar()){
			imMessageThrough();
			AppProcessControlUtil.setClickImNotifiBar(false);
			AppProcessControlUtil.jumpBySplashLookDetail(mHandler, true);
		}else if (AppProcessControlUtil.isSchemeJump()){
			AppProcessControlUtil.jumpByScheme();
			AppProcessControlUtil.jumpBySplashLookDetail(mHandler, true);
		}else{
			mainPageLocate();
			AppProcessControlUtil.jumpBySplashLookDetail(mHandler, true);
			// 500 ms after locating the start page, this records the current address-book setting
			// and refetches user info.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.lastAddressEnable = AddressUtil.enableAddress();
					GetUserInfoService.getUserInfo(MainActivity.this, mHandler);
				}
			}, 500);
		}
	}

	/**
	 * Raised through the MAIN_PAGE_LOCATION_CHANGE URI by notifyMainPageLocationChange and by
	 * outside senders.
	 */
	private class LocateByNotifOrMainPageSetObserver extends ContentObserver
	{
		public LocateByNotifOrMainPageSetObserver() {
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.i(TAG, "消息穿透或者首页设置定位..");
			if(MainActivity.this.isFinishing()){
				return;
			}

			//消息穿透、首页设置定位、DeepLink跳转
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					locateByNotificationOrMainPageSetting();
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful gesture-password check triggers location, and it goes through the same
		// URI as the observer above.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case AppProcessControlUtil.LOGINED_AND_CHECK_GESTURE_PW_CODE:
					AppProcessControlUtil.notifyMainPageLocationChange(this);
					break;
			}
		}
	}

	@Override
	public void onBackToFront() {
		super.onBackToFront();
	}

	@Override
	public void onFrontToBack() {
		super.onFrontToBack();
	}

	@Override
	public void onGroupDestroyed(String groupId) {
		ImHelper.getConversations();
	}

	/**
	 * Resyncs group info when the group name changes.
	 */
	@Override
	public void onGroupNameChange(final String groupId, final String newName) {
		//多客户端下某一端修改群名称，其他端需同步
		if (ImHelper.checkApiAvailable()) {
			// getGroupFromServer is a blocking server call in the Hyphenate SDK, so it runs off
			// the main thread. On failure the stack trace is printed and conversations are not
			// reloaded.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//同步服务器群信息
						EMClient.getInstance().groupManager().getGroupFromServer(groupId, false);
						ImHelper.getConversations();
					} catch (HyphenateException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onOwnerChanged(String groupId) {
		ImHelper.getConversations();
	}

	@Override
	public void onMemberJoined(String groupId, String member) {
	}

	@Override
	public void onMemberExited(String groupId, String member) {
	}

	@Override
	public void onSeekToMsg(String msgId) {
	}

	@Override
	public void onTopicChange(String groupId) {
		ImHelper.getConversations();
	}

	@Override
	public void onOperateChange(String groupId) {
	}

	@Override
	public void onClearRecord(String sessionId) {
	}

	@Override
	public void executeGray(boolean isSetGray, JSONArray grayFunctions) {
		// The gray-function list is checked as JSON text: when gray mode is on and the text lacks
		// "multi-language", the app is forced to Chinese.
		if (isSetGray && grayFunctions != null && !grayFunctions.toString().contains("multi-language")){
			if(MultiLangUtil.getCurrentAppLocale().getLanguage().equalsIgnoreCase(MultiLangUtil.ENUM_LANGUAGE.CHINESE.value())){
				//不用刷新
			}else{
				MultiLangUtil.setSelectLang(MultiLangUtil.ENUM_LANGUAGE.CHINESE);
				// Restarts into MainActivity only when the current locale language is not already
				// Chinese, so a Chinese session is left alone.
				MultiLangUtil.appRestart(this, MainActivity.class);
			}
		}
	}
}
