/*
 * A centered horizontal row with a toggle icon, a white tip text and a second text that opens the
 * privacy page in the app's web view. The agreement flag starts false and lives only in this view.
 * Tapping the icon flips it through toggleAgreePrivacyPolicy, which keeps the flag and the icon
 * image in step, and callers read it with isAgreePrivacyPolicy.
 */
package com.zalrevio.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.webapp.JumpParam;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.util.ViewUtil;
import com.zalrevio.weizhushou.R;

public class PrivacyPolicyView extends LinearLayout {
    /**
     * Not persisted, so each new instance starts unagreed.
     */
    private boolean IS_AGREE = false;

    private Context context;

    private ImageView icon;
    private TextView textView1;
    private TextView textView2;


    public PrivacyPolicyView(Context context) {
        super(context);
        initView(context);
    }

    public PrivacyPolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PrivacyPolicyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        this.setBaselineAligned(false);

        icon = new ImageView(context);
        LayoutParams params = new LayoutParams(DensityUtils.dip2px(12), DensityUtils.dip2px(12));
        params.rightMargin = DensityUtils.dip2px(2);
        icon.setLayoutParams(params);
        // This must run after icon is created, since toggleIcon writes to it. At this point the
        // flag is still false, so the unchecked image is shown.
        toggleIcon(isAgreePrivacyPolicy());

        ViewUtil.enlargeClickRect(icon);

        icon.setOnClickListener(view -> {
            toggleAgreePrivacyPolicy(!isAgreePrivacyPolicy());
        });

        this.addView(icon);

        textView1 = new TextView(context);
        textView1.setText(R.string.agree_privacy_policy_tip1);
        textView1.setTextColor(ContextCompat.getColor(context, R.color.White));
        // Size 10 is in scaled pixels, the TextView default unit.
        textView1.setTextSize(10);
        textView1.setGravity(Gravity.CENTER);
        this.addView(textView1);

        textView2 = new TextView(context);
        textView2.setText(R.string.agree_privacy_policy_tip2);
        textView2.setTextColor(ContextCompat.getColor(context, R.color.bg_get_captcha_normal));
        textView2.setTextSize(10);
        textView2.setGravity(Gravity.CENTER);
        textView2.setOnClickListener(view -> {
            // The cast requires the view to be built with an Activity context. Any other context
            // fails here with a ClassCastException on tap.
            JumpParam jumpParam = new JumpParam((Activity) context, Constant.getV3AddressURL(true, "/privacy-file.html"));
            jumpParam.setShowBottomOk(false);
            jumpParam.setCanBackToPre(true);
            jumpParam.setShowRightTwo(false);
            WebAppActivity.jumpToWebPage(jumpParam);
        });
        this.addView(textView2);
    }

    /**
     * Public so callers can preset the agreement. It sets the flag and the icon together.
     */
    public void toggleAgreePrivacyPolicy(boolean isAgree) {
        IS_AGREE = isAgree;
        toggleIcon(isAgree);
    }

    private void toggleIcon(boolean isAgree) {
        icon.setImageResource(isAgree ? R.drawable.icon_pre_choose_img_press : R.drawable.icon_pre_choose_img_normal);
    }

    public boolean isAgreePrivacyPolicy() {
        return IS_AGREE;
    }
}
