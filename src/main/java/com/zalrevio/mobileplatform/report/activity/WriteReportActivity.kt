/*
 * Lets the user write a new work report or edit an existing one, with typed or dictated text, a
 * date, up to ten images and a list of recipients. On submit, the text and network are checked and
 * the ReportBean is filled in. The report then goes to saving by one of three routes: no images, a
 * queued background upload when the "WP-UPLOAD-ASYNC" gray flag is on, or an in-order upload
 * through emitterImg. These routes post UPLOAD_LOAD_IMG_FINISH, and handleMessage then builds the
 * recipients and calls ReportHttpService.saveReport. Dictation records PCM and MP3 on the shared
 * executor while the mic is held, feeds the PCM file to the speech recognizer and appends the
 * words. pageMode, set in initData, decides whether the date and recipients can change.
 */
package com.zalrevio.mobileplatform.report.activity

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
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.czt.mp3recorder.DataEncodeThread
import com.czt.mp3recorder.util.LameUtil
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.BaseFileUtils
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.PermissionUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.db.entity.UploadPhotoTask
import com.zalrevio.gray.GrayUtil
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.base.SimpleTextWatcher
import com.zalrevio.mobileplatform.contact.entity.CHListener
import com.zalrevio.mobileplatform.contact.entity.CHParam
import com.zalrevio.mobileplatform.contact.entity.CH_TYPE
import com.zalrevio.mobileplatform.contact.entity.SubContact
import com.zalrevio.mobileplatform.contact.entity.TypeContact
import com.zalrevio.mobileplatform.report.adapter.FilterAdapterNew
import com.zalrevio.mobileplatform.report.adapter.WriteImgGridAdapter
import com.zalrevio.mobileplatform.report.entity.PageMode
import com.zalrevio.mobileplatform.report.entity.ReportBean
import com.zalrevio.mobileplatform.report.entity.SendPersonBean
import com.zalrevio.mobileplatform.report.entity.WriteReportImageBean
import com.zalrevio.mobileplatform.report.http.ReportHttpService
import com.zalrevio.mobileplatform.schedule.util.ScheduleHelper
import com.zalrevio.mobileplatform.service.UploadService
import com.zalrevio.mobileplatform.voice.util.XunFeiUtil
import com.zalrevio.pickview.DatePicker
import com.zalrevio.speechrecognitionview.RmsAnimator
import com.zalrevio.util.DialogUtil
import com.zalrevio.util.FileUtil
import com.zalrevio.util.JsonUtil
import com.zalrevio.util.ListUtil
import com.zalrevio.util.RxHelper
import com.zalrevio.util.SoftKeyboardUtil
import com.zalrevio.util.ToastUtil
import com.zalrevio.util.VoiceUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.MySoftPop
import com.photoselector.model.PhotoModel
import com.photoselector.ui.BasePhotoPreviewActivity
import com.photoselector.ui.PhotoPreviewActivity
import com.photoselector.ui.PhotoSelectorActivity
import com.photoselector.util.CommonUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.showToast
import com.loge
import com.sendLocalBroadcast
import com.getMyColor
import com.getMyDrawable
import com.dp2px
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_write_report.*
import org.apache.cordova.MAudio.MAudio
import org.apache.cordova.MContact.CHHelper
import org.apache.cordova.MFile.MFile
import org.apache.cordova.camera.FileUploadUtil
import org.apache.cordova.camera.PhotoConfig
import org.json.JSONObject

class WriteReportActivity : SoftBaseActivity() {
    private val TAG = "WriteReportActivity"


    /**
     * Sentinel wzsUserId that marks the "add recipient" tile in the recipient grid; tapping such a
     * tile opens the contact chooser, and handleMessage leaves it out of the recipient list it
     * builds.
     */
    private val addId = "jump_to_choose_person"
    private lateinit var colors: IntArray

    private lateinit var datePicker: DatePicker
    /**
     * Report date; starts as today, is replaced by an edited report's reportTime in initData and
     * by the date picker, and is formatted with format1 into reportTime on submit.
     */
    private val calendar = Calendar.getInstance()//today calendar
    /**
     * Holds the ordinal of PageMode rather than the enum, so every check compares against
     * PageMode.X.ordinal.
     */
    private var pageMode = PageMode.ADD.ordinal
    /**
     * Never null after initData: a missing extra is replaced by an empty ReportBean, which then
     * counts as a new report.
     */
    private var reportBean: ReportBean? = null
    private var isOriginal = false //判断是否为原图上传

    /**
     * 图片上传
     */
    private val uploadAppCode = "10000"
    /**
     * Passed as the size limit to both upload routes: appUploadFile in syncUploadImage and
     * UploadPhotoTask.maxK in uploadImage.
     */
    private val uploadMaxK = 200
    /**
     * One pool is shared by recording, speech recognition, the image grid adapter and the queued
     * upload. onDestroy shuts it down and sets it to null, so any later execute call made through
     * ?. is skipped.
     */
    private var executorService: ExecutorService? = Executors.newCachedThreadPool()
    /**
     * Subscription of the in-order upload started by emitterImg; disposed in onDestroy.
     */
    private var mUploadDisposable: Disposable? = null
    /**
     * Created on demand by initLoadingDialog; shown during upload and save, and dismissed in
     * handleMessage when the save succeeds or a failure reply arrives.
     */
    internal var mLoadingDialog: Dialog? = null
    internal var mTranslateDialog: Dialog? = null
    private lateinit var mWriteImgGridAdapter: WriteImgGridAdapter
    /**
     * Recipient grid; its data list, add tile included, is both what handleMessage turns into
     * SendPersonBeans and what gets stored in preferences after a new report is saved.
     */
    private lateinit var mTargetAdapter: FilterAdapterNew
    private lateinit var heights: IntArray
    /**
     * Recipient tiles per row, computed once in initData from the screen width.
     */
    private var columnCount = 0
    private lateinit var chParam: CHParam

    /**
     * Receives the upload-finished and save-finished messages. Any other message that carries an
     * obj is treated as a failure reply: it dismisses the loading dialog and shows the response
     * message when obj is a NewHttpUtil.BASE_RESPONSE.
     */
    override fun handleMessage(msg: Message?) {
        msg?.let {
            when (msg.what) {
                ReportHttpService.SAVE_REPORT_SUCCESS -> {
                    mLoadingDialog?.dismiss()
                    if (pageMode == PageMode.ADD.ordinal) {
                        // The key is the current user's wzs_user_id plus "_send_person", so each
                        // account on the device keeps its own last recipients. The whole adapter
                        // list is stored, add tile included, and initView reads it back for the
                        // next new report.
                        SpfUtil.setValue("${SpfUtil.getValue("wzs_user_id", "")}_send_person", JsonUtil.toJson(mTargetAdapter.data))
                        MySoftPop.showTwoBtnDialog(this, MySoftPop.Config().apply {
                            content = R.string.wr_write_success_tip
                            leftBtnLabel = R.string.wr_write_success_left_label
                            outSideCancel = false
                            // Left keeps the page open and clears it through resetUI for another
                            // report; the recipients stay as they are.
                            leftClick = { resetUI() }
                            rightBtnLabel = R.string.wr_write_success_right_label
                            rightClick = { finish() }
                        })
                    } else {
                        // An edit returns to the caller as a local broadcast carrying the updated
                        // bean under "changeReportBean" instead of the success dialog.
                        val intent = Intent(EDIT_WORK_REPORT_ACTION)
                        intent.putExtra("changeReportBean", reportBean)
                        sendLocalBroadcast(intent)
                        ToastUtil.showToastDefault(com.zalrevio.weizhushou.R.string.wr_edit_success)
                        finish()
                    }
                }
                ReportHttpService.UPLOAD_LOAD_IMG_FINISH -> {

                    // UPLOAD_LOAD_IMG_FINISH builds the recipient list and saves the report; the
                    // placeholder "add" tile is skipped.
                    val sendPersonBeans = arrayListOf<SendPersonBean>()
                    mTargetAdapter.data.forEach {
                        if (addId != it.wzsUserId) {
                            val id = it.wzsUserId
                            val sendPersonBean = SendPersonBean()
                            // A contact with a blank wzsUserId that is not a person is sent as a
                            // department, with its id as dept_id. Everything else goes as a person
                            // with user_id, including a person with a blank wzsUserId. Example:
                            // {id 12, isPerson false, wzsUserId null} becomes a department with
                            // dept_id 12.
                            if (id.isNullOrBlank() && !it.isPerson) {
                                sendPersonBean.is_person = false
                                sendPersonBean.name = it.name
                                sendPersonBean.dept_id = it.id
                            } else {
                                sendPersonBean.is_person = true
                                sendPersonBean.avatar = it.avatar
                                sendPersonBean.name = it.name
                                sendPersonBean.user_id = it.id
                            }
                            sendPersonBeans.add(sendPersonBean)
                        }
                    }
                    (it.obj as? ReportBean)?.let {
                        loge(it.images)
                        ReportHttpService.saveReport(this, mHandler, it, sendPersonBeans)
                    }
                }
                else -> {
                    // Only messages that carry an obj are acted on here; an empty one has no
                    // effect.
                    it.obj?.let {
                        mLoadingDialog?.dismiss()
                        (it as? NewHttpUtil.BASE_RESPONSE)?.message?.let { it1 -> showToast(it1) }
                        return
                    }
                }

            }

        }
    }

    /**
     * initData has to run first, because initView reads the pageMode, reportBean and columnCount
     * that it sets.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_write_report)
        initData()
        initView()
    }

    private fun initData() {
        // Integer division: at 1080 px wide and 3 px per dp, 70 dp is 210 px, so 1080 / 210 gives
        // 5 tiles per row.
        columnCount = DensityUtils.screenWidth / DensityUtils.dip2px(70f)
        // The chooser for this page allows whole departments, which is why handleMessage and
        // initView handle non-person entries.
        chParam = CHHelper.createCHParam(CH_TYPE.FILTER_WORK_REPORT).apply {
            isEnableSelectDept = true
        }
        // The helper is released and then initialised with this page's parameters and chListener,
        // which receives the chooser's result.
        CHHelper.releaseSource()
        CHHelper.init(this, chParam, chListener)
        intent?.let {
            reportBean = it.getParcelableExtra<ReportBean>("reportBean")
        }
        if (reportBean == null) {
            reportBean = ReportBean()
        }
        reportBean?.run {
            // A positive reportId means an existing report, so the page edits it; 0 or less means
            // a new report.
            pageMode = if (reportId > 0) PageMode.EDIT.ordinal else PageMode.ADD.ordinal
            if (!reportTime.isNullOrEmpty()) {
                // A reportTime that format1 cannot parse is ignored, and the calendar keeps
                // today's date.
                try {
                    calendar.time = ScheduleHelper.format1.parse(reportTime)
                } catch (e: Exception) {
                }
            }
        }

        if (pageMode == PageMode.ADD.ordinal) {
            // This event is counted only for new reports.
            AnalysisUtil.eventTriggered("20000_09_03", AnalysisUtil.EventType.EVENT_TYPE_COUNT)
        }
    }

    private fun initView() {
        setLeftLableText(R.string.wr_write_report)
        setLeftLabelVisibility(View.VISIBLE)
        setDividerVisibility(View.VISIBLE)
        // Has to come before the click listener below, which reads datePicker.
        initDatePicker()
        if (pageMode == PageMode.ADD.ordinal) {
            timeLayout.isEnabled = true
            timeLayout.setOnClickListener {
                if (!datePicker.isShowing) {
                    // Calendar.MONTH counts from 0 and the picker from 1, so May (4) is passed as
                    // 5.
                    datePicker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
                    datePicker.show()
                }
            }
        } else {
            // The date of an existing report cannot be changed.
            timeLayout.isEnabled = false
        }
        setTimeLabel()
        reportBean?.apply {
            if (!content.isNullOrEmpty()) {
                contentView.setText(content)
            }
        }

        // While the text box itself can still scroll, the parent is asked not to take the gesture,
        // so the text scrolls instead of the page. Lifting the finger hands control back.
        // Returning false leaves normal EditText handling in place.
        contentView.setOnTouchListener { v, event ->
            if (contentView.canScrollVertically(1) ||
                    contentView.canScrollVertically(-1)) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if (event.action == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            return@setOnTouchListener false
        }

        // Sets the button look for text restored from an edited report, before the watcher takes
        // over.
        toggleCommitBtnColor(contentView.text.toString())
        contentView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s?.run {
                    toggleCommitBtnColor(toString())
                }
            }
        })
        commit.setOnClickListener {
            // Content is checked again at click time, because the button colour is only a hint and
            // the click is accepted whatever its background.
            val content = contentView.editableText?.toString()
            if (content.isNullOrEmpty()) {
                ToastUtil.showToastDefault(R.string.wr_write_content_empty_tip)
                return@setOnClickListener
            }
            // Nothing is uploaded or saved without a network.
            if (NewHttpUtil.getInstance().netStatus == NetWorkUtil.NetType.noneNet) {
                ToastUtil.showToastDefault(R.string.no_net)
                return@setOnClickListener
            }
            reportBean?.run {
                // The bean is updated in place; the same object is later sent as the message obj
                // and saved.
                reportTime = ScheduleHelper.format1.format(calendar.time)
                this.content = content.trim()
                initLoadingDialog()
                loge(mWriteImgGridAdapter.data)
                // Without images the save starts at once with an empty images string.
                if (mWriteImgGridAdapter.data.isEmpty()) {//无图
                    if (mLoadingDialog == null) {
                        initLoadingDialog()
                    }
                    mLoadingDialog?.show()
                    images = ""
                    mHandler.sendMessage(mHandler.obtainMessage(ReportHttpService.UPLOAD_LOAD_IMG_FINISH, reportBean))
                } else {
                    // With the gray flag on, images are queued for UploadService and the report is
                    // saved with their future URLs; otherwise emitterImg uploads them now, one
                    // after another.
                    if (GrayUtil.hasGray("WP-UPLOAD-ASYNC")) {
                        uploadImage(this)
                        return@setOnClickListener
                    }
                    emitterImg()
                }
            }
        }
        toSelectImg.setOnClickListener {
            // The picker is limited to 10 images in total. The current selection is passed in so
            // it shows as already checked, each image by its local path when it has one and
            // otherwise by its server path.
            if (mWriteImgGridAdapter.data.size < 10) {
                val config = PhotoConfig().apply {
                    maxCount = 10
                    isAllowEdit = false
                }
                val selectList = arrayListOf<String>()
                mWriteImgGridAdapter.data.forEach {
                    if (!it.filePath.isNullOrEmpty()) {
                        selectList.add(it.filePath)
                    } else {
                        selectList.add(it.serverPath)
                    }
                }
                val intent = Intent(this, PhotoSelectorActivity::class.java).apply {
                    putExtra("config", config)
                    putExtra("mapRemoteToLocal", true)
                    putStringArrayListExtra("passSelect", selectList)
                }
                // Request code 256 is matched in onActivityResult.
                startActivityForResult(intent, 256)
            } else {
                ToastUtil.showToastDefault(
                        getString(com.zalrevio.weizhushou.R.string.preview_too_much_tip) +
                                "10" + getString(com.zalrevio.weizhushou.R.string.preview_page))
            }

        }
        imgListView.layoutManager = GridLayoutManager(this, IMG_COL_COUNT)
        // Images already on an edited report arrive as one comma-separated string. Each part
        // becomes a tile with state 4 and full progress, so upload skips it. Example: "u1,u2"
        // gives two tiles with an empty filePath.
        val imgList = reportBean?.run {
            val list = arrayListOf<WriteReportImageBean>()
            images?.run {
                if (isNotEmpty()) {
                    reportBean?.images?.split(",")?.forEach {
                        list.add(WriteReportImageBean().apply {
                            filePath = ""
                            serverPath = it
                            uploadState = 4
                            progress = 100
                        })
                    }
                }
            }
            return@run list
        } ?: arrayListOf()

        mWriteImgGridAdapter = WriteImgGridAdapter(this, executorService)
        imgListView.adapter = mWriteImgGridAdapter
        mWriteImgGridAdapter.setNewInstance(imgList)
        mWriteImgGridAdapter.addChildClickViewIds(R.id.img, R.id.delete)
        mWriteImgGridAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Removing a tile drops it from the list that the submit step uploads and joins.
                R.id.delete -> mWriteImgGridAdapter.remove(position)

                R.id.img -> {
                    // The preview opens on the tapped image with the whole list, using local paths
                    // before server paths as the picker does.
                    val bundle = Bundle()
                    val photos = arrayListOf<PhotoModel>()
                    mWriteImgGridAdapter.data.forEach {
                        photos.add(PhotoModel().apply {
                            imagePath = if (!it.filePath.isNullOrEmpty()) {
                                it.filePath
                            } else {
                                it.serverPath
                            }
                        })
                    }
                    bundle.putSerializable("photos", photos)
                    bundle.putInt("position", position)
                    // net && mapToLocal
                    bundle.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value())
                    bundle.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.PLUGIN.value())
                    bundle.putBoolean("mapRemoteToLocal", true)
                    CommonUtils.launchActivity(this, PhotoPreviewActivity::class.java, bundle)
                }
            }

        }

        mTargetAdapter = FilterAdapterNew()

        // A new report starts from the recipients saved after the last successful new report for
        // this user; with none saved, the grid holds only the add tile.
        if (pageMode == PageMode.ADD.ordinal) {
            send_divider.visibility = View.VISIBLE
            tv_choose_user.visibility = View.VISIBLE
            rv_target.visibility = View.VISIBLE
            val sendPersonStrInSp = SpfUtil.getValue("${SpfUtil.getValue("wzs_user_id", "")}_send_person", "") as String
            JsonUtil.jsonToList(sendPersonStrInSp, SubContact::class.java).let {
                if (it.isNullOrEmpty()) {
                    mTargetAdapter.data.add(SubContact().apply {
                        wzsUserId = addId
                    })
                } else {
                    mTargetAdapter.data.addAll(it)
                }
            }


        } else {

            // An edited report shows its recipients without an add tile, and only when there are
            // any; ids come from user_id for people and dept_id for departments.
            val sendPerson = reportBean?.send_person ?: ""
            loge(sendPerson)
            if (reportBean?.send_person?.isNotEmpty() == true) {
                val mutableList = arrayListOf<SubContact>()
                reportBean?.send_person?.forEach {
                    mutableList.add(SubContact().apply {
                        avatar = it.avatar
                        name = it.name
                        isPerson = it.is_person
                        id = if (isPerson) {
                            it.user_id
                        } else {
                            it.dept_id
                        }
                    })
                }

                send_divider.visibility = View.VISIBLE
                tv_choose_user.visibility = View.VISIBLE
                rv_target.visibility = View.VISIBLE
                mTargetAdapter.setNewInstance(mutableList)
            }
        }

        rv_target.setHasFixedSize(true)
        rv_target.isNestedScrollingEnabled = false
        rv_target.layoutManager = GridLayoutManager(this, columnCount)
        rv_target.adapter = mTargetAdapter

        // Tapping the add tile first loads every current recipient into the chooser as already
        // chosen, so chListener.onFinish can replace the list as a whole. Tapping a recipient
        // removes it from the grid and the helper, but only on a new report; on an edited report
        // that tap does nothing.
        mTargetAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mTargetAdapter.getItem(position)
            if (addId.equals(item?.wzsUserId, ignoreCase = true)) {
                CHHelper.clearContacts()
                mTargetAdapter.data.forEach {
                    if (!it.wzsUserId.equals(addId, ignoreCase = true)) {
                        CHHelper.addChoose(it)
                    }
                }
                CHHelper.jumpToChoose()
            } else {
                if (pageMode == PageMode.ADD.ordinal) {
                    mTargetAdapter.remove(position)
                    mTargetAdapter.notifyDataSetChanged()
                    CHHelper.removeChoose(item)
                }
            }
        }


        // An ACTION_UP that reaches the scroll view while the mic label reads the "release to end"
        // text also ends the recording. Returning false leaves scrolling untouched.
        scroll.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                if (getString(R.string.search_voice_release_end) == tv_mic.text.toString()) {
                    setMicState(false)
                }
            }
            return@setOnTouchListener false
        }
        // Returns true to own the whole gesture. A cancel stops the recording only while the
        // pointer is still over the button, as tested by inRangeOfView.
        tv_mic.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    setMicState(true)
                }
                MotionEvent.ACTION_UP -> {
                    setMicState(false)
                }
                MotionEvent.ACTION_CANCEL -> {
                    if (inRangeOfView(view, event)) {
                        setMicState(false)
                    }
                }
            }
            return@setOnTouchListener true
        }
        // Maximum bar heights in dp for the level animation, drawn in white.
        heights = intArrayOf(31, 36, 40, 43, 47, 60, 49, 42, 39, 35, 30)
        colors = intArrayOf(ContextCompat.getColor(this, R.color.White))


        rec_progress_ani.setColors(colors)
        rec_progress_ani.setBarMaxHeightsInDp(heights)
    }

    private var mCountDownDisposable: Disposable? = null
    @Volatile
    private var mIsRecording: Boolean = false
    @Volatile
    private var mMicPressed: Boolean = false
    /**
     * Tests a raw screen point against the view's on-screen rectangle, edges included. Example: a
     * view at (100, 500) sized 200×80 contains raw (250, 560), but not (350, 560), because 350 >
     * 300.
     */
    private fun inRangeOfView(view: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]
        return !(ev.rawX < x || ev.rawX > x + view.width || ev.rawY < y || ev.rawY > y + view.height)
    }

    /**
     * Pressing starts a take through startListening. Releasing clears mMicPressed, which ends the
     * recording loop and so leads to recognition. It then restores the idle button, hides the
     * animation and countdown, and disposes the countdown so it cannot fire later.
     */
    private fun setMicState(isPress: Boolean) {
        if (isPress) {
            startListening()
        } else {
            stopRecord()
            tv_mic.apply {
                text = getString(R.string.search_voice_click_speak)
                setTextColor(getMyColor(R.color.main_text_right_color))
                setDrawable(0, getMyDrawable(R.drawable.icon_search_panel_mic), dp2px(20f), dp2px(20f))
                setBackgroundResource(R.drawable.bg_gray_border)
            }
            mic_bg.visibility = View.GONE
            tv_count_down.apply {
                visibility = View.GONE
                text = ""
            }
            rec_progress_ani.apply {
                stop()
                visibility = View.GONE
            }
            if (mCountDownDisposable?.isDisposed == false) {
                mCountDownDisposable?.dispose()
            }
        }
    }

    /**
     * Recording parameters; init is called again at the start of each take.
     */
    private var mAudioParam = MAudio.AudioParam()
    /**
     * Path of the latest raw recording; written by startRecord on the executor and read by
     * translateVoice.
     */
    internal var mPcmPath = ""

    /**
     * The recording work runs on the shared executor after RxPermissions answers; startListening
     * has already checked the permission before this is called.
     */
    private fun startRecord() {
        RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe(object : Consumer<Boolean> {
            override fun accept(granted: Boolean) {
                executorService?.execute {
                    if (granted) {
                        mAudioParam.init()
                        try {
                            // A second take cannot start while one is still running.
                            if (!mIsRecording) {
                                val timeMillis = System.currentTimeMillis()
                                // Both files share one millisecond timestamp under <storage>/msc/,
                                // as <millis>.pcm and <millis>.mp3.
                                mPcmPath = FileUtil.getStoragePath(this@WriteReportActivity) + "/msc/" + timeMillis + ".pcm"
                                val mp3Path = FileUtil.getStoragePath(this@WriteReportActivity) + "/msc/" + timeMillis + ".mp3"
                                // With a bad buffer size no recorder is created and the take ends
                                // at once.
                                if (mAudioParam.audioBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                                    return@execute
                                }

                                // 设置lamemp3的采样率
                                LameUtil.init(mAudioParam!!.sampleRate, DEFAULT_IN_CHANNEL, mAudioParam!!.sampleRate, DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY)
                                // 初始化AudioRecord
                                val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, mAudioParam!!.sampleRate, AudioFormat.CHANNEL_IN_MONO, mAudioParam!!.audioFormat, mAudioParam!!.audioBufferSize)
                                //创建文件
                                val file = File(mp3Path)
                                if (file.parentFile?.exists() == false) {
                                    file.parentFile?.mkdirs()
                                }

                                // 创建DataEncodeThread
                                val encodeThread = DataEncodeThread(file, mAudioParam!!.audioBufferSize)
                                encodeThread.start()
                                // 由DataEncodeThread及其Handler接收录音位置回调
                                audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler())
                                // 设置每次录音160帧，也就是DataEncodeThread的Handler里每次会收到160个short值
                                audioRecord.positionNotificationPeriod = FRAME_COUNT
                                //开始录制
                                audioRecord.startRecording()
                                // Set while this take runs; the read loop below ends once the mic
                                // is released.
                                mIsRecording = true

                                // A raw PCM copy is written for the recognizer, alongside the MP3
                                // that encodeThread builds.
                                val os = FileOutputStream(File(mPcmPath))//建立一个可存取字节的文件
                                val bos = BufferedOutputStream(os)
                                val dos = DataOutputStream(bos)
                                val buffer = ShortArray(mAudioParam!!.audioBufferSize)

                                var animatorTime = System.currentTimeMillis()
                                try {
                                while (mMicPressed) {
                                    // The volume of the last buffer goes to the animation at most
                                    // once per 300 ms; the first update swaps in an RmsAnimator
                                    // instead.
                                    if (System.currentTimeMillis() - 300 > animatorTime) {
                                        runOnUiThread {
                                            rec_progress_ani.run {
                                                if (animator !is RmsAnimator) {
                                                    startRmsInterpolation()
                                                } else {
                                                    (animator as RmsAnimator).onRmsChanged(VoiceUtil.getVolume(buffer))
                                                }
                                            }
                                        }
                                        animatorTime = System.currentTimeMillis()
                                    }
                                    // read blocks until audio arrives, so mMicPressed is only
                                    // checked between reads.
                                    val bufferReadResult = audioRecord.read(buffer, 0, mAudioParam!!.audioBufferSize)
                                    if (bufferReadResult > 0) {
                                        // 将buffer交给DataEncodeThread，buffer是PCM格式，真正读取到几个缓冲区大小，长度就是多少
                                        encodeThread.addTask(buffer, bufferReadResult)
                                    }
                                    // 同时写入pcm文件
                                    for (i in 0 until bufferReadResult) {
                                        // DataOutputStream writes big-endian, so each sample is
                                        // byte-swapped first and the file holds little-endian
                                        // 16-bit samples: 0x1234 is stored as bytes 34 12.
                                        dos.writeShort(java.lang.Short.reverseBytes(buffer[i]).toInt())
                                    }
                                }

                                } finally {
                                // The finally block stops and releases the recorder, tells the
                                // encoder to finish the MP3 and closes the streams, even when a
                                // read or write throws.
                                mIsRecording = false
                                //终止录制
                                audioRecord.stop()
                                //释放资源
                                audioRecord.release()
                                encodeThread.sendStopMessage()

                                dos.close()
                                bos.close()
                                os.close()
                                }
                                // The recognizer reads the .pcm only after it has been closed.
                                runOnUiThread { translateVoice() }

                            }
                        } catch (e: Exception) {
                            // Any failure ends the take on the UI thread: the mic returns to idle
                            // and the message is shown.
                            runOnUiThread {
                                setMicState(false)
                                showToast(e.message ?: e.toString())
                            }
                        }
                    } else {
                        // A refused permission only shows the tip; nothing is recorded.
                        PermissionUtil.showPermissionTip(this@WriteReportActivity, com.zalrevio.common.R.string.p_record, true)
                    }
                }
            }
        })
    }

    /**
     * Only clears the flag; the recording loop sees it after its current read and cleans up on its
     * own.
     */
    private fun stopRecord() {
        mMicPressed = false
    }

    /**
     * Shows a progress dialog, then on the executor gives the whole .pcm file to the recognizer in
     * one writeAudio call between startListening and stopListening. Results arrive in parts; the
     * words are collected in buffer and appended to the text box when the last part comes.
     */
    private fun translateVoice() {
        if (mTranslateDialog == null) {
            initTranslateDialog()
        }
        mTranslateDialog?.show()
        XunFeiUtil.setDefaultParam()
        executorService?.execute {
            val buffer = StringBuilder()
            if (FileUtil.isFileExists(mPcmPath)) {

                // These settings go with the writeAudio call below, which hands the recognizer the
                // recorded file instead of live input.
                XunFeiUtil.setParam("audio_format", "pcm")
                XunFeiUtil.setParam("audio_source", "-1")

                XunFeiUtil.setRecognizerListener(object : RecognizerListener {
                    override fun onVolumeChanged(volume: Int, data: ByteArray?) {
                    }

                    override fun onBeginOfSpeech() {
                    }

                    override fun onEndOfSpeech() {
                    }

                    override fun onResult(results: RecognizerResult?, isLast: Boolean) {
                        // 拼接识别结果中的词
                        results?.resultString?.let { json ->
                            try {
                                // Each result holds "ws" entries, each with candidates in "cw".
                                // Only the first candidate's "w" is kept, and words are joined
                                // with nothing between them. Example: ws
                                // [{cw:[{w:"hi"}]},{cw:[{w:"there"}]}] adds "hithere". A result
                                // that is not valid JSON adds nothing.
                                val words = JSONObject(json).optJSONArray("ws")
                                if (words != null) {
                                    for (i in 0 until words.length()) {
                                        val candidates = words.getJSONObject(i).optJSONArray("cw")
                                        if (candidates != null && candidates.length() > 0) {
                                            buffer.append(candidates.getJSONObject(0).optString("w"))
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // The words are appended at the end of the text box, after what was
                        // already typed.
                        if (isLast) {
                            runOnUiThread {
                                mTranslateDialog?.dismiss()
                                contentView.append(buffer.toString())
                            }
                        }
                    }

                    // On error the dialog closes and the text is left unchanged.
                    override fun onError(error: SpeechError?) {
                        runOnUiThread {
                            mTranslateDialog?.dismiss()
                        }
                    }

                    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
                    }
                })
                // The whole recording is read into memory before it is written to the recognizer.
                val wavData = FileUtil.readFileWithFullPath(mPcmPath)
                loge("录音地址${mPcmPath}-----buffer length =  ${wavData.size}")
                XunFeiUtil.startListening()
                XunFeiUtil.getSpeechRecognizer().writeAudio(wavData, 0, wavData.size)
                XunFeiUtil.stopListening()

            }
        }
    }


    /**
     * Without the permission, only the request runs: a refusal shows the tip, and after a grant
     * the user has to press again. With it, the button switches to the recording look, and
     * mMicPressed is set before startRecord so the recording loop does not exit at once.
     */
    private fun startListening() {
        loge("startListening")
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            RxPermissions(this).request(Manifest.permission.RECORD_AUDIO).subscribe {
                if (!it) {
                    PermissionUtil.showPermissionTip(this, com.zalrevio.common.R.string.p_record, true)
                }
            }
        } else {
            tv_mic.apply {
                text = getString(R.string.search_voice_release_end)
                setTextColor(getMyColor(R.color.mic_btn_press))
                setDrawable(0, getMyDrawable(R.drawable.icon_mic), dp2px(20f), dp2px(20f))
                setBackgroundResource(R.drawable.bg_blue_border)
            }
            mic_bg.visibility = View.VISIBLE
            tv_count_down.run {
                visibility = View.VISIBLE
                text = ""
            }
            rec_progress_ani.run {
                visibility = View.VISIBLE
                play()
            }
            mMicPressed = true
            countDown()
            startRecord()
        }
    }

    /**
     * Limits a take to 55 one-second ticks. interval, with no initial delay, emits 0 at once and
     * then one value per second, and map turns 0, 1, 2 into 55, 54, 53. The label shows only from
     * 10 down; tick 45 shows 10. take(55) completes after the value 1, about 54 s after the press,
     * and onComplete releases the mic as if the finger had lifted. Any countdown still running is
     * disposed first.
     */
    private fun countDown() {
        if (mCountDownDisposable?.isDisposed == false) {
            mCountDownDisposable?.dispose()
        }
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(55).map { aLong -> 55 - aLong }
                .compose(RxHelper.ioToMain<Long>())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        mCountDownDisposable = d
                    }

                    override fun onNext(aLong: Long) {
                        if (aLong < 11) {
                            tv_count_down.text = getString(R.string.wr_count_down, aLong)
                        }
                    }

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {
                        setMicState(false)
                    }
                })
    }


    /**
     * 提交按钮颜色
     */
    private fun toggleCommitBtnColor(content: String) {
        // Only the look changes: blank means empty or whitespace only.
        if (content.trim().isBlank()) {
            commit.setBackgroundResource(R.drawable.bg_rp_commit_content_empty)
        } else {
            commit.setBackgroundResource(R.drawable.btn_login_button)
        }
    }


    /**
     * onFinish replaces the recipient grid with the chooser's contacts, adding the add tile at the
     * end. onCancel clears the helper's contact list but leaves the grid as it was. onSelect
     * returns false for every contact.
     */
    private val chListener = object : CHListener {
        override fun onFinish() {
            val subContactList = arrayListOf<SubContact>()
            subContactList.addAll(CHHelper.getContact())
            subContactList.add(SubContact().apply {
                wzsUserId = addId
            })
            mTargetAdapter.data.clear()
            mTargetAdapter.setNewInstance(subContactList)
        }

        override fun onCancel() {
            CHHelper.getContact().clear()
        }

        override fun onSelect(typeContact: TypeContact): Boolean {
            return false
        }

    }

    /**
     * 日期选择器
     */
    private fun initDatePicker() {
        // Allowed dates run from the first day of the month three months back up to a fixed end;
        // on 20 May, for example, the range starts at 1 February. Adding 1 converts the 0-based
        // Calendar month.
        datePicker = DatePicker(this)
        val instance = Calendar.getInstance()
        instance.add(Calendar.MONTH, -3)
        datePicker.run {
            setResetWhileWheel(false)
            setRangeStart(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, 1)
            setRangeEnd(2050, 12, 31)
            setTopLineColor(ContextCompat.getColor(this@WriteReportActivity, R.color.default_divider))
            setLabelTextColor(ContextCompat.getColor(this@WriteReportActivity, R.color.bg_dark))
            setDividerColor(ContextCompat.getColor(this@WriteReportActivity, R.color.bg_login_normal))

            setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener() {
                override fun onDatePicked(requestCode: Int, year: String, month: String, day: String) {
                    LogUtil.i(TAG, "year=$year,month=$month,day=$day")
                    // The three picker strings are joined with nothing between them and parsed
                    // with format16; the result replaces the report date and refreshes the label.
                    val parse = ScheduleHelper.format16.parse("$year$month$day")
                    calendar.time = parse
                    setTimeLabel()
                }
            })
        }

    }

    /**
     * 提示要选择的时间是否在当前时间之后
     */
    private fun changeTimeTip() {
        // For a new report, a date later than today shows the tip; this is found by comparing the
        // two format1 strings as text. New reports dated today or earlier hide the tip. Edited
        // reports show it while isSend is 0 or missing, and hide it otherwise.
        val instance = Calendar.getInstance()
        if (pageMode == PageMode.ADD.ordinal) {
            val startDay = ScheduleHelper.format1.format(calendar.time)
            val now = ScheduleHelper.format1.format(instance.time)
            if (startDay.compareTo(now) > 0) {
                timeSelectTip.visibility = View.VISIBLE
                timeSelectTip.text = getString(R.string.wr_write_time_over_current_tip, ScheduleHelper.format1.format(calendar.time))
                return
            }
        }
        if (pageMode != PageMode.EDIT.ordinal) {
            timeSelectTip.visibility = View.GONE
        } else {
            if ((reportBean?.isSend ?: 0) == 0) {
                timeSelectTip.visibility = View.VISIBLE
                timeSelectTip.text = getString(R.string.wr_write_time_over_current_tip, ScheduleHelper.format1.format(calendar.time))
            } else {
                timeSelectTip.visibility = View.GONE
            }
        }

    }

    /**
     * Called after each date change, so the label and the tip stay in step.
     */
    private fun setTimeLabel() {
        timeLabel.text = ScheduleHelper.format1.format(calendar.time)
        changeTimeTip()
    }

    /**
     * Clears the page after a new report is saved, so another can be written: text, date back to
     * today, images and the bean's images string. Recipients stay, and content and reportTime are
     * overwritten at the next submit.
     */
    private fun resetUI() {
        contentView.text.clear()
        calendar.time = Calendar.getInstance().time
        setTimeLabel()
        mWriteImgGridAdapter.data.clear()
        mWriteImgGridAdapter.notifyDataSetChanged()
        reportBean?.images = ""
    }

    /**
     * Uploads the images one at a time in list order. concatMap waits for each item's observable
     * to complete before subscribing to the next, and each item runs on the io scheduler. Every
     * emitted index refreshes that tile on the main thread and shows the loading dialog again if
     * it was closed.
     */
    internal fun emitterImg() {
        contentView.clearFocus()
        SoftKeyboardUtil.hideSoftKeyboard(this)
        if (mWriteImgGridAdapter.data.isEmpty()) {
            return
        }
        if (mLoadingDialog == null) {
            initLoadingDialog()
        }
        mLoadingDialog?.show()
        mUploadDisposable = Observable.fromIterable(mWriteImgGridAdapter.data.withIndex())
                .concatMap { indexDataItem ->
                    val index = indexDataItem.index
                    val item = indexDataItem.value
                    Observable.create(ObservableOnSubscribe<Int> { emitter ->
                        syncUploadImage(index, item, emitter)
                    }).subscribeOn(Schedulers.io())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mWriteImgGridAdapter.notifyItemChanged(it)
                    if (mLoadingDialog == null) {
                        initLoadingDialog()
                        mLoadingDialog?.show()
                    } else if (mLoadingDialog?.isShowing == false) {
                        mLoadingDialog?.show()
                    }
                    // Completion is detected when the last tile emits a state above 1 (2, 3 or 4).
                    // Because uploads run one after another, every earlier tile has finished by
                    // then. With five images, an emission of index 4 in state 2 triggers the
                    // check.
                    if (mWriteImgGridAdapter.data.size == it + 1) {
                        if (mWriteImgGridAdapter.data[it].uploadState > 1) {
                            var isError = false
                            for (i in mWriteImgGridAdapter.data.indices) {
                                // One failed tile (state 3) is enough for the dialog. Confirm runs
                                // emitterImg again, where tiles that already have a server path
                                // finish at once. Cancel saves the report with only the images
                                // that have a server path.
                                if (mWriteImgGridAdapter.data[i].uploadState == 3) {
                                    MySoftPop.showTwoBtnDialog(this, MySoftPop.Config().apply {
                                        content = R.string.wr_img_upload_failure
                                        leftBtnLabel = R.string.wr_cancel
                                        rightBtnLabel = R.string.wr_confirm
                                        outSideCancel = false
                                        rightClick = {
                                            emitterImg()
                                        }

                                        leftClick = {


                                            //直接提交（仅文字）
                                            reportBean?.run {
                                                reportTime = ScheduleHelper.format1.format(calendar.time)
                                                val text = contentView.editableText?.toString()
                                                content = text!!.trim()
                                                if (mLoadingDialog == null) {
                                                    initLoadingDialog()
                                                }
                                                loge(mWriteImgGridAdapter.data)
                                                val imageResults = StringBuilder()
                                                images = ""
                                                for (i in mWriteImgGridAdapter.data.indices) {
                                                    if (mWriteImgGridAdapter.data[i].serverPath.isNotEmpty()) {

                                                        // Commas go only between entries: server paths a,
                                                        // "", c give "a,c".
                                                        if (imageResults.isNotEmpty()) imageResults.append(",")
                                                        imageResults.append(mWriteImgGridAdapter.data[i].serverPath)

                                                    }
                                                }
                                                images = imageResults.toString()
                                                mHandler.sendMessage(mHandler.obtainMessage(ReportHttpService.UPLOAD_LOAD_IMG_FINISH, reportBean))
                                            }

                                        }
                                    })
                                    isError = true
                                    break
                                }
                            }
                            // With no failed tile, the server paths are joined into the bean and
                            // the save starts.
                            if (!isError) {
                                val images = StringBuilder()
                                for (i in mWriteImgGridAdapter.data.indices) {
                                    val data = mWriteImgGridAdapter.data[i]
                                    if (data.serverPath.isNotEmpty()) {
                                        data.serverPath.run {
                                            images.append(if (i == mWriteImgGridAdapter.data.size - 1) this
                                            else (this + ","))
                                        }
                                    }
                                }
                                reportBean?.images = images.toString()
                                mHandler.sendMessage(mHandler.obtainMessage(ReportHttpService.UPLOAD_LOAD_IMG_FINISH, reportBean))
                            }
                        }
                    }
                }, {
                    // A stream error shows the same dialog; Confirm starts the whole upload over,
                    // and Cancel does nothing further.
                    MySoftPop.showTwoBtnDialog(this, MySoftPop.Config().apply {
                        content = R.string.wr_img_upload_failure
                        leftBtnLabel = R.string.wr_cancel
                        rightBtnLabel = R.string.wr_confirm
                        outSideCancel = false
                        rightClick = {
                            emitterImg()
                        }
                        leftClick = {

                        }
                    })
                })
    }

    /**
     * uploadState values as set here and in the callers: 0 new selection, 1 uploading, 2 uploaded,
     * 3 failed, 4 already on the report when the page opened. Each call emits its index when it
     * ends and completes; an upload also emits it on each progress update (state 1).
     */
    private fun syncUploadImage(index: Int, it: WriteReportImageBean, emitter: ObservableEmitter<Int>) {
        loge(it)
        // Tiles from the edited report, and tiles that got a server path in an earlier attempt,
        // finish at once with full progress; only tiles without a server path are uploaded.
        if (it.uploadState == 4) {//已经上传的结果图片
            it.progress = 100
            it.uploadState = 4
            emitter.onNext(index)
            emitter.onComplete()
            return
        } else if (it.serverPath.isNotEmpty()) {
            it.progress = 100
            it.uploadState = 2
            emitter.onNext(index)
            emitter.onComplete()
            return
        }
        val uploadHelper = FileUploadUtil()
        // The object name is the file's MD5 plus its suffix, for example "<md5>.jpg", so identical
        // files get the same key.
        var md5 = FileUtil.getFileMD5(File(it.filePath))
        md5 += "." + BaseFileUtils.parseFileSuffix(it.filePath)
        val objectKey = uploadHelper.appendObjectKey(uploadAppCode, md5)
        // 1 requests the original image when the last picker result set isOriginal. The callback
        // receives the tile, emitter and index, and reports progress and the end through the
        // emitter.
        uploadHelper.appUploadFile(MFile.UPLOAD_TYPE.IMAGE.value(),
                uploadAppCode, it.filePath, objectKey,
                if (isOriginal) {
                    1
                } else {
                    0
                }, uploadMaxK, 10, SyncUploadImageCallback(it, emitter, index))
    }

    /**
     * 批量图片上传
     */
    private fun uploadImage(reportBean: ReportBean) {
        // Used when the gray flag is on. Instead of uploading here, it stores an UploadPhotoTask
        // for each new image, starts UploadService and saves the report at once with URLs built
        // from each task's object key. The work runs on the executor, and images that already have
        // a server path keep it.
        if (mLoadingDialog == null) {
            initLoadingDialog()
        }
        mLoadingDialog?.show()
        if (ListUtil.isEmpty(mWriteImgGridAdapter.data)) {
            reportBean.images = ""
            mHandler.sendMessage(mHandler.obtainMessage(ReportHttpService.UPLOAD_LOAD_IMG_FINISH, reportBean))
        } else {
            reportBean.images = ""
            val fileUploadUtil = FileUploadUtil()
            val images = arrayOfNulls<String>(mWriteImgGridAdapter.data.size)
            executorService?.execute {
                mWriteImgGridAdapter.data.forEachIndexed { i, it ->
                    try {

                        if (it.serverPath.isNotEmpty()) {
                            images[i] = it.serverPath
                        } else {
                            // Same MD5-plus-suffix name as in syncUploadImage, so both routes give
                            // a file the same key.
                            var serverName = FileUtil.getFileMD5(File(it.filePath))
                            serverName += "." + BaseFileUtils.parseFileSuffix(it.filePath)
                            val key = fileUploadUtil.appendObjectKey(uploadAppCode, serverName)
                            val remoteUrl = FileUploadUtil.getRemoteUrl(key)
                            val uploadPhotoTask = UploadPhotoTask()
                            uploadPhotoTask.appCode = uploadAppCode
                            uploadPhotoTask.maxK = uploadMaxK
                            uploadPhotoTask.objectKey = key
                            uploadPhotoTask.filePath = it.filePath
                            uploadPhotoTask.isOriginal = if (isOriginal) {
                                1
                            } else {
                                0
                            }
                            uploadPhotoTask.uploadType = MFile.UPLOAD_TYPE.IMAGE.value()
                            uploadPhotoTask.save()
                            // images[i] holds the URL that getRemoteUrl builds from the key. An
                            // exception for one image leaves its slot null, and that image drops
                            // out of the joined list.
                            images[i] = remoteUrl
                        }

                    } catch (e: Exception) {
                        LogUtil.i(TAG, e.message)
                    }
                }
                val str = StringBuilder()
                images.indices.forEach { j ->
                    val img = images[j]
                    if (!img.isNullOrEmpty()) {
                        // A comma follows each non-empty entry except the last slot; slots ["a",
                        // null, "c"] give "a,c".
                        str.append(if (j != images.size - 1) img + "," else img)
                    }
                }
                reportBean.images = str.toString()
                try {
                    // The service is started after the tasks are saved; if starting it throws, the
                    // report is still saved.
                    startService(Intent(this, UploadService::class.java))
                } catch (e: Exception) {
                }

                mHandler.sendMessage(mHandler.obtainMessage(ReportHttpService.UPLOAD_LOAD_IMG_FINISH, reportBean))
            }


        }
    }

    /**
     * Creates a new dialog on each call and replaces the field.
     */
    private fun initLoadingDialog() {
        mLoadingDialog = DialogUtil.initDialog(this)
    }

    private fun initTranslateDialog() {
        mTranslateDialog = DialogUtil.initDialog(this)
    }

    /**
     * Leaving with any image or non-blank text asks for confirmation first; an empty page closes
     * at once.
     */
    override fun onLeftButtonClick() {
        if (mWriteImgGridAdapter.data.isEmpty() && contentView.text.toString().isBlank()) {
            super.onLeftButtonClick()
        } else {
            MySoftPop.showTwoBtnDialog(this, MySoftPop.Config().apply {
                content = R.string.wr_quit_tip
                outSideCancel = false
                leftBtnLabel = R.string.wr_cancel
                rightBtnLabel = R.string.wr_confirm
                rightClick = {
                    finish()
                }
            })
        }

    }

    /**
     * The back key follows the same rule as the left button.
     */
    override fun onBackPressedSupport() {
        if (mWriteImgGridAdapter.data.isEmpty() && contentView.text.toString().isBlank()) {
            super.onBackPressedSupport()
        } else {
            MySoftPop.showTwoBtnDialog(this, MySoftPop.Config().apply {
                content = R.string.wr_quit_tip
                outSideCancel = false
                leftBtnLabel = R.string.wr_cancel
                rightBtnLabel = R.string.wr_confirm
                rightClick = {
                    finish()
                }
            })
        }
    }

    /**
     * The picker returns the complete selection, so the grid is rebuilt from it. A path equal to
     * an existing tile's server or file path keeps that tile's state, progress and other path; any
     * other path becomes a new tile in state 0, and unchecked images drop out. isOriginal comes
     * from this result and applies to every later upload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 256) {
                data?.getBundleExtra("result")?.run {
                    val images = getStringArrayList("paths")
                    isOriginal = getBoolean("isOriginal", false)
                    LogUtil.i(TAG, images?.size.toString())
                    loge(images ?: "")
                    val selectImageData = arrayListOf<WriteReportImageBean>()
                    loge(mWriteImgGridAdapter.data)
                    //将已经选择的图片删除再重新选择
                    images?.forEach { it ->
                        val writeImgBean = WriteReportImageBean()
                        if (!mWriteImgGridAdapter.data.isEmpty()) {
                            // Example: with tiles [file /a.jpg in state 2, server u1 in state 4]
                            // and the result ["/a.jpg", "/b.jpg"], /a.jpg keeps state 2, /b.jpg
                            // matches neither tile and becomes state 0, and u1 is dropped.
                            loop@ for (bean in mWriteImgGridAdapter.data) {
                                //相等判断只能判断一个
                                when (it) {
                                    bean.serverPath -> {
                                        writeImgBean.run {
                                            serverPath = it
                                            uploadState = bean.uploadState
                                            progress = bean.progress
                                            filePath = bean.filePath
                                        }
                                        break@loop
                                    }
                                    bean.filePath -> {
                                        writeImgBean.run {
                                            serverPath = bean.serverPath
                                            uploadState = bean.uploadState
                                            progress = bean.progress
                                            filePath = it
                                        }
                                        break@loop
                                    }
                                    else -> {
                                        writeImgBean.run {
                                            serverPath = ""
                                            uploadState = 0
                                            progress = 0
                                            filePath = it
                                        }
                                    }
                                }
                            }
                        } else {
                            writeImgBean.run {
                                filePath = it
                                serverPath = ""
                                uploadState = 0
                                progress = 0
                            }
                        }


                        selectImageData.add(writeImgBean)
                    }

                    mWriteImgGridAdapter.setNewInstance(selectImageData)
                }
            }
        }
    }

    /**
     * shutdownNow interrupts pool threads, and nulling the field makes later execute calls through
     * ?. do nothing. Disposing both subscriptions stops their callbacks from reaching this page's
     * views, and an open date picker is dismissed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (datePicker.isShowing) {
            datePicker.dismiss()
        }
        if (executorService?.isShutdown == false) {
            executorService?.shutdownNow()
        }
        executorService = null
        if (mUploadDisposable?.isDisposed == false) {
            mUploadDisposable?.dispose()
        }
        if (mCountDownDisposable?.isDisposed == false) {
            mCountDownDisposable?.dispose()
        }
    }


    /**
     * GRID_ITEM_WH is computed once from the screen width: at 1080 px wide and 3 px per dp, (1080
     * − 42) / 5 = 207 px.
     */
    companion object {
        /**
         * mp3压缩参数
         */
        private val DEFAULT_LAME_MP3_QUALITY = 4


        /**
         * Passed to LameUtil.init together with the sample rate and DEFAULT_IN_CHANNEL.
         */
        private val DEFAULT_LAME_MP3_BIT_RATE = 128

        private val DEFAULT_OUT_CHANNEL = 4
        /**
         * 语音流的声道
         */
        private val DEFAULT_IN_CHANNEL = 1

        /**
         * 每160帧作为一个周期，通知一下需要进行编码
         */
        private val FRAME_COUNT = 160
        /**
         * 一行多少个照片
         */
        const val IMG_COL_COUNT = 5
        /**
         * 每行的Height
         */
        val GRID_ITEM_WH = (DensityUtils.screenWidth - DensityUtils.dip2px(14f)) / IMG_COL_COUNT

        /**
         * Action of the local broadcast sent after an edit is saved; its "changeReportBean" extra
         * holds the updated bean.
         */
        const val EDIT_WORK_REPORT_ACTION = "EDIT_WORK_REPORT_ACTION"
    }

}
