/*
 * Collects an enterprise code as a second login step and submits it with the phone, password and
 * login type passed in by the launching screen. onCreateView reads the intent in initData, then
 * initView fills or locks the code field according to the login mode and wires the clear icon and
 * the Next button. The Next button is enabled whenever the trimmed text is non-empty. Pressing
 * Next copies the text into tenant_code and passes everything to a LoginUtil created on first use,
 * with mHandler as the callback. The login result returns to handleMessage, and Back or the left
 * header button goes back to a login screen.
 */
package com.zalrevio.mobileplatform.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.CountryArea;
import com.zalrevio.mobileplatform.CountryAreaUtil;
import com.zalrevio.mobileplatform.mine.entity.LoginPageMode;
import com.zalrevio.util.SoftKeyboardUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.Iterator;
import java.util.List;

public class EnterprisesCodeActivity extends SoftBaseActivity {

	/**
	 * The phone number and password come from the intent; tenant_code is refilled from the field
	 * just before each login attempt.
	 */
	private String user_code = "";
	private String pw = "";
	private String tenant_code = "";
	/**
	 * Any value other than phone or captcha login makes initData finish the activity.
	 */
	private int login_type = -1;
	/**
	 * Its code is joined in front of user_code to form the account string passed to LoginUtil.
	 */
	private CountryArea countryArea;
	/**
	 * Never null after initData, and handed back to whichever login screen is opened on leaving.
	 */
	private LoginParam loginParam;
	private LoginUtil loginUtil;

	private EditText ent_code;// 企业编码

	private ImageView ent_code_clear; // 清除按钮

	private Button button_to_do;

	@Override
	public void handleMessage(Message msg) {
		// The login dialog is closed before the switch, so it is dismissed for unrecognised
		// message codes as well.
		if (loginUtil != null) {
			loginUtil.closeLoginDialog();
		}
		switch (msg.what) {
			case LoginUtil.LOGIN_SUCCESS:
				LoginUtil.checkLoginReturnValue(this, loginParam, countryArea, user_code);
				break;
			case LoginUtil.LOGIN_FAIL:
				// A failure without a BASE_RESPONSE object shows nothing; an empty message falls
				// back to the generic login_fail text.
				NewHttpUtil.BASE_RESPONSE errorResponse = (NewHttpUtil.BASE_RESPONSE) msg.obj;
				if (errorResponse != null) {
					if (!StringUtils.isNull(errorResponse.message)) {
						showErrOnePrompt(errorResponse.message);
					} else {
						showErrOnePrompt(getString(R.string.login_fail));
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onLeftButtonClick() {
		// Walks the app's activity list and stops at the first account or V3 login screen found.
		List<Activity> actvities = MyActivityManager.getActivityManager()
				.getActivities();
		Iterator<Activity> iterator = actvities.iterator();
		String className = "";
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			LogUtil.i("EnterprisesCodeActivity", activity.getLocalClassName());
			if (StringUtils.getNoneNullString(activity.getLocalClassName()).equalsIgnoreCase(
					"com.zalrevio.mobileplatform.activity.LoginV3Activity")
					|| StringUtils.getNoneNullString(activity.getLocalClassName()).equalsIgnoreCase(
					"com.zalrevio.mobileplatform.activity.AccountLoginActivity")) {
				className = StringUtils.getNoneNullString(activity.getLocalClassName());
				break;
			}
		}
		Intent intent = new Intent();
		// When neither login screen is alive, all activities are finished and a new screen is
		// started. It is the account screen when the stored last_login_page equals the ACCOUNT
		// value, and the V3 screen otherwise.
		if (TextUtils.isEmpty(className)) {
			MyActivityManager.getActivityManager().finishAllActivitys();
			intent.setClassName(this,
					((String) SpfUtil.getValue("last_login_page", LoginUtil.LOGIN_PAGE.ACCOUNT.value())).equalsIgnoreCase(LoginUtil.LOGIN_PAGE.ACCOUNT.value()) ?
							"com.zalrevio.mobileplatform.activity.AccountLoginActivity"
							: "com.zalrevio.mobileplatform.activity.LoginV3Activity");
			intent.putExtra("loginParam", loginParam);
			startActivity(intent);
			finish();
		} else {
			intent.setClassName(this,
					className);
			intent.putExtra("loginParam", loginParam);
			// CLEAR_TOP brings the existing login screen forward and removes the activities above
			// it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressedSupport() {
		// Default back handling runs first, then the same navigation as the left header button.
		super.onBackPressedSupport();
		onLeftButtonClick();
	}

	/**
	 * 简单的1个按钮提示框
	 */
	private void showErrOnePrompt(String message) {
		// No dialog is shown once the activity is finishing.
		if (!isFinishing()) {
			final OneBtnPromptDialog mBtnPromptDialog = new OneBtnPromptDialog(this);
			mBtnPromptDialog.setPromptBtnText(R.string.ok);
			mBtnPromptDialog.setPromptBtnClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mBtnPromptDialog.closePromptDialog();
				}
			});
			mBtnPromptDialog.showPromptDialog(message);
		}
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_enterprises_code);

		initData();
		initView();

	}

	private void initData() {

		Intent intent = getIntent();
		// Starts as invalid, so a missing intent also ends in finish() below.
		login_type = Constant.LOGIN_TYPE_INVALID;
		if (intent != null) {
			countryArea = (CountryArea) intent.getParcelableExtra("COUNTRY_AREA");
			user_code = StringUtils.getNoneNullString(intent.getStringExtra("phone"));
			pw = StringUtils.getNoneNullString(intent.getStringExtra("pw"));
			login_type = intent.getIntExtra("login_type", Constant.LOGIN_TYPE_INVALID);
			loginParam = (LoginParam) intent.getParcelableExtra("loginParam");
		}
		if (loginParam == null) {
			loginParam = new LoginParam();
		}
		if (countryArea == null) {
			// Fallback so that countryArea.getCode() in startLogin has an object to call.
			countryArea = CountryAreaUtil.defaultCountryArea(getBaseContext());
		}
		// finish() does not stop onCreateView, so initView still runs after this.
		if (login_type != Constant.LOGIN_TYPE_PHONE && login_type != Constant.LOGIN_TYPE_CAPTCHA) {
			finish();
		}
	}

	private void initView() {
		initHeadView();

		button_to_do = (Button) findViewById(R.id.button_to_do);
		
		// 下一步
		button_to_do.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SoftKeyboardUtil.hideSoftKeyboard(EnterprisesCodeActivity.this);
				
				getUserInput();
				
				// A false result is reported as no network. A true result leaves the outcome to
				// handleMessage through mHandler.
				Boolean result = startLogin();
				
				if (result) { //启动登录
					// 目前什么都不做
				} else {
					
					ToastUtil.showToastDefault(R.string.no_net);
					
				}
			}
		});

		ent_code_clear = (ImageView) findViewById(R.id.ent_code_clear);

		ent_code = (EditText) findViewById(R.id.ent_code);

		// In NORMAL mode the field is prefilled from the stored tenant_code, with the cursor at
		// its end. Otherwise a fixed unableEditTenantCode is shown disabled, and without one the
		// field starts empty and editable.
		if(loginParam.loginPageMode== LoginPageMode.NORMAL.ordinal()) {
			ent_code.setText((String) SpfUtil.getValue("tenant_code", ""));
			ent_code.setSelection(((String) SpfUtil.getValue("tenant_code", "")).length());
			ent_code.setFocusable(true);
			ent_code.setFocusableInTouchMode(true);
		}else if(!TextUtils.isEmpty(loginParam.unableEditTenantCode)){
			ent_code.setText(loginParam.unableEditTenantCode);
			ent_code.setEnabled(false);
			ent_code.setFocusableInTouchMode(false);
			ent_code.setFocusable(false);
		}else{
			ent_code.setFocusable(true);
			ent_code.setFocusableInTouchMode(true);
		}
		
		// The listeners are attached after the initial setText, so the prefill does not run
		// afterTextChanged. enableClickBtn is called here to match the button to the prefilled
		// value.
		controllView();
		
		enableClickBtn();

		ent_code.requestFocus();
		// Opens the soft keyboard 500 ms after the field has been given focus.
		ent_code.postDelayed(new Runnable() {
			@Override
			public void run() {
				SoftKeyboardUtil.showSoftInput(EnterprisesCodeActivity.this);
			}
		}, 500);

	}
	
	/***
	 * 根据已经输入的表单内容，设置“下一步”按钮的选中与否
	 */
	private void enableClickBtn() {
		
		// Whitespace-only input counts as empty, which matches the trim in getUserInput.
		if (TextUtils.isEmpty(ent_code.getText().toString().trim())) {
			
			button_to_do.setEnabled(false);
			
		} else {
			
			button_to_do.setEnabled(true);
		}
		
		
	}

	/**
	 * 表单控制
	 */
	private void controllView() {

		// 输入框清除按钮控制
		ent_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// The clear icon is visible only while the field is focused and non-empty.
				if (!hasFocus) {
					
					ent_code_clear.setVisibility(View.GONE);
					
				} else {
					if (ent_code.getText().length() > 0) {
						
						ent_code_clear.setVisibility(View.VISIBLE);

					} else {
						
						ent_code_clear.setVisibility(View.GONE);
					}
				}
			}
		});
		
		ent_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// 设置“下一步”按钮被选中与否
				enableClickBtn();
				
				// The focus check is repeated here so the icon does not appear for text that
				// changes while the field is unfocused.
				if (ent_code.isFocused()) { //已经获得焦点
					
					if (s.length()>0) {
						
						ent_code_clear.setVisibility(View.VISIBLE);

					} else {
						
						ent_code_clear.setVisibility(View.GONE);
					}
					
				} else {
					
					ent_code_clear.setVisibility(View.GONE);
				}
				
				
			}
		});
		
		// 清除编码
		ent_code_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Emptying the text runs afterTextChanged, which disables Next and hides the icon.
				ent_code.setText("");
			}
		});


	}
	
	
	/**
	 * 启动登录
	 */
	private Boolean startLogin() {
		if (loginUtil == null) {
			LogUtil.i(getClass(), "new LoginUtil(this)........");
			loginUtil = new LoginUtil(this);
		}
		// For example, country code "86" and phone "5551234" give the account "865551234".
		return loginUtil.Login(countryArea.getCode() + user_code, pw, tenant_code, login_type, mHandler, true, loginParam.toAddGroupKey);
	}

	/**
	 * 获取用户输入的表单内容
	 */
	private void getUserInput() {
		// Trimmed so that surrounding spaces are not sent as part of the code.
		tenant_code = ent_code.getText().toString().trim();
	}

	/**
	 * 初始化头部栏
	 */
	private void initHeadView() {
		setLeftEnableClick(true);
		setLeftLabelVisibility(View.VISIBLE);
		setLeftLableText(R.string.ent_input_ent_code);
	}
}
