/*
 * Shows a security settings list whose rows are built from stored preference values and rebuilt on
 * every resume. Each row is a SecuritySettingItem whose type code picks one of three layouts in
 * MAdapter, which fills the row's labels from preferences and opens the row's target activity on
 * tap. The password row instead opens a dialog asking for the current password. Confirming sends
 * that password to LoginUtil.Login with mHandler, and handleMessage then either opens
 * SetPwActivity or shows an error prompt, counting failures in inputPwError.
 */
package com.zalrevio.mobileplatform.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.activity.CaploginPhoneActivity;
import com.zalrevio.mobileplatform.activity.LoginUtil;
import com.zalrevio.mobileplatform.activity.OneBtnPromptDialog;
import com.zalrevio.mobileplatform.activity.PhoneBindActivity;
import com.zalrevio.mobileplatform.activity.SetPwActivity;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.mine.activity.AccountProtectActivity;
import com.zalrevio.mobileplatform.mine.activity.GesturePwLockActivity;
import com.zalrevio.mobileplatform.mine.util.SwitchAccountUtil;
import com.zalrevio.util.SoftKeyboardUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

/**
 * 安全设置
 */
public class SecuritySettingActivity extends SoftBaseActivity{
	public static final String TAG = "SecuritySettingActivity";
	
	/**
	 * Holds at most one password dialog: showPwPopWindow dismisses any earlier one before
	 * replacing it, and cancel, confirm and onDestroy dismiss it.
	 */
	private AlertDialog editPwPopupWindow; // 修改密码弹出框
	/**
	 * Created lazily by doLogin; handleMessage closes its dialog only when it already exists.
	 */
	private LoginUtil loginUtil;

	private ListView listView;
	private MAdapter adapter = null;
	/**
	 * Row model read directly by MAdapter; initData refills it in place.
	 */
	private ArrayList<SecuritySettingItem> items = null;
	
	// 列表项类型
	public static final int SINGLE_PROTECT = 1;
	public static final int MUL_TOP = 2;
	public static final int MUL_BOTTOM = 3;
	public static final int SINGLE_NORMAL = 4;
	public static final int SUMMARY = 5;

	/**
	 * Type codes 0 to 5 are returned as view types by getItemViewType, which must lie in
	 * 0..getViewTypeCount()-1, so the count of 6 covers them exactly; adding a type needs that
	 * count raised.
	 */
	private static final int DIVIDER = 0;
	
	public static final String SET_GESTURE = "set_gesture";

	/**
	 * Consecutive failed password checks; handleMessage resets it on success and onStop resets it
	 * when the activity stops.
	 */
	private int inputPwError = 0;
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		// The layout must be set before initView looks up the ListView, and initView must create
		// items and the adapter before initData fills them.
		setContentView(R.layout.layout_common_setting);
		inithead();
		initView();
		initData();
	}

	public void inithead() {
		setLeftLayoutVisibility(View.VISIBLE);
		setLeftLabelVisibility(View.VISIBLE);
		setLeftLableText(R.string.mine_s_account);
	}

	/**
	 * 
	 * @ Title：initView
	 * @ Description: 初始化视图
	 */
	private void initView() {
		items = new ArrayList<>();
		listView = (ListView) findViewById(R.id.listView_setting);
		adapter = new MAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * 
	 * @ Title：initData
	 * @ Description: 初始化数据
	 */
	private void initData() {
		// Clearing rather than appending keeps repeated calls from onResume from duplicating rows.
		if(items == null)
			items = new ArrayList<>();
		else
			items.clear();
		items.add(new SecuritySettingItem(SINGLE_PROTECT, R.string.mine_s_accont_protect, false, AccountProtectActivity.class)); // 是否保护
		items.add(new SecuritySettingItem(DIVIDER, -1, false, null));	
		// Example for an account login with a stored phone: the rows are SINGLE_PROTECT, DIVIDER,
		// MUL_TOP (account), MUL_BOTTOM (phone, PhoneBindActivity), DIVIDER, SINGLE_NORMAL,
		// SUMMARY, seven in all.
		boolean isAccountLogin = false;
		// With no stored value the default "AccountLoginActivity" applies, so the account layout
		// is used; the match ignores case.
		String local_last_login_page = (String) SpfUtil.getValue("last_login_page", "AccountLoginActivity");
		if(local_last_login_page.equalsIgnoreCase("AccountLoginActivity")){
			isAccountLogin = true;
		}
		if(isAccountLogin){
			items.add(new SecuritySettingItem(MUL_TOP, R.string.mine_s_login_account, false, null)); // 登录帐号
			Class<?> targetActivity;
			// With no stored phone the phone row leads to CaploginPhoneActivity, which the click
			// handler starts with bind extras; otherwise it leads to PhoneBindActivity.
			if(TextUtils.isEmpty((String)SpfUtil.getValue("phone",""))){
				targetActivity = CaploginPhoneActivity.class;
			}else{
				targetActivity = PhoneBindActivity.class;
			}
			items.add(new SecuritySettingItem(MUL_BOTTOM, R.string.mine_s_phone, false, targetActivity)); // 手机号
			}else{
			// Only this phone-login layout has a SetPwActivity row, so the password dialog is
			// reachable only here.
			items.add(new SecuritySettingItem(MUL_TOP, R.string.mine_s_login_phone, false, null));  // 登录手机号
			items.add(new SecuritySettingItem(MUL_BOTTOM, R.string.mine_s_login_pw, false, SetPwActivity.class)); // 登录密码
		}
		items.add(new SecuritySettingItem(DIVIDER, -1, false, null));
		items.add(new SecuritySettingItem(SINGLE_NORMAL, R.string.mine_s_security_pw, false, GesturePwLockActivity.class));
		items.add(new SecuritySettingItem(SUMMARY, R.string.mine_s_security_pw_summary, false, null)); // 安全密码说明
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on each resume lets values changed in the opened activities, such as a bound
		// phone or protection state, show when returning; notifyDataSetChanged must follow because
		// the list contents changed.
		initData();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from staying attached to a destroyed activity;
		// the keyboard is hidden with it.
		if (null != editPwPopupWindow && editPwPopupWindow.isShowing()) {
			editPwPopupWindow.dismiss();
			SoftKeyboardUtil.hideSoftKeyboard(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @ Title：showInput
	 * @ Description: 弹出输入法
	 */
	public void showInput(final EditText edit) {
		// Focus and the keyboard request run on mHandler 600 ms later rather than at once, so edit
		// must still be attached when the Runnable fires.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				edit.setFocusable(true);
				edit.setFocusableInTouchMode(true);
				edit.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edit, 0);
			}
		}, 600);
	}
	
	/**
	 * @ Title：showPwPopWindow
	 * @ Description: 修改密码弹出框
	 */
	private void showPwPopWindow(final Context context) {
		// Ensures only one dialog is ever showing and referenced by the field.
		if (null != editPwPopupWindow && editPwPopupWindow.isShowing()) {
			editPwPopupWindow.dismiss();
		}
		editPwPopupWindow = new AlertDialog.Builder(this).create();
		// The custom layout is installed after show(), because an AlertDialog builds its own
		// content when first shown and would replace it; findViewById below therefore searches the
		// custom layout.
		editPwPopupWindow.show();

		Window window = editPwPopupWindow.getWindow();
		window.setContentView(R.layout.view_edit_pw_pop_up_window);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog bring up the
		// soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		TextView title = (TextView) editPwPopupWindow.findViewById(com.zalrevio.common.R.id.title);
		title.setText("修改密码前请写原密码");

		final EditText pre_pw = (EditText) editPwPopupWindow.findViewById(R.id.et_name);
		TextView btn_cancel = (TextView) editPwPopupWindow.findViewById(R.id.btn_cancel);
		final TextView btn_confirm = (TextView) editPwPopupWindow.findViewById(R.id.btn_confirm);

		pre_pw.setHint("原密码");
		// Confirm starts disabled and greyed; the watcher enables it from six characters on, so
		// typing five characters keeps it disabled and the sixth enables it.
		btn_confirm.setEnabled(false);
		btn_confirm.setTextColor(context.getResources().getColor(R.color.msg_send_button_down));
		pre_pw.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (pre_pw.getText().toString().length() >= 6) {
					btn_confirm.setEnabled(true);
					btn_confirm.setTextColor(context.getResources().getColor(R.color.Black));
				} else {
					btn_confirm.setEnabled(false);
					btn_confirm.setTextColor(context.getResources().getColor(R.color.msg_send_button_down));
				}
				// The password is capped at 20 characters: when it exceeds 20 it is cut back to
				// 20, the cursor is moved to the end and a toast is shown. setText calls this
				// method again with length 20, which changes nothing.
				if (s.length() > 20) {
					pre_pw.setText(s.toString().substring(0, 20));
					Editable et = pre_pw.getText();
					Selection.setSelection(et, pre_pw.getText().length());
					ToastUtil.showToastDefault(SecuritySettingActivity.this, R.string.login_pw_very_long);
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != editPwPopupWindow && editPwPopupWindow.isShowing()) {
					editPwPopupWindow.dismiss();
					SoftKeyboardUtil.hideSoftKeyboard(SecuritySettingActivity.this);
				}
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A false return shows the no-network toast; the dialog closes either way, and the
				// check's outcome arrives later through handleMessage.
				if(!doLogin(pre_pw.getText().toString())){
					ToastUtil.showToastDefault(SecuritySettingActivity.this, R.string.login_no_net);
				}
				if (null != editPwPopupWindow && editPwPopupWindow.isShowing()) {
					editPwPopupWindow.dismiss();
					SoftKeyboardUtil.hideSoftKeyboard(SecuritySettingActivity.this);
				}
			}
		});
	}

	/**
	 * @ Title：doLogin
	 * @ Description: 验证密码
	 */
	private Boolean doLogin(String modifyPwStr) {
		if (loginUtil == null) {
			LogUtil.i(getClass(), "new LoginUtil(this)........");
			loginUtil = new LoginUtil(this);
		}

		// Login type defaults to Constant.LOGIN_TYPE_PHONE and the user and tenant codes to empty
		// strings; passing mHandler routes the result to handleMessage, and the last argument is
		// the value stored under SwitchAccountUtil.MULTI_USER_LAST_GROUP_KEY.
		Integer loginType = (Integer) SpfUtil.getValue("login_type", Constant.LOGIN_TYPE_PHONE);
		String userCode = (String) SpfUtil.getValue("user_code", "");
		String tenantCode = (String) SpfUtil.getValue("tenant_code", "");

		return 	loginUtil.Login(userCode, modifyPwStr, tenantCode, loginType, mHandler,true, (String) SpfUtil.getValue(SwitchAccountUtil.MULTI_USER_LAST_GROUP_KEY, ""));
	}

	/**
	 * 
	 * @ Title：goToSetPassword
	 * @ Description: 进入修改密码
	 */
	private void goToSetPassword() {
		Intent intent = new Intent();
		intent.setClass(this, SetPwActivity.class);
		// SetPwActivity receives the stored phone (empty if none) and a marker naming this screen
		// as the caller.
		intent.putExtra("phone", (String) SpfUtil.getValue("phone", ""));
		intent.putExtra("from", "SecuritySettingActivity");
		startActivity(intent);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// The login dialog is closed for every message, not only for the two handled results.
		if (loginUtil != null) {
			loginUtil.closeLoginDialog();
		}

		switch (msg.what) {
		case LoginUtil.LOGIN_SUCCESS: // 密码验证成功
			inputPwError = 0;
			LogUtil.i(getClass(), "成功登录");
			goToSetPassword();
			break;
		case LoginUtil.LOGIN_FAIL: // 密码验证失败
			inputPwError++;
			final OneBtnPromptDialog mBtnPromptDialog = new OneBtnPromptDialog(this);
			mBtnPromptDialog.setPromptBtnClick(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mBtnPromptDialog.closePromptDialog();
					showPwPopWindow(SecuritySettingActivity.this);
				}
			});
			
			// Example: failures one to three show the retry text, and from the fourth on the
			// advice to reset the password by SMS login; either prompt's button reopens the
			// password dialog.
			if(inputPwError<=3){
				mBtnPromptDialog.showPromptDialog("密码错误，请再次输入", TwoBtnPromptDialog.ContentPosition.LEFT);
			}else{
				mBtnPromptDialog.showPromptDialog("如果登录密码丢失，请退出后用短信验证码登录，重置登录密码", TwoBtnPromptDialog.ContentPosition.LEFT);
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Resetting here limits the failure count to one visible stay on this screen.
		inputPwError = 0;
	}
	
	class MAdapter extends BaseAdapter {
		@Override
		public int getViewTypeCount() {
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			// The item's type code is used directly as the view type, so recycled views always
			// share the row's layout.
			return items.get(position).type;
		}

		@Override
		public int getCount() {
			return (items != null)?items.size():0;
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

			// ListView only hands back a convertView of the same view type, so the recycled Holder
			// always has the fields this type fills.
			final int type = getItem(position).type;
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				if (type == DIVIDER) {
					convertView = getLayoutInflater().inflate(R.layout.view_divider, null);
					holder.group_divider = convertView.findViewById(R.id.group_divider);
				} else if (type == SUMMARY) {
					convertView = getLayoutInflater().inflate(R.layout.view_summary, null);
					holder.summary = (TextView) convertView.findViewById(R.id.summary);
				} else {
					convertView = getLayoutInflater().inflate(R.layout.view_account_protect_list_item, null);
					holder.top_divider = convertView.findViewById(R.id.top_divider);
					holder.left_label = (TextView) convertView.findViewById(R.id.left_label);
					holder.right_img = (ImageView) convertView.findViewById(R.id.right_img);
					holder.right_label = (TextView) convertView.findViewById(R.id.right_label);
					holder.expandImage = (ImageView) convertView.findViewById(R.id.expandImage);
					holder.bottom_divider = convertView.findViewById(R.id.bottom_divider);
				}
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final SecuritySettingItem item = getItem(position);

			// Shared list-item rows reset their image, arrow, label and dividers on every bind,
			// because a recycled view keeps the last row's settings; the type branches below then
			// override them.
			if (type != DIVIDER && type != SUMMARY) {
				if (type != SINGLE_PROTECT) {
					holder.right_img.setVisibility(View.GONE);
				}
				if (type != MUL_TOP) {
					holder.expandImage.setVisibility(View.VISIBLE);
				}
				holder.left_label.setText(item.strRscId);
				holder.bottom_divider.setVisibility(View.VISIBLE); // 默认显示底部分割线
				holder.top_divider.setVisibility(View.VISIBLE); // 默认显示顶部分割线
			}
			
			if (type == SINGLE_PROTECT) { // 账号保护
				holder.right_img.setVisibility(View.VISIBLE);
				// A row counts as protected only when the "protected" flag is true and a phone is
				// stored; any other combination shows "未保护".
				Boolean isProtect = (Boolean) SpfUtil.getValue("protected", false);
				String phone = (String) SpfUtil.getValue("phone", "");
				if (isProtect) {
					if(TextUtils.isEmpty(phone)){
						holder.right_img.setBackgroundResource(R.drawable.icon_no_protect);
						holder.right_label.setText("未保护");
					}else{
						holder.right_img.setBackgroundResource(R.drawable.icon_protect);
						holder.right_label.setText("已保护");
					}
				} else {
					holder.right_img.setBackgroundResource(R.drawable.icon_no_protect);
					holder.right_label.setText("未保护");
				}
			} else if (type == MUL_TOP) { // 登录帐号、登录手机号
				// The top row's bottom divider becomes 0.7 dp high with a 15 dp left inset, and
				// the bottom row hides its top divider, so the pair reads as one group.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,DensityUtils.dip2px(0.7f));
				lp.leftMargin = DensityUtils.dip2px(15.0f);
				holder.bottom_divider.setLayoutParams(lp);
				holder.expandImage.setVisibility(View.GONE);
				if (item.strRscId == R.string.mine_s_login_account) {
					// The account row shows the cached account name, and the phone-login row shows
					// the stored phone.
					holder.right_label.setText((String) SpfUtil.getValue("account_cache", ""));
				} else {
					holder.right_label.setText((String) SpfUtil.getValue("phone", ""));
				}
			} else if (type == MUL_BOTTOM) {
				holder.top_divider.setVisibility(View.GONE); // 去掉多种情况上部分分隔分割线
				if (item.strRscId == R.string.mine_s_phone) {
					String phone = (String)SpfUtil.getValue("phone", "");
					if(TextUtils.isEmpty(phone)){
						holder.right_label.setText("未绑定");
					}else{
						holder.right_label.setText(phone);
					}
				} else {
					holder.right_label.setText("");
				}
			} else if (type == SINGLE_NORMAL) {
			} else if (type == DIVIDER) {
			} else if (type == SUMMARY) {
				holder.summary.setText(item.strRscId);
			}
			final Class<?> targetActivity = item.targetActivity;
			// The listener is set again on every bind so the captured item and target match the
			// current position; summary and divider rows get none.
			if (convertView != null && (type != SUMMARY && type != DIVIDER)) {
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows with no target, such as the MUL_TOP rows, ignore taps.
						if (targetActivity == null) {
							return;
						}
						Activity activity = SecuritySettingActivity.this;
						if (activity != null && targetActivity != null) {
							// The password row first asks for the current password instead of
							// opening SetPwActivity directly.
							if (targetActivity == SetPwActivity.class) {
								showPwPopWindow(SecuritySettingActivity.this);
							}else{
								Intent intent = new Intent(activity, targetActivity);
								// Only CaploginPhoneActivity receives the caller marker and the
								// Constant.CAPLOGIN_PHONE_BIND type.
								if(item.targetActivity == CaploginPhoneActivity.class){
									intent.putExtra("direction", "SecuritySettingActivity");
									intent.putExtra("type", Constant.CAPLOGIN_PHONE_BIND);

								}
								// FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on
								// top of the task, rather than stacking a second copy.
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
							}
						}
					}
				});
			}
			return convertView;
		}

		public class Holder {
			public TextView left_label;
			public TextView right_label;
			public ImageView right_img;
			public View top_divider;
			public View bottom_divider;
			public ImageView expandImage;
			public View group_divider;
			public TextView summary;
		}
	}

	
	/**
	 * One row of the settings list: its type code selects the layout, strRscId is the label string
	 * resource (-1 for dividers, which never read it), and targetActivity is opened on tap.
	 */
	class SecuritySettingItem {
		public int type;
		public Class<?> targetActivity;
		public int strRscId;
		public boolean showDivider;

		public SecuritySettingItem(int type, int strRscID, boolean showDivider, Class<?> targetActivity) {
			this.type = type;
			this.strRscId = strRscID;
			this.showDivider = showDivider;
			this.targetActivity = targetActivity;
		}
	}

}
