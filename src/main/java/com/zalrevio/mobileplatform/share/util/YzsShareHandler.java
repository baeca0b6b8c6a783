/*
 * Shares content inside the app's own messaging. doAction() logs an analytics event, copies the
 * share content into a ConversationCreate, then opens the contact chooser through CHHelper. When a
 * contact is picked, chListener adds the recipient fields to that same ConversationCreate and
 * calls MIm.shareOrTalk with the activity captured at construction. registered() always reports
 * true, so this channel is offered whatever apps are installed.
 */
package com.zalrevio.mobileplatform.share.util;

import android.app.Activity;

import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.contact.entity.CHListener;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TypeContact;
import com.zalrevio.mobileplatform.im.entity.ConversationCreate;

import org.apache.cordova.MContact.CHHelper;
import org.apache.cordova.MIm.MIm;
import org.apache.cordova.camera.CameraLauncher;
import org.json.JSONObject;

public class YzsShareHandler extends ShareHandler {
    private CHParam chParam;
    private ConversationCreate conversationCreate;
    /**
     * Taken when the handler is built, not when the share runs; if it is null, doAction returns
     * after logging.
     */
    private Activity backActivity;

    public YzsShareHandler() {
        chParam = CHHelper.createCHParam(CH_TYPE.SHARE_OR_TALK);
        conversationCreate = new ConversationCreate();
        backActivity = MyActivityManager.getActivityManager().getTopActivity();
    }

    @Override
    public void doAction(ShareUtil.ShareContent shareContent) {
        try {
            JSONObject params = new JSONObject();
            // Share type 5 marks this channel in analytics, beside 1 and 2 for WeChat.
            int share_type = 5;
            params.put("share_type", share_type);
            if (shareContent != null) {
                params.put("title", shareContent.shareTitle);
                params.put("url", shareContent.shareUrl);
                AnalysisUtil.eventTriggered("20000_99_05", AnalysisUtil.EventType.EVENT_TYPE_COUNT, params);
            }
        } catch (Exception e) {
            //ignore...
        }
        //①创建会话前，请做一些检查：
        if (null == backActivity || null == shareContent) {
            return;
        }

        //②组装参数，创建会话
        //2.2 根据内容来区分不同的分享页面样式：WEB(网页)、IMAGE(图片)
        if (shareContent.contentType == ExtContentType.IMAGE.value()) {
            // Only ExtContentType.IMAGE maps to the image style; every other type is shown as a
            // web page.
            conversationCreate.contentType = YzsContentType.IMAGE.value();
        } else {
            conversationCreate.contentType = YzsContentType.WEB.value();
        }
        conversationCreate.mode = MIm.Mode.SHARE.value();
        conversationCreate.iconUrl = shareContent.shareLogoUrl;
        conversationCreate.openUrl = shareContent.shareUrl;
        conversationCreate.title = shareContent.shareTitle;
        conversationCreate.description = shareContent.shareContent;
        conversationCreate.localResourceId = CameraLauncher.pathToLocalId(shareContent.imagePath);

        //2.3 创建会话(分享或者聊天)
        CHHelper.releaseSource();
        // The chooser reports the picked contact back through chListener.
        CHHelper.init(backActivity, chParam, chListener);
        CHHelper.jumpToChoose();

    }

    @Override
    public boolean registered() {
        return true;
    }

    /**
     * 选择联系人并且选择某一个联系人之后，如何处理聊天或者分享事件的回调接口
     */
    private CHListener chListener = new CHListener() {
        @Override
        public boolean onSelect(TypeContact typeContact) {
            // A null or non-SubContact selection is ignored but still answered with true, as a
            // handled one is.
            if (typeContact == null || (!(typeContact instanceof SubContact))) {
                return true;
            }
            SubContact contact = (SubContact) typeContact;
            conversationCreate.imUserId = contact.getImUserId();
            conversationCreate.name = contact.getName();
            conversationCreate.avatar = contact.getAvatar();
            // Discussion groups get chatType 2 and all other contacts get 1.
            if (contact.getContactType() == ItemType.DISCUSS.value()) {
                conversationCreate.chatType = 2;
            } else {
                conversationCreate.chatType = 1;
            }
            // The cast requires the captured activity to be a SoftBaseActivity; any other activity
            // type throws here.
            MIm.shareOrTalk((SoftBaseActivity) backActivity, conversationCreate);
            return true;
        }

        @Override
        public void onCancel() {
            //not action
        }

        @Override
        public void onFinish() {

        }
    };

}
