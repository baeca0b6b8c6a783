/*
 * Notification settings screen: a ListView of switch rows, plain rows, summaries and dividers,
 * with switch states read from SpfUtil preferences. onCreateView builds the adapter, then asks
 * SettingV3HttpService for the config, tagging the request with a timestamp. Replies reach
 * handleMessage as get or set codes with that timestamp in msg.obj. A successful get rebuilds
 * items through initData and redraws; a successful set triggers a fresh get. lastSendRequestTime
 * limits switch taps to one request per 400 ms and lets handleMessage drop replies older than the
 * latest request sent. items stays null until the first successful get, and getCount returns 0
 * whenever ListUtil.isEmpty(items) is true.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.ThirdPartyServicesUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.mine.RedDotUtil;
import com.zalrevio.mobileplatform.mine.entity.MineMenuItem;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.util.IntentUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

public class NewMsgNoticeActivity extends SoftBaseActivity {
    /**
     * View type codes; they must stay within 0 to 3 because getViewTypeCount returns 4 and
     * ListView expects every type to be below that count.
     */
    public static final int SUMMARY = 0;
    public static final int SINGLE_WITH_SWITCH = 1;

    public static final int DIVIDER = 2;
    public static final int SINGLE_NORMAL = 3;

    /**
     * Preference keys for the three switches, each stored as an int; the defaults read in getView
     * are 1 for receive, 1 for detail and 0 for no-disturb.
     */
    public static final String SPF_KEY_CAN_RECEIVE_MSG = "_can_receive_msg";

    public static final String SPF_KEY_MSG_DETAIL = "_show_msg_detail";
    public static final String SPF_KEY_MSG_FREED = "_msg_freed";

    /**
     * Message.what values that handleMessage matches for get and set replies.
     */
    public static final int GET_MESSAGE_NOTIFI_CONFIG_FAIL = 100;
    public static final int GET_MESSAGE_NOTIFI_CONFIG_SUCCESS = 99;

    public static final int SET_MESSAGE_NOTIFI_CONFIG_FAIL = 98;
    public static final int SET_MESSAGE_NOTIFI_CONFIG_SUCCESS = 97;

    /**
     * Rebuilt in place by initData; the adapter reads it directly.
     */
    private ArrayList<MineMenuItem> items;
    private MAdapter myAdapter;
    private ListView mSettingListView;

    //记录最后发送的请求时间
    private long lastSendRequestTime = -1;
    //请求间隔400
    private int deltaTime = 400;


    @Override
    public void handleMessage(Message msg) {
        // A message without a Long timestamp keeps Long.MIN_VALUE, which is below even the initial
        // -1 of lastSendRequestTime, so every branch drops it.
        long requestTime = Long.MIN_VALUE;
        if (msg.obj != null && (msg.obj instanceof Long)) {
            requestTime = ((Long) msg.obj).longValue();
        }
        // Each branch acts only if the reply is not older than the latest request sent. Example: a
        // tap at t=1000 sets lastSendRequestTime to 1000, so a get reply carrying 900 from the
        // first load is ignored.
        switch (msg.what) {
            case GET_MESSAGE_NOTIFI_CONFIG_FAIL:
                //获取消息通知配置失败
                if (requestTime >= lastSendRequestTime) {
                    // Redraws each switch from its stored preference, replacing the icon that was
                    // flipped at tap time.
                    refreshUI();
                    ToastUtil.showToastDefault(R.string.new_msg_get_config_fail);
                }
                break;
            case GET_MESSAGE_NOTIFI_CONFIG_SUCCESS:
                //获取消息通知配置成功
                if (requestTime >= lastSendRequestTime) {
                    // initData re-reads SPF_KEY_CAN_RECEIVE_MSG, so a changed receive flag adds or
                    // removes the detail and do-not-disturb rows.
                    initData();
                    refreshUI();
                }
                break;
            case SET_MESSAGE_NOTIFI_CONFIG_FAIL:
                if (requestTime >= lastSendRequestTime) {
                    refreshUI();
                    ToastUtil.showToastDefault(R.string.new_msg_config_fail);
                }
                break;
            // The follow-up get reuses the set request's timestamp, so its reply still passes the
            // check against lastSendRequestTime.
            case SET_MESSAGE_NOTIFI_CONFIG_SUCCESS:
                if (requestTime >= lastSendRequestTime) {
                    //配置修改成功，重新请求刷新数据
                    getMessageNotificationConfig(requestTime);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取消息通知配置
     */
    private void getMessageNotificationConfig(long time) {
        // A false return is treated as no network and only shows a toast; nothing is retried.
        boolean is = SettingV3HttpService.getMessageNotificationConfig(this, mHandler, time);
        if (is == false) {
            ToastUtil.showToastDefault(R.string.no_net);
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_msg_notice_setting);
        initView();

        // lastSendRequestTime is still -1 here, so the reply to this first request always passes
        // the staleness check.
        getMessageNotificationConfig(System.currentTimeMillis());
    }

    private void initData() {
        if (items == null)
            items = new ArrayList<>();
        items.clear();

        // These two rows appear only when isHwEM8Later() is true and isHMS253Later() is false.
        if (ThirdPartyServicesUtil.isHwEM8Later() && !ThirdPartyServicesUtil.isHMS253Later()) {
            items.add(new MineMenuItem(SINGLE_NORMAL, R.string.new_msg_hms, false, null));
            items.add(new MineMenuItem(SUMMARY, R.string.new_msg_hms_tip, false, null));
        }

        // Only 0 hides the extra rows. With 0 the list is: receive switch, divider, cannot-notice
        // row (3 rows). Any other value gives 8 rows, inserting a divider plus the detail and
        // do-not-disturb switches, each followed by a summary.
        int canRecvMsg = (Integer) SpfUtil.getValue(SPF_KEY_CAN_RECEIVE_MSG, 1);
        items.add(new MineMenuItem(SINGLE_WITH_SWITCH, R.string.new_msg_receive, false, null));
        if (canRecvMsg != 0) {
            // Divider rows carry -1 as their string id; getView never reads text for them.
            items.add(new MineMenuItem(DIVIDER, -1, false, null));
            items.add(new MineMenuItem(SINGLE_WITH_SWITCH, R.string.new_msg_notice_show_detail, false, null));
            items.add(new MineMenuItem(SUMMARY, R.string.new_msg_notice_show_detail_tip, false, null));
            items.add(new MineMenuItem(SINGLE_WITH_SWITCH, R.string.new_msg_no_disturb, false, null));
            items.add(new MineMenuItem(SUMMARY, R.string.new_msg_no_disturb_tip, false, null));
        }

        items.add(new MineMenuItem(DIVIDER, -1, false, null));
        items.add(new MineMenuItem(SINGLE_NORMAL, R.string.new_msg_cannot_notice, false, null));

    }

    private void initView() {
        initHeadView();
        mSettingListView = (ListView) findViewById(R.id.alv_list);
        myAdapter = new MAdapter();
        mSettingListView.setAdapter(myAdapter);
    }


    private void initHeadView() {
        setLeftEnableClick(true);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(R.string.mine_new_msg_notice);
    }

    private void refreshUI() {
        if (myAdapter != null) {
            myAdapter.setData();
        }
    }

    class MAdapter extends BaseAdapter {
        /**
         * items is edited in place, so notifying the adapter is enough to redraw.
         */
        public void setData() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // An out-of-range position falls back to SUMMARY, so the returned type always stays
            // within the declared count.
            if (ListUtil.isNotOutOfBounds(items, position)) {
                return items.get(position).getType();
            } else {
                return SUMMARY;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getCount() {
            if (ListUtil.isEmpty(items)) {
                return 0;
            }
            return items.size();
        }

        @Override
        public MineMenuItem getItem(int position) {
            if (ListUtil.isNotOutOfBounds(items, position)) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Assumes a valid position, since getItem returns null when the position is out of
            // range.
            int type = getItem(position).getType();
            Holder holder;

            // A new Holder fills only the views of its own layout: a DIVIDER holder has none and a
            // SUMMARY holder has only summary. Because ListView hands back a convertView only for
            // the same view type, the cached Holder always matches the layout.
            if (convertView == null) {
                holder = new Holder();
                if (type == SINGLE_WITH_SWITCH || type == SINGLE_NORMAL) {// 布局1和布局3
                    convertView = getLayoutInflater().inflate(R.layout.view_account_protect_list_item,
                            parent, false);
                    holder.top_divider = convertView.findViewById(R.id.top_divider);
                    holder.left_label = (TextView) convertView.findViewById(R.id.left_label);
                    holder.right_img = (ImageView) convertView.findViewById(R.id.right_img);
                    holder.right_label = (TextView) convertView.findViewById(R.id.right_label);
                    holder.expandImage = (ImageView) convertView.findViewById(R.id.expandImage);
                    holder.bottom_divider = convertView.findViewById(R.id.bottom_divider);
                    holder.redDot = (ImageView) convertView.findViewById(R.id.redDot);

                    // Widens the tap area of the small switch image.
                    ViewUtil.enlargeClickRect(holder.right_img);
                } else if (type == DIVIDER) {// 布局2
                    convertView = getLayoutInflater().inflate(R.layout.view_divider, parent, false);
                } else if (type == SUMMARY) {// 布局0
                    convertView = getLayoutInflater().inflate(R.layout.view_summary, parent, false);
                    holder.summary = (TextView) convertView.findViewById(R.id.summary);
                }
                if (convertView != null) {
                    convertView.setTag(holder);
                }
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Visibility is reset on every bind because recycled rows keep the state of their
            // previous item.
            if (type == SINGLE_WITH_SWITCH) {
                holder.right_label.setVisibility(View.GONE);
                holder.expandImage.setVisibility(View.GONE);
                holder.right_img.setVisibility(View.VISIBLE);

                // Pins the switch image 15dp from the right edge and centers it vertically, using
                // fresh params on each bind.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = DensityUtils.dip2px(15);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.right_img.setLayoutParams(layoutParams);
            } else if (type == SINGLE_NORMAL) {
                holder.right_label.setVisibility(View.GONE);
                holder.expandImage.setVisibility(View.VISIBLE);
                holder.right_img.setVisibility(View.GONE);

            }

            MineMenuItem item = getItem(position);
            if (type == SINGLE_WITH_SWITCH) {
                //设置每一行的开关状态
                if (item.getStrRscId() == R.string.new_msg_receive) {
                    int canRecvMsg = (Integer) SpfUtil.getValue(SPF_KEY_CAN_RECEIVE_MSG, 1);
                    holder.right_img.setId(R.id.msg_notice_receive_switch);
                    // For receive, only 0 shows closed; for detail and no-disturb, only 1 shows
                    // open. With no-disturb defaulting to 0, it starts closed.
                    if (canRecvMsg == 0) {
                        holder.right_img.setBackgroundResource(R.drawable.pw_close);
                        holder.right_img.setTag("close");
                    } else {
                        holder.right_img.setBackgroundResource(R.drawable.pw_open);
                        holder.right_img.setTag("open");
                    }
                } else if (item.getStrRscId() == R.string.new_msg_notice_show_detail) {
                    int showDetail = (Integer) SpfUtil.getValue(SPF_KEY_MSG_DETAIL, 1);
                    holder.right_img.setId(R.id.msg_notice_detail_switch);
                    if (showDetail == 1) {
                        holder.right_img.setTag("open");
                        holder.right_img.setBackgroundResource(R.drawable.pw_open);
                    } else {
                        holder.right_img.setBackgroundResource(R.drawable.pw_close);
                        holder.right_img.setTag("close");
                    }
                } else if (item.getStrRscId() == R.string.new_msg_no_disturb) {
                    int isFreed = (Integer) SpfUtil.getValue(SPF_KEY_MSG_FREED, 0);
                    holder.right_img.setId(R.id.msg_notice_freed_switch);
                    if (isFreed == 1) {
                        holder.right_img.setBackgroundResource(R.drawable.pw_open);
                        holder.right_img.setTag("open");
                    } else {
                        holder.right_img.setBackgroundResource(R.drawable.pw_close);
                        holder.right_img.setTag("close");
                    }
                }

            }
            if (type == SINGLE_NORMAL || type == SINGLE_WITH_SWITCH) {
                holder.left_label.setText(item.getStrRscId());
            } else if (type == SUMMARY) {
                holder.summary.setText(item.getStrRscId());
                // Summary text gets 10dp above and 33dp below, separating it from the next row.
                holder.summary.setPadding(0, DensityUtils.dip2px(10), 0,
                        DensityUtils.dip2px(33));
            }


            //添加一行的事件
            if (type == SINGLE_WITH_SWITCH) {
                // Clears any recycled background before setting plain white.
                ViewUtil.setBackground(convertView, null);
                convertView.setBackgroundColor(ContextCompat.getColor(NewMsgNoticeActivity.this.getBaseContext(), R.color.White));
                if (item.getStrRscId() == R.string.new_msg_receive) {
                    //接收消息按钮监听事件
                    holder.right_img.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int canRecvMsg = (Integer) SpfUtil.getValue(SPF_KEY_CAN_RECEIVE_MSG, 1);
                            long currentTime = System.currentTimeMillis();
                            // Example: lastSendRequestTime 10000 and a tap at 10300 gives 10000 >=
                            // 9900, so the tap is ignored; a tap at 10500 gives 10000 >= 10100,
                            // which is false, so the request is sent.
                            if (lastSendRequestTime >= currentTime - deltaTime) {
                                //请求间隔不够， 不处理
                                return;
                            }
                            //canRecvMsg为0说明要设为允许接收, 数值为1
                            canRecvMsg = canRecvMsg == 1 ? 0 : 1;
                            // The receive flag goes in the first value slot with -1 in the other
                            // two; the do-not-disturb handler fills the second slot and the detail
                            // handler the third.
                            boolean is = SettingV3HttpService.setMessageNotificationConfig(NewMsgNoticeActivity.this,
                                    mHandler, canRecvMsg, -1, -1, currentTime);
                            if (is == false) {
                                ToastUtil.showToastDefault(R.string.no_net);
                            } else {
                                // Updated only when the request was actually sent, so a no-network
                                // failure does not block the next tap. It also makes any older
                                // pending reply stale.
                                lastSendRequestTime = currentTime;
                                // Flips the icon immediately, based on the tag set at bind time;
                                // the tag itself is left for the next bind to rewrite.
                                if (((String) v.getTag()).equals("open")) {
                                    v.setBackgroundResource(R.drawable.pw_close);
                                } else {
                                    v.setBackgroundResource(R.drawable.pw_open);
                                }
                            }
                        }
                    });
                } else if (item.getStrRscId() == R.string.new_msg_notice_show_detail) {
                    //消息显示详情按钮监听事件
                    holder.right_img.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int showDetail = (Integer) SpfUtil.getValue(SPF_KEY_MSG_DETAIL, 1);
                            long currentTime = System.currentTimeMillis();
                            if (lastSendRequestTime >= currentTime - deltaTime) {
                                //请求间隔不够， 不处理
                                return;
                            }
                            // Toggles between 1 and 0 and sends only the third value slot, leaving
                            // -1 in the other two.
                            showDetail = showDetail == 1 ? 0 : 1;
                            boolean is = SettingV3HttpService.setMessageNotificationConfig(NewMsgNoticeActivity.this,
                                    mHandler, -1, -1, showDetail, currentTime);
                            if (is == false) {
                                ToastUtil.showToastDefault(R.string.no_net);
                            } else {
                                lastSendRequestTime = currentTime;
                                if (((String) v.getTag()).equals("open")) {
                                    v.setBackgroundResource(R.drawable.pw_close);
                                } else {
                                    v.setBackgroundResource(R.drawable.pw_open);
                                }
                            }

                        }
                    });
                } else if (item.getStrRscId() == R.string.new_msg_no_disturb) {
                    //免打扰按钮监听事件
                    holder.right_img.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            int isFreed = (Integer) SpfUtil.getValue(SPF_KEY_MSG_FREED, 0);
                            long currentTime = System.currentTimeMillis();
                            if (lastSendRequestTime >= currentTime - deltaTime) {
                                //请求间隔不够， 不处理
                                return;
                            }
                            // Toggles between 1 and 0 and sends only the second value slot,
                            // leaving -1 in the other two.
                            isFreed = isFreed == 1 ? 0 : 1;
                            boolean is = SettingV3HttpService.setMessageNotificationConfig(NewMsgNoticeActivity.this,
                                    mHandler, -1, isFreed, -1, currentTime);
                            if (is == false) {
                                ToastUtil.showToastDefault(R.string.no_net);
                            } else {
                                lastSendRequestTime = currentTime;
                                if (((String) v.getTag()).equals("open")) {
                                    v.setBackgroundResource(R.drawable.pw_close);
                                } else {
                                    v.setBackgroundResource(R.drawable.pw_open);
                                }
                            }

                        }
                    });
                }
            } else if (type == SINGLE_NORMAL) {
                // Clears the recycled background before applying the list-row drawable for plain
                // rows.
                ViewUtil.setBackground(convertView, null);
                ViewUtil.setBackground(convertView, ContextCompat.getDrawable(NewMsgNoticeActivity.this.getBaseContext(),
                        R.drawable.list_addressbook_bg_1));

                if (item.getStrRscId() == R.string.new_msg_cannot_notice) {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the help page from Constant.getNewsHelpURL in the in-app web
                            // view.
                            WebAppActivity.jumpToWebPage(new JumpParam(NewMsgNoticeActivity.this, Constant.getNewsHelpURL()));
                        }
                    });

                } else if (item.getStrRscId() == R.string.new_msg_hms) {
                    // A final copy of holder is needed so the inner runnables can reach it.
                    final Holder holder01 = holder;
                    // The red-dot check runs on a new background thread each time this row binds.
                    // The result is posted back with runOnUiThread and skipped if the activity is
                    // finishing.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean showDot = RedDotUtil.getInstance().isShowHMSDot();
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (showDot) {
                                            holder01.redDot.setVisibility(View.VISIBLE);
                                        } else {
                                            holder01.redDot.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();

                    convertView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //清除红点标识
                            RedDotUtil.getInstance().setBaseOnHMSFlag(false);
                            // notifyUIChange followed by refreshUI rebinds this row, which reruns
                            // the red-dot check and hides the dot after the flag is cleared.
                            RedDotUtil.getInstance().notifyUIChange();
                            refreshUI();
                            // Opens a fixed external page in the browser.
                            IntentUtil.openBrowser(NewMsgNoticeActivity.this, "http://app.hicloud.com/app/C10132067");
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Only the fields belonging to the inflated layout are assigned; the rest stay null for
         * that row type.
         */
        public class Holder {
            public ImageView right_img;
            public TextView left_label;
            public TextView right_label;
            public ImageView expandImage;

            public View top_divider;
            public View bottom_divider;
            public TextView summary;
            public ImageView redDot;
        }
    }

}
