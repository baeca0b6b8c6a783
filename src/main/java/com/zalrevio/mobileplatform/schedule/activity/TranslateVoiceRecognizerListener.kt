/*
 * Receives iFlytek speech recognition callbacks for the schedule editor and puts the recognized
 * text into its content field. Partial results collect in the caller's StringBuilder. Only the
 * last one closes the translate dialog, clears mPcmPath and inserts the text, while errors just
 * close the dialog.
 */
package com.zalrevio.mobileplatform.schedule.activity

import android.os.Bundle
import android.widget.EditText

import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.loge
import com.zalrevio.mobileplatform.voice.util.XunFeiUtil
import com.zalrevio.weizhushou.R

class TranslateVoiceRecognizerListener(private val sb: StringBuilder,
                                       private val activity: ScheduleEditV2Activity) :
        RecognizerListener {

    override fun onVolumeChanged(volume: Int, bytes: ByteArray) {
    }

    override fun onBeginOfSpeech() {
    }

    override fun onEndOfSpeech() {
    }

    override fun onResult(recognizerResult: RecognizerResult, isLast: Boolean) {
        // Each piece is appended before isLast is checked, so the final insert holds the whole
        // utterance.
        sb.append(XunFeiUtil.decodeResult(recognizerResult))
        if (isLast) {
            try {
                loge(sb.toString())
                activity.mTranslateDialog?.dismiss()
                activity.mPcmPath = ""
                // The EditText is changed only inside runOnUiThread, since Android views must be
                // updated on the main thread.
                activity.runOnUiThread {
                    val cursor = activity.findViewById<EditText>(R.id.editContent).selectionStart
                    val edit = activity.findViewById<EditText>(R.id.editContent).editableText
                    // A cursor of -1, or one at or past the end, appends the text, and any other
                    // cursor inserts it at that position. For example, field "abc" with cursor 1
                    // and result "xy" gives "axybc" with the cursor moved to 3.
                    if (cursor < 0 || cursor >= edit.length) {
                        activity.findViewById<EditText>(R.id.editContent)
                                .append(sb.toString())
                    } else {
                        edit.insert(cursor, sb.toString())
                    }
                    if (sb.toString().isNotEmpty()) {
                        activity.findViewById<EditText>(R.id.editContent)
                                .setSelection(cursor + sb.toString().length)
                    }
                }

            } catch (e: java.lang.Exception) {
                activity.mTranslateDialog?.dismiss()
            }
        }
    }

    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
    }

    override fun onError(speechError: SpeechError) {
        activity.mTranslateDialog?.dismiss()
    }
}
