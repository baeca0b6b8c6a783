/*
 * Wraps the HTTP endpoints for IM discussion groups: creating groups, adding members, reading and
 * updating group info, listing a user's groups and group types, changing the owner, deleting a
 * group, and looking up IM users. Each request method starts from the JSON object that
 * NewHttpUtil.defaultPost() returns and adds its own fields. It encrypts the JSON string with
 * MysoftAesCrypt and posts it to a V3 endpoint, with the access token as a separate request
 * parameter. Results reach the caller as Handler message codes, a DiscussGroupCallBack, or a
 * return value. getDiscussGroupInfo caches the raw response to storage and passes it to
 * parseDiscussGroupInfo, which fills the caller's DiscussGroupInfo on a background thread.
 * setDiscussionGroupInfo uses UpdateType bit flags to choose which fields go in the request.
 */
package com.zalrevio.mobileplatform.im.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.ImUserInfo;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.im.entity.DataType;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussType;
import com.zalrevio.mobileplatform.im.entity.ItemBean;
import com.zalrevio.mobileplatform.im.util.IMExceptionUtil;
import com.zalrevio.mobileplatform.im.util.ImEventListener;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.ImUserProviderUtil;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import org.apache.cordova.PluginUtils;
import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ImHttpService {

    /**
     * Result callback for createDiscussionGroup and addMembersToDiscussionGroup. On success the id
     * is the created or target group id and the message is empty. On failure, create passes an
     * empty id while add still passes the target id; the message is the server message, the
     * exception message, or empty.
     */
    public interface DiscussGroupCallBack{
        void onResult(boolean success, String discussion_group_id, String message);
    }

    /**
     * Builds the per-user, per-tenant cache path from values kept in SpfUtil, so two accounts on
     * one device get separate files for the same group. Example: wzs_user_id "u1", tenant_id "t1",
     * group_id "g1" gives "u1/t1/g1/group.json". getDiscussGroupInfo writes the response here.
     */
    public static String groupCacheRelativePath(String group_id){
        return SpfUtil.getValue("wzs_user_id", "") + "/" + SpfUtil.getValue("tenant_id", "") + "/" + group_id + "/"
                + "group.json";
    }

    /**
     * 获取群信息
     *
     * @param context                       上下文
     * @param handler                       回调发送Handler
     * @param discussGroupInfo              群信息（含groupid），解析结果写回此对象
     * @param viewPersonIds                 需要展示的成员im_user_id列表
     */
    public static boolean getDiscussGroupInfo(final Context context, final Handler handler, final DiscussGroupInfo discussGroupInfo, final ArrayList<String> viewPersonIds) {
        // Every request in this class follows the same pattern: the token goes in as a plain
        // request parameter, and the JSON body is sent encrypted.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        // If anything in this block throws, entity stays null and the post below still runs with
        // that null body.
        try {
            // defaultPost supplies the base JSON object; this method only adds the group id to it.
            JSONObject jsonData = NewHttpUtil.defaultPost();
            jsonData.put("discussion_group_id", discussGroupInfo.getDiscussionId());
            String requestString = jsonData.toString();
            requestString = MysoftAesCrypt.encrypt(requestString);
            entity = new StringEntity(requestString, "utf-8");
        } catch (Exception e) {

        }
        // The boolean returned is whatever NewHttpUtil.post returns; the server's answer reaches
        // the caller only through handler messages.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-discussion-group-info"), params, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                // A non-200 status or an empty body falls to the else branch, which sends 292 with
                // a fresh BASE_RESPONSE.
                if (i == HttpStatus.SC_OK && !StringUtils.isNull(strResp)) {
                    // preProcessResponse turns the raw text into a BASE_RESPONSE; the code here
                    // uses its type, jsonObject, code and message.
                    final NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(strResp);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // The cache write runs on its own thread so the file I/O does not run on
                        // the response callback's thread. The parse below starts at once and does
                        // not wait for the write.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Stores the parsed response object as UTF-8 JSON at the
                                    // per-user path. A write failure is only printed and does not
                                    // stop the parse or any handler message.
                                    FileUtil.writeFileInStorage(context, groupCacheRelativePath(discussGroupInfo.getDiscussionId()), baseResponse.jsonObject.toString().getBytes("utf-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Parsing runs on a further background thread, so this returns straight
                        // away; messages 293 and 291 arrive later.
                        parseDiscussGroupInfo(handler, baseResponse.jsonObject, discussGroupInfo, viewPersonIds);
                    } else {
                        // Sends the server's own BASE_RESPONSE with 292, so the receiver can read
                        // its code and message.
                        handler.sendMessage(handler.obtainMessage(292, baseResponse));
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(292, new NewHttpUtil.BASE_RESPONSE()));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String strResp, Throwable e) {
                // Transport failure uses the same 292 code as a bad status, with an empty
                // BASE_RESPONSE.
                handler.sendMessage(handler.obtainMessage(292, new NewHttpUtil.BASE_RESPONSE()));
            }
        });
    }

    /**
     * Fills discussGroupInfo and extends viewPersonIds on a new thread. The caller must not read
     * those objects until the matching handler message arrives. The messages come in a fixed
     * order: 293 once the header fields are set, then 291 once the optional members are merged and
     * filtered.
     */
    public static void parseDiscussGroupInfo(final Handler handler, final JSONObject response, final DiscussGroupInfo discussGroupInfo, final ArrayList<String> viewPersonIds){
        final JSONObject jsonData = response;
        final ArrayList<DetailUserInfo> optionalMemberList = new ArrayList<DetailUserInfo>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When discussion_group_info is missing, no field of discussGroupInfo changes, but
                // both messages are still sent.
                JSONObject jobj = jsonData.optJSONObject("discussion_group_info");
                if (jobj != null) {
                    // Falls back to DiscussGroupInfo.MemberFrom.any's value when member_from is
                    // absent.
                    discussGroupInfo.setMemberFrom(StringUtils.getNoneNullString(StringUtils.optString(jobj, "member_from", DiscussGroupInfo.MemberFrom.any.value())));
                    discussGroupInfo.setBusinessId(StringUtils.getNoneNullString(StringUtils.optString(jobj, "business_id")));
                    // org.json optInt yields 0 when the key is missing or not numeric, so an
                    // absent type becomes DiscussType(0, name).
                    int discussTypeId = jobj.optInt("group_type_id");
                    String discussTypeName =  StringUtils.getNoneNullString(StringUtils.optString(jobj, "group_type_name"));
                    discussGroupInfo.setDiscussType(new DiscussType(discussTypeId, discussTypeName));
                    // This uses plain optString with a default, so a missing app_code becomes
                    // "20000" rather than an empty string.
                    discussGroupInfo.setAppCode(jobj.optString("app_code", "20000"));

                    // Topic fields are set only when a topic object is present; otherwise any
                    // earlier topic values on discussGroupInfo stay as they were.
                    JSONObject jTopic = jobj.optJSONObject("topic");
                    if (jTopic != null) {
                        discussGroupInfo.setTopicTitle(StringUtils.getNoneNullString(StringUtils.optString(jTopic, "title")));
                        discussGroupInfo.setTopicDescription(StringUtils.getNoneNullString(StringUtils.optString(jTopic, "description")));
                        discussGroupInfo.setOpenUrl(StringUtils.getNoneNullString(StringUtils.optString(jTopic, "open_url")));
                        discussGroupInfo.setTopicIcon(StringUtils.getNoneNullString(StringUtils.optString(jTopic, "icon_url")));
                    }
                }
                // Sent before the member list is parsed, so a receiver of 293 can rely only on the
                // header and topic fields.
                handler.sendEmptyMessage(293);
                if (jobj != null) {
                    JSONArray jOptionlaMember = jobj.optJSONArray("optional_member");
                    // Null entries in optional_member are skipped. Each member is added both to
                    // the group's optional list and, once only, to viewPersonIds.
                    if (!PluginUtils.isJsonArrayEmpty(jOptionlaMember)) {
                        for (int i1 = 0; i1 < jOptionlaMember.length(); i1++) {
                            JSONObject oMember = jOptionlaMember.optJSONObject(i1);
                            if (oMember != null) {
                                DetailUserInfo detailUserInfo = new DetailUserInfo();
                                detailUserInfo.imUserId = StringUtils.getNoneNullString(StringUtils.optString(oMember, "im_user_id"));
                                detailUserInfo.groupName = StringUtils.getNoneNullString(StringUtils.optString(oMember, "group_name"));
                                optionalMemberList.add(detailUserInfo);
                                // Deduplicated append: with viewPersonIds [a] and members a, b,
                                // the list becomes [a, b]. A null viewPersonIds skips the merge
                                // but still collects the members.
                                if (viewPersonIds != null && !viewPersonIds.contains(detailUserInfo.imUserId)) {
                                    viewPersonIds.add(detailUserInfo.imUserId);
                                }
                            }
                        }
                    }
                    // Replaces the optional member list whenever the group object exists, so a
                    // response with no members leaves an empty list, not the old one.
                    discussGroupInfo.setOptionalMember(optionalMemberList);
                }
                // Filtering runs after the merge so that members just added pass through the same
                // exclusion before 291 is sent.
                ImUserProviderUtil.excludeNoPersonInfoData(viewPersonIds);
                // 291 with an empty BASE_RESPONSE marks the end of parsing; the parsed data is in
                // the caller's objects, not in the message.
                handler.sendMessage(handler.obtainMessage(291, new NewHttpUtil.BASE_RESPONSE()));
            }
        }).start();
    }

    /**
     * 设置群信息
     *
     * @param context                       上下文
     * @param discussion_group_id           groupid
     * @param entity                        要设置的群信息
     */
    public static boolean setDiscussionGroupInfo(final Context context, final String discussion_group_id,
                                                 final DiscussGroupInfo entity){
        // Convenience overload: every UpdateType flag is set, so all fields are sent. With a null
        // handler, no message is ever sent.
        return setDiscussionGroupInfo(context, null, discussion_group_id, entity, UpdateType.ALL.value());
    }

    /**
     * 设置群信息  可能是设置群名  可能是设置话题
     *
     * @param context                       上下文
     * @param handler                       回调发送Handler
     * @param discussion_group_id           groupid
     * @param entity                        要设置的群信息
     */
    public static boolean setDiscussionGroupInfo(final Context context, final Handler handler, final String discussion_group_id,
                                                 final DiscussGroupInfo entity, final int updateType ) {
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity1 = null;
        try {
            JSONObject jsonData = NewHttpUtil.defaultPost();
            // With a null entity, the body holds only the defaultPost fields and no
            // discussion_group_info object.
            if (entity != null) {
                JSONObject jobj = new JSONObject();
                jobj.put("discussion_group_id", discussion_group_id);
                // Each UpdateType bit adds one field. Example: updateType 3 (NAME|TOPIC) sends the
                // id, name and topic only. A getter that returns null makes org.json's put drop
                // that key instead of sending null.
                if ((UpdateType.NAME.value() & updateType) != 0){
                    jobj.put("name", entity.getDiscussionGroupName());
                }

                if ((UpdateType.TOPIC.value() & updateType) != 0){
                    JSONObject jTopic = new JSONObject();
                    jTopic.put("title", entity.getTopicTitle());
                    jTopic.put("description", entity.getTopicDescription());
                    jTopic.put("open_url", entity.getOpenUrl());
                    jTopic.put("icon_url", entity.getTopicIcon());
                    jobj.put("topic", jTopic);
                }

                if ((UpdateType.OPTIONAL.value() & updateType) != 0){
                    JSONArray optionalMembers = new JSONArray();
                    // Null entries and entries without an imUserId are skipped. When OPTIONAL is
                    // set, an empty array is still sent.
                    if (!ListUtil.isEmpty(entity.getOptionalMember())) {
                        for (int i = 0; i < entity.getOptionalMember().size(); i++) {
                            DetailUserInfo userInfo = entity.getOptionalMember().get(i);
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.imUserId)) {
                                JSONObject JOptionalMember = new JSONObject();
                                JOptionalMember.put("im_user_id", userInfo.imUserId);
                                JOptionalMember.put("group_name", userInfo.groupName);
                                optionalMembers.put(JOptionalMember);
                            }
                        }
                    }
                    jobj.put("optional_member", optionalMembers);
                }

                // Joined members go out as objects with only im_user_id. When JOINED is set but
                // the list is empty, "joined_member" is sent as [].
                if ((UpdateType.JOINED.value() & updateType) != 0){
                    JSONArray joinedMembers = new JSONArray();
                    if (!ListUtil.isEmpty(entity.getJoinedMember())) {
                        for (int i = 0; i < entity.getJoinedMember().size(); i++) {
                            String imUserId = entity.getJoinedMember().get(i).imUserId;
                            if (!TextUtils.isEmpty(imUserId)) {
                                JSONObject JJoinedMember = new JSONObject();
                                JJoinedMember.put("im_user_id", imUserId);
                                joinedMembers.put(JJoinedMember);
                            }
                        }
                    }
                    jobj.put("joined_member", joinedMembers);
                }

                if ((UpdateType.CREATOR.value() & updateType) != 0){
                    jobj.put("creator", entity.getCreatorId());
                }

                if ((UpdateType.OWNER.value() & updateType) != 0){
                    jobj.put("owner", entity.getOwner());
                }

                if ((UpdateType.APP_CODE.value() & updateType) != 0){
                    jobj.put("app_code", entity.getAppCode());
                }

                if ((UpdateType.TYPE.value() & updateType) != 0){
                    // With no DiscussType, the value is null, so put removes group_type_id from
                    // the object instead of sending it.
                    jobj.put("group_type_id", entity.getDiscussType()!=null ? entity.getDiscussType().typeId : null);
                }

                if ((UpdateType.BUSINESS_ID.value() & updateType) != 0){
                    jobj.put("business_id", entity.getBusinessId());
                }

                if ((UpdateType.MEMBER_FROM.value() & updateType) != 0){
                    jobj.put("member_from", entity.getMemberFrom());
                }

                // Group fields are nested under discussion_group_info, next to the defaultPost
                // fields.
                jsonData.put("discussion_group_info", jobj);
            }
            String requestString = jsonData.toString();
            requestString = MysoftAesCrypt.encrypt(requestString);
            entity1 = new StringEntity(requestString, "utf-8");
        } catch (Exception e) {

        }

        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/set-discussion-group-info"), params, entity1, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                if (i == HttpStatus.SC_OK && !StringUtils.isNull(strResp)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(strResp);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // Messages go out only when the TOPIC bit is set and a handler exists: 293
                        // on server success, 294 on a server error, a bad status, an empty body or
                        // a transport failure. Updates without TOPIC report nothing.
                        if ( (updateType & UpdateType.TOPIC.value()) != 0 && handler != null){
                            handler.sendEmptyMessage(293);
                        }
                    } else {
                        if ( (updateType & UpdateType.TOPIC.value()) != 0 && handler != null){
                            handler.sendEmptyMessage(294);
                        }
                    }
                } else {
                    if ( (updateType & UpdateType.TOPIC.value()) != 0 && handler != null){
                        handler.sendEmptyMessage(294);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String strResp, Throwable e) {
                if ( (updateType & UpdateType.TOPIC.value()) != 0 && handler != null){
                    handler.sendEmptyMessage(294);
                }
            }
        });
    }

    /**
     * Bit flags that callers OR together for setDiscussionGroupInfo. NAME through APP_CODE take
     * bits 0 to 9. ALL ORs all ten, which gives 1023. ALL can read the earlier constants' value
     * fields because enum constants are built in declaration order.
     */
    public enum UpdateType{
        NAME(1<<0),
        TOPIC(1<<1),
        OPTIONAL(1<<2),
        JOINED(1<<3),
        CREATOR(1<<4),
        BUSINESS_ID(1<<5),
        MEMBER_FROM(1<<6),
        TYPE(1<<7),
        OWNER(1<<8),
        APP_CODE(1<<9),
        ALL(TOPIC.value|NAME.value|OPTIONAL.value|JOINED.value|CREATOR.value|BUSINESS_ID.value|MEMBER_FROM.value|TYPE.value|OWNER.value|APP_CODE.value);

        public int value = 0;
        UpdateType(int v){
            value = v;
        }

        /**
         * Returns the same mask as the value field; the request builders test it with a bitwise
         * AND against updateType.
         */
        public int value(){
            return value;
        }
    }

    /**
     * 创建群
     **/
    public static boolean createDiscussionGroup(Context context, final DiscussGroupInfo entity, String[] im_user_ids, final DiscussGroupCallBack discussGroupCallBack) {
        RequestParams params = new RequestParams();
        // Holds the body string passed to the error reports below. It starts empty and stays empty
        // if building the JSON fails before toString.
        String encodeString = "";
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity1 = null;
        try {
            JSONObject jsonData = NewHttpUtil.defaultPost();
            if (entity != null) {
                JSONObject jobj = new JSONObject();
                jobj.put("group_name", entity.getDiscussionGroupName());
                // An empty topic description falls back to the group name, so desc is always
                // filled from the entity.
                if (!TextUtils.isEmpty(entity.getTopicDescription())){
                    jobj.put("desc", entity.getTopicDescription());
                }else {
                    //群描述为空时默认为群名称
                    jobj.put("desc", entity.getDiscussionGroupName());
                }

                jobj.put("public", entity.isPublic());
                jobj.put("max_users", entity.getMaxUsers());
                jobj.put("approval", entity.isApproval());
                jobj.put("owner", entity.getOwner());
                JSONArray jmembers = new JSONArray();
                // A null or empty id array, and any blank ids, give an empty members array instead
                // of an error.
                if (im_user_ids != null && im_user_ids.length > 0) {
                    for (String im_user_id : im_user_ids) {
                        if (!TextUtils.isEmpty(im_user_id)) {
                            jmembers.put(im_user_id);
                        }
                    }
                }
                jobj.put("members", jmembers);
                jsonData.put("group", jobj);
            }
            encodeString = jsonData.toString();
            encodeString = MysoftAesCrypt.encrypt(encodeString);
            entity1 = new StringEntity(encodeString, "utf-8");
        } catch (Exception e) {

        }
        // With no network, this only records a report; the post below is still attempted.
        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            IMExceptionUtil.imCreateDiscussionException(-1, "无网络", encodeString);
        }
        // The anonymous handler can only capture final locals, hence the copy.
        final String finalEncodeString = encodeString;
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/create-discussion-group"), params, entity1, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                // Four outcomes. 200 with an OK body calls back true with the new group_id. 200
                // with a server error reports it and calls back false with the server message. 200
                // with an empty body calls back false without a report. Any other status reports
                // the status and body, then calls back false.
                if (i == HttpStatus.SC_OK) {
                    if (!StringUtils.isNull(strResp)) {
                        NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(strResp);
                        if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                            String discussion_group_id = StringUtils.optString(baseResponse.jsonObject, "group_id");
                            if (discussGroupCallBack != null) discussGroupCallBack.onResult(true, discussion_group_id, "");
                        } else {
                            IMExceptionUtil.imCreateDiscussionException(baseResponse.code, baseResponse.message, finalEncodeString);
                            if (discussGroupCallBack != null) discussGroupCallBack.onResult(false, "", baseResponse.message);
                        }
                    } else {
                        if (discussGroupCallBack != null) discussGroupCallBack.onResult(false, "", "");
                    }
                } else {
                    IMExceptionUtil.imCreateDiscussionException(i, strResp, finalEncodeString);
                    if (discussGroupCallBack != null) discussGroupCallBack.onResult(false, "", "");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String strResp, Throwable e) {
                IMExceptionUtil.imCreateDiscussionException(i, strResp, finalEncodeString);
                // Transport failure passes the exception's message to the callback.
                if (discussGroupCallBack != null)  discussGroupCallBack.onResult(false, "", e.getMessage());
            }
        });
    }

    /**
     * 添加群成员
     **/
    public static boolean addMembersToDiscussionGroup(Context context, final String discussion_group_id, String[] im_user_ids, final DiscussGroupCallBack discussGroupCallBack) {
        // Same request flow as createDiscussionGroup, but the body carries only group_id and the
        // filtered members. The group id is echoed in every callback, success or not.
        RequestParams params = new RequestParams();
        String encodeString = "";
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity1 = null;
        try {
            JSONObject jsonData = NewHttpUtil.defaultPost();
            JSONObject jobj = new JSONObject();
            jobj.put("group_id", discussion_group_id);
            JSONArray jmembers = new JSONArray();
            // Blank or null ids are dropped; a null array sends an empty members list.
            if (im_user_ids != null && im_user_ids.length > 0) {
                for (String iduser : im_user_ids) {
                    if (!TextUtils.isEmpty(iduser)) {
                        jmembers.put(iduser);
                    }
                }
            }
            jobj.put("members", jmembers);
            jsonData.put("group", jobj);
            encodeString = jsonData.toString();
            encodeString = MysoftAesCrypt.encrypt(encodeString);
            entity1 = new StringEntity(encodeString, "utf-8");
        } catch (Exception e) {

        }
        // The no-network report is only a record; the post is still attempted.
        if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            IMExceptionUtil.addMemberToDiscussionHttpException(-1, "无网络", encodeString);
        }
        final String finalEncodeString = encodeString;
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/add-members-to-group"), params, entity1, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                if (i == HttpStatus.SC_OK && !StringUtils.isNull(strResp)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(strResp);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        //通知监听器群成员已变更
                        for (ImEventListener listener : ImHelper.getInstance().imEventListener){
                            if (listener != null) listener.onOperateChange(discussion_group_id);
                        }
                        if (discussGroupCallBack != null) discussGroupCallBack.onResult(true, discussion_group_id, "");
                    } else {
                        IMExceptionUtil.addMemberToDiscussionHttpException(baseResponse.code, baseResponse.message, finalEncodeString);
                        if (discussGroupCallBack != null) discussGroupCallBack.onResult(false, discussion_group_id, baseResponse.message);
                    }
                } else {
                    // Non-200 status or an empty 200 body: the status and body are reported, and
                    // the callback gets false with an empty message.
                    IMExceptionUtil.addMemberToDiscussionHttpException(i, strResp, finalEncodeString);
                    if (discussGroupCallBack != null) discussGroupCallBack.onResult(false, discussion_group_id, "");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String strResp, Throwable e) {
                IMExceptionUtil.addMemberToDiscussionHttpException(i, strResp, finalEncodeString);
                if (discussGroupCallBack != null) discussGroupCallBack.onResult(false, discussion_group_id, e.getMessage());
            }
        });
    }

    /**
     * 根据im_user_id获取用户信息
     *
     * @param imUserIds                     im_user_id列表
     */
    public static ArrayList<ImUserInfo> getImUserInfoSyncV2(final ArrayList<String> imUserIds) {
        // Uses the application context from MySoftDataManager, since no context is passed in.
        // Returns the list that the response handler appends to.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonData = NewHttpUtil.defaultPost();
            JSONArray imUserIdArr = new JSONArray();
            // Blank ids are dropped; a null or empty input sends an empty im_user_id array.
            if (!ListUtil.isEmpty(imUserIds)) {
                for (String uid : imUserIds) {
                    if (!TextUtils.isEmpty(uid)) {
                        imUserIdArr.put(uid);
                    }
                }
            }
            jsonData.put("im_user_id", imUserIdArr);
            String requestString = jsonData.toString();
            requestString = MysoftAesCrypt.encrypt(requestString);
            entity = new StringEntity(requestString, "utf-8");
        } catch (Exception e) {

        }
        // Final, so the anonymous handler can add to the same instance that is returned.
        final ArrayList<ImUserInfo> list = new ArrayList<ImUserInfo>();
        NewHttpUtil.getInstance().post(MySoftDataManager.getInstance().getContext(), Constant.getV3AddressURL("/api/wzs/get-im-user-info-v2"), params, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(strResp);
                if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                    // Each object in im_user_info becomes one ImUserInfo; null array entries are
                    // skipped.
                    JSONArray jImUserInfos = baseResponse.jsonObject.optJSONArray("im_user_info");
                    if (!PluginUtils.isJsonArrayEmpty(jImUserInfos)) {
                        for (int i1 = 0; i1 < jImUserInfos.length(); i1++) {
                            JSONObject jUserInfo = jImUserInfos.optJSONObject(i1);
                            if (jUserInfo != null) {
                                ImUserInfo imUserInfo = new ImUserInfo();
                                imUserInfo.imUserId = StringUtils.optString(jUserInfo, "im_user_id");
                                imUserInfo.userId = StringUtils.optString(jUserInfo, "user_id");
                                imUserInfo.name = StringUtils.optString(jUserInfo, "name");
                                imUserInfo.avatar = StringUtils.optString(jUserInfo, "avatar");
                                imUserInfo.wzsUserId = StringUtils.optString(jUserInfo, "wzs_user_id");
                                list.add(imUserInfo);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable e) {

            }
        });
        return list;
    }

    /**
     * 获取所有讨论组（历史回话）
     **/
    public static boolean getAllDiscussions(final Context context, String business_id, final Handler handler) {
        // Lists the current user's groups for a business id, as list items ready for display.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonData = NewHttpUtil.defaultPost();
            // A null business_id is sent as the value getNoneNullString returns, not omitted. The
            // current user's IM id comes from ImHelper.
            jsonData.put("business_id", StringUtils.getNoneNullString(business_id));
            jsonData.put("im_user_id", ImHelper.getCurrentUser().imUserId);
            String requestString = jsonData.toString();
            requestString = MysoftAesCrypt.encrypt(requestString);
            entity = new StringEntity(requestString, "utf-8");
        } catch (Exception e) {

        }
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-all-discussions"), params, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                if (i == HttpStatus.SC_OK && !StringUtils.isNull(strResp)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(strResp);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // Each group becomes an ItemBean of type HISTORY_DISCUSS wrapping a
                        // DiscussGroupInfo with id, name, creator and joined members only.
                        ArrayList<ItemBean> historyDiscuss = new ArrayList<>();
                        JSONArray jarray = baseResponse.jsonObject.optJSONArray("discussion_group_info");
                        if (!PluginUtils.isJsonArrayEmpty(jarray)) {
                            for (int i1 = 0; i1 < jarray.length(); i1++) {
                                JSONObject jobj = jarray.optJSONObject(i1);
                                if (jobj != null) {
                                    DiscussGroupInfo discussGroupInfo = new DiscussGroupInfo();
                                    ItemBean item = new ItemBean();
                                    item.type = DataType.HISTORY_DISCUSS.value();
                                    item.data = discussGroupInfo;
                                    discussGroupInfo.setDiscussionId(StringUtils.optString(jobj,"discussion_group_id"));
                                    discussGroupInfo.setDiscussionGroupName(StringUtils.optString(jobj, "name"));
                                    JSONArray jJoinedMember = jobj.optJSONArray("joined_member");
                                    ArrayList<DetailUserInfo> joinedMembers = new ArrayList<DetailUserInfo>();
                                    discussGroupInfo.setCreatorId(StringUtils.optString(jobj, "creator"));
                                    if (!PluginUtils.isJsonArrayEmpty(jJoinedMember)) {
                                        for (int i2 = 0; i2 < jJoinedMember.length(); i2++) {
                                            // joined_member here is an array of plain id strings,
                                            // unlike the object entries in optional_member; a
                                            // missing entry gives "".
                                            String joinedImUserId =  jJoinedMember.optString(i2, "");
                                            DetailUserInfo detailUserInfo = new DetailUserInfo();
                                            detailUserInfo.imUserId = StringUtils.getNoneNullString(joinedImUserId);
                                            joinedMembers.add(detailUserInfo);
                                        }
                                    }
                                    discussGroupInfo.setJoinedMember(joinedMembers);
                                    historyDiscuss.add(item);
                                }
                            }
                        }
                        //添加分类
                        if (!ListUtil.isEmpty(historyDiscuss)){
                            ItemBean titleItem = new ItemBean();
                            titleItem.type = DataType.HISTORY_DISCUSS_CATEGORY.value();
                            titleItem.data = context.getString(R.string.im_choose_discuss);
                            historyDiscuss.add(0, titleItem);
                        }
                        handler.sendMessage(handler.obtainMessage(293, historyDiscuss));
                    } else {
                        // A server error sends 294 with its BASE_RESPONSE; a bad status, an empty
                        // body or a transport failure sends 294 with no payload.
                        handler.sendMessage(handler.obtainMessage(294, baseResponse));
                    }
                } else {
                    handler.sendEmptyMessage(294);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable e) {
                handler.sendEmptyMessage(294);
            }
        });
    }

    /**
     * 获取群分类列表
     **/
    public static boolean getGroupTypeList(Context context, final Handler handler) {
        // The body holds only the defaultPost fields. The result comes back as message 1 with the
        // list of types, or as 2 on any failure.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonData = NewHttpUtil.defaultPost();
            String requestString = jsonData.toString();
            requestString = MysoftAesCrypt.encrypt(requestString);
            entity = new StringEntity(requestString, "utf-8");
        } catch (Exception e) {

        }
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-group-type-list"), params, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                if (i == HttpStatus.SC_OK && !StringUtils.isNull(strResp)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(strResp);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        ArrayList<DiscussType> items = new ArrayList<>();
                        JSONArray jarray = baseResponse.jsonObject.optJSONArray("list");
                        if (!PluginUtils.isJsonArrayEmpty(jarray)) {
                            for (int i1 = 0; i1 < jarray.length(); i1++) {
                                JSONObject jobj = jarray.optJSONObject(i1);
                                if (jobj != null) {
                                    // Missing id or name fields default to 0 and "", so every
                                    // non-null entry yields a DiscussType.
                                    int typeId = jobj.optInt("group_type_id", 0);
                                    String typeName = jobj.optString("group_type_name", "");
                                    items.add(new DiscussType(typeId, typeName));
                                }
                            }
                        }
                        handler.sendMessage(handler.obtainMessage(1, items));
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable e) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 更换群主（同步）
     * @param discussionId              群id
     * @param newOwnerImUserId          新群主im_user_id
     */
    public static boolean updateGroupCreatorSync(final String discussionId, final String newOwnerImUserId) {
        // Sends the same request as updateGroupCreator but reports through the return value
        // instead of a handler.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonData = NewHttpUtil.defaultPost();
            jsonData.put("discussion_group_id", discussionId);
            jsonData.put("new_owner", newOwnerImUserId);
            String requestString = jsonData.toString();
            requestString = MysoftAesCrypt.encrypt(requestString);
            entity = new StringEntity(requestString, "utf-8");
        } catch (Exception e) {

        }
        // A one-element array lets the anonymous handler assign the outcome. The method returns
        // whatever res[0] holds once post returns: false unless onSuccess has already set it to
        // true.
        final boolean[] res = {false};
        NewHttpUtil.getInstance().post(MySoftDataManager.getInstance().getContext(), Constant.getV3AddressURL("/api/wzs/change-discussion-group-owner"), params, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                if (i == HttpStatus.SC_OK && !StringUtils.isNull(strResp)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(strResp);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        res[0] = true;
                    } else {
                        res[0] = false;
                    }
                } else {
                    res[0] = false;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable e) {
                res[0] = false;
            }
        });
        return res[0];
    }

    /**
     * 更换群主
     * @param discussionId              群id
     * @param newOwnerImUserId          新群主im_user_id
     * @param handler                   回调Handler
     */
    public static boolean updateGroupCreator (Context context,final Handler handler, final String discussionId, final String newOwnerImUserId){
        // Reports by message code: 1 when the server accepts the owner change, 2 for a server
        // error, a bad status, an empty body or a transport failure.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try{
            JSONObject jsonData = NewHttpUtil.defaultPost();
            jsonData.put("discussion_group_id", discussionId);
            jsonData.put("new_owner", newOwnerImUserId);
            String requestString = jsonData.toString();
            requestString = MysoftAesCrypt.encrypt(requestString);
            entity = new StringEntity(requestString, "utf-8");
        }catch (Exception e){

        }

        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/change-discussion-group-owner"), params, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                if (i == HttpStatus.SC_OK && !StringUtils.isNull(strResp)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(strResp);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable e) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 解散群
     **/
    public static boolean destroyGroup(final String discussion_group_id) {
        // Uses the application context and takes no handler or callback. The caller gets only the
        // boolean from post, since neither response handler passes the outcome on.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonData = NewHttpUtil.defaultPost();
            jsonData.put("discussion_group_id", discussion_group_id);
            String requestString = jsonData.toString();
            requestString = MysoftAesCrypt.encrypt(requestString);
            entity = new StringEntity(requestString, "utf-8");
        } catch (Exception e) {

        }
        return NewHttpUtil.getInstance().post(MySoftDataManager.getInstance().getContext(), Constant.getV3AddressURL("/api/wzs/delete-discussion-group"), params, entity, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String strResp) {
                if (i == HttpStatus.SC_OK && !StringUtils.isNull(strResp)) {
                    NewHttpUtil.HTTP_ERROR_TYPE type = NewHttpUtil.preProcessResponse(strResp).type;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable e) {

            }
        });
    }
}
