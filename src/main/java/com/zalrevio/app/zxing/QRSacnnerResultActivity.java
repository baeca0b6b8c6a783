/*
 * Shows the result of a QR scan, taken from the result and isURL intent extras. When isURL is
 * true, the text is loaded as a page in a JavaScript-enabled WebView. The page's load progress
 * drives a progress bar, and its title replaces the header text. Otherwise the WebView and the bar
 * are hidden and the raw text is shown in a TextView. Links clicked in the page load in the same
 * WebView. A download started by the page opens a confirmation popup, which can hand the URL to
 * another app through an ACTION_VIEW intent.
 */
package com.zalrevio.app.zxing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.weizhushou.R;
import com.zalrevio.widget.ConfirmDialogPopWin;

public class QRSacnnerResultActivity extends SoftBaseActivity {

	final private String TAG = "QRSacnnerResultActivity";
	private WebView mWebView;
	private TextView mTitleTextView;
	private ProgressBar mProgress;
	private TextView mContentStr;
	private String resultStr = null;
	/**
	 * Defaults to false, so a missing extra shows the result as plain text.
	 */
	private boolean isURL = false;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.layout_qrscan_result);
		resultStr = this.getIntent().getStringExtra("result");
		isURL = this.getIntent().getBooleanExtra("isURL", false);
		initView();
		initHeadView();
	}

	private void initHeadView() {
		this.setLeftLayoutVisibility(View.VISIBLE);
		this.setTitle(getResources().getString(R.string.scan_result_title));
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mTitleTextView = (TextView) findViewById(R.id.tv_title);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mContentStr = (TextView) findViewById(R.id.string_content);

		// The left header area closes the screen.
		View mButtonBack = findViewById(R.id.ly_left);
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The WebView clients are installed before processResult, so the first page load is
		// already tracked.
		initWebView();

		processResult(resultStr);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every clicked link in this WebView and returns true to stop default
				// handling, keeping navigation inside this screen.
				mWebView.loadUrl(url);
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Values below 100 move the bar; at 100 it is hidden, and nothing here shows it
				// again for later pages.
				if (newProgress >= 100) {
					mProgress.setVisibility(View.GONE);
				} else {
					mProgress.setProgress(newProgress);
				}
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				// Page console output goes to the log together with its source line.
				LogUtil.i(TAG, message + " -- From line " + lineNumber
						+ " of " + sourceID);

			}

			@Override
			public void onReceivedTitle(WebView view, final String title) {
				super.onReceivedTitle(view, title);
				LogUtil.i(TAG, "title=" + title);
				// Empty titles are ignored, so the header keeps the last non-empty title.
				if (!StringUtils.isNull(title)) {
					// The header update is posted to the UI thread before the view is touched.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mTitleTextView.setText(title);
						}
					});
				}
			}
		});

		// Downloads started by the page go through the confirmation popup below instead of being
		// fetched here.
		mWebView.setDownloadListener(new MyWebViewDownLoadListener(this));
	}

	private void processResult(String qrCode) {

		if (isURL) {// 判断是网址
			mWebView.loadUrl(qrCode);
			mWebView.setVisibility(View.VISIBLE);
		} else {
			// Text mode hides the progress bar too, since no page load will ever hide it.
			mWebView.setVisibility(View.GONE);
			mProgress.setVisibility(View.GONE);
			mContentStr.setText(qrCode);
		}
	}

	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * An inner class, so it can reach the activity's resources and mWebView; the stored context is
	 * used only to start the viewer intent.
	 */
	public class MyWebViewDownLoadListener implements DownloadListener {

		private Context context;

		public MyWebViewDownLoadListener(Context context) {
			this.context = context;
		}

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			final Uri uri = Uri.parse(url);
			String resultString;
			resultString = url;
			// The popup message is the download URL itself, with exit on the left and confirm on
			// the right.
			ConfirmDialogPopWin confirmDialogPopWin = new ConfirmDialogPopWin(
					QRSacnnerResultActivity.this, resultString, getResources()
							.getString(R.string.button_label_exit),
					getResources()
							.getString(R.string.button_label_confirm),
					new ConfirmDialogPopWin.OnActionClickListener() {

						@Override
						public void onActionRight() {

							// Confirming passes the URL to whatever app handles ACTION_VIEW for
							// it; this activity downloads nothing itself.
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							context.startActivity(intent);
						}

						@Override
						public void onActionLeft() {
						}
					});

			confirmDialogPopWin.setBackgroundDrawable(new BitmapDrawable());
			// The popup is centred over the WebView's root view.
			confirmDialogPopWin.showAtLocation(mWebView.getRootView(),
					Gravity.CENTER, 0, 0);
			// Title, focus and outside-touch settings come after the popup is shown, so update()
			// follows to apply them to the visible popup.
			confirmDialogPopWin.setTitle("是否开始下载？");
			confirmDialogPopWin.setFocusable(true);
			confirmDialogPopWin.setOutsideTouchable(true);
			confirmDialogPopWin.update();

		}
	}

}
