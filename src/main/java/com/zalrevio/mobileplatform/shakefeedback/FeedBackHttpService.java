/*
 * Sends a feedback text and a list of image URLs to the feedback endpoint and reports the outcome
 * with a toast. The access token goes in as a request parameter and the body is AES-encrypted
 * JSON. The response handler runs later, so the caller learns success or failure only from the
 * toasts.
 */
package com.zalrevio.mobileplatform.shakefeedback;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.http.Constant;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.util.ListUtil;
import com.zalrevio.util.ToastUtil;
import com.zalrevio.weizhushou.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackHttpService {

    /**
     * Returns what NewHttpUtil's post returns, while the server's answer is handled asynchronously
     * in the handler below. A null text or URL is turned into a non-null string before it is put
     * into the JSON.
     */
    public static boolean sendFeedBack(final Context context, String sendContent, ArrayList<String> imageList) {

        RequestParams params = new RequestParams();

        String access_token = MySoftCommonDataManager.getInstance().getAccessToken();

        params.put("access_token", access_token);

        StringEntity stringEntity = null;
        try {
            // The common fields come from defaultPost(), and the feedback object is nested under
            // the key feedback, e.g. {..., feedback: {description: text, pics: [url1, url2]}}.
            JSONObject data = NewHttpUtil.defaultPost();

            JSONObject feedback = new JSONObject();

            feedback.put("description", StringUtils.getNoneNullString(sendContent));

            JSONArray jsonArray = new JSONArray();
            // A null or empty list still sends pics as an empty array.
            if (!ListUtil.isEmpty(imageList)) {
                for (String url : imageList) {
                    jsonArray.put(StringUtils.getNoneNullString(url));
                }
            }

            feedback.put("pics", jsonArray);

            data.put("feedback", feedback);

            // The whole JSON string is encrypted, so the body is ciphertext sent as UTF-8 text.
            String temp = MysoftAesCrypt.encrypt(data.toString());
            stringEntity = new StringEntity(temp, "utf-8");
        } catch (Exception e) {

        }

        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/feedback"),
                params,
                stringEntity, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String json) {
                        // Success is shown only when the status is 200, the body is not empty and
                        // preProcessResponse reports OK; every other case shows the failure toast.
                        if (statusCode == 200 && !StringUtils.isNull(json)) {
                            if (NewHttpUtil.preProcessResponse(json).type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                ToastUtil.showToastDefault(R.string.commit_success);
                            } else {
                                ToastUtil.showToastDefault(R.string.commit_fail);
                            }
                        } else {
                            ToastUtil.showToastDefault(R.string.commit_fail);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        ToastUtil.showToastDefault(R.string.commit_fail);
                    }
                });
    }
}
