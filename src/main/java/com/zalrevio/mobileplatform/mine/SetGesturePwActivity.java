/*
 * Hosts a nine-point gesture pad whose mode, taken from the launching intent, decides whether a
 * drawing sets, clears, changes, resets or verifies the gesture password. Each finished drawing
 * reaches onDrawFinished, which dispatches on DIRECTION_TAG to the compare, change, clear or set
 * routine. Set routines need two matching drawings before SettingV3HttpService.setPatternLock
 * sends the pattern, and its outcome comes back through handleMessage, which finishes with
 * RESULT_OK or clears the pad and shows a toast. Verification compares the drawing with the stored
 * cipher decrypted by MysoftAesCrypt. Wrong attempts are counted, and the fifth one forces a
 * re-login dialog.
 */
package com.zalrevio.mobileplatform.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.AppProcessControlUtil;
import com.zalrevio.mobileplatform.activity.LoginUtil;
import com.zalrevio.mobileplatform.activity.OneBtnPromptDialog;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog;
import com.zalrevio.mobileplatform.app.LockUtil;
import com.zalrevio.mobileplatform.mine.activity.GesturePwLockActivity;
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

public class SetGesturePwActivity extends SoftBaseActivity{
	public static final int SET_GESTURE_PW = 1;
	
	public static final int CHANGE_GESTURE_PW = 3;

	public static final int FORGET_GESTURE_PW = 4;
	
	public static final int COMPARE_GESTURE_PW = 5;
	
	public static final int FORCED_SET_GESTURE_PW = 7;

	/**
	 * Mode of the current screen, read in initData from the "draw_gesture_pw" extra. It is static,
	 * so a newer instance overwrites it. With -1 or any value not among the constants above,
	 * onDrawFinished matches no branch and drawings are ignored.
	 */
	public static int DIRECTION_TAG = -1;

	/**
	 * When true, a successful verification calls AppProcessControlUtil.jumpByScheme instead of
	 * setting RESULT_OK. It is cleared after the jump and in onDestroy.
	 */
	public static boolean appRunningJumpByScheme = false;
	
	protected final static String TAG = "ImageLockActivity";
	
	/**
	 * Step of the draw-and-confirm flow in setGesturePw: 0 waits for the first pattern, 1 waits
	 * for the confirming one.
	 */
	private int flag = 0;
	
	private String firstPassword;
	
	private String secondPassword;

	private NinePointLineView ninePointView;
	private View statusBar;
	
	private ImageView back;
	
	private TextView forget_gesture;
	
	private TextView tip;

	private TextView title;
	
	/**
	 * Wrong drawings since the last success. showErrorTip increments it, and a count of exactly 5
	 * opens the forced re-login dialog.
	 */
	private int compare_pw_err_count = 0;
	
	private int action_set_pw = -1;//0:首次设置手势密码；1：已经设置过并清除
	/***
	 * 修改手势密码流程控制
	 */
	private Boolean isFinishChangePwStepOne = false;//修改手势密码第一步校验是否成功

	@Override
	public View getStatusBarView() {
		return statusBar;
	}

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_gesture_pw);
		initData();
		inithead();
		initView();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case GesturePwLockActivity.SET_PATTERN_SUCCESS:
			afterSetPatternLock();
			break;
		case GesturePwLockActivity.SET_PATTERN_FAIL:
			ninePointView.clear();
			NewHttpUtil.BASE_RESPONSE res = (NewHttpUtil.BASE_RESPONSE) msg.obj;
			if(res!=null && !StringUtils.isNull(res.message)){
				ToastUtil.showToastDefault(res.message);
			}else{
				ToastUtil.showToastDefault(R.string.gesture_set_fail);
			}
			break;
		default:
			break;
		}
	}
	
	private void initData(){
		Intent intent = getIntent();
		if(intent!=null){
			DIRECTION_TAG = intent.getIntExtra("draw_gesture_pw", -1);
		}
	}

	
	/**
	 * Runs only after a successful server update. Clearing an existing pattern (action_set_pw 1)
	 * finishes quietly with no result, while a first-time set, a change or a forget reset each
	 * finish with a toast and RESULT_OK.
	 */
	private void afterSetPatternLock(){
		if(DIRECTION_TAG==SetGesturePwActivity.SET_GESTURE_PW  || DIRECTION_TAG == SetGesturePwActivity.FORCED_SET_GESTURE_PW){
			if(action_set_pw == 0){
				ToastUtil.showToastDefault(R.string.gesture_setting_draw_equal);
				setResult(RESULT_OK);
				finishActivity();
			}else if(action_set_pw == 1){
				finishActivity();
			}
		} else if(DIRECTION_TAG==SetGesturePwActivity.CHANGE_GESTURE_PW){
			ToastUtil.showToastDefault(R.string.gesture_setting_draw_equal);
			setResult(RESULT_OK);
			finishActivity();
		} else if(DIRECTION_TAG==SetGesturePwActivity.FORGET_GESTURE_PW){
			ToastUtil.showToastDefault(R.string.gesture_setting_draw_equal);
			setResult(RESULT_OK);
			finishActivity();
		}
	}
	
	public void inithead(){
		goneHeadView();
	}
	
	/**
	 * Verify mode shows the forget link, hides the back arrow and disables swipe-back so the lock
	 * cannot be dismissed; onKeyDown relies on that hidden arrow.
	 */
	private void initView() {
		statusBar = findViewById(R.id.statusbar_view);
		title = (TextView) findViewById(R.id.title);
		tip = (TextView) findViewById(R.id.tip);
		
		forget_gesture = (TextView) findViewById(R.id.forget_gesture);
		ViewUtil.enlargeClickRect(forget_gesture);
		forget_gesture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showReLoginTwoBtnPromptDialog();
			}
		});
		
		back = (ImageView) findViewById(R.id.back);
		ViewUtil.enlargeClickRect(back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In forced-set mode, leaving means logging out, so the user cannot skip setting a
				// pattern.
				action_set_pw = -1;
				flag = 0;
				compare_pw_err_count = 0;
				if(DIRECTION_TAG == SetGesturePwActivity.FORCED_SET_GESTURE_PW){
					LoginUtil.logout(SetGesturePwActivity.this);
					return;
				}
				finishActivity();
			}
		});
		
		ninePointView = (NinePointLineView) findViewById(R.id.ninePointView);
		ninePointView.setDisplayListerner(new NinePointLineView.OnDrawListerner() {
			
			@Override
			public void onDrawFinished(String pass) {
				// An empty stored cipher means no pattern exists yet, so the drawing starts a new
				// one. Otherwise the drawing must match the existing pattern, which is then
				// cleared, making set mode a toggle.
				if(DIRECTION_TAG==SetGesturePwActivity.SET_GESTURE_PW || DIRECTION_TAG == SetGesturePwActivity.FORCED_SET_GESTURE_PW){
					if(TextUtils.isEmpty(LockUtil.getGesturePwCypher())){
						action_set_pw = 0;
						setGesturePw(pass);
					}else{
						action_set_pw = 1;
						clearGesturePw(pass);
					}
				} else if(DIRECTION_TAG==SetGesturePwActivity.CHANGE_GESTURE_PW){
					changeGesturePw(pass);
				} else if(DIRECTION_TAG==SetGesturePwActivity.FORGET_GESTURE_PW){
					setGesturePw(pass);
				} else if(DIRECTION_TAG==SetGesturePwActivity.COMPARE_GESTURE_PW){
					compareGesturePw(pass);
				}
			}
		});
		
		if(DIRECTION_TAG==SetGesturePwActivity.COMPARE_GESTURE_PW){
			forget_gesture.setVisibility(View.VISIBLE);
			back.setVisibility(View.INVISIBLE);
			setSwipeBackEnable(false);
		} else {
			back.setVisibility(View.VISIBLE);
			forget_gesture.setVisibility(View.INVISIBLE);
			setSwipeBackEnable(true);
		}
		
		if(DIRECTION_TAG==SetGesturePwActivity.SET_GESTURE_PW || DIRECTION_TAG == SetGesturePwActivity.FORCED_SET_GESTURE_PW){
			title.setText(R.string.gesture_input);
			tip.setVisibility(View.INVISIBLE);
		}else if(DIRECTION_TAG==SetGesturePwActivity.CHANGE_GESTURE_PW){
			title.setText(R.string.gesture_input_old);
			tip.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Match is case-insensitive against the decrypted stored pattern. On success the counter
	 * resets, and a pending scheme jump takes the place of RESULT_OK.
	 */
	private void compareGesturePw(String pass){
		if(pass!=null && pass.equalsIgnoreCase(MysoftAesCrypt.decrypt(LockUtil.getGesturePwCypher()))){
			ninePointView.clear();
			compare_pw_err_count = 0;
			if(appRunningJumpByScheme){
				AppProcessControlUtil.jumpByScheme();
				appRunningJumpByScheme = false;
			}else{
				setResult(RESULT_OK);
			}
			finishActivity();
		}else{
			showErrorTip();
			showErrorUI();
			if(compare_pw_err_count == 5){
				showReLoginOneBtnPromptDialog();
			}
		}
	}
	
	private void showErrorTip(){
		compare_pw_err_count ++;
		tip.setVisibility(View.VISIBLE);
		// Remaining attempts are shown as 5 minus the count: after the third miss the count is 3
		// and the tip shows 2.
		String text = getString(R.string.gesture_pw_error, (5-compare_pw_err_count));
		tip.setText(Html.fromHtml(text));
	}
	
	/**
	 * Until the old pattern matches, drawings are checked the same way as in compareGesturePw and
	 * count toward the same limit. After that, each drawing feeds setGesturePw's draw-and-confirm
	 * flow.
	 */
	private void changeGesturePw(String pass){
		if(!isFinishChangePwStepOne){
			if(pass!=null && pass.equalsIgnoreCase(MysoftAesCrypt.decrypt(LockUtil.getGesturePwCypher()))){
				ninePointView.clear();
				compare_pw_err_count = 0;
				isFinishChangePwStepOne = true;
				title.setText(R.string.gesture_input_new);
				tip.setVisibility(View.INVISIBLE);
			}else{
				showErrorTip();
				showErrorUI();
				if(compare_pw_err_count == 5){
					showReLoginOneBtnPromptDialog();
				}
			}
		}else{
			setGesturePw(pass);
		}
	}
	
	private void showReLoginTwoBtnPromptDialog(){
		final TwoBtnPromptDialog mBtnPromptDialog = new TwoBtnPromptDialog(this);
		mBtnPromptDialog.setPromptLeftBtnText(R.string.cancel);
		mBtnPromptDialog.setPromptRightBtnText(R.string.gesture_re_login);
		mBtnPromptDialog.setPromptLeftBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnPromptDialog.closePromptDialog();
			}
		});
		mBtnPromptDialog.setPromptRightBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turns the local lock off and logs out, then asks the server to clear the pattern
				// with an empty value and false.
				mBtnPromptDialog.closePromptDialog();
				LockUtil.saveGesturePwOpenState(false);
				LoginUtil.logout(SetGesturePwActivity.this);
				if(!SettingV3HttpService.setPatternLock(SetGesturePwActivity.this, mHandler, "", false)){
					ToastUtil.showToastDefault(R.string.no_net);
					ninePointView.clear();
				}
			}
		});
		mBtnPromptDialog.showPromptDialog(R.string.gesture_re_login_and_close, TwoBtnPromptDialog.ContentPosition.LEFT);
	}
	
	private void showReLoginOneBtnPromptDialog(){
		final OneBtnPromptDialog mBtnPromptDialog = new OneBtnPromptDialog(this);
		// Not cancelable, so after five misses the re-login button is the only way out.
		mBtnPromptDialog.setCancelable(false);
		mBtnPromptDialog.setPromptBtnText(R.string.gesture_re_login);
		mBtnPromptDialog.setPromptBtnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBtnPromptDialog.closePromptDialog();
				LoginUtil.logout(SetGesturePwActivity.this);
			}
		});
		mBtnPromptDialog.showPromptDialog(R.string.gesture_error_limit, TwoBtnPromptDialog.ContentPosition.LEFT);
	}
	
	/**
	 * The current pattern must match before it is cleared on the server. Success returns through
	 * handleMessage as SET_PATTERN_SUCCESS with action_set_pw 1.
	 */
	private void clearGesturePw(String pass){
		if(pass!=null && pass.equalsIgnoreCase(MysoftAesCrypt.decrypt(LockUtil.getGesturePwCypher()))){
			if(!SettingV3HttpService.setPatternLock(this, mHandler, "", false)){
				ToastUtil.showToastDefault(R.string.no_net);
				ninePointView.clear();
			}
		}else{
			showErrorTip();
			showErrorUI();
			if(compare_pw_err_count == 5){
				showReLoginOneBtnPromptDialog();
			}
		}
	}
	
	/**
	 * Shared by set, forget and the second phase of change. A short or empty first drawing is
	 * discarded, and a valid one is kept while the title asks for it again.
	 */
	private void setGesturePw(String pass){
		if(flag == 0){ 
            if (TextUtils.isEmpty(pass) || pass.length() < 3) { // 最少连线三个点
				ninePointView.startListening();
				ninePointView.clear();
                return; 
            }
            firstPassword = pass;
            flag ++;
            ninePointView.clear();
			title.setText(R.string.gesture_input_again);
			tip.setVisibility(View.INVISIBLE);
		}else{
			secondPassword = pass;
            // An empty or mismatched confirmation restarts from the first drawing. For example,
            // first "123" then "124" resets flag to 0, blanks both fields and restores the title
            // for change or set.
            if (TextUtils.isEmpty(pass) || StringUtils.Compare(firstPassword, secondPassword) != 0) {
            	if(DIRECTION_TAG==SetGesturePwActivity.CHANGE_GESTURE_PW){
            		title.setText(R.string.gesture_input_new);
            	}else{
            		title.setText(R.string.gesture_input);
            	}
				tip.setVisibility(View.VISIBLE);
				String text = "<font color=\"#ffffff\">"+getString(R.string.gesture_error_need_set)+"</font>";
				tip.setText(Html.fromHtml(text));
                flag = 0;
                firstPassword = StringUtils.BLANK_STRING;
                secondPassword = StringUtils.BLANK_STRING;
                showErrorUI();
                return;
            }
            
            // Only a confirmed pattern is sent, with true. A false return is treated as no
            // network: the pad is cleared while flag stays 1, so the next drawing is compared with
            // firstPassword again.
            if(!SettingV3HttpService.setPatternLock(this, mHandler, pass, true)){
    			ToastUtil.showToastDefault(R.string.no_net);
    			ninePointView.clear();
    		}
		}
	}

	/**
	 * Shows the red style and ignores input for 250 ms, then clears the pad, restores the blue
	 * style and listens again.
	 */
	private void showErrorUI(){
		ninePointView.stopListening();
		ninePointView.setPaintStyle(R.drawable.gesture_point_red, ContextCompat.getColor(getBaseContext(), R.color.gesture_line_err));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ninePointView.clear();
				ninePointView.setPaintStyle(R.drawable.password_sel, ContextCompat.getColor(getBaseContext(), R.color.gesture_line_blue));
				ninePointView.startListening();
			}

		}, 250);
	}

	@Override
	public void onBackPressedSupport() {
		// Same reset and exit rules as the back arrow, including logout in forced-set mode.
		action_set_pw = -1;
		flag = 0;
		compare_pw_err_count = 0;
		if(DIRECTION_TAG == SetGesturePwActivity.FORCED_SET_GESTURE_PW){
			LoginUtil.logout(SetGesturePwActivity.this);
			return;
		}
		finishActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the counters and the static scheme flag, so a later instance does not inherit a
		// pending jump.
		action_set_pw = -1;
		flag = 0;
		compare_pw_err_count = 0;
		appRunningJumpByScheme = false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back arrow is invisible only in verify mode. There, the back key sends the task to
		// the background instead of finishing, so the lock screen stays in place.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && back.getVisibility() == View.INVISIBLE) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every exit path both finishes the activity and pops it from MyActivityManager.
	 */
	private void finishActivity(){
		finish();
		MyActivityManager.getActivityManager().popActivity(this);
	}
}
