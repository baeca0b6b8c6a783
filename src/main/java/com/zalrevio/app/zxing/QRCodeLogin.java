/*
 * Confirms a login that was started by scanning a QR code. The scanned address arrives as the
 * requestUrl intent extra, and initData pulls a title parameter from its query that initView then
 * puts into the hint and confirm-button text. Confirm posts the current user's access token and an
 * AES-encrypted default body to that address, showing a progress view and disabling the button
 * until a reply comes. Success shows a toast and closes the screen; every failure path goes
 * through onLoginFailed, which restores the button. Cancel just finishes.
 */
package com.zalrevio.app.zxing;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.net.URL;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class QRCodeLogin extends SoftBaseActivity {
	private Button mButtonConfirm;
	private Button mButtonCancel;
	private CircularImage mAvatarIcon;
	private TextView userNameTextView;
	private TextView hintLabelTextView;
	private View progressDialog;

	private String requestUrl;
	/**
	 * Fallback title used in the labels when the URL carries no usable title parameter.
	 */
	private String loginTitle = "System";

	private View.OnClickListener mOnClickListener;

	private String defaultErrorMessage;
	private String defaultSuccessMessage;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		// initData must run before initView because the labels built there need loginTitle.
		setContentView(R.layout.layout_qrscan_login);
		initData();
		initView();
		initHeadView();
	}

	private void initHeadView() {
		this.setLeftLayoutVisibility(View.VISIBLE);
		this.setTitle(getResources().getString(R.string.scan_result_title));
	}

	private void initView() {
		mButtonConfirm = (Button) findViewById(R.id.button_confirm);
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		mAvatarIcon = (CircularImage) findViewById(R.id.avatar_icon);
		userNameTextView = (TextView) findViewById(R.id.user_name);
		hintLabelTextView = (TextView) findViewById(R.id.hint_label);
		progressDialog = findViewById(R.id.progress_dialog);

		// The user name comes from shared preferences, with an empty string when none is stored.
		String userName = (String) SpfUtil.getValue("name", "");

		userNameTextView.setText(userName);
		hintLabelTextView.setText(getResources().getString(R.string.scan_login_hint_label, loginTitle));
		mButtonConfirm.setText(getResources().getString(R.string.scan_login_button_confirm, loginTitle));

		// One listener serves both buttons, and handlerButtonClick tells them apart by view id.
		mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlerButtonClick(v);
			}
		};

		mButtonConfirm.setOnClickListener(mOnClickListener);
		mButtonCancel.setOnClickListener(mOnClickListener);
	}

	private void initData() {
		requestUrl = this.getIntent().getStringExtra("requestUrl");

		try {
			// A null or malformed requestUrl throws here and lands in the catch, so loginTitle
			// keeps "System".
			URL url = new URL(requestUrl);
			String query = url.getQuery();
			if (!StringUtils.isNull(query)) {
				String[] params = query.split("&");
				// Takes the first parameter starting with "title" that has a name before '=' and a
				// non-empty value, so "?a=1&title=OA" yields "OA", while "title=" is skipped
				// because 5 + 1 is not below its length 6; the value is used without URL decoding.
				loop: for (String tmp : params) {
					if (!StringUtils.isNull(tmp) && tmp.startsWith("title")) {
						int index = tmp.indexOf("=");
						if (index > 0 && index + 1 < tmp.length()) {
							loginTitle = tmp.substring(tmp.indexOf("=") + 1, tmp.length());
							break loop;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Puts the default back if the title is null or empty, so the labels never show a blank
		// title.
		if (StringUtils.isNull(loginTitle))
			loginTitle = "System";

		// Cached here so the response callbacks can read them later.
		defaultErrorMessage = getResources().getString(R.string.scan_login_failed);
		defaultSuccessMessage = getResources().getString(R.string.scan_login_success);
	}

	private void handlerButtonClick(View v) {
		switch (v.getId()) {
		case R.id.button_confirm:
			sendLoginRequest();
			break;
		case R.id.button_cancel:
			finish();
			break;
		}
	}

	/**
	 * 确认登录：带上当前用户的access_token请求扫到的登录地址
	 */
	private void sendLoginRequest() {
		RequestParams params = new RequestParams();
		// The token travels as a request parameter, separate from the encrypted body.
		params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
		StringEntity entity = null;
		try {
			// If building or encrypting the body throws, entity stays null and is passed to post
			// as such.
			entity = new StringEntity(MysoftAesCrypt.encrypt(NewHttpUtil.defaultPost().toString()), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The progress view is shown and Confirm is disabled before sending, so a second tap
		// cannot start another request; onLoginFailed undoes both, while success closes the screen
		// instead.
		progressDialog.setVisibility(View.VISIBLE);
		mButtonConfirm.setEnabled(false);
		boolean sent = NewHttpUtil.getInstance().post(this, requestUrl, params, entity, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(responseString);
				// Both HTTP 200 and an OK type from preProcessResponse are required; otherwise the
				// message from the parsed response is shown, if it has one.
				if (statusCode == 200 && response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
					ToastUtil.showToastDefault(defaultSuccessMessage);
					finish();
				} else {
					onLoginFailed(response.message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Transport and HTTP failures pass null, so the generic failure text is shown.
				onLoginFailed(null);
			}
		});
		// A false return from post means the request never went out, and the no_net text is shown
		// instead.
		if (!sent) {
			onLoginFailed(getString(R.string.no_net));
		}
	}

	private void onLoginFailed(String message) {
		progressDialog.setVisibility(View.GONE);
		mButtonConfirm.setEnabled(true);
		// A null or empty message falls back to defaultErrorMessage.
		ToastUtil.showToastDefault(StringUtils.isNull(message) ? defaultErrorMessage : message);
	}

	/**
	 * Messages sent to this screen are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * Builds avatar display options that show the default head icon for empty URIs and failed
	 * loads, stretch the image to fill exactly, and cache it in memory and on disc.
	 */
	public static DisplayImageOptions buildDisplayOption() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.head_icon_mr).showImageOnFail(R.drawable.head_icon_mr)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisc(true);
		DisplayImageOptions options = builder.build();
		return options;
	}
}
