/*
 * Wraps two loopj HTTP clients behind one process-wide instance so callers can send GET and POST
 * requests without picking a client. Each request method first asks NetWorkUtil for the network
 * type through getNetStatus and returns false with no callback when it is noneNet. Otherwise
 * postSync always uses the blocking client, and the other methods use the blocking client on
 * threads without a Looper and the callback-driven client elsewhere. Text handlers are wrapped so
 * that each outcome is logged with the URL, parameters, encrypted response text and elapsed
 * seconds before it is passed on unchanged. preProcessResponse turns a returned JSON string into a
 * BASE_RESPONSE, and defaultPost and forceHttp help build request bodies and URLs.
 */
package com.zalrevio.common.http;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zalrevio.common.MySoftCommonDataManager;
import com.zalrevio.common.aes.MysoftAesCrypt;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.mine.MultiLangUtil;
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHttpUtil {

    private static final String TAG = "NewHttpUtil";
    /**
     * Marked volatile so the unsynchronized read in getInstance sees either null or a fully
     * constructed instance, never one whose client fields are still unset.
     */
    private volatile static NewHttpUtil mInstance;
    /**
     * Both clients are public and shared by every request made through this instance, so any
     * setting a caller changes on them applies to all later requests.
     */
    public AsyncHttpClient mAsyncClient;
    public SyncHttpClient mSyncClient;

    /**
     * Result of preProcessResponse. type is always set, and jsonObject is non-null only when type
     * is HTTP_ERROR_OK. code comes only from the inner data object; message comes from
     * data.message or, on a framework error, from the outer data field.
     */
    public static class BASE_RESPONSE {
        public HTTP_ERROR_TYPE type;
        public String message;
        public int code;
        public JSONObject jsonObject;
    }

    /**
     * preProcessResponse is the only code here that assigns these values. All four describe a
     * reply that did arrive, so a transport failure never produces one.
     */
    public enum HTTP_ERROR_TYPE {
        HTTP_ERROR_OK,//通讯成功,数据正常
        HTTP_ERROR_FRAMEWORK,//通讯成功,框架层产生异常信息
        HTTP_ERROR_BUSSINESS,//通讯成功,业务产生异常信息
        HTTP_ERROR_JSON_INVAILD //通讯成功,但json数据不标准不正常
    }

    /**
     * Classifies a response body in two layers: the outer success flag separates framework errors
     * from business handling, and the inner data.code decides business success. For example,
     * {"success":1,"data":{"code":1,"message":"ok"}} gives HTTP_ERROR_OK with code 1 and
     * jsonObject set to the data object. {"success":1,"data":{"code":3,"message":"denied"}} gives
     * HTTP_ERROR_BUSSINESS with code 3 and jsonObject left null. No Exception escapes; parse
     * problems are folded into the returned type.
     */
    public static BASE_RESPONSE preProcessResponse(String data) {
        BASE_RESPONSE base = new BASE_RESPONSE();
        try {
            JSONObject root = new JSONObject(data);
            // optInt returns 0 when "success" is missing or not numeric, so such bodies fall to
            // the framework branch. A string "1" is coerced and counts as success.
            if (root.optInt("success") == 1) {
                JSONObject bussiness = root.optJSONObject("data");
                // Set optimistically here and overwritten below whenever the data object is absent
                // or reports a code other than 1.
                base.type = HTTP_ERROR_TYPE.HTTP_ERROR_OK;
                if (bussiness != null) {
                    base.code = bussiness.optInt("code");
                    base.message = StringUtils.optString(bussiness, "message");
                    // Only exactly 1 counts as business success; a missing code reads as 0 and is
                    // therefore treated as a business error.
                    if (base.code == 1) {
                        base.jsonObject = bussiness;
                    } else {
                        base.type = HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS;
                    }
                } else {
                    // Reached when "data" is absent or not an object, e.g.
                    // {"success":1,"data":"x"}; code stays 0 and message stays null.
                    base.type = HTTP_ERROR_TYPE.HTTP_ERROR_BUSSINESS;
                }
            } else {
                // Here "data" is read as a string carrying the framework's error text. For
                // example, {"success":0,"data":"session expired"} gives HTTP_ERROR_FRAMEWORK with
                // that message and code 0.
                base.type = HTTP_ERROR_TYPE.HTTP_ERROR_FRAMEWORK;
                base.message = StringUtils.optString(root, "data");

            }
        } catch (JSONException e) {
            // The body is not a JSON object at all, for example an HTML page or an empty string.
            base.type = HTTP_ERROR_TYPE.HTTP_ERROR_JSON_INVAILD;
        }catch (Exception x){
            // Any other exception while reading, including one raised inside
            // StringUtils.optString, is reported the same way as malformed JSON.
            base.type = HTTP_ERROR_TYPE.HTTP_ERROR_JSON_INVAILD;
        }
        return base;
    }

    /**
     * Builds both clients once per instance; after destroy, the next getInstance call builds a
     * fresh pair.
     */
    private NewHttpUtil() {
        super();
        mAsyncClient = new AsyncHttpClient();
        // Client-level URL encoding is off on both clients, so GET and form POST URLs are sent as
        // the caller built them. The entity-posting methods pass true to getUrlWithQueryString to
        // get that step instead.
        mAsyncClient.setURLEncodingEnabled(false);
        mSyncClient = new SyncHttpClient();
        mSyncClient.setURLEncodingEnabled(false);
    }

    /**
     * Double-checked locking: the first check skips the class lock once an instance exists. The
     * second check, under the lock, stops two threads that both saw null from each creating one.
     */
    public static NewHttpUtil getInstance() {
        // Safe to read without the lock only because mInstance is volatile.
        if (null != mInstance) return mInstance;
        synchronized (NewHttpUtil.class) {
            if (null == mInstance) {
                mInstance = new NewHttpUtil();
            }
            return mInstance;
        }
    }

    /**
     * Only clears the shared reference. Code still holding the old instance keeps using its
     * clients, and the next getInstance call constructs new ones.
     */
    public static void destroy() {
        LogUtil.i(TAG, "destroy()。。。");
        mInstance = null;
    }


    // Threads without a Looper use the synchronous client, all others the asynchronous one.

    public boolean get(final String uniqueUrl, final TextHttpResponseHandler textHttpResponseHandler) {
        // Returns false, without calling the handler, only when the network type is noneNet. In
        // every other case it returns true, and the outcome reaches the handler later through the
        // client or immediately through the catch block below.
        if (getNetStatus() == NetWorkUtil.NetType.noneNet) {
            LogUtil.i(getClass(), "\nurl:%s\nnetStatus:noneNet", uniqueUrl);
            return false;
        }

        // Elapsed time in the logs is (now - startTime) / 1000.0f printed with two decimals, so a
        // reply 1530 ms after this line logs 1.53.
        final long startTime = System.currentTimeMillis();
        try {
            // With the blocking client, the request and its callbacks run on this thread before
            // get returns. With the other client, get returns at once and the callbacks arrive
            // later.
            if (Looper.myLooper() == null) {
                mSyncClient.get(uniqueUrl, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // getClass() here belongs to the anonymous handler, not NewHttpUtil, and
                        // the response text goes into the log only after passing through
                        // MysoftAesCrypt.encrypt.
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        // The log line is written before the caller's handler runs, so the
                        // recorded time excludes the caller's own processing.
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                        // Failure logs add the stack trace; statusCode, headers and responseString
                        // are forwarded exactly as the client supplied them.
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);

                    }
                });
            } else {
                mAsyncClient.get(uniqueUrl, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                });
            }
        } catch (final Exception e) {
            // Catches exceptions thrown on this thread while the request is being started, and
            // turns them into a failure with status 0 and no headers or body.
            LogUtil.i(getClass(), "\nurl:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
            // The (String) cast selects the String-body onFailure overload of
            // TextHttpResponseHandler rather than the byte[] one, which a bare null would make
            // ambiguous.
            textHttpResponseHandler.onFailure(0, null, (String) null, e);
        }
        // true only means the request was attempted; it says nothing about whether it succeeded.
        return true;
    }

    /**
     * Same flow as the two-argument get. The client appends requestParams to the URL as a query
     * string, and StringUtils.requestParams2Str renders them in every log line.
     */
    public boolean get(final String uniqueUrl, final RequestParams requestParams, final TextHttpResponseHandler textHttpResponseHandler) {
        if (getNetStatus() == NetWorkUtil.NetType.noneNet) {
            LogUtil.i(getClass(), "\nurl:%s\nnetStatus:noneNet", uniqueUrl);
            return false;
        }
        final long startTime = System.currentTimeMillis();
        try {
            if (Looper.myLooper() == null) {
                mSyncClient.get(uniqueUrl, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nparams:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(requestParams), statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nparams:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(requestParams), statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                });
            } else {
                mAsyncClient.get(uniqueUrl, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(requestParams), statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(requestParams), statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                });
            }
        } catch (final Exception e) {
            LogUtil.i(getClass(), "\nurl:%s\nparams:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(requestParams), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
            textHttpResponseHandler.onFailure(0, null, (String) null, e);
        }
        return true;
    }

    /**
     * POST without parameters or entity; otherwise the same network check, client choice, logging
     * and failure path as get.
     */
    public boolean post(final String uniqueUrl, final TextHttpResponseHandler textHttpResponseHandler) {
        if (getNetStatus() == NetWorkUtil.NetType.noneNet) {
            LogUtil.i(getClass(), "\nurl:%s\nnetStatus:noneNet", uniqueUrl);
            return false;
        }
        final long startTime = System.currentTimeMillis();
        try {
            if (Looper.myLooper() == null) {
                mSyncClient.post(uniqueUrl, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                });
            } else {
                mAsyncClient.post(uniqueUrl, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                });
            }
        } catch (final Exception e) {
            LogUtil.i(getClass(), "\nurl:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
            textHttpResponseHandler.onFailure(0, null, (String) null, e);
        }
        return true;
    }


    /**
     * Sends entity as the body with the fixed content type text/plain;charset=utf-8. params, if
     * any, go into the URL's query string, not the body, and context is passed through to the
     * client.
     */
    public boolean post(final Context context, final String uniqueUrl, final RequestParams params, final HttpEntity entity, final TextHttpResponseHandler textHttpResponseHandler) {
        if (getNetStatus() == NetWorkUtil.NetType.noneNet) {
            LogUtil.i(getClass(), "\nurl:%s\nnetStatus:noneNet", uniqueUrl);
            return false;
        }

        final long startTime = System.currentTimeMillis();
        try {
            if (Looper.myLooper() == null) {
                // getUrlWithQueryString is static and is called here through the instance. Its
                // true argument asks it to encode the URL, which the disabled client-level
                // encoding would not do.
                mSyncClient.post(context, mSyncClient.getUrlWithQueryString(true, uniqueUrl, params), entity, "text/plain;charset=utf-8", new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // StringUtils.httpEntity2Str renders the body for the log here, and again
                        // in onFailure and in the catch block.
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);

                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                });
            } else {
                mAsyncClient.post(context, mAsyncClient.getUrlWithQueryString(true, uniqueUrl, params), entity, "text/plain;charset=utf-8", new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);

                    }
                });
            }
        } catch (final Exception e) {
            LogUtil.i(getClass(), "\nurl:%s\nparams:%s\npost:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
            textHttpResponseHandler.onFailure(0, null, (String) null, e);
        }
        return true;
    }


    /**
     * Same as the five-argument post, but it always uses the blocking client whatever thread calls
     * it. The request and its callbacks therefore finish on the calling thread before it returns,
     * even on a Looper thread such as the main thread.
     */
    public boolean postSync(final Context context, final String uniqueUrl, final RequestParams params, final HttpEntity entity, final TextHttpResponseHandler textHttpResponseHandler) {
        if (getNetStatus() == NetWorkUtil.NetType.noneNet) {
            LogUtil.i(getClass(), "\nurl:%s\nnetStatus:noneNet", uniqueUrl);
            return false;
        }

        final long startTime = System.currentTimeMillis();
        try {
            // Uses the static call form of getUrlWithQueryString, which is equivalent to the
            // instance calls in the other entity posts.
            mSyncClient.post(context, AsyncHttpClient.getUrlWithQueryString(true, uniqueUrl, params), entity, "text/plain;charset=utf-8", new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                    textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                    LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                    textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);

                }
            });
        } catch (final Exception e) {
            LogUtil.i(getClass(), "\nurl:%s\nparams:%s\npost:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
            textHttpResponseHandler.onFailure(0, null, (String) null, e);
        }
        return true;
    }


    /**
     * Entity post where the caller chooses the content type; params still go into the query
     * string, and everything else matches the fixed-type variant.
     */
    public boolean post(final Context context, final String uniqueUrl, final RequestParams params, final HttpEntity entity, String contentType, final TextHttpResponseHandler textHttpResponseHandler) {
        if (getNetStatus() == NetWorkUtil.NetType.noneNet) {
            LogUtil.i(getClass(), "\nurl:%s\nnetStatus:noneNet", uniqueUrl);
            return false;
        }
        final long startTime = System.currentTimeMillis();
        try {
            if (Looper.myLooper() == null) {
                mSyncClient.post(context, mSyncClient.getUrlWithQueryString(true, uniqueUrl, params), entity, contentType, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                });
            } else {
                mAsyncClient.post(context, mAsyncClient.getUrlWithQueryString(true, uniqueUrl, params), entity, contentType, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\npost:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);

                    }
                });
            }
        } catch (final Exception e) {
            LogUtil.i(getClass(), "\nurl:%s\nparams:%s\npost:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), StringUtils.httpEntity2Str(entity), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
            textHttpResponseHandler.onFailure(0, null, (String) null, e);
        }
        return true;
    }

    /**
     * params are handed straight to the client's post, so they form the request body instead of
     * the query string used by the entity variants.
     */
    public boolean post(final String uniqueUrl, final RequestParams params, final TextHttpResponseHandler textHttpResponseHandler) {
        if (getNetStatus() == NetWorkUtil.NetType.noneNet) {
            LogUtil.i(getClass(), "\nurl:%s\nnetStatus:noneNet", uniqueUrl);
            return false;
        }
        final long startTime = System.currentTimeMillis();
        try {
            if (Looper.myLooper() == null) {
                // requestParams2Str runs in both callbacks, so params are logged whether the
                // request succeeds or fails.
                mSyncClient.post(uniqueUrl, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nparams:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mSyncClient\nurl:%s\nparams:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                });
            } else {
                mAsyncClient.post(uniqueUrl, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\nstatusCode:%d\nresponseString:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), statusCode, MysoftAesCrypt.encrypt(responseString), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onSuccess(statusCode, headers, responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, final Throwable e) {
                        LogUtil.i(getClass(), "\nuse mAsyncClient\nurl:%s\nparams:%s\nstatusCode:%d\nresponseString:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), statusCode, MysoftAesCrypt.encrypt(responseString), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
                        textHttpResponseHandler.onFailure(statusCode, headers, responseString, e);
                    }
                });
            }
        } catch (final Exception e) {
            LogUtil.i(getClass(), "\nurl:%s\nparams:%s\ne:%s\n耗时:%.2f秒", uniqueUrl, StringUtils.requestParams2Str(params), Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
            textHttpResponseHandler.onFailure(0, null, (String) null, e);
        }
        return true;
    }

    /**
     * Download variant: the caller's FileAsyncHttpResponseHandler goes to the client unwrapped, so
     * callbacks reach it directly and no completion log or timing is written.
     */
    public boolean get(final String url, final FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler) {
        if (getNetStatus() == NetWorkUtil.NetType.noneNet) {
            LogUtil.i(getClass(), "\nurl:%s \nnetStatus:noneNet", url);
            return false;
        }
        final long startTime = System.currentTimeMillis();
        try {
            if (Looper.myLooper() == null) {
                LogUtil.i(getClass(), "\nuse mSyncClient \nurl:%s", url);
                // Only the choice of client is logged here, before the request starts.
                mSyncClient.get(url, fileAsyncHttpResponseHandler);
            } else {
                LogUtil.i(getClass(), "\nuse mAsyncClient \nurl:%s", url);
                mAsyncClient.get(url, fileAsyncHttpResponseHandler);
            }
        } catch (final Exception e) {
            // Here an exception is only logged. The file handler gets no callback from this
            // method, and true is still returned.
            LogUtil.i(getClass(), "\nurl:%s\ne:%s\n耗时:%.2f秒", url, Log.getStackTraceString(e), (System.currentTimeMillis() - startTime) / 1000.0f);
        }
        return true;
    }

    /**
     * Every request method calls this first; it uses the context held by MySoftCommonDataManager
     * to look up the current network type.
     */
    public NetWorkUtil.NetType getNetStatus() {
        return NetWorkUtil.getAPNType(MySoftCommonDataManager.getInstance().getContext());
    }

    /**
     * Builds a new JSON object of fields shared by request bodies. The flags drop wzs_user_id or
     * tenant_id, while platform, version_name, package_name and __language__ are always present.
     * Stored ids are read from SpfUtil with "" as the fallback.
     */
    public static JSONObject defaultPost(boolean needTenantInfo, boolean needUserInfo) throws JSONException {
        JSONObject post = new JSONObject();
        if (needUserInfo) {
            post.put("wzs_user_id", SpfUtil.getValue("wzs_user_id", ""));
        }
        post.put("platform", 2);
        post.put("version_name", MyAppUtil.getVersionName());
        post.put("package_name", MyAppUtil.getPackageName(MySoftCommonDataManager.getInstance().getContext()));
        // The current language is read on every call, so a language change shows up in the next
        // body built.
        post.put("__language__", MultiLangUtil.getCurrentLanguage());
        if (needTenantInfo) {
            post.put("tenant_id", SpfUtil.getValue("tenant_id", ""));
        }
        return post;
    }

    /**
     * Shorthand for defaultPost(true, true), so both the user id and the tenant id are included.
     */
    public static JSONObject defaultPost() throws JSONException {
        return defaultPost(true, true);
    }

    public static String forceHttp(String url) {
        if (StringUtils.isNull(url)) return url;
        if (url.startsWith("https://")) {
            return "http://" + url.substring(8);
        }
        return url;
    }
}
