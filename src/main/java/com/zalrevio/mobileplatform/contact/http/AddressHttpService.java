/*
 * Sends encrypted address-book requests to the server and turns the JSON replies into contact
 * entities, which are either stored in shared holders (MySoftDataManager, AddressUtil) or handed
 * back through a caller's Handler or HttpCallBack. Every request method builds its body from
 * NewHttpUtil.defaultPost(), adds its own fields, AES-encrypts the text with MysoftAesCrypt and
 * posts it, with the access token sent as a separate request parameter. Each response handler runs
 * preProcessResponse and, on an OK result, passes the unwrapped JSON to the matching parse method,
 * which reports through Handler message codes or a boolean. getLeafNode and getParent turn a flat
 * department list into root-first department chains. The root address reply and the auth settings
 * are also written to per-user or per-tenant JSON files, and the auth settings are read back from
 * that file before each network call.
 */
package com.zalrevio.mobileplatform.contact.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.MyExtendsKt;
import com.hyphenate.easeui.utils.PinYinUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.ImUserInfo;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.contact.entity.BaseContact;
import com.zalrevio.mobileplatform.contact.entity.BelongDept;
import com.zalrevio.mobileplatform.contact.entity.ContactDetails;
import com.zalrevio.mobileplatform.contact.entity.CustomField;
import com.zalrevio.mobileplatform.contact.entity.SubContact;
import com.zalrevio.mobileplatform.contact.entity.TenantRootAddress;
import com.zalrevio.mobileplatform.contact.util.AddressUtil;
import com.zalrevio.mobileplatform.im.util.ImUserProviderUtil;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.UriCodecUtil;
import com.zalrevio.weizhushou.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.cordova.PluginUtils;
import org.apache.http.Header;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressHttpService {
    public static final String TAG = "AddressHttpService";
    /**
     * Values sent as the "type" field of the favorite requests; parseFavorite stores its result in
     * the recent list only when the type equals 1, and any other value, not just 2, goes to the
     * collect list.
     */
    public static final int FAVORITE_TYPE_RECENTLY = 1;
    public static final int FAVORITE_TYPE_COLLECT = 2;


    /**
     * 获得租户根节点下的群通讯录
     *
     * @param handler
     * @param adRange
     * @return
     */
    public static Boolean getRootAddress(final Context context, final Handler handler, final int adRange) {
        // The access token goes as a plain request parameter while every other field travels
        // inside the encrypted body; all request methods in this class use this same split.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        // Any exception from building, encrypting or wrapping the body is caught here, and entity
        // then reaches post as null.
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost();
            jsonObject.put("address_range", adRange);
            String encodeStirng = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(encodeStirng, "utf-8");
        } catch (Exception e) {
        }
        // The return value is whatever NewHttpUtil's post returns; the parse result arrives later
        // through the handler: 1 after a parse, 4 for a null payload or empty address array, 3
        // when parsing throws, 2 for a server error result or a transport failure.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-root-address"), params, entity, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, final String responseString) {
                // A non-200 status or an empty body reaching onSuccess sends no message to the
                // handler.
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    final NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
                    LogUtil.i(TAG, responseString);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // Parsing runs on the callback before the cache thread starts, so
                        // MySoftDataManager already holds the new tenant list when the file write
                        // begins.
                        parseRootAddress(handler, baseResponse.jsonObject);

                        //写入缓存
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The cache path starts with the stored wzs_user_id, so each
                                // signed-in user gets a separate addressbook/root-address.json
                                // under app storage.
                                String wzs_user_id = (String) SpfUtil.getValue("wzs_user_id", "");
                                try {
                                    // The file holds the unwrapped jsonObject, the same shape
                                    // parseRootAddress reads, and the write runs on a plain
                                    // background thread so file IO stays off the response
                                    // callback.
                                    FileUtil.writeFileInStorage(context, wzs_user_id + "/addressbook/root-address.json", baseResponse.jsonObject.toString().getBytes("utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // A non-OK server result sends 2 and leaves the tenant list in
                        // MySoftDataManager unchanged.
                        handler.sendEmptyMessage(2);
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Rebuilds the tenant list from scratch and replaces the one in MySoftDataManager on a null
     * payload, an empty address array or a completed parse; when an exception is thrown, the
     * previous list stays and 3 is sent instead.
     */
    public static void parseRootAddress(Handler handler, JSONObject rootObject) {
        ArrayList<TenantRootAddress> rootAddresses = new ArrayList<TenantRootAddress>();
        // A null object and an empty address array both store an empty list and send 4, which
        // keeps them apart from a completed parse (1) and a thrown exception (3).
        if (rootObject == null) {
            MySoftDataManager.getInstance().setTenantRootAddress(rootAddresses);
            handler.sendEmptyMessage(4);
            return;
        }
        try {
            JSONArray address = rootObject.optJSONArray("address");
            if (PluginUtils.isJsonArrayEmpty(address)) {
                MySoftDataManager.getInstance().setTenantRootAddress(rootAddresses);
                handler.sendEmptyMessage(4);
                return;
            }
            LogUtil.i(TAG, "租户个数:" + address.length());
            for (int i = 0; i < address.length(); i++) {
                // Array entries that are not JSON objects are skipped instead of failing the whole
                // parse; the same rule applies to the org entries below.
                JSONObject tenantObj = address.optJSONObject(i);
                if (tenantObj != null) {
                    TenantRootAddress rootAddress = new TenantRootAddress();
                    rootAddress.setTenantId(StringUtils.optString(tenantObj, "tenant_id"));
                    rootAddress.setOrgId(StringUtils.optString(tenantObj, "org_id"));
                    // contacts collects every department of this tenant, including the root and
                    // the final ones, and becomes the organization list that getParent searches.
                    List<BaseContact> contacts = new ArrayList<>();
                    JSONArray organizationArray = tenantObj.optJSONArray("org");
                    if (!PluginUtils.isJsonArrayEmpty(organizationArray)) {
                        LogUtil.i(TAG, "节点个数:" + organizationArray.length());
                        for (int j = 0; j < organizationArray.length(); j++) {
                            JSONObject organizationObj = organizationArray.optJSONObject(j);
                            if (organizationObj != null) {
                                BaseContact baseContact = new BaseContact();
                                baseContact.setName(StringUtils.optString(organizationObj, "name"));
                                baseContact.setId(StringUtils.optString(organizationObj, "id"));
                                baseContact.setPid(StringUtils.optString(organizationObj, "pid"));
                                // is_final_dept defaults to false when the field is missing, so
                                // such entries only become final through the leaf fallback below.
                                baseContact.setFinalDept(organizationObj.optBoolean("is_final_dept", false));
                                if (baseContact.isFinalDept()) {
                                    rootAddress.getFinalDeptList().add(baseContact);
                                }
                                // The first department with an empty pid becomes the root; later
                                // parentless entries stay in contacts but do not replace it.
                                if (rootAddress.getRoot() == null && TextUtils.isEmpty(baseContact.getPid())) {
                                    rootAddress.setRoot(baseContact);
                                }
                                contacts.add(baseContact);
                            }
                        }
                        //没有标记最终部门时，取叶子节点
                        if (ListUtil.isEmpty(rootAddress.getFinalDeptList())) {
                            // Fallback when no entry is flagged final: departments that no other
                            // entry names as parent become the final list. Example: A(id 1), B(id
                            // 2, pid 1), C(id 3, pid 1) gives final departments B and C.
                            List<BaseContact> lastLeaf = getLeafNode(contacts);
                            if (!ListUtil.isEmpty(lastLeaf)) {
                                rootAddress.getFinalDeptList().addAll(lastLeaf);
                            }
                        }
                    }
                    // The organization is set even when the org array is missing, so
                    // getOrganization then yields an empty list for this tenant.
                    rootAddress.setOrganization(contacts);

                    // For each final department, getParent collects its ancestors root-first and
                    // the department itself is appended, giving one chain per final department.
                    // Example: root R, D with pid R, final F with pid D produces [R, D, F] in
                    // getMyDepartment.
                    if (!ListUtil.isEmpty(rootAddress.getFinalDeptList()) && !ListUtil.isEmpty(rootAddress.getOrganization())) {
                        //获取我所在的部门列表集合
                        for (BaseContact baseContact : rootAddress.getFinalDeptList()) {
                            ArrayList<BaseContact> finalDeptList = new ArrayList<>();
                            getParent(finalDeptList, rootAddress.getOrganization(), baseContact.getPid());
                            finalDeptList.add(baseContact);
                            rootAddress.getMyDepartment().add(finalDeptList);
                        }
                    }
                    rootAddresses.add(rootAddress);
                }
            }
            // The list is stored only after every tenant has been processed, so a failing parse
            // does not leave a half-built list from this call in the manager.
            MySoftDataManager.getInstance().setTenantRootAddress(rootAddresses);
        } catch (Exception e) {
            // Any exception inside the loops sends 3 and returns before the success message 1.
            handler.sendEmptyMessage(3);
            return;
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * 递归查找我所在部门的上级部门
     * @param departmentList
     * @param organization
     * @param pid
     */
    public static void getParent(List<BaseContact> departmentList, List<BaseContact> organization, String pid) {
        // Recursion stops at a blank pid, which is how a root node is marked.
        if (StringUtils.isNull(pid)) {
            return;
        }
        // Recursing before adding puts ancestors root-first in departmentList. Every entry whose
        // id matches pid case-insensitively is followed, so duplicate ids in organization add
        // every match and its ancestors.
        for (BaseContact contact : organization) {
            if (!TextUtils.isEmpty(contact.getId()) && pid.equalsIgnoreCase(contact.getId())) {
                getParent(departmentList, organization, contact.getPid());
                departmentList.add(contact);
            }
        }
    }

    /**
     * Carries the result of one sub-address or user-count request to the Handler as the Message
     * obj; the caller receives the same instance on success and on every failure path.
     */
    public static class SubResponseData {
        public NewHttpUtil.BASE_RESPONSE baseResponse;
        /**
         * hierarchyCode stays an empty string unless parseSubAddress reads
         * yzs_order_hierarchy_code from a reply.
         */
        public String hierarchyCode = "";
        public String pid;
        public ArrayList<SubContact> subContacts;
        /**
         * Sub-address requests start this at 0; getUserNum starts it at -1, and -1 is also its
         * fallback when total_num is missing from the reply.
         */
        public int total_count = 0;
        public int page_index;
    }

    /**
     * 获取某个节点下的员工或者子部门
     *
     * @param handler
     * @param pid     组织架构ID
     */
    public static boolean getSubAddress(final Context context, final Handler handler, final String pid, final String orgId, final int page_index) {
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost();
            jsonObject.put("pid", pid);
            jsonObject.put("org_id", orgId);
            jsonObject.put("page_index", page_index);
            String encodeStirng = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(encodeStirng, "utf-8");
        } catch (Exception e) {
        }
        // The result object is built before posting so every callback path, including failures,
        // returns it with the requested pid and page_index, which lets the caller match a reply to
        // the page it asked for.
        final SubResponseData data = new SubResponseData();
        data.total_count = 0;
        data.pid = pid;
        data.page_index = page_index;
        data.subContacts = new ArrayList<>();
        // Handler codes carry data as obj: 16385 for a null payload or empty org array, 16386 when
        // parsing throws, 16387 after a parse, 16388 for a server error result, a non-200 or empty
        // reply, or a transport failure.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-sub-address"), params, entity, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
                    // baseResponse is stored before branching so a 16388 handler can read its
                    // type; on non-200, empty or transport-failure paths it stays null.
                    data.baseResponse = baseResponse;
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        parseSubAddress(handler, baseResponse.jsonObject, data);
                    } else {
                        handler.sendMessage(handler.obtainMessage(16388, data));
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(16388, data));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.sendMessage(handler.obtainMessage(16388, data));
            }
        });
    }

    /**
     * Fills subResponseData in place. total_count and hierarchyCode are read before the array
     * check, so a page with an empty org array still carries the server's total count and code.
     */
    public static void parseSubAddress(Handler handler, JSONObject addressObject, SubResponseData subResponseData) {
        if (addressObject == null) {
            handler.sendMessage(handler.obtainMessage(16385, subResponseData));
            return;
        }
        try {
            subResponseData.total_count = addressObject.optInt("total_count");
            subResponseData.hierarchyCode = addressObject.optString("yzs_order_hierarchy_code", "");
            JSONArray subAddress = addressObject.optJSONArray("org");
            if (PluginUtils.isJsonArrayEmpty(subAddress)) {
                handler.sendMessage(handler.obtainMessage(16385, subResponseData));
                return;
            }
            for (int i = 0; i < subAddress.length(); i++) {
                JSONObject subObj = subAddress.optJSONObject(i);
                if (subObj != null) {
                    SubContact subContact = new SubContact();
                    subContact.setId(StringUtils.optString(subObj, "id"));
                    subContact.setName(StringUtils.optString(subObj, "name"));
                    subContact.setPid(StringUtils.optString(subObj, "pid"));
                    subContact.setOrgId(StringUtils.optString(subObj, "org_id"));
                    subContact.setOrgUserId(StringUtils.optString(subObj, "org_user_id"));
                    // The full pinyin of the name is kept as a sort key, and its first character
                    // becomes the first letter; both are left unset when the pinyin is empty.
                    subContact.setFullPinYin(PinYinUtil.getInstance().getFullPinYin(subContact.getName()));
                    if (!StringUtils.isNull(subContact.getFullPinYin())) {
                        subContact.setFirstLetter(subContact.getFullPinYin().substring(0, 1));
                    }
                    // is_person defaults to false, so entries without the flag are parsed as
                    // departments with a hierarchy code and member count.
                    subContact.setPerson(subObj.optBoolean("is_person"));
                    if (subContact.isPerson()) {
                        String phoneNum = StringUtils.optString(subObj, "phone");
                        if (!StringUtils.isNull(phoneNum)) {
                            // Phone numbers arrive encrypted and are decrypted with
                            // MysoftAesCrypt, the same helper that encrypts request bodies; a
                            // missing phone becomes StringUtils.BLANK_STRING.
                            subContact.setPhone(StringUtils.getNoneNullString(MysoftAesCrypt.decrypt(phoneNum)));
                        } else {
                            subContact.setPhone(StringUtils.BLANK_STRING);
                        }
                        subContact.setWzsUserId(StringUtils.optString(subObj, "wzs_user_id"));
                        // For persons, userId is read from the same id field that setId used
                        // above.
                        subContact.setUserId(StringUtils.optString(subObj, "id"));
                        subContact.setAvatar(UriCodecUtil.dealUrl(StringUtils.optString(subObj, "avatar")));
                        JSONObject imObj = subObj.optJSONObject("im");
                        if (imObj != null) {
                            subContact.setImUserId(StringUtils.getNoneNullString(StringUtils.optString(imObj, "im_user_id")));
                        }
                        JSONArray dept = subObj.optJSONArray("belong_dept");
                        if (!PluginUtils.isJsonArrayEmpty(dept)) {
                            for (int k = 0; k < dept.length(); k++) {
                                JSONObject deptObject = dept.optJSONObject(k);
                                if (deptObject != null) {
                                    BelongDept belongDept = new BelongDept();
                                    belongDept.hierarchyCode = deptObject.optString("yzs_order_hierarchy_code", "");
                                    belongDept.deptName = deptObject.optString("dept_name", "");
                                    // Only departments that carry a hierarchy code are kept in
                                    // belongDept; entries without one are dropped while their
                                    // names are discarded.
                                    if (!TextUtils.isEmpty(belongDept.hierarchyCode)) {
                                        subContact.getBelongDept().add(belongDept);
                                    }
                                }
                            }
                        }
                    } else {
                        subContact.setHierarchyCode(subObj.optString("yzs_order_hierarchy_code", ""));
                        // count defaults to 0 when the field is missing.
                        subContact.setCount(subObj.optInt("count"));
                    }
                    subResponseData.subContacts.add(subContact);
                }
            }

        } catch (Exception e) {
            // A thrown exception sends 16386; contacts added before the failure remain in
            // subResponseData.subContacts.
            handler.sendMessage(handler.obtainMessage(16386, subResponseData));
            return;
        }
        handler.sendMessage(handler.obtainMessage(16387, subResponseData));
    }

    /**
     * 解析最近联系人或收藏联系人列表
     *
     * @param rootObject
     * @return
     */
    public static boolean parseFavorite(JSONObject rootObject, int favoriteType) {
        // Returns true and replaces the stored list even when rootObject is null or has no
        // contacts array, storing an empty list in that case; false is returned only when parsing
        // throws, and then neither stored list is changed.
        ArrayList<SubContact> subContacts = new ArrayList<>();
        try {
            if (rootObject != null) {
                JSONArray contactsArray = rootObject.optJSONArray("contacts");
                if (contactsArray != null) {
                    for (int i = 0; i < contactsArray.length(); i++) {
                        JSONObject contactObject = contactsArray.optJSONObject(i);
                        if (contactObject != null) {
                            SubContact subContact = new SubContact();
                            subContact.setName(StringUtils.optString(contactObject, "name"));
                            String phoneNum = StringUtils.optString(contactObject, "phone");
                            if (!StringUtils.isNull(phoneNum)) {
                                subContact.setPhone(StringUtils.getNoneNullString(MysoftAesCrypt.decrypt(phoneNum)));
                            } else {
                                subContact.setPhone(StringUtils.BLANK_STRING);
                            }
                            subContact.setWzsUserId(StringUtils.optString(contactObject, "wzs_user_id"));
                            subContact.setOrgId(StringUtils.optString(contactObject, "org_id"));
                            subContact.setUserId(StringUtils.optString(contactObject, "id"));
                            // id and userId are both read from the same id field.
                            subContact.setId(StringUtils.optString(contactObject, "id"));
                            subContact.setAvatar(UriCodecUtil.dealUrl(StringUtils.optString(contactObject, "avatar")));
                            subContact.setUpdateTime(StringUtils.optString(contactObject, "update_time"));
                            LogUtil.i(TAG, "name=" + subContact.getName());
                            JSONObject imObj = contactObject.optJSONObject("im");
                            if (imObj != null) {
                                subContact.setImUserId(StringUtils.getNoneNullString(StringUtils.optString(imObj, "im_user_id")));
                            }
                            JSONArray dept = contactObject.optJSONArray("belong_dept");
                            if (!PluginUtils.isJsonArrayEmpty(dept)) {
                                for (int k = 0; k < dept.length(); k++) {
                                    JSONObject deptObject = dept.optJSONObject(k);
                                    if (deptObject != null) {
                                        BelongDept belongDept = new BelongDept();
                                        belongDept.hierarchyCode = deptObject.optString("yzs_order_hierarchy_code", "");
                                        belongDept.deptName = deptObject.optString("dept_name", "");
                                        if (!TextUtils.isEmpty(belongDept.hierarchyCode)) {
                                            subContact.getBelongDept().add(belongDept);
                                        }
                                    }
                                }
                            }
                            // Only contacts passing AddressUtil.checkContactVisible, called with
                            // an empty first argument, go into the stored list; the rest are
                            // parsed and then discarded.
                            if (AddressUtil.checkContactVisible("", subContact)) {
                                subContacts.add(subContact);
                            }
                        }
                    }
                }
            }
            // favoriteType decides which MySoftDataManager list is replaced; every value other
            // than FAVORITE_TYPE_RECENTLY goes to the collect list.
            if (favoriteType == FAVORITE_TYPE_RECENTLY) {
                MySoftDataManager.getInstance().setRencentServerContacts(subContacts);
            } else {
                MySoftDataManager.getInstance().setCollectServerContacts(subContacts);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取联系人和收藏列表
     *
     * @param context
     * @param favoriteType      FAVORITE_TYPE_RECENTLY 和 FAVORITE_TYPE_COLLECT之一
     * @param getAllOrgContacts
     * @param httpCallBack
     * @return
     */
    public static Boolean getFavoritePeople(final Context context, final int favoriteType, int getAllOrgContacts, final HttpCallBack httpCallBack) {
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost();
            jsonObject.put("type", favoriteType);
            jsonObject.put("address_range", getAllOrgContacts);
            String encodeStirng = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(encodeStirng, "utf-8");
        } catch (Exception e) {
        }
        // The outcome goes to httpCallBack when it is not null: onSuccess only when the server
        // result is OK and parseFavorite returns true, onFailed otherwise; a non-200 or empty
        // reply reaching onSuccess calls neither method.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-favorite-people"), params, entity, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
                    LogUtil.i(TAG, responseString);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        boolean result = parseFavorite(baseResponse.jsonObject, favoriteType);
                        if (result) {
                            if (httpCallBack != null) {
                                httpCallBack.onSuccess();
                            }
                        } else {
                            if (httpCallBack != null) {
                                httpCallBack.onFailed();
                            }
                        }
                    } else {
                        if (httpCallBack != null) {
                            httpCallBack.onFailed();
                        }
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A refused connection also shows a toast with the no_network_permission string
                // before onFailed is called.
                if (throwable instanceof HttpHostConnectException) {
                    MyExtendsKt.showToast(context.getResources().getString(R.string.no_network_permission));
                }
                if (httpCallBack != null) {
                    httpCallBack.onFailed();
                }
            }
        });
    }

    /**
     * 移除收藏或者最近联系人
     *
     * @param orgId
     * @param favoriteUserId
     * @param removeFavoriteId FAVORITE_TYPE_RECENTLY 和 FAVORITE_TYPE_COLLECT之一
     * @param httpCallBack
     * @return
     */
    public static Boolean removeFavoritePeople(final Context context, final String orgId, final String favoriteUserId, int removeFavoriteId, final HttpCallBack httpCallBack) {
        // The request is posted only when a wzs_user_id is stored and favoriteUserId is non-empty;
        // otherwise onFailed runs synchronously before this method returns.
        String wzs_user_id = (String) SpfUtil.getValue("wzs_user_id", "");
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        if (!StringUtils.isNull(wzs_user_id) && !StringUtils.isNull(favoriteUserId)) {

            StringEntity entity = null;
            try {
                JSONObject jn = NewHttpUtil.defaultPost();
                jn.put("favorite_user_id", favoriteUserId);
                jn.put("type", removeFavoriteId);
                jn.put("org_id", orgId);
                String encodeStirng = MysoftAesCrypt.encrypt(jn.toString());
                entity = new StringEntity(encodeStirng, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/remove-favorite-people"), params, entity, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                        // getClass() here is the anonymous response handler's class, so these log
                        // lines use a different tag from TAG.
                        LogUtil.i(getClass(), "responseString=" + responseString);
                        NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
                        if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                            if (httpCallBack != null) {
                                httpCallBack.onSuccess();
                            }
                        } else {
                            if (httpCallBack != null) {
                                httpCallBack.onFailed();
                            }
                        }
                    } else {
                        // Unlike addFavoritePeople, a non-200 or empty reply here reports
                        // onFailed.
                        if (httpCallBack != null) {
                            httpCallBack.onFailed();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtil.i(getClass(), "statusCode=" + statusCode);
                    if (httpCallBack != null) {
                        httpCallBack.onFailed();
                    }
                }
            });
        } else {
            if (httpCallBack != null) {
                httpCallBack.onFailed();
            }
        }

        // true is also returned on the skip path, so only the callback tells whether a request
        // went out and how it ended.
        return true;
    }

    /**
     * @param orgId
     * @param targetUserId
     * @param addFavoriteType  FAVORITE_TYPE_RECENTLY 和 FAVORITE_TYPE_COLLECT之一
     * @param httpCallBack
     * @return
     */
    public static Boolean addFavoritePeople(final Context context, final String orgId, final String targetUserId, int addFavoriteType, final HttpCallBack httpCallBack) {
        String wzs_user_id = (String) SpfUtil.getValue("wzs_user_id", "");
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        // Same guard as removeFavoritePeople: without a stored wzs_user_id or a non-empty
        // targetUserId no request is sent and onFailed is called at once.
        if (!StringUtils.isNull(wzs_user_id) && !StringUtils.isNull(targetUserId)) {

            JSONObject jsonObject = null;
            StringEntity entity = null;
            try {
                jsonObject = NewHttpUtil.defaultPost();
                jsonObject.put("favorite_user_id", targetUserId);
                jsonObject.put("type", addFavoriteType);
                jsonObject.put("org_id", orgId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Encryption and logging run after the JSON try block, and the log line prints both
            // the plain and the encrypted body text.
            String encodeStirng = MysoftAesCrypt.encrypt(jsonObject.toString());
            LogUtil.i(TAG, "jsonObject=" + jsonObject.toString() + " encodeStirng=" + encodeStirng);
            try {
                entity = new StringEntity(encodeStirng, "utf-8");
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
            return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/add-favorite-people"), params, entity, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // A non-200 or empty reply reaching onSuccess calls neither callback method
                    // here.
                    if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                        LogUtil.i(getClass(), "responseString=" + responseString);
                        NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
                        if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                            if (httpCallBack != null) {
                                httpCallBack.onSuccess();
                            }
                        } else {
                            if (httpCallBack != null) {
                                httpCallBack.onFailed();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    LogUtil.i(getClass(), "statusCode=" + statusCode);
                    if (httpCallBack != null) {
                        httpCallBack.onFailed();
                    }
                }
            });
        } else {
            if (httpCallBack != null) {
                httpCallBack.onFailed();
            }
        }

        // Returns true on both the posting and the skip path, as removeFavoritePeople does.
        return true;
    }

    /**
     * @param orgId
     * @param contact_org_user_id
     * @param contact_user_id
     * @return
     */
    public static Boolean getContactDetail(final Context context, final Handler handler, final String orgId, final String contact_org_user_id, String contact_user_id, final ArrayList<ContactDetails> detailList, boolean userSelf) {
        String wzs_user_id = (String) SpfUtil.getValue("wzs_user_id", "");
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        JSONObject jsonObject = null;
        StringEntity entity = null;
        try {
            // This request uses defaultPost(true, false) instead of the no-argument form used by
            // the other requests in this class.
            jsonObject = NewHttpUtil.defaultPost(true, false);
            // For the user's own card, a missing contact_user_id falls back to the stored user_id;
            // when that is empty too, the stored wzs_user_id is sent as contact_wzs_user_id
            // instead.
            if (userSelf) {
                if (StringUtils.isNull(contact_user_id)) {
                    contact_user_id = (String) SpfUtil.getValue("user_id", "");
                }
                if (!StringUtils.isNull(contact_user_id)) {
                    jsonObject.put("contact_user_id", contact_user_id);
                } else {
                    jsonObject.put("contact_wzs_user_id", wzs_user_id);
                }
            } else {
                // For other contacts contact_user_id is put as given; org.json's put drops the key
                // when the value is null.
                jsonObject.put("contact_user_id", contact_user_id);
            }
            jsonObject.put("org_id", orgId);
            jsonObject.put("user_wzs_user_id", wzs_user_id);
            jsonObject.put("contact_org_user_id", contact_org_user_id);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String encodeStirng = MysoftAesCrypt.encrypt(jsonObject.toString());
        try {
            entity = new StringEntity(encodeStirng, "utf-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // Results arrive through handler: 20481 for an empty details array, 20482 when parsing
        // throws, 20483 after a parse, 20484 for a server error result, a non-200 or empty reply,
        // or a transport failure; parseContactDetail appends to detailList.
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-contact-detail"), params, entity, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
                    LogUtil.i(TAG, responseString);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        parseContactDetail(handler, baseResponse.jsonObject, detailList);
                    } else {
                        handler.sendEmptyMessage(20484);
                    }
                } else {
                    handler.sendEmptyMessage(20484);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.sendEmptyMessage(20484);
            }
        });
    }

    /**
     * 解析联系人详情的返回数据
     *
     * @param handler
     * @param detailObject
     * @param detailList
     */
    public static void parseContactDetail(Handler handler, JSONObject detailObject, ArrayList<ContactDetails> detailList) {
        // Appends one ContactDetails per details entry to the caller's list; a non-object entry
        // still adds an empty ContactDetails, so the list grows by the full array length.
        try {
            ArrayList<ImUserInfo> imUserInfoArrayList = new ArrayList<>();
            // A null detailObject throws here and the catch below reports it as 20482.
            JSONArray detailArray = detailObject.optJSONArray("details");
            if (PluginUtils.isJsonArrayEmpty(detailArray)) {
                handler.sendEmptyMessage(20481);
                return;
            }
            for (int i = 0; i < detailArray.length(); i++) {
                JSONObject orgObject = detailArray.optJSONObject(i);
                ContactDetails contactDetails = new ContactDetails();
                if (orgObject != null) {
                    contactDetails.setAvatar(UriCodecUtil.dealUrl(StringUtils.optString(orgObject, "avatar")));
                    contactDetails.setEmail(StringUtils.optString(orgObject, "email"));
                    contactDetails.setExtra("");
                    contactDetails.setFavorite(orgObject.optBoolean("is_favorite"));
                    contactDetails.setName(StringUtils.optString(orgObject, "name"));
                    JSONArray orgArray = orgObject.optJSONArray("org");
                    ArrayList<BaseContact> allOrgsList = new ArrayList<>();
                    ArrayList<BaseContact> finalOrgList = new ArrayList<>();
                    if (!PluginUtils.isJsonArrayEmpty(orgArray)) {
                        for (int j = 0; j < orgArray.length(); j++) {
                            JSONObject infoObject = orgArray.optJSONObject(j);
                            if (infoObject != null) {
                                BaseContact info = new BaseContact();
                                info.setId(StringUtils.optString(infoObject, "id"));
                                info.setName(StringUtils.optString(infoObject, "name"));
                                info.setPid(StringUtils.optString(infoObject, "pid"));
                                // Each org node keeps its own hierarchy code as singleDeptCode,
                                // separate from the chain built below.
                                info.setSingleDeptCode(StringUtils.optString(infoObject, "yzs_order_hierarchy_code"));
                                info.setFinalDept(infoObject.optBoolean("is_final_dept", false));
                                if (info.isFinalDept()) {
                                    finalOrgList.add(info);
                                }
                                allOrgsList.add(info);
                            }
                        }//没有标记最终部门时，取叶子节点
                        // Same leaf fallback as parseRootAddress: with no flagged final
                        // departments, nodes that are nobody's parent are treated as final.
                        if (ListUtil.isEmpty(finalOrgList)) {
                            List<BaseContact> lastLeaf = getLeafNode(allOrgsList);
                            if (!ListUtil.isEmpty(lastLeaf)) {
                                finalOrgList.addAll(lastLeaf);
                            }
                        }
                    }
                    ArrayList<ArrayList<BaseContact>> departmentList = new ArrayList<>();
                    // Each final department becomes a root-first chain from getParent plus the
                    // department itself; a person in two final departments therefore gets two
                    // chains in org.
                    if (!ListUtil.isEmpty(finalOrgList)) {
                        for (int k = 0; k < finalOrgList.size(); k++) {
                            ArrayList<BaseContact> baseContactList = new ArrayList<>();
                            getParent(baseContactList, allOrgsList, finalOrgList.get(k).getPid());
                            baseContactList.add(finalOrgList.get(k));
                            departmentList.add(baseContactList);
                        }
                    }
                    contactDetails.setOrg(departmentList);
                    String phoneNum = StringUtils.optString(orgObject, "phone");
                    if (!StringUtils.isNull(phoneNum)) {
                        contactDetails.setPhone(StringUtils.getNoneNullString(MysoftAesCrypt.decrypt(phoneNum)));
                    } else {
                        contactDetails.setPhone(StringUtils.BLANK_STRING);
                    }
                    contactDetails.setWzsUserId(StringUtils.optString(orgObject, "wzs_user_id"));
                    contactDetails.setUserId(StringUtils.optString(orgObject, "id"));
                    contactDetails.setPost(StringUtils.optString(orgObject, "post"));
                    // sex defaults to -1 when the field is missing.
                    contactDetails.setSex(orgObject.optInt("sex", -1));
                    contactDetails.setTenantId(StringUtils.optString(orgObject, "tenant_id"));
                    contactDetails.setOrgId(StringUtils.optString(orgObject, "org_id"));
                    contactDetails.setOrgName(StringUtils.optString(orgObject, "org_name"));
                    contactDetails.setOrgUserId(StringUtils.optString(orgObject, "org_user_id"));
                    contactDetails.setTenantName(StringUtils.optString(orgObject, "tenant_name"));
                    contactDetails.setUserCode(StringUtils.optString(orgObject, "user_code"));
                    contactDetails.setQyWxUserId(StringUtils.optString(orgObject, "qy_wx_user_id"));
                    contactDetails.setYzsUserCode(StringUtils.optString(orgObject, "yzs_user_code"));
                    JSONArray itemArray = orgObject.optJSONArray("custom_fields");
                    ArrayList<CustomField> customFieldList = new ArrayList<>();
                    if (itemArray != null) {
                        for (int k = 0; k < itemArray.length(); k++) {
                            JSONObject itemObject = itemArray.optJSONObject(k);
                            if (itemObject != null) {
                                CustomField customField = new CustomField();
                                customField.label = StringUtils.optString(itemObject, "label");
                                customField.value = StringUtils.optString(itemObject, "value");
                                customField.supportSearch = StringUtils.optString(itemObject, "support_search");
                                customField.supportCall = StringUtils.optString(itemObject, "support_call");
                                customFieldList.add(customField);
                            }
                        }
                    }
                    contactDetails.setCustomFields(customFieldList);

                    JSONObject imObj = orgObject.optJSONObject("im");
                    if (imObj != null) {
                        contactDetails.setImUserId(StringUtils.getNoneNullString(StringUtils.optString(imObj, "im_user_id")));
                    } else {
                        // imUserId is set to an empty string when there is no im object, instead
                        // of being left unset.
                        contactDetails.setImUserId("");
                    }
                    // Only the first details entry is pushed into the IM user cache; later entries
                    // are kept only in detailList.
                    if (i == 0) {
                        ImUserInfo imUserInfo = new ImUserInfo();
                        imUserInfo.imUserId = contactDetails.getImUserId();
                        imUserInfo.userId = contactDetails.getUserId();
                        imUserInfo.name = contactDetails.getName();
                        imUserInfo.avatar = contactDetails.getAvatar();
                        imUserInfo.wzsUserId = contactDetails.getWzsUserId();
                        imUserInfoArrayList.add(imUserInfo);
                    }

                }
                detailList.add(contactDetails);
            }
            // The sync is called with the collected list, holding at most the first entry, before
            // 20483 is sent.
            ImUserProviderUtil.syncDbAndMemoryImUserInfoListData(imUserInfoArrayList, true);
            handler.sendEmptyMessage(20483);
        } catch (Exception e) {
            handler.sendEmptyMessage(20482);
            e.printStackTrace();
        }
    }

    /**
     * 获得隐藏组织和隐藏的人员名单
     *
     * @param context
     * @return
     */
    public static boolean getAdAuthSetting(final Context context) {
        // The cached file, keyed by tenant_id, is parsed first so AddressUtil holds the last saved
        // settings before the network reply; read or parse errors are ignored and the request is
        // still sent.
        String tenant_id = (String) SpfUtil.getValue("tenant_id", "");
        final String cachePath = tenant_id + "/ad-auth-setting.json";
        try {
            byte[] bytes = FileUtil.readFileFromStorage(context, cachePath);
            if (bytes != null && bytes.length > 0) {
                parseAdAuthSetting(new JSONObject(new String(bytes, "utf-8")));
            }
        } catch (Throwable e) {
        }
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            // The body carries only the default fields from defaultPost.
            JSONObject jsonObject = NewHttpUtil.defaultPost();
            String encodeStirng = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(encodeStirng, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-addressbook-auth-setting"), params, entity, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    final NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
                    LogUtil.i(TAG, responseString);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // A fresh reply overwrites the settings already loaded from cache, then
                        // the same JSON is written back to cachePath on a background thread.
                        parseAdAuthSetting(baseResponse.jsonObject);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FileUtil.writeFileInStorage(context, cachePath, baseResponse.jsonObject.toString().getBytes("utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }

            // Failures do nothing, so whatever the cache supplied stays in AddressUtil.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Json数据解析出需要的集合，交给 AddressUtil
     *
     * @param jsonObject
     */
    public static void parseAdAuthSetting(JSONObject jsonObject) {
        // All three settings are reset first, so a reply without auth_list clears any earlier main
        // party id and contact lists.
        AddressUtil.setMainPartyId("");
        AddressUtil.getHideContact().clear();
        AddressUtil.getLimitExtContact().clear();
        JSONObject authObj = jsonObject.optJSONObject("auth_list");
        if (authObj != null) {
            AddressUtil.setMainPartyId(authObj.optString("org_id"));
            JSONArray extLimitArray = authObj.optJSONArray("limit_view_external_dept");
            if (!PluginUtils.isJsonArrayEmpty(extLimitArray)) {
                for (int i = 0; i < extLimitArray.length(); i++) {
                    // parseAuthItem returns null for non-object entries, and those are skipped.
                    SubContact subContact = parseAuthItem(extLimitArray.optJSONObject(i));
                    if (subContact != null) {
                        AddressUtil.getLimitExtContact().add(subContact);
                    }
                }
            }
            JSONArray hideUsers = authObj.optJSONArray("hide_dept_user");
            if (!PluginUtils.isJsonArrayEmpty(hideUsers)) {
                for (int i = 0; i < hideUsers.length(); i++) {
                    SubContact subContact = parseAuthItem(hideUsers.optJSONObject(i));
                    if (subContact != null) {
                        AddressUtil.getHideContact().add(subContact);
                    }
                }
            }
        }
    }

    /**
     * @param itemObj
     * @return
     */
    private static SubContact parseAuthItem(JSONObject itemObj) {
        // Returns null only when itemObj is null; persons keep their belong_dept entries that have
        // a hierarchy code, departments keep their own hierarchy code.
        SubContact subContact = null;
        if (itemObj != null) {
            subContact = new SubContact();
            subContact.setPerson(itemObj.optBoolean("is_person", false));
            subContact.setId(itemObj.optString("id", ""));
            if (subContact.isPerson()) {
                JSONArray dept = itemObj.optJSONArray("belong_dept");
                if (!PluginUtils.isJsonArrayEmpty(dept)) {
                    for (int k = 0; k < dept.length(); k++) {
                        JSONObject deptObject = dept.optJSONObject(k);
                        if (deptObject != null) {
                            BelongDept belongDept = new BelongDept();
                            belongDept.hierarchyCode = deptObject.optString("yzs_order_hierarchy_code", "");
                            belongDept.deptName = deptObject.optString("dept_name", "");
                            if (!TextUtils.isEmpty(belongDept.hierarchyCode)) {
                                subContact.getBelongDept().add(belongDept);
                            }
                        }
                    }
                }
            } else {
                subContact.setHierarchyCode(itemObj.optString("yzs_order_hierarchy_code", ""));
            }
        }
        return subContact;
    }

    /**
     * 获得子部门人数
     *
     * @param context
     * @param handler
     * @param orgId
     * @param pid
     * @return
     */
    public static boolean getUserNum(Context context, final Handler handler, final String orgId, final String pid) {
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            JSONObject jsonObject = NewHttpUtil.defaultPost();
            jsonObject.put("pid", pid);
            jsonObject.put("org_id", orgId);
            String encodeStirng = MysoftAesCrypt.encrypt(jsonObject.toString());
            entity = new StringEntity(encodeStirng, "utf-8");
        } catch (Exception e) {
        }
        final SubResponseData data = new SubResponseData();
        // -1 marks an unknown count; it stays -1 on every failure path and whenever total_num is
        // missing.
        data.total_count = -1;
        data.pid = pid;
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-user-can-see-dept-user-num"), params, entity, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(responseString);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // The count sits under a nested data object; a reply without it sends
                        // 16390 with total_count still -1, while 16389 carries the parsed count.
                        JSONObject resObj = baseResponse.jsonObject.optJSONObject("data");
                        if (resObj != null) {
                            data.total_count = resObj.optInt("total_num", -1);
                            // handler may be null for this request and every send is guarded; a
                            // non-200 or empty reply reaching onSuccess sends nothing.
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(16389, data));
                            }
                        } else {
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(16390, data));
                            }
                        }
                    } else {
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(16390, data));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(16390, data));
                }
            }
        });
    }

    /**
     * 获取最底层的叶子节点
     */
    public static List<BaseContact> getLeafNode(List<BaseContact> allOrgsList) {
        // Compares every pair: a node is a leaf when no entry in the list has a pid equal to its
        // id, compared case-insensitively. A node with an empty id always counts as a leaf, and
        // input order is kept in the result.
        final List<BaseContact> lastLeafnodeList = new ArrayList<>();
        for (BaseContact temp1 : allOrgsList) {
            boolean leaf = true;
            for (BaseContact temp2 : allOrgsList) {
                if (!TextUtils.isEmpty(temp1.getId()) && temp1.getId().equalsIgnoreCase(temp2.getPid())) {
                    leaf = false;
                    break;
                }
            }
            if (leaf) {
                LogUtil.i(TAG, "叶子:" + temp1.getName());
                lastLeafnodeList.add(temp1);
            }
        }
        return lastLeafnodeList;
    }

    /**
     * Used by the favorite fetch, add and remove calls; passing null is allowed because each call
     * site checks before invoking either method.
     */
    public interface HttpCallBack {
        void onSuccess();

        void onFailed();
    }

}
