/*
 * Fetches the tenant configuration from the server, caches it in shared preferences under a key
 * per tenant id, and reads it back as JSON. getTenantConfig posts an access token with an
 * encrypted default body and hands the response to saveConfig. getConfig serves the cached JSON
 * and defaults to an empty object. clearAttachment uses the config's
 * auto_delete_attachment_interval to delete old cached file folders on a background thread.
 */
package com.zalrevio.mobileplatform.file.util

import android.text.TextUtils

import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.aes.MysoftAesCrypt
import com.zalrevio.common.http.Constant
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.util.FileUtil

import java.io.File

import org.apache.http.Header
import org.apache.http.entity.StringEntity
import org.json.JSONObject

object TenantConfigUtil {
    /**
     * 获取租戶的配置
     */
    fun getTenantConfig() {
        var params = RequestParams()
        params.put(
            "access_token",
            MySoftCommonDataManager.getInstance().accessToken
        )

        var tenantConfig = NewHttpUtil.defaultPost()
        var entity: StringEntity? = null

        // If encryption throws, the error is swallowed and the request is still sent with a null
        // entity.
        try {
            entity = StringEntity(
                MysoftAesCrypt.encrypt(tenantConfig.toString()),
                "utf-8"
            )
        } catch (e: Exception) {
        }

        NewHttpUtil.getInstance().post(
            MySoftDataManager.getInstance().context, Constant.getV3AddressURL(
                true,
                "/api/wzs/get-tenant-config"
            ), params, entity, object : TextHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?) {
                    saveConfig(responseString ?: "")
                }

                // A failed request leaves any previously cached config untouched.
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String?,
                    throwable: Throwable?
                ) {
                }
            }
        )
    }

    /**
     * 保存租戶配置
     */
    fun saveConfig(config: String) {
        val curTenantId = SpfUtil.getValue("tenant_id", "") as String

        // An empty or null response is stored as "{}" so getConfig never parses an empty string.
        SpfUtil.setValue(
            "${curTenantId}_tenant_config",
            if (TextUtils.isEmpty(config)) "{}" else config
        )

    }

    /**
     * 获取配置拿到对应配置的JSONObj
     */
    fun getConfig(): JSONObject {
        val curTenantId = SpfUtil.getValue("tenant_id", "") as String
        return JSONObject(SpfUtil.getValue("${curTenantId}_tenant_config", "{}") as String)
    }

    fun clearAttachment() {
        val day: Long = getConfig().optLong("auto_delete_attachment_interval", 7)
        // Converts days to seconds: the default of 7 gives 604800, and a missing key also falls
        // back to 7.
        val cacheTime = day * 24 * 60 * 60

        val runnable = Runnable {
            // An interval of zero or less turns cleanup off.
            if (cacheTime > 0) {
                val root = File(FileReaderHelper.fileReaderRoot())
                if (root.exists() && root.isDirectory) {
                    root.listFiles()?.let { sub ->
                        sub.forEach { dir ->
                            if (dir.isDirectory && ((System.currentTimeMillis() - dir.lastModified()) / 1000) > cacheTime) {
                                FileUtil.deleteFile(dir)
                            }
                        }
                    }
                }

            }
        }
        Thread(runnable).start()
    }
}
