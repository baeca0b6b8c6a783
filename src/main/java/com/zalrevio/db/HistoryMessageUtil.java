/*
 * Saves received text, news and oa messages as HistoryMessage rows, each tagged with the current
 * user id read from SpfUtil. It can also delete those rows by message id or app code, and search
 * them. Every save, delete and asynchronous search starts its own plain thread, so callers return
 * at once and concurrent calls run in no fixed order. Search either runs a SQL LIKE query
 * off-thread and hands the results to DbSelectInterface, or filters all of the user's rows in
 * memory by keyword, time and app list on the caller's thread.
 */
package com.zalrevio.db;

import android.text.Html;
import android.text.TextUtils;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.HistoryMessage;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.voice.util.VoiceSearchUtil;
import com.zalrevio.mobileplatform.work.entity.BaseMsgEntity;
import com.zalrevio.mobileplatform.work.entity.LinkMsgEntity;
import com.zalrevio.mobileplatform.work.entity.MessageItem;
import com.zalrevio.mobileplatform.work.entity.OaMsgEntity;
import com.zalrevio.mobileplatform.work.entity.TextMsgEntity;
import com.zalrevio.mobileplatform.workbench.entity.GridType;
import com.zalrevio.mobileplatform.workbench.entity.IsAppType;
import com.zalrevio.util.ListUtil;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryMessageUtil {
    /**
     * Does nothing for an empty list. orginalString is matched to list by position: its i-th entry
     * becomes original of the i-th message, and a missing entry becomes an empty string.
     */
    public static void saveToDB(final ArrayList<BaseMsgEntity> list, final String appCode, final ArrayList<String> orginalString) {
        if (!ListUtil.isEmpty(list)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every row written by this call gets this user id, which is an empty string
                    // when none is stored.
                    String userId = (String)SpfUtil.getValue("wzs_user_id", "");
                    String appName = "";
                    String appLogoUrl = "";
                    String appOpenUrl = "";
                    // These defaults stay in place when no MessageItem matches appCode.
                    int isApp = IsAppType.MSG.ordinal();
                    String appSecret = "";
                    int appType = GridType.H5_APP.value();
                    String bundleId = "";
                    String scheme = "";
                    String versionName = "";
                    String appStoreUrl = "";
                    ArrayList<MessageItem> messageItems = MySoftDataManager.getInstance().getMsgList();
                    for (MessageItem messageItem : messageItems) {
                        // The first MessageItem whose app code equals appCode, ignoring case,
                        // supplies all the app metadata, and the loop stops there.
                        if (StringUtils.getNoneNullString(appCode).equalsIgnoreCase(messageItem.getApp_code())) {
                            appName = messageItem.getApp_name();
                            appLogoUrl = messageItem.getApp_logo_url();
                            appOpenUrl = messageItem.getOpenurl();
                            isApp = messageItem.isApp();
                            appSecret = messageItem.getAppSecret();
                            appType = messageItem.getAppType();
                            bundleId = messageItem.getBundleId();
                            scheme = messageItem.getScheme();
                            versionName = messageItem.getVersionName();
                            appStoreUrl = messageItem.getAppStoreUrl();
                            break;
                        }
                    }
                    // The index advances for every entity, including types that are not saved, so
                    // it stays aligned with orginalString.
                    int index = 0;
                    for (BaseMsgEntity baseMsgEntity : list) {
                        HistoryMessage historyMessage = new HistoryMessage();
                        historyMessage.appCode = appCode;
                        historyMessage.appName = appName;
                        historyMessage.appLogoUrl = appLogoUrl;
                        historyMessage.type = baseMsgEntity.getMsg_type();
                        historyMessage.msgTime = baseMsgEntity.getMsg_time();
                        historyMessage.msgId = baseMsgEntity.getMsg_id();
                        historyMessage.appLogoUrl = appLogoUrl;
                        historyMessage.isApp = isApp;
                        historyMessage.appOpenUrl = appOpenUrl;
                        historyMessage.appSecret = appSecret;
                        historyMessage.appType = appType;
                        historyMessage.bundleId = bundleId;
                        historyMessage.scheme = scheme;
                        historyMessage.versionName = versionName;
                        historyMessage.appStoreUrl = appStoreUrl;
                        if(ListUtil.isNotOutOfBounds(orginalString, index)){
                            historyMessage.original = orginalString.get(index);
                        }else{
                            historyMessage.original = "";
                        }
                        historyMessage.userId = userId;
                        historyMessage.shareType = baseMsgEntity.getShare_type();
                        index++;
                        // Rows with the same message id for this user are removed first, so saving
                        // a message again replaces it instead of duplicating it. The delete runs
                        // for every type, including those not saved below. For news it also clears
                        // the earlier sub-item rows, because they share the msgId.
                        HistoryMessage.deleteAll(HistoryMessage.class,"MSG_ID=? AND USER_ID=?", historyMessage.msgId, userId);
                        //只处理文本,图文和oa类型消息
                        if ("text".equalsIgnoreCase(baseMsgEntity.getMsg_type())) {
                            // The cast depends on msg_type "text" always coming with a
                            // TextMsgEntity. Newlines are normalised and the HTML is flattened to
                            // plain text, so searches match the visible text.
                            historyMessage.content = Html.fromHtml(StringUtils.replaceNewLine(((TextMsgEntity) baseMsgEntity).getContent())).toString();
                            historyMessage.save();
                        } else if ("news".equalsIgnoreCase(baseMsgEntity.getMsg_type())) {
                            LinkMsgEntity msgEntity = (LinkMsgEntity) baseMsgEntity;
                            historyMessage.title = msgEntity.getTitle();
                            historyMessage.content = Html.fromHtml(StringUtils.replaceNewLine(msgEntity.getDescription())).toString();
                            historyMessage.openUrl = msgEntity.getUrl();
                            historyMessage.shareLogoUrl = msgEntity.getPicUrl();
                            historyMessage.save();
                            // Each sub item is saved as a clone of the main row. The clone keeps
                            // msgId, app metadata and original but has its own title, content, url
                            // and picture. A news message with 3 sub items therefore produces 4
                            // rows.
                            List<LinkMsgEntity.SubMsgItem> subMsgItems = msgEntity.getSubMsgItemList();
                            if (!ListUtil.isEmpty(subMsgItems)) {
                                for (LinkMsgEntity.SubMsgItem subMsgItem : subMsgItems) {
                                    HistoryMessage newHistoryMessage = historyMessage.clone();
                                    newHistoryMessage.title = subMsgItem.getTitle();
                                    newHistoryMessage.content = Html.fromHtml(StringUtils.replaceNewLine(subMsgItem.getDescription())).toString();
                                    newHistoryMessage.openUrl = subMsgItem.getUrl();
                                    newHistoryMessage.shareLogoUrl = subMsgItem.getPicUrl();
                                    newHistoryMessage.save();
                                }
                            }
                        } else if ("oa".equalsIgnoreCase(baseMsgEntity.getMsg_type())) {
                            OaMsgEntity msgEntity = (OaMsgEntity) baseMsgEntity;
                            historyMessage.title = msgEntity.getTitle();
                            historyMessage.content = Html.fromHtml(StringUtils.replaceNewLine(msgEntity.getContent())).toString();
                            historyMessage.openUrl = msgEntity.getMsg_url();
                            // Unlike news, oa rows keep a scheme URL as well as the message URL.
                            historyMessage.schemeUrl = msgEntity.getScheme_url();
                            historyMessage.save();
                        }

                    }
                }
            }).start();
        }
    }

    public static void deleteByMsgId(final String msgId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = (String)SpfUtil.getValue("wzs_user_id", "");
                // Only the current user's rows are removed. For a news message this includes every
                // sub-item row, because they share the msgId.
                HistoryMessage.deleteAll(HistoryMessage.class,"MSG_ID=?  AND USER_ID=?", msgId, userId);
            }
        }).start();
    }

    public static void deleteByAppCode(final String appCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = (String)SpfUtil.getValue("wzs_user_id", "");
                // Removes all of the current user's rows for the app code, across all message ids.
                HistoryMessage.deleteAll(HistoryMessage.class,"APP_CODE=?  AND USER_ID=?", appCode, userId);
            }
        }).start();
    }

    public static void searchMessage(final String text, final DbSelectInterface selectInterface) {
        // When the text is empty, the method returns without ever invoking the callback.
        if (StringUtils.isNull(text)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<HistoryMessage> list = searchMessageSync(text);
                if (selectInterface != null) {
                    // The callback runs on the worker thread, not the main thread, so any UI work
                    // inside it must be posted back.
                    selectInterface.onResult(list);
                }
            }
        }).start();
    }

    private static List<HistoryMessage> searchMessageSync(final String text) {
        String userId = (String)SpfUtil.getValue("wzs_user_id", "");
        // The escaped text is lowercased and wrapped in % on both sides, which gives a
        // case-insensitive substring match on title or content. The clause escape '/' sets the
        // escape character for LIKE. Results cover the current user only, newest first.
        String newText = StringUtils.sqliteEscape(text).toLowerCase(Locale.getDefault());
        return Select.from(HistoryMessage.class).
                where("(LOWER(TITLE) LIKE ? escape '/' OR LOWER(CONTENT) LIKE ? escape '/') AND USER_ID=?", new String[]{"%" + newText + "%", "%" + newText + "%", userId}).
                orderBy("MSG_TIME DESC").list();
    }

    /**
     * Runs on the caller's thread. It loads every row of the current user newest first and then
     * filters in memory, so the results keep that order.
     */
    public static List<HistoryMessage> searchMessageSync(final String timeString, final ArrayList<String> appList, final String text) {
        String userId = (String)SpfUtil.getValue("wzs_user_id", "");
        List<HistoryMessage> searchMessages = new ArrayList<>();
        //先筛选出本地所有消息
        List<HistoryMessage> historyMessages = Select.from(HistoryMessage.class).where("USER_ID=?", new String[]{userId}).orderBy("MSG_TIME DESC").list();
        if (!ListUtil.isEmpty(historyMessages)) {
            for (HistoryMessage message : historyMessages) {
                if (null != message) {
                    boolean isAdd = false;
                    String messageTitle = StringUtils.getNoneNullString(message.title);
                    String messageContent = StringUtils.getNoneNullString(message.content);
                    if (!TextUtils.isEmpty(text)) {//如果text不为空，则直接搜索相关的信息，不考虑app和时间
                        // A case-insensitive substring hit on title or content, using the default
                        // locale, adds the message regardless of timeString and appList.
                        if (messageTitle.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))
                                || messageContent.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))) {
                            searchMessages.add(message);
                            isAdd = true;
                        }
                    }
                    // Only messages the keyword did not already add reach the time and app
                    // filters, so no message is added twice.
                    if (!isAdd) {
                        //如果timeString和appList都为空，则直接跳过
                        if (TextUtils.isEmpty(timeString) && ListUtil.isEmpty(appList)) {

                        } else if (!TextUtils.isEmpty(timeString) && ListUtil.isEmpty(appList)) {
                            //只考虑时间
                            if (VoiceSearchUtil.compareTime(timeString, message.msgTime)) {
                                // In the time-only case, a message also needs the text to contain
                                // timeString followed by "消息" or "的消息". For example, with
                                // timeString "X", text "X的消息" passes but text "X" alone does not,
                                // even when compareTime accepts the message.
                                boolean isMine = StringUtils.getNoneNullString(text).contains(timeString + "消息")
                                        || StringUtils.getNoneNullString(text).contains(timeString + "的消息");
                                if (isMine) {
                                    searchMessages.add(message);
                                }
                            }
                        } else if (TextUtils.isEmpty(timeString) && !ListUtil.isEmpty(appList)) {
                            //只考虑app
                            boolean isAppExist = false;
                            // In the app-only case, membership ignores case. A null entry in
                            // appList is compared through getNoneNullString.
                            for (int index = 0; index < appList.size(); index++) {
                                if (StringUtils.getNoneNullString(appList.get(index)).equalsIgnoreCase(message.appCode)) {
                                    isAppExist = true;
                                    break;
                                }
                            }
                            if (isAppExist) {
                                searchMessages.add(message);
                            }
                        } else {
                            //两种都考虑
                            for (int index = 0; index < appList.size(); index++) {
                                // Here a message needs both an app-code match and compareTime, and
                                // the break keeps it from being added once per matching entry.
                                if (StringUtils.getNoneNullString(appList.get(index)).equalsIgnoreCase(message.appCode)
                                        && (VoiceSearchUtil.compareTime(timeString, message.msgTime))) {
                                    searchMessages.add(message);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Returns an empty list, never null, when the user has no rows or nothing matches.
        return searchMessages;
    }

    /**
     * Receives the asynchronous search results on the background thread that ran the query.
     */
    public interface DbSelectInterface {
        void onResult(List<HistoryMessage> list);
    }
}
