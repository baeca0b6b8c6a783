/*
 * Edits one ScheduleV2, either an existing one from the intent or a new one timed from the
 * selected date, and saves it through ScheduleHttpService. The time, reminder and repeat rows each
 * open a picker with startActivityForResult; onActivityResult copies the returned values into
 * schedule and redraws the labels. Holding the voice button records microphone audio to a PCM file
 * on the executor, and releasing it ends the loop through the volatile mIsRecording flag, after
 * which the file goes to speech recognition. After a successful save, the local cache is written
 * on the same executor before the saved schedule comes back as the result.
 */
package com.zalrevio.mobileplatform.schedule.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.tbruyelle.rxpermissions2.RxPermissions
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.PermissionUtil
import com.zalrevio.db.entity.ScheduleV2
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.schedule.entity.ALL_DAY_STATUS
import com.zalrevio.mobileplatform.schedule.entity.DeleteType
import com.zalrevio.mobileplatform.schedule.entity.NoticeType
import com.zalrevio.mobileplatform.schedule.entity.RepeatType
import com.zalrevio.mobileplatform.schedule.http.ScheduleHttpService
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper
import com.zalrevio.mobileplatform.voice.util.XunFeiUtil
import com.zalrevio.util.DialogUtil
import com.zalrevio.util.FileUtil
import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R

import org.apache.cordova.MAudio.MAudio

import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 新建/修改日程：内容（可语音输入）、时间、提醒、重复；保存到服务端后写入本地缓存
 * 新建时 intent 带 "selectDate"（yyyy-MM-dd），修改时带 "schedule"，保存成功后以 "schedule" 返回
 */
class ScheduleEditV2Activity : SoftBaseActivity() {

    /**
     * Set in initData, and initView reads it afterwards; as a lateinit it must not be read before
     * initData runs.
     */
    private lateinit var schedule: ScheduleV2
    /**
     * True only when the intent carried a schedule; it picks the title text.
     */
    private var isEdit = false
    /**
     * Created on the first translateVoice and reused by later recordings.
     */
    internal var mTranslateDialog: Dialog? = null
    /**
     * Path of the latest recording; each startRecord replaces it and translateVoice reads it.
     */
    internal var mPcmPath = ""
    /**
     * Runs recording, recognition and the cache write. onDestroy shuts it down and sets it to
     * null, so later execute calls are skipped by the safe calls.
     */
    private var executorService: ExecutorService? = Executors.newCachedThreadPool()
    private val mAudioParam = MAudio.AudioParam()
    /**
     * stopRecord writes this on the UI thread while the recording loop reads it on a worker;
     * volatile makes the write visible to the loop.
     */
    @Volatile
    private var mIsRecording = false

    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_schedule_edit_v2)
        // initData must run first, because initView reads schedule.
        initData()
        initView()
    }

    private fun initData() {
        // A schedule extra means edit mode; without one, a new schedule is built.
        val editSchedule = intent?.getParcelableExtra<ScheduleV2>("schedule")
        if (editSchedule != null) {
            isEdit = true
            schedule = editSchedule
            // The server keeps one start for a whole series, so a repeating schedule is edited
            // from its original times, not from the occurrence that was opened.
            if (schedule.repeatType != RepeatType.NONE.value() && schedule.originalStartTime.isNotEmpty()) {
                schedule.startTime = schedule.originalStartTime
                schedule.endTime = schedule.originalEndTime
            }
        } else {
            schedule = ScheduleV2()
            // A new schedule starts at the next whole hour of the chosen day and lasts one hour.
            val calendar = Calendar.getInstance()
            // The current hour is read before the date is replaced. Example: at 14:20, the start
            // is hour 15 on the parsed day and the end is one hour later. If parsing fails, the
            // exception is swallowed and the calendar stays on the current moment.
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            try {
                calendar.time = ScheduleHelper.format1.parse(intent?.getStringExtra("selectDate") ?: "")
            } catch (e: Exception) {
            }
            // At 23:xx, hour + 1 is 24; Calendar is lenient by default and rolls that to 00 of the
            // next day.
            calendar.set(Calendar.HOUR_OF_DAY, hour + 1)
            schedule.startTime = ScheduleHelper.format6.format(calendar.time)
            // add also crosses day boundaries, so a 23:00 start ends at 00:00 the next day.
            calendar.add(Calendar.HOUR_OF_DAY, 1)
            schedule.endTime = ScheduleHelper.format6.format(calendar.time)
        }
        // The all-day reminder label shows the all-day start time, which comes from this config.
        ScheduleHttpService.getScheduleConfig(this)
    }

    private fun initView() {
        setLeftLabelVisibility(View.VISIBLE)
        setLeftLableText(if (isEdit) R.string.modify_schedule else R.string.schedule)
        setRightOneVisibility(View.GONE)
        setRightTwoVisibility(View.VISIBLE)
        setRightTwoContent(R.string.finish)
        // The finish button gets a fixed 20dp height and a 12dp right margin, converted to pixels.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20f))
        params.rightMargin = DensityUtils.dip2px(12f)
        setRightTwoLayoutParams(params)
        setRightTwoLayoutClickListener { save() }

        val editContent = findViewById<EditText>(R.id.editContent)
        editContent.setText(schedule.content)
        // Puts the cursor at the end of the loaded text.
        editContent.setSelection(editContent.text.length)
        // Sets the button color for the loaded content before the text watcher is attached.
        toggleRightTwoColor(schedule.content)
        editContent.addTextChangedListener(ResetVisibleViewsTextWatcher(this))

        findViewById<View>(R.id.timeLayout).setOnClickListener {
            val intent = Intent(this, OtherScTimePickerActivity::class.java)
            intent.putExtra("startTime", schedule.startTime)
            intent.putExtra("endTime", schedule.endTime)
            // allDay is stored as an ALL_DAY_STATUS ordinal, and the picker receives it as a
            // boolean.
            intent.putExtra("allDay", schedule.allDay == ALL_DAY_STATUS.OPEN.ordinal)
            startActivityForResult(intent, ScheduleHelper.CHOOSE_START_TIME)
        }
        findViewById<View>(R.id.noticeLayout).setOnClickListener {
            // The whole schedule is passed, so the picker sees the current all-day and time
            // values.
            startActivityForResult(Intent(this, ScheduleNoticeActivity::class.java).putExtra("schedule", schedule),
                    ScheduleHelper.CHOOSE_NOTICE_TYPE)
        }
        findViewById<View>(R.id.repeatLayout).setOnClickListener {
            startActivityForResult(Intent(this, RepeatTypeActivity::class.java).putExtra("schedule", schedule),
                    ScheduleHelper.CHOOSE_REPEAT_TYPE)
        }
        // Press starts recording, and release or cancel stops it. Returning true consumes every
        // event, so the view gets no click of its own.
        findViewById<TextView>(R.id.voiceInput).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> startRecord()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopRecord()
            }
            true
        }
        refreshLabels()
    }

    /**
     * Rebuilds all three labels from schedule; it runs at setup and after every accepted picker
     * result.
     */
    private fun refreshLabels() {
        // All-day shows the start's date plus the all-day text; timed shows start and end on two
        // lines.
        findViewById<TextView>(R.id.timeLabel).text = if (schedule.allDay == ALL_DAY_STATUS.OPEN.ordinal) {
            ScheduleHelper.getTimeDate(schedule.startTime) + " " + getString(R.string.sc_all_day)
        } else {
            getString(R.string.start) + ":" + schedule.startTime + "\n" + getString(R.string.end) + ":" + schedule.endTime
        }
        ScheduleHelper.setNoticeTypeLabel(this, findViewById(R.id.noticeLabel), schedule)
        // An unknown repeat type falls back to the no-repeat text.
        findViewById<TextView>(R.id.repeatLabel).setText(ScheduleHelper.repeatTypeMap[schedule.repeatType] ?: R.string.sc_repeat_none)
    }

    /**
     * 内容为空时完成按钮置灰
     */
    fun toggleRightTwoColor(content: String) {
        // Whitespace-only content counts as blank.
        setRightTwoTextColor(ContextCompat.getColor(this,
                if (content.isBlank()) R.color.msg_send_button_down else R.color.bg_login_normal))
    }

    private fun save() {
        // Content is trimmed before it is checked and saved.
        val content = findViewById<EditText>(R.id.editContent).text.toString().trim()
        // A false result from InvalidModifyChecker stops the save before the network check.
        if (!InvalidModifyChecker(content, schedule.startTime, schedule.endTime)) {
            return
        }
        // With no network, a toast shows and the method returns before schedule changes, so the
        // typed content is not written into it.
        if (NewHttpUtil.getInstance().netStatus == NetWorkUtil.NetType.noneNet) {
            ToastUtil.showToastDefault(R.string.no_net)
            return
        }
        // Content goes into schedule only after both checks pass.
        schedule.content = content
        // Both result paths hide this dialog again.
        showProgressDialog()
        ScheduleHttpService.saveSchedule(this, schedule) { isSuccess, response, savedSchedule ->
            if (isSuccess) {
                // The local cache is rewritten off the main thread; listeners then reload the
                // calendar.
                executorService?.execute {
                    ScheduleHelper.saveScheduleToLocal(savedSchedule, ScheduleHelper.getScheduleLimitDate(savedSchedule), true, DeleteType.ALL.ordinal)
                    hideProgressDialog()
                    runOnUiThread {
                        // The server's saved copy, not the local schedule, goes back to the caller
                        // under "schedule".
                        setResult(Activity.RESULT_OK, Intent().putExtra("schedule", savedSchedule))
                        finish()
                    }
                }
            } else {
                hideProgressDialog()
                // A null response or a blank message falls back to the generic failure text.
                if (response?.message.isNullOrBlank()) {
                    ToastUtil.showToastDefault(R.string.sc_save_fail)
                } else {
                    // The !! holds because isNullOrBlank was false, which means response and its
                    // message are both non-null.
                    ToastUtil.showToastDefault(response!!.message)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or missing data leaves schedule untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            ScheduleHelper.CHOOSE_START_TIME -> {
                // A missing extra keeps the current value.
                schedule.startTime = data.getStringExtra("startTime") ?: schedule.startTime
                schedule.endTime = data.getStringExtra("endTime") ?: schedule.endTime
                // A missing allDay extra reads as false, so the schedule becomes timed.
                schedule.allDay = if (data.getBooleanExtra("allDay", false)) ALL_DAY_STATUS.OPEN.ordinal else ALL_DAY_STATUS.CLOSE.ordinal
                // All-day and timed schedules offer different reminders; START is in both lists.
                if (!ScheduleHelper.getNoticeTypeMap(schedule.allDay).containsKey(schedule.noticeType)) {
                    // Example: switching to all-day while the reminder is one offered only for
                    // timed schedules resets it to START.
                    schedule.noticeType = NoticeType.START.value()
                }
            }
            // A missing extra keeps the current reminder type.
            ScheduleHelper.CHOOSE_NOTICE_TYPE -> schedule.noticeType = data.getIntExtra("noticeType", schedule.noticeType)
            ScheduleHelper.CHOOSE_REPEAT_TYPE -> {
                schedule.repeatType = data.getIntExtra("repeatType", schedule.repeatType)
                // Runs after the new type is stored, so it works on the updated schedule.
                ScheduleHelper.repeatTypeConfig(schedule)
            }
        }
        // Labels redraw for every accepted result, whichever picker returned it.
        refreshLabels()
    }

    /**
     * 按住说话：录音写入 mPcmPath，松开后识别成文字插入内容
     */
    private fun startRecord() {
        // Without the permission, this press only asks for it and returns; recording can start on
        // a later press once it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe {
                if (!it) {
                    PermissionUtil.showPermissionTip(this, com.zalrevio.common.R.string.p_record, true)
                }
            }
            return
        }
        // A second ACTION_DOWN during a recording is ignored.
        if (mIsRecording) {
            return
        }
        // The flag is set on the UI thread before the worker starts, so a release that arrives
        // first clears it and the loop runs zero times.
        mIsRecording = true
        findViewById<TextView>(R.id.voiceInput).setText(R.string.search_voice_release_end)
        executorService?.execute {
            mAudioParam.init()
            // A buffer size equal to AudioRecord.ERROR_BAD_VALUE ends the attempt: the flag is
            // cleared and no file is created.
            if (mAudioParam.audioBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                mIsRecording = false
                return@execute
            }
            // Each recording gets a new file, named by timestamp, in the msc folder under the
            // storage path; missing parent folders are created first.
            mPcmPath = FileUtil.getStoragePath(this) + "/msc/" + System.currentTimeMillis() + ".pcm"
            val file = File(mPcmPath)
            file.parentFile?.mkdirs()
            val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, mAudioParam.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, mAudioParam.audioFormat, mAudioParam.audioBufferSize)
            // The buffer holds audioBufferSize shorts, so each read returns at most that many
            // samples.
            val buffer = ShortArray(mAudioParam.audioBufferSize)
            try {
                // use closes the streams when the block ends or throws, and the finally block
                // releases the recorder in both cases.
                DataOutputStream(BufferedOutputStream(FileOutputStream(file))).use { dos ->
                    audioRecord.startRecording()
                    while (mIsRecording) {
                        // read returns the number of samples read or a negative error code; a
                        // negative count leaves the for range empty.
                        val read = audioRecord.read(buffer, 0, buffer.size)
                        // The recognizer takes little-endian 16-bit PCM.
                        for (i in 0 until read) {
                            // DataOutputStream writes big-endian, so each sample's two bytes are
                            // swapped first; for example, 0x1234 is written as 0x34 then 0x12.
                            dos.writeShort(java.lang.Short.reverseBytes(buffer[i]).toInt())
                        }
                    }
                    audioRecord.stop()
                }
            } catch (e: Exception) {
                // Any failure clears the flag, restores the button text and shows the error, and
                // recognition is skipped.
                mIsRecording = false
                runOnUiThread {
                    findViewById<TextView>(R.id.voiceInput).setText(R.string.search_voice_click_speak)
                    ToastUtil.showToastDefault(e.message ?: e.toString())
                }
                return@execute
            } finally {
                audioRecord.release()
            }
            // Reached only after a normal end of recording, when the file is already closed.
            translateVoice()
        }
    }

    private fun stopRecord() {
        findViewById<TextView>(R.id.voiceInput).setText(R.string.search_voice_click_speak)
        // Only clears the flag; the worker loop sees it, stops the recorder and starts recognition
        // itself.
        mIsRecording = false
    }

    /**
     * Called once the recording is closed. The dialog is shown before recognition starts, and
     * TranslateVoiceRecognizerListener inserts the text and closes it.
     */
    private fun translateVoice() {
        runOnUiThread {
            if (mTranslateDialog == null) {
                // Created once and reused for later recordings.
                mTranslateDialog = DialogUtil.initDialog(this)
            }
            mTranslateDialog?.show()
            // Recognition runs on the executor, so reading the file and feeding the audio stay off
            // the UI thread.
            executorService?.execute {
                XunFeiUtil.setDefaultParam()
                XunFeiUtil.setParam("audio_format", "pcm")
                XunFeiUtil.setParam("audio_source", "-1")
                // Each run gets a new listener with an empty StringBuilder.
                XunFeiUtil.setRecognizerListener(TranslateVoiceRecognizerListener(StringBuilder(), this))
                // The whole file is read into memory and written in one writeAudio call between
                // start and stop.
                val audio = FileUtil.readFileWithFullPath(mPcmPath)
                XunFeiUtil.startListening()
                XunFeiUtil.getSpeechRecognizer().writeAudio(audio, 0, audio.size)
                XunFeiUtil.stopListening()
            }
        }
    }

    /**
     * Messages sent to this screen are ignored.
     */
    override fun handleMessage(msg: Message?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag ends any recording loop still running. shutdownNow interrupts the
        // workers, and the null makes later safe-call executes do nothing.
        mIsRecording = false
        executorService?.shutdownNow()
        executorService = null
        mTranslateDialog?.dismiss()
    }
}
