/*
 * Lists the members of a discussion group, leaving out its owner, sorted by the pinyin initial of
 * each name, with a letter side bar for jumping to a group. After the user confirms a choice, it
 * returns that member's IM user id as the activity result. onCreateView runs initData, initView
 * and buildData in that order. buildData builds and sorts the rows on a worker thread, then posts
 * them through mHandler to handleMessage. handleMessage copies the rows into the shared data list,
 * switches the adapter out of its loading state and sizes the side bar. The adapter reads data and
 * uses the character code of each row's initial as its section index, both for letter headers and
 * for side bar jumps.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.contact.sortlistview.SideBar;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MultiStateAdapter;
import com.zalrevio.widget.MultiStateListView;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

public class ChangeOwnerActivity extends SoftBaseActivity {
    private MyAdapter adapter;
    private MultiStateListView memberList;
    /**
     * Rows shown by the adapter and read by the click listener. The list is created once in
     * initData, and handleMessage only replaces its contents.
     */
    private ArrayList<DataBean> data;

    private DiscussGroupInfo discussGroupInfo;
    private TextView dialog;
    private SideBar sideBar;
    /**
     * Distinct initials, each an uppercase A–Z letter or "#", collected by buildData. The set is
     * cleared and refilled on each build rather than reallocated.
     */
    private HashSet<String> sortLetters;
    /**
     * Sorted copy of sortLetters. It is written on the worker thread in buildData and read in
     * handleMessage to size and fill the side bar.
     */
    private String[] sortArray;

    private MyComparator myComparator;

    private static final int BUILD_DATA_FINISH = 1;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        // initData must come first: buildData needs myComparator and discussGroupInfo, and
        // initView's listeners need data. initView must create the adapter before buildData's
        // result can arrive.
        setContentView(R.layout.activity_change_owner);
        initData();
        initView();
        buildData();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case BUILD_DATA_FINISH:
                // A null payload leaves data unchanged, but checkEmptyUI still runs, so the
                // loading state is always replaced by EMPTY or NORMAL.
                if (msg.obj != null) {
                    ArrayList<DataBean> realData = (ArrayList<DataBean>) msg.obj;

                    data.clear();
                    data.addAll(realData);
                }

                checkEmptyUI();

                if(sideBar != null) {
                    if(sortArray != null) {
                        // The side bar is 30dp wide and one SideBar.singleHeight tall per letter.
                        // For example, 5 initials give a height of 5 × singleHeight pixels,
                        // centred vertically on the right.
                        FrameLayout.LayoutParams sideBarLayoutParams = new FrameLayout.LayoutParams(DensityUtils.dip2px(30), sortArray.length * SideBar.singleHeight);
                        sideBarLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        sideBar.setLayoutParams(sideBarLayoutParams);
                    }

                    sideBar.setIndexs(sortArray);
                }
                break;
        }
    }

    private void initData() {
        myComparator = new MyComparator();

        data = new ArrayList<>();

        Intent intent = getIntent();
        if (intent != null) {
            // If there is no intent or no extra, discussGroupInfo stays null, buildData produces
            // no rows, and the list ends up EMPTY.
            discussGroupInfo = intent.getParcelableExtra("discussGroupInfo");
        }
    }

    private void initView() {
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.im_change_owner);

        memberList = findViewById(R.id.memberList);

        adapter = new MyAdapter();
        // The list stays in LOADING until handleMessage receives BUILD_DATA_FINISH.
        adapter.setState(MultiStateListView.State.LOADING);
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks count only in NORMAL state, so rows shown for LOADING or EMPTY are never
                // treated as members.
                if (adapter != null && adapter.getState() == MultiStateListView.State.NORMAL) {
                    if (ListUtil.isNotOutOfBounds(data, position)) {
                        final DataBean dataBean = data.get(position);
                        if (dataBean != null) {
                            final TwoBtnPromptDialog promptDialog = new TwoBtnPromptDialog(ChangeOwnerActivity.this);
                            promptDialog.setPromptLeftBtnText(R.string.cancel);
                            promptDialog.setPromptLeftBtnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    promptDialog.closePromptDialog();
                                }
                            });
                            promptDialog.setPromptRightBtnText(R.string.ok);
                            promptDialog.setPromptRightBtnClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    promptDialog.closePromptDialog();

                                    // The caller receives the chosen member's id under the extra
                                    // key "imUserId".
                                    setResult(Activity.RESULT_OK, new Intent().putExtra("imUserId", dataBean.imUserId));
                                    finish();
                                }
                            });
                            promptDialog.showPromptDialog(getString(R.string.im_change_owner_tip, dataBean.name));

                            return;
                        }
                    }
                }
            }
        });

        dialog = findViewById(R.id.dialog);

        sideBar = findViewById(R.id.sideBar);
        Drawable indexerBackground = ContextCompat.getDrawable(getBaseContext(), R.drawable.bg_local_contacts_indexer);
        // An alpha of 60 out of 255 makes the enlarged letter overlay mostly transparent.
        indexerBackground.setAlpha(60);

        ViewUtil.setBackground(dialog, indexerBackground);

        // While a letter is touched, the side bar shows it in this overlay view.
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // The side bar passes a letter such as "B", and its character code (66) is matched
                // against each row's uppercased initial. The result is -1 when no member has that
                // initial, and then the list does not scroll.
                if (position != -1) {
                    memberList.setSelection(position);
                }
            }
        });
    }

    private void checkEmptyUI() {
        if (ListUtil.isEmpty(data)) {
            adapter.setState(MultiStateListView.State.EMPTY);
        } else {
            adapter.setState(MultiStateListView.State.NORMAL);
        }
    }

    private void buildData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DataBean> realData = new ArrayList<>();

                // The set is reused across builds, so earlier initials must be cleared before this
                // build adds its own.
                if (sortLetters == null) {
                    sortLetters = new HashSet<>();
                } else {
                    sortLetters.clear();
                }

                if (discussGroupInfo != null) {
                    for (DetailUserInfo detailUserInfo : discussGroupInfo.getJoinedMember()) {
                        // The owner is skipped by a case-insensitive id match, so the owner can
                        // never be chosen.
                        if (!discussGroupInfo.getOwner().equalsIgnoreCase(detailUserInfo.imUserId)) {
                            final DataBean dataBean = new DataBean();
                            dataBean.name = detailUserInfo.name;
                            dataBean.avatar = detailUserInfo.avatar;
                            dataBean.imUserId = detailUserInfo.imUserId;

                            // 取拼音
                            dataBean.fullNamePinYin = StringUtils.getNoneNullString(PinYinUtil.getInstance().getFullPinYin(dataBean.name));
                            String firstLetter = "";
                            if (!StringUtils.isNull(dataBean.fullNamePinYin)) {
                                // The initial is the first character of the full pinyin. An empty
                                // pinyin leaves it as "".
                                firstLetter = dataBean.fullNamePinYin.substring(0, 1);
                            }

                            // 正则表达式，判断首字母是否是英文字母
                            if (firstLetter.toUpperCase(Locale.US).matches("[A-Z]")) {
                                dataBean.firstLetter = firstLetter.toUpperCase(Locale.US);
                                sortLetters.add(firstLetter.toUpperCase(Locale.US));
                            } else {
                                sortLetters.add("#");
                                dataBean.firstLetter = "#";
                            }

                            realData.add(dataBean);
                        }
                    }
                }

                // The comparator fixes the row order that both the letter headers and the side bar
                // jumps depend on.
                Collections.sort(realData, myComparator);

                sortArray = new String[sortLetters.size()];
                sortLetters.toArray(sortArray);
                // Because '#' (0x23) sorts before 'A', the side bar lists "#" first, which matches
                // the comparator putting "#" rows at the top.
                Arrays.sort(sortArray, String.CASE_INSENSITIVE_ORDER);

                // Only the new list is handed over; data itself is changed on the handler side in
                // handleMessage.
                mHandler.sendMessage(mHandler.obtainMessage(BUILD_DATA_FINISH, realData));
            }
        }).start();
    }

    /**
     * 按中文拼音首字母排序 <br/>
     */
    class MyComparator implements Comparator<DataBean> {
        /**
         * Rows with "#" as their initial sort before all lettered rows. Rows with the same initial
         * are ordered by their full pinyin, and otherwise the initials decide. For example, "#"
         * comes before "A", and pinyin "li" comes before "liu" under L. A null bean compares as
         * equal to anything.
         */
        @Override
        public int compare(DataBean bean1, DataBean bean2) {
            if (bean1 == null || bean2 == null) {
                return 0;
            }

            /**
             * <ul>
             *     <li>参    数：String anotherString : 待比较的指定String对象。</li>
             *     <li>返 回 值：0 : 当前字符串和指定字符串的大小相等；正整数：当前字符串大于指定字符串；负整数：当前字符串小于指定字符串</li>
             *     <li>功能概要：判断当前字符串和指定字符串的大小，其中的比较是基于字符串中字符的Unicode值进行的。</li>
             *     <li>比较规则：既按字符串的字典顺序进行比较</li>
             *     <li>首先比较字符串的第一个字符，其Unicode值大的字符串将auto大；如果相等，则比较字符串下一个位置的字符，依次比较下去;
             * 当前字符串和指定字符串的前N个字符相同，那么比较的结果取决于它们的长度，较长的字符串的Unicode值会较大。</li>
             * </ul>
             * */
            if(StringUtils.getNoneNullString(bean2.firstLetter).equals("#") && !StringUtils.getNoneNullString(bean1.firstLetter).equals("#")){
                return 1;
            }else if(StringUtils.getNoneNullString(bean1.firstLetter).equals("#") && !StringUtils.getNoneNullString(bean2.firstLetter).equals("#")){
                return -1;
            } else {
                if (StringUtils.getNoneNullString(bean1.firstLetter).equalsIgnoreCase(StringUtils.getNoneNullString(bean2.firstLetter))) {
                    return StringUtils.getNoneNullString(bean1.fullNamePinYin).compareTo(StringUtils.getNoneNullString(bean2.fullNamePinYin));
                } else {
                    return StringUtils.getNoneNullString(bean1.firstLetter).compareTo(StringUtils.getNoneNullString(bean2.firstLetter));
                }
            }
        }
    }

    /**
     * Cached child views of a row, stored as the tag of the recycled convertView so they are
     * looked up only once per inflated view.
     */
    class Holder {
        public TextView catalog;
        public CircularImageView icon;
        public TextView name;
        public View divider;
    }

    /**
     * Every field starts as "" so the comparator and the adapter seldom meet null strings.
     */
    class DataBean {
        public String imUserId = "";
        public String name = "";
        public String avatar = "";
        public String fullNamePinYin = "";
        public String firstLetter = "";
    }

    /**
     * Rows for NORMAL state come from the getMS methods. As a SectionIndexer, a section is the
     * character code of an initial rather than an index into getSections.
     */
    class MyAdapter extends MultiStateAdapter implements SectionIndexer {

        @Override
        public int getMSCount() {
            return data.size();
        }

        @Override
        public Object getMSItem(int position) {
            if (ListUtil.isNotOutOfBounds(data, position)) {
                return data.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getMSView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(ChangeOwnerActivity.this).inflate(R.layout.view_change_owner_item, parent, false);
                holder.catalog = convertView.findViewById(R.id.catalog);
                holder.icon = convertView.findViewById(R.id.icon);
                holder.name = convertView.findViewById(R.id.name);
                holder.divider = convertView.findViewById(R.id.divider);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // If there is no bean, content binding is skipped, but the divider below is still set
            // for this position.
            final DataBean dataBean = (DataBean) getItem(position);

            if (dataBean != null) {
                // 根据position获取分类的首字母的Char ascii值
                int section = getSectionForPosition(position);
                //判断当前位置是否为该分类首字母第一次出现的位置
                if (position == getPositionForSection(section)) {
                    holder.catalog.setVisibility(View.VISIBLE);
                    holder.catalog.setText(dataBean.firstLetter);
                } else {
                    holder.catalog.setVisibility(View.GONE);
                }

                // A non-empty avatar is loaded from its value. Without one, the background is a
                // default icon drawable derived from the name's pinyin. A row with no name gets
                // the error avatar instead.
                if (!TextUtils.isEmpty(dataBean.avatar)) {
                    MyAppUtil.displayImageView(R.drawable.icon_avatar_mid
                            , R.drawable.icon_avatar_mid, holder.icon
                            , dataBean.avatar, 0, false);
                } else {
                    if (!TextUtils.isEmpty(dataBean.name)) {
                        holder.icon.setImageResource(R.drawable.avatar_default);
                        ViewUtil.setBackground(holder.icon, DrawableUtil.getDefaultIconDrawable(PinYinUtil.getInstance().getFullPinYin(dataBean.name)));
                    } else {
                        holder.icon.setImageResource(R.drawable.avatar_error);
                    }
                }

                // 设置标题
                holder.name.setText(dataBean.name);
            }

            // The divider is hidden on the last row of each letter group, where the next header
            // begins, and on the final row.
            if (isSelectionBottom(position)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private boolean isSelectionBottom(int position) {
            boolean selectionBottom = false;

            // The final row always ends its group.
            if (position == data.size() - 1) {
                selectionBottom = true;
            } else {
                if (ListUtil.isNotOutOfBounds(data, position)) {
                    final DataBean preDataBean = data.get(position);
                    if (position + 1 < data.size()) {
                        final DataBean nextDataBean = data.get(position + 1);

                        if (preDataBean != null && nextDataBean != null) {
                            // A change of initial between this row and the next marks the end of a
                            // group.
                            if (!preDataBean.firstLetter.equalsIgnoreCase(nextDataBean.firstLetter)) {
                                selectionBottom = true;
                            }
                        }
                    }
                }
            }

            return selectionBottom;
        }

        @Override
        public Object[] getSections() {
            // No section objects are supplied; sections are resolved only through the two position
            // methods.
            return null;
        }

        @Override
        public int getPositionForSection(int seetionIndex) {
            // The method returns the first row whose uppercased initial equals the given character
            // code, or -1 if there is none. It is used both for side bar jumps and for deciding
            // where headers go.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = StringUtils.getNoneNullString(data.get(i).firstLetter).toUpperCase(Locale.US);
                char firstChar = sortStr.charAt(0);
                if (firstChar == seetionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            if (ListUtil.isNotOutOfBounds(data, position)) {
                if (!StringUtils.isNull(data.get(position).firstLetter)) {
                    // The method returns the initial's character code, and -1 for an out-of-range
                    // position or an empty initial.
                    return data.get(position).firstLetter.charAt(0);
                }
            }

            return -1;
        }
    }
}
