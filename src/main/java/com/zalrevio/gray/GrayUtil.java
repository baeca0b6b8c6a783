/*
 * Keeps, per tenant, a list of enabled feature-flag names in shared preferences, refreshes it from
 * the server, and tells registered listeners the outcome. getGrayFunctions posts an encrypted body
 * with the access token. On a good response it stores the "functions" array through setGray and
 * calls every listener with true and that array. Any other outcome calls them with false and null
 * and leaves the stored list untouched. hasGray only reads the stored copy, so it reflects the
 * last successful fetch.
 */
package com.zalrevio.gray;

import android.text.TextUtils;

import com.MyExtendsKt;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

public class GrayUtil {
    /**
     * Created lazily under the class lock; its only state is the listener list.
     */
    private static GrayUtil instance;
    /**
     * Listeners are notified in the order they were added.
     */
    private ArrayList<GrayListener> grayListeners = new ArrayList<>();

    private GrayUtil() {

    }

    public static GrayUtil getInstance (){
        synchronized (GrayUtil.class){
            if (instance == null){
                instance = new GrayUtil();
            }
            return instance;
        }
    }

    /**
     * hasGray matches these names exactly and case-sensitively, so the lowercase entries differ
     * from an uppercase spelling.
     */
    public static final String HIDE_RECOMMEND_APP = "HIDE-RECOMMEND-APP";//推荐应用灰度
    public static final String HIDE_HELP_FEEDBACK = "HIDE-HELP-FEEDBACK";//帮助与反馈灰度
    public static final String FIDO = "FIDO";//FIDO灰度
    public static final String SHOW_CONTACTS_COUNT = "show-contacts-count";//显示通讯录人数灰度标记
    public static final String HIDE_TUCAO = "HIDE-TUCAO";//隐藏吐槽
    public static final String MULTI_LANG = "multi-language";//多语言
    public static final String TUCAO = "TUCAO";//吐槽
    public static final String HIDE_SERVICE = "HIDE-SERVICE";//隐藏服务
    public static final String HIDE_USER_AGREEMENT = "HIDE-USER-AGREEMENT";//隐藏协议
    public static final String HIDE_FUNCTION_INTRODUCTION = "HIDE-FUNCTION-INTRODUCTION";//隐藏使用指南
    public static final String UNAUTO_DOWNLOAD_ATTACHMENT = "UNAUTO-DOWNLOAD-ATTACHMENT";//不自动下载附件
    public static final String WP_UPLOAD_ASYNC = "WP-UPLOAD-ASYNC";//是否采用异步上传发布公告
    public static final String DCYJY_READ_NUM = "DCYJY-READ-NUM";//获取调查问卷已读人数的信息


    /**
     * contains uses equals, so adding the same listener twice keeps a single entry.
     */
    public static void addGrayListener(GrayListener grayListener) {
        if (!GrayUtil.getInstance().grayListeners.contains(grayListener)) {
            GrayUtil.getInstance().grayListeners.add(grayListener);
        }
    }

    public static void removeGrayListener(GrayListener grayListener) {
        if (GrayUtil.getInstance().grayListeners.contains(grayListener)) {
            GrayUtil.getInstance().grayListeners.remove(grayListener);
        }
    }

    /**
     * Entries that are null are skipped; gray is null on any failure and can also be null on
     * success when the response has no "functions" array.
     */
    private static void executeEvent(boolean isSuccess, JSONArray gray) {
        for (GrayListener listener : GrayUtil.getInstance().grayListeners) {
            if (listener != null) {
                listener.executeGray(isSuccess, gray);
            }
        }
    }

    public static String getGray(){
        // The key is the stored tenant id plus "_gray", so each tenant keeps its own list; "[]" is
        // returned when nothing was stored yet.
        String gray = (String) SpfUtil.getValue(SpfUtil.getValue("tenant_id","") + "_gray", "[]");
        return gray;
    }

    public static void setGray(String gray){
        // Null or empty input is stored as "[]" so later parsing in hasGray still sees a valid
        // JSON array.
        SpfUtil.setValue(SpfUtil.getValue("tenant_id","") + "_gray",TextUtils.isEmpty(gray) ? "[]" : gray);
    }

    /**
     * Returns true only when func equals an array entry's text: with stored ["FIDO","TUCAO"],
     * hasGray("FIDO") is true and hasGray("fido") is false. Unparseable stored text is caught and
     * yields false.
     */
    public static boolean hasGray(String func){
        String funcs = getGray();
        if (TextUtils.isEmpty(funcs) || TextUtils.isEmpty(func)){
            return false;
        }
        try {
            JSONArray array = new JSONArray(funcs);
            for (int i = 0; i < array.length(); i++) {
                if (func.equals(array.optString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 获取灰度功能
     */
    public static boolean getGrayFunctions() {
        // The token travels as a request parameter while the body carries the AES-encrypted
        // default payload.
        RequestParams params = new RequestParams();
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken());
        StringEntity entity = null;
        try {
            entity = new StringEntity(MysoftAesCrypt.encrypt(NewHttpUtil.defaultPost().toString()), "utf-8");
        } catch (Exception e) {

        }
        // The returned boolean is whatever NewHttpUtil.post reports; the flags themselves arrive
        // later through the handler below.
        return (NewHttpUtil.getInstance().post(MySoftDataManager.getInstance().getContext(), Constant.getV3AddressURL(true, "/api/wzs/gray-function")
                , params, entity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // A non-200 status or an empty body is treated like a failed request.
                        if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                            MyExtendsKt.loge(responseString, "灰度信息");
                            NewHttpUtil.BASE_RESPONSE response = NewHttpUtil.preProcessResponse(responseString);
                            if (response.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                JSONArray result = response.jsonObject.optJSONArray("functions");

                                // A response without "functions" stores "[]", which turns every
                                // flag off even though listeners are told it succeeded.
                                setGray(result == null ? "[]" : result.toString());
                                executeEvent(true, result);
                            } else {
                                executeEvent(false, null);
                            }

                        } else {
                            executeEvent(false, null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        executeEvent(false, null);
                    }
                }));
    }
}
