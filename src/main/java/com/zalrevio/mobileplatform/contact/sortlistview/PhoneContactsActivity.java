/*
 * Shows the device phone book as a list sorted by pinyin, with a side bar of letters that jumps to
 * the first contact under a letter. onCreateView registers a content observer on the system
 * contact list, reads the choose parameter from the intent and builds the views with the adapter
 * in its loading state; it then requests the contacts permission, first showing an explanation
 * dialog unless one was shown before. The permission callback starts GetPhoneContacts, which
 * reads, converts and sorts contacts off the main thread and posts the result to mHandler, where
 * handleMessage swaps the list into the adapter and sizes the side bar. Later changes to the
 * system contacts only set a flag, and the list is reloaded the next time the activity becomes
 * visible. In select mode a tapped contact is returned through CHHelper; otherwise its detail
 * screen opens.
 */
package com.zalrevio.mobileplatform.contact.sortlistview;

import android.Manifest;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.LocalContactUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.contact.activity.AddressCollectActivity;
import com.zalrevio.mobileplatform.contact.activity.LocalContactDetailActivity;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.LocalContact;
import com.zalrevio.mobileplatform.contact.entity.PhoneContact;
import com.zalrevio.mobileplatform.contact.util.MultiContactUtil;
import com.zalrevio.mobileplatform.search.SearchActivity;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.SystemContactListener;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateListView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.apache.cordova.MContact.CHHelper;

/**
 * 系统通讯录
 */
public class PhoneContactsActivity extends SoftBaseActivity {

    private final String TAG = "PhoneContactsActivity";

    /**
     * Message code for a finished load; msg.obj carries the sorted list.
     */
    public static final int LOAD_CONTACTS_SUCCESS = 1;

    private SideBar sideBar;
    private TextView dialog;
    private MultiStateListView sortListView;
    private SortAdapter adapter;
    /**
     * Null until the first load finishes; after that the adapter holds this same list, so click
     * positions index straight into it.
     */
    private ArrayList<PhoneContact> sourceDateList;//所有联系人
    /**
     * Rebuilt by filledData on every load; holds the upper-case letters A to Z that occur and "#"
     * for names without a letter.
     */
    private HashSet<String> mSortLetters;//所有联系人的首字母

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * Subscription of the contacts permission request, disposed in onDestroy; on the dialog path
     * it is only set once OK is tapped.
     */
    private Disposable mDisposable;

    private CHParam chParam;

    private SystemContactChangeObserver systemContactChangeObserver;
    /**
     * Set by the observer, read and reset in onHideToVisible.
     */
    private boolean isSystemContactChanged = false; //系统联系人发生变化了

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_phone_contacts);

        systemContactChangeObserver = new SystemContactChangeObserver();
        // true also notifies for URIs below the given one; the observer is built with mHandler, so
        // onChange runs on that handler's thread.
        getContentResolver().registerContentObserver(ContentUrl.SYSTEM_CONTACT__LIST_CHANGED, true, systemContactChangeObserver);

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The observer is removed so the resolver no longer holds it, and the field is nulled so a
        // second pass skips this step.
        if (systemContactChangeObserver != null) {
            getContentResolver().unregisterContentObserver(systemContactChangeObserver);
            systemContactChangeObserver = null;
        }
        super.onDestroy();
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // chParam stays null when there is no intent; click handling and search both read it.
            chParam = CHHelper.defaultCHParam(intent);
        }
    }

    private void initViews() {
        initHeadView();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        Drawable drawable = ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_local_contacts_indexer);
        // Alpha 60 out of 255 makes the letter popup background mostly transparent.
        drawable.setAlpha(60);
        ViewUtil.setBackground(dialog, drawable);
        sideBar.setTextView(dialog);

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no contact starts with the touched letter, so the list stays where it
                // is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (MultiStateListView) findViewById(R.id.contacts);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on the loading or empty view are ignored; only the NORMAL state shows
                // real rows.
                if(adapter == null || adapter.getState() != MultiStateListView.State.NORMAL) {
                    return;
                }
                if(!ListUtil.isNotOutOfBounds(sourceDateList,position)) {
                    return;
                }
                PhoneContact contact = sourceDateList.get(position);
                // In select mode only the contact id is copied into a LocalContact and handed to
                // CHHelper.
                if (chParam.isSelectMode()) {
                    if (contact != null) {
                        LocalContact localContact = new LocalContact();
                        localContact.setId(contact.getId());
                        CHHelper.selectContact(localContact);
                    }
                } else {
                    goToContactDetail(contact);
                }
            }
        });

        // sourceDateList is still null here; the adapter uses an empty list until the first load.
        adapter = new SortAdapter(this, sourceDateList);

        adapter.setState(MultiStateListView.State.LOADING);//展示loadingView
        sortListView.setAdapter(adapter);

        // 已显示过权限说明弹窗时直接申请通讯录权限
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) &&
                (Boolean) SpfUtil.getValue("showPermissionTipandroid.permission.READ_CONTACTS", false)) {
            // This direct path is taken only when the system would not show its own rationale and
            // the flag written at the dialog's OK is already set; otherwise the explanation dialog
            // comes first, and Cancel there just closes it, leaving the list in the loading state.
            mDisposable = SystemContactListener.requestContactPermission(this, aBoolean -> new GetPhoneContacts().execute(new ArrayList[0]));
        } else {

            //这里弹窗
            final TwoBtnPromptDialog dialog = new TwoBtnPromptDialog(this);
            dialog.setPromptLeftBtnText(R.string.cancel);
            dialog.setPromptRightBtnText(R.string.ok);
            dialog.setPromptLeftBtnClick(v -> dialog.closePromptDialog());
            dialog.setPromptRightBtnClick(v -> {
                dialog.closePromptDialog();
                //标记已经显示过弹窗了
                SpfUtil.setValue("showPermissionTipandroid.permission.READ_CONTACTS", true);
                // The preference key written just above must match the one checked before the
                // dialog, or the dialog would appear on every visit.
                mDisposable = SystemContactListener.requestContactPermission(this, aBoolean -> new GetPhoneContacts().execute(new ArrayList[0]));
            });
            dialog.showPromptDialog(R.string.permission_tip_contact);
        }
    }

    @Override
    protected void onHideToVisible() {
        LogUtil.i(TAG, "系统联系人发生变化,重新获取一下通讯录");
        // The log line is written on every return to view, but a reload only happens when the
        // observer flagged a change; the flag is cleared either way, so changes flagged since the
        // last visit cause a single reload.
        if (isSystemContactChanged) {
            new GetPhoneContacts().execute(new ArrayList[0]);
        }
        isSystemContactChanged = false;
    }

    private void goToContactDetail(PhoneContact phoneContact) {
        Intent intent = new Intent(this, LocalContactDetailActivity.class);
        intent.putExtra("contact", phoneContact);
        startActivity(intent);
    }

    private void initHeadView() {
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.contact_phone_contact);

        /*搜索*/
        setRightTwoVisibility(View.VISIBLE);
        setRightTwoBackground(R.drawable.icon_headview_serarch);
        setRightTwoLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens on the contact catalog with the same chParam, so select mode
                // carries over.
                startActivity(new Intent(PhoneContactsActivity.this, SearchActivity.class)
                        .putExtra("search_catalog", SearchActivity.SEARCH_CATALOG.CONTACT.value())
                        .putExtra("choose_param", chParam));
            }
        });
    }

    /**
     * 为ListView填充数据
     *
     * @param datas
     * @return
     */
    private ArrayList<PhoneContact> filledData(ArrayList<PhoneContact> datas) {
        ArrayList<PhoneContact> mSortList = new ArrayList<>();
        // The letter set is reused and cleared, so letters from a previous load do not stay on the
        // side bar.
        if (mSortLetters == null) {
            mSortLetters = new HashSet<>();
        } else {
            mSortLetters.clear();
        }
        for (int i = 0; i < datas.size(); i++) {
            // New objects are built with only name, avatar and id copied, and are then filled with
            // pinyin and a first letter.
            PhoneContact phoneContact = new PhoneContact();
            phoneContact.setName(datas.get(i).getName());
            phoneContact.setAvatar(datas.get(i).getAvatar());
            phoneContact.setId(datas.get(i).getId());

            //好友名字的全拼
            phoneContact.setFullPinYin(StringUtils.getNoneNullString(PinYinUtil.getInstance().getFullPinYin(datas.get(i).getName())));

            //取全拼的首字母
            String firstLetter = "";
            if (!StringUtils.isNull(phoneContact.getFullPinYin())) {
                firstLetter = phoneContact.getFullPinYin().substring(0, 1);
            }
            // The first pinyin character is upper-cased with Locale.US, so the test does not
            // depend on the device language; e.g. "zhangsan" gives "Z", while "8hao" gives "8" and
            // an empty pinyin gives "", both of which fail the A to Z test and go under "#".
            if (firstLetter.toUpperCase(Locale.US).matches("[A-Z]")) {
                // 正则表达式，判断首字母是否是英文字母
                phoneContact.setFirstLetter(firstLetter.toUpperCase(Locale.US));
                mSortLetters.add(firstLetter.toUpperCase(Locale.US));
            } else {
                mSortLetters.add("#");
                phoneContact.setFirstLetter("#");
            }
            mSortList.add(phoneContact);
        }
        return mSortList;
    }

    /**
     * 显示listview前，需要检查一下当前界面状态
     */
    private void checkEmptyUI() {
        // A null or empty list switches the adapter to its empty view; otherwise rows are shown.
        if (ListUtil.isEmpty(sourceDateList)) {
            adapter.setState(MultiStateListView.State.EMPTY);
        } else {
            adapter.setState(MultiStateListView.State.NORMAL);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The progress indicator is hidden for every message, whatever its code.
        hideProgressDialog();//隐藏加载指示器
        switch (msg.what) {
            case 4102:  //选择失败
                ToastUtil.showToastDefault(R.string.contact_add_fail);
                break;
            case 4101:  //选择成功
                MultiContactUtil.getColloctOrRecentlyList(PhoneContactsActivity.this,
                        2, chParam.getAdRange(),
                        MultiContactUtil.COLLCET_RECENTLY_RANGE.LOCAL);
                AddressCollectActivity.LaunchAddressCollectActivity(PhoneContactsActivity.this);
                break;

            case LOAD_CONTACTS_SUCCESS:
                // A null obj keeps the previous list.
                if (msg.obj != null) {
                    sourceDateList = (ArrayList<PhoneContact>) msg.obj;
                }
                if (adapter != null) {
                    adapter.updateListView(sourceDateList);
                    checkEmptyUI();
                }
                if (sideBar != null) {
                    // The side bar is sized to fit its letters: 30 dp wide and the letter count
                    // times SideBar.singleHeight tall, e.g. 5 letters give 5 × singleHeight. It is
                    // centred vertically at the right edge. Before any load mSortArray is null and
                    // the layout is left as it is.
                    if (mSortArray != null) {
                        //显示边栏
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils.dip2px(30), mSortArray.length * SideBar.singleHeight);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        sideBar.setLayoutParams(layoutParams);
                    }
                    sideBar.setIndexs(mSortArray);
                }
                break;
        }
    }

    /**
     * Loads contacts off the main thread. mSortArray is written here and the sorted list is handed
     * to the main thread with LOAD_CONTACTS_SUCCESS. Each reload replaces them.
     */
    private class GetPhoneContacts extends AsyncTask<ArrayList<PhoneContact>, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(ArrayList<PhoneContact>... params) {
            //取到所有手机联系人
            ArrayList<PhoneContact> mContactslist = LocalContactUtil.getAllPhoneContacts(PhoneContactsActivity.this, PhoneContact.class);
            // filledData runs here, off the main thread, and refills mSortLetters.
            ArrayList<PhoneContact> sortedList = filledData(mContactslist);
            //根据拼音进行排序
            if (sortedList != null) {
                Collections.sort(sortedList, pinyinComparator);
                if (mSortLetters != null) {
                    // The set is copied into an array and sorted; "#" comes before the letters in
                    // character order, so it heads the side bar just as PinyinComparator puts
                    // those contacts first.
                    mSortArray = new String[mSortLetters.size()];//侧栏要选择的字母

                    mSortLetters.toArray(mSortArray);
                    Arrays.sort(mSortArray, String.CASE_INSENSITIVE_ORDER);
                }
                // The sorted list reaches the main thread through mHandler, since views and the
                // adapter may only be touched there.
                mHandler.sendMessage(mHandler.obtainMessage(LOAD_CONTACTS_SUCCESS, sortedList));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Side bar letters, written by GetPhoneContacts and read in handleMessage; null until the
     * first load.
     */
    private String[] mSortArray;

    private class SystemContactChangeObserver extends ContentObserver {
        public SystemContactChangeObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "系统联系人发生变化,标记一下状态");
            // Changes arriving while the activity is finishing are ignored.
            if (isFinishing()) {
                return;
            }
            isSystemContactChanged = true;
        }
    }
}
