/*
 * Sends a share to WeChat through its open SDK, either to a chat or to the timeline, depending on
 * the flag given at construction. registered() must run first: it creates and registers the API
 * object, stores it in MySoftDataManager and reports whether WeChat is installed. While that
 * object is null, doAction() only logs. doAction() logs an analytics event, then weChatShare()
 * builds a webpage or image message with a thumbnail. sendReq() wraps that message in a request
 * and shows the failure toast when the SDK refuses it.
 */
package com.zalrevio.mobileplatform.share.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MyApplication;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.util.PictureUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.json.JSONObject;

import java.io.File;

public class WXShareHandler extends ShareHandler {

    public static final int WX_FRIEND = 0;
    public static final int WX_PYQ = 1;
    /**
     * Any value other than WX_FRIEND is sent to the timeline in sendReq.
     */
    private int flag = WX_FRIEND;//分享的目的地
    private Context context;
    /**
     * 调粉时的appId
     */
    private final String APP_ID_PRODUCT = "WX_APP_ID_PLACEHOLDER";
    private final String APP_ID_TEST = "WX_TEST_APP_ID_PLACEHOLDER";
    private String APP_ID = APP_ID_PRODUCT;
    /**
     * 调粉时的缩略图大小限制
     */
    private final int THUMB_MAX_SIZE = 15;
    /**
     * Stays null until registered() runs; sendReq dereferences it, so every send path relies on
     * the null check at the end of doAction.
     */
    private IWXAPI mIwxapi;
    private ShareUtil.PanelType panelType;

    public WXShareHandler(Context context, int flag, ShareUtil.PanelType panelType) {
        this.flag = flag;
        this.context = context;
        this.panelType = panelType;
    }

    @Override
    public void doAction(ShareUtil.ShareContent shareContent) {
        // WX_PYQ is logged as share_type 2 and every other flag as 1.
        int share_type = flag == WXShareHandler.WX_PYQ ? 2 : 1;
        try {
            JSONObject params = new JSONObject();
            params.put("share_type", share_type);
            // The recommend panel logs its event even without content, while the share panel logs
            // title and url only when content is present; a JSON error is swallowed so the share
            // still goes ahead.
            if (ShareUtil.PanelType.RECOMMEND == panelType) {
                AnalysisUtil.eventTriggered("20000_04_01", AnalysisUtil.EventType.EVENT_TYPE_COUNT, params);
            } else if (ShareUtil.PanelType.SHARE == panelType) {
                if (shareContent != null) {
                    params.put("title", shareContent.shareTitle);
                    params.put("url", shareContent.shareUrl);
                    AnalysisUtil.eventTriggered("20000_99_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT, params);
                }
            }
        } catch (Exception e) {
            //ignore...
        }

        if (mIwxapi != null) {
            weChatShare(shareContent);
        }
    }

    @Override
    public boolean registered() {
        boolean shareState = false;
        // The production app id is used here and registered on the next line.
        mIwxapi = WXAPIFactory.createWXAPI(MySoftDataManager.getInstance().getContext(), APP_ID_PRODUCT, true);
        if (mIwxapi != null) {
            MySoftDataManager.getInstance().setIWXAPI(mIwxapi);
            mIwxapi.registerApp(APP_ID_PRODUCT);
            // The result says whether WeChat is installed, not whether registration worked; false
            // also comes back when the factory returns null.
            shareState = mIwxapi.isWXAppInstalled();
        }
        return shareState;
    }

    private void weChatShare(ShareUtil.ShareContent shareContent) {
        if (null == shareContent) {
            ToastUtil.showToastDefault(R.string.share_to_wx_fail);
            return;
        }
        // Content types other than WEB and IMAGE match neither branch, so nothing is sent and no
        // toast appears.
        if (shareContent.contentType == ExtContentType.WEB.value()) {
            WXWebpageObject localWXWebpageObject = new WXWebpageObject();
            localWXWebpageObject.webpageUrl = shareContent.shareUrl;
            WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
            localWXMediaMessage.title = shareContent.shareTitle;
            localWXMediaMessage.description = shareContent.shareContent;
            Bitmap tempBitmap = null;
            // The thumbnail is chosen in this order: a bundled resource when shareLogoId is
            // positive, else the image loader's disk-cached copy of shareLogoUrl scaled toward 150
            // by 150 and compressed, else the default WeChat share drawable.
            if (shareContent.shareLogoId > 0) {
                tempBitmap = BitmapFactory.decodeResource(
                        MySoftDataManager.getInstance().getContext().getResources(),
                        shareContent.shareLogoId);
                localWXMediaMessage.setThumbImage(tempBitmap);
                sendReq(localWXMediaMessage);
            } else {
                // Only the disk cache is searched, so a logo that was never cached falls through
                // to the default drawable.
                File logoFile = DiskCacheUtils.findInCache(StringUtils.getNoneNullString(shareContent.shareLogoUrl), MyApplication.getInstance().imageLoader.getDiskCache());
                String picPath = logoFile != null ? logoFile.getPath() : null;
                if (!StringUtils.isNull(picPath)) {
                    Bitmap thumb = PictureUtil.getZoomImage(picPath, 150, 150);
                    thumb = PictureUtil.compressBitmapByQuality(thumb, THUMB_MAX_SIZE);
                    if (null != thumb) {
                        localWXMediaMessage.setThumbImage(thumb);
                    }
                    // The message is still sent when compression yields no bitmap, just without a
                    // thumbnail.
                    sendReq(localWXMediaMessage);
                    // Recycling waits until sendReq has returned.
                    if (thumb != null && !thumb.isRecycled()) {
                        thumb.recycle();
                    }
                } else {
                    tempBitmap = BitmapFactory.decodeResource(
                            MySoftDataManager.getInstance().getContext().getResources(),
                            R.drawable.icon_wechat_share_default);
                    localWXMediaMessage.setThumbImage(tempBitmap);
                    sendReq(localWXMediaMessage);
                }
            }


        } else if (shareContent.contentType == ExtContentType.IMAGE.value()) {
            // The full image is decoded into the image object, and a second copy scaled toward a
            // third of the screen in each dimension becomes the thumbnail; on a 1080 by 1920
            // screen that bound is 360 by 640.
            Bitmap bitmap = BitmapFactory.decodeFile(StringUtils.getNoneNullString(shareContent.imagePath));
            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = imageObject;//必须设置

            Bitmap tempBitmap = PictureUtil.getZoomImage(StringUtils.getNoneNullString(shareContent.imagePath),
                    DensityUtils.screenWidth / 3, DensityUtils.screenHeight / 3);//缩略图
            Bitmap thumb = PictureUtil.compressBitmapByQuality(tempBitmap, THUMB_MAX_SIZE);
            if (null != thumb) {
                wxMediaMessage.setThumbImage(thumb);
            }
            sendReq(wxMediaMessage);
            // All three bitmaps are recycled only after sendReq returns.
            if (thumb != null && !thumb.isRecycled()) {
                thumb.recycle();//回收缩略图
            }
            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();//回收原图
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    private void sendReq(WXMediaMessage wxMediaMessage) {
        if (null != wxMediaMessage) {
            SendMessageToWX.Req localReq = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction string.
            localReq.transaction = String.valueOf(System.currentTimeMillis());
            localReq.message = wxMediaMessage;
            localReq.scene = flag == WX_FRIEND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            boolean result = mIwxapi.sendReq(localReq);
            // False from the SDK means the request was not handed over, so the user sees the same
            // toast as for missing content.
            if (!result) {
                ToastUtil.showToastDefault(R.string.share_to_wx_fail);
            }
        } else {
            ToastUtil.showToastDefault(R.string.share_to_wx_fail);
        }
    }

}
