/*
 * Holds process-wide in-memory state shared across screens: contact lists, quick entries, devices,
 * messages and badges, search results, workbench data, country areas, share and SDK handles, and
 * several UI flags. getInstance creates one instance lazily, and this class never discards it.
 * Getters hand out the live objects, so callers read and edit shared state in place; setters swap
 * in a new reference that later getters return. exitLogin empties part of this state and stops
 * polling, and getModuleTipList derives per-app badge groups from the current message list.
 */
package com.zalrevio.mobileplatform;

import android.app.Activity;
import android.content.Context;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.db.entity.ImUserInfo;
import com.zalrevio.mobileplatform.contact.entity.LocalContact;
import com.zalrevio.mobileplatform.contact.entity.LocalSearchContact;
import com.zalrevio.mobileplatform.contact.entity.MultiTypeContact;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TenantRootAddress;
import com.zalrevio.mobileplatform.im.entity.ImMessage;
import com.zalrevio.mobileplatform.im.entity.ImPushMsg;
import com.zalrevio.mobileplatform.mine.entity.DeviceEntity;
import com.zalrevio.mobileplatform.mine.entity.MainPageSettingItem;
import com.zalrevio.mobileplatform.quick.entity.QuickEntryBean;
import com.zalrevio.mobileplatform.search.entity.SearchResultGroup;
import com.zalrevio.mobileplatform.service.PollingUtils;
import com.zalrevio.mobileplatform.share.util.QQShareHandler;
import com.zalrevio.mobileplatform.share.util.ShareBean;
import com.zalrevio.mobileplatform.work.entity.AppBadgeBean;
import com.zalrevio.mobileplatform.work.entity.AppCustomMenu;
import com.zalrevio.mobileplatform.work.entity.BaseMsgEntity;
import com.zalrevio.mobileplatform.work.entity.MessageGroup;
import com.zalrevio.mobileplatform.work.entity.MessageItem;
import com.zalrevio.mobileplatform.work.entity.MessageTip;
import com.zalrevio.mobileplatform.work.entity.TodoCenter;
import com.zalrevio.mobileplatform.workbench.entity.WBBean;
import com.zalrevio.mobileplatform.workbench.entity.WorkBenchConfig;
import com.zalrevio.mobileplatform.workbench.entity.WorkBenchTip;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalrevio.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySoftDataManager {
    /**
     * Set once by getInstance and never reset in this class; the static workbench getters read it
     * directly rather than through getInstance.
     */
    private static MySoftDataManager instance = null;
    /**
     * Filled through setContext; CountryAreaUtil opens its assets through it and exitLogin hands
     * it to PollingUtils, so it has to be set before either of those runs.
     */
    private Context mContext;

    private MySoftDataManager() {
    }

    private ArrayList<TenantRootAddress> tenantRootAddress = new ArrayList<>();

    // 用户偏好 联系人
    private ArrayList<MultiTypeContact> rencentContacts = new ArrayList<>();

    //用户收藏 联系人
    private ArrayList<MultiTypeContact> collectContacts = new ArrayList<>();

    //IM 联系人
    private ArrayList<MultiTypeContact> imRencentContacts = new ArrayList<>();

    private ArrayList<MultiTypeContact> imCollectContacts = new ArrayList<>();

    private ArrayList<SubContact> rencentServerContacts = new ArrayList<>();

    private ArrayList<SubContact> collectServerContacts = new ArrayList<>();

    private ArrayList<LocalContact> rencentLocalContacts = new ArrayList<>();

    private ArrayList<LocalContact> collectLocalContacts = new ArrayList<>();

    private ArrayList<LocalSearchContact> systemContactsForSearch = new ArrayList<>();

    /**
     * Kept as one object: there is no setter, and clearMessageTip blanks its fields in place, so
     * references held elsewhere see the cleared values.
     */
    private MessageTip messageTip = new MessageTip();
    /**
     * Separate from messageTip's own id; neither clearMessageTip nor exitLogin resets it.
     */
    private String tipIdCache = "";

    private ArrayList<QuickEntryBean> allQuickEntry = new ArrayList<>();

    private ArrayList<QuickEntryBean> myQuickEntry = new ArrayList<>();

    private ArrayList<DeviceEntity> deviceList = new ArrayList<>();

    /**
     * No setter, so share data is changed on this single object obtained from getShareBean.
     */
    private ShareBean shareBean = new ShareBean();

    private TodoCenter todoCenter = new TodoCenter();

    //自定义菜单的列表
    private ArrayList<AppCustomMenu> customMenus = new ArrayList<>();

    /**
     * Two independent flags with plain accessors; exitLogin does not reset them.
     */
    private boolean clickXiaoMiNotifiBar = false, clickImNotifiBar = false;
    private ImPushMsg imPushMsg;

    /**
     * Only a getter exists, so the menu list is filled in place; exitLogin empties it on logout.
     */
    public ArrayList<AppCustomMenu> getCustomMenus() {
        return customMenus;
    }

    private String mySoftCloudUrl = "";

    public String getMySoftCloudUrl() {
        return mySoftCloudUrl;
    }

    public void setMySoftCloudUrl(String mySoftCloudUrl) {
        this.mySoftCloudUrl = mySoftCloudUrl;
        // Also forwards the address to the common data manager as its V3 address, so both managers
        // report the same value after this call; assigning the field alone would not update the
        // other one.
        MySoftCommonDataManager.getInstance().setWzsV3Address(mySoftCloudUrl);
    }

    private String sn = "";

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }


    public ImPushMsg getImPushMsg() {
        return imPushMsg;
    }

    public void setImPushMsg(ImPushMsg imPushMsg) {
        this.imPushMsg = imPushMsg;
    }

    public boolean isClickImNotifiBar() {
        return clickImNotifiBar;
    }

    public void setClickImNotifiBar(boolean clickImNotifiBar) {
        this.clickImNotifiBar = clickImNotifiBar;
    }

    public boolean isClickXiaoMiNotifiBar() {
        return clickXiaoMiNotifiBar;
    }

    public void setClickXiaoMiNotifiBar(boolean clickXiaoMiNotifiBar) {
        this.clickXiaoMiNotifiBar = clickXiaoMiNotifiBar;
    }

    public ArrayList<MainPageSettingItem> getMainPageSettings() {
        return mainPageSettings;
    }

    /**
     * 首页设置
     */
    private ArrayList<MainPageSettingItem> mainPageSettings = new ArrayList<>();

    private QQShareHandler.BaseUiListener baseUiListener = null;

    public QQShareHandler.BaseUiListener getBaseUiListener() {
        return baseUiListener;
    }

    public void setBaseUiListener(QQShareHandler.BaseUiListener baseUiListener) {
        this.baseUiListener = baseUiListener;
    }

    private IWXAPI iWXAPI = null;

    public IWXAPI getIWXAPI() {
        return iWXAPI;
    }

    public void setIWXAPI(IWXAPI iWXAPI) {
        this.iWXAPI = iWXAPI;
    }

    public ShareBean getShareBean() {
        return shareBean;
    }

    /**
     * The null check and the creation run under the class lock, so two threads cannot each build
     * an instance. By the time instance is read after the block, this thread has either created it
     * or seen it under the lock.
     */
    public static MySoftDataManager getInstance() {

        synchronized (MySoftDataManager.class) {
            if (instance == null) {
                instance = new MySoftDataManager();
            }
        }
        return instance;
    }

    public TodoCenter getTodoCenter() {
        return todoCenter;
    }

    public void setTodoCenter(TodoCenter todoCenter) {
        this.todoCenter = todoCenter;
    }

    public ArrayList<QuickEntryBean> getMyQuickEntry() {
        return myQuickEntry;
    }

    public void setMyQuickEntry(ArrayList<QuickEntryBean> myQuickEntry) {
        // Replaces the reference, so the list passed here is the one that exitLogin later clears
        // and that getMyQuickEntry returns.
        this.myQuickEntry = myQuickEntry;
    }


    public ArrayList<QuickEntryBean> getAllQuickEntry() {
        return allQuickEntry;
    }

    public void setAllQuickEntry(ArrayList<QuickEntryBean> allQuickEntry) {
        this.allQuickEntry = allQuickEntry;
    }

    /**
     * Only the tip's id and content are blanked; tipIdCache keeps its value.
     */
    public void clearMessageTip() {
        getMessageTip().setTipId("");
        getMessageTip().setTipContent("");
    }

    public String getTipIdCache() {
        return tipIdCache;
    }

    public void setTipIdCache(String tipIdCache) {
        this.tipIdCache = tipIdCache;
    }

    public MessageTip getMessageTip() {
        return messageTip;
    }

    public ArrayList<LocalSearchContact> getSystemContactsForSearch() {
        return systemContactsForSearch;
    }

    public ArrayList<DeviceEntity> getDeviceList() {
        return deviceList;
    }

    public void setSystemContactsForSearch(ArrayList<LocalSearchContact> systemContactsForSearch) {
        this.systemContactsForSearch = systemContactsForSearch;
    }

    public ArrayList<MultiTypeContact> getImRencentContacts() {
        return imRencentContacts;
    }

    public void setImRencentContacts(ArrayList<MultiTypeContact> rencentIMContacts) {
        this.imRencentContacts = rencentIMContacts;
    }

    public ArrayList<MultiTypeContact> getImCollectContacts() {
        return imCollectContacts;
    }

    public void setImCollectContacts(ArrayList<MultiTypeContact> imCollectContacts) {
        this.imCollectContacts = imCollectContacts;
    }

    public ArrayList<MultiTypeContact> getCollectContacts() {
        return collectContacts;
    }

    public void setCollectContacts(ArrayList<MultiTypeContact> collectContacts) {
        this.collectContacts = collectContacts;
    }

    public ArrayList<MultiTypeContact> getRencentContacts() {
        return rencentContacts;
    }

    public void setRencentContacts(ArrayList<MultiTypeContact> favoriteContacts) {
        this.rencentContacts = favoriteContacts;
    }

    public ArrayList<SubContact> getRencentServerContacts() {
        return rencentServerContacts;
    }

    public void setRencentServerContacts(ArrayList<SubContact> rencentServerContacts) {
        this.rencentServerContacts = rencentServerContacts;
    }

    public ArrayList<SubContact> getCollectServerContacts() {
        return collectServerContacts;
    }

    public void setCollectServerContacts(ArrayList<SubContact> collectServerContacts) {
        this.collectServerContacts = collectServerContacts;
    }

    public ArrayList<LocalContact> getRencentLocalContacts() {
        return rencentLocalContacts;
    }

    public void setRencentLocalContacts(ArrayList<LocalContact> rencentLocalContacts) {
        this.rencentLocalContacts = rencentLocalContacts;
    }

    public ArrayList<LocalContact> getCollectLocalContacts() {
        return collectLocalContacts;
    }

    public void setCollectLocalContacts(ArrayList<LocalContact> collectLocalContacts) {
        this.collectLocalContacts = collectLocalContacts;
    }

    private ArrayList<MessageItem> msgList = new ArrayList<>();

    private HashMap<String, AppBadgeBean> badgeMap = new HashMap<>();

    private int needGetBadge = 0;

    private ArrayList<ImMessage> imSingleMsgList = new ArrayList<>();
    private ArrayList<ImMessage> imWorkGroupMsgList = new ArrayList<>();
    private SearchResultGroup searchSingleGroup = new SearchResultGroup();


    public ArrayList<MessageItem> getMsgList() {
        return msgList;
    }

    public void setMsgList(ArrayList<MessageItem> msgList) {
        this.msgList = msgList;
    }

    public HashMap<String, AppBadgeBean> getBadgeMap() {
        return badgeMap;
    }

    public void setBadgeMap(HashMap<String, AppBadgeBean> badgeMap) {
        this.badgeMap = badgeMap;
    }

    public int getNeedGetBadge() {
        return needGetBadge;
    }

    public void setNeedGetBadge(int needGetBadge) {
        this.needGetBadge = needGetBadge;
    }

    public ArrayList<ImMessage> getImSingleMsgList() {
        return imSingleMsgList;
    }

    public ArrayList<ImMessage> getImWorkGroupMsgList() {
        return imWorkGroupMsgList;
    }

    public SearchResultGroup getSearchSingleGroup() {
        return searchSingleGroup;
    }

    public void setSearchSingleGroup(SearchResultGroup searchSingleGroup) {
        this.searchSingleGroup = searchSingleGroup;
    }

    public ArrayList<TenantRootAddress> getTenantRootAddress() {
        return tenantRootAddress;
    }

    public void setTenantRootAddress(ArrayList<TenantRootAddress> tenantRootAddress) {
        this.tenantRootAddress = tenantRootAddress;
    }

    private ArrayList<SearchResultGroup> searchResult = new ArrayList<>();

    public ArrayList<SearchResultGroup> getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(ArrayList<SearchResultGroup> searchResult) {
        this.searchResult = searchResult;
    }

    //安全锁标识
    //显示强制手势密码的提示
    public boolean isShowingForcedGesturePrompt = false;

    public boolean isShowingForcedGesturePrompt() {
        return isShowingForcedGesturePrompt;
    }

    public void setIsShowingForcedGesturePrompt(boolean img) {
        this.isShowingForcedGesturePrompt = img;
    }

    //显示强制应用保护的提示
    public boolean isShowingForcedProtectPrompt = false;

    public boolean isShowingForcedProtectPrompt() {
        return isShowingForcedProtectPrompt;
    }

    public void setShowingForcedProtectPrompt(boolean img) {
        this.isShowingForcedProtectPrompt = img;
    }

    public Activity forcedProtectBackActivity = null;

    //全局 国家或地区  区号数据 【名称+区号】
    private ArrayList<CountryArea> countryAreas = new ArrayList<>();

    /**
     * Only a getter exists: CountryAreaUtil fills and clears this list in place under its own
     * class lock, and exitLogin leaves it alone, so the cached entries survive a logout.
     */
    public ArrayList<CountryArea> getCountryAreas() {
        return countryAreas;
    }

    public ArrayList<WBBean> getWorkBenchData() {
        return workBenchData;
    }

    /**
     * Static unlike the other getters, and reads the instance field directly, so getInstance must
     * have run at least once before this is called.
     */
    public static WorkBenchTip getWorkBenchTip() {
        return instance.workBenchTip;
    }

    /**
     * Same precondition as getWorkBenchTip: the instance must already exist.
     */
    public static WorkBenchConfig getWorkBenchConfig() {
        return instance.workBenchConfig;
    }

    //工作台的数据
    private ArrayList<WBBean> workBenchData = new ArrayList<>();
    //工作台的提示数据
    private WorkBenchTip workBenchTip = new WorkBenchTip();
    //工作台的应用配置
    private WorkBenchConfig workBenchConfig = new WorkBenchConfig();

    /**
     * Lists are cleared in place rather than replaced, so screens holding references see them
     * empty. The message list, badges, IM message lists, search results, tenant IM users, message
     * details, country areas and the flags are left as they are.
     */
    public void exitLogin() {
        //清数据 setMainPageShowed
        MySoftCommonDataManager.getInstance().setMainPageShowed(false);
        // Each null check covers a reference a setter may have replaced with null, since clearing
        // a null list would throw.
        if (getWorkBenchData() != null) {
            getWorkBenchData().clear();
        }
        if (getTenantRootAddress() != null) {
            getTenantRootAddress().clear();
        }
        if (getCollectContacts() != null) {
            getCollectContacts().clear();
        }

        if (getImRencentContacts() != null) {
            getImRencentContacts().clear();
        }

        if (getImCollectContacts() != null) {
            getImCollectContacts().clear();
        }

        if (getSystemContactsForSearch() != null) {
            getSystemContactsForSearch().clear();
        }

        if (getAllQuickEntry() != null) {
            getAllQuickEntry().clear();
        }

        if (getMyQuickEntry() != null) {
            getMyQuickEntry().clear();
        }

        if (getDeviceList() != null) {
            getDeviceList().clear();
        }

        if (getCollectLocalContacts() != null) {
            getCollectLocalContacts().clear();
        }

        if (getMainPageSettings() != null) {
            getMainPageSettings().clear();
        }

        if(getCollectServerContacts() != null){
            getCollectServerContacts().clear();
        }

        if(getRencentContacts() != null){
            getRencentContacts().clear();
        }

        if(getRencentLocalContacts() != null){
            getRencentLocalContacts().clear();
        }

        if(getRencentServerContacts() != null){
            getRencentServerContacts().clear();
        }

        if(getCustomMenus() != null){
            getCustomMenus().clear();
        }
        // Stops the polling service, passing the context given to setContext; it runs after the
        // caches have been emptied.
        PollingUtils.stopPollingService(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    // app启动接口,只需要调用一次
    private boolean appStartAlreadyCallUpgrade = false;
    /**
     * Lets callers check and record the once-only start call noted above; the flag lives only in
     * memory, so a new process starts with it false.
     */
    public boolean isAppStartAlreadyCallUpgrade() {
        return appStartAlreadyCallUpgrade;
    }

    public void setAppStartAlreadyCallUpgrade(boolean appStartAlreadyCallUpgrade) {
        this.appStartAlreadyCallUpgrade = appStartAlreadyCallUpgrade;
    }

    /**
     * The public field and getTenantImUser return the same list, and exitLogin does not empty it.
     */
    public List<ImUserInfo> tenantImUser = new ArrayList<>();

    public List<ImUserInfo> getTenantImUser() {
        return tenantImUser;
    }

    /**
     * Final, so the list object never changes and callers work only on its contents; exitLogin
     * does not empty it.
     */
    final ArrayList<BaseMsgEntity> msgDetails = new ArrayList<BaseMsgEntity>();

    public ArrayList<BaseMsgEntity> getMsgDetails() {
        return msgDetails;
    }

    /**
     * 各应用角标，发给第三方应用SDK：取自当前的消息列表
     */
    private final ArrayList<MessageGroup> moduleTipList = new ArrayList<>();

    /**
     * Rebuilds the same final list on each call, so a list returned earlier changes under its
     * holder when this runs again. Each message item becomes one group, in the same order,
     * carrying its app code, its count as the badge, and its last-message time in epoch
     * milliseconds.
     */
    public ArrayList<MessageGroup> getModuleTipList() {
        moduleTipList.clear();
        // A new formatter on each call, since SimpleDateFormat keeps mutable parse state; the text
        // returned by DateUtil.preProcessTime is parsed against this pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (MessageItem item : getMsgList()) {
            MessageGroup group = new MessageGroup();
            group.setAppId(item.getApp_code());
            try {
                // Any exception from preprocessing or parsing is swallowed, so that group keeps
                // the time it was constructed with but still gets its badge and is added.
                group.setTime(format.parse(DateUtil.preProcessTime(item.getLast_msg_time())).getTime());
            } catch (Exception e) {
            }
            group.setBadge(item.getCount());
            moduleTipList.add(group);
        }
        return moduleTipList;
    }
}
