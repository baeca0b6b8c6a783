/*
 * Runs the in-app search screen: as the user types, it looks up cloud contacts, phone contacts and
 * locally stored messages, collects the matching groups in the shared MySoftDataManager result
 * list, and shows them in an expandable list, a no-result panel or the search-history panel. Each
 * new keyword stamps the static searchSerialNumber with the current time, and the asynchronous
 * callbacks and handleMessage drop results whose stamp no longer matches, so only the latest
 * keyword reaches the screen. The lookups are chained through mHandler: a finished cloud search
 * starts the phone-contact search, which starts the message search when both categories are
 * wanted, and the last step calls refreshUI. Tapping a "more" row turns isMainList off and shows
 * one full group, held as the manager's single group. Search history is a per-user preference
 * string of at most eight entries, newest first, split by a control character.
 */
package com.zalrevio.mobileplatform.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.MyExtendsKt;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.HistoryMessageUtil;
import com.zalrevio.db.LocalContactUtil;
import com.zalrevio.db.entity.HistoryMessage;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.NativeAppUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.contact.activity.AddressCollectActivity;
import com.zalrevio.mobileplatform.contact.activity.ContactDetailV3Activity;
import com.zalrevio.mobileplatform.contact.activity.LocalContactDetailActivity;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.LocalContact;
import com.zalrevio.mobileplatform.contact.entity.LocalSearchContact;
import com.zalrevio.mobileplatform.contact.entity.PhoneContact;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.mobileplatform.contact.util.MultiContactUtil;
import com.zalrevio.mobileplatform.search.entity.SearchResultContact;
import com.zalrevio.mobileplatform.search.entity.SearchResultGroup;
import com.zalrevio.mobileplatform.search.entity.SearchResultMessage;
import com.zalrevio.mobileplatform.work.activity.MsgDetailListActivity;
import com.zalrevio.mobileplatform.workbench.entity.GridType;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.SchemeUtil;
import com.zalrevio.util.SoftKeyboardUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.ClearEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.MContact.CHHelper;

public class SearchActivity extends SoftBaseActivity {
    /**
     * Separator between history entries in the stored preference string: the character with code
     * 3. addHistory writes it, and both addHistory and refreshHistroyUI split on it.
     */
    private static final String HISTORY_SPLIT = String.valueOf('\3');
    /**
     * Cap on stored history. addHistory keeps at most MAX_HISTORY - 1 older entries plus the new
     * one, so eight entries in all.
     */
    private static final int MAX_HISTORY = 8;

    private final String TAG = "SearchActivity";
    /**
     * Values of Message.what posted to mHandler by the searches. handleMessage acts on them only
     * when Message.obj is a Long equal to the current searchSerialNumber.
     */
    public static final int SEARCH_SERVER_CONTACT_FINISHED = 1;
    public static final int SEARCH_LOCAL_CONTACT_FINISHED = 2;
    public static final int SEARCH_MESSAGE_FINISHED = 3;
    public static final int SEARCH_FINISHED = 4;
    /**
     * 服务端搜索的毫秒值
     */
    public static long searchSerialNumber = 0;
    /**
     * 是否是主列表,点击更多后会切换到二级列表
     */
    public boolean isMainList = true;
    /**
     * 搜索的分类
     */
    private int search_catalog = SEARCH_CATALOG.BOTH.value();
    /**
     * Set by SystemContactChangeObserver and consumed in onHideToVisible. That method drops the
     * cached system contacts once the screen is visible again, then clears this flag.
     */
    private boolean isSystemContactChanged = false;
    /**
     * Full, uncut phone-contact and message groups from the last search. The main list only gets a
     * copy of the first five rows. The "more" rows put these complete groups into the manager's
     * single group for the secondary list.
     */
    private SearchResultGroup localContactGroup;
    private SearchResultGroup messgeGroup;
    private CHParam chParam;
    /**
     * Last trimmed keyword. afterTextChanged skips a new search when the text matches it ignoring
     * case, so typing "Bob" after "bob", or adding a trailing space, starts nothing.
     */
    private String lastSearchKey = "";
    /**
     * Taken from the "micVisible" intent extra. When true, initView switches the edit field's
     * right icon mode to show all icons.
     */
    private boolean micVisible = false;
    //历史搜索视图
    private View layoutHistoryView;
    //无搜索结果视图
    private View layoutEmptyView;
    //搜索结果视图
    private View layoutResultView;
    //搜索分页查看页面
    private View moreLayout;
    /**
     * History tags are inserted between the first and the last child of this layout.
     * refreshHistroyUI keeps those two children in place and only replaces what lies between them.
     */
    private LinearLayout layoutHistoryLeftView;
    private LinearLayout layoutCatalogRightView;
    private TextView catalogContactTv;
    private TextView catalogMessageTv;
    private TextView emptyTipTv;
    private ClearEdit searchEditText;
    private ExpandableListView mainListView;
    /**
     * Created lazily on the first refreshResultUI and reused afterwards. initData rebuilds its
     * rows from the manager for either the main or the secondary list.
     */
    private SearchAdapter searchAdapter;
    private SystemContactChangeObserver systemContactChangeObserver = null;

    /**
     * The three search categories and their int form, which the "search_catalog" intent extra
     * carries.
     */
    public enum SEARCH_CATALOG {
        CONTACT(0), MESSAGE(1), BOTH(2);
        public int value = 0;

        private SEARCH_CATALOG(int _value) {
            this.value = _value;
        }

        public int value() {
            return this.value;
        }

        /**
         * according to value get state
         */
        public static SEARCH_CATALOG valueOf(int value) {
            // Reverse lookup from the int form. Any value other than 0, 1 or 2 gives null rather
            // than an exception, unlike the String-based valueOf that every enum has.
            switch (value) {
                case 0:
                    return CONTACT;
                case 1:
                    return MESSAGE;
                case 2:
                    return BOTH;
                default:
                    return null;
            }
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        // The cached system contacts in the shared manager are emptied and dropped on entry, so
        // this screen does not start from an earlier copy; onDestroy does the same on exit.
        if (MySoftDataManager.getInstance().getSystemContactsForSearch() != null) {
            MySoftDataManager.getInstance().getSystemContactsForSearch().clear();
        }
        MySoftDataManager.getInstance().setSystemContactsForSearch(null);
        systemContactChangeObserver = new SystemContactChangeObserver();
        // A change to the system contact list only raises isSystemContactChanged (see
        // onHideToVisible). The observer is unregistered in onDestroy.
        getContentResolver().registerContentObserver(ContentUrl.SYSTEM_CONTACT__LIST_CHANGED, true, systemContactChangeObserver);
        // initDataFromWhere must run before initView, which reads micVisible and search_catalog,
        // and before anything here reads chParam.
        initDataFromWhere();
        initView();
        // The edit field is still empty at this point, so this first refresh shows the history
        // panel.
        refreshUI();
        // The serial is static and shared by every instance, so it is reset to 0 for this screen.
        // A late callback from an earlier search carries a nonzero stamp and no longer matches.
        searchSerialNumber = 0;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_SEARCH_HISTORY");

        // A "REFRESH_SEARCH_HISTORY" local broadcast redraws the history tags. It is registered on
        // the manager's context, and onDestroy unregisters it from that same context.
        LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).registerReceiver(refreshHistory, intentFilter);
        // In multi-select mode the chosen-people bar is shown and choice changes are observed.
        // onDestroy unregisters under the same condition, so chParam's multi-select flag must not
        // change in between.
        if (chParam.isEnableMultiSelect()) {
            choosePerLayout.setVisibility(View.VISIBLE);
            getContentResolver().registerContentObserver(ContentUrl.CHOOSE_PER_CHANGE, true, choosePerChange);
        } else {
            choosePerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChoosePerChange() {
        // Redraws the result rows after the chosen set changes. It is skipped until the first
        // results have created the adapter.
        if (null != searchAdapter) {
            searchAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreateView: it clears the shared contact cache and removes every observer and
        // receiver registered there, before the base class is destroyed.
        if (MySoftDataManager.getInstance().getSystemContactsForSearch() != null) {
            MySoftDataManager.getInstance().getSystemContactsForSearch().clear();
        }
        MySoftDataManager.getInstance().setSystemContactsForSearch(null);
        if (systemContactChangeObserver != null) {
            getContentResolver().unregisterContentObserver(systemContactChangeObserver);
            systemContactChangeObserver = null;
        }
        if (refreshHistory != null) {
            LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).unregisterReceiver(refreshHistory);
            // Nulled after unregistering, so a repeated call does not unregister the receiver
            // twice.
            refreshHistory = null;
        }

        if (chParam.isEnableMultiSelect()) {
            getContentResolver().unregisterContentObserver(choosePerChange);
        }
        super.onDestroy();
    }

    /**
     * Reads how the screen was opened: the CHParam built by CHHelper from the intent, the mic flag
     * and the requested category, which defaults to BOTH.
     */
    private void initDataFromWhere() {
        Intent intent = getIntent();
        if (null != intent) {
            chParam = CHHelper.defaultCHParam(intent);
            micVisible = intent.getBooleanExtra("micVisible", false);
            search_catalog = intent.getIntExtra("search_catalog", SEARCH_CATALOG.BOTH.value());
            // Select mode always searches contacts only, whatever the extra says. As a result,
            // initView hides the category toggles and preselects contacts.
            if (chParam.isSelectMode()) {
                search_catalog = SEARCH_CATALOG.CONTACT.value();
            }
        }
    }

    private void initView() {
        getHeadView().setSearchEditVisibility(View.VISIBLE);
        searchEditText = getHeadView().getClearEdit();
        if (micVisible) {
            //开启语音识别
            searchEditText.setRightIconMode(ClearEdit.RightIconMode.ALL.value);
        }
        searchEditText.setEtFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.addTextChangedListener(watcher);
        layoutHistoryView = findViewById(R.id.layout_history);
        layoutEmptyView = findViewById(R.id.layout_empty);
        emptyTipTv = (TextView) layoutEmptyView.findViewById(R.id.tv_empty_tips);
        layoutResultView = findViewById(R.id.layout_result);
        moreLayout = layoutResultView.findViewById(R.id.more_layout);
        View bottomLayout = moreLayout.findViewById(R.id.back_to_main);
        // The back bar of the secondary list returns to the main list. It calls refreshResultUI
        // directly, so the result panel stays up without the empty-result check that refreshUI
        // does.
        ViewUtil.enlargeClickRect(bottomLayout, 15, 20, 15, 20);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMainList = true;
                refreshResultUI();
            }
        });
        mainListView = (ExpandableListView) layoutResultView.findViewById(R.id.main_listview);
        // There is no group indicator and the group click is consumed below, so groups stay as
        // refreshResultUI leaves them: expanded.
        mainListView.setGroupIndicator(null);
        mainListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header cannot collapse its
                // rows.
                return true;
            }
        });
        mainListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child clicks are handled by group type. Each type marks its "more" and "no more"
                // pseudo-rows with a sentinel in a different field: the id for cloud contacts, the
                // phone for phone contacts, and appCode for messages.
                SearchResultGroup group = (SearchResultGroup) searchAdapter.getGroup(groupPosition);
                if (null != group) {
                    int groupType = group.getGroupType();
                    if (groupType == SearchAdapter.GroupType.CONTACT_SERVER.value()) {
                        SearchResultContact child = (SearchResultContact) searchAdapter.getChild(groupPosition, childPosition);
                        if (null != child) {
                            if ("MORE".equalsIgnoreCase(child.getId())) {
                                //查看更多
                                MySoftDataManager.getInstance().setSearchSingleGroup(null);
                                // The old single group is cleared and a new stamp is taken. The
                                // cloud is then asked for the whole group by its id. The panels
                                // stay hidden until SEARCH_SERVER_CONTACT_FINISHED arrives;
                                // because isMainList is now false, that message goes straight to
                                // refreshUI.
                                searchSerialNumber = System.currentTimeMillis();
                                SearchHttpService.getSearchResultWithGroupId(SearchActivity.this,
                                        searchEditText.getText().toString().trim(), group.getGroupId(), mHandler, searchSerialNumber, getSearchMode());
                                showPanel(null);
                                isMainList = false;
                            } else if ("NO_MORE".equalsIgnoreCase(child.getId())) {
                                //无更多,啥也不用干
                            } else {
                                //查看联系人详情
                                AnalysisUtil.eventTriggered("20000_00_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                                // Rows without a name are ignored. A named cloud row is copied
                                // into a SubContact and its name goes to history. In select mode
                                // it is passed to CHHelper; otherwise the detail screen opens with
                                // the group id as tenant id.
                                if (!StringUtils.isNull(child.getName())) {
                                    SubContact subContact = new SubContact();
                                    subContact.setAvatar(child.getAvatar());
                                    subContact.setName(child.getName());
                                    subContact.setPhone(child.getPhone());
                                    subContact.setWzsUserId(child.getWzsUserId());
                                    subContact.setUserId(child.getUserId());
                                    subContact.setId(child.getId());
                                    subContact.setOrgId(group.getOrgId());
                                    subContact.setPerson(true);
                                    subContact.setOrgUserId(child.getOrgUserId());
                                    subContact.setSelect(child.isSelect());
                                    subContact.setFullPinYin(child.getFullPinYin());
                                    subContact.setImUserId(child.getImUserId());
                                    addHistory(child.getName());
                                    if (chParam.isSelectMode()) {
                                        CHHelper.selectContact(subContact);
                                    } else {
                                        Intent temp = new Intent(SearchActivity.this, ContactDetailV3Activity.class);
                                        temp.putExtra("contact", subContact);
                                        temp.putExtra("tenant_id", group.getGroupId());
                                        temp.putExtra("orgId", group.getOrgId());
                                        startActivity(temp);
                                    }
                                }
                            }
                        }
                    } else if (groupType == SearchAdapter.GroupType.CONTACT_LOCAL.value()) {
                        LocalSearchContact child = (LocalSearchContact) searchAdapter.getChild(groupPosition, childPosition);
                        if (null != child) {
                            if ("MORE".equalsIgnoreCase(child.getPhone())) {
                                //查看更多
                                MySoftDataManager.getInstance().setSearchSingleGroup(null);
                                // Phone-contact results are already held in full in
                                // localContactGroup, so "more" only publishes that group and
                                // redraws, without a new query or a new stamp.
                                MySoftDataManager.getInstance().setSearchSingleGroup(localContactGroup);
                                isMainList = false;
                                refreshUI();
                            } else if ("NO_MORE".equalsIgnoreCase(child.getPhone())) {
                                //无更多,啥也不用干
                            } else {
                                //查看联系人详情
                                AnalysisUtil.eventTriggered("20000_00_04", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                                if (!StringUtils.isNull(child.getName())) {
                                    PhoneContact phoneContact = new PhoneContact();
                                    phoneContact.setAvatar(child.getAvatar());
                                    phoneContact.setName(child.getName());
                                    phoneContact.setId(child.getId());
                                    addHistory(child.getName());
                                    // In select mode only the id and the current time go into the
                                    // LocalContact passed to CHHelper. Otherwise a PhoneContact
                                    // with avatar, name and id opens the phone-contact detail
                                    // screen.
                                    if (chParam.isSelectMode()) {
                                        LocalContact localContact = new LocalContact();
                                        localContact.setId(child.getId());
                                        localContact.setUpdateTime(LocalContactUtil.getCurrentTime());
                                        CHHelper.selectContact(localContact);
                                    } else {
                                        Intent temp = new Intent(SearchActivity.this, LocalContactDetailActivity.class);
                                        temp.putExtra("contact", phoneContact);
                                        startActivity(temp);
                                    }
                                }
                            }
                        }
                    } else if (groupType == SearchAdapter.GroupType.MESSAGE.value()) {
                        SearchResultMessage child = (SearchResultMessage) searchAdapter.getChild(groupPosition, childPosition);
                        if (null != child) {
                            if ("MORE".equalsIgnoreCase(child.getAppCode())) {
                                //查看更多
                                MySoftDataManager.getInstance().setSearchSingleGroup(messgeGroup);
                                isMainList = false;
                                refreshUI();
                            } else if ("NO_MORE".equalsIgnoreCase(child.getAppCode())) {
                                //无更多,啥也不用干
                            } else {
                                //消息跳转
                                AnalysisUtil.eventTriggered("20000_00_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT);
                                // Routing order: a non-empty open URL wins, and is opened as an H5
                                // page or a native app depending on appType (other types do
                                // nothing). Failing that, a scheme URL that
                                // SchemeUtil.checkYzsActionWhite accepts is executed. Otherwise
                                // the message detail list opens with the whole result row.
                                int appType = child.getAppType();
                                if (!TextUtils.isEmpty(child.getOpenUrl())) {
                                    if (appType == GridType.H5_APP.value()) {
                                        //H5消息跳转
                                        String openUrl = child.getOpenUrl();
                                        String title = child.getTitle();
                                        String summary = child.getContent();
                                        String shareLogoUrl = child.getShareLogoUrl();
                                        MsgDetailListActivity.jumpUrl(SearchActivity.this, child.getShareType(), shareLogoUrl, title, summary, openUrl, child.getMsgId(), child.getAppName());
                                    } else if (appType == GridType.NATIVE_APP.value()) {
                                        //原生消息跳转
                                        NativeAppUtil.BasicInfo basicInfo = new NativeAppUtil.BasicInfo(child.getScheme(), child.getAppCode(), child.getAppSecret(), child.getMsgId(), child.getOpenUrl());
                                        NativeAppUtil.jumpNativeApp(SearchActivity.this, basicInfo, child.getBundleId(), child.getAppStoreUrl());
                                    }
                                } else if (SchemeUtil.checkYzsActionWhite(child.getSchemeUrl())) {
                                    SchemeUtil.execAction(SearchActivity.this, child.getSchemeUrl());
                                } else {
                                    //自定义消息跳转
                                    Intent temp = new Intent(SearchActivity.this, MsgDetailListActivity.class);
                                    temp.putExtra("fromSearch", true);
                                    temp.putExtra("SearchResultMessage", child);
                                    startActivity(temp);
                                }
                                // For messages the typed keyword goes into history, not the
                                // message title; this also happens for an app type that opened
                                // nothing.
                                addHistory(searchEditText.getText().toString());
                            }
                        }
                    }
                }
                // Returning false reports the child click as not handled, whichever branch ran.
                return false;
            }
        });
        layoutHistoryLeftView = (LinearLayout) layoutHistoryView.findViewById(R.id.history);
        layoutCatalogRightView = (LinearLayout) layoutHistoryView.findViewById(R.id.catalog);
        catalogContactTv = (TextView) layoutHistoryView.findViewById(R.id.btn_catalog_contact);
        // The contact toggle appears only when AddressUtil.enableAddress() is true. Otherwise it
        // is hidden, though the preset further down can still mark it selected.
        if (AddressUtil.enableAddress()) {
            catalogContactTv.setVisibility(View.VISIBLE);
            catalogContactTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two toggles act as a three-way switch: selecting one clears the other,
                    // and with neither selected getSearchCatolog returns BOTH. The hint follows
                    // the choice. A change applies only to the next keyword, since searches start
                    // from the text watcher.
                    catalogContactTv.setSelected(!catalogContactTv.isSelected());
                    if (catalogContactTv.isSelected()) {
                        catalogMessageTv.setSelected(false);
                        searchEditText.setHint(getString(R.string.search_edit_hint_contact));
                    } else {
                        searchEditText.setHint(getString(R.string.search_edit_hint_default));
                    }
                }
            });
        } else {
            catalogContactTv.setVisibility(View.GONE);
        }
        catalogMessageTv = (TextView) layoutHistoryView.findViewById(R.id.btn_catalog_message);
        catalogMessageTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catalogMessageTv.setSelected(!catalogMessageTv.isSelected());
                if (catalogMessageTv.isSelected()) {
                    catalogContactTv.setSelected(false);
                    searchEditText.setHint(getString(R.string.search_edit_hint_message));
                } else {
                    searchEditText.setHint(getString(R.string.search_edit_hint_default));
                }
            }
        });
        // A fixed category from the intent hides the toggles and preselects one. After this,
        // search_catalog is not read again; getSearchCatolog works only from the toggle states.
        if (search_catalog != SEARCH_CATALOG.BOTH.value()) {
            //不用显示右侧分类选择
            layoutCatalogRightView.setVisibility(View.GONE);
            if (search_catalog == SEARCH_CATALOG.CONTACT.value()) {
                catalogContactTv.setSelected(true);
                catalogMessageTv.setSelected(false);
            } else {
                catalogContactTv.setSelected(false);
                catalogMessageTv.setSelected(true);
            }
        } else {
            //显示右侧分类选择
            layoutCatalogRightView.setVisibility(View.VISIBLE);
        }

        TextView tvClear = (TextView) layoutHistoryView.findViewById(com.lxj.xpopup.R.id.clear_text);
        tvClear.setOnClickListener(new View.OnClickListener() {//清空原搜索历史
            @Override
            public void onClick(View v) {
                // History is stored under the current user id from preferences plus "_history".
                // Clearing writes an empty string and hides the tag row; the old tag views stay
                // until refreshHistroyUI next removes them.
                SpfUtil.setValue((String) SpfUtil.getValue("wzs_user_id", "") + "_history", "");
                layoutHistoryLeftView.setVisibility(View.GONE);
            }
        });
        //获取焦点延迟弹出键盘
        searchEditText.requestEtFocus();
        // The edit field gets focus at once, but the soft keyboard is shown only 500 ms later,
        // from a Runnable posted on the field.
        searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyboardUtil.showSoftInput(SearchActivity.this);
            }
        }, 500);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard and saves the keyword, because the search
                // itself already ran from the text watcher. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftKeyboardUtil.hideSoftKeyboard(SearchActivity.this);
                    addHistory(searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides all three panels and then shows the given one. Passing null leaves all of them hidden,
     * which is how the screen looks while a search is in flight.
     */
    private void showPanel(View panel) {
        if (layoutResultView != null) {
            layoutResultView.setVisibility(View.GONE);
        }
        if (layoutHistoryView != null) {
            layoutHistoryView.setVisibility(View.GONE);
        }
        if (layoutEmptyView != null) {
            layoutEmptyView.setVisibility(View.GONE);
        }
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        // Chooses one of three states. With empty text it shows history. Otherwise, in the main
        // list it shows the results or the no-result tip; in the secondary list it shows the
        // single group or the tip.
        if (searchEditText != null && searchEditText.getText() != null && !StringUtils.isNull(searchEditText.getText().toString())) {
            if (isMainList) {
                if (ListUtil.isEmpty(MySoftDataManager.getInstance().getSearchResult())) {
                    showPanel(layoutEmptyView);
                    if (emptyTipTv != null) {
                        // The no-result tip is a formatted string resource holding the raw typed
                        // text, rendered through Html.fromHtml.
                        emptyTipTv.setText(Html.fromHtml(getString(R.string.search_no_result, searchEditText.getText().toString())));
                    }
                } else {
                    showPanel(layoutResultView);
                    refreshResultUI();
                }
            } else {
                // The secondary list counts as having results when the single group holds at least
                // one cloud contact, message or phone contact.
                if (MySoftDataManager.getInstance().getSearchSingleGroup() != null
                        && (MySoftDataManager.getInstance().getSearchSingleGroup().getServerContacts().size() > 0
                        || MySoftDataManager.getInstance().getSearchSingleGroup().getMessages().size() > 0 || MySoftDataManager.getInstance().getSearchSingleGroup().getLocalContacts().size() > 0)) {
                    showPanel(layoutResultView);
                    refreshResultUI();
                } else {
                    showPanel(layoutEmptyView);//查看更多无结果
                    if (emptyTipTv != null) {
                        emptyTipTv.setText(Html.fromHtml(getString(R.string.search_no_result, searchEditText.getText().toString())));
                    }
                }
            }
        } else {
            showPanel(layoutHistoryView);
            refreshHistroyUI();
        }
    }

    /*
     * 刷新一级列表界面
     */
    private void refreshResultUI() {
        if (searchAdapter == null) {
            searchAdapter = new SearchAdapter(this, chParam);
        }
        if (isMainList) {
            // The back bar is visible only in the secondary list.
            moreLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
        }
        mainListView.setAdapter(searchAdapter);
        if (searchEditText != null && searchEditText.getText() != null) {
            // The keyword passed to the adapter is trimmed; with no text the adapter keeps its
            // previous keyword.
            searchAdapter.setKeyword(searchEditText.getText().toString().trim());
        }
        searchAdapter.initData(isMainList);
        // Every group is expanded after each rebuild, because group clicks are consumed and the
        // user cannot open a group.
        for (int i = 0; i < searchAdapter.getGroupCount(); i++) {
            mainListView.expandGroup(i);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /*
     * 刷新历史列表界面
     */
    private void refreshHistroyUI() {
        // Reads the same per-user key that addHistory writes and the clear button empties.
        String history = (String) SpfUtil.getValue((String) SpfUtil.getValue("wzs_user_id", "") + "_history", "");
        if (!StringUtils.isNull(history)) {
            String hisArray[] = history.split(HISTORY_SPLIT);
            if (hisArray != null && hisArray.length > 0) {
                // Only the children between the first and the last are removed. For example, with
                // 5 children, removeViews(1, 3) drops the three old tags; with 2 or fewer children
                // nothing is removed.
                if (layoutHistoryLeftView.getChildCount() > 2) {
                    //清除之前的
                    layoutHistoryLeftView.removeViews(1, layoutHistoryLeftView.getChildCount() - 2);
                }

                for (int i = 0; i < hisArray.length; i++) {
                    String name = hisArray[i];
                    TextView textView = new TextView(this);
                    textView.setMinWidth(DensityUtils.dip2px(35));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(name);
                    textView.setSingleLine();
                    // The text size is taken from a dimension in pixels and converted to sp before
                    // it is applied.
                    textView.setTextSize(DensityUtils.px2sp(getResources().getDimension(R.dimen.text_verytiny)));
                    textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.White));
                    ViewUtil.setBackground(textView, ContextCompat.getDrawable(getBaseContext(), R.drawable.btn_search_history));
                    LinearLayout.LayoutParams aux = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    aux.topMargin = DensityUtils.dip2px(5);
                    aux.bottomMargin = DensityUtils.dip2px(5);
                    textView.setPadding(DensityUtils.dip2px(10), DensityUtils.dip2px(5), DensityUtils.dip2px(10), DensityUtils.dip2px(5));
                    textView.setLayoutParams(aux);
                    textView.setOnClickListener(mHistoryClickListener);
                    // Tag i goes to position i + 1, right after the leading child, so the row
                    // keeps the stored order with the newest entry first.
                    layoutHistoryLeftView.addView(textView, i + 1);

                }
                layoutHistoryLeftView.setVisibility(View.VISIBLE);
            } else {
                layoutHistoryLeftView.setVisibility(View.GONE);
            }
        } else {
            layoutHistoryLeftView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取搜索的调用方式
     */
    private String getSearchMode() {
        // Mode string sent with each cloud request: "select" in select mode, "view" otherwise.
        return chParam.isSelectMode() ? "select" : "view";
    }

    /**
     * 添加一条到历史记录
     */
    public static void addHistory(String history) {
        // Blank input is ignored and the stored history is left unchanged.
        if (StringUtils.isNull(history)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        String spfKey = (String) SpfUtil.getValue("wzs_user_id", "") + "_history";
        String historyList = (String) SpfUtil.getValue(spfKey, "");
        String newSearch = null;
        if (!StringUtils.isNull(historyList) && historyList.length() > 0) {
            String hisArray[] = historyList.split(HISTORY_SPLIT);
            if (hisArray != null && hisArray.length > 0) {
                // 数据最多只存8条历史数据,多出则不写
                newSearch = history.trim();
                int count = 0;
                for (int i = 0; i < hisArray.length; i++) {
                    String temp = hisArray[i];
                    // An old entry equal to the trimmed new one is skipped, so a repeated keyword
                    // moves to the front instead of appearing twice.
                    if (temp.equals(newSearch)) {
                        //重复的去除
                        continue;
                    }
                    // At most MAX_HISTORY - 1 = 7 older entries are copied; any beyond that are
                    // dropped, oldest last.
                    if (count < MAX_HISTORY - 1) {
                        count++;
                        builder.append(temp);
                        builder.append(HISTORY_SPLIT);
                    }
                }
                // The trailing separator is cut off before the old entries are appended. Example:
                // stored "a,b,c" (commas standing for the separator) and new "b" builds "a,c," in
                // the loop, which becomes "a,c", so "b,a,c" is stored. If the only stored entry
                // equals the new one, the builder stays empty and just "b" is stored.
                if (!StringUtils.isNull(builder.toString())) {
                    if (builder.toString().length() > 1) {
                        newSearch = newSearch + HISTORY_SPLIT + builder.toString().substring(0, builder.toString().length() - 1);
                    } else {
                        newSearch = newSearch + HISTORY_SPLIT + builder.toString();
                    }
                }
                SpfUtil.setValue(spfKey, newSearch);
            } else {
                builder.append(history.trim());
                SpfUtil.setValue(spfKey, history.trim());
            }
        } else {
            // With no stored history, the trimmed entry is written alone.
            builder.append(history.trim());
            SpfUtil.setValue(spfKey, history.trim());
        }
    }

    /**
     * 历史搜索条目点击监听
     */
    private View.OnClickListener mHistoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting the text fires the text watcher, which starts the search for the tapped
            // entry. The cursor is then moved to the end.
            if (v instanceof TextView) {
                String search = ((TextView) v).getText().toString();
                //注意清除搜索条件后历史搜索点击
                searchEditText.setText(search);
                searchEditText.setSelection(StringUtils.getNoneNullString(search).length());
            }
        }
    };

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. The text is null-safe and trimmed before it is compared with
            // lastSearchKey.
            String search = StringUtils.getNoneNullString(s.toString()).trim();
            LogUtil.i(TAG, "search=" + search);
            if (search.equalsIgnoreCase(lastSearchKey)) {
                return;
            }
            lastSearchKey = search;
            if (search.length() > 0) {
                // All panels stay hidden until the chain ends in refreshUI, and the main list is
                // forced back on.
                showPanel(null);
                isMainList = true;
                //搜索前清除原始数据
                MySoftDataManager.getInstance().getSearchResult().clear();

                SEARCH_CATALOG catolog = getSearchCatolog();
                // A fresh stamp marks this keyword. Every callback and handler message from an
                // earlier keyword is then discarded.
                searchSerialNumber = System.currentTimeMillis();
                if (catolog == SEARCH_CATALOG.MESSAGE) {
                    searchMessage(search, searchSerialNumber);
                } else {
                    String searchMode = getSearchMode();
                    // Without phone contacts only the cloud is searched. When the cloud search
                    // reports no request made (a false return), SEARCH_FINISHED is posted at once
                    // so refreshUI still runs.
                    if (!chParam.isEnableShowPhoneContact()) {//不显示手机联系人，只搜索云端联系人
                        // Only the cloud keyword is lowercased, using the default locale; the
                        // local searches get the trimmed text as typed.
                        if (!SearchHttpService.getSearchResult(SearchActivity.this, chParam.getAdRange(), search.trim().toLowerCase(Locale.getDefault()), mHandler, searchSerialNumber, searchMode)) {
                            //云搜索未发起,直接发送结束消息
                            mHandler.sendMessage(mHandler.obtainMessage(SEARCH_FINISHED, searchSerialNumber));
                        }

                    } else if (AddressUtil.enableAddress()) {
                        //先搜索云端联系人,云搜索未发起时直接搜索本地联系人
                        if (!SearchHttpService.getSearchResult(SearchActivity.this, chParam.getAdRange(), search.trim().toLowerCase(Locale.getDefault()), mHandler, searchSerialNumber, searchMode)) {
                            // When the cloud search reports no request, the phone-contact search
                            // starts directly. Its finish message then starts the message search
                            // if the category is BOTH.
                            MyExtendsKt.loge("搜索本地", "");
                            searchLocalContact(search.trim(), searchSerialNumber);
                        }
                    } else {//通讯录未开启,只搜索我的消息
                        // With the address book off, only messages are searched, whatever toggle
                        // is selected.
                        searchMessage(search, searchSerialNumber);
                    }
                }
            } else {
                // Empty text shows history and starts no search. Because lastSearchKey becomes "",
                // typing the old keyword again searches anew.
                showPanel(layoutHistoryView);
                refreshHistroyUI();
            }
        }
    };

    /**
     * Searches stored messages by the trimmed keyword. A blank keyword posts nothing, so no
     * refresh follows for that call.
     */
    public void searchMessage(final String search, final long serial) {
        LogUtil.i(getClass(), "keyword=" + search);
        if (!StringUtils.isNull(search)) {
            HistoryMessageUtil.searchMessage(search.trim(), new HistoryMessageUtil.DbSelectInterface() {
                @Override
                public void onResult(List<HistoryMessage> sourceList) {
                    // A result from an older keyword is dropped, because a newer search has raised
                    // the stamp.
                    if (serial < searchSerialNumber) {
                        return;
                    }
                    // Two groups are filled from the same rows: the local messageGroup gets only
                    // the first five for the main list, and the messgeGroup field gets all of them
                    // for the "more" view.
                    SearchResultGroup messageGroup = new SearchResultGroup();
                    messgeGroup = new SearchResultGroup();
                    if (!ListUtil.isEmpty(sourceList)) {
                        LogUtil.i(getClass(), "匹配到消息结果=" + sourceList.size());
                        messageGroup.setGroupName(SearchActivity.this.getString(R.string.search_msg));
                        messgeGroup.setGroupName(SearchActivity.this.getString(R.string.search_msg));
                        messageGroup.setGroupId(SearchActivity.this.getString(R.string.search_msg));
                        messgeGroup.setGroupId(SearchActivity.this.getString(R.string.search_msg));

                        messageGroup.setGroupType(SearchAdapter.GroupType.MESSAGE.value());
                        messgeGroup.setGroupType(SearchAdapter.GroupType.MESSAGE.value());
                        messageGroup.setTotalCount(sourceList.size());
                        messgeGroup.setTotalCount(sourceList.size());
                        ArrayList<SearchResultMessage> previewList = new ArrayList<SearchResultMessage>();
                        ArrayList<SearchResultMessage> allList = new ArrayList<SearchResultMessage>();
                        int index = 0;
                        for (HistoryMessage historyMessage : sourceList
                        ) {
                            SearchResultMessage message = new SearchResultMessage();
                            message.setMsgType(historyMessage.type);
                            // Text messages use the app name as title; other types use their own
                            // title.
                            if ("text".equalsIgnoreCase(historyMessage.type)) {
                                message.setTitle(historyMessage.appName);
                            } else {
                                message.setTitle(historyMessage.title);
                            }
                            // Content longer than 101 characters is cut to its first 100. A
                            // 150-character text becomes 100 characters, while one of exactly 101
                            // is kept whole.
                            if (StringUtils.getNoneNullString(historyMessage.content).length() > 101) {
                                message.setContent(historyMessage.content.substring(0, 100));
                            } else {
                                message.setContent(historyMessage.content);
                            }
                            message.setAppCode(historyMessage.appCode);
                            message.setAppLogoUrl(historyMessage.appLogoUrl);
                            message.setOpenUrl(historyMessage.openUrl);
                            message.setSchemeUrl(historyMessage.schemeUrl);
                            message.setAppLogoUrl(historyMessage.appLogoUrl);
                            message.setTime(historyMessage.msgTime);
                            message.setOriginal(historyMessage.original);
                            message.setApp(historyMessage.isApp);
                            message.setAppOpenUrl(historyMessage.appOpenUrl);
                            message.setAppName(historyMessage.appName);
                            message.setShareType(historyMessage.shareType);
                            message.setShareLogoUrl(historyMessage.shareLogoUrl);
                            message.setAppSecret(historyMessage.appSecret);
                            message.setAppType(historyMessage.appType);
                            message.setBundleId(historyMessage.bundleId);
                            message.setScheme(historyMessage.scheme);
                            message.setVersionName(historyMessage.versionName);
                            message.setAppStoreUrl(historyMessage.appStoreUrl);
                            message.setMsgId(historyMessage.msgId);
                            // The first five rows go into the preview group; every row goes into
                            // the full group.
                            if (index < 5) {
                                previewList.add(message);
                            }
                            allList.add(message);
                            index++;
                        }
                        if (previewList.size() > 0) {
                            messageGroup.setMessages(previewList);
                        }
                        if (allList.size() > 0) {
                            messgeGroup.setMessages(allList);
                        }
                    }
                    // The category is read again when the rows arrive. For BOTH, the preview group
                    // is appended after any contact groups. Otherwise the list is cleared first,
                    // so only messages show. An empty match adds nothing.
                    if (getSearchCatolog() == SEARCH_CATALOG.BOTH) {
                        if (!ListUtil.isEmpty(messageGroup.getMessages())) {
                            MySoftDataManager.getInstance().getSearchResult().add(messageGroup);
                        }
                    } else {
                        //只查找消息,清除列表
                        MySoftDataManager.getInstance().getSearchResult().clear();
                        if (!ListUtil.isEmpty(messageGroup.getMessages())) {
                            MySoftDataManager.getInstance().getSearchResult().add(messageGroup);
                        }
                    }
                    // Posted with the current stamp; handleMessage answers it with refreshUI.
                    mHandler.sendMessage(mHandler.obtainMessage(SEARCH_MESSAGE_FINISHED, searchSerialNumber));
                }
            });
        }
    }

    /**
     * 获取要搜索的类别(联系人、消息或全部)
     */
    public SEARCH_CATALOG getSearchCatolog() {
        // Derived only from the two toggles' selected states: contacts first, then messages, and
        // BOTH when neither is selected.
        SEARCH_CATALOG status = SEARCH_CATALOG.BOTH;
        if (catalogContactTv.isSelected()) {
            status = SEARCH_CATALOG.CONTACT;
        } else if (catalogMessageTv.isSelected()) {
            status = SEARCH_CATALOG.MESSAGE;
        }
        return status;
    }

    public void searchLocalContact(final String search, final long serial) {
        LogUtil.i(getClass(), "keyword=" + search);
        // With phone contacts off, the finish message is posted at once, so the handler chain goes
        // on to messages or refreshUI.
        if (!chParam.isEnableShowPhoneContact()) {
            mHandler.sendMessage(mHandler.obtainMessage(SEARCH_LOCAL_CONTACT_FINISHED, searchSerialNumber));
            return;
        }
        // A blank keyword posts nothing, so the chain stops here for that search.
        if (!StringUtils.isNull(search)) {
            LocalContactUtil.searchContact(this, search.trim(), new LocalContactUtil.PhoneContactSelectInterface() {

                @Override
                public void onResult(List<LocalSearchContact> list) {
                    // A result from an older keyword is dropped.
                    if (serial < searchSerialNumber) {
                        return;
                    }
                    // The local variable shadows the field. The local group gets the first five
                    // rows for the main list, and the field, reached through SearchActivity.this,
                    // gets all rows for the "more" view.
                    SearchResultGroup localContactGroup = new SearchResultGroup();
                    SearchActivity.this.localContactGroup = new SearchResultGroup();
                    if (!ListUtil.isEmpty(list)) {
                        LogUtil.i(getClass(), "匹配到本地联系人结果=" + list.size());
                        localContactGroup.setGroupName(SearchActivity.this.getString(R.string.search_mobile_contact));
                        SearchActivity.this.localContactGroup.setGroupName(SearchActivity.this.getString(R.string.search_mobile_contact));
                        localContactGroup.setGroupId(SearchActivity.this.getString(R.string.search_mobile_contact));
                        SearchActivity.this.localContactGroup.setGroupId(SearchActivity.this.getString(R.string.search_mobile_contact));
                        localContactGroup.setGroupType(SearchAdapter.GroupType.CONTACT_LOCAL.value());
                        SearchActivity.this.localContactGroup.setGroupType(SearchAdapter.GroupType.CONTACT_LOCAL.value());
                        localContactGroup.setTotalCount(list.size());
                        SearchActivity.this.localContactGroup.setTotalCount(list.size());
                        ArrayList<LocalSearchContact> previewList = new ArrayList<LocalSearchContact>();
                        ArrayList<LocalSearchContact> allList = new ArrayList<LocalSearchContact>();
                        int index = 0;
                        for (LocalSearchContact localSearchContact : list
                        ) {
                            if (index < 5) {
                                previewList.add(localSearchContact);
                            }
                            allList.add(localSearchContact);
                            index++;
                        }
                        if (previewList.size() > 0) {
                            localContactGroup.setLocalContacts(previewList);
                        }
                        if (allList.size() > 0) {
                            SearchActivity.this.localContactGroup.setLocalContacts(allList);
                        }
                    }
                    if (!ListUtil.isEmpty(localContactGroup.getLocalContacts())) {
                        // Inserted at index 0, so phone contacts come before any cloud groups
                        // already in the list; messages are appended after both.
                        MySoftDataManager.getInstance().getSearchResult().add(0, localContactGroup);
                    }
                    // Posted with the current stamp; handleMessage then starts the message search
                    // for BOTH or refreshes.
                    mHandler.sendMessage(mHandler.obtainMessage(SEARCH_LOCAL_CONTACT_FINISHED, searchSerialNumber));
                }
            });
        }
    }




    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // These two codes are handled before the serial check and need no Long in obj. Both
            // hide the progress dialog and open AddressCollectActivity.
            case 4101:
                //最近联系人获取完成
                hideProgressDialog();
                MultiContactUtil.getColloctOrRecentlyList(this, 2, chParam.getAdRange(), MultiContactUtil.COLLCET_RECENTLY_RANGE.LOCAL);
                AddressCollectActivity.LaunchAddressCollectActivity(this);
                break;
            case 4102:
                //常用联系人获取完成
                hideProgressDialog();
                AddressCollectActivity.LaunchAddressCollectActivity(this);
                break;
            default:
                SEARCH_CATALOG catolog = getSearchCatolog();
                // Without a Long in obj, the serial stays Long.MIN_VALUE, which matches neither 0
                // nor a millisecond stamp, so such a message is ignored.
                long serial = Long.MIN_VALUE;
                if (msg.obj != null && msg.obj instanceof Long) {
                    serial = (Long) msg.obj;
                }
                if (serial != searchSerialNumber) {
                    return;
                }
                switch (msg.what) {
                    case SEARCH_SERVER_CONTACT_FINISHED:
                        // In the main list, a finished cloud search moves on. With phone contacts
                        // off it goes to messages for BOTH, or refreshes otherwise; with phone
                        // contacts on it runs the phone-contact search.
                        if (isMainList) {
                            if (!chParam.isEnableShowPhoneContact()) {
                                if (catolog == SEARCH_CATALOG.BOTH) {
                                    searchMessage(searchEditText.getText().toString(), serial);
                                } else {
                                    refreshUI();
                                }
                            } else {
                                searchLocalContact(searchEditText.getText().toString(), serial);
                            }
                        } else {
                            // A cloud result for a "more" request is already the single group, so
                            // it is only shown.
                            refreshUI();
                        }
                        break;
                    case SEARCH_LOCAL_CONTACT_FINISHED:
                        // The phone-contact step hands over to the message search only in the main
                        // list with category BOTH; in every other case it ends the chain.
                        if (isMainList) {
                            if (catolog == SEARCH_CATALOG.BOTH) {//搜索云端联系人和本地联系人结束后通知搜索我的消息
                                searchMessage(searchEditText.getText().toString(), serial);
                            } else {
                                refreshUI();
                            }
                        } else {
                            refreshUI();
                        }
                        break;
                    case SEARCH_MESSAGE_FINISHED:
                    // Both end the chain. SEARCH_FINISHED comes from the text watcher when no
                    // cloud request was made.
                    case SEARCH_FINISHED:
                        refreshUI();
                        break;
                    default:
                        break;
                }
                break;
        }
    }


    @Override
    protected void onHideToVisible() {
        // The observer only raises the flag. The cached system contacts are dropped here, once the
        // screen comes back into view, and the flag is reset in either case.
        if (isSystemContactChanged) {
            //系统通讯录发生变化,清除数据
            if (null != MySoftDataManager.getInstance().getSystemContactsForSearch()) {
                MySoftDataManager.getInstance().getSystemContactsForSearch().clear();
            }
            MySoftDataManager.getInstance().setSystemContactsForSearch(null);
        }
        isSystemContactChanged = false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused edit field, the keyboard is hidden first and the
        // event is then dispatched normally. Every other event goes to the window first, and
        // reaches onTouchEvent only when the window does not handle it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                SoftKeyboardUtil.hideSoftKeyboard(this);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 其余事件交给窗口分发
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * 是否点击了输入法外
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText counts. Its bounds come from getLocationInWindow and the test is
        // strict, so a touch exactly on the edge counts as outside. For example, with left 20 and
        // width 300, x must lie strictly between 20 and 320.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 刷新搜索的历史记录
     */
    private BroadcastReceiver refreshHistory = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while the screen is finishing are ignored.
            if (isFinishing()) {
                return;
            }
            if (intent != null && "REFRESH_SEARCH_HISTORY".equalsIgnoreCase(intent.getAction())) {
                // The tags are rebuilt only while the history panel is visible. Otherwise the next
                // refreshUI or empty keyword rebuilds them.
                if (layoutHistoryView.getVisibility() == View.VISIBLE) {
                    refreshHistroyUI();
                }
            }
        }
    };

    /**
     * 监听系统通讯录数据变化监听器
     */
    private class SystemContactChangeObserver extends ContentObserver {

        /**
         * Passing mHandler makes onChange run on that handler's thread.
         */
        public SystemContactChangeObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "系统联系人发生变化,标记一下状态");
            if (isFinishing()) {
                return;
            }
            // Only marks the change. The cache is cleared later, in onHideToVisible.
            isSystemContactChanged = true;
        }
    }
}
