/*
 * Toggles the collected state of a CollectEntity from a share action. An entity with INVALID_ID is
 * saved: the top WebAppActivity is asked through a JS callback for the content, a one-time tip may
 * be shown, an analytics event is sent and CollectHttpService stores it. Any other id is removed
 * locally and remotely, a CANCEL_COLLECT broadcast carries the id, and the top activity is
 * finished.
 */
package com.zalrevio.mobileplatform.share.util

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalrevio.common.util.MyActivityManager
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.db.entity.CollectEntity
import com.zalrevio.mobileplatform.activity.OneBtnPromptDialog
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.collect.http.CollectHttpService
import com.zalrevio.mobileplatform.webapp.WebAppActivity
import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R

import org.json.JSONObject

class CollectHandler(val collect: CollectEntity?) : ShareHandler() {

    override fun doAction(shareContent: ShareUtil.ShareContent?) {
        // A null entity makes the action a no-op.
        collect ?: return
        val topActivity: Activity = MyActivityManager.getActivityManager().topActivity
        if (collect.collectId == INVALID_ID) {
            // A new collect is only saved when the top activity is a WebAppActivity; otherwise
            // nothing happens.
            if (topActivity is WebAppActivity) {
                topActivity.createCollectContent(object : WebAppActivity.JsCallback {
                    // Runs once the page returns its content, which is stored on the entity before
                    // saving.
                    override fun onCollectContent(content: String) {
                        collect.content = content
                        // The first_collect flag defaults to true and is cleared after the tip is
                        // shown, so the tip appears only on the first collect.
                        val firstCollect = SpfUtil.getValue("first_collect", true) as Boolean
                        if (firstCollect) {
                            val dialog = OneBtnPromptDialog(topActivity)
                            dialog.setCancelable(false)
                            dialog.setPromptBtnText(R.string.phone_login_i_known)
                            dialog.setPromptBtnClick { dialog.closePromptDialog() }
                            dialog.showPromptDialog(R.string.collect_first_tip)
                            SpfUtil.setValue("first_collect", false)
                        }
                        // Analytics errors are swallowed so they cannot block the save below; the
                        // event is only sent when shareContent is present.
                        try {
                            val properties = JSONObject()
                            properties.put("share_type", 6)
                            shareContent?.let {
                                properties.put("title", it.shareTitle)
                                properties.put("url", it.shareUrl)
                                AnalysisUtil.eventTriggered(
                                    "20000_99_05",
                                    AnalysisUtil.EventType.EVENT_TYPE_COUNT,
                                    properties
                                )
                            }
                        } catch (ignore: Exception) {
                        }

                        // A true result ends the callback; false shows the no-network toast unless
                        // the activity is already finishing.
                        if (CollectHttpService.saveCollection(topActivity as AppCompatActivity, collect)) {
                            return
                        }
                        if (!topActivity.isFinishing) {
                            ToastUtil.showToastDefault(R.string.no_net)
                        }
                    }
                })
            }
        } else {
            // The id is removed from the local store before the remote delete request, and
            // receivers of CANCEL_COLLECT get it in the collectId extra.
            val idList = arrayListOf<Int>()
            idList.add(collect.collectId)
            CollectHttpService.deleteCollectsFromLocal(idList)
            CollectHttpService.deleteCollects(topActivity, idList)
            LocalBroadcastManager.getInstance(topActivity)
                .sendBroadcast(Intent(CANCEL_COLLECT).putExtra("collectId", this.collect.collectId))
            topActivity.finish()
        }
    }

    override fun registered(): Boolean {
        return true
    }

    companion object {
        //无效id
        const val INVALID_ID = -1

        const val CANCEL_COLLECT = "CANCEL_COLLECT"
    }
}
