/*
 * Shows the recommend-to-friends screen: onCreateView sets the layout, a header label, a QR code
 * image and a share button. The QR code encodes a jump page URL built by Constant.getV3AddressURL,
 * and the button opens a ShareUtil panel with a title, text, link, launcher icon and a remote
 * share image.
 */
package com.zalrevio.mobileplatform.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zalrevio.app.zxing.QRCodeUtil;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.share.util.ShareUtil;
import com.zalrevio.weizhushou.R;

/**
 * 推荐给好友页面
 */
public class RecommendActivity extends SoftBaseActivity {

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_recommend);
        initHead();
        initView();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress dialog before the activity is torn down.
        hideProgressDialog();
        super.onDestroy();
    }

    public void initHead() {
        setLeftLayoutVisibility(View.VISIBLE);
        setLeftLabelVisibility(View.VISIBLE);
        setLeftLableText(getResources().getString(R.string.recommend_title));
    }

    private void initView() {
        ImageView torch = (ImageView) findViewById(R.id.icon);
        // The QR bitmap is requested at 180 dp converted to pixels, so its size follows the screen
        // density.
        torch.setImageBitmap(QRCodeUtil.createQRImage(Constant.getV3AddressURL("/wzsdownload/jump.html"), DensityUtils.dip2px(180)));
        Button mShareBtn = (Button) findViewById(R.id.btn_recommend);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareUtil.ShareContent shareContent = new ShareUtil.ShareContent(getString(R.string.share_panel_recommend_title),
                        getString(R.string.share_panel_recommend_content),
                        Constant.getV3AddressURL("/wzsdownload/index.html"), R.mipmap.ic_launcher,
                        Constant.getV3AddressURL("/images/yzs_qq_share.png"));
                // Starts from every share way bit and masks out change font, refresh and feedback,
                // leaving the other ways in the panel.
                int shareWay = ShareUtil.ShareWay.ALL.value()
                        & ~ShareUtil.ShareWay.CHANGE_FONT.value()
                        & ~ShareUtil.ShareWay.REFRESH.value()
                        & ~ShareUtil.ShareWay.FEEDBACK.value();
                ShareUtil share = new ShareUtil(shareContent, shareWay,
                        ShareUtil.PanelType.RECOMMEND);
                // Opens the panel with the base context rather than the activity itself.
                share.openShare(getBaseContext());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
