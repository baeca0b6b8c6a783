/*
 * Sends a contact search to the server's /api/wzs/search-contact endpoint and turns the JSON reply
 * into SearchResultGroup and SearchResultContact objects stored in MySoftDataManager. Each request
 * method builds a JSON body from NewHttpUtil.defaultPost(), passes it through
 * MysoftAesCrypt.encrypt and posts it with the access token as a query parameter. Its callback
 * parses the reply with parseSearch (all groups) or parseSearchSingleGroup (first group only),
 * then sends message 1 with the request's serial number to the caller's Handler. Parsing writes
 * the stored results before that message is sent, so the Handler can read them when it arrives.
 */
package com.zalrevio.mobileplatform.search;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.hyphenate.easeui.utils.PinYinUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.contact.entity.BelongDept;
import com.zalrevio.mobileplatform.search.entity.SearchResultContact;
import com.zalrevio.mobileplatform.search.entity.SearchResultGroup;
import com.zalrevio.util.UriCodecUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.PluginUtils;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of static request and parsing methods; the only state it touches lives in
 * MySoftDataManager and SearchActivity.searchSerialNumber.
 */
public class SearchHttpService {

    public static final String TAG = "SearchHttpService";

    /**
     * Searches across groups within addressRange and reports completion through handler as message
     * 1 whose obj is the boxed searchSerialNumber; returns whatever NewHttpUtil's post reports for
     * starting the request.
     */
    public static boolean getSearchResult(final Context context, int addressRange, final String keyword, final Handler handler, final long searchSerialNumber, final String searchMode) {
        RequestParams params = new RequestParams();
        // The token goes in the query parameters while the search fields go in the body, so both
        // parts are needed for one request.
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

        // Stays null if building or encoding the body throws, because the catch below is empty and
        // the post still runs with it.
        StringEntity entity = null;
        try {
            JSONObject postBody = NewHttpUtil.defaultPost();
            postBody.put("keyword", keyword);
            postBody.put("search_mode", searchMode);
            postBody.put("address_range", addressRange);
            // The whole JSON body is serialised and then passed through MysoftAesCrypt.encrypt, so
            // the server receives the encrypt output rather than readable JSON.
            String postJson = MysoftAesCrypt.encrypt(postBody.toString());
            entity = new StringEntity(postJson, "utf-8");
        } catch (Exception e) {
        }

        boolean result = NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/search-contact"), params, entity, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                // A non-200 status or an empty body skips parsing but still falls through to the
                // completion message below, so the caller is told the search ended either way.
                if (i == 200 && !StringUtils.isNull(response)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(response);
                    LogUtil.i(TAG, response);
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        // Ignore results of a search that has already been superseded
                        if (searchSerialNumber < SearchActivity.searchSerialNumber) return; 
                        parseSearch(baseResponse.jsonObject);
                    } 
                }
                // Checked again for the non-OK paths: e.g. this request carries serial 3, the user
                // types again and SearchActivity.searchSerialNumber becomes 4, so when reply 3
                // arrives 3 < 4 and it returns with no parse and no message.
                if (searchSerialNumber < SearchActivity.searchSerialNumber) return; 
                // Message what 1 with the serial as obj lets the Handler match the completion to
                // the search it started.
                handler.sendMessage(handler.obtainMessage(1, Long.valueOf(searchSerialNumber)));
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                // A failed request is reported the same way as a success, so the Handler cannot
                // tell the two apart except by what MySoftDataManager holds; stale failures are
                // dropped like stale successes.
                if (searchSerialNumber < SearchActivity.searchSerialNumber) return;
                handler.sendMessage(handler.obtainMessage(1, Long.valueOf(searchSerialNumber)));
            }

        });
        return result;
    }
    
    /**
     * Searches one group given by groupId and stores the first group of the reply via
     * parseSearchSingleGroup; unlike getSearchResult it sends group_id instead of address_range
     * and does not compare serial numbers.
     */
    public static Boolean getSearchResultWithGroupId(final Context context, final String keyword, final String groupId, final Handler handler, final long searchSerialNumber, final String searchMode) {
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());

        StringEntity entity = null;
        try {
            JSONObject postBody = NewHttpUtil.defaultPost();
            postBody.put("keyword", keyword);
            postBody.put("group_id", groupId);
            postBody.put("search_mode", searchMode);
            String postJson = MysoftAesCrypt.encrypt(postBody.toString());
            entity = new StringEntity(postJson, "utf-8");
        } catch (Exception e) {
        }

        boolean result = NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/search-contact"), params, entity, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                // Only a 200 with a non-empty body reaches the message calls in this callback; any
                // other success status sends no message.
                if (i == 200 && !StringUtils.isNull(response)) {
                    NewHttpUtil.BASE_RESPONSE baseResponse = NewHttpUtil.preProcessResponse(response);
                    LogUtil.i(TAG, response);
                    // Both branches send the same message, so an error reply leaves the previously
                    // stored single group in place while still signalling completion.
                    if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                        parseSearchSingleGroup(baseResponse.jsonObject);
                        handler.sendMessage(handler.obtainMessage(1, Long.valueOf(searchSerialNumber)));
                    } else {
                        handler.sendMessage(handler.obtainMessage(1, Long.valueOf(searchSerialNumber)));
                    }
                } 
            }

            @Override
            public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                // Failures also signal completion with the serial number, with no staleness check.
                handler.sendMessage(handler.obtainMessage(1, Long.valueOf(searchSerialNumber)));
            }

        });
        return result;
    }

    /**
     * Rebuilds the full list of result groups from the "group" array and replaces
     * MySoftDataManager's search result with it; groups whose contacts all fail to parse or are
     * absent are dropped.
     */
    public static void parseSearch(JSONObject responseObject) {
        if (responseObject == null) return;
        ArrayList<SearchResultGroup> searchResultGroups = new ArrayList<SearchResultGroup>();
        try {
            JSONArray groupArray = responseObject.optJSONArray("group");
            // An empty or missing "group" array returns before setSearchResult, so the previously
            // stored result is left as it was rather than cleared.
            if (PluginUtils.isJsonArrayEmpty(groupArray) == true) return;
            LogUtil.i(TAG, "分组个数:" + groupArray.length());
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject groupObject = groupArray.optJSONObject(i);
                if (groupObject != null) {
                    SearchResultGroup searchResultGroup = new SearchResultGroup();
                    searchResultGroup.setGroupName(StringUtils.optString(groupObject, "group_name"));
                    searchResultGroup.setGroupId(StringUtils.optString(groupObject, "group_id"));
                    searchResultGroup.setOrgId(StringUtils.optString(groupObject, "org_id"));
                    // Every group parsed here is marked CONTACT_SERVER, so the adapter treats all
                    // of them as server contacts regardless of what the reply says.
                    searchResultGroup.setGroupType(SearchAdapter.GroupType.CONTACT_SERVER.value());
                    searchResultGroup.setTotalCount(groupObject.optInt("total_count"));
                    // The index letter comes from the pinyin of the name: full pinyin "zhangsan"
                    // gives "z", uppercased to "Z"; an empty pinyin or a first character outside
                    // A–Z, such as a digit, gives "#".
                    searchResultGroup.setFullPinYin(PinYinUtil.getInstance().getFullPinYin(searchResultGroup.getGroupName()));
                    String firstLetter = "";
                    if(!StringUtils.isNull(searchResultGroup.getFullPinYin())){
                        firstLetter = searchResultGroup.getFullPinYin().substring(0, 1);
                    }
                    if (firstLetter.toUpperCase(Locale.getDefault()).matches("[A-Z]")) {
                        searchResultGroup.setFirstLetter(firstLetter.toUpperCase(Locale.getDefault()));
                    } else {
                        searchResultGroup.setFirstLetter("#");
                    }
                    LogUtil.i(TAG, "分组类型:" + searchResultGroup.getGroupType());
                    ArrayList<SearchResultContact> searchResultContacts = new ArrayList<SearchResultContact>();
                    JSONArray contactsArray = groupObject.optJSONArray("contacts");
                    // A group with no usable "contacts" array ends with an empty contact list and
                    // is dropped at the size check below.
                    if (PluginUtils.isJsonArrayEmpty(contactsArray) == false) {
                        LogUtil.i(TAG, "分组下的集合个数:" + contactsArray.length());
                        for (int j = 0; j < contactsArray.length(); j ++) {
                            JSONObject contactObject = contactsArray.optJSONObject(j);
                            if (contactObject != null) {

                                SearchResultContact searchResultContact = new SearchResultContact();
                                searchResultContact.setName(StringUtils.optString(contactObject, "name"));
                                // A non-empty phone is passed through MysoftAesCrypt.decrypt;
                                // getNoneNullString guards against a null result so the stored
                                // phone is never null on either branch.
                                String phone = StringUtils.optString(contactObject, "phone");
                                if (!StringUtils.isNull(phone)) {
                                    phone = MysoftAesCrypt.decrypt(phone);
                                    searchResultContact.setPhone(StringUtils.getNoneNullString(phone));
                                } else {
                                    searchResultContact.setPhone(StringUtils.BLANK_STRING);
                                }
                                searchResultContact.setWzsUserId(StringUtils.optString(contactObject, "wzs_user_id"));
                                // Both userId and id are filled from the same "id" field, so
                                // either getter gives the same value.
                                searchResultContact.setUserId(StringUtils.optString(contactObject, "id"));
                                searchResultContact.setId(StringUtils.optString(contactObject, "id"));
                                searchResultContact.setOrgUserId(StringUtils.optString(contactObject, "org_user_id"));
                                // The avatar string is passed through UriCodecUtil.dealUrl before
                                // being stored, so the stored avatar is the processed form of the
                                // reply's value.
                                searchResultContact.setAvatar(UriCodecUtil.dealUrl(StringUtils.optString(contactObject, "avatar")));
                                searchResultContact.setDepartment(StringUtils.optString(contactObject, "dept"));
                                searchResultContact.setFullPinYin(PinYinUtil.getInstance().getFullPinYin(searchResultContact.getName()));
                                String firstLetter2 = "";
                                if(!StringUtils.isNull(searchResultContact.getFullPinYin())){
                                    firstLetter2 = searchResultContact.getFullPinYin().substring(0, 1);
                                }
                                if (firstLetter2.toUpperCase(Locale.getDefault()).matches("[A-Z]")) {
                                    searchResultContact.setFirstLetter(firstLetter2.toUpperCase(Locale.getDefault()));
                                } else {
                                    searchResultContact.setFirstLetter("#");
                                }

                                // The IM user id is set only when an "im" object exists; otherwise
                                // the contact keeps whatever default SearchResultContact gives it.
                                JSONObject imObject = contactObject.optJSONObject("im");
                                if (imObject != null) {
                                    searchResultContact.setImUserId(StringUtils.getNoneNullString(StringUtils.optString(imObject, "im_user_id")));
                                }
                                
                                // Each department is added to the list returned by
                                // getBelongDept(), so that list must already exist on a new
                                // SearchResultContact.
                                final JSONArray deptArray = contactObject.optJSONArray("belong_dept");
                                if (!PluginUtils.isJsonArrayEmpty(deptArray)) {
                                    for (int k = 0; k < deptArray.length(); k++) {
                                        JSONObject belongDeptObj = deptArray.optJSONObject(k);
                                        if (belongDeptObj != null) {
                                            final BelongDept belongDept = new BelongDept(); 
                                            belongDept.hierarchyCode = belongDeptObj.optString("yzs_order_hierarchy_code", "");
                                            belongDept.deptName = belongDeptObj.optString("dept_name", "");
                                            // optString defaults the code to "", so entries
                                            // missing "yzs_order_hierarchy_code" or with an empty
                                            // one are skipped, while a missing dept_name is kept
                                            // as "".
                                            if (!TextUtils.isEmpty(belongDept.hierarchyCode)) {
                                                searchResultContact.getBelongDept().add(belongDept);
                                            }
                                        }
                                    }
                                }
                            
                                searchResultContacts.add(searchResultContact);
                            }
                        }
                    }
                    // Only groups with at least one contact reach the stored list; if every group
                    // is empty, an empty list replaces the old result.
                    if (searchResultContacts.size() > 0) {
                        searchResultGroup.setServerContacts(searchResultContacts);
                        searchResultGroups.add(searchResultGroup);
                    }
                }
            }
            // Reached only when the loop finishes without throwing; any exception skips this store
            // and is only logged, leaving the old result in place.
            MySoftDataManager.getInstance().setSearchResult(searchResultGroups);
        } catch (Exception e) {
            LogUtil.i(TAG, e);
        }
    }
    
    /**
     * Parses only the first entry of the "group" array into one SearchResultGroup and stores it as
     * MySoftDataManager's single-group result.
     */
    public static void parseSearchSingleGroup(JSONObject responseObject) {
        if (responseObject == null) return;
        // Created before parsing, so if the first array entry is not an object this empty group is
        // still stored.
        SearchResultGroup searchResultGroup = new SearchResultGroup();
        try {
            JSONArray groupArray = responseObject.optJSONArray("group");
            // An empty or missing array returns before setSearchSingleGroup, leaving the earlier
            // single-group result stored.
            if (PluginUtils.isJsonArrayEmpty(groupArray) == true) return;
            LogUtil.i(TAG, "分组个数:" + groupArray.length());
            // Only the first group is used
            for (int i = 0; i < 1; i++) {
                JSONObject groupObject = groupArray.optJSONObject(i);
                if (groupObject != null) {
                    searchResultGroup.setGroupName(StringUtils.optString(groupObject, "group_name"));
                    searchResultGroup.setGroupId(StringUtils.optString(groupObject, "group_id"));
                    searchResultGroup.setOrgId(StringUtils.optString(groupObject, "org_id"));
                    searchResultGroup.setGroupType(SearchAdapter.GroupType.CONTACT_SERVER.value());
                    searchResultGroup.setTotalCount(groupObject.optInt("total_count"));
                    searchResultGroup.setFullPinYin(PinYinUtil.getInstance().getFullPinYin(searchResultGroup.getGroupName()));
                    String firstLetter = "";
                    if(!StringUtils.isNull(searchResultGroup.getFullPinYin())){
                        firstLetter = searchResultGroup.getFullPinYin().substring(0, 1);
                    }
                    // Same index-letter rule as in parseSearch: the uppercased first pinyin letter
                    // if it is A–Z, otherwise "#".
                    if (firstLetter.toUpperCase(Locale.getDefault()).matches("[A-Z]")) {
                        searchResultGroup.setFirstLetter(firstLetter.toUpperCase(Locale.getDefault()));
                    } else {
                        searchResultGroup.setFirstLetter("#");
                    }
                    LogUtil.i(TAG, "分组类型:" + searchResultGroup.getGroupType());
                    ArrayList<SearchResultContact> searchResultContacts = new ArrayList<SearchResultContact>();
                    JSONArray contactsArray = groupObject.optJSONArray("contacts");
                    if (PluginUtils.isJsonArrayEmpty(contactsArray) == false) {
                        LogUtil.i(TAG, "分组下的集合个数:" + contactsArray.length());
                        for (int j = 0; j < contactsArray.length(); j ++) {
                            JSONObject contactObject = contactsArray.optJSONObject(j);
                            if (contactObject != null) {

                                SearchResultContact searchResultContact = new SearchResultContact();
                                searchResultContact.setName(StringUtils.optString(contactObject, "name"));
                                String phone = StringUtils.optString(contactObject, "phone");
                                if (!StringUtils.isNull(phone)) {
                                    phone = MysoftAesCrypt.decrypt(phone);
                                    searchResultContact.setPhone(StringUtils.getNoneNullString(phone));
                                } else {
                                    searchResultContact.setPhone(StringUtils.BLANK_STRING);
                                }
                                searchResultContact.setWzsUserId(StringUtils.optString(contactObject, "wzs_user_id"));
                                searchResultContact.setOrgUserId(StringUtils.optString(contactObject, "org_user_id"));
                                // Only userId is set from "id" here, and the avatar below is
                                // stored as received without UriCodecUtil.dealUrl.
                                searchResultContact.setUserId(StringUtils.optString(contactObject, "id"));
                                searchResultContact.setAvatar(StringUtils.optString(contactObject, "avatar"));
                                searchResultContact.setDepartment(StringUtils.optString(contactObject, "dept"));
                                searchResultContact.setFullPinYin(PinYinUtil.getInstance().getFullPinYin(searchResultContact.getName()));
                                String firstLetter2 = "";
                                if(!StringUtils.isNull(searchResultContact.getFullPinYin())){
                                    firstLetter2 = searchResultContact.getFullPinYin().substring(0, 1);
                                }
                                if (firstLetter2.toUpperCase(Locale.getDefault()).matches("[A-Z]")) {
                                    searchResultContact.setFirstLetter(firstLetter2.toUpperCase(Locale.getDefault()));
                                } else {
                                    searchResultContact.setFirstLetter("#");
                                }

                                JSONObject imObject = contactObject.optJSONObject("im");
                                if (imObject != null) {
                                    searchResultContact.setImUserId(StringUtils.getNoneNullString(StringUtils.optString(imObject, "im_user_id")));
                                }
                                
                                final JSONArray deptArray = contactObject.optJSONArray("belong_dept");
                                if (!PluginUtils.isJsonArrayEmpty(deptArray)) {
                                    for (int k = 0; k < deptArray.length(); k++) {
                                        JSONObject belongDeptObj = deptArray.optJSONObject(k);
                                        if (belongDeptObj != null) {
                                            final BelongDept belongDept = new BelongDept(); 
                                            belongDept.hierarchyCode = belongDeptObj.optString("yzs_order_hierarchy_code", "");
                                            belongDept.deptName = belongDeptObj.optString("dept_name", "");
                                            // Departments without a hierarchy code are skipped, as
                                            // in parseSearch.
                                            if (!TextUtils.isEmpty(belongDept.hierarchyCode)) {
                                                searchResultContact.getBelongDept().add(belongDept);
                                            }
                                        }
                                    }
                                }
                            
                                searchResultContacts.add(searchResultContact);
                            }
                        }
                    }
                    // With no contacts the group is still stored below, keeping its name, id and
                    // count but with server contacts left unset.
                    if (searchResultContacts.size() > 0) {
                        searchResultGroup.setServerContacts(searchResultContacts);
                    }
                }
            }
            // Stored only if parsing completed; an exception is logged and the previous
            // single-group result stays.
            MySoftDataManager.getInstance().setSearchSingleGroup(searchResultGroup);
        } catch (Exception e) {
            LogUtil.i(TAG, e);
        }
    }
    
    
}
