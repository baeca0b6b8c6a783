/*
 * Runs a hold-to-talk voice search screen on an iFlytek SpeechRecognizer. Pressing the speak
 * button switches to the listening layout and starts recognition, sometimes only after a
 * permission prompt; releasing it stops audio capture and shows the recognition layout. Recognizer
 * callbacks drive the volume bar animation and collect text in one shared buffer. On the last
 * result or an error they hand that text to changeUI, which either opens the result screen or
 * returns to the ready layout. A one-thread scheduler cycles example tips while listening, and
 * onDestroy releases the recognizer and stops the scheduler.
 */
package com.zalrevio.mobileplatform.voice.activity

import android.Manifest
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Intent

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.zalrevio.common.util.Constants
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.PermissionUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.activity.TwoBtnPromptDialog
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.voice.util.XunFeiUtil
import com.zalrevio.speechrecognitionview.RecognitionProgressView
import com.zalrevio.speechrecognitionview.RmsAnimator
import com.zalrevio.util.FileUtil
import com.zalrevio.weizhushou.R
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class VoiceListenActivity : SoftBaseActivity() {

    /**
     * Created once in initSpeechRecognizer; every start, stop and release path null-checks it.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Must be built before startListening, which does nothing while it is null.
     */
    private var recognizerListener: RecognizerListener? = null

    //引擎类型
    private val mEngineType = "cloud"
    /**
     * Holds the recognized text for one session; emptied at the start of speech, appended on each
     * result, and read by changeUI.
     */
    private val stringBuilder = StringBuilder()
    /**
     * Text handed to VSResultActivity as the "keyWord" extra.
     */
    private var keyWord = ""
    /**
     * Single-thread timer for the tip rotation; shut down in onDestroy.
     */
    private var threadPool: ScheduledExecutorService? = null
    /**
     * Stays within 0 until tips.size - 1, wrapping back to 0.
     */
    private var tipIndex = 0
    private lateinit var tips: Array<String>
    /**
     * 波谱高度
     */
    private lateinit var heights: IntArray
    /**
     * 波谱颜色组
     */
    private lateinit var colors: IntArray

    /**
     * initData must run before initView, because initView reads the lateinit colors, heights and
     * tips and would throw if they were unset.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_voice_listen)
        initData()
        initSpeechRecognizer()
        initView()
    }

    override fun getStatusBarView(): View {
        return findViewById(R.id.statusBar)
    }

    override fun handleMessage(msg: Message) {

    }

    private fun initData() {
        MySoftDataManager.getInstance().systemContactsForSearch?.clear()

        //波纹高度及颜色
        heights = intArrayOf(60, 45, 48, 60, 76, 80, 65, 60, 55, 48, 60)
        colors = intArrayOf(ContextCompat.getColor(this, R.color.color1))

        // Five example phrases, shown one per tick by the timer in initView.
        tips = arrayOf(resources.getString(R.string.search_voice_listen_tip1),
                resources.getString(R.string.search_voice_listen_tip2),
                resources.getString(R.string.search_voice_listen_tip3),
                resources.getString(R.string.search_voice_listen_tip4),
                resources.getString(R.string.search_voice_listen_tip5))
    }

    /**
     * 初始化语音识别
     */
    private fun initSpeechRecognizer() {
        recognizerListener = object : RecognizerListener {
            // Posts to the UI thread because it touches a view. The first call only starts RMS
            // interpolation and drops that volume. Later calls pass i / 2 - 4.0f, using integer
            // division first: i = 10 gives 1.0, i = 7 gives -1.0, and i = 0 gives -4.0.
            override fun onVolumeChanged(i: Int, bytes: ByteArray) {
                LogUtil.i(javaClass, "onVolumeChanged... volume:$i")

                this@VoiceListenActivity.runOnUiThread {
                    // 按音量刷新波谱动画
                    val recAni = findViewById<RecognitionProgressView>(R.id.rec_progress_ani)
                    if (recAni.animator !is RmsAnimator) {
                        recAni.startRmsInterpolation()
                    } else {
                        (recAni.animator as RmsAnimator).onRmsChanged(i / 2 - 4.0f)
                    }
                }
            }

            override fun onBeginOfSpeech() {
                // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
                LogUtil.i(javaClass, "onBeginOfSpeech...")
                // Clears the previous session's text so a new utterance is not appended to it.
                if (stringBuilder.isNotEmpty())
                    stringBuilder.delete(0, stringBuilder.length)
            }

            override fun onEndOfSpeech() {
                // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
                LogUtil.i(javaClass, "onEndOfSpeech...")
            }

            // b marks the last result. Partial pieces only accumulate, and changeUI runs once,
            // with the full text, when b is true.
            override fun onResult(recognizerResult: RecognizerResult, b: Boolean) {
                stringBuilder.append(XunFeiUtil.decodeResult(recognizerResult))

                if (b) {
                    LogUtil.i(javaClass, "onLastResult..." + stringBuilder)
                    changeUI()
                }
            }

            // Error 20006 shows the no-audio prompt and leaves the layout as it is. Any other
            // error goes through changeUI with whatever text has built up, which returns to READY
            // when that text is empty.
            override fun onError(recognizerError: SpeechError?) {
                LogUtil.i(javaClass, "errorCode:" + recognizerError?.errorCode + " message:" + recognizerError?.errorDescription)
                //20006暂无录音权限
                if (recognizerError != null && recognizerError.errorCode == 20006) {
                    showNoAudioPrompt(this@VoiceListenActivity)
                } else
                    changeUI()
            }

            override fun onEvent(i: Int, i1: Int, i2: Int, bundle: Bundle?) {}
        }

        // 初始化识别对象
        speechRecognizer = SpeechRecognizer.createRecognizer(this, object : InitListener {
            // Only logs the init code; a failed init is not handled here.
            override fun onInit(code: Int) {
                LogUtil.i(javaClass, "onInit:$code")
            }
        })
        speechRecognizer?.run {
            // 清空参数
            setParameter("params", null)
            // 设置识别引擎
            setParameter("engine_type", mEngineType)
            // 设置返回结果为json格式
            setParameter("result_type", "json")
            // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理。
            setParameter("vad_bos", "20000")
            // 设置语音后端点：后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
            setParameter("vad_eos", "5000")
            // 设置标点符号：设为1有标点 0 无标点
            setParameter("asr_ptt", "0")
            // 设置音频保存格式
            setParameter("audio_format", "wav")
            // 设置音频保存路径
            setParameter("asr_audio_path", FileUtil.getStoragePath(MySoftDataManager.getInstance().context) + "/msc/iat.wav")
        }

    }

    private fun initView() {
        setHeadViewVisibility(View.GONE)
        findViewById<View>(R.id.close).setOnClickListener { finish() }

        findViewById<RecognitionProgressView>(R.id.rec_progress_ani).setColors(colors)
        findViewById<RecognitionProgressView>(R.id.rec_progress_ani).setBarMaxHeightsInDp(heights)

        // Down switches to LISTEN and tries to start. Up chooses by isListening: if the recognizer
        // is still capturing, it is stopped and RECOGNITION waits for the result. Otherwise, for
        // example after a denied permission, an open dialog or an end detected by silence, the
        // animation stops and the screen goes back to READY.
        findViewById<View>(R.id.touchSpeak).setOnTouchListener(View.OnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    toggleLayout(Status.LISTEN)
                    startListening()
                }
                MotionEvent.ACTION_UP -> {
                    return@OnTouchListener if (speechRecognizer != null && speechRecognizer!!.isListening) {
                        stopListening()
                        toggleLayout(Status.RECOGNITION)
                        true
                    } else {
                        findViewById<RecognitionProgressView>(R.id.rec_progress_ani).stop()
                        toggleLayout(Status.READY)
                        true
                    }
                }
            }
            // Consuming every event keeps this view receiving the gesture, so the ACTION_UP branch
            // is reached.
            true
        })



        // READY also sets trySay to the "not heard" text, so the next line must follow it to show
        // the initial hint instead.
        toggleLayout(Status.READY)

        findViewById<TextView>(R.id.trySay).setText(R.string.search_voice_try)

        // Runs with no initial delay and then every second. Each tick posts to the UI thread and
        // advances only while the listening layout is visible, so the tips pause between sessions
        // and resume where they stopped. With five tips the order is 0,1,2,3,4,0.
        threadPool = Executors.newScheduledThreadPool(1)
        threadPool?.scheduleAtFixedRate({ this@VoiceListenActivity.runOnUiThread {
            if (findViewById<FrameLayout>(R.id.listeningLayout).visibility == View.VISIBLE) {
                if (tipIndex >= 0 && tipIndex < tips.size) {
                    findViewById<TextView>(R.id.tip).text = getString(R.string.search_try) + '"' + tips[tipIndex] + '"'
                }
                tipIndex = if (tipIndex >= tips.size - 1) 0 else tipIndex + 1
            }
        } }, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * Guarded by isListening, so a repeat call, as from destroyResource after a release, does
     * nothing. Stopping ends audio input only; the final result still arrives through onResult.
     */
    private fun stopListening() {
        if (speechRecognizer != null && speechRecognizer!!.isListening) {
            LogUtil.i(javaClass, "stopListening...")
            speechRecognizer!!.stopListening()
            findViewById<RecognitionProgressView>(R.id.rec_progress_ani).stop()
        }
    }

    /**
     * On grant, recognition starts with the shared listener and the bar animation plays. On
     * denial, only the permission tip is shown and the layout stays as set by the touch handler.
     */
    private fun requestPermission() {
        RxPermissions(this)
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe { aBoolean ->
                    if (aBoolean!!) {
                        LogUtil.i(javaClass, "startListening...")
                        speechRecognizer?.startListening(recognizerListener)

                        findViewById<RecognitionProgressView>(R.id.rec_progress_ani).play()
                    } else {
                        PermissionUtil.showPermissionTip(this, com.zalrevio.common.R.string.p_record, true)
                    }
                }
    }

    /**
     * Does nothing while already listening. The stored flag becomes true once the user confirms
     * the explanation dialog. With the flag set and no rationale requested, the permission is
     * requested directly. Otherwise the dialog is shown first: on the first use, when the flag is
     * still false, and after a denial, when the rationale is true.
     */
    private fun startListening() {
        if (recognizerListener != null && speechRecognizer != null && !speechRecognizer!!.isListening) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) && (SpfUtil.getValue("showPermissionTip" + Manifest.permission.RECORD_AUDIO, false) as Boolean)) {
                requestPermission()
            } else {
                val dialog = TwoBtnPromptDialog(this)
                dialog.setPromptLeftBtnText(R.string.cancel)
                dialog.setPromptRightBtnText(R.string.ok)
                dialog.setPromptLeftBtnClick { dialog.closePromptDialog() }
                dialog.setPromptRightBtnClick {
                    dialog.closePromptDialog()
                    //不再询问需要回到程序内主动申请
                    SpfUtil.setValue("showPermissionTip" + Manifest.permission.RECORD_AUDIO, true)
                    requestPermission()
                }
                dialog.showPromptDialog(R.string.permission_tip_record_audio)
            }
        }
    }

    /**
     * Each status shows exactly one of the listening, fail and recognition layouts. The tools
     * layout is hidden only during RECOGNITION, which removes the speak button area while waiting
     * for a result.
     */
    private fun toggleLayout(status: Status) {
        when (status) {
            Status.LISTEN -> {
                findViewById<FrameLayout>(R.id.listeningLayout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.listenFailLayout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.recognitionLayout).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.toolsLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.touchSpeakTip).setText(R.string.search_voice_release_end)
            }
            Status.READY -> {
                findViewById<FrameLayout>(R.id.listeningLayout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.recognitionLayout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.listenFailLayout).visibility = View.VISIBLE

                findViewById<RelativeLayout>(R.id.toolsLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.trySay).setText(R.string.search_voice_not_heard)
                findViewById<TextView>(R.id.touchSpeakTip).setText(R.string.search_voice_click_speak)
            }
            Status.RECOGNITION -> {
                findViewById<FrameLayout>(R.id.listeningLayout).visibility = View.GONE
                findViewById<FrameLayout>(R.id.recognitionLayout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.listenFailLayout).visibility = View.GONE

                findViewById<RelativeLayout>(R.id.toolsLayout).visibility = View.GONE
            }
        }
    }

    //识别失败或完成
    private fun changeUI() {
        keyWord = stringBuilder.toString()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("value", keyWord)
            AnalysisUtil.eventTriggered("20000_00_07", AnalysisUtil.EventType.EVENT_TYPE_COUNT, jsonObject)
        } catch (e1: Exception) {
        }

        findViewById<RecognitionProgressView>(R.id.rec_progress_ani).stop()
        this@VoiceListenActivity.runOnUiThread {
            if (TextUtils.isEmpty(keyWord)) {
                toggleLayout(Status.READY)
                // In the TESTIN user mode an empty result is replaced by a fixed sample keyword,
                // so the result screen can still be reached.
                if (Constants.userMode == Constants.USER_MODE.TESTIN) {
                    keyWord = "王小明"
                    jumpResultActivity()
                }
            } else {
                jumpResultActivity()
            }
        }
    }

    /**
     * Finishes this screen after starting the result screen, so going back skips the listening
     * screen.
     */
    private fun jumpResultActivity() {
        val intent = Intent(this@VoiceListenActivity, VSResultActivity::class.java)
        intent.putExtra("keyWord", keyWord)
        startActivity(intent)
        finish()
    }

    /**
     * Stops capture first, then cancels any pending recognition before destroy frees the
     * recognizer.
     */
    private fun destroyResource() {
        stopListening()
        speechRecognizer?.cancel()
        speechRecognizer?.destroy()
    }

    /**
     * The three screen states handled by toggleLayout.
     */
    enum class Status private constructor(val value: Int) {
        READY(0), LISTEN(1), RECOGNITION(2)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyResource()
        // Stops the tip timer so it no longer posts UI work after destruction.
        threadPool?.shutdownNow()
    }
}
