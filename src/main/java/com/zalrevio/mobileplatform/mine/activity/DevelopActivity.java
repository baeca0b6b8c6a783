/*
 * Developer options screen: a fixed list of DevelopItem rows, built in initData, is rendered by
 * MAdapter, which picks one of two layouts by the row's ItemType value and then wires each row's
 * behaviour by its string resource id. Switch rows write SpfUtil flags (is_develop_option_visible,
 * is_enable_log_to_file, protocol), and two of them keep the current drawable id in the image's
 * tag to know their state on click. Other rows open DeviceInfoActivity, share the log file, reset
 * the MiPush accept time or export databases; the memory-leak row only displays a status. The
 * items list is shared by initData and the adapter, and initView must run first since it creates
 * the list and sets the adapter.
 */
package com.zalrevio.mobileplatform.mine.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.forlong401.log.transaction.utils.LogUtils;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.FileUriUtil;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.IntentUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;

public class DevelopActivity extends SoftBaseActivity {
	
	private ListView listView;
	private MAdapter adapter = null;
	/**
	 * Shared row model, filled by initData and read by every MAdapter method; list order is
	 * display order.
	 */
	private ArrayList<DevelopItem> items = null;
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_develop);
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		initHeadView();
		
		// Created before the adapter is attached so getItem and getItemViewType have a list to
		// read; initData fills it afterwards.
		items = new ArrayList<>();
		listView = (ListView) findViewById(R.id.listview);
		adapter = new MAdapter();
		listView.setAdapter(adapter);
	
	}
	
	private void initHeadView() {
		setLeftLayoutVisibility(View.VISIBLE);
		setLeftLabelVisibility(View.VISIBLE);
		setLeftLableText(R.string.develop_menu);
	}
	
	private void initData() {
		// After initView the list exists, so this path clears it; rebuilding from scratch keeps a
		// repeated call from doubling the rows.
		if(items == null){
			items = new ArrayList<>();
		}else{
			items.clear();
		}
		// Groups are separated by DIVIDER rows; the MUL_TOP_SWITCH log row and the MUL_BOTTOM
		// share row sit together as one group, and the last two SINGLE_NORMAL rows follow each
		// other with no divider. Only the device info row carries a target activity.
		items.add(new DevelopItem(ItemType.SINGLE_SWITCH.value(), R.string.develop_switch, false, null));
		items.add(new DevelopItem(ItemType.DIVIDER.value(),-1,false,null));
		items.add(new DevelopItem(ItemType.SINGLE_SWITCH.value(), R.string.develop_change_protocol, false, null));
		items.add(new DevelopItem(ItemType.DIVIDER.value(),-1,false,null));
		items.add(new DevelopItem(ItemType.SINGLE_INFO.value(), R.string.develop_memory_leak_enable, false, null));
		items.add(new DevelopItem(ItemType.DIVIDER.value(),-1,false,null));
		items.add(new DevelopItem(ItemType.SINGLE_NORMAL.value(), R.string.develop_device_info, false, DeviceInfoActivity.class));
		items.add(new DevelopItem(ItemType.DIVIDER.value(),-1,false,null));
		items.add(new DevelopItem(ItemType.MUL_TOP_SWITCH.value(),R.string.develop_enable_log,false,null));
		items.add(new DevelopItem(ItemType.MUL_BOTTOM.value(),R.string.develop_share_log,false,null));
		items.add(new DevelopItem(ItemType.DIVIDER.value(),-1,false,null));
		items.add(new DevelopItem(ItemType.SINGLE_NORMAL.value(),R.string.develop_reset_xm_push,false,null));
		items.add(new DevelopItem(ItemType.SINGLE_NORMAL.value(),R.string.develop_export_database,false,null));
	}
	
	@Override
	public void handleMessage(Message msg) {
	
	}
	
	/**
	 * One list row: type selects the layout and layout tweaks in getView, and strRscId both labels
	 * the row and picks its click behaviour, so two rows with the same string would get the same
	 * wiring.
	 */
	class DevelopItem{
		/**
		 * {@link ItemType}
		 */
		public int         type;
		/**
		 * string资源id
		 */
		public int         strRscId;
		/**
		 * 是否显示下面的分割线
		 */
		public boolean     showDivider    = false;
		/**
		 * Screen opened when the row is tapped; getView uses it only for the device info row.
		 */
		public Class<?>    targetActivity;

		public DevelopItem(int type, int strRscID, boolean showDivider, Class<?> targetActivity) {
			this.type = type;
			this.strRscId = strRscID;
			this.showDivider = showDivider;
			this.targetActivity = targetActivity;
		}
	}
	
	
	/**
	 * Numeric values double as ListView view types, so they must stay distinct and below 7, the
	 * count MAdapter reports.
	 */
	public static enum ItemType {
		MUL_TOP(0), MUL_BOTTOM(1), SINGLE_SWITCH(2), DIVIDER(3), MUL_TOP_SWITCH(4),SINGLE_NORMAL(5),SINGLE_INFO(6);

		public int value = 0;

		ItemType(int value) {
			this.value = value;
		}

		/**
		 * Overloads the enum's built-in valueOf(String); any int outside 0..6 falls back to
		 * DIVIDER, e.g. valueOf(9) returns DIVIDER.
		 */
		public static ItemType valueOf(int value) {
			switch (value) {
				case 0:
					return MUL_TOP;
				case 1:
					return MUL_BOTTOM;
				case 2:
					return SINGLE_SWITCH;
				case 3:
					return DIVIDER;
				case 4:
					return MUL_TOP_SWITCH;
				case 5:
					return SINGLE_NORMAL;
				case 6:
					return SINGLE_INFO;
				default:
					return DIVIDER;
			}
		}

		public int value() {
			return this.value;
		}
	}
	
	class MAdapter extends BaseAdapter {

		@Override
		public int getItemViewType(int position) {
			// Returning the row's type lets ListView hand getView only a recycled view inflated
			// for the same type, so a divider view, whose Holder has null fields, is never reused
			// for a labelled row.
			return items.get(position).type;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public DevelopItem getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		// view types are the ItemType values 0..6
		@Override
		public int getViewTypeCount() {
			return 7;
		}

		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			
			View view = null;
			Holder holder = null;
			int type = getItem(position).type;
			
			int v = type;

			// A fresh view is inflated only when nothing is recycled; divider rows get the plain
			// divider layout and a Holder whose fields stay null.
			if (cView == null) {
				holder = new Holder();
				
				if (v == ItemType.DIVIDER.value()) {
					view = getLayoutInflater().inflate(R.layout.view_divider, parent, false);
				} else{
					view = getLayoutInflater().inflate(R.layout.view_account_protect_list_item, parent, false);
					
					holder.top_divider = view.findViewById(R.id.top_divider);
					holder.left_label = (TextView) view.findViewById(R.id.left_label);
					holder.right_img = (ImageView) view.findViewById(R.id.right_img);
					holder.right_label = (TextView) view.findViewById(R.id.right_label);
					holder.expandImage = (ImageView) view.findViewById(R.id.expandImage);
					holder.bottom_divider = view.findViewById(R.id.bottom_divider);
				}
				
				
				// The Holder is kept as the tag so a recycled view reuses its looked-up children
				// instead of calling findViewById again.
				view.setTag(holder);
			} else {
				view = cView;
				holder = (Holder) view.getTag();
			}
			
			DevelopItem item = getItem(position);
			
			
			// Visibilities are set on every bind because a recycled view of the same type may
			// still carry what a previous row set; divider rows skip this since their holder has
			// no views.
			if(v != ItemType.DIVIDER.value()){
				holder.left_label.setText(item.strRscId);
				
				if(v == ItemType.SINGLE_SWITCH.value()){
					holder.top_divider.setVisibility(View.VISIBLE);
					holder.bottom_divider.setVisibility(View.VISIBLE);
					holder.expandImage.setVisibility(View.GONE);
					holder.right_label.setVisibility(View.GONE);
					// Replaces right_img's layout params so the switch image sits at the right
					// edge, centred vertically, 15dp in.
					RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					ip.rightMargin = DensityUtils.dip2px(15);
					ip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					ip.addRule(RelativeLayout.CENTER_VERTICAL);
					holder.right_img.setLayoutParams(ip);
				}else if(v == ItemType.MUL_BOTTOM.value()){
					holder.top_divider.setVisibility(View.VISIBLE);
					holder.bottom_divider.setVisibility(View.VISIBLE);
					// The bottom row's top divider is 0.7dp high and starts 15dp from the left,
					// separating it from the MUL_TOP_SWITCH row above, which hides its own bottom
					// divider.
					RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtils.dip2px(0.7f));
					ip.leftMargin = DensityUtils.dip2px(15);
					ip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					holder.top_divider.setLayoutParams(ip);
				}else if(v == ItemType.MUL_TOP_SWITCH.value()){
					holder.top_divider.setVisibility(View.VISIBLE);
					holder.bottom_divider.setVisibility(View.GONE);
					holder.expandImage.setVisibility(View.GONE);
					holder.right_label.setVisibility(View.GONE);
					RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					ip.rightMargin = DensityUtils.dip2px(15);
					ip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					ip.addRule(RelativeLayout.CENTER_VERTICAL);
					holder.right_img.setLayoutParams(ip);
				}else if (v == ItemType.MUL_TOP.value()){
					holder.top_divider.setVisibility(View.VISIBLE);
					holder.bottom_divider.setVisibility(View.GONE);
				}else if (v == ItemType.SINGLE_NORMAL.value()){
					holder.top_divider.setVisibility(View.VISIBLE);
					holder.bottom_divider.setVisibility(View.VISIBLE);
				}else if (v == ItemType.SINGLE_INFO.value()){
					holder.top_divider.setVisibility(View.VISIBLE);
					holder.bottom_divider.setVisibility(View.VISIBLE);
					holder.expandImage.setVisibility(View.GONE);
					// The info row shows right_label where switch rows place their image, with the
					// same right-edge, centred, 15dp placement.
					holder.right_label.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					ip.rightMargin = DensityUtils.dip2px(15);
					ip.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					ip.addRule(RelativeLayout.CENTER_VERTICAL);
					holder.right_label.setLayoutParams(ip);
				}
			}
			
			final Class targetActivity = item.targetActivity;
			
			if(item.strRscId == R.string.develop_switch){//开关
				
				// This switch is always drawn as on and the tag mirrors that, so a click always
				// takes the branch below.
				holder.right_img.setBackgroundResource(R.drawable.pw_open);
				holder.right_img.setTag(R.drawable.pw_open);
				holder.right_img.setOnClickListener(view1 -> {
					// The tag holds the drawable id as the switch's state, because a background
					// drawable cannot be compared back to a resource id.
					if ((int) view1.getTag() == R.drawable.pw_open){
						SpfUtil.setValue("is_develop_option_visible", false);
						SpfUtil.setValue("is_enable_log_to_file", false);
						LogUtil.UpdateLogLevel();
						LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().getContext()).sendBroadcast(new Intent("DEVELOP_OPTION_VISIBLE_CHANGED_ACTION"));
						DevelopActivity.this.finish();
					}
				});
			}else if(item.strRscId == R.string.develop_change_protocol){//修改协议
				// State comes from Constant.getProtocol(), compared ignoring case, rather than
				// from a tag; the click writes the other scheme to the protocol preference and
				// redraws the image itself.
				if (Constant.getProtocol().equalsIgnoreCase("https://")){
					holder.right_img.setBackgroundResource(R.drawable.pw_open);
				}else{
					holder.right_img.setBackgroundResource(R.drawable.pw_close);
				}
				
				// holder is assigned in both branches above, so it is not effectively final; this
				// copy lets the lambda capture it.
				final Holder holder1 = holder;
				holder.right_img.setOnClickListener(view1->{
					if (Constant.getProtocol().equalsIgnoreCase("https://")){
						SpfUtil.setValue("protocol", "http://");
						holder1.right_img.setBackgroundResource(R.drawable.pw_close);
					}else{
						SpfUtil.setValue("protocol", "https://");
						holder1.right_img.setBackgroundResource(R.drawable.pw_open);
					}
				});
				
				
			}else if(item.strRscId == R.string.develop_device_info){//设备信息
				// Only rows that carry a targetActivity get a click that opens it.
				if(view != null && targetActivity != null){
					
					view.setOnClickListener(view1 -> {
						Intent intent = new Intent(DevelopActivity.this, targetActivity);
						DevelopActivity.this.startActivity(intent);
					});
				}
			}else if(item.strRscId == R.string.develop_enable_log){//禁用启用日志
				// The image and tag start from the stored is_enable_log_to_file flag; each click
				// flips the flag, reapplies the log level and swaps drawable and tag together so
				// the next click reads the new state.
				if ((boolean)SpfUtil.getValue("is_enable_log_to_file",false)){
					holder.right_img.setBackgroundResource(R.drawable.pw_open);
					holder.right_img.setTag(R.drawable.pw_open);
				}else{
					holder.right_img.setBackgroundResource(R.drawable.pw_close);
					holder.right_img.setTag(R.drawable.pw_close);
				}
				holder.right_img.setOnClickListener(view1 -> {
					if ((int) view1.getTag() == R.drawable.pw_open){
						SpfUtil.setValue("is_enable_log_to_file",false);
						LogUtil.UpdateLogLevel();
						view1.setBackgroundResource(R.drawable.pw_close);
						view1.setTag(R.drawable.pw_close);
					}else{
						SpfUtil.setValue("is_enable_log_to_file",true);
						LogUtil.UpdateLogLevel();
						view1.setBackgroundResource(R.drawable.pw_open);
						view1.setTag(R.drawable.pw_open);
					}
					
				});
			}else if(item.strRscId == R.string.develop_share_log){//分享日志文件
				
				if(view != null ){
					
					view.setOnClickListener(view1 -> {
						Intent shareFile = new Intent(Intent.ACTION_SEND);
						// The share targets the log file path from LogUtils, exposed through
						// FileUriUtil as a Uri; permission is granted only for a non-null Uri, and
						// the chooser opens only if IntentUtil.isFound reports a handler,
						// otherwise a failure toast is shown.
						File fileIn = new File(LogUtils.getLogFileName(getApplicationContext()));
						Uri u = FileUriUtil.getUriForFile(DevelopActivity.this,fileIn);
						shareFile.putExtra(Intent.EXTRA_STREAM,u);
						shareFile.setType("text/plain");
						shareFile.putExtra(Intent.EXTRA_TEXT, getString(R.string.develop_yzs_log));
						if (u != null){
							FileUriUtil.grantUriPermission(DevelopActivity.this,u,shareFile);
						}
						if (IntentUtil.isFound(DevelopActivity.this,shareFile)){
							startActivity(Intent.createChooser(shareFile,getString(R.string.develop_log_share)));
						}else{
							ToastUtil.showToastDefault(R.string.develop_share_fail);
						}
					});
				}
				
			}else if (item.strRscId == R.string.develop_reset_xm_push){
				if(view != null ){
					
					view.setOnClickListener(view1 -> {
						//将小米推送置为全天可以接受消息
						MiPushClient.setAcceptTime(MySoftDataManager.getInstance().getContext(),0,0,23,59,null);
						ToastUtil.showToastDefault(R.string.develop_reset_success);
					});
				}
			}else if (item.strRscId == R.string.develop_export_database){
				if (view != null){
					view.setOnClickListener(view1->{
						FileUtil.exportDatabases(DevelopActivity.this);
					});
				}
			}else if (item.strRscId == R.string.develop_memory_leak_enable){
				// Display-only row: it reads open when the app runs in Constants.USER_MODE.IDE or
				// the MEMORY_LEAK_ENABLE meta-data flag is true, with false passed as the
				// fallback; no click listener is set here.
				boolean enable_leak = MyAppUtil.getMetaDataBoolean(MySoftDataManager.getInstance().
						getContext(),"MEMORY_LEAK_ENABLE",false);
				if (Constants.USER_MODE.IDE == Constants.userMode || enable_leak){
					holder.right_label.setText(getString(R.string.develop_switch_open));
				}else{
					holder.right_label.setText(getString(R.string.develop_switch_close));
				}
			}
			
			return view;
		}
		
		/**
		 * Child views of a non-divider row; all fields stay null for divider rows.
		 */
		public class Holder{
			public View bottom_divider;
			public TextView left_label;
			public ImageView right_img;
			public TextView right_label;
			public ImageView expandImage;
			public View top_divider;
		}
	}
}
