/*
 * Shows the About screen: the app version label, a short list of rows, a website link and a hidden
 * developer switch on the icon. onCreateView builds the header and fills items through
 * initAboutMeItem. It binds them with the inner adapter and then sets the list height to the
 * measured content, and refreshData repeats that rebuild. A row without a target activity starts
 * an upgrade check through SettingV3HttpService with this screen's mHandler. handleMessage skips
 * the upgrade and download codes 97 to 101. The developer switch counts taps with RepeatClick
 * threads that share one static counter.
 */
package com.zalrevio.mobileplatform.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.GuideActivity;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.contact.net.ContactManager;
import com.zalrevio.mobileplatform.mine.entity.UpgradeInfo;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;
import com.zalrevio.util.GetApkInfoUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.UpgradeUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.DownloadNotification;

import java.util.ArrayList;

public class AboutYzsActivity extends SoftBaseActivity {
	private Aboutdapter adapter = null;
	private ArrayList<AboutItem> items = null;
	private TextView tvVersionCode = null;
	public static final String DEVELOP_OPTION_VISIBLE_CHANGED_ACTION = "DEVELOP_OPTION_VISIBLE_CHANGED_ACTION";
	/**
	 * The tap handler enables developer mode once RepeatClick.count reaches REPEAT_COUNT - 1,
	 * which is 4.
	 */
	public final int REPEAT_COUNT = 5;
	private Dialog callDialog;
	private ListView listView;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.layout_m_settings_about);
		inithead();
		initView();
		// This must run after initView has set the adapter; otherwise the method returns without
		// resizing.
		setListViewHeightBasedOnChildren(listView);
	}

	@Override
	public void onDestroy() {
		hideProgressDialog();
		super.onDestroy();
	}

	public void inithead() {
		setLeftLayoutVisibility(View.VISIBLE);
		setLeftLabelVisibility(View.VISIBLE);
		setLeftLableText(getResources().getString(R.string.mine_s_about));
	}
	
	public void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        Aboutdapter listAdapter = (Aboutdapter)listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            // Measuring with 0, 0 (unspecified size) gives each row its natural height. For
            // example, two rows of 48 px with a 1 px divider give 48 + 48 + 1 = 97.
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度         
        }  
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    }  

	private void initView() {

		tvVersionCode = (TextView) findViewById(R.id.tv_version);
		String appVersion = GetApkInfoUtil.getAppVersion(this);
		// If no version string is found, the layout's default text stays.
		if (!TextUtils.isEmpty(appVersion)) {
			tvVersionCode.setText(getString(R.string.label_version, appVersion));
		}

		items = new ArrayList<AboutItem>();
		initAboutMeItem();
		listView = (ListView) findViewById(R.id.listView);
		adapter = new Aboutdapter();
		listView.setAdapter(adapter);

		final TextView tvWeb = (TextView) findViewById(R.id.tv_web);
		tvWeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lock is switched off before leaving for the browser, and onResume switches
				// it back on.
				LockUtil.setControlEnableLock(false);
				LogUtil.i(getClass(), "needShowLock+" + LockUtil.isControlEnableLock());
				Uri uri = Uri.parse("http://" + tvWeb.getText().toString());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		ImageView icon = (ImageView) findViewById(com.zalrevio.common.R.id.icon);
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once the flag is stored, further taps do nothing.
				Boolean is_develop_option_visible = (Boolean) SpfUtil.getValue("is_develop_option_visible", false);
				if (!is_develop_option_visible) {
					// Each tap starts a thread that adds one to the shared count and takes it off
					// 3 seconds later, so count tracks the taps made in the last 3 seconds.
					new RepeatClick().start();
					if (RepeatClick.count >= REPEAT_COUNT - 1) {
						ToastUtil.showToastDefault(AboutYzsActivity.this, "您已进入开发者模式");
						SpfUtil.setValue("is_develop_option_visible", true);
						// A local broadcast tells other screens that the developer option's
						// visibility changed.
						LocalBroadcastManager.getInstance(AboutYzsActivity.this).sendBroadcast(new Intent(DEVELOP_OPTION_VISIBLE_CHANGED_ACTION));
					}
				}
			}
		});
	}

	private void initAboutMeItem() {
		if (items != null) {
			items.clear();
			// With a new version known, the version-check row (null target) sits above the welcome
			// row as a TOP/BOTTOM pair; otherwise the welcome row stands alone as SINGLE.
			boolean haveNewVersion = RedDotUtil.getInstance().isHaveNewVersion();
			if(haveNewVersion){//有新版本
			    items.add(new AboutItem(TOP, R.string.label_m_version_check, true, null));
			    items.add(new AboutItem(BOTTOM, R.string.label_m_abbout_welcome, true, GuideActivity.class));
			}else{
				items.add(new AboutItem(SINGLE, R.string.label_m_abbout_welcome, true, GuideActivity.class));
			}
		}
	}

	/**
	 * Called by SoftBaseActivity after a version check finds no upgrade data.
	 */
	public void refreshData() {
		// The rebuilt rows change the row count, so the height is measured again after notifying
		// the adapter.
		initAboutMeItem();
		adapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * These values double as adapter view types, so they must stay within 0 to getViewTypeCount()
	 * - 1, which is 0 to 3.
	 */
	private static final int TOP = 0;
	private static final int BOTTOM = 1;
	private static final int CENTER = 2;
	private static final int SINGLE = 3;

	class Aboutdapter extends BaseAdapter {
		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public AboutItem getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup arg2) {
			final int type = getItemViewType(position);
			// A recycled view always has the same type as this position, so it is reused without
			// inflating again.
			if (converView == null) {
				switch (type) {
				case TOP:
					converView = getLayoutInflater().inflate(R.layout.list_top_item, arg2, false);
					break;
				case BOTTOM:
					converView = getLayoutInflater().inflate(R.layout.list_bottom_item, arg2, false);
					break;
				case CENTER:
					converView = getLayoutInflater().inflate(R.layout.list_center_item, arg2, false);
					break;
				case SINGLE:
					converView = getLayoutInflater().inflate(R.layout.list_top_bottom_item, arg2, false);
					break;
				default:
					break;
				}
			}

			final AboutItem item = getItem(position);
			TextView lefeTextView = (TextView) converView.findViewById(com.zalrevio.common.R.id.title);
			
			lefeTextView.setText(item.strRscId);
			// Only the version-check row gets the "new version" summary.
			if(item.strRscId == R.string.label_m_version_check){
				TextView summary = (TextView)converView.findViewById(R.id.summary);
				summary.setText("有新版本可用");
			}
			// The listener is set again on each bind, so the captured item matches the current
			// position even in a recycled view.
			converView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.targetActivity != null) {
						Intent intent = new Intent(AboutYzsActivity.this, item.targetActivity);
						if(item.strRscId == R.string.label_m_abbout_welcome){
							intent.putExtra("fromAbout", true);
						}
						// SINGLE_TOP reuses the target if it is already on top instead of stacking
						// another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						if (item.strRscId == R.string.label_m_version_check) {
							showProgressDialog();
							// A false return means the request was not sent: the no-network toast
							// shows and the progress dialog closes right away.
							if(!SettingV3HttpService.upgrade(AboutYzsActivity.this,mHandler,1)){
								ToastUtil.showToastDefault(AboutYzsActivity.this, R.string.login_no_net);
								hideProgressDialog();
							}
						} else {
							ToastUtil.showToastDefault(AboutYzsActivity.this, R.string.develop_tips);
						}
					}
				}
			});
			return converView;
		}
	}

	/**
	 * One row: its layout type, title string resource, and the activity it opens, where null means
	 * the version-check action.
	 */
	class AboutItem {
		int type;

		int strRscId;

		boolean showDivider;

		Class<?> targetActivity;

		public AboutItem(int type) {
			this.type = type;
		}

		public AboutItem(int type, int strRscID, boolean showDivider, Class<?> targetActivity) {
			this.type = type;
			this.strRscId = strRscID;
			this.showDivider = showDivider;
			this.targetActivity = targetActivity;
		}
	}

	@Override
	protected void onResume() {
		// Rebinds the rows on return and switches the lock back on after a trip to the browser.
		adapter.notifyDataSetChanged();
		LockUtil.setControlEnableLock(true);
		super.onResume();
	}

	static class RepeatClick extends Thread {
		/**
		 * The counter is static and shared by every RepeatClick thread.
		 */
		public volatile static int count = 0;

		@Override
		public void run() {
			count++;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			// This keeps the count from going below zero.
			if (count > 0) {
				count--;
			}
			super.run();
		}
	}

	public void showCallDialog() {
		// The dialog is built once and reused on later calls.
		if (callDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.call_center);

			builder.setPositiveButton(R.string.call_out, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ContactManager.makeCall(AboutYzsActivity.this, getString(R.string.tel_mysoft));
				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			callDialog = builder.create();
		}

		callDialog.show();
	}
	private UpgradeInfo mUpgradeInfo;
	/**
	 * These five codes are consecutive, so handleMessage can skip them with one range check from
	 * UPGRADE_SUCCESS to DWONLOAD_FAIL.
	 */
	public static final int UPGRADE_SUCCESS = 97;//检查更新成功
	public static final int UPGRADE_FAIL = 98; //失败
	public static final int UPGRADE_NO_DATA = 99; //检查更新没数据
	public static final int DWONLOAD_SUCCESS = 100; //下载成功
	public static final int DWONLOAD_FAIL = 101; //下载失败
	@Override
	public void handleMessage(Message msg) {
		// SoftBaseActivity's handler has already answered the upgrade and download messages of this
		// screen (prompt, toasts, install): answering them again here would show a second prompt.
		if (msg.what >= UPGRADE_SUCCESS && msg.what <= DWONLOAD_FAIL) {
			return;
		}
		// Any other code closes the progress dialog that the version-check tap opened.
		hideProgressDialog();
		switch (msg.what) {
		case UPGRADE_SUCCESS: // 检查更新成功
			if (msg.obj != null) {
				mUpgradeInfo = (UpgradeInfo) msg.obj;
				if (MyAppUtil.isNew(getBaseContext(), mUpgradeInfo.getVersion_code(), "com.zalrevio.weizhushou")) {
					showUpgradePrompt(StringUtils.getNoneNullString(mUpgradeInfo.getRemark()));
				} else {
					ToastUtil.showToastDefault(this, "当前已是最新版本");
				}
			}
			break;
		case UPGRADE_FAIL: // 失败
			NewHttpUtil.BASE_RESPONSE base = (NewHttpUtil.BASE_RESPONSE) msg.obj;
			if (base != null && !StringUtils.isNull(base.message)) {
				ToastUtil.showToastDefault(this, base.message);
			} else {
				ToastUtil.showToastDefault(this, "检测更新失败");
			}
			break;
		case UPGRADE_NO_DATA: // 当前已是最新版本
			ToastUtil.showToastDefault(this, "当前已是最新版本");
			break;
		case DWONLOAD_SUCCESS:// 下载成功
			UpgradeUtil.installApk(this, mHandler, mUpgradeInfo, false);
			break;
		case DWONLOAD_FAIL:// 下载失败
			DownloadNotification.getInstance(this).onFailed();
			NewHttpUtil.BASE_RESPONSE myBase = (NewHttpUtil.BASE_RESPONSE) msg.obj;
			if (myBase != null && !StringUtils.isNull(myBase.message)) {
				ToastUtil.showToastDefault(this, myBase.message);
			} else {
				ToastUtil.showToastDefault(this, "下载失败");
			}
			break;
		}
	}

	private AlertDialog upgradeDialog;

	private void showUpgradePrompt(String updgradeStr) {

		// A prompt already on screen is closed first, so only one is shown.
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			upgradeDialog.dismiss();
		}
		upgradeDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because the AlertDialog builds its window content
		// when shown; the custom layout then replaces it.
		upgradeDialog.show();
		Window window = upgradeDialog.getWindow();
		window.setContentView(R.layout.view_upgrade);
		// 允许对话框与输入法交互
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		TextView conten = (TextView) upgradeDialog.findViewById(R.id.content);
		conten.setText(updgradeStr);

		TextView btn_cancel = (TextView) upgradeDialog.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (upgradeDialog.isShowing()) {
					upgradeDialog.dismiss();
				}

			}

		});
		TextView btn_confirm = (TextView) upgradeDialog.findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				// The download uses the stored mUpgradeInfo, so it must be set before the prompt
				// appears.
				UpgradeUtil.startDownloadApk(AboutYzsActivity.this, mHandler, mUpgradeInfo);
			}
		});
	}
	
	/**
	 * 检查是否是最新版本
	 * 
	 * @return
	 */
	public boolean isVersionSame() {
		String appVersion = GetApkInfoUtil.getAppVersion(this);
		// The cached version is read under a key equal to the V3 address, with an empty string as
		// the default.
		String cacheVersion = (String) SpfUtil.getValue(MySoftCommonDataManager.getInstance().getWzsV3Address(), "");
		// If either value is missing, the versions are treated as the same.
		if (StringUtils.isNull(cacheVersion) || StringUtils.isNull(appVersion)) {// 无法判断
			return true;
		} else {
			// This compares the strings exactly, so "2.0" and "2.0.0" count as different.
			if (appVersion.compareTo(cacheVersion) == 0) {
				return true;
			}
		}
		return false;
	}
}
