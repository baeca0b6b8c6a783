/*
 * Builds and sends the work-report requests (list, save, delete, detail) and turns their JSON
 * replies into entity objects. Each public call puts the access token in the request params, adds
 * its fields to the JSON object from NewHttpUtil.defaultPost(), AES-encrypts that whole object
 * into a UTF-8 body and posts it to a V3 endpoint. Replies reach an anonymous
 * NewHttpJsonResponseHandler whose parseData posts a Message to the caller's Handler, using one of
 * the constants below as its what code. The Boolean each call returns is whatever NewHttpUtil.post
 * returns, and results arrive only through the Handler.
 */
package com.zalrevio.mobileplatform.report.http

import android.content.Context
import android.os.Handler

import com.loopj.android.http.RequestParams
import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.aes.MysoftAesCrypt
import com.zalrevio.common.http.Constant
import com.zalrevio.common.http.NewHttpJsonResponseHandler
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.mobileplatform.report.entity.FilterBean
import com.zalrevio.mobileplatform.report.entity.ListType
import com.zalrevio.mobileplatform.report.entity.ReportBean
import com.zalrevio.mobileplatform.report.entity.SendPersonBean

import org.apache.http.Header
import org.apache.http.entity.StringEntity
import org.json.JSONArray
import org.json.JSONObject

object ReportHttpService {

    const val WORK_REPORT_APP_CODE = "20007"
    const val WORK_REPORT_APP_NAME = "work_report_app_name"
    /**
     * Values used as Message.what: the parse callbacks below post the ones named for list, save,
     * delete and detail results.
     */
    const val GET_WORK_REPORT_LIST_SUCCESS = 1
    const val GET_WORK_REPORT_LIST_FAIL = 2
    const val SAVE_REPORT_SUCCESS = 3
    const val SAVE_REPORT_FAIL = 4
    const val DELETE_REPORT_SUCCESS = 5
    const val DELETE_REPORT_FAIL = 6
    const val GET_REPORT_DETAIL_SUCCESS = 7
    const val GET_REPORT_DETAIL_FAIL = 8
    const val GET_REPORT_DETAIL_NO_DATA = 9
    const val UPLOAD_LOAD_IMG_FINISH = 16
    /**
     * 根据条件获取汇报列表
     * @param filterBean 搜索条件
     */
    fun getWorkReportList(context: Context?, handler: Handler, filterBean: FilterBean): Boolean {
        // The token travels in the request params, outside the encrypted body.
        var params = RequestParams()
        var data: StringEntity? = null
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken())
        // If building or encrypting the body throws, the exception is dropped, data stays null and
        // the post below still goes out.
        try {
            var dataJson = NewHttpUtil.defaultPost()
            var reportJson = JSONObject()
            reportJson.put("type", filterBean.type)
            reportJson.put("page_size", filterBean.pageSize)
            // Only a SEARCH list adds the filter block, holding the chosen users as a JSON array
            // plus the start and end times. Other list types send just type, page size and the two
            // query fields.
            if (filterBean.type == ListType.SEARCH.value()) {
                var filterJson = JSONObject()
                var users = JSONArray()
                filterBean.users.forEach{
                    users.put(it)
                }
                filterJson.put("users",users)
                filterJson.put("start_time",filterBean.startTime)
                filterJson.put("end_time",filterBean.endTime)
                reportJson.put("filter",filterJson)
            }
            reportJson.put("query_key", filterBean.queryKey)
            reportJson.put("query_direct", filterBean.queryDirect)

            dataJson.put("report", reportJson)
            // The full JSON text is encrypted as one string and sent as the body, so none of its
            // fields go out in plain form.
            var eStr = MysoftAesCrypt.encrypt(dataJson.toString())
            data = StringEntity(eStr, "utf-8")
        } catch (e: Exception) {
        }
        return NewHttpUtil.getInstance().post(
            context,
            Constant.getV3AddressURL("/api/wzs/get-work-report-list"),
            params,
            data,
            object : NewHttpJsonResponseHandler(handler, filterBean) {
                // parseData casts obj back to FilterBean, relying on the response handler passing
                // on the filterBean given to its constructor.
                override fun parseData(handler: Handler,
                                       data: JSONObject,
                                       obj: Any,
                                       headers: Array<out Header>?) {
                    parseWorkReportList(handler, data, obj as FilterBean)
                }
            }
        )
    }

    /**
     * Fills the caller's FilterBean with the parsed page and posts that same object as the success
     * Message. A missing "report" object leaves totalCount untouched and still reports success
     * with an empty list. Entries that are not JSON objects are skipped, so a list of three items
     * whose second is a number yields two beans.
     */
    fun parseWorkReportList(handler: Handler, obj: JSONObject, filterBean: FilterBean){
        var list = arrayListOf<ReportBean>()

        obj.optJSONObject("report")?.apply {
            // total_count falls back to 0 when "report" exists but lacks the key.
            filterBean.totalCount = optInt("total_count", 0)
            optJSONArray("list")?.apply {
                var reportCount = length()
                for (i in 0 until reportCount){
                    var report = optJSONObject(i)
                    if (report != null){
                        list.add(parseReportBean(report))
                    }
                }
            }
        }

        // The list is replaced, not appended to.
        filterBean.list = list
        handler.sendMessage(handler.obtainMessage(GET_WORK_REPORT_LIST_SUCCESS,
            filterBean))
    }

    /**
     * Maps one report object field by field. A missing key falls back to 0 for the id, to empty
     * strings for the text fields and to 1 for is_write and is_send. Recipients from send_person
     * are appended to the bean's send_person list in reply order, and non-object entries are
     * skipped.
     */
    private fun parseReportBean(reportObj: JSONObject): ReportBean{
        var reportBean = ReportBean()
        reportBean.reportId = reportObj.optInt("report_id", 0)
        reportBean.userId = reportObj.optString("user_id", "")
        reportBean.wzsUserId = reportObj.optString("wzs_user_id", "")
        reportBean.avatar = reportObj.optString("avatar", "")
        reportBean.name = reportObj.optString("name", "")
        reportBean.reportTime = reportObj.optString("report_time", "")
        reportBean.sendTime = reportObj.optString("send_time", "")
        reportBean.content = reportObj.optString("content", "")
        reportBean.isWrite = reportObj.optInt("is_write", 1)
        reportBean.isSend = reportObj.optInt("is_send", 1)
        reportBean.queryKey = reportObj.optString("query_key", "")
        reportBean.images = reportObj.optString("images", "")
        reportObj.optJSONArray("send_person")?.apply {
            var sendPersonCount = length()
            for (i in 0 until sendPersonCount){
                var sendPerson = optJSONObject(i)
                if (sendPerson != null){
                    var sendPersonBean = SendPersonBean()
                    sendPersonBean.avatar = sendPerson.optString("avatar", "")
                    sendPersonBean.dept_id = sendPerson.optString("dept_id", "")
                    sendPersonBean.is_person = sendPerson.optBoolean("is_person", false)
                    sendPersonBean.name = sendPerson.optString("name", "")
                    sendPersonBean.user_id = sendPerson.optString("user_id", "")
                    reportBean.send_person.add(sendPersonBean)
                }
            }
        }

        return reportBean
    }

    /**
     * Saves one report with its recipients. report_id is sent only when reportId is above 0, so a
     * bean with reportId 0 sends just report_time, content, images and send_person.
     */
    fun saveReport(context: Context?, handler: Handler, saveBean: ReportBean, sendPersonArr: ArrayList<SendPersonBean>): Boolean{
        var params = RequestParams()
        var data: StringEntity? = null
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken())
        try {
            var dataJson = NewHttpUtil.defaultPost()
            var reportJson = JSONObject()
            if (saveBean.reportId > 0){
                reportJson.put("report_id", saveBean.reportId)
            }

            var sendPersonArrJson = JSONArray()
            // Each recipient is written with the same five keys that parseReportBean reads.
            for(item in sendPersonArr){
                var sendPersonJson = JSONObject()
                sendPersonJson.put("is_person",item.is_person)
                sendPersonJson.put("avatar", item.avatar)
                sendPersonJson.put("dept_id", item.dept_id)
                sendPersonJson.put("name", item.name)
                sendPersonJson.put("user_id", item.user_id)
                sendPersonArrJson.put(sendPersonJson)
            }
            reportJson.put("report_time", saveBean.reportTime)
            reportJson.put("content", saveBean.content)
            reportJson.put("images", saveBean.images)
            reportJson.put("send_person", sendPersonArrJson)

            dataJson.put("report", reportJson)
            var eStr = MysoftAesCrypt.encrypt(dataJson.toString())
            data = StringEntity(eStr, "utf-8")
        } catch (e: Exception) {
        }
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/save-report"), params, data,
            object : NewHttpJsonResponseHandler(handler, null) {
                // A reply without "report" posts SAVE_REPORT_FAIL with no object. Otherwise a
                // fresh ReportBean carrying only the returned id is posted, and that id is 0 if
                // report_id is missing.
                override fun parseData(handler: Handler, data: JSONObject, any: Any, headers: Array<out Header>?) {
                    var reportObj = data.optJSONObject("report")
                    if (reportObj == null) {
                        handler.sendMessage(handler.obtainMessage(SAVE_REPORT_FAIL))
                        return
                    }
                    var saveBean = ReportBean()
                    saveBean.reportId = reportObj.optInt("report_id")
                    handler.sendMessage(handler.obtainMessage(SAVE_REPORT_SUCCESS, saveBean))
                }
            })
    }

    /**
     * Deletes several reports in one request by sending all their ids as report_ids. An empty list
     * still posts an empty array.
     */
    fun deleteReport(context: Context?, handler: Handler, deleteBeans: ArrayList<ReportBean>): Boolean{
        var params = RequestParams()
        var data: StringEntity? = null
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken())
        try {
            var dataJson = NewHttpUtil.defaultPost()
            var reportIdArrJson = JSONArray()
            for(bean in deleteBeans){
                reportIdArrJson.put(bean.reportId)
            }
            dataJson.put("report_ids", reportIdArrJson)
            var eStr = MysoftAesCrypt.encrypt(dataJson.toString())
            data = StringEntity(eStr, "utf-8")
        } catch (e: Exception) {
        }
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/delete-report"), params, data,
            object : NewHttpJsonResponseHandler(handler, null) {
                // The reply body is not read: any call to parseData counts as success.
                override fun parseData(handler: Handler, data: JSONObject, any: Any, headers: Array<out Header>?) {
                    handler.sendMessage(handler.obtainMessage(DELETE_REPORT_SUCCESS))
                }
            })
    }

    /**
     * Fetches one report, sending filterBean.queryKey as report_id.
     */
    fun getReportDetail(context: Context?, handler: Handler, filterBean: FilterBean): Boolean{
        var params = RequestParams()
        var data: StringEntity? = null
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken())
        try {
            var dataJson = NewHttpUtil.defaultPost()
            dataJson.put("report_id", filterBean.queryKey)
            var eStr = MysoftAesCrypt.encrypt(dataJson.toString())
            data = StringEntity(eStr, "utf-8")
        } catch (e: Exception) {
        }
        return NewHttpUtil.getInstance().post(context, Constant.getV3AddressURL("/api/wzs/get-report-detail"), params, data,
            object : NewHttpJsonResponseHandler(handler, filterBean) {
                override fun parseData(handler: Handler,
                                       data: JSONObject,
                                       obj: Any,
                                       headers: Array<out Header>?) {

                    var reportObj = data.optJSONObject("report")
                    if (reportObj == null) {
                        handler.sendMessage(handler.obtainMessage(GET_REPORT_DETAIL_FAIL))
                        return
                    }
                    var reportBean = parseReportBean(reportObj)

                    // The parsed report replaces filterBean.list as a one-element list, so the
                    // result has the same shape as a page from parseWorkReportList.
                    handler.sendMessage(handler.obtainMessage(GET_REPORT_DETAIL_SUCCESS, (obj as FilterBean).apply { list = arrayListOf(reportBean) }))
                }
            })
    }
}
