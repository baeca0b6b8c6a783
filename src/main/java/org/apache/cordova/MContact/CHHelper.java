/*
 * Holds one process-wide contact-selection session as a lazily created singleton, with its state
 * reached through static methods. A caller runs init with a back activity, parameters and a
 * listener, and then jumpToChoose starts the chooser for a result. Each picked contact goes
 * through selectContact. In multi-select mode it is toggled in the shared selection list. In
 * single-select mode it is stored and the activity stack is unwound back to the caller. The list
 * keeps non-person entries (departments or groups) at its front, counted by
 * currentAddDeptPosition, and most changes broadcast CHOOSE_PER_CHANGE so observers can refresh.
 * releaseSource puts every field back to its constructor state.
 */
package org.apache.cordova.MContact;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.contact.activity.ChooseUserActivity;
import com.zalrevio.mobileplatform.contact.entity.ADD_STATUS;
import com.zalrevio.mobileplatform.contact.entity.AD_RANGE;
import com.zalrevio.mobileplatform.contact.entity.CHListener;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TypeContact;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.search.entity.SearchResultContact;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 选择联系人 帮助类
 */
public class CHHelper {
    /**
     * Created once under the class lock in getInstance and never reset, so every static method
     * works on the same state.
     */
    private static CHHelper instance;
    /**
     * Passed to startActivityForResult in jumpToChoose so the back activity can tell the chooser's
     * result apart from others.
     */
    public static final int REQUEST_CODE_CHOOSE_CONTACT = 94;
    public static final int INVALID_LIMIT = 0;//无效限制人数
    /**
     * Non-person entries occupy indices 0 to currentAddDeptPosition-1, and persons follow them in
     * the order they were added.
     */
    private ArrayList<SubContact> contact;
    private Activity backActivity;//退回该Activity
    private TypeContact typeContact;//选中的联系人

    /**
     * Counts the non-person entries in contact and also serves as the insert index for the next
     * one; with 2 groups and 3 people, a new group goes to index 2 and the count becomes 3.
     */
    private int currentAddDeptPosition;//选择联系人中 当前添加部门或群的位置
    private CHListener chListener;

    private CHParam chParam;
    /**
     * Read by containInJoin when the parameters disable joined users; cleared only in
     * releaseSource and filled by callers through getJoinMember.
     */
    private ArrayList<DetailUserInfo> joinMember;//群中成员

    private CHHelper() {
        contact = new ArrayList<>();
        joinMember = new ArrayList<>();
        currentAddDeptPosition = 0;
    }

    /**
     * Locking on the class object lets concurrent first calls create only one instance; every
     * later call still takes the lock.
     */
    public static CHHelper getInstance() {
        synchronized (CHHelper.class) {
            if (instance == null) {
                instance = new CHHelper();
            }
            return instance;
        }
    }

    /**
     * Returns 0 when no parameters are set, and addChoose treats 0 as no limit, the same as
     * INVALID_LIMIT.
     */
    private static int getMaxLimit() {
        if (getInstance().chParam != null) {
            return getInstance().chParam.getMax();
        }
        return 0;
    }

    /**
     * Falls back to the localized default limit text when there are no parameters or their tip is
     * empty.
     */
    public static String getLimitTip() {
        if (getInstance().chParam != null && !TextUtils.isEmpty(getInstance().chParam.getLimitTip())) {
            return getInstance().chParam.getLimitTip();
        }
        return MySoftDataManager.getInstance().getContext().getString(R.string.plugin_user_count_limit);
    }

    /**
     * 设置 回调事件
     */
    public static void setCHListener(CHListener chListener) {
        getInstance().chListener = chListener;
    }

    /**
     * 初始化工作
     *
     * @param backActivity 返回Activity
     */
    public static void init(Activity backActivity, CHParam chParam, CHListener chListener) {
        setBackActivity(backActivity);
        setCHListener(chListener);
        getInstance().chParam = chParam;
    }

    /**
     * Resets the session to the constructor's state; clearContacts also sends a CHOOSE_PER_CHANGE
     * notification.
     */
    public static void releaseSource() {
        getInstance().joinMember.clear();
        clearContacts();
        getInstance().typeContact = null;
        setBackActivity(null);
        getInstance().currentAddDeptPosition = 0;
        setCHListener(null);
        getInstance().chParam = null;
    }

    /**
     * 跳转至选择联系人
     */
    public static void jumpToChoose() {
        // Launches only when a live back activity and parameters exist, and otherwise does
        // nothing, so init must run first; the parameters travel as the "choose_param" extra that
        // defaultCHParam reads back.
        if (getInstance().backActivity != null && !getInstance().backActivity.isFinishing()&& getInstance().chParam != null) {
            Intent intent=new Intent(getInstance().backActivity,ChooseUserActivity.class);
            intent.putExtra("choose_param",getInstance().chParam);
            getInstance().backActivity.startActivityForResult(intent,REQUEST_CODE_CHOOSE_CONTACT);
        }
    }

    /**
     * 获取选择联系人
     */
    public static ArrayList<SubContact> getContact() {
        // Returns the live list, so a caller that adds or removes directly bypasses the department
        // counter.
        return getInstance().contact;
    }

    /**
     * 返回指定的Activity
     */
    public static void goBack() {
        // Walks the activity stack from the top down, finishing each activity until backActivity
        // is reached. The one directly above backActivity gets RESULT_OK first. For a stack
        // [A(back), B, C]: C is finished, then B is set to RESULT_OK and finished, then A stops
        // the loop. It does nothing without a back activity or a stack.
        if (getInstance().backActivity != null) {
            Stack<Activity> activities = MyActivityManager.getActivityManager().getActivities();
            if (activities != null) {
                for (int i = activities.size() - 1; i >= 0; i--) {
                    Activity currentActivity = activities.get(i);
                    Activity lastActivity = null;
                    if ((i - 1) >= 0) {
                        lastActivity = activities.get(i - 1);
                    }
                    if (currentActivity != null && currentActivity == getInstance().backActivity) {//当前节点
                        break;
                    }
                    if (lastActivity != null && lastActivity == getInstance().backActivity) {//上一节点
                        currentActivity.setResult(Activity.RESULT_OK);
                    }
                    currentActivity.finish();
                }
                return;
            }
        }
    }

    public static void setBackActivity(Activity backActivity) {
        getInstance().backActivity = backActivity;
    }

    public static Activity getBackActivity() {
        return getInstance().backActivity;
    }

    /**
     * 获取选择联系人中 部门数目
     */
    public static int getDeptCount() {
        return getInstance().currentAddDeptPosition;
    }

    /**
     * 移除选择
     *
     * @param choose
     */
    public static void removeChoose(SubContact choose,boolean notifyContentObserver) {
        try{
            // The count is decremented only for a present non-person entry, which keeps it equal
            // to the number of non-person entries; contains and remove use equals, so an equal but
            // distinct object also matches.
            if (getContact().contains(choose)) {
                if (!choose.isPerson()) {
                    getInstance().currentAddDeptPosition--;
                }
            }
            getContact().remove(choose);
            if(notifyContentObserver) {
                // Any exception from removal or notification is caught and ignored.
                MySoftDataManager.getInstance().getContext().getContentResolver().notifyChange(ContentUrl.CHOOSE_PER_CHANGE, null);
            }
        }catch (Exception e){

        }
    }

    /**
     * 移除选择
     *
     * @param choose
     */
    public static void removeChoose(SubContact choose) {
        removeChoose(choose,true);
    }

    /**
     * 添加选择
     *
     * @param choose
     */
    public static void addChoose(SubContact choose) {
        addChoose(choose,true);
    }

    /**
     * 添加选择
     *
     * @param choose
     */
    public static ADD_STATUS addChoose(SubContact choose,boolean notifyContentObserver) {
        // The duplicate check comes before the limit check, so adding an existing entry at the
        // limit reports EXIST, not OVER_LIMIT.
        if (getContact().contains(choose)) {//已经存在
            return ADD_STATUS.EXIST;
        }
        //限制数目 && (已经到限制人数)
        if (getMaxLimit() > 0 && (getContact().size() == getMaxLimit())) {
            ToastUtil.showToastDefault(CHHelper.getLimitTip());
            return ADD_STATUS.OVER_LIMIT;
        }
        // Persons are appended at the end, and non-persons are inserted right after the existing
        // non-persons.
        if (choose.isPerson()) {
            getContact().add(choose);
        } else {
            getContact().add(getInstance().currentAddDeptPosition, choose);
            getInstance().currentAddDeptPosition++;
        }
        if(notifyContentObserver) {
            MySoftDataManager.getInstance().getContext().getContentResolver().notifyChange(ContentUrl.CHOOSE_PER_CHANGE, null);
        }
        return ADD_STATUS.SUCCESS;
    }

    /**
     *
     * 是否在选择的联系人集合中
     * @param choose
     */
    public static boolean containInSearch(SearchResultContact choose){
        boolean isContains=false;
        // Returns false for a null search result, an empty id or an empty selection; otherwise it
        // matches user ids ignoring case.
        if(choose == null || TextUtils.isEmpty(choose.getWzsUserId()) || ListUtil.isEmpty(CHHelper.getContact())){
            return isContains;
        }
        for(int i=0;i<CHHelper.getContact().size();i++){
            SubContact subContact=CHHelper.getContact().get(i);
            if(subContact != null && choose.getWzsUserId().equalsIgnoreCase(subContact.getWzsUserId())){
                isContains=true;
                break;
            }
        }
        return isContains;
    }

    /**
     *
     * 是否在选择的联系人集合中
     * @param conversationCreate
     */
    public static boolean containInCreateDiscuss(DetailUserInfo conversationCreate){
        return containSubContact(conversationCreate) != null;
    }

    public static SubContact containSubContact(DetailUserInfo detailUserInfo){
        // Returns the first selected entry whose user id matches case-insensitively, or null when
        // there is no match or the input or selection is empty.
        if(detailUserInfo == null || TextUtils.isEmpty(detailUserInfo.wzsUserId) || ListUtil.isEmpty(CHHelper.getContact())){
            return null;
        }
        for(int i=0;i<CHHelper.getContact().size();i++){
            SubContact subContact=CHHelper.getContact().get(i);
            if(subContact != null && detailUserInfo.wzsUserId.equalsIgnoreCase(subContact.getWzsUserId())){
                return subContact;
            }
        }
        return null;
    }

    /**
     * 群中人员
     */
    public static ArrayList<DetailUserInfo> getJoinMember(){
        return getInstance().joinMember;
    }

    /**
     *
     * 是否在该群中
     * @param wzsUserId
     */
    public static boolean containInJoin(String wzsUserId){
        // Matches group members by user id ignoring case and skips null members.
        for (DetailUserInfo detailUserInfo : getJoinMember()) {
            if (detailUserInfo != null) {
                if(StringUtils.getNoneNullString(detailUserInfo.wzsUserId).equalsIgnoreCase(wzsUserId)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 清空选择的联系人和部门
     *
     */
    public static void clearContacts() {
        getContact().clear();
        // The counter is reset with the list so the insert index never exceeds the list size.
        getInstance().currentAddDeptPosition = 0;
        MySoftDataManager.getInstance().getContext().getContentResolver().notifyChange(ContentUrl.CHOOSE_PER_CHANGE, null);
    }

    /**
     *
     * 选中联系人
     * @param typeContact
     */
    public static void selectContact(TypeContact typeContact){
        // Does nothing without both a listener and parameters; the listener runs first and can
        // consume the selection by returning true.
        if(getCHListener() != null && getInstance().chParam != null) {
            if(getCHListener().onSelect(typeContact)){//true 无需继续执行
                return;
            }
            //允许多选
            if (getInstance().chParam.isEnableMultiSelect()) {
                if (typeContact instanceof SubContact) {
                    // The current user's id is read from preferences and used below to block
                    // selecting oneself.
                    String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
                    SubContact subContact = (SubContact) typeContact;
                    //已经加入该群 && 不可选择
                    if(getInstance().chParam.isDisableJoined() && containInJoin(subContact.getWzsUserId())){
                        return;
                    }
                    //不可选择自己 && 是自己
                    if(!getInstance().chParam.isEnableSelectSelf() && wzsUserId.equalsIgnoreCase(subContact.getWzsUserId())){
                        return;
                    }
                    // Multi-select toggles the entry: a selected one is removed, and otherwise it
                    // is added, with both paths notifying observers; non-SubContact types are
                    // ignored in this mode.
                    if (subContact.isSelect()) {
                        CHHelper.removeChoose(subContact);
                    } else {
                        CHHelper.addChoose(subContact);
                    }
                }
            } else {//单选
                // Single select stores the choice for getTypeContact and then unwinds to the back
                // activity.
                getInstance().typeContact = typeContact;
                CHHelper.goBack();
            }
        }
    }

    public static TypeContact getTypeContact() {
        return getInstance().typeContact;
    }

    public static CHListener getCHListener() {
        return getInstance().chListener;
    }

    /**
     * 创建联系人参数
     */
    public static CHParam createCHParam(CH_TYPE ch_type) {
        // Builds a preset per type, with the positional flags defined by CHParam; the multi-party
        // presets also enable select-all, FILTER_WORK_REPORT uses the MAIN_AD range, and any other
        // type, NORMAL included, gets the default constructor.
        CHParam param;
        if (ch_type == CH_TYPE.ADD_COLLECT) {//添加收藏
            param = new CHParam(true, false, false, true, AD_RANGE.NORMAL.value(), false, false, true, true, false);
        } else if (ch_type == CH_TYPE.PLUGIN_CREATE_DISCUSS || ch_type == CH_TYPE.PLUGIN_CHOOSE) {//创建多人群组
            param = new CHParam(true, true, false, true, AD_RANGE.NORMAL.value(), false, true, true, false, false);
            param.setEnableAllSelect(true);
        } else if (ch_type == CH_TYPE.ADD_USER_TO_DISCUSS) {//添加用户至多人群组
            param = new CHParam(true, true, false, true, AD_RANGE.NORMAL.value(), false, true, true, false, true);
            param.setEnableAllSelect(true);
        } else if (ch_type == CH_TYPE.APP_CREATE_DISCUSS) {//创建多人群组
            param = new CHParam(true, true, false, true, AD_RANGE.NORMAL.value(), true, true, true, false, false);
            param.setEnableAllSelect(true);
        } else if (ch_type == CH_TYPE.SHARE_OR_TALK) {//分享或聊天
            param = new CHParam(true, false, false, false, AD_RANGE.NORMAL.value(), true, true, true, false, false);
        } else if (ch_type == CH_TYPE.FILTER_WORK_REPORT) {//过滤工作汇报时查看者
            param = new CHParam(true, true, false, true, AD_RANGE.MAIN_AD.value(), false, true, true, false, false);
            param.setEnableAllSelect(true);
        } else {
            param = new CHParam();
        }
        return param;
    }

    public static CHParam defaultCHParam(Intent intent) {
        CHParam param = null;
        // Reads the parameters that jumpToChoose put in the intent, and falls back to the NORMAL
        // preset when the intent or the extra is missing.
        if (intent != null) {
            param = intent.getParcelableExtra("choose_param");
        }
        if (param == null) {
            param = CHHelper.createCHParam(CH_TYPE.NORMAL);
        }
        return param;
    }
}
