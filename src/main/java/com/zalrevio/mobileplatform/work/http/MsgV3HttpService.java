/*
 * Wraps the server's message endpoints and hands each outcome to an Android Handler as an integer
 * message code. The message-list path can instead send broadcasts through MessageMergeUtil. Every
 * public request method builds a body from NewHttpUtil.defaultPost plus its own fields,
 * AES-encrypts it with MysoftAesCrypt, and posts it with the access token as a request parameter.
 * Message-list responses become MessageItem objects in the MySoftDataManager singleton, are cached
 * to a per-user file, and can start a per-app badge fetch on a single-thread executor that fills
 * the shared badge map. Detail responses are turned into text, news or oa entities by
 * parseMsgEntity, saved to the history database and merged into the caller's list. Custom-menu
 * responses fill the shared menu list, sorted by sequence.
 */
package com.zalrevio.mobileplatform.work.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.MyExtendsKt;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.HistoryMessageUtil;
import com.zalrevio.db.MessageListDbUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.enums.AvoidDisturbMode;
import com.zalrevio.mobileplatform.enums.MsgMode;
import com.zalrevio.mobileplatform.im.util.MessageMergeUtil;
import com.zalrevio.mobileplatform.service.PollingUtils;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.work.entity.AppBadgeBean;
import com.zalrevio.mobileplatform.work.entity.AppCustomMenu;
import com.zalrevio.mobileplatform.work.entity.BaseMsgEntity;
import com.zalrevio.mobileplatform.work.entity.LinkMsgEntity;
import com.zalrevio.mobileplatform.work.entity.MessageItem;
import com.zalrevio.mobileplatform.work.entity.OaMsgEntity;
import com.zalrevio.mobileplatform.work.entity.TextMsgEntity;
import com.zalrevio.mobileplatform.work.entity.TodoCenter;
import com.zalrevio.mobileplatform.workbench.entity.GridType;
import com.zalrevio.mobileplatform.workbench.entity.IsAppType;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.weizhushou.R;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.PluginUtils;
import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgV3HttpService {
    private final static String TAG = "MsgV3HttpService";
    /**
     * Runs each getAppBadge batch on one worker thread, so a second batch queues behind the first
     * instead of overlapping it; getAppBadge recreates it if it is null.
     */
    private static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * A separate single worker that writes the badge map to file, so file writes run one after
     * another and do not hold up the badge loop on the other executor.
     */
    private static ExecutorService writeAppBadgeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Shared Gson instance, used here only to serialize the badge map to JSON.
     */
    private static Gson gson = new Gson();

    /**
     * Sends MSG_ID with the preprocessed response as the message object; it is a no-op for a null
     * handler, so callers whose handler may be null can call it without checking.
     */
    private static void onFailed(Handler handler, int MSG_ID, NewHttpUtil.BASE_RESPONSE base_response) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_ID, base_response));
        }
    }

    /**
     * 获取消息列表
     *
     * @param context
     * @param handler
     */
    public static Boolean getMessageList(Context context, Handler handler) {
        // Captures the APP-source timestamp from MessageMergeUtil before the request; the callback
        // compares it with the global value to drop stale responses and attaches it to every
        // broadcast or handler message this call sends.
        long t1 = MessageMergeUtil.updateTime(MessageMergeUtil.DataSource.APP.value());
        RequestParams ps = new RequestParams();
        // The token goes out as a plain request parameter, while all other fields travel inside
        // the encrypted body.
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        // Any exception while building or encrypting the body is swallowed, leaving entity null,
        // and that value is passed to post unchanged.
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost();
            String content = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(content, "utf-8");
        } catch (Exception e) {
        }
        // Returns whatever NewHttpUtil.post returns at once; the actual result of the request
        // arrives later through the callback below.
        return NewHttpUtil
                .getInstance()
                .post(context, Constant.getV3AddressURL("/api/wzs/get-message-list"), ps, entity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            // Stale-response guard: if a later getMessageList call has raised the
                            // global t1 past this call's value (say this call holds 100 and the
                            // global is now 120), the response is dropped with no parse and no
                            // failure message.
                            if (MessageMergeUtil.getGlobalT1() <= t1) {
                                NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                                if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                    // isGetFromCache is false because this data came from the
                                    // network; that flag is copied onto every parsed item.
                                    parseMessageList(context, handler, base_response.jsonObject, false, t1);
                                    new Thread(() -> {
                                        String wzs_user_id = (String) SpfUtil.getValue("wzs_user_id", "");
                                        try {
                                            FileUtil.writeFileInStorage(context, wzs_user_id + "/worklist/message.json", base_response.jsonObject.toString().getBytes("utf-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }).start();

                                } else {
                                    // Server-side error: with no handler it goes out as broadcast
                                    // "258" tagged with the APP source and t1; with a handler it
                                    // becomes message 258 carrying the response.
                                    if (handler == null) {
                                        MessageMergeUtil.sendMsgBroadcast("258", MessageMergeUtil.DataSource.APP.value(), t1);
                                    } else {
                                        onFailed(handler, 258, base_response);
                                    }
                                }
                            }
                        } else {
                            // A non-200 status or empty body also reports 258, but the handler
                            // gets an empty message with no response object.
                            if (handler == null) {
                                MessageMergeUtil.sendMsgBroadcast("258", MessageMergeUtil.DataSource.APP.value(), t1);
                            } else {
                                handler.sendEmptyMessage(258);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        // A HttpHostConnectException is reported as a missing network permission:
                        // as a toast when there is no handler, or as the message text of a fresh
                        // BASE_RESPONSE when there is one. Every other error only produces 258.
                        if (handler == null) {
                            if (error instanceof HttpHostConnectException) {
                                MyExtendsKt.showToast(context.getResources().getString(R.string.no_network_permission));
                            }
                            MessageMergeUtil.sendMsgBroadcast("258", MessageMergeUtil.DataSource.APP.value(), t1);
                        } else {
                            if (error instanceof HttpHostConnectException) {
                                NewHttpUtil.BASE_RESPONSE base_response = new NewHttpUtil.BASE_RESPONSE();
                                base_response.message = context.getResources().getString(R.string.no_network_permission);
                                MsgV3HttpService.onFailed(handler, 258, base_response);
                            } else {
                                handler.sendEmptyMessage(258);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds the app message list from scratch in this order: clear and reread the tip, read the
     * extra block, parse message_list, replace the manager's list, report 257, then fetch badges
     * if asked. Each section has its own try, so a malformed tip or extra block does not stop the
     * list from being parsed.
     */
    public static void parseMessageList(Context context, Handler handler, JSONObject jsonObject, Boolean isGetFromCache, long t1) {
        // The new list is filled locally and published only at the end.
        ArrayList<MessageItem> messageItemArrayList = new ArrayList<>();
        messageItemArrayList.clear();
        // The tip is cleared first, so a response without "tip" leaves no tip from an earlier
        // response.
        MySoftDataManager.getInstance().clearMessageTip();
        // A null jsonObject skips all parsing but still stores an empty list and still reports
        // 257.
        if (jsonObject != null) {
            try {
                JSONObject tipJson = jsonObject.optJSONObject("tip");
                if (tipJson != null) {
                    String tipId = StringUtils.optString(tipJson, "tip_id");
                    MySoftDataManager.getInstance().getMessageTip().setTipContent(StringUtils.optString(tipJson, "tip_content"));
                    MySoftDataManager.getInstance().getMessageTip().setTipId(tipId);
                }
            } catch (Exception ex) {
            }

            try {
                JSONObject extra = jsonObject.optJSONObject("extra");
                if (extra != null) {
                    JSONObject todoCenterJson = extra.optJSONObject("todo_center");
                    if (todoCenterJson != null) {
                        TodoCenter todoCenter = new TodoCenter();
                        todoCenter.setEnable(todoCenterJson.optBoolean("enable", false));
                        todoCenter.setNew_msg_count(todoCenterJson.optInt("new_msg_count"));
                        todoCenter.setOpen_url(todoCenterJson.optString("open_url"));
                        MySoftDataManager.getInstance().setTodoCenter(todoCenter);
                    }
                    // optInt defaults to 0 here, and only the value 1 triggers getAppBadge below;
                    // when "extra" is missing, the value from an earlier response is kept.
                    MySoftDataManager.getInstance().setNeedGetBadge(extra.optInt("need_get_badge"));
                }
            } catch (Exception ex) {

            }
            // If an exception hits partway through the array, the items added so far are kept and
            // still published below.
            try {
                JSONArray contentArray = jsonObject.optJSONArray("message_list");
                if (contentArray != null) {
                    for (int i = 0; i < contentArray.length(); i++) {
                        final JSONObject itemObj = contentArray.optJSONObject(i);
                        if (itemObj != null) {
                            MessageItem item = new MessageItem();
                            item.setApp_code(StringUtils.optString(itemObj, "app_code"));
                            item.setAppSecret(StringUtils.optString(itemObj, "app_secret"));
                            // Both URL fields pass through UriCodecUtil.dealUrl before they are
                            // stored.
                            item.setApp_logo_url(UriCodecUtil.dealUrl(StringUtils.optString(itemObj, "app_logo_url")));
                            item.setApp_name(StringUtils.optString(itemObj, "app_name"));

                            // 20007的应用名称保存为工作报表名称
                            if ("20007".equalsIgnoreCase(item.getApp_code())) {
                                SpfUtil.setValue("work_report_app_name", item.getApp_name());
                            }

                            item.setLast_msg_content(StringUtils.optString(itemObj, "last_msg_content"));
                            item.setLast_msg_time(StringUtils.optString(itemObj, "last_msg_time"));
                            item.setLast_msg_type(StringUtils.optString(itemObj, "last_msg_type"));
                            item.setOpenurl(UriCodecUtil.dealUrl(StringUtils.optString(itemObj, "openurl")));
                            item.setTenant_id(StringUtils.optString(itemObj, "tenant_id"));
                            // A missing new_msg_count becomes 0 through optInt.
                            item.setCount(itemObj.optInt("new_msg_count"));
                            item.setMsgMode(itemObj.optInt("msg_mode"));
                            // A missing is_app falls back to the ordinal of IsAppType.MSG.
                            item.setApp(itemObj.optInt("is_app", IsAppType.MSG.ordinal()));
                            item.setIsGetFromCache(isGetFromCache);
                            // Only the first element of the "mark" array is read; any further
                            // marks are ignored.
                            JSONArray arr = itemObj.optJSONArray("mark");
                            if (!PluginUtils.isJsonArrayEmpty(arr)) {
                                JSONObject markJson = arr.optJSONObject(0);
                                if (markJson != null) {
                                    // All spaces are removed and the text is cut to two
                                    // characters, e.g. " N E W " becomes "NEW", then "NE".
                                    String text = StringUtils.getNoneNullString(StringUtils.optString(markJson, "text").replaceAll(" ", ""));
                                    if (text.length() > 2) {
                                        text = StringUtils.getNoneNullString(text.substring(0, 2));
                                    }
                                    item.setMarkText(text);
                                    item.setMarkColor(StringUtils.optString(markJson, "bgcolor"));
                                } else {
                                    // A null first element, like a missing or empty array below,
                                    // resets mark text and color to empty strings.
                                    item.setMarkText("");
                                    item.setMarkColor("");
                                }

                            } else {
                                item.setMarkText("");
                                item.setMarkColor("");
                            }
                            // A missing is_avoid_disturbing falls back to
                            // AvoidDisturbMode.EXCEPTION, and a missing app_type falls back to
                            // GridType.H5_APP; getAppBadge later filters on that app type.
                            item.setAvoidDisturb(itemObj.optInt("is_avoid_disturbing", AvoidDisturbMode.EXCEPTION.value()));
                            item.setAppType(itemObj.optInt("app_type", GridType.H5_APP.value()));

                            // The native block is optional; without it, bundle id, scheme, version
                            // name and store URL keep whatever defaults MessageItem gives them.
                            JSONObject nativeJson = itemObj.optJSONObject("native");
                            if (nativeJson != null) {
                                item.setBundleId(StringUtils.optString(nativeJson, "bundle_id"));
                                item.setScheme(StringUtils.optString(nativeJson, "scheme"));
                                item.setVersionName(StringUtils.optString(nativeJson, "version_name"));
                                item.setAppStoreUrl(StringUtils.optString(nativeJson, "app_store_url"));
                            }

                            messageItemArrayList.add(item);
                        }
                    }
                }
            } catch (Exception exx) {
            }
        }

        // The list must be replaced before getAppBadge runs, because getAppBadge snapshots
        // getMsgList and so works on this new list.
        MySoftDataManager.getInstance().getMsgList().clear();
        MySoftDataManager.getInstance().setMsgList(messageItemArrayList);
        // Success goes out as broadcast "257" or handler message 257, both with the APP source and
        // t1. It is sent before badges are requested, so badge results arrive later through the
        // separate "265" broadcast.
        if (handler == null) {
            MessageMergeUtil.sendMsgBroadcast("257", MessageMergeUtil.DataSource.APP.value(), t1);
        } else {
            MessageMergeUtil.sendMsgHandlerMessage(handler, 257, MessageMergeUtil.DataSource.APP.value(), t1);
        }

        // Reads the flag from the manager, so a value left over from an earlier response also
        // triggers a badge fetch.
        if (MySoftDataManager.getInstance().getNeedGetBadge() == 1) {
            getAppBadge(context, t1);
        }
    }

    /**
     * 单独获取消息列表的小红点<br>
     * 1、在加载列表成功之后调用<br>
     * 2、顺序处理<br>
     * 3、排除没有接入的应用
     */
    private static void getAppBadge(Context context, long t1) {
        // The whole loop below runs on this executor, including pruning and the "265" broadcast.
        // The message list is copied first so the loop keeps a fixed list even if parseMessageList
        // replaces the shared one meanwhile.
        if (singleThreadExecutor == null) {
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        }
        // Collects the codes of every app that qualifies for a badge request; after the loop it
        // decides which badge map entries survive. It is only touched on the executor thread.
        List<String> app_codes = new ArrayList<>();
        final List<MessageItem> msgList = new ArrayList<>(MySoftDataManager.getInstance().getMsgList());
        singleThreadExecutor.execute(() -> {
            for (int i = 0; i < msgList.size(); i++) {
                // 只获取H5应用中待办消息的数量
                if (msgList.get(i).getAppType() == GridType.H5_APP.value() &&
                        msgList.get(i).getMsgMode() == MsgMode.TODO.value()) {
                    // The code is recorded before the request, so an app whose request fails keeps
                    // its old badge entry, since pruning only removes codes absent from this list.
                    app_codes.add(msgList.get(i).getApp_code());
                    RequestParams ps = new RequestParams();
                    ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
                    StringEntity entity = null;
                    // As in the other request builders, any failure while building the body is
                    // swallowed and a null entity is passed to postSync.
                    try {
                        JSONObject jsonObject = NewHttpUtil.defaultPost();
                        jsonObject.put("app_code", msgList.get(i).getApp_code());
                        String content = MysoftAesCrypt.encrypt(jsonObject.toString());
                        entity = new StringEntity(content, "utf-8");
                    } catch (Exception e) {
                    }

                    // The loop index is captured so the callback can read the app code again. The
                    // callback looks it up by position in the snapshot of the message list, not
                    // from app_codes.
                    int finalI = i;
                    // The value postSync returns is not used; every result is handled inside this
                    // callback.
                    NewHttpUtil
                            .getInstance()
                            .postSync(context, Constant.getV3AddressURL("/api/wzs/get-app-badge"), ps, entity, new TextHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String res) {
                                    if (statusCode == 200 && !StringUtils.isNull(res)) {
                                        NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                                        if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                            JSONObject json = base_response.jsonObject;
                                            try {
                                                // The badge sits under "message" in the decoded
                                                // response; its own "message" is the content text
                                                // and "msg_count" the count (0 if missing). Each put
                                                // replaces any earlier entry for that app code in
                                                // the shared map.
                                                JSONObject data = json.optJSONObject("message");
                                                if (data != null) {
                                                    String app_code = msgList.get(finalI).getApp_code();
                                                    String content = StringUtils.optString(data, "message");
                                                    int msg_count = data.optInt("msg_count");
                                                    MySoftDataManager.getInstance().getBadgeMap().put(app_code, new AppBadgeBean(msg_count, content));
                                                }
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }

                                // A failure writes nothing, so any existing badge entry for this
                                // app stays as it was.
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {

                                }
                            });
                }
            }
            // Recreated if null, the same as singleThreadExecutor above.
            if (writeAppBadgeExecutor == null) {
                writeAppBadgeExecutor = Executors.newSingleThreadExecutor();
            }

            // 移除原来多余的数据
            Iterator<Map.Entry<String, AppBadgeBean>> iterator = MySoftDataManager.getInstance().getBadgeMap().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, AppBadgeBean> next = iterator.next();
                if (!app_codes.contains(next.getKey())) {
                    iterator.remove();
                }
            }
            // The write task serializes the shared badge map at the moment it runs on the other
            // executor, not a copy taken here.
            writeAppBadgeExecutor.execute(() -> {
                String wzs_user_id = (String) SpfUtil.getValue("wzs_user_id", "");

                // 写到文件
                String json = gson.toJson(MySoftDataManager.getInstance().getBadgeMap());
                FileUtil.writeFileInStorage(context, wzs_user_id + "/worklist/appBadge.json", json.getBytes(StandardCharsets.UTF_8));
            });
            // Sent right after the write is queued, so receivers may run before appBadge.json is
            // updated; the in-memory badge map is already pruned and filled.
            MessageMergeUtil.sendMsgBroadcast("265", MessageMergeUtil.DataSource.APP.value(), t1);
        });
    }

    /**
     * 删除消息
     *
     * @param context
     * @param handler
     * @param msg_id
     * @return
     */
    public static boolean deleteMessageDetail(Context context, Handler handler, String msg_id, String app_code) {
        // The body carries msg_id and app_code. On success the local history row is deleted and
        // message 3 is sent with the msg_id; a server error sends 4 with the response, and any
        // other failure sends an empty 4.
        RequestParams ps = new RequestParams();
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost();
            jsonObject.put("msg_id", msg_id);
            jsonObject.put("app_code", app_code);
            String content = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(content, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean result = NewHttpUtil
                .getInstance()
                .post(context, Constant.getV3AddressURL("/api/wzs/delete-message-detail"), ps, entity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                            if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                // The local history row is deleted only after the server confirms
                                // the delete.
                                HistoryMessageUtil.deleteByMsgId(msg_id);
                                handler.sendMessage(handler.obtainMessage(3, msg_id));
                            } else {
                                onFailed(handler, 4, base_response);
                            }
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        handler.sendEmptyMessage(4);
                    }
                });
        // Like the other request methods, this returns post's immediate result; the outcome of the
        // delete reaches the handler later.
        return result;
    }

    /**
     * 删除会话
     *
     * @param context
     * @param handler
     * @param tenant_id
     * @param app_code
     */
    public static Boolean removeMessage(Context context, Handler handler, String tenant_id, String app_code) {
        // Removes a whole conversation for one app. The handler may be null here, and every send
        // below checks for that, directly or through onFailed.
        RequestParams ps = new RequestParams();
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            // The body is built with defaultPost(false, true), the same variant used by the two
            // app-config calls.
            JSONObject jsonObject = NewHttpUtil.defaultPost(false, true);
            jsonObject.put("tenant_id", tenant_id);
            jsonObject.put("app_code", app_code);
            String content = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(content, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NewHttpUtil
                .getInstance()
                .post(context, Constant.getV3AddressURL("/api/wzs/remove-message"), ps, entity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                            if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                // After the server confirms, the app's history messages and its
                                // APP-source rows in the message-list table are both removed, then
                                // 261 is sent.
                                HistoryMessageUtil.deleteByAppCode(app_code);
                                MessageListDbUtil.deleteMessageListDb(app_code, MessageMergeUtil.DataSource.APP.value(), null);
                                if (handler != null) handler.sendEmptyMessage(261);
                            } else {
                                onFailed(handler, 262, base_response);
                            }
                        } else {
                            // A non-200 status, empty body or transport failure all report an
                            // empty 262; a server error reports 262 with the response through
                            // onFailed.
                            if (handler != null) handler.sendEmptyMessage(262);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        if (handler != null) handler.sendEmptyMessage(262);
                    }
                });
    }

    /**
     * 获取消息详情
     *
     * @param context
     * @param handler
     * @param tenant_id
     * @param app_code
     * @param query_id
     * @param query_count
     */
    public static Boolean getMessageDetail(Context context, Handler handler, String tenant_id, String app_code, String query_id, int query_count, int direct, ArrayList<BaseMsgEntity> msgList, Boolean clearMsgCenter) {
        // The stored wzs_user_id is sent in the body together with the tenant, app and query
        // fields.
        String wzs_user_id = (String) SpfUtil.getValue("wzs_user_id", "");
        RequestParams ps = new RequestParams();
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost(false, false);
            jsonObject.put("tenant_id", tenant_id);
            jsonObject.put("app_code", app_code);
            jsonObject.put("query_id", query_id);
            // query_id, query_count and the direction value are passed through unchanged; the
            // callback reuses query_id and direct to decide whether to start polling.
            jsonObject.put("query_count", query_count);
            jsonObject.put("wzs_user_id", wzs_user_id);
            jsonObject.put("query_direct", direct);
            // support_html is always sent as true.
            jsonObject.put("support_html", true);
            String content = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(content, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NewHttpUtil
                .getInstance()
                .post(context, Constant.getV3AddressURL("/api/wzs/get-message-detail"), ps, entity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                            if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                // Parsing comes first so that msgList is already updated when the
                                // polling check below reads it.
                                parseMessageDetail(handler, app_code, base_response.jsonObject, msgList, clearMsgCenter);
                                // Polling starts only for a request with an empty query_id or
                                // direct == 1, and only if msgList holds entries afterwards. For
                                // example, query_id "" with five parsed messages starts it, while
                                // query_id "42" with direct 0 does not.
                                if (StringUtils.isNull(query_id) || 1 == direct) {
                                    if (!ListUtil.isEmpty(msgList)) {
                                        LogUtil.i(getClass(), "start Polling Service");
                                        PollingUtils.startPollingService(context);
                                    }
                                }
                            } else {
                                // A server error sends 0 with the response; a bad status, empty
                                // body or transport failure sends an empty 0.
                                onFailed(handler, 0, base_response);
                            }
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Picks an entity type from msg_type, compared case-insensitively: "text", "news" or "oa". It
     * returns null for a null input, for any other type, or when any exception occurs while
     * parsing.
     */
    public static BaseMsgEntity parseMsgEntity(JSONObject baseJson) {
        if (baseJson != null) {
            try {
                final String type = StringUtils.optString(baseJson, "msg_type");
                if (type.equalsIgnoreCase("text")) {
                    JSONObject json = baseJson.optJSONObject("msg_content");
                    final TextMsgEntity textMsgEntity = new TextMsgEntity();
                    textMsgEntity.setMsg_time(StringUtils.optString(baseJson, "msg_time"));
                    textMsgEntity.setMsg_id(StringUtils.optString(baseJson, "msg_id"));
                    textMsgEntity.setMsg_type(type);
                    // Every type defaults share_type to ShareType.LIMIT when the field is absent.
                    textMsgEntity.setShare_type(baseJson.optInt("share_type", ShareType.LIMIT.value()));
                    if (json != null) {
                        // Carriage returns become newlines, e.g. "a\rb" becomes "a\nb"; a "\r\n"
                        // pair becomes two newlines.
                        textMsgEntity.setContent(StringUtils.optString(json, "content").replaceAll("\r", "\n"));
                    }
                    return textMsgEntity;

                } else if (type.equalsIgnoreCase("news")) {
                    JSONObject json = baseJson.optJSONObject("msg_content");
                    final LinkMsgEntity linkMsgEntity = new LinkMsgEntity();
                    linkMsgEntity.setMsg_time(StringUtils.optString(baseJson, "msg_time"));
                    linkMsgEntity.setMsg_id(StringUtils.optString(baseJson, "msg_id"));
                    if (json != null) {
                        // The first article fills the main link fields; each later article becomes
                        // a SubMsgItem, appended in order. Three articles give the main fields
                        // plus two sub-items.
                        JSONArray jsonArray = json.optJSONArray("articles");
                        // With no articles, the entity carries only time, id, type and share type.
                        if (!PluginUtils.isJsonArrayEmpty(jsonArray)) {
                            JSONObject jsonObject = jsonArray.optJSONObject(0);
                            if (jsonObject != null) {
                                linkMsgEntity.setDescription(StringUtils.optString(jsonObject, "description").replaceAll("\r", "\n"));
                                linkMsgEntity.setTitle(StringUtils.optString(jsonObject, "title"));
                                linkMsgEntity.setPicUrl(UriCodecUtil.dealUrl(StringUtils.optString(jsonObject, "picurl")));
                                linkMsgEntity.setUrl(UriCodecUtil.dealUrl(StringUtils.optString(jsonObject, "url")));
                            }
                            for (int i = 1; i < jsonArray.length(); i++) {
                                JSONObject subJsonObj = jsonArray.optJSONObject(i);
                                if (subJsonObj != null) {
                                    LinkMsgEntity.SubMsgItem item = new LinkMsgEntity.SubMsgItem();
                                    item.setDescription(StringUtils.optString(subJsonObj, "description").replaceAll("\r", "\n"));
                                    item.setPicUrl(UriCodecUtil.dealUrl(StringUtils.optString(subJsonObj, "picurl")));
                                    item.setTitle(StringUtils.optString(subJsonObj, "title"));
                                    item.setUrl(UriCodecUtil.dealUrl(StringUtils.optString(subJsonObj, "url")));
                                    linkMsgEntity.getSubMsgItemList().add(item);
                                }
                            }
                        }
                    }
                    // Type and share type are set outside the msg_content check, so they are
                    // present even when the content block is missing.
                    linkMsgEntity.setMsg_type(type);
                    linkMsgEntity.setShare_type(baseJson.optInt("share_type", ShareType.LIMIT.value()));
                    return linkMsgEntity;
                } else if (type.equalsIgnoreCase("oa")) {
                    // Head and body are both optional and are each read from msg_content only when
                    // present; the id, type and URLs below are filled regardless.
                    OaMsgEntity oaMsgEntity = new OaMsgEntity();
                    oaMsgEntity.setMsg_time(StringUtils.optString(baseJson, "msg_time"));
                    if (baseJson.optJSONObject("msg_content") != null) {
                        if (baseJson.optJSONObject("msg_content").optJSONObject("head") != null) {
                            String bgcolor = StringUtils.optString(baseJson.optJSONObject("msg_content").optJSONObject("head"), "bgcolor");
                            // An empty or missing head bgcolor falls back to "#BBBBBB".
                            if (TextUtils.isEmpty(bgcolor))
                                oaMsgEntity.setBgcolor("#BBBBBB");
                            else
                                oaMsgEntity.setBgcolor(bgcolor);
                            oaMsgEntity.setText(StringUtils.optString(baseJson.optJSONObject("msg_content").optJSONObject("head"), "text"));
                        }

                        if (baseJson.optJSONObject("msg_content").optJSONObject("body") != null) {
                            oaMsgEntity.setFile_count(StringUtils.optString(baseJson.optJSONObject("msg_content").optJSONObject("body"), "file_count"));
                            oaMsgEntity.setRelation(StringUtils.optString(baseJson.optJSONObject("msg_content").optJSONObject("body"), "relation"));

                            // The rich map holds at most one entry, with num as key and unit as
                            // value. It is still set when empty, which happens when rich is absent
                            // or num is empty.
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject jsonObject = baseJson.optJSONObject("msg_content").optJSONObject("body").optJSONObject("rich");
                            if (jsonObject != null) {
                                String key = StringUtils.optString(jsonObject, "num");
                                if (!StringUtils.isNull(key)) {
                                    map.put(key, StringUtils.optString(jsonObject, "unit"));
                                }
                            }
                            oaMsgEntity.setRich(map);
                            oaMsgEntity.setContent(StringUtils.optString(baseJson.optJSONObject("msg_content").optJSONObject("body"), "content").replaceAll("\r", "\n"));

                            // A missing content_max_line becomes 0.
                            oaMsgEntity.setContent_max_line(baseJson.optJSONObject("msg_content").optJSONObject("body").optInt("content_max_line", 0));
                            oaMsgEntity.setTitle(StringUtils.optString(baseJson.optJSONObject("msg_content").optJSONObject("body"), "title"));
                            oaMsgEntity.setAuthor(StringUtils.optString(baseJson.optJSONObject("msg_content").optJSONObject("body"), "author"));

                            // Business status text and color are read only when the ywstatus block
                            // exists.
                            if (baseJson.optJSONObject("msg_content").optJSONObject("body").optJSONObject("ywstatus") != null) {
                                oaMsgEntity.setYwstatus_text(StringUtils.optString(baseJson.optJSONObject("msg_content").optJSONObject("body").optJSONObject("ywstatus"), "text"));
                                oaMsgEntity.setYwstatus_color(StringUtils.optString(baseJson.optJSONObject("msg_content").optJSONObject("body").optJSONObject("ywstatus"), "color"));
                            }

                            // Each valid form row becomes its own one-entry map, keeping the
                            // server's order. Rows with an empty key are skipped, e.g.
                            // [{key:"A",value:"1"},{key:"",value:"2"}] gives [{A=1}].
                            JSONArray form_json = baseJson.optJSONObject("msg_content").optJSONObject("body").optJSONArray("form");
                            ArrayList<HashMap<String, String>> array4oa = new ArrayList<>();
                            if (form_json != null) {
                                for (int i = 0; i < form_json.length(); i++) {
                                    JSONObject formItemObj = form_json.optJSONObject(i);
                                    if (formItemObj != null) {
                                        HashMap<String, String> itemMap = new HashMap<>();
                                        String key = StringUtils.optString(formItemObj, "key");
                                        if (!StringUtils.isNull(key)) {
                                            itemMap.put(key, StringUtils.optString(formItemObj, "value"));
                                            array4oa.add(itemMap);
                                        }
                                    }
                                }
                            }

                            // The form is set only when at least one row survived; otherwise
                            // OaMsgEntity keeps its own default.
                            if (array4oa.size() > 0) {
                                oaMsgEntity.setForm(array4oa);
                            }
                        }
                    }

                    oaMsgEntity.setMsg_id(StringUtils.optString(baseJson, "msg_id"));
                    oaMsgEntity.setMsg_type(type);
                    // The message and scheme URLs are read only when msg_content exists.
                    if (baseJson.optJSONObject("msg_content") != null) {
                        oaMsgEntity.setMsg_url(StringUtils.optString(baseJson.optJSONObject("msg_content"), "message_url"));
                        oaMsgEntity.setScheme_url(StringUtils.optString(baseJson.optJSONObject("msg_content"), "scheme_url"));
                    }

                    oaMsgEntity.setShare_type(baseJson.optInt("share_type", ShareType.LIMIT.value()));
                    return oaMsgEntity;
                }
                // A recognised JSON object with an unknown msg_type ends here with null; callers
                // skip or forward that null.
                return null;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 解析消息详情并存入历史消息数据库
     *
     * @param handler
     * @param appCode
     * @param jsonObject
     */
    private static void parseMessageDetail(Handler handler, String appCode, JSONObject jsonObject, ArrayList<BaseMsgEntity> msgList, Boolean clearMsgCenter) {
        // The message_list lookup is wrapped so an exception is only logged, leaving jsonArray
        // null, which the check below treats as empty.
        JSONArray jsonArray = null;
        try {
            jsonArray = jsonObject.optJSONArray("message_list");
        } catch (Exception e) {
            LogUtil.i(TAG, e);
        }


        // An empty or missing list sends 2 and returns early: nothing is saved and the caller's
        // msgList is left untouched.
        if (PluginUtils.isJsonArrayEmpty(jsonArray)) {
            handler.sendEmptyMessage(2);
            return;
        }
        ArrayList<BaseMsgEntity> entityList = new ArrayList<>();
        ArrayList<String> cacheList = new ArrayList<>();
        // Entries that parseMsgEntity cannot turn into an entity are skipped together with their
        // raw JSON, so entityList and cacheList stay aligned index by index.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            BaseMsgEntity baseMsgEntity = parseMsgEntity(obj);
            if (baseMsgEntity != null) {
                entityList.add(baseMsgEntity);
                cacheList.add(obj.toString());
            }
        }

        // Parsed entities and their raw JSON strings are stored in the history database under the
        // app code before the caller's list changes.
        HistoryMessageUtil.saveToDB(entityList, appCode, cacheList);

        if (msgList != null) {
            // If clearMsgCenter is false, the caller's list is replaced by this page. If it is
            // true, the page is put in front of the existing items in the same order, e.g. [c, d]
            // plus [a, b] gives [a, b, c, d].
            if (!clearMsgCenter) {
                msgList.clear();
                msgList.addAll(entityList);
            } else {
                // 把消息插入到列表中的第一条开始
                msgList.addAll(0, entityList);
            }
        }

        // Message 1 is sent only after msgList has been updated, so the handler sees the new
        // contents.
        handler.sendEmptyMessage(1);
    }

    /**
     * Fetches one message by msg_id. Success sends 5 with parseMsgEntity of the "detail" object,
     * which can be null if detail is missing or of an unknown type; every other outcome sends 6.
     */
    public static boolean getSingleMessageDetail(Context context, Handler handler, String msg_id) {
        RequestParams ps = new RequestParams();
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost();
            jsonObject.put("msg_id", msg_id);
            String content = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(content, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NewHttpUtil
                .getInstance()
                .post(context, Constant.getV3AddressURL("/api/wzs/get-single-message-detail"), ps, entity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                            if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                JSONObject jsonObject = base_response.jsonObject;
                                JSONObject jo = jsonObject.optJSONObject("detail");
                                handler.sendMessage(handler.obtainMessage(5, parseMsgEntity(jo)));
                            } else {
                                handler.sendEmptyMessage(6);
                            }
                        } else {
                            handler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        // The failure's status, body and stack trace are logged before 6 is sent.
                        LogUtil.i(TAG, "statusCode:%d,responseString:%s,throwable:%s", statusCode, res, Log.getStackTraceString(error));
                        handler.sendEmptyMessage(6);
                    }
                });
    }

    /**
     * 设置应用的配置（免打扰）
     *
     * @param tenant_id
     * @param app_code
     * @return
     */
    public static boolean setAppConfig(Context context, Handler handler, String tenant_id, String app_code, int is_avoid_disturbing) {
        // The avoid-disturbing setting is nested in a "config" object in the body. Success sends
        // 257; a server error sends 258 with the response, and any other failure an empty 258.
        // These are the same numbers the list uses, but they go to this method's handler.
        RequestParams ps = new RequestParams();
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost(false, true);
            jsonObject.put("tenant_id", tenant_id);
            jsonObject.put("app_code", app_code);

            JSONObject configJson = new JSONObject();
            configJson.put("is_avoid_disturbing", is_avoid_disturbing);
            jsonObject.put("config", configJson);

            String content = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(content, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NewHttpUtil
                .getInstance()
                .post(context, Constant.getV3AddressURL("/api/wzs/set-app-config"), ps, entity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                            if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                handler.sendEmptyMessage(257);
                            } else {
                                handler.sendMessage(handler.obtainMessage(258, base_response));
                            }
                        } else {
                            handler.sendEmptyMessage(258);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        handler.sendEmptyMessage(258);
                    }
                });
    }

    /**
     * 获取应用配置
     */
    public static boolean getAppConfig(Context context, Handler handler, String tenant_id, String app_code) {
        // Success goes through parseAppConfig, which sends 259 or 260; a server error sends 260
        // with the response, and any other failure an empty 260.
        RequestParams ps = new RequestParams();
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost(false, true);
            jsonObject.put("tenant_id", tenant_id);
            jsonObject.put("app_code", app_code);
            String content = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(content, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NewHttpUtil
                .getInstance()
                .post(context, Constant.getV3AddressURL("/api/wzs/get-app-config"), ps, entity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                            if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                parseAppConfig(handler, base_response.jsonObject);
                            } else {
                                handler.sendMessage(handler.obtainMessage(260, base_response));
                            }
                        } else {
                            handler.sendEmptyMessage(260);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        handler.sendEmptyMessage(260);
                    }
                });
    }

    /**
     * A response without "config" is reported with the same empty 260 as a failed request;
     * otherwise an AppConfig goes out as the object of 259.
     */
    private static void parseAppConfig(final Handler handler, JSONObject jsonObject) {
        JSONObject configJson = jsonObject.optJSONObject("config");
        if (configJson != null) {
            AppConfig config = new AppConfig();
            // A missing is_avoid_disturbing falls back to AvoidDisturbMode.EXCEPTION, the same as
            // the field default in AppConfig.
            config.is_avoid_disturbing = configJson.optInt("is_avoid_disturbing", AvoidDisturbMode.EXCEPTION.value());
            handler.sendMessage(handler.obtainMessage(259, config));
        } else {
            handler.sendEmptyMessage(260);
        }
    }

    /**
     * Holder passed as the message object with 259; its one field starts at the EXCEPTION value,
     * matching the parse default.
     */
    public static class AppConfig {
        public int is_avoid_disturbing = AvoidDisturbMode.EXCEPTION.value();
    }

    /**
     * 获取应用自定义菜单
     */
    public static boolean getCustomMenu(Context context, Handler handler, String app_code) {
        // Fetches an app's custom menu. On success it parses the response, which sends 7, and then
        // caches the raw JSON per app; every failure sends 8.
        RequestParams ps = new RequestParams();
        ps.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost();
            jsonObject.put("app_code", app_code);
            String content = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(content, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NewHttpUtil
                .getInstance()
                .post(context, Constant.getV3AddressURL("/api/wzs/get-custom-menu"), ps, entity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        if (statusCode == 200 && !StringUtils.isNull(res)) {
                            NewHttpUtil.BASE_RESPONSE base_response = NewHttpUtil.preProcessResponse(res);
                            if (base_response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                parseCustomMenu(context, handler, base_response.jsonObject, app_code);
                                new Thread(() -> {
                                    String wzs_user_id = (String) SpfUtil.getValue("wzs_user_id", "");
                                    try {
                                        // The cache file is named after the app code, e.g. app
                                        // "123" is written to worklist/123_custom_menu.json under
                                        // the stored user id.
                                        FileUtil.writeFileInStorage(context, wzs_user_id + "/worklist/" + app_code + "_custom_menu.json", base_response.jsonObject.toString().getBytes("utf-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }).start();
                            } else {
                                handler.sendEmptyMessage(8);
                            }
                        } else {
                            handler.sendEmptyMessage(8);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                        handler.sendEmptyMessage(8);
                    }
                });
    }

    public static void parseCustomMenu(Context context, Handler handler, JSONObject jsonObject, String app_code) {
        // The shared list is cleared first, so a parse error or empty response leaves it empty
        // apart from the default entries added below.
        MySoftDataManager.getInstance().getCustomMenus().clear();
        try {
            JSONArray arr = jsonObject.optJSONArray("list");
            if (!PluginUtils.isJsonArrayEmpty(arr)) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject custom_menu_obj = arr.optJSONObject(i);
                    if (custom_menu_obj != null) {
                        AppCustomMenu customMenu = new AppCustomMenu();
                        customMenu.setId(StringUtils.optString(custom_menu_obj, "id"));
                        customMenu.setName(StringUtils.optString(custom_menu_obj, "name"));
                        // A missing sequence becomes 0, which sorts before any positive sequence.
                        customMenu.setSequence(custom_menu_obj.optInt("sequence", 0));
                        customMenu.setUrl(StringUtils.optString(custom_menu_obj, "url"));
                        customMenu.setMenuCode(StringUtils.optString(custom_menu_obj, "menu_code"));

                        // Every top-level menu gets a child list, which is empty when "_child" is
                        // missing or empty.
                        ArrayList<AppCustomMenu> list = new ArrayList<>();
                        JSONArray childArr = custom_menu_obj.optJSONArray("_child");
                        if (!PluginUtils.isJsonArrayEmpty(childArr)) {
                            for (int j = 0; j < childArr.length(); j++) {
                                JSONObject itemJson = childArr.optJSONObject(j);
                                AppCustomMenu subCustomMenu = new AppCustomMenu();

                                subCustomMenu.setId(StringUtils.optString(itemJson, "id"));
                                subCustomMenu.setName(StringUtils.optString(itemJson, "name"));
                                subCustomMenu.setSequence(itemJson.optInt("sequence", 0));
                                subCustomMenu.setUrl(StringUtils.optString(itemJson, "url"));
                                subCustomMenu.setMenuCode(StringUtils.optString(itemJson, "menu_code"));
                                list.add(subCustomMenu);
                            }

                            // Children are sorted ascending by sequence, e.g. 3, 1, 2 become 1, 2,
                            // 3; Collections.sort is stable, so equal sequences keep the server's
                            // order.
                            Collections.sort(list, new CustomMenuComparator());
                        }
                        customMenu.setChild(list);
                        MySoftDataManager.getInstance().getCustomMenus().add(customMenu);
                    }
                }

                // Top-level menus are sorted the same way once all of them are added.
                Collections.sort(MySoftDataManager.getInstance().getCustomMenus(), new CustomMenuComparator());
            }
        } catch (Exception e) {
        }
        // The fallback applies only when the shared list is still empty after parsing and the app
        // code equals "20003", ignoring case.
        if (ListUtil.isEmpty(MySoftDataManager.getInstance().getCustomMenus())) {
            if (StringUtils.getNoneNullString(app_code).equalsIgnoreCase("20003")) {
                // 默认菜单：我的账号、设备管理
                AppCustomMenu customMenu = new AppCustomMenu();
                // The default entries get only a sequence (1 and 2) and a name from string
                // resources; id, URL and menu code are left unset.
                customMenu.setSequence(1);
                customMenu.setName(context.getResources().getString(R.string.mine_account));
                MySoftDataManager.getInstance().getCustomMenus().add(customMenu);

                AppCustomMenu customMenu2 = new AppCustomMenu();
                customMenu2.setSequence(2);
                customMenu2.setName(context.getResources().getString(R.string.device_manage));
                MySoftDataManager.getInstance().getCustomMenus().add(customMenu2);
            }

        }
        // Message 7 is always sent, including after a parse error or with an empty menu list.
        handler.sendEmptyMessage(7);
    }

    /**
     * Orders menus ascending by sequence by subtracting the two values, e.g. 2 - 5 = -3, so the
     * menu with sequence 2 comes first.
     */
    private static class CustomMenuComparator implements Comparator<AppCustomMenu> {

        @Override
        public int compare(AppCustomMenu appCustomMenu, AppCustomMenu t1) {
            return appCustomMenu.getSequence() - t1.getSequence();
        }
    }


}
