/*
 * Shows message-notification settings as a list of switch rows with tip text, and sends each
 * toggle through SettingV3HttpService. onCreateView sets up the list and requests the current
 * config. Replies come back to handleMessage as what codes, with their request time in obj. A
 * successful get rebuilds items and redraws, a successful set starts a new get, and failures
 * redraw and toast. lastSendRequestTime is shared by the click listeners and handleMessage: it
 * allows one sent toggle per deltaTime and drops replies to older requests. The list stays empty
 * until the first get succeeds.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

//消息通知
public class MsgNoticeSettingActivity extends SoftBaseActivity {

	/**
	 * Keys for Integer flags read through SpfUtil. When a key is absent, receive and detail
	 * default to 1 and no-disturb defaults to 0.
	 */
	public static final  String SPF_KEY_CAN_RECEIVE_MSG ="_can_receive_msg";
	public static final  String SPF_KEY_MSG_DETAIL ="_show_msg_detail";
	public static final  String SPF_KEY_MSG_FREED ="_msg_freed";
	
	//带开关的单行
	public   static  final int  SINGLE_WITH_SWITCH = 1;
	/**
	 * Row types double as getItemViewType values, so each one added to items must stay below
	 * getViewTypeCount (3). SUMMARY 0, SINGLE_WITH_SWITCH 1 and DIVIDER 2 fit; SINGLE_NORMAL 3 is
	 * never added.
	 */
	public   static  final int DIVIDER = 2;
	public   static  final int SINGLE_NORMAL =3;
	
	//显示小字说明
	public   static  final int SUMMARY=0;
	
	
	/**
	 * What codes handled in handleMessage; mHandler is passed to SettingV3HttpService with each
	 * get and set request.
	 */
	public  final static  int GET_MESSAGE_NOTIFI_CONFIG_SUCCESS = 99;
	public  final static  int GET_MESSAGE_NOTIFI_CONFIG_FAIL = 100;
	
	public  final static  int SET_MESSAGE_NOTIFI_CONFIG_SUCCESS = 97;
	public  final static  int SET_MESSAGE_NOTIFI_CONFIG_FAIL = 98;
	
	
	private MAdapter myAdapter;
	private ListView mSettingListView;
	/**
	 * Rows in display order. It is null until the first successful get, and getCount treats null
	 * as zero rows.
	 */
	private ArrayList<SecuritySettingItem> items;
	
	/**
	 * 最近一次发送请求的时间，早于它发出的请求的回调会被忽略
	 * 
	 * 两次发送之间需要有时间间隔
	 * 
	 */
	private long lastSendRequestTime = -1L;
	//两次请求的最小间隔（毫秒）
	private int  deltaTime = 400;
	
	@Override
	public void handleMessage(Message msg) {
		// A reply whose obj is not a Long keeps Long.MIN_VALUE. That is below any
		// lastSendRequestTime, including the initial -1, so the checks below always drop it.
		long requestTime = Long.MIN_VALUE;
		if(msg.obj!=null &&(msg.obj instanceof Long)) {
			requestTime = ((Long)msg.obj).longValue();
		}
		
		switch (msg.what) {
		case GET_MESSAGE_NOTIFI_CONFIG_FAIL:
			// Example: a toggle sent at 5000 sets lastSendRequestTime to 5000, so a reply tagged
			// 4800 from an earlier request is ignored.
			if(  requestTime < lastSendRequestTime) {
				return;
			}
			refrehUI();
			ToastUtil.showToastDefault(MsgNoticeSettingActivity.this, "获取消息通知失败");
			break;
			
		case GET_MESSAGE_NOTIFI_CONFIG_SUCCESS:
			if(  requestTime < lastSendRequestTime) {
				return;
			}
			initData();
			refrehUI();
			LogUtil.i(getClass(), "............");
			break;
			
		case SET_MESSAGE_NOTIFI_CONFIG_FAIL:
			if(requestTime < lastSendRequestTime) {
				return;
			}
			// Redrawing rebinds each visible switch from its SpfUtil value, which undoes the flip
			// made on click unless that stored value has changed.
			refrehUI();
			ToastUtil.showToastDefault(MsgNoticeSettingActivity.this, "配置消息通知失败");
			break;

		case SET_MESSAGE_NOTIFI_CONFIG_SUCCESS:
			if(requestTime < lastSendRequestTime) {
				return;
			}
			// Re-reads the config with the same request time, so its reply is handled unless a
			// newer toggle was sent in between.
			getMessageNotificationConfig(requestTime);
			break;
		}
		
		
	}

	/**
	 * Tags the fetch with currenttime so handleMessage can judge staleness. A false return only
	 * shows the no-network toast.
	 */
	private void getMessageNotificationConfig(long currenttime){

		boolean result = SettingV3HttpService.getMessageNotificationConfig(this, mHandler,currenttime);
		if (!result) {
			ToastUtil.showToastDefault(MsgNoticeSettingActivity.this,
					R.string.login_no_net);
		}
	}
	
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msg_notice_setting);
		initView();
		// lastSendRequestTime is still -1 and no switch exists yet to send a toggle, so this first
		// reply cannot be stale.
		long currentTmie = System.currentTimeMillis();
		getMessageNotificationConfig(currentTmie);
			
	}
	
	private void  initData() {
		if (items == null)
			items = new ArrayList<SecuritySettingItem>();
		else
			items.clear();

		// With receive at 0 only the receive switch is listed. Otherwise six rows are built: that
		// switch, a divider, the detail switch and its tip, and the no-disturb switch and its tip.
		int can_receive_msg =  (Integer)SpfUtil.getValue(SPF_KEY_CAN_RECEIVE_MSG, Integer.valueOf(1));
		
		//新信息提示
		items.add((new SecuritySettingItem(SINGLE_WITH_SWITCH, R.string.receive_new_msg,
				false, null)));
		
		//消息通知详情
		if( can_receive_msg!= 0 ) {
			items.add((new SecuritySettingItem(DIVIDER, -1,
					false, null)));
			items.add((new SecuritySettingItem(SINGLE_WITH_SWITCH, R.string.notice_show_msg_detail,
					false, null)));
			items.add((new SecuritySettingItem(SUMMARY, R.string.notice_show_msg_detail_tip,
					false, null)));
			
			items.add((new SecuritySettingItem(SINGLE_WITH_SWITCH, R.string.msg_no_disturb,
					false, null)));
			items.add((new SecuritySettingItem(SUMMARY, R.string.notice_no_disturb_tip,
					false, null)));	
		}
		
	}
	
	/**
	 * Grows the button's touch area through a TouchDelegate on its parent: 12dp above and below,
	 * 15dp left and right. The 1000 ms delay lets the row be laid out first so getHitRect gives
	 * real bounds. A parent holds one delegate, so a later call replaces an earlier one.
	 */
	private void enlargeClickRect(final View button) {
		if (button != null) {
			button.postDelayed(new Runnable() {
				
				@Override
	            public void run() {
	                Rect bounds = new Rect();
	                button.getHitRect(bounds);
	                bounds.top -= DensityUtils.dip2px(12); // increase top hit area
	                bounds.right += DensityUtils.dip2px(15); // increase right hit area
	                bounds.bottom += DensityUtils.dip2px(12); // increase bottom hit area
	                bounds.left -= DensityUtils.dip2px(15); // increase left hit area
	                TouchDelegate touchDelegate = new TouchDelegate(bounds, button);
	                View parent = (View) button.getParent();
	                parent.setTouchDelegate(touchDelegate);
	            }
	        }, 1000);
		}
	}
	
	private void initView() {
		initHeadView();
		mSettingListView = (ListView) findViewById(R.id.listView);
		myAdapter = new MAdapter();
		mSettingListView.setAdapter(myAdapter);
	}

	private void initHeadView() {
		setLeftEnableClick(true);
		setLeftLabelVisibility(View.VISIBLE);
		setLeftLableText(R.string.mine_s_new_msg_notice);

	}
	
	/**
	 * notifyDataSetChanged makes the list rebind visible rows, and binding re-reads the stored
	 * switch values.
	 */
	private void refrehUI(){
		if(myAdapter!=null){
			myAdapter.setData();
		}
	}
	
	/**
	 * Binds items into three layouts chosen by row type and wires each switch row's click to send
	 * its toggle.
	 */
	class MAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		public void setData() {
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return items.get(position).type;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public SecuritySettingItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final int type = getItem(position).type;
			Holder holder;
			// Views are built only when convertView is new. A recycled view comes from a row of
			// the same getItemViewType, so its Holder has the fields this type needs.
			if (convertView == null) {
				holder = new Holder();
				if (type == SINGLE_WITH_SWITCH) {
					convertView = getLayoutInflater().inflate(
							R.layout.view_account_protect_list_item, null);
					holder.top_divider = convertView.findViewById(R.id.top_divider);
					holder.left_label = (TextView) convertView
							.findViewById(R.id.left_label);
					holder.right_img = (ImageView) convertView.findViewById(R.id.right_img);
					holder.right_label = (TextView) convertView
							.findViewById(R.id.right_label);
					holder.expandImage = (ImageView) convertView
							.findViewById(R.id.expandImage);
					holder.bottom_divider = convertView
							.findViewById(R.id.bottom_divider);
					// Runs only when the row view is created, so each switch view gets one delayed
					// touch-area setup.
					enlargeClickRect(holder.right_img);
				} else if(type == DIVIDER) {
					convertView = getLayoutInflater().inflate(
							R.layout.view_divider, null);
				}	else if( type == SUMMARY ) {
					convertView = getLayoutInflater().inflate(
							R.layout.view_summary, null);
					holder.summary = (TextView) convertView
							.findViewById(R.id.summary);
				}
				// Divider rows also get an empty Holder, so every recycled view carries a tag to
				// cast.
				if (convertView != null)
					convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Switch rows share a list-item layout whose right label and expand arrow are not used
			// here, so they are hidden.
			if(type == SINGLE_WITH_SWITCH) {
				holder.right_label.setVisibility(View.GONE);
				holder.expandImage.setVisibility(View.GONE);
			}
			
			final SecuritySettingItem item = getItem(position);
			// 切换按钮
			if(type == SINGLE_WITH_SWITCH) {
				// The "open"/"close" tag mirrors the drawn state. The click listeners read it to
				// pick the value to send: 0 when open, 1 when closed.
				if (item.strRscId == R.string.receive_new_msg) {
					int can_receive_msg = (Integer)SpfUtil.getValue(SPF_KEY_CAN_RECEIVE_MSG, Integer.valueOf(1));
					if (can_receive_msg == 0) {
						holder.right_img.setBackgroundResource(R.drawable.pw_close);
						holder.right_img.setTag("close");
					} else {
						holder.right_img.setBackgroundResource(R.drawable.pw_open);
						holder.right_img.setTag("open");
					}
				} else if (item.strRscId ==R.string.notice_show_msg_detail) {
					int msg_detil =  (Integer)SpfUtil.getValue(SPF_KEY_MSG_DETAIL, Integer.valueOf(1));
					if (msg_detil == 1) {
						holder.right_img.setTag("open");
						holder.right_img.setBackgroundResource(R.drawable.pw_open);
					} else {
						holder.right_img.setBackgroundResource(R.drawable.pw_close);
						holder.right_img.setTag("close");
					}
				} else if (item.strRscId ==R.string.msg_no_disturb) {
					int msg_freed =  (Integer)SpfUtil.getValue(SPF_KEY_MSG_FREED, Integer.valueOf(0));
					if (msg_freed == 1) {
						holder.right_img.setBackgroundResource(R.drawable.pw_open);
						holder.right_img.setTag("open");
					} else {
						holder.right_img.setBackgroundResource(R.drawable.pw_close);
						holder.right_img.setTag("close");
					}
				}
			}

			// title 相关
			if (type == 1) {
				holder.left_label.setText(item.strRscId);
			} else if(type == SUMMARY)  {
				holder.summary.setText(item.strRscId);
				holder.summary.setPadding(0, DensityUtils.dip2px(10), 0, DensityUtils.dip2px(33));
			}
			
			
			if (type == 1) {
				ViewUtil.setBackground(convertView, null);
			
				convertView.setBackgroundColor(getResources().getColor(
							R.color.White));
				if (item.strRscId == R.string.receive_new_msg) {
					// Listeners are set on every bind, which replaces any listener a recycled view
					// kept from another row.
					holder.right_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							//控制发送请求的时间间隔，避免消息状态混乱
							long currentrequestTime = System.currentTimeMillis();
							// Example with deltaTime 400 and a last send at 10000: a click at
							// 10300 is dropped (10000 >= 9900), and one at 10500 is sent (10000 <
							// 10100).
							if( lastSendRequestTime >= ( currentrequestTime - deltaTime ) ) {
								return;
							}
							
							// The new value is the inverse of what the switch shows: open becomes 0,
							// close becomes 1. The two other setting positions get -1.
							boolean res = SettingV3HttpService.setMessageNotificationConfig(MsgNoticeSettingActivity.this, mHandler,"open".equals(v.getTag())?0:1, -1,-1,currentrequestTime);
							if( !res ) {
								ToastUtil.showToastDefault(MsgNoticeSettingActivity.this, R.string.login_no_net);
							} else {
								// Only a request that was actually sent moves lastSendRequestTime.
								// This also marks replies to all earlier requests as stale.
								lastSendRequestTime = currentrequestTime;
								// The tag was set from the stored value when the row was bound and
								// flips with each sent toggle.
								if (((String)v.getTag()).equals("open")) {
									v.setBackgroundResource(R.drawable.pw_close);
									v.setTag("close");
								} else {
									v.setBackgroundResource(R.drawable.pw_open);
									v.setTag("open");
								}
							}


						}
					});
				} else if (item.strRscId == R.string.notice_show_msg_detail) {
					holder.right_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							
							//控制发送请求的时间间隔，避免消息状态混乱
							long currentrequestTime = System.currentTimeMillis();
							if( lastSendRequestTime >= ( currentrequestTime - deltaTime ) ) {
								return;
							}
							
							// The detail switch fills the third value position.
							boolean res = SettingV3HttpService.setMessageNotificationConfig(MsgNoticeSettingActivity.this, mHandler,-1, -1,"open".equals(v.getTag())?0:1, currentrequestTime);
							
							if( !res ) {
								ToastUtil.showToastDefault(MsgNoticeSettingActivity.this, R.string.login_no_net);
							} else {
								lastSendRequestTime = currentrequestTime;
								if (((String)v.getTag()).equals("open")) {
									v.setBackgroundResource(R.drawable.pw_close);
									v.setTag("close");
								} else {
									v.setBackgroundResource(R.drawable.pw_open);
									v.setTag("open");
								}
							}

						}
					});
				} else if (item.strRscId == R.string.msg_no_disturb) {
					holder.right_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							
							//控制发送请求的时间间隔，避免消息状态混乱
							long currentrequestTime = System.currentTimeMillis();
							if( lastSendRequestTime >= ( currentrequestTime - deltaTime ) ) {
								return;
							}
							
							// The no-disturb switch fills the second value position.
							boolean res = SettingV3HttpService.setMessageNotificationConfig(MsgNoticeSettingActivity.this, mHandler,
									-1, "open".equals(v.getTag())?0:1,-1,currentrequestTime);
							
							if( !res ) {
								ToastUtil.showToastDefault(MsgNoticeSettingActivity.this, R.string.login_no_net);
							} else {
								lastSendRequestTime = currentrequestTime;
								if (((String) v.getTag()).equals("open")) {
									v.setBackgroundResource(R.drawable.pw_close);
									v.setTag("close");
								} else {
									v.setBackgroundResource(R.drawable.pw_open);
									v.setTag("open");
								}
							}

						}
					});
				}
			}
			return convertView;
		}

		/**
		 * Caches a row's child views. Only the fields used by that row's type are set; the rest
		 * stay null.
		 */
		public class Holder {
			public TextView left_label;
			public ImageView expandImage;
			public TextView  summary;
			public View top_divider, group_divider, bottom_divider;
			public ImageView right_img;
			public TextView right_label;
		}

	}

	/**
	 * Pairs a label with a nullable Boolean selection flag.
	 */
	class MsgNoDisturbItem {
		private String label;
		private Boolean select;

		public MsgNoDisturbItem() {

		}

		public MsgNoDisturbItem(String label, Boolean select) {
			super();
			this.label = label;
			this.select = select;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public Boolean getSelect() {
			return select;
		}

		public void setSelect(Boolean select) {
			this.select = select;
		}
	}

	/**
	 * One list row. type picks the layout, and strRscId is both the text shown and the key that
	 * tells getView which switch the row is.
	 */
	class SecuritySettingItem {

		public int type;
		public int strRscId;
		public android.text.Spanned str;
		public boolean showDivider;
		public Class<?> targetActivity;

		public SecuritySettingItem(int type, int strRscID, boolean showDivider,
				Class<?> targetActivity) {
			this.type = type;
			this.strRscId = strRscID;
			this.showDivider = showDivider;
			this.targetActivity = targetActivity;
		}

		/**
		 * This variant leaves strRscId at 0, so it matches none of the switch checks in getView.
		 */
		public SecuritySettingItem(int type, android.text.Spanned str,
				boolean showDivider, Class<?> targetActivity) {
			this.type = type;
			this.str = str;
			this.showDivider = showDivider;
			this.targetActivity = targetActivity;
		}
	}
}
