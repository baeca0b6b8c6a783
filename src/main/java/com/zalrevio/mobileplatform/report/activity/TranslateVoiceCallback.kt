/*
 * Listens to speech recognition and collects partial results in the caller's StringBuilder. On the
 * final result it closes the translate dialog and clears mPcmPath. It then inserts the collected
 * text at the content field's cursor on the UI thread.
 */
package com.zalrevio.mobileplatform.report.activity

import android.os.Bundle
import android.widget.EditText
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.loge
import com.zalrevio.mobileplatform.voice.util.XunFeiUtil
import com.zalrevio.weizhushou.R

class TranslateVoiceCallback(
        private val sb: StringBuilder,
        private val activity: WriteReportActivity,
) : RecognizerListener {
    override fun onResult(recognizerResult: RecognizerResult, isLast: Boolean) {
        // Results accumulate across calls; the builder is never cleared here, so the caller must
        // supply a fresh one for each session.
        sb.append(XunFeiUtil.decodeResult(recognizerResult))
        if (isLast) {
            try {
                loge(sb.toString())

                activity.mTranslateDialog?.dismiss()
                activity.mPcmPath = ""
                activity.runOnUiThread {
                    val index: Int = activity.findViewById<EditText>(R.id.contentView).selectionStart   // 获取Edittext光标所在的位置

                    val edit = activity.findViewById<EditText>(R.id.contentView).editableText//获取EditText的文字

                    // A cursor of -1, or one at the end of the text, appends the text. Otherwise
                    // the text goes in at the cursor. For example, with "abc", cursor 1 and result
                    // "xy", the field becomes "axybc".
                    if (index < 0 || index >= edit.length) {
                        activity.findViewById<EditText>(R.id.contentView).append(sb.toString())
                    } else {
                        edit.insert(index, sb.toString())  // 光标所在位置插入文字
                    }

                    // The cursor moves to just after the inserted text; in the example above it
                    // lands at 3.
                    if (sb.toString().isNotEmpty()) {
                        activity.findViewById<EditText>(R.id.contentView).setSelection(index + sb.toString().length)
                    }
                }

            } catch (e: Exception) {
                activity.mTranslateDialog?.dismiss()
            }
        }
    }

    override fun onVolumeChanged(volume: Int, data: ByteArray) {
    }

    override fun onBeginOfSpeech() {
    }

    override fun onEndOfSpeech() {
    }

    /**
     * On error the dialog closes, but the builder and mPcmPath are left as they were.
     */
    override fun onError(error: SpeechError) {
        loge("${error.errorCode}==${error.errorDescription}")
        activity.mTranslateDialog?.dismiss()
    }

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        loge("onEvent")
    }

}
