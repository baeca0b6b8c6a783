/*
 * Lets the user pick extra members for an existing discussion group and submits them to the IM
 * service. The group and its already-joined members come from the launching intent. The list of
 * optional members is built off the UI thread and delivered back through `mHandler`. Every
 * selection change is announced on the `ContentUrl.CHOOSE_PER_CHANGE` URI, and the
 * `onChoosePerChange` hook then recomputes row and header states and redraws the list. Choices
 * live in the shared `CHHelper` state, so `initData` must reset and seed it before any row is
 * bound.
 */
package com.zalrevio.mobileplatform.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.app.ImageUtils;
import com.zalrevio.mobileplatform.contact.entity.CHListener;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TypeContact;
import com.zalrevio.mobileplatform.im.adapter.MultiAdapter;
import com.zalrevio.mobileplatform.im.entity.DataType;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.entity.ItemBean;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.mobileplatform.im.receiver.ImUserInfoChangeObserver;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.search.SearchActivity;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.ContentUrl;
import com.zalrevio.util.DrawableUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import org.apache.cordova.MContact.CHHelper;

public class AddUserActivity extends SoftBaseActivity {
    /**
     * Message code used to hand the asynchronously built member list from the builder callback to
     * `handleMessage`.
     */
    public static final int BUILD_DATA = 289;
    private MultiAdapter adapter;
    /**
     * The rows shown by the adapter. `bindViewListener` and `refreshOptionalMemberState` read this
     * list directly, so it is refilled in place rather than replaced.
     */
    private ArrayList<ItemBean> viewData = new ArrayList<>();
    private RecyclerView recyclerView;
    private DiscussGroupInfo discussGroupInfo;

    /**
     * Chooser parameters for the add-to-discussion mode, passed to `CHHelper` and to the search
     * screen.
     */
    private CHParam chParam;
    @Override
    public void handleMessage(Message msg) {
        // Runs on the handler's thread once the background build finishes. Any other message, or a
        // null payload, is ignored.
        if (msg.what == BUILD_DATA && msg.obj != null) {
            try {
                ArrayList oData = (ArrayList) msg.obj;
                // An optional "choose from contacts" entry is placed at index 0, ahead of all
                // header and person rows.
                ItemBean contact = ImHelper.contactCategory(discussGroupInfo);
                if (contact != null) {
                    oData.add(0, contact);
                }

                viewData.clear();
                viewData.addAll(oData);
                // Populating the list does not redraw it directly. The change notification routes
                // through the observer registered in `initView`, which runs `onChoosePerChange` to
                // compute selection states and refresh the adapter.
                getContentResolver().notifyChange(ContentUrl.CHOOSE_PER_CHANGE, null);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * When IM user profiles change, a selection-change notification is raised on the UI thread.
     * Bound rows then re-read names and avatars from `EaseUserUtils`.
     */
    private ImUserInfoChangeObserver imUserInfoChangeObserver = new ImUserInfoChangeObserver(mHandler, new ImUserInfoChangeObserver.ImUserInfoChange() {
        @Override
        public void onChange(boolean selfChange) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getContentResolver().notifyChange(ContentUrl.CHOOSE_PER_CHANGE, null);
                }
            });
        }
    });

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_user);

        // The order matters. `initHeadView` (inside `initView`) needs `discussGroupInfo` from
        // `initData`. The observers are registered in `initView` before the build starts, so the
        // notification sent after the data arrives is received.
        initData();
        initView();
        buildDataAsync();
    }

    /**
     * Does nothing when the intent carried no group, which leaves the list empty.
     */
    private void buildDataAsync() {
        if (discussGroupInfo != null) {
            ImHelper.buildOptionalMemberAsync(discussGroupInfo.getOptionalMember(), true, new ImHelper.OptionalMemberBuild() {
                @Override
                public void onResult(ArrayList<ItemBean> data) {
                    Message message = mHandler.obtainMessage(BUILD_DATA);
                    message.obj = data;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Resets the shared chooser, then marks the group's current members as joined so they cannot
     * be picked again.
     */
    private void initData() {
        chParam = CHHelper.createCHParam(CH_TYPE.ADD_USER_TO_DISCUSS);
        CHHelper.releaseSource();
        CHHelper.init(this, chParam, chListener);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("data");
            if (bundle != null) {
                discussGroupInfo = bundle.getParcelable("discussGroupInfo");
                if (discussGroupInfo != null) {
                    CHHelper.getJoinMember().clear();
                    CHHelper.getJoinMember().addAll(discussGroupInfo.getJoinedMember());
                }
            }
        }
    }

    /**
     * Callbacks required by `CHHelper.init`. `onSelect` always returns false, and the other two
     * callbacks do nothing.
     */
    private CHListener chListener = new CHListener() {

        @Override
        public boolean onSelect(TypeContact typeContact) {
            return false;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {

        }
    };

    private void initView() {
        initHeadView();

        recyclerView = (RecyclerView) findViewById(com.zalrevio.common.R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MultiAdapter(this, viewData);
        adapter.setBindViewListener(bindViewListener);
        recyclerView.setAdapter(adapter);

        choosePerLayout.setVisibility(View.VISIBLE);
        choosePerConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discussGroupInfo != null) {
                    // The array is sized to the chosen contacts. A slot whose contact is null or
                    // has no IM user id stays null.
                    String[] users = new String[CHHelper.getContact().size()];
                    for (int i = 0; i < CHHelper.getContact().size(); i++) {
                        SubContact contact = (SubContact) CHHelper.getContact().get(i);
                        if (contact != null && !TextUtils.isEmpty(contact.getImUserId())) {
                            users[i] = contact.getImUserId();
                        }
                    }
                    // The progress dialog is hidden on the UI thread whatever the outcome. On
                    // success the screen closes; on failure the server's message is appended to a
                    // toast.
                    showProgressDialog();
                    ImHelper.addMemberToGroup(discussGroupInfo.getDiscussionId(), users, new ImHttpService.DiscussGroupCallBack() {
                        @Override
                        public void onResult(final boolean isSuccess, String discussionId, String errMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                }
                            });

                            if (isSuccess) {
                                finish();
                            } else {
                                ToastUtil.showToastDefault(getString(R.string.im_add_person_fail) + " " + errMsg);
                            }
                        }
                    });
                }
            }
        });

        // `choosePerChange` receives every `CHOOSE_PER_CHANGE` notification, including those
        // raised by this class. Both observers are unregistered in `onDestroy`.
        getContentResolver().registerContentObserver(ContentUrl.CHOOSE_PER_CHANGE,
                true, choosePerChange);

        ImHelper.registerImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
    }

    private void initHeadView() {
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.im_add_person);

        // Search is offered only when the group's member source matches `MemberFrom.any`, compared
        // case-insensitively. Otherwise the right-hand button is hidden.
        if (discussGroupInfo != null && DiscussGroupInfo.MemberFrom.any.value().equalsIgnoreCase(discussGroupInfo.getMemberFrom())) {
            setRightTwoVisibility(View.VISIBLE);
            setRightTwoBackground(R.drawable.icon_headview_serarch);
            setRightTwoLayoutClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddUserActivity.this, SearchActivity.class);
                    intent.putExtra("choose_param", chParam);
                    // The search screen gets the same chooser parameters, so picks made there go
                    // into the same `CHHelper` selection.
                    AddUserActivity.this.startActivityForResult(intent, 94);
                }
            });
        } else {
            setRightTwoVisibility(View.GONE);
        }
    }

    /**
     * Avatar fallback order: an avatar URL is loaded with the mid avatar as placeholder and error
     * image. Failing that, a name yields a background derived from its full pinyin plus the
     * default avatar. Otherwise the error avatar is used.
     */
    private void setUserInfo(final MultiAdapter.Holder holder, final DetailUserInfo conversationUserInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (holder != null && conversationUserInfo != null) {
                    if (!TextUtils.isEmpty(conversationUserInfo.avatar)) {
                        MyAppUtil.displayImageView(R.drawable.icon_avatar_mid, R.drawable.icon_avatar_mid, holder.icon, conversationUserInfo.avatar, 0, false);
                    } else if (!TextUtils.isEmpty(conversationUserInfo.name)) {
                        ViewUtil.setBackground(holder.icon, DrawableUtil.getDefaultIconDrawable(PinYinUtil.getInstance().getFullPinYin(conversationUserInfo.name)));
                        holder.icon.setImageResource(R.drawable.avatar_default);
                    } else {
                        holder.icon.setImageResource(R.drawable.avatar_error);
                    }

                    holder.name.setText(conversationUserInfo.name);
                }
            }
        });

    }


    private MultiAdapter.BindViewListener bindViewListener = new MultiAdapter.BindViewListener() {
        @Override
        public void bindView(final MultiAdapter.Holder holder, final int position) {
            // Positions outside `viewData` and null rows are skipped, because binding can run
            // while the list is being refilled.
            if (holder == null || !ListUtil.isNotOutOfBounds(viewData, position)) {
                return;
            }

            final ItemBean itemBean = viewData.get(position);
            if (itemBean == null) {
                return;
            }

            if (itemBean.type == DataType.ALL_SELECT.value()) {
                final boolean allSelect = (boolean) itemBean.data;
                // Holders are recycled, so the previous bitmap is cleared before this header's
                // state is applied.
                holder.allSelectIcon.setImageBitmap(null);
                // A header whose persons have all joined shows a grayed copy of the selected icon,
                // decoded on each bind, and is not clickable.
                if (itemBean.allJoined) {
                    Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_page_setting_select);
                    if (temp != null && !temp.isRecycled()) {
                        holder.allSelectIcon.setImageBitmap(ImageUtils.grayBitmap(temp));
                    }
                } else if (allSelect) {
                    holder.allSelectIcon.setBackgroundResource(R.drawable.main_page_setting_select);
                } else {
                    holder.allSelectIcon.setBackgroundResource(R.drawable.icon_create_discuss_all_select_normal);
                }

                if (itemBean.allJoined) {
                    holder.allSelectIcon.setOnClickListener(null);
                } else {
                    ViewUtil.enlargeClickRect(holder.allSelectIcon);
                    holder.allSelectIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // `allSelect` is captured at bind time. The toggle therefore flips the
                            // state this header showed when last bound.
                            boolean update = !allSelect;
                            itemBean.data = update;

                            // The rows after a header up to the next non-person row form its
                            // group. For example, with [header, A, B, header, C], tapping the
                            // first header affects only A and B.
                            for (int i = position + 1; i < viewData.size(); i++) {
                                ItemBean item = viewData.get(i);
                                if (item == null) {
                                    continue;
                                }
                                if (item.type == DataType.PERSON.value()) {
                                    DetailUserInfo userInfo = (DetailUserInfo) item.data;
                                    // Joined persons are skipped. The other persons are all added
                                    // to or all removed from the `CHHelper` selection.
                                    if (!userInfo.joined) {
                                        SubContact subContact = CHHelper.containSubContact(userInfo);
                                        if (update) {
                                            CHHelper.addChoose(ImHelper.generateSubContact(userInfo), false);
                                        } else {
                                            CHHelper.removeChoose(subContact, false);
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }

                            // A single notification after the loop triggers one recomputation of
                            // selection states and one redraw.
                            getContentResolver().notifyChange(ContentUrl.CHOOSE_PER_CHANGE, null);
                        }
                    });
                }

                holder.allSelectText.setText(StringUtils.getNoneNullString(itemBean.groupName));
            } else if (itemBean.type == DataType.PERSON.value()) {
                // The icon background, name and selection mark are cleared first, so a recycled
                // holder never shows the previous person.
                ViewUtil.setBackground(holder.icon, null);
                holder.name.setText("");
                ViewUtil.setBackground(holder.select, null);
                holder.select.setImageBitmap(null);

                final DetailUserInfo detailUserInfo = (DetailUserInfo) itemBean.data;
                if (detailUserInfo != null) {
                    // Cached IM profile data overwrites the row's own fields. Later binds and the
                    // submitted contact then use the latest name and avatar.
                    EaseUser easeUser = EaseUserUtils.getUserInfo(detailUserInfo.imUserId);
                    if (easeUser != null) {
                        detailUserInfo.imUserId = easeUser.getUsername();
                        detailUserInfo.name = easeUser.getNickname();
                        detailUserInfo.avatar = easeUser.getAvatar();
                        detailUserInfo.wzsUserId = easeUser.getWzsUserId();
                    }

                    setUserInfo(holder, detailUserInfo);

                    holder.select.setImageBitmap(null);
                    // Joined persons get a grayed selected mark and no click listener. The others
                    // show the selected or unselected mark from their `select` flag.
                    if (detailUserInfo.joined) {
                        Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.main_page_setting_select);
                        if (temp != null && !temp.isRecycled()) {
                            holder.select.setImageBitmap(ImageUtils.grayBitmap(temp));
                        }
                    } else if (detailUserInfo.select) {
                        holder.select.setBackgroundResource(R.drawable.main_page_setting_select);
                    } else {
                        holder.select.setBackgroundResource(R.drawable.main_page_setting_unselect);
                    }

                    if (!detailUserInfo.joined) {
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The `select` flag is not changed here. It is recomputed from
                                // `CHHelper.containInCreateDiscuss` the next time
                                // `refreshOptionalMemberState` runs.
                                SubContact subContact = CHHelper.containSubContact(detailUserInfo);
                                if (detailUserInfo.select) {
                                    CHHelper.removeChoose(subContact);
                                } else {
                                    CHHelper.addChoose(ImHelper.generateSubContact(detailUserInfo));
                                }
                            }
                        });
                    } else {
                        holder.itemView.setOnClickListener(null);
                    }
                }
            } else if (itemBean.type == DataType.CONTACT.value()) {
                // Opens the contact chooser from `CHHelper` for picking people outside the
                // optional-member list.
                holder.contactCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CHHelper.jumpToChoose();
                    }
                });
            }
        }
    };

    /**
     * Derives each person's `select` flag from the shared chooser, and each header's all-selected
     * and all-joined flags from the persons below it. For example, [header, P1 joined, P2
     * unchosen, header, P3 chosen] walked backwards sets the second header to selected and not
     * all-joined. The first header is set to unselected and not all-joined. A header with no
     * persons, or only joined ones, is marked selected and all-joined.
     */
    private void refreshOptionalMemberState(ArrayList<ItemBean> ds) {
        if (!ListUtil.isEmpty(ds)) {
            boolean allSelect = true;
            boolean allJoined = true;

            // Walk backwards so each all-select header gets the state of the persons listed below it
            for (int i = ds.size() - 1; i >= 0; i--) {
                ItemBean itemBean = ds.get(i);
                if (itemBean == null) {
                    continue;
                }

                if (itemBean.type == DataType.PERSON.value()) {
                    DetailUserInfo detailUserInfo = (DetailUserInfo) itemBean.data;
                    if (detailUserInfo != null) {
                        if (!detailUserInfo.joined) {
                            detailUserInfo.select = CHHelper.containInCreateDiscuss(detailUserInfo);
                            // Joined persons do not count against "all selected". Only members who
                            // can still be added decide it.
                            allSelect = allSelect && detailUserInfo.select;
                        }

                        allJoined = allJoined && detailUserInfo.joined;
                    }
                } else if (itemBean.type == DataType.ALL_SELECT.value()) {
                    itemBean.data = allSelect;
                    itemBean.allJoined = allJoined;

                    // Resets the accumulators so the next header upward sees only its own persons.
                    allSelect = true;
                    allJoined = true;
                } else {
                    // Reaching any other row type, such as the contact entry at index 0, ends the
                    // walk.
                    return;
                }
            }
        }
    }


    /**
     * Runs for each selection-change notification. States are recomputed before the adapter
     * redraws every row.
     */
    @Override
    public void onChoosePerChange() {
        refreshOptionalMemberState(viewData);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters both observers registered in `initView`, so neither keeps a reference to
        // this activity after it is destroyed.
        getContentResolver().unregisterContentObserver(choosePerChange);
        ImHelper.unregisterImUserInfoChangeObserver(MySoftDataManager.getInstance().getContext(), imUserInfoChangeObserver);
    }


}
