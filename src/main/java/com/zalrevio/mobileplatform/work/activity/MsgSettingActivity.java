/*
 * Shows the new-message notification settings screen as a list of two switch rows with a divider
 * row between them. onCreateView sets the layout first. initView then builds the adapter while
 * items is still null, initData fills items, and setData calls notifyDataSetChanged so the list
 * re-reads the filled data. The adapter reads the activity's items field directly rather than
 * holding its own list. Tapping a switch image only shows the develop_tips toast; no setting is
 * stored or changed.
 */
package com.zalrevio.mobileplatform.work.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.util.ViewUtil;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.MySoftListView;

import java.util.ArrayList;

public class MsgSettingActivity extends SoftBaseActivity {

	private MySoftListView muneList;
	private ArrayList<SecuritySettingItem> items;
	private MAdapter myAdapter;
	private LayoutInflater inflater;

	public final static int DIVIDER = 0;
	public final static int SINGLE_WITH_SWITCH = 1;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msg_setting);
		initView();
		initData();
		setData();
	}

	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * Refreshes the list once items is filled; before initData runs, getCount reports 0 because
	 * items is null.
	 */
	private void setData() {
		if (myAdapter != null) {
			myAdapter.setData();
		}
	}

	/**
	 * Rebuilds the rows in place, reusing the existing ArrayList when there is one, which the
	 * adapter reads through the field. The resulting positions are 0 switch, 1 divider and 2
	 * switch.
	 */
	private void initData() {
		if (items == null) {
			items = new ArrayList<SecuritySettingItem>();
		} else {
			items.clear();
		}

		items.add(new SecuritySettingItem(SINGLE_WITH_SWITCH, R.string.msg_no_disturb, false, null));
		// The divider row passes -1 as its string id; getView never sets text for DIVIDER rows, so
		// that id is not read.
		items.add(new SecuritySettingItem(DIVIDER, -1, false, null));
		items.add(new SecuritySettingItem(SINGLE_WITH_SWITCH, R.string.set_msg_top, false, null));
	}

	private void initView() {
		inflater = getLayoutInflater();

		initHeadView();
		muneList = (MySoftListView) findViewById(R.id.muneList);

		myAdapter = new MAdapter();
		muneList.setAdapter(myAdapter);

	}

	/**
	 * 初始化头部
	 */
	private void initHeadView() {
		setLeftEnableClick(true);
		setLeftLabelVisibility(View.VISIBLE);
		setLeftLableText(R.string.mine_s_new_msg_notice);
	}

	class MAdapter extends BaseAdapter {

		@Override
		public int getViewTypeCount() {
			// ListView needs every getItemViewType result to be below this count; only DIVIDER (0)
			// and SINGLE_WITH_SWITCH (1) are returned, and both are within range.
			return 4;
		}

		public void setData() {
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			// The row's type constant is also its view type, so a recycled convertView always
			// comes from a row of the same type and its tag holds a matching Holder.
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
			int type = getItem(position).type;
			Holder holder = null;
			// Divider rows still get a Holder with all fields null as their tag; its fields are
			// never touched, because every field access below is guarded by type ==
			// SINGLE_WITH_SWITCH.
			if (convertView == null) {
				holder = new Holder();
				if (type == SINGLE_WITH_SWITCH) {
					convertView = getLayoutInflater().inflate(R.layout.view_account_protect_list_item, null);
					holder.top_divider = convertView.findViewById(R.id.top_divider);
					holder.left_label = (TextView) convertView.findViewById(R.id.left_label);
					holder.right_img = (ImageView) convertView.findViewById(R.id.right_img);
					holder.right_label = (TextView) convertView.findViewById(R.id.right_label);
					holder.expandImage = (ImageView) convertView.findViewById(R.id.expandImage);
					holder.bottom_divider = convertView.findViewById(R.id.bottom_divider);
				} else if (type == DIVIDER) {
					convertView = getLayoutInflater().inflate(R.layout.view_divider, null);
				}
				if (convertView != null) {
					convertView.setTag(holder);
				}
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Each switch row is reset to hide the right label and expand arrow and to show the
			// pw_open image; no per-item on/off state is read, so all switch rows look the same.
			if (type == SINGLE_WITH_SWITCH) {
				holder.right_label.setVisibility(View.GONE);
				holder.expandImage.setVisibility(View.GONE);
				holder.right_img.setBackgroundResource(R.drawable.pw_open);
			}

			final SecuritySettingItem item = getItem(position);

			if (type == SINGLE_WITH_SWITCH) {
				holder.left_label.setText(item.strRscId);
			}

			if (type == SINGLE_WITH_SWITCH) {
				// Clears any background drawable from the inflated layout before applying a plain
				// white colour.
				ViewUtil.setBackground(convertView, null);
				convertView.setBackgroundColor(getResources().getColor(R.color.White));

				// A new listener is attached on every bind, replacing whatever the recycled view
				// carried.
				holder.right_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtil.showToastDefault(MsgSettingActivity.this, R.string.develop_tips);
					}
				});
			}
			return convertView;
		}

		public class Holder {
			public View top_divider;
			public View group_divider;
			public ImageView right_img;
			public ImageView expandImage;
			public TextView left_label;
			public TextView right_label;
			public View bottom_divider;
			public TextView summary;
		}
	}

	/**
	 * Row model. getView reads only type and strRscId; the Spanned constructor leaves strRscId at
	 * 0, and the resource-id constructor leaves str null.
	 */
	class SecuritySettingItem {
		public int type;
		public int strRscId;
		public Spanned str;
		public boolean showDivider;
		public Class<?> targetActivity;

		public SecuritySettingItem(int type, int strRscID, boolean showDivider, Class<?> targetActivity) {
			this.type = type;
			this.strRscId = strRscID;
			this.showDivider = showDivider;
			this.targetActivity = targetActivity;
		}

		public SecuritySettingItem(int type, Spanned str, boolean showDivider, Class<?> targetActivity) {
			this.type = type;
			this.str = str;
			this.showDivider = showDivider;
			this.targetActivity = targetActivity;
		}
	}

}
