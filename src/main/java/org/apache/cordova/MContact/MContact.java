/*
 * Exposes two actions to web code as a Cordova plugin. "openContactDetail" parses a user id and an
 * optional topic from the first argument on a background thread, then opens a contact detail
 * screen, or answers with an error object when the id is empty. "chooseContact" configures
 * CHHelper with the PLUGIN_CHOOSE preset plus a limit and a tip, resets the session and starts the
 * chooser. Its listener reports the selected contacts as JSON when the chooser finishes or is
 * cancelled, and a cancel reports an empty array. Success replies are shaped as {code, message,
 * data?}.
 */
package org.apache.cordova.MContact;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.contact.activity.ContactDetailV3Activity;
import com.zalrevio.mobileplatform.contact.entity.CHListener;
import com.zalrevio.mobileplatform.contact.entity.CHParam;
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TypeContact;
import com.zalrevio.mobileplatform.im.entity.ConversationCreate;
import com.zalrevio.util.ListUtil;
import com.zalrevio.weizhushou.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MContact extends CordovaPlugin {
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {
        // Actions are matched ignoring case; returning true tells Cordova the action was handled,
        // and unknown actions return false.
        if(action.equalsIgnoreCase("openContactDetail")){
            // Parsing and the activity launch run on Cordova's thread pool, not the calling
            // thread.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConversationCreate createBuilder = new ConversationCreate();
                        JSONObject optJSONObject = args.optJSONObject(0);
                        if(optJSONObject != null) {
                            JSONObject topicObject = optJSONObject.optJSONObject("topic");
                            if (topicObject != null) {
                                // Each topic field is passed through getNoneNullString before it
                                // is stored on the conversation object.
                                createBuilder.title = StringUtils.getNoneNullString(StringUtils.optString(topicObject, "title"));
                                createBuilder.description = StringUtils.getNoneNullString(StringUtils.optString(topicObject, "description"));
                                createBuilder.openUrl = StringUtils.getNoneNullString(StringUtils.optString(topicObject, "openUrl"));
                                createBuilder.iconUrl = StringUtils.getNoneNullString(StringUtils.optString(topicObject, "iconUrl"));
                            }
                            createBuilder.userId = StringUtils.getNoneNullString(StringUtils.optString(optJSONObject, "userId"));
                        }
                        // A missing first argument leaves userId unset, and an empty id answers
                        // with code -1 and the localized parameter-error text.
                        if (TextUtils.isEmpty(createBuilder.userId)) {
                            sendErrCallBack(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                        } else {
                            // Success is sent before the activity starts, so the reply does not
                            // reflect whether the launch worked.
                            sendSuccessCallBack(callbackContext, 0, "success");
                            Intent intent = new Intent(cordova.getActivity(), ContactDetailV3Activity.class);
                            intent.putExtra("openContactDetailByPlugin", true);
                            intent.putExtra("conversationCreate", createBuilder);
                            cordova.getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Any exception, including JSON failures in the reply helpers, is returned
                        // as an error string.
                        if (callbackContext != null) {
                            callbackContext.error(e.toString());
                        }
                    }
                }
            });
            return true;
        }else if (action.equalsIgnoreCase("chooseContact")) {
            try {
                JSONObject jsonObject = args.optJSONObject(0);
                // max defaults to 0, which CHHelper treats as no limit.
                int max=0;
                String limitTip="";
                if(jsonObject != null){
                    max=jsonObject.optInt("max",0);
                    // The JSON key is "limitTips"; an empty value falls back to the default
                    // localized limit text.
                    limitTip=StringUtils.getNoneNullString(StringUtils.optString(jsonObject,"limitTips"));
                }
                if(TextUtils.isEmpty(limitTip)){
                    limitTip=cordova.getActivity().getString(R.string.plugin_user_count_limit);
                }
                CHParam param= CHHelper.createCHParam(CH_TYPE.PLUGIN_CHOOSE);
                param.setMax(max);
                param.setLimitTip(limitTip);
                CHListener chListener = new CHListener() {
                    @Override
                    public boolean onSelect(TypeContact typeContact) {
                        // Returning false lets CHHelper go on with its normal add, remove or
                        // go-back handling.
                        return false;
                    }
                    @Override
                    public void onCancel() {
                        try {
                            // Cancel clears the selection first, so the array sent back is empty;
                            // clearContacts also notifies observers.
                            CHHelper.clearContacts();
                            JSONArray chooseArray = generateChooseArray();
                            sendSuccessCallBack(callbackContext, 0, "success", chooseArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFinish() {
                        try {
                            // Finish reports the selection as it stands and leaves it in place
                            // until the next releaseSource.
                            JSONArray chooseArray = generateChooseArray();
                            sendSuccessCallBack(callbackContext, 0, "success", chooseArray);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // releaseSource runs before init so the previous session's selection, listener and
                // back activity do not carry into this one.
                CHHelper.releaseSource();
                CHHelper.init(cordova.getActivity(),param,chListener);
                // If the activity is finishing, no chooser starts and this callback gets no
                // answer.
                CHHelper.jumpToChoose();
            } catch (Exception e) {
                if (callbackContext != null) {
                    callbackContext.error(e.getMessage());
                }
            }
            return true;
        } else {
            return false;
        }

    }


    /**
     * 发送失败返回
     *
     * @throws Exception
     */
    private void sendErrCallBack(CallbackContext callbackContext, int code, String message) throws Exception {
        // The error payload is a {code, message} object sent through callbackContext.error.
        if (callbackContext != null) {
            JSONObject errJsonObject = new JSONObject();
            errJsonObject.put("code", code);
            errJsonObject.put("message", message);
            callbackContext.error(errJsonObject);
        }
    }

    /**
     * 发送成功返回
     *
     * @throws Exception
     */
    private void sendSuccessCallBack(CallbackContext callbackContext, int code, String message) throws Exception {
        sendSuccessCallBack(callbackContext, code, message, null);
    }

    /**
     * 发送成功返回
     *
     * @throws Exception
     */
    private void sendSuccessCallBack(CallbackContext callbackContext, int code, String message, JSONArray data) throws Exception {
        if (callbackContext != null) {
            JSONObject successJsonObject = new JSONObject();
            successJsonObject.put("code", code);
            successJsonObject.put("message", message);
            // The data key is added only when an array is given, so openContactDetail's success
            // reply has no data.
            if (data != null)
                successJsonObject.put("data", data);
            callbackContext.success(successJsonObject);
        }
    }

    /**
     * 生成成员JSONArray （包含 姓名、头像、userId、wzsUserId、imUserId）
     */
    private JSONArray generateChooseArray() {
        // Each non-null entry, non-person entries included, becomes an object with five fields in
        // selection order; a JSON error leaves that item partly filled, but it is still added.
        JSONArray jsonArray = new JSONArray();
        if (!ListUtil.isEmpty(CHHelper.getContact())) {
            for (int i = 0; i < CHHelper.getContact().size(); i++) {
                SubContact subContact = CHHelper.getContact().get(i);
                if (subContact != null) {
                    JSONObject item = new JSONObject();
                    try {
                        item.put("name", subContact.getName());
                        item.put("avatar", subContact.getAvatar());
                        item.put("userId", subContact.getUserId());
                        item.put("wzsUserId", subContact.getWzsUserId());
                        item.put("imUserId", subContact.getImUserId());
                    } catch (JSONException e) {
                    }
                    jsonArray.put(item);
                }
            }
        }
        return jsonArray;
    }
}
