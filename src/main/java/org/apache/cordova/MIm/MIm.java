/*
 * Exposes instant-messaging features to a web page as a Cordova plugin. execute matches the action
 * name case-insensitively against five actions: create a discussion group, report whether IM is
 * enabled, open an existing group, start a share or chat conversation, or hand a topic to the
 * hosting web activity. Each action reads its parameters from the first argument object, checks
 * them, and answers through the callback with a JSON object carrying code and message. When
 * createConversation lacks a recipient, the request is parked in the conversationCreate field and
 * a contact chooser opens; chListener later fills in the chosen contact and calls shareOrTalk,
 * which is also the direct path when a recipient is given.
 */
package org.apache.cordova.MIm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.MyActivityManager;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.activity.SoftBaseActivity;
import com.zalrevio.mobileplatform.analysis.AnalysisUtil;
import com.zalrevio.mobileplatform.contact.entity.CHListener;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TypeContact;
import com.zalrevio.mobileplatform.im.activity.CreateDiscussActivity;
import com.zalrevio.mobileplatform.im.entity.ConversationCreate;
import com.zalrevio.mobileplatform.im.entity.DetailUserInfo;
import com.zalrevio.mobileplatform.im.entity.DiscussGroupInfo;
import com.zalrevio.mobileplatform.im.util.IMExceptionUtil;
import com.zalrevio.mobileplatform.im.util.ImHelper;
import com.zalrevio.mobileplatform.im.util.ImUserProviderUtil;
import com.zalrevio.mobileplatform.share.util.YzsContentType;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.util.FileUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.MContact.CHHelper;
import org.apache.cordova.PluginUtils;
import org.apache.cordova.camera.CameraLauncher;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin instance keeps the pending conversation and the chooser parameters between calls, so
 * chooser-driven conversations depend on this same instance receiving the selection callback.
 */
public class MIm extends CordovaPlugin {

    private final String TAG = "MIm";

    /**
     * Pending request shared between createConversation and chListener; it is assigned only when a
     * recipient must be chosen, and the listener writes the chosen contact's id, name and avatar
     * into it before calling shareOrTalk.
     */
    private ConversationCreate conversationCreate;

    /**
     * Chooser parameters are built once per plugin instance with the SHARE_OR_TALK type and reused
     * for every chooser launch made by createConversation.
     */
    private CHParam chParam = CHHelper.createCHParam(CH_TYPE.SHARE_OR_TALK);

    /**
     * Receives the contact chooser's outcome; only a selection does work, while cancel and finish
     * are left empty.
     */
    private CHListener chListener = new CHListener() {
        @Override
        public boolean onSelect(TypeContact entity) {
            // Only SubContact selections carry an IM user id, name and avatar; any other
            // TypeContact kind is ignored and no conversation is started.
            if (entity != null && entity instanceof SubContact) {
                SubContact subContact = (SubContact) entity;
                conversationCreate.imUserId = subContact.getImUserId();
                conversationCreate.name = subContact.getName();
                conversationCreate.avatar = subContact.getAvatar();
                // The current Cordova activity is passed as the activity to return to; shareOrTalk
                // exits quietly if it is null or finishing.
                shareOrTalk((SoftBaseActivity) cordova.getActivity(), conversationCreate);
            }

            // The selection is reported as handled whether or not it was a SubContact.
            return true;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Accepted values of the mode parameter; comparisons elsewhere use equalsIgnoreCase, so for
     * example "Share" or "TALK" also match.
     */
    public enum Mode {
        SHARE("share"),
        TALK("talk");

        String value = "";

        Mode(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    /**
     * Returns true for each recognised action and false for any other name, which lets Cordova
     * report the action as invalid; results are always delivered through callbackContext, never
     * through the return value.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {
        if (action.equalsIgnoreCase("createDiscussionGroup")) {

            LogUtil.i(TAG, "插件调用 createDiscussionGroup");

            // The group creation work runs on Cordova's background thread pool, so execute returns
            // true at once and the JavaScript side hears the result later through the callback.
            cordova.getThreadPool().execute(() -> {
                // optJSONObject(0) yields null when the first argument is missing or not an
                // object; every read below is guarded, so the strings keep their empty defaults
                // and fail the required-field checks.
                JSONObject jsonData = args.optJSONObject(0);
                try {
                    String businessId = "";
                    String memberFrom = "";
                    String name = "";
                    String extra = "";
                    String title = "";
                    String description = "";
                    String openUrl = "";
                    String iconUrl = "";
                    String appCode = "";
                    if (jsonData != null) {
                        businessId = StringUtils.getNoneNullString(StringUtils.optString(jsonData, "businessId"));
                        memberFrom = StringUtils.getNoneNullString(StringUtils.optString(jsonData, "memberFrom"));
                        name = StringUtils.getNoneNullString(StringUtils.optString(jsonData, "name"));
                        extra = StringUtils.getNoneNullString(StringUtils.optString(jsonData, "extra"));
                        // A missing appCode falls back to "20000", unlike the other fields, which
                        // fall back to empty strings.
                        appCode = jsonData.optString("appCode", "20000");
                        JSONObject jsonTopic = jsonData.optJSONObject("topic");
                        if (jsonTopic != null) {
                            title = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "title"));
                            description = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "description"));
                            openUrl = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "openUrl"));
                            iconUrl = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "iconUrl"));
                        }
                    }

                    //判断参数是否合法,不合法则直接返回错误回调
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(businessId)
                    ) {
                        // Both name and businessId are required; if either is empty, the call is
                        // logged and answered with code -1 before any member parsing happens.
                        IMExceptionUtil.imPluginException("创建讨论组(插件)", jsonData);
                        sendErrCallBack(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                        return;
                    }
                    // memberFrom must equal the specify or the any value, ignoring case; an empty
                    // or absent memberFrom matches neither and is rejected with the unlawful-mode
                    // message.
                    if (!DiscussGroupInfo.MemberFrom.specify.value().equalsIgnoreCase(memberFrom)
                            && !DiscussGroupInfo.MemberFrom.any.value().equalsIgnoreCase(memberFrom)) {
                        IMExceptionUtil.imPluginException("创建讨论组(插件)", jsonData);
                        sendErrCallBack(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_unlawful_mode));
                        return;
                    }

                    // isParamsValid turns false on the first bad member entry, and isSelfAdded
                    // records whether the current user already appears among the supplied members.
                    boolean isParamsValid = true;
                    boolean isSelfAdded = false;
                    // users collects the IM ids of the supplied members only, for the exclusion
                    // call after launch, while optionalMember holds the full member records handed
                    // to the group screen.
                    ArrayList<String> users = new ArrayList<>();
                    ArrayList<DetailUserInfo> optionalMember = new ArrayList<>();
                    if (jsonData != null) {
                        JSONArray jsonArrayOptionalMember = jsonData.optJSONArray("optionalMember");
                        // When PluginUtils reports the optionalMember array empty, both the loop
                        // and the creator insertion are skipped, so the group is created with an
                        // empty member list.
                        if (!PluginUtils.isJsonArrayEmpty(jsonArrayOptionalMember)) {
                            for (int i = 0; i < jsonArrayOptionalMember.length(); i++) {
                                JSONObject jsonMember = jsonArrayOptionalMember.optJSONObject(i);
                                if (jsonMember != null) {
                                    String memberName = StringUtils.getNoneNullString(StringUtils.optString(jsonMember, "name"));
                                    String memberAvatar = StringUtils.getNoneNullString(StringUtils.optString(jsonMember, "avatar"));
                                    String memberImUserId = StringUtils.getNoneNullString(StringUtils.optString(jsonMember, "imUserId"));
                                    String memberWzsUserId = StringUtils.getNoneNullString(StringUtils.optString(jsonMember, "wzsUserId"));
                                    String memberGroupName = StringUtils.getNoneNullString(StringUtils.optString(jsonMember, "groupName"));
                                    boolean memberSelect = jsonMember.optBoolean("selected", false);
                                    // Each member needs name, imUserId and wzsUserId; one
                                    // incomplete entry, or a non-object entry, stops the loop and
                                    // makes the whole request fail with code -1, discarding the
                                    // members already built.
                                    if (TextUtils.isEmpty(memberName) || TextUtils.isEmpty(memberImUserId) || TextUtils.isEmpty(memberWzsUserId)) {
                                        isParamsValid = false;
                                        break;
                                    }

                                    DetailUserInfo detailUserInfo = new DetailUserInfo();
                                    detailUserInfo.avatar = memberAvatar;
                                    detailUserInfo.name = memberName;
                                    detailUserInfo.imUserId = memberImUserId;
                                    detailUserInfo.select = memberSelect;
                                    detailUserInfo.wzsUserId = memberWzsUserId;
                                    detailUserInfo.groupName = memberGroupName;
                                    // The current user is recognised by a case-insensitive match
                                    // on imUserId, so an entry "AB12" matches a current id "ab12"
                                    // and is flagged as self.
                                    if (StringUtils.getNoneNullString(detailUserInfo.imUserId).equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
                                        detailUserInfo.self = true;
                                        isSelfAdded = true;
                                    } else {
                                        detailUserInfo.self = false;
                                    }
                                    optionalMember.add(detailUserInfo);
                                    users.add(detailUserInfo.imUserId);
                                } else {
                                    isParamsValid = false;
                                    break;
                                }
                            }

                            // If the supplied members did not include the current user, the
                            // creator is inserted at index 0, pre-selected and flagged self; this
                            // entry is not added to users.
                            if (!isSelfAdded) {
                                //自己作为创建者是默认要添加进群的
                                DetailUserInfo detailUserInfo = new DetailUserInfo();
                                detailUserInfo.avatar = ImHelper.getCurrentUser().avatar;
                                detailUserInfo.name = ImHelper.getCurrentUser().name;
                                detailUserInfo.imUserId = ImHelper.getCurrentUser().imUserId;
                                detailUserInfo.select = true;
                                detailUserInfo.wzsUserId = ImHelper.getCurrentUser().wzsUserId;
                                detailUserInfo.groupName = "";
                                detailUserInfo.self = true;
                                optionalMember.add(0, detailUserInfo);
                            }

                        }

                    }

                    // A bad member entry is reported here, before the analytics event and the
                    // success callback, so a failed request records no event.
                    if (!isParamsValid) {
                        IMExceptionUtil.imPluginException("创建讨论组(插件)", jsonData);
                        sendErrCallBack(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                        return;
                    }

                    // The event carries the topic title and extra; the event id is passed through
                    // unchanged.
                    eventTriggered("20000_05_02", AnalysisUtil.EventType.EVENT_TYPE_COUNT, title, extra);

                    // Success is sent before the group screen starts, so it only tells the caller
                    // that the parameters were accepted, not that the group was actually created.
                    sendSuccessCallBack(callbackContext, 0, "");

                    // The discussion id is left empty because the group does not exist yet;
                    // creator and owner are both set to the current user.
                    DiscussGroupInfo discussGroupInfo = new DiscussGroupInfo();
                    discussGroupInfo.setCreatorId(ImHelper.getCurrentUser().imUserId);
                    discussGroupInfo.setOwner(ImHelper.getCurrentUser().imUserId);
                    discussGroupInfo.setBusinessId(businessId);
                    discussGroupInfo.setDiscussionGroupName(name);
                    discussGroupInfo.setDiscussionId("");
                    discussGroupInfo.setOpenUrl(openUrl);
                    discussGroupInfo.setOptionalMember(optionalMember);
                    discussGroupInfo.setTopicDescription(description);
                    discussGroupInfo.setTopicTitle(title);
                    discussGroupInfo.setMemberFrom(memberFrom);
                    discussGroupInfo.setTopicIcon(iconUrl);
                    discussGroupInfo.setAppCode(appCode);
                    Intent intent = new Intent(cordova.getActivity(), CreateDiscussActivity.class);
                    Bundle bundle = new Bundle();
                    // The group info travels as a Parcelable inside a Bundle stored under the
                    // "data" extra; the "data" and "discussGroupInfo" keys must match what the
                    // receiving activity reads.
                    bundle.putParcelable("discussGroupInfo", discussGroupInfo);
                    intent.putExtra("data", bundle);


                    cordova.getActivity().startActivity(intent);

                    // Runs after the screen has been started, passing the ids of the supplied
                    // members.
                    ImUserProviderUtil.excludeNoPersonInfoData(users);
                } catch (Exception e) {

                    // An exception thrown before the success callback is reported as an error.
                    // Once the success callback has been sent, CallbackContext drops this one.
                    IMExceptionUtil.imPluginException("创建讨论组(插件)", e.getMessage(), jsonData);
                    if (callbackContext != null) {
                        callbackContext.error(e.toString());
                    }
                }
            });

            return true;
        } else if (action.equalsIgnoreCase("isImEnable")) {

            LogUtil.i(TAG, "插件调用 isImEnable");

            // Answers synchronously with code 0 and an enable flag taken from ImHelper.enableIM();
            // an exception while building the reply is ignored, so in that case no callback is
            // sent.
            if (callbackContext != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("message", "");
                    json.put("enable", ImHelper.enableIM());
                    callbackContext.success(json);
                } catch (Exception e) {

                }
            }

            return true;
        } else if (action.equalsIgnoreCase("openDiscussionGroup")) {
            LogUtil.i(TAG, "插件调用 openDiscussionGroup");

            // Unlike createDiscussionGroup, this action runs directly inside execute rather than
            // on the thread pool.
            JSONObject jsonData = args.optJSONObject(0);
            try {

                String discussionId = "";
                String discussionName = "";
                if (jsonData != null) {
                    discussionId = StringUtils.getNoneNullString(StringUtils.optString(jsonData, "discussionGroupId"));
                    discussionName = StringUtils.getNoneNullString(StringUtils.optString(jsonData, "discussionGroupName"));
                }

                //判断参数是否合法,不合法则直接返回错误回调
                if (
                        TextUtils.isEmpty(discussionId)
                ) {
                    // Only discussionGroupId is required; an empty id returns code -1, while an
                    // empty discussionGroupName is still passed on.
                    IMExceptionUtil.imPluginException("打开讨论组(插件)", jsonData);
                    if (callbackContext != null) {
                        JSONObject json = new JSONObject();
                        json.put("code", -1);
                        json.put("message", cordova.getActivity().getString(R.string.plugin_param_err));
                        callbackContext.error(json);
                    }

                    return true;
                }

                //打开讨论组界面

                ImHelper.startConversationActivity(cordova.getActivity(), discussionId, discussionName, 2);
                // Success is reported only after startConversationActivity returns without
                // throwing; any exception is caught below and sent as an error string instead of
                // the code and message object.
                if (callbackContext != null) {
                    JSONObject json = new JSONObject();
                    json.put("code", 0);
                    json.put("message", "");
                    callbackContext.success(json);
                }

            } catch (Exception e) {

                IMExceptionUtil.imPluginException("打开讨论组(插件)", e.getMessage(), jsonData);
                if (callbackContext != null) {
                    callbackContext.error(e.toString());
                }
            }
            return true;
        } else if (action.equalsIgnoreCase("createConversation")) {
            LogUtil.i(TAG, "插件调用 createConversation");

            JSONObject jsonData = args.optJSONObject(0);
            try {
                // This local object shadows the field of the same name; it is copied into the
                // field only when a recipient still has to be chosen.
                ConversationCreate conversationCreate = new ConversationCreate();
                String extra = "";

                if (jsonData != null) {
                    JSONObject jsonTopic = jsonData.optJSONObject("topic");
                    if (jsonTopic != null) {
                        conversationCreate.title = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "title"));
                        conversationCreate.description = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "description"));
                        conversationCreate.openUrl = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "openUrl"));
                        conversationCreate.iconUrl = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "iconUrl"));
                    }


                    JSONObject jsonTalkTo = jsonData.optJSONObject("talkTo");
                    if (jsonTalkTo != null) {
                        conversationCreate.imUserId = StringUtils.getNoneNullString(StringUtils.optString(jsonTalkTo, "imUserId"));
                        conversationCreate.name = StringUtils.getNoneNullString(StringUtils.optString(jsonTalkTo, "name"));
                        conversationCreate.avatar = StringUtils.getNoneNullString(StringUtils.optString(jsonTalkTo, "avatar"));
                    }

                    // localResourceId is stored without getNoneNullString; it is used only to look
                    // up an image file for the content type.
                    conversationCreate.localResourceId = StringUtils.optString(jsonData, "imageLocalResourceId");
                    conversationCreate.mode = StringUtils.getNoneNullString(StringUtils.optString(jsonData, "mode"));
                    extra = StringUtils.getNoneNullString(StringUtils.optString(jsonData, "extra"));


                }

                //判断参数是否合法
                if ((!conversationCreate.mode.equalsIgnoreCase(Mode.SHARE.value()) && !conversationCreate.mode.equalsIgnoreCase(Mode.TALK.value()))
                        || (conversationCreate.mode.equalsIgnoreCase(Mode.SHARE.value()) && (TextUtils.isEmpty(conversationCreate.title) || TextUtils.isEmpty(conversationCreate.openUrl)))
                        ) {
                    // The mode must be share or talk; share additionally needs a topic title and
                    // openUrl, talk needs neither. For example, mode "share" with an empty openUrl
                    // fails with code -1, while mode "talk" with no topic passes.
                    IMExceptionUtil.imPluginException("创建会话(插件)", jsonData);
                    sendErrCallBack(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));

                    return true;
                }

                eventTriggered("20000_05_01", AnalysisUtil.EventType.EVENT_TYPE_COUNT, conversationCreate.title, extra);

                // The chooser is needed when either imUserId or name is empty, so a talkTo object
                // with an id but no name still opens the chooser.
                if (TextUtils.isEmpty(conversationCreate.imUserId) || TextUtils.isEmpty(conversationCreate.name)) {

                    conversationCreate.needChooseUser = true;

                } else {
                    conversationCreate.needChooseUser = false;
                }

                // The local id is resolved to a path by CameraLauncher; if a file exists there,
                // the content is marked as web plus image, otherwise as web only.
                if (FileUtil.isFileExists(CameraLauncher.localIdToPath(conversationCreate.localResourceId))) {
                    conversationCreate.contentType = YzsContentType.WEB_AND_IMAGE.value();
                } else {
                    conversationCreate.contentType = YzsContentType.WEB.value();
                }

                //判断是否需要选择用户
                if (conversationCreate.needChooseUser) {
                    // The request is parked in the field before the chooser opens because
                    // chListener reads it when a contact is picked; releaseSource runs before init
                    // so that state from an earlier chooser session is discarded before this
                    // listener is registered.
                    this.conversationCreate = conversationCreate;
                    CHHelper.releaseSource();
                    CHHelper.init(cordova.getActivity(), chParam, chListener);
                    CHHelper.jumpToChoose();
                } else {
                    //不需要选择用户，直接判断模式
                    shareOrTalk((SoftBaseActivity) cordova.getActivity(), conversationCreate);
                }

                // Success means the chooser was opened or the share or talk step was started; the
                // chooser's later outcome is not reported back to the caller.
                sendSuccessCallBack(callbackContext, 0, "");
            } catch (Exception e) {

                IMExceptionUtil.imPluginException("创建会话(插件)", e.getMessage(), jsonData);

                if (callbackContext != null) {
                    callbackContext.error(e.toString());
                }
            }
            return true;
        } else if (action.equalsIgnoreCase("topic")) {
            // The topic action checks its required fields in a fixed order and reports only the
            // first one missing: title gives -1, businessId gives -2, openUrl gives -3. A request
            // lacking both title and openUrl therefore gets -1 only.
            JSONObject jsonData = args.optJSONObject(0);
            try {

                String title = "";
                String description = "";
                String openUrl = "";
                String iconUrl = "";
                String businessId = "";
                String appCode = "";
                if (jsonData != null) {

                    businessId = StringUtils.getNoneNullString(StringUtils.optString(jsonData, "businessId"));

                    JSONObject jsonTopic = jsonData.optJSONObject("topic");
                    if (jsonTopic != null) {
                        title = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "title"));
                        description = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "description"));
                        openUrl = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "openUrl"));
                        iconUrl = StringUtils.getNoneNullString(StringUtils.optString(jsonTopic, "iconUrl"));
                    }
                    appCode = jsonData.optString("appCode", "20000");
                }

                if (TextUtils.isEmpty(title)) {
                    sendErrCallBack(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_not_allowed_empty, "title"));
                    return true;
                }


                if (TextUtils.isEmpty(businessId)) {
                    sendErrCallBack(callbackContext, -2, cordova.getActivity().getString(R.string.plugin_not_allowed_empty, "businessId"));
                    return true;
                }


                if (TextUtils.isEmpty(openUrl)) {
                    sendErrCallBack(callbackContext, -3, cordova.getActivity().getString(R.string.plugin_not_allowed_empty, "openUrl"));
                    return true;
                }


                // The host activity is cast to WebAppActivity; if it is any other type, the cast
                // throws and the catch below returns the exception text as the error.
                Topic topic = new Topic(businessId, title, description, openUrl, iconUrl, appCode);

                ((WebAppActivity) cordova.getActivity()).topic(topic);
                sendSuccessCallBack(callbackContext, 0, "");
            } catch (Exception e) {
                if (callbackContext != null) {
                    callbackContext.error(e.toString());
                }
            }
            return true;
        } else {
            // Returning false here lets Cordova treat any other action name as unknown.
            return false;
        }
    }

    /**
     * 转发弹框或者发起聊天
     *
     * @param backActivity
     * @param conversationCreate
     */
    public static void shareOrTalk(SoftBaseActivity backActivity, ConversationCreate conversationCreate) {
        if (backActivity == null || backActivity.isFinishing()) {
            return;
        }
        //判断模式
        if (Mode.SHARE.value().equalsIgnoreCase(conversationCreate.mode)) {
            //Do 转发
            SoftBaseActivity softBaseActivity = (SoftBaseActivity) MyActivityManager.getActivityManager().getTopActivity();
            // In share mode the dialog goes to whichever activity MyActivityManager reports as
            // top, which can differ from backActivity, and nothing happens if that activity is
            // missing or finishing.
            if (softBaseActivity == null || softBaseActivity.isFinishing()) {
                return;
            }
            softBaseActivity.showImShareDialog(conversationCreate);
        } else if (Mode.TALK.value().equalsIgnoreCase(conversationCreate.mode)) {
            //Do 发起聊天

            //发送私聊消息
            ImHelper.sendMultipleMessage(conversationCreate);

            // goBack runs only when the chooser was used, before the conversation screen is
            // started from backActivity with the chat type already stored in the request.
            if (conversationCreate.needChooseUser) {
                CHHelper.goBack();
            }
            // A mode matching neither value falls through both branches and does nothing; execute
            // has already rejected such modes on its path.
            ImHelper.startConversationActivity(backActivity, conversationCreate.imUserId, conversationCreate.name, conversationCreate.chatType);
        }
    }

    /**
     * 统计项
     *
     * @param eventId
     */
    private void eventTriggered(String eventId, AnalysisUtil.EventType eventType, String topic, String extra) {
        // Outside a WebAppActivity the event is sent at once with an empty params object; inside
        // one, the page title and URL are read on the UI thread and the event is sent from there,
        // after this method has returned.
        final JSONObject params = new JSONObject();
        final Activity activity = cordova.getActivity();
        if (activity != null && activity instanceof WebAppActivity) {
            final WebAppActivity webActivity = (WebAppActivity) activity;
            webActivity.runOnUiThread(() -> {
                // The title comes from the activity's left label, and the URL is whatever page the
                // web activity currently shows.
                String title = webActivity.getLeftLableText();
                String url = webActivity.getCurrentUrl();
                try {
                    params.put("title", title);
                    params.put("url", url);
                    params.put("topic", topic);
                    params.put("extra", extra);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AnalysisUtil.eventTriggered(eventId, eventType, params);
            });
        } else {
            AnalysisUtil.eventTriggered(eventId, eventType, params);
        }
    }

    /**
     * Does nothing when callbackContext is null; a JSON failure propagates to the caller's catch
     * block, which then reports the exception text instead.
     */
    private void sendErrCallBack(CallbackContext callbackContext, int code, String msg) throws Exception {
        if (callbackContext != null) {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("message", msg);
            callbackContext.error(json);
        }
    }

    /**
     * Mirrors sendErrCallBack but reports through success; callers pass code 0 and an empty
     * message.
     */
    private void sendSuccessCallBack(CallbackContext callbackContext, int code, String msg) throws Exception {
        if (callbackContext != null) {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("message", msg);
            callbackContext.success(json);
        }
    }

    /**
     * Carries a topic from this plugin to WebAppActivity.topic and can be sent through a Parcel.
     * Its fields default to empty strings, with appCode defaulting to "20000".
     */
    public static class Topic implements Parcelable {

        public String title = "";
        public String description = "";
        public String openUrl = "";
        public String iconUrl = "";
        public String businessId = "";
        public String appCode = "20000";

        public Topic() {

        }

        /**
         * Arguments are stored as given; execute supplies non-empty title, businessId and openUrl
         * and may pass empty description or iconUrl.
         */
        public Topic(String businessId, String title, String description, String openUrl, String iconUrl, String appCode) {
            this.businessId = businessId;
            this.title = title;
            this.description = description;
            this.openUrl = openUrl;
            this.iconUrl = iconUrl;
            this.appCode = appCode;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the flag value is zero.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order: businessId, title, description, openUrl,
            // iconUrl, appCode; createFromParcel must read them in exactly this order, so a new
            // field has to be added in both places at the same position.
            dest.writeString(businessId);
            dest.writeString(title);
            dest.writeString(description);
            dest.writeString(openUrl);
            dest.writeString(iconUrl);
            dest.writeString(appCode);
        }

        /**
         * Android locates this field by its name CREATOR when rebuilding a Topic from a Parcel.
         */
        public static Creator<Topic> CREATOR = new Creator<Topic>() {
            @Override
            public Topic[] newArray(int size) {
                return new Topic[size];
            }

            @Override
            public Topic createFromParcel(Parcel source) {
                // The no-argument constructor sets the defaults, which are then overwritten by
                // values read in the same order as writeToParcel.
                Topic topic = new Topic();
                topic.businessId = source.readString();
                topic.title = source.readString();
                topic.description = source.readString();
                topic.openUrl = source.readString();
                topic.iconUrl = source.readString();
                topic.appCode = source.readString();
                return topic;
            }
        };
    }
}
