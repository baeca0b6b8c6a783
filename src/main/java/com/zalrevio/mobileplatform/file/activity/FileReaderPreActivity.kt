/*
 * Shows one attachment described by a FileInfo extra, fetches it with the system DownloadManager
 * when no local copy exists, and then opens it. Start-up runs initData then initView: the file
 * name and cache directory come from the URL, and a file already on disk opens at once while a
 * missing one goes through startDownload. During a download, a single-thread scheduler polls
 * getDownloadStatus every 200 ms and a completion broadcast receiver finishes the job. Both share
 * currentStatus, needUpdateProgress and downloadId, and cancelScheduled stops them.
 * openFileByMultiWay picks the viewer from the extension: image preview, pdf.js or plain WebView
 * in the page, or another app.
 */
package com.zalrevio.mobileplatform.file.activity

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.loge
import com.showToast
import com.zalrevio.common.http.NetChangeObserver
import com.zalrevio.common.http.NetWorkUtil
import com.zalrevio.common.http.NetworkStateReceiver
import com.zalrevio.common.util.BaseFileUtils
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.MD5Util
import com.zalrevio.common.util.StringUtils
import com.zalrevio.gray.GrayUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.file.entity.FileInfo
import com.zalrevio.mobileplatform.file.util.FileReaderHelper
import com.zalrevio.util.FileUriUtil
import com.zalrevio.util.FileUtil
import com.zalrevio.util.IntentUtil
import com.zalrevio.util.ToastUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.MySoftWebView
import com.photoselector.model.PhotoModel
import com.photoselector.ui.BasePhotoPreviewActivity
import com.photoselector.ui.PhotoPreviewActivity
import com.photoselector.util.CommonUtils
import java.io.File
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 文件缓存下载界面
 */
class FileReaderPreActivity : SoftBaseActivity(), NetChangeObserver {

    /**
     * Decimal format pattern passed to FileUtil.FormatFileSize for the size label and the progress
     * text.
     */
    private val pattern = "#.00"

    /**
     * Holds the ordinal of the OpenWay that preOpen chose, not the enum value itself.
     */
    private var openWay: Int = OpenWay.OTHER.ordinal

    enum class OpenWay {
        OTHER,
        IMG_PLUGIN,
        PDF_JS,
        WEB_VIEW
    }

    /**
     * Cache folder derived from the file URL; downloads are placed under it, and it is deleted
     * when a download fails.
     */
    private lateinit var fileDirectory: String

    private lateinit var fileName: String
    /**
     * Result of FileUtil.haveFileInDirectory; it is looked up again once a download completes,
     * because the file did not exist before.
     */
    private lateinit var filePath: String
    private var manager: DownloadManager? = null
    /**
     * Zero means no download was started: downloadBySys returns 0 for an empty URL, and
     * onNetworkDisConnect relies on that.
     */
    private var downloadId: Long = 0

    /**
     * Starts as STATUS.START_DOWNLOAD.ordinal (0), which equals neither
     * DownloadManager.STATUS_FAILED nor STATUS_SUCCESSFUL. After that it holds DownloadManager
     * status codes written from the polling thread and the receiver.
     */
    private var currentStatus = STATUS.START_DOWNLOAD.ordinal

    private var viewStatus: STATUS? = null

    /**
     * A new scheduler is created for each startDownload and shut down by cancelScheduled, so the
     * polling thread never outlives one download.
     */
    private var scheduledExecutorService: ScheduledExecutorService? = null

    private lateinit var fileInfo: FileInfo

    /**
     * Built on first use from popView, 180dp wide and focusable, so it is created once and reused
     * by every toggleDropMenu.
     */
    private val dropMenu: PopupWindow by lazy {
        val dropView = popView
        PopupWindow(dropView, DensityUtils.dip2px(180f), ViewGroup.LayoutParams.WRAP_CONTENT, true)
    }
    private val popView: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.view_file_read_pre_drop_menu, null)
    }

    private lateinit var networkStateReceiver: NetworkStateReceiver

    /**
     * At most one completion receiver is registered at a time; downloadBySys replaces it and
     * onDestroy unregisters it.
     */
    private var receiver: BroadcastReceiver? = null

    override fun onCreateView(savedInstanceState: Bundle?) {
        //加此代码是为了禁止横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_file_reader_pre)
        // initData must run before initView, because initView reads fileInfo, fileName and
        // filePath.
        initData()
        initView()
    }

    private fun initData() {
        networkStateReceiver = NetworkStateReceiver()
        networkStateReceiver.registerNetworkStateReceiver(this)
        networkStateReceiver.registerObserver(this)
        // A missing intent or extra falls back to an empty FileInfo, so the lateinit fields below
        // are always set.
        fileInfo = if (intent == null || intent.getParcelableExtra<FileInfo>("fileInfo") == null) FileInfo("", "", "", 0L, "") else intent.getParcelableExtra("fileInfo")!!
        fileDirectory = FileReaderHelper.urlToDirectory(fileInfo.fileUrl)
        filePath = FileUtil.haveFileInDirectory(fileDirectory)
        initFileName()
        loge(fileInfo)
    }

    /**
     * Builds the local file name. A name of "a#b.pdf" becomes "ab.pdf", and a 250-character name
     * keeps only its last 200 characters, which keeps the suffix. An empty name uses the MD5 of
     * the URL. The '#' removal also changes fileInfo.fileName, which showFileInfo displays.
     */
    private fun initFileName() {
        fileName = if (fileInfo.fileName.isNotEmpty()) {
            fileInfo.fileName = fileInfo.fileName.replace("#", "")
            if (fileInfo.fileName.length > 200) fileInfo.fileName.substring(
                    fileInfo.fileName.length - 200,
                    fileInfo.fileName.length
            ) else fileInfo.fileName
        } else {
            MD5Util.getMD5String(fileInfo.fileUrl)
        }
        if (fileInfo.fileExtension.isNotEmpty()) {
            // The extension is appended only when the name has no parseable suffix, so "report"
            // with extension "pdf" becomes "report.pdf", while "report.pdf" is left alone.
            if (BaseFileUtils.parseFileSuffix(fileName).isNullOrBlank()) fileName = "$fileName.${fileInfo.fileExtension}"
        }
        fileName = lastPathSegment(fileName)
    }

    /**
     * Keeps only the part after the last '/': "docs/report.pdf" gives "report.pdf". Names such as
     * "dir/", "." or ".." would give no usable file name, so the MD5 of the URL is used instead.
     */
    private fun lastPathSegment(name: String): String {
        val segment = name.substringAfterLast('/')
        return if (segment.isEmpty() || segment == "." || segment == "..") MD5Util.getMD5String(fileInfo.fileUrl) else segment
    }

    private fun initView() {
        setLeftLabelVisibility(View.VISIBLE)
        setLeftLableText(R.string.fd_file_detail)
        setRightOneVisibility(View.VISIBLE)
        setRightTwoVisibility(View.GONE)
        setRightOneBackground(R.drawable.btn_contact_detail)
        setRightOneLayoutClickListener { toggleDropMenu() }
        if (!fileInfo.downloadBtnName.isNullOrBlank()) {
            (findViewById<Button>(R.id.startDownload)).text = fileInfo.downloadBtnName
        }
        setDividerVisibility(View.VISIBLE)
        // A cached copy skips downloading. Its size and any missing name or extension are read
        // from disk before the header is drawn.
        if (FileUtil.isFileExists(filePath)) {
            readFileInfoFromLocal()
            showFileInfo()
            openFileByMultiWay()
        } else {
            showFileInfo()
            resetViewStatus(STATUS.START_DOWNLOAD)
            // Auto-download happens unless the "UNAUTO-DOWNLOAD-ATTACHMENT" gray flag is set; in
            // that case the user must tap the start button.
            if (!GrayUtil.hasGray("UNAUTO-DOWNLOAD-ATTACHMENT")) {
                startDownload()
            }
        }
        findViewById<Button>(R.id.startDownload).setOnClickListener { startDownload() }
        // cancelScheduled also removes the unfinished download from DownloadManager, so cancelling
        // discards partial data.
        findViewById<ImageView>(R.id.cancel).setOnClickListener {
            showToast(R.string.fd_download_cancel)
            cancelScheduled()
            resetViewStatus(STATUS.START_DOWNLOAD)
        }
        findViewById<Button>(R.id.otherAppOpen).setOnClickListener { openFileByOther() }
    }

    /**
     * 开始下载
     */
    private fun startDownload() {
        // When the network is down only a toast is shown and no state changes.
        if (NetWorkUtil.isNetworkAvailable(this)) {
            resetViewStatus(STATUS.DOWNLOADING)
            // The scheduler must exist before downloadBySys, which schedules the polling task on
            // it.
            scheduledExecutorService = Executors.newScheduledThreadPool(1)
            // Resetting to 0 clears a STATUS_FAILED left over from an earlier attempt; otherwise
            // the new poll would stop on its first tick.
            currentStatus = STATUS.START_DOWNLOAD.ordinal
            needUpdateProgress = true
            downloadId = downloadBySys()
        } else {
            showToast(R.string.no_net)
        }
    }

    /**
     * Fills only a blank name or extension and always takes the size from the file. The on-disk
     * name is URL-decoded, so "a%20b.pdf" shows as "a b.pdf".
     */
    private fun readFileInfoFromLocal() {
        if (FileUtil.isFileExists(filePath)) {
            val file = File(filePath)
            if (fileInfo.fileName.isNullOrBlank()) fileInfo.fileName = URLDecoder.decode(file.name, "utf-8")
            if (fileInfo.fileExtension.isNullOrBlank()) fileInfo.fileExtension = file.extension
            fileInfo.fileSize = file.length()
        }
    }

    private fun showFileInfo() {
        findViewById<ImageView>(R.id.fileIcon).setBackgroundResource(FileReaderHelper.iconMapper(fileInfo.fileExtension))
        if (fileInfo.fileName.isNullOrBlank()) {
            // INVISIBLE rather than GONE keeps the header layout the same when the name or size is
            // unknown.
            findViewById<TextView>(R.id.tv_fileName).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tv_fileName).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_fileName).text = fileInfo.fileName
        }
        if (fileInfo.fileSize <= 0) {
            findViewById<TextView>(R.id.fileSize).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.fileSize).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fileSize).text = FileUtil.FormatFileSize(fileInfo.fileSize, pattern)
        }
    }

    /**
     * The item listeners are set again each time the menu is about to open. Both items check that
     * the file exists, because the menu is also reachable before the download finishes.
     */
    private fun toggleDropMenu() {
        val popWindow = dropMenu
        popWindow.setBackgroundDrawable(ContextCompat.getDrawable(baseContext, R.drawable.bg_contact_detail_drop_menu))
        popWindow.isOutsideTouchable = true

        if (!popWindow.isShowing) {
            (popView.findViewById<TextView>(R.id.button_one)).apply {
                text = getString(R.string.fd_open_file_by_other)
                setOnClickListener {
                    if (popWindow.isShowing) {
                        popWindow.dismiss()
                    }
                    if (FileUtil.isFileExists(filePath)) {
                        openFileByOther()
                    } else {
                        ToastUtil.showToastDefault(R.string.fd_please_download)
                    }
                }
            }

            (popView.findViewById<TextView>(R.id.button_two)).apply {
                text = getString(R.string.fd_file_send)
                setOnClickListener {
                    if (popWindow.isShowing) {
                        popWindow.dismiss()
                    }
                    if (FileUtil.isFileExists(filePath)) {
                        // Shares the local file through a content Uri with read permission
                        // granted. The MIME type comes from the extension, and a toast appears
                        // when no app handles the send.
                        val send = Intent(Intent.ACTION_SEND)
                        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        send.type = IntentUtil.getMIMEType(fileInfo.fileExtension)
                        val uri = FileUriUtil.getUriForFile(this@FileReaderPreActivity, File(filePath))
                        uri?.let {
                            send.putExtra(Intent.EXTRA_STREAM, uri)
                            FileUriUtil.grantUriPermission(this@FileReaderPreActivity, uri, send)
                        }
                        if (send.resolveActivity(packageManager) != null) startActivity(send) else ToastUtil.showToastDefault(R.string.fd_download_no_app)
                    } else ToastUtil.showToastDefault(R.string.fd_please_download)
                }
            }

        }
        if (popWindow.isShowing) {
            popWindow.dismiss()
        } else {
            // The x offset is the screen width minus the 180dp menu width, so the menu's right
            // edge lines up with the screen edge under the header.
            popWindow.showAsDropDown(mHeadView, DensityUtils.screenWidth - DensityUtils.dip2px(180f), DensityUtils.dip2px(-0.7f))
        }
    }

    /**
     * The order of checks matters: pdf is tested first, ignoring case, then the text list, then
     * the image list. An empty extension, or one in no list, gives OTHER. The list checks use
     * contains, which respects case, unlike the pdf check.
     */
    private fun preOpen(fileExtension: String): Int {
        if (TextUtils.isEmpty(fileExtension)) return OpenWay.OTHER.ordinal
        if ("pdf".equals(fileExtension, true)) return OpenWay.PDF_JS.ordinal
        if (FileReaderHelper.supportText.contains(fileExtension)) return OpenWay.WEB_VIEW.ordinal
        if (FileReaderHelper.supportImg.contains(fileExtension)) return OpenWay.IMG_PLUGIN.ordinal
        return OpenWay.OTHER.ordinal
    }

    internal fun openFileByMultiWay() {
        openWay = preOpen(fileInfo.fileExtension)
        when (openWay) {
            OpenWay.IMG_PLUGIN.ordinal -> {
                // The screen closes before the image preview starts, so the preview replaces it
                // instead of stacking on top of it.
                finish()
                openFileByPlugin()
            }
            OpenWay.WEB_VIEW.ordinal -> {
                resetViewStatus(STATUS.OPEN_FILE_BY_WEBVIEW)
                // The WebView is given the content Uri produced by FileUriUtil for the local file,
                // not the remote URL.
                openFileByWebView(FileUriUtil.getUriForFile(this@FileReaderPreActivity, File(filePath)).toString())
            }
            OpenWay.PDF_JS.ordinal -> {
                resetViewStatus(STATUS.OPEN_FILE_BY_WEBVIEW)
                openFileByPDFJS()
            }
            else -> {
                resetViewStatus(STATUS.OPEN_FILE_BY_OTHER)
                openFileByOther()
            }
        }
    }

    /**
     * Passes a one-item photo list at position 0, in CHECK show mode and PLUGIN preview mode, to
     * the photo-selector preview.
     */
    private fun openFileByPlugin() {
        val photos = ArrayList<PhotoModel>().apply {
            add(PhotoModel().apply { imagePath = filePath })
        }
        val bundle = Bundle()
        bundle.putSerializable("photos", photos)
        bundle.putInt("position", 0)
        bundle.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value())
        bundle.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.PLUGIN.value())
        CommonUtils.launchActivity(this@FileReaderPreActivity, PhotoPreviewActivity::class.java, bundle)
    }

    private fun openFileByWebView(fileUrl: String) {
        (findViewById<MySoftWebView>(R.id.webView)).loadUrl(fileUrl)
    }

    private fun openFileByPDFJS() {
        (findViewById<MySoftWebView>(R.id.webView)).loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=${StringUtils.UrlEncode(filePath)}")
    }

    /**
     * If no Uri can be made, the intent is sent without data. A missing handler shows a toast, and
     * any other exception is only logged.
     */
    private fun openFileByOther() {
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            val uri = FileUriUtil.getUriForFile(this@FileReaderPreActivity, File(filePath))
            uri?.let {
                intent.setDataAndType(uri,
                        IntentUtil.getMIMEType(fileInfo.fileExtension))
                FileUriUtil.grantUriPermission(this@FileReaderPreActivity, uri, intent)
            }
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, R.string.fd_download_no_app, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            LogUtil.i(TAG, e.message)
        }
    }

    /**
     * Each state sets all five views. Only OPEN_FILE_BY_WEBVIEW hides operateView and shows the
     * WebView, and only DOWNLOADING shows the progress layout.
     */
    private fun resetViewStatus(status: STATUS) {
        viewStatus = status
        when (status) {
            STATUS.START_DOWNLOAD -> {
                findViewById<LinearLayout>(R.id.operateView).visibility = View.VISIBLE
                findViewById<MySoftWebView>(R.id.webView).visibility = View.GONE
                findViewById<Button>(R.id.startDownload).visibility = View.VISIBLE
                findViewById<Button>(R.id.otherAppOpen).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.GONE
            }
            STATUS.DOWNLOADING -> {
                findViewById<LinearLayout>(R.id.operateView).visibility = View.VISIBLE
                findViewById<MySoftWebView>(R.id.webView).visibility = View.GONE
                findViewById<Button>(R.id.startDownload).visibility = View.GONE
                findViewById<Button>(R.id.otherAppOpen).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.VISIBLE
            }
            STATUS.OPEN_FILE_BY_WEBVIEW -> {
                findViewById<LinearLayout>(R.id.operateView).visibility = View.GONE
                findViewById<MySoftWebView>(R.id.webView).visibility = View.VISIBLE
                findViewById<Button>(R.id.startDownload).visibility = View.GONE
                findViewById<Button>(R.id.otherAppOpen).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.GONE
            }
            STATUS.OPEN_FILE_BY_OTHER -> {
                findViewById<LinearLayout>(R.id.operateView).visibility = View.VISIBLE
                findViewById<MySoftWebView>(R.id.webView).visibility = View.GONE
                findViewById<Button>(R.id.startDownload).visibility = View.GONE
                findViewById<Button>(R.id.otherAppOpen).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.progressLayout).visibility = View.GONE
            }
        }
    }

    /**
     * Reconnecting does not resume anything; the user must start the download again.
     */
    override fun onNetworkConnect(type: NetWorkUtil.NetType) {}

    override fun onNetworkDisConnect() {
        // Runs only if a download id was obtained. The view reset is posted because this callback
        // is not assumed to arrive on the main thread.
        if (downloadId.toInt() != 0) {
            runOnUiThread { resetViewStatus(STATUS.START_DOWNLOAD) }
            cancelScheduled()
        }
    }


    /**
     * Cleanup order: network observer and receiver first, then cancelScheduled removes any
     * incomplete download, then the completion receiver is unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        networkStateReceiver.removeRegisterObserver(this)
        networkStateReceiver.unRegisterNetworkStateReceiver(this)
        cancelScheduled()
        receiver?.let { unregisterReceiver(it) }
    }

    /**
     * 使用系统自带的downloadmanager实现下载
     */
    private fun downloadBySys(): Long {
        // With no URL nothing is enqueued, and no poll or receiver is set up.
        if (TextUtils.isEmpty(fileInfo.fileUrl)) {
            return 0
        }
        manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        //检查是否正在下载
        var query = DownloadManager.Query()
                .setFilterByStatus(DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING)
        // Looks only at pending or running downloads, so a finished download of the same URL is
        // enqueued again.
        val cursor = manager!!.query(query)
        // Only the first pending or running download is compared. When that row has the same URL,
        // nothing new is enqueued: this screen follows that download instead.
        var downloadingId: Long? = null
        if (cursor.moveToFirst()) {
            @SuppressLint("Range") val fileUri = cursor
                    .getString(cursor
                            .getColumnIndex(DownloadManager.COLUMN_URI))
            if (TextUtils.equals(fileUri, fileInfo.fileUrl)) {
                //已经在下载
                downloadingId = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
            }
        }
        cursor.close()
        // The request is always built, but it is enqueued only when no matching running download
        // was found.
        val resource = Uri.parse(fileInfo.fileUrl)
        val request = DownloadManager.Request(resource)
        val storagePath = FileUtil.getStoragePath(MySoftDataManager.getInstance().context)
        // Each occurrence of the storage path in the cache folder is replaced with "/". The result
        // is treated as a path relative to this app's external files directory.
        val relativePath = fileDirectory.replace(storagePath, "/")
        request.setDestinationInExternalFilesDir(this, null,
                "$relativePath${File.separator}$fileName")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        val downloadId = downloadingId ?: manager!!.enqueue(request)
        // The poll starts at once and repeats every 200 ms. It reacts to a failure recorded by the
        // previous tick, so the failure branch runs one tick after getDownloadStatus first sees
        // STATUS_FAILED.
        scheduledExecutorService?.scheduleAtFixedRate({
            if (currentStatus == DownloadManager.STATUS_FAILED) {
                cancelScheduled()
                needUpdateProgress = false
                // After a failure, text-type files fall back to loading the remote URL directly in
                // the WebView. Any other type shows the status code, resets the view and deletes
                // the cache folder.
                runOnUiThread { if (preOpen(fileInfo.fileExtension) == OpenWay.WEB_VIEW.ordinal) {
                    resetViewStatus(STATUS.OPEN_FILE_BY_WEBVIEW)
                    openFileByWebView(fileInfo.fileUrl)
                } else {
                    ToastUtil.showToastDefault(getString(R.string.fd_download_fail, currentStatus))
                    resetViewStatus(STATUS.START_DOWNLOAD)
                    FileUtil.deleteFile(File(fileDirectory))
                } }
            } else if (needUpdateProgress) {
                getDownloadStatus(manager!!, downloadId)
            }
        }, 0, 200, TimeUnit.MILLISECONDS)

        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // The previous receiver is removed first so that calling startDownload again does not
        // stack registrations.
        receiver?.let { unregisterReceiver(it) }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(mContext: Context, intent: Intent) {
                val refenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // Broadcasts for other downloads are ignored. On success, the path is looked up
                // again, currentStatus is set so that cancelScheduled keeps the finished file,
                // polling stops, and the file opens.
                if (refenceId == downloadId) {
                    if (getDownloadStatus(manager!!, downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                        filePath = FileUtil.haveFileInDirectory(fileDirectory)
                        this@FileReaderPreActivity.currentStatus = DownloadManager.STATUS_SUCCESSFUL
                        needUpdateProgress = false
                        cancelScheduled()
                        openFileByMultiWay()
                    }
                }
            }
        }
        registerReceiver(receiver, filter)
        return downloadId
    }

    /**
     * Gate for the polling task: true while progress should be read, and false once the download
     * succeeds or fails.
     */
    private var needUpdateProgress = true

    /**
     * Safe to call repeatedly: the executor is shut down only once and then set to null. The
     * download itself is removed from DownloadManager unless currentStatus says it succeeded.
     */
    internal fun cancelScheduled() {
        //取消下载进度更新线程
        if (currentStatus != DownloadManager.STATUS_SUCCESSFUL && null != manager) {
            manager!!.remove(downloadId)
        }
        if (null != scheduledExecutorService && !scheduledExecutorService!!.isShutdown) {
            scheduledExecutorService!!.shutdownNow()
            scheduledExecutorService = null
        }
    }

    /**
     * Reads bytes and status for one id. All three stay -1 when no row exists. The UI update is
     * posted to the main thread, and the status is stored in currentStatus and returned.
     */
    fun getDownloadStatus(manager: DownloadManager, downloadId: Long): Int {
        var totalBytes = -1L
        var writeBytes = -1L
        var status = -1
        var cursor: Cursor? = null
        val query = DownloadManager.Query().setFilterById(downloadId)
        try {
            cursor = manager.query(query)
            if (cursor != null && cursor.moveToFirst()) {
                writeBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            }
        } finally {
            cursor?.close()
        }
        this.runOnUiThread {
            findViewById<TextView>(R.id.downloadTip).text = getString(R.string.fd_downloading, FileUtil.FormatFileSize(writeBytes, pattern), FileUtil.FormatFileSize(totalBytes, pattern))
            // Progress is the downloaded fraction scaled to the bar's maximum: 524288 of 2097152
            // bytes with max 100 gives 0.25 × 100 = 25.
            findViewById<ProgressBar>(R.id.progressBar).progress = (writeBytes.toFloat() / totalBytes * findViewById<ProgressBar>(R.id.progressBar).max).toInt()
            // A failure seen here already resets the view and deletes the cache folder, before the
            // polling task's own failure branch runs.
            if (status == DownloadManager.STATUS_FAILED) {
                resetViewStatus(STATUS.START_DOWNLOAD)
                FileUtil.deleteFile(File(fileDirectory))
            }
        }
        // Written on whichever thread called this: the polling executor or the receiver on the
        // main thread.
        currentStatus = status
        return status
    }

    /**
     * Messages sent to this screen's handler are ignored.
     */
    override fun handleMessage(msg: Message) {}

    /**
     * Screen states for resetViewStatus. The ordinal of START_DOWNLOAD also serves as the initial
     * currentStatus.
     */
    enum class STATUS {
        START_DOWNLOAD, // 准备下载
        DOWNLOADING, // 正在下载
        OPEN_FILE_BY_WEBVIEW, // 页面内打开
        OPEN_FILE_BY_OTHER, // 其他应用打开
    }

    companion object {
        private const val TAG = "FileReaderPreActivity"
    }
}
