/*
 * Saves, fetches, searches and deletes the user's collections, both on the server and in the local
 * CollectEntity table. Each server call sends access_token as a request parameter and puts its
 * JSON in the body, which starts from NewHttpUtil.defaultPost() and is encrypted with
 * MysoftAesCrypt. Fetch and local-search results reach the caller only through sendMessage on the
 * given Handler. The list goes in obj, refreshWay in arg1, and searchSerialNumber in the message
 * bundle. Local rows are scoped by the wzs_user_id value read from SpfUtil, and database work runs
 * on newly started threads.
 */
package com.zalrevio.mobileplatform.collect.http

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.aes.MysoftAesCrypt
import com.zalrevio.common.http.Constant
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.db.entity.CollectEntity
import com.zalrevio.mobileplatform.collect.entity.CollectType
import com.zalrevio.mobileplatform.collect.entity.RefreshWay
import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R
import com.orm.query.Select

import java.util.Locale

import org.apache.http.Header
import org.apache.http.entity.StringEntity
import org.apache.cordova.PluginUtils
import org.json.JSONArray
import org.json.JSONObject

object CollectHttpService {
    /**
     * Used as Message.what so the receiving Handler can tell a loaded list from a failed request;
     * both codes carry a list in obj.
     */
    var GET_COLLECT_LIST_SUCCESS = 1 //获取所有收藏成功
    var GET_COLLECT_LIST_FAIL = 2   //获取所有收藏失败


    /**
     * 新增收藏
     */
    fun saveCollection(activity: AppCompatActivity, collectEntity: CollectEntity): Boolean {
        val params = RequestParams()
        // The token goes in the request parameters, outside the encrypted body.
        val accessToken = MySoftCommonDataManager.getInstance().accessToken
        params.put("access_token", accessToken)
        var stringEntity: StringEntity? = null
        try {
            val collectJson: JSONObject = JSONObject()
            collectJson.put("type", collectEntity.type)
            collectJson.put("share_type", collectEntity.shareType)
            collectJson.put("source", collectEntity.source)
            if (collectEntity.content != null && collectEntity.content.isNotBlank()) {
                // LINK content is a JSON string and is sent as a nested object. If that string is
                // not valid JSON, the constructor throws and the catch below reports it.
                if (collectEntity.type == CollectType.LINK.ordinal) {
                    collectJson.put("content", JSONObject(collectEntity.content))
                } else {
                    collectJson.put("content", collectEntity.content)
                }
            }
            // The collect object is nested under "collect" in the default post JSON, and the whole
            // JSON string is then encrypted and sent as a UTF-8 entity.
            val defaultPost = NewHttpUtil.defaultPost()
            defaultPost.put("collect", collectJson)
            val encryptData = MysoftAesCrypt.encrypt(defaultPost.toString())
            stringEntity = StringEntity(encryptData, "utf-8")
        } catch (e: Exception) {
            // If building the body fails, no request is sent; the failure toast is shown and true
            // is returned.
            Log.e("CollectHttpService", "saveCollection: failed to build request body", e)
            if (!activity.isFinishing) {
                ToastUtil.showToastDefault(R.string.collect_fail_tip)
            }
            return true
        }

        val collectUrl = Constant.getV3AddressURL("/api/wzs/save-collection")
        // Returns whatever NewHttpUtil's post returns, and the toasts come later from the response
        // callbacks.
        return NewHttpUtil.getInstance().post(activity, collectUrl, params, stringEntity,
            object : TextHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?
                ) {
                    if (statusCode == 200) {
                        if (!responseString.isNullOrBlank()) {
                            val baseResponse = NewHttpUtil.preProcessResponse(responseString)
                            if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {    //success
                                // Toasts are only shown while the activity is not finishing.
                                if (!activity.isFinishing) {
                                    ToastUtil.showToastDefault(R.string.collect_success_tip)
                                }
                            } else if (!activity.isFinishing) {
                                ToastUtil.showToastDefault(R.string.collect_fail_tip)
                            }
                        }
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    throwable: Throwable?
                ) {
                    if (!activity.isFinishing) {
                        ToastUtil.showToastDefault(R.string.collect_fail_tip)
                    }
                }
            })
    }

    /**
     * 从服务端获取收藏数据
     * @param searchSerialNumber 搜索序列号
     */
    fun getCollectsFromServer(
        context: Context,
        handler: Handler,
        collectId: Int,
        keyWord: String = "",
        pageSize: Int = 100,
        refreshWay: Int = RefreshWay.PULL_DOWN.ordinal,
        searchSerialNumber: Long = System.currentTimeMillis(),
        updateCache: Boolean = true
    ): Boolean {
        val params = RequestParams()
        params.put("access_token", MySoftCommonDataManager.getInstance().accessToken)
        var stringEntity: StringEntity? = null
        try {
            val defaultPost = NewHttpUtil.defaultPost()
            // Paging and filtering are left to the server: page size, collect_id and keyword are
            // sent as given, with an empty keyword by default.
            defaultPost.put("page_size", pageSize)
            defaultPost.put("collect_id", collectId)
            defaultPost.put("keyword", keyWord)
            val encryptData = MysoftAesCrypt.encrypt(defaultPost.toString())
            stringEntity = StringEntity(encryptData, "utf-8")
        } catch (ignored: Exception) {
        }

        val getUrl = Constant.getV3AddressURL("/api/wzs/get-collections")
        return NewHttpUtil.getInstance().post(
            context,
            getUrl,
            params,
            stringEntity,
            object : TextHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?
                ) {
                    if (statusCode == 200) {
                        if (!responseString.isNullOrBlank()) {
                            val baseResponse = NewHttpUtil.preProcessResponse(responseString)
                            if (baseResponse.type == NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                                // Parsing may delete and save database rows, so it runs on a new
                                // thread, and its result returns through the handler.
                                Thread {
                                    parseCollects(
                                        handler,
                                        baseResponse.jsonObject,
                                        refreshWay,
                                        searchSerialNumber,
                                        updateCache
                                    )
                                }.start()
                            } else {
                                //条件搜索没有获取成功，返回空数据集合
                                sendMessage(
                                    handler, GET_COLLECT_LIST_FAIL, ArrayList(),
                                    refreshWay, searchSerialNumber
                                )
                            }
                        }
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    throwable: Throwable?
                ) {
                    //条件搜索没有获取成功，返回空数据集合
                    sendMessage(handler, GET_COLLECT_LIST_FAIL, ArrayList(),
                        refreshWay, searchSerialNumber)
                }
            })
    }

    /**
     * 解析收藏
     */
    fun parseCollects(
        handler: Handler,
        jsonObject: JSONObject,
        refreshWay: Int,
        searchSerialNumber: Long,
        updateCache: Boolean
    ) {
        // With updateCache set, all of the current user's cached rows are deleted before the new
        // ones are saved. The cache then holds only this response's items, for example exactly the
        // 100 returned by one full page.
        if (updateCache) {
            // The stored value is cast to String, and a value of any other type throws
            // ClassCastException.
            val wzsUserId = SpfUtil.getValue("wzs_user_id", "") as String
            CollectEntity.deleteAll(
                CollectEntity::class.java,
                "WZS_USER_ID=?",
                wzsUserId
            )
        }
        val collectEntityList = ArrayList<CollectEntity>()
        val list = jsonObject.optJSONArray("list")
        if (!PluginUtils.isJsonArrayEmpty(list)) {
            val length = list.length()
            for (i in 0 until length) {
                // Array entries that are not JSON objects are skipped.
                val jsonItem = list.optJSONObject(i)
                if (null != jsonItem) {
                    val entity = CollectEntity()
                    // A missing number becomes 0 and a missing string becomes "", so a partial
                    // item is still added and saved.
                    entity.collectId = jsonItem.optInt("collect_id")
                    entity.type = jsonItem.optInt("type")
                    entity.shareType = jsonItem.optInt("share_type")
                    entity.source = jsonItem.optString("source", "")
                    entity.content = jsonItem.optString("content", "")
                    entity.keyWord = jsonItem.optString("keyword", "")
                    entity.createTime = jsonItem.optString("create_time", "")
                    collectEntityList.add(entity)
                    if (updateCache) {
                        entity.save()
                    }
                }
            }
        }
        // Reported as success even when the list is missing or empty, so the receiver gets an
        // empty list.
        sendMessage(
            handler,
            GET_COLLECT_LIST_SUCCESS,
            collectEntityList,
            refreshWay,
            searchSerialNumber
        )
    }

    /**
     * 从缓存中区搜索收藏
     */
    fun getCollectFromLocal(
        handler: Handler,
        keyWord: String = "",
        refreshWay: Int = RefreshWay.PULL_DOWN.ordinal,
        searchSerialNumber: Long = System.currentTimeMillis()
    ) {
        // The database query runs on its own thread, and the result is posted through the handler.
        Thread {
            val wzsUserId = SpfUtil.getValue("wzs_user_id", "") as String
            // The keyword is lowercased and wrapped in % so it matches anywhere in
            // LOWER(KEY_WORD); for example "Report" becomes "%report%" and matches a keyword "q1
            // report". A blank keyword returns every row for the user.
            val keyWordLowercase = keyWord.toLowerCase(Locale.getDefault())
            val where = if (keyWord.isBlank()) "WZS_USER_ID=?" else "WZS_USER_ID=? AND LOWER(KEY_WORD) LIKE ?"
            val whereArgs =
                if (keyWord.isBlank()) arrayOf(wzsUserId) else arrayOf(wzsUserId, "%$keyWordLowercase%")
            val collectEntityList = Select.from(CollectEntity::class.java).where(where, whereArgs)
                .orderBy("CREATE_TIME DESC").list() //这里需要注意，需要按创建时间逆序排序
            val newList = ArrayList<CollectEntity>()
            // A null or empty query result is sent as an empty list, never null.
            if (collectEntityList != null && collectEntityList.isNotEmpty()) {
                newList.addAll(collectEntityList)
            }
            sendMessage(handler, GET_COLLECT_LIST_SUCCESS, newList, refreshWay, searchSerialNumber)
        }.start()
    }

    fun sendMessage(
        handler: Handler, what: Int, newList: List<CollectEntity>,
        refreshWay: Int, searchSerialNumber: Long
    ) {
        // obtainMessage takes a Message from the handler's pool with what already set. The serial
        // number travels in the bundle under "searchSerialNumber", so the receiver can match a
        // result to the request that produced it.
        val msg = handler.obtainMessage(what)
        msg.obj = newList
        msg.arg1 = refreshWay
        val bundle = Bundle()
        bundle.putLong("searchSerialNumber", searchSerialNumber)
        msg.data = bundle
        handler.sendMessage(msg)
    }

    /**
     * 从本地删除收藏
     */
    fun deleteCollectsFromLocal(list: List<Int>) {
        // One delete runs per id, and each is limited to the current user's rows; ids with no
        // matching row delete nothing.
        Thread {
            val wzsUserId = SpfUtil.getValue("wzs_user_id", "") as String
            for (collectId in list) {
                CollectEntity.deleteAll(
                    CollectEntity::class.java,
                    "WZS_USER_ID=? AND COLLECT_ID=?",
                    wzsUserId, collectId.toString()
                )
            }
        }.start()
    }

    /**
     * 服务端删除收藏
     */
    fun deleteCollects(context: Context, list: List<Int>): Boolean {
        val params = RequestParams()
        val accessToken = MySoftCommonDataManager.getInstance().accessToken
        params.put("access_token", accessToken)
        var stringEntity: StringEntity? = null
        try {
            val defaultPost = NewHttpUtil.defaultPost()
            // The ids are sent as a JSON array under "collect_ids", in list order.
            val jsonArray = JSONArray()
            for (collectId in list) {
                jsonArray.put(collectId)
            }
            defaultPost.put("collect_ids", jsonArray)
            val encryptData = MysoftAesCrypt.encrypt(defaultPost.toString())
            stringEntity = StringEntity(encryptData, "utf-8")
        } catch (ignored: Exception) {
        }

        val deleteUrl = Constant.getV3AddressURL("/api/wzs/delete-collections")
        // Both callbacks are empty, so the response is ignored and no local rows change here;
        // deleteCollectsFromLocal removes cached rows separately.
        return NewHttpUtil.getInstance().post(context, deleteUrl,
            params, stringEntity,
            object : TextHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?
                ) {
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    throwable: Throwable?
                ) {
                }
            }
        )
    }
}
