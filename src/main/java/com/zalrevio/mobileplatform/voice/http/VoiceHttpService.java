/*
 * Sends a voice-search keyword to the server and turns the reply into entries in the static
 * VSCollection lists that the rest of the voice screen reads. search puts the access token in the
 * request parameters, encrypts a JSON body holding the keyword and group id, and posts it through
 * NewHttpUtil. On a usable reply, parseSearch chooses the parsers by SearchType. Either way, the
 * handler gets a message after any parsing is done. The parsers write straight into VSCollection,
 * so whoever handles the message reads its results from there.
 */
package com.zalrevio.mobileplatform.voice.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.contact.entity.BelongDept;
import com.zalrevio.mobileplatform.contact.entity.ItemType;
import com.zalrevio.mobileplatform.share.util.ShareType;
import com.zalrevio.mobileplatform.voice.entity.FenCiType;
import com.zalrevio.mobileplatform.voice.entity.SearchType;
import com.zalrevio.mobileplatform.voice.entity.VSApp;
import com.zalrevio.mobileplatform.voice.entity.VSBase;
import com.zalrevio.mobileplatform.voice.entity.VSCollection;
import com.zalrevio.mobileplatform.voice.entity.VSContact;
import com.zalrevio.mobileplatform.voice.entity.VSType;
import com.zalrevio.mobileplatform.workbench.entity.GridType;
import com.zalrevio.util.ListUtil;

import java.util.ArrayList;

import org.apache.cordova.PluginUtils;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceHttpService {
    /**
     * Convenience overload with an empty group id and SearchType.ALL, so the reply fills the
     * fenci, server-contact and app lists instead of the single-group list.
     */
    public static boolean search(final Context context, final Handler handler, final String searchKey) {
        return search(context, handler, searchKey, "", SearchType.ALL);
    }

    /**
     * The returned boolean is whatever NewHttpUtil.post reports; search results arrive later on
     * the handler, not through the return value.
     */
    public static boolean search(final Context context, final Handler handler, final String searchKey
            , final String groupId, final SearchType searchType) {
        RequestParams params = new RequestParams();
        // The token travels as a plain request parameter, outside the encrypted body.
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

        StringEntity request = null;
        try {
            // The body starts from the common fields of NewHttpUtil.defaultPost, adds keyword and
            // group_id, and is encrypted as a whole with MysoftAesCrypt before being wrapped as a
            // UTF-8 entity.
            JSONObject defaultJsonObject = NewHttpUtil.defaultPost();
            defaultJsonObject.put("keyword", searchKey);
            defaultJsonObject.put("group_id", groupId);
            String postJson = MysoftAesCrypt.encrypt(defaultJsonObject.toString());
            request = new StringEntity(postJson, "utf-8");
        } catch (Exception e) {

        }

        // If building the body threw, the exception is dropped and the post still goes out with
        // request left null.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/voice-search"), params, request, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Parsing happens only for status 200 with a non-empty body that
                // preProcessResponse marks as HTTP_ERROR_OK; otherwise VSCollection is left as it
                // was, but the handler is still notified.
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(responseString);
                    if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        parseSearch(response.jsonObject, searchType);
                    }
                }
                // The message goes out after parseSearch returns, so the receiver can read
                // VSCollection at once; arg1 carries the search type, so it knows which lists were
                // touched.
                Message message = handler.obtainMessage();
                message.what   = 291;
                message.arg1   = searchType.value();
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure sends the same what and arg1 as success, so the receiver cannot tell a
                // failed request from an empty result by the message alone.
                Message message = handler.obtainMessage();
                message.what   = 291;
                message.arg1   = searchType.value();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Stores the "fenci" object in VSCollection and appends the "item" text of each entry whose
     * "ne" equals FenCiType.PER to the fenCiPer list. The list is only appended to here, never
     * cleared.
     */
    private static void parseSearchFenCi(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject fenci = jsonObject.optJSONObject("fenci");
            // Set before the null check, so a reply without "fenci" replaces any earlier object
            // with null.
            VSCollection.setFenCiObj(fenci);
            if (fenci != null) {
                JSONArray items = fenci.optJSONArray("items");
                if (!PluginUtils.isJsonArrayEmpty(items)) {
                    String ne = "";
                    for (int index = 0; index < items.length(); index++) {
                        JSONObject item = items.optJSONObject(index);
                        if (item == null) continue;
                        ne = StringUtils.getNoneNullString(item.optString("ne"));
                        if (FenCiType.PER.value().equals(ne)) {
                            VSCollection.getFenCiPer().add(StringUtils.getNoneNullString(item.optString("item")));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each element of "contacts" is one group; its records become VSContact objects that all share
     * the group's id, org id, name and total count. With isSingle, each non-empty group replaces
     * the single-group list, so with several groups only the last non-empty one remains. Otherwise
     * each group is appended as its own list to serverContact. Example: groups with 3 records and
     * 0 records add one list of 3 in ALL mode.
     */
    private static void parseSearchContact(JSONObject jsonObject, boolean isSingle) {
        if (jsonObject != null) {
            JSONArray contacts = jsonObject.optJSONArray("contacts");
            if (!PluginUtils.isJsonArrayEmpty(contacts)) {
                for (int index = 0; index < contacts.length(); index++) {
                    JSONObject group = contacts.optJSONObject(index);
                    if (group == null) continue;
                    ArrayList<VSBase> datArr = new ArrayList<>();
                    String groupId = StringUtils.getNoneNullString(group.optString("group_id", ""));
                    String orgId = StringUtils.getNoneNullString(group.optString("org_id", ""));
                    String groupName = StringUtils.getNoneNullString(group.optString("group_name", ""));
                    // optInt gives 0 when total_count is missing.
                    int totalCount = group.optInt("total_count");

                    JSONArray records = group.optJSONArray("records");
                    if (!PluginUtils.isJsonArrayEmpty(records)) {
                        for (int rIndex = 0; rIndex < records.length(); rIndex++) {
                            JSONObject record = records.optJSONObject(rIndex);
                            if (record == null) continue;
                            VSContact contact = new VSContact();
                            contact.setGroupId(groupId);
                            contact.setGroupName(groupName);
                            contact.setGroupType(VSType.CONTACT.value());
                            contact.setTotalCount(totalCount);
                            contact.setOrgId(orgId);
                            contact.setName(StringUtils.getNoneNullString(record.optString("name", "")));
                            contact.setPhone(StringUtils.getNoneNullString(record.optString("phone", "")));
                            // phone keeps the value as received, while callPhone holds that value
                            // after MysoftAesCrypt.decrypt.
                            contact.setCallPhone(MysoftAesCrypt.decrypt(StringUtils.getNoneNullString(record.optString("phone", ""))));
                            contact.setId(StringUtils.getNoneNullString(record.optString("id", "")));
                            contact.setOrgUserId(StringUtils.getNoneNullString(record.optString("org_user_id", "")));
                            contact.setWzsUserId(StringUtils.getNoneNullString(record.optString("wzs_user_id", "")));
                            contact.setAvatar(StringUtils.getNoneNullString(record.optString("avatar", "")));
                            contact.setDept(StringUtils.getNoneNullString(record.optString("dept", "")));

                            JSONObject im = record.optJSONObject("im");
                            if (im != null) {
                                contact.setImUserId(StringUtils.getNoneNullString(im.optString("im_user_id", "")));
                            }

                            // Every contact built here is tagged as a server contact.
                            contact.setContactType(ItemType.SERVER_CONTACT.value());

                            JSONArray belongDepts = record.optJSONArray("belong_dept");
                            if (!PluginUtils.isJsonArrayEmpty(belongDepts)) {
                                for (int dIndex = 0; dIndex < belongDepts.length(); dIndex++) {
                                    JSONObject dept = belongDepts.optJSONObject(dIndex);
                                    if (dept == null) continue;
                                    BelongDept belongDept = new BelongDept();
                                    belongDept.hierarchyCode = dept.optString("yzs_order_hierarchy_code", "");
                                    belongDept.deptName = dept.optString("dept_name", "");
                                    // Departments without a hierarchy code are skipped even if
                                    // they carry a name.
                                    if (!TextUtils.isEmpty(belongDept.hierarchyCode)) {
                                        contact.getBelongDept().add(belongDept);
                                    }
                                }
                            }
                            datArr.add(contact);
                        }
                    }

                    // A group whose records were all missing or null leaves the lists untouched;
                    // in single mode the previous single group then stays.
                    if (!ListUtil.isEmpty(datArr)) {
                        if (isSingle) {
                            VSCollection.getSingeGroup().clear();
                            VSCollection.getSingeGroup().addAll(datArr);
                        } else {
                            VSCollection.getServerContact().add(datArr);
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds VSApp entries group by group like parseSearchContact, with the same single versus
     * appended handling. App identity fields (code, name, type, logo, share type, secret, native
     * info) are read from the group object, so every record in one group shares them. Only title,
     * description, open_url and icon come from each record.
     */
    private static void parseSearchApp(JSONObject jsonObject, boolean isSingle) {
        if (jsonObject != null) {
            JSONArray apps = jsonObject.optJSONArray("apps");
            if (!PluginUtils.isJsonArrayEmpty(apps)) {
                for (int index = 0; index < apps.length(); index++) {
                    JSONObject group = apps.optJSONObject(index);
                    if (group == null) continue;
                    ArrayList<VSBase> datArr = new ArrayList<>();
                    String groupId = StringUtils.getNoneNullString(group.optString("group_id", ""));
                    String groupName = StringUtils.getNoneNullString(group.optString("group_name", ""));
                    int totalCount = group.optInt("total_count");

                    JSONArray records = group.optJSONArray("records");
                    if (!PluginUtils.isJsonArrayEmpty(records)) {
                        for (int rIndex = 0; rIndex < records.length(); rIndex++) {
                            JSONObject record = records.optJSONObject(rIndex);
                            if (record == null) continue;
                            VSApp app = new VSApp();
                            app.setGroupId(groupId);
                            app.setGroupName(groupName);
                            app.setGroupType(VSType.APP.value());
                            app.setTotalCount(totalCount);
                            // app_code is read as an int and turned into text, so a missing code
                            // becomes "0".
                            app.setAppCode("" + group.optInt("app_code"));
                            app.setAppName(StringUtils.getNoneNullString(group.optString("app_name")));
                            // A missing app_type counts as an H5 app, and a missing share_type as
                            // LIMIT.
                            app.setAppType(group.optInt("app_type", GridType.H5_APP.value()));
                            app.setAppLogoUrl(StringUtils.getNoneNullString(group.optString("app_logo_url")));
                            app.setShareType(group.optInt("share_type", ShareType.LIMIT.value()));
                            app.setAppSecret(StringUtils.getNoneNullString(group.optString("app_secret")));

                            app.setTitle(StringUtils.getNoneNullString(record.optString("title")));
                            app.setDescription(StringUtils.getNoneNullString(record.optString("description")));
                            app.setOpenUrl(StringUtils.getNoneNullString(record.optString("open_url")));
                            app.setIcon(StringUtils.getNoneNullString(record.optString("icon")));

                            // The "native" block on the group is consulted only for native apps;
                            // other types keep their default bundle, scheme and store fields.
                            if (app.getAppType() == GridType.NATIVE_APP.value()) {
                                JSONObject native_ = group.optJSONObject("native");
                                if (native_ != null) {
                                    app.setBundleId(StringUtils.getNoneNullString(native_.optString("bundle_id")));
                                    app.setScheme(StringUtils.getNoneNullString(native_.optString("scheme")));
                                    app.setAppStoreUrl(StringUtils.getNoneNullString(native_.optString("app_store_url")));
                                }
                            }

                            datArr.add(app);
                        }
                    }

                    if (!ListUtil.isEmpty(datArr)) {
                        if (isSingle) {
                            VSCollection.getSingeGroup().clear();
                            VSCollection.getSingeGroup().addAll(datArr);
                        } else {
                            VSCollection.getAppResult().add(datArr);
                        }
                    }
                }
            }
        }
    }


    /**
     * SERVER_CONTACT and APP searches refill only the single-group list. ALL parses fenci first
     * and then appends to serverContact and appResult. Any other SearchType parses nothing, though
     * the handler is still notified.
     */
    private static void parseSearch(JSONObject jsonObject, final SearchType searchType) {
        if (searchType == SearchType.SERVER_CONTACT) {
            parseSearchContact(jsonObject, true);
        } else if (searchType == SearchType.APP) {
            parseSearchApp(jsonObject, true);
        } else if (searchType == SearchType.ALL) {
            parseSearchFenCi(jsonObject);
            parseSearchContact(jsonObject, false);
            parseSearchApp(jsonObject, false);
        }
    }
}
