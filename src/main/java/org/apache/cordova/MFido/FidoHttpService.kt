/*
 * Sends one FIDO action to the server synchronously and returns the server's answer as a JSON
 * object. The request body is a default envelope with "api" set to the action and an optional
 * "request" payload. It is AES-encrypted and posted as plain text to the V3 "/api/wzs/fido"
 * endpoint, with the access token as a query parameter. Because SyncHttpClient runs the response
 * handler on the calling thread before post returns, the handler's writes to result are complete
 * when it is returned. Failures come back as a statusCode and description instead of an exception.
 */
package org.apache.cordova.MFido

import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.RequestParams
import com.loopj.android.http.SyncHttpClient
import com.loopj.android.http.TextHttpResponseHandler
import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.aes.MysoftAesCrypt
import com.zalrevio.common.http.Constant
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.mobileplatform.MySoftDataManager

import org.apache.http.Header
import org.apache.http.entity.StringEntity
import org.json.JSONObject

object FidoHttpService {
    fun fidoApiSync(action: String, postData: JSONObject?): JSONObject {
        val urlParams = RequestParams()
        urlParams.put("access_token", MySoftCommonDataManager.getInstance().accessToken)
        // Stays null if building or encrypting the envelope throws. That exception is swallowed,
        // and the post is then made with a null entity.
        var entity: StringEntity? = null
        try {
            val jsonData = NewHttpUtil.defaultPost()
            jsonData.put("api", action)
            if (postData != null) {
                jsonData.put("request", postData)
            }
            val encryptString = MysoftAesCrypt.encrypt(jsonData.toString())
            entity = StringEntity(encryptString, "utf-8")
        } catch (ex: Exception) {
        }

        // SyncHttpClient blocks the calling thread for the whole request, so callers must not run
        // this on the main thread.
        val client = SyncHttpClient()
        // A var because onSuccess may replace it with the parsed server result.
        var result = JSONObject()
        // The first argument true makes getUrlWithQueryString URL-encode the access_token
        // parameter when appending it.
        client.post(MySoftDataManager.getInstance().context,
                AsyncHttpClient.getUrlWithQueryString(true, Constant.getV3AddressURL("/api/wzs/fido"), urlParams),
                entity,
                "text/plain;charset=utf-8",
                object : TextHttpResponseHandler() {
                    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?) {
                        // A non-200 status or an empty body gives -100002, with the raw body as
                        // the description.
                        if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                            val processResp = NewHttpUtil.preProcessResponse(responseString)
                            // A processed response whose type is not OK gives -100001, with the
                            // processor's message.
                            if (processResp.type === NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                // If the response object is missing, result stays an empty
                                // JSONObject.
                                val responseJSON = processResp.jsonObject.optJSONObject("response")
                                if (responseJSON != null) {
                                    // The "result" field is itself a JSON string and is parsed
                                    // into the returned object. Text that is not JSON gives
                                    // -100000, with the raw text as the description.
                                    val value = responseJSON.optString("result", "")
                                    try {
                                        result = JSONObject(value)
                                    } catch (e: Exception) {
                                        result.put("statusCode", -100000)
                                        result.put("description", value)
                                    }
                                }
                            } else {
                                result.put("statusCode", -100001)
                                result.put("description", processResp.message)
                            }
                        }else{
                            result.put("statusCode", -100002)
                            result.put("description", responseString)
                        }
                    }

                    // A transport failure gives -100003. The throwable's message is swapped for
                    // its MFido.errorMap entry when one exists; otherwise the raw message is kept.
                    // A null throwable gives an empty description.
                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {
                        result.put("statusCode", -100003)
                        var message: String? = throwable?.message ?: ""
                        if (!message.isNullOrBlank()) {
                            if (MFido.errorMap.containsKey(message)) {
                                message = MFido.errorMap[message] ?: ""
                            }
                        }
                        result.put("description", message)
                    }
                })
        return result
    }


}
