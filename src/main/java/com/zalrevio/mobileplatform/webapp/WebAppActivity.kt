/*
 * Hosts a Cordova web page in a native shell with a configurable header bar, and connects the
 * page's events and plugin requests to native UI, sharing and navigation. onCreateView reads the
 * launch extras, builds and loads the final URL, then wires the plugin callbacks, the JavaScript
 * interface, image long-press and the web client callback. Page lifecycle events arrive through
 * onMessage and drive the header colours, the right-hand button mode, the title, the close button
 * and the read/praise toolbar. Calls from the UIControl and AppControl plugins land in the
 * overridden callback methods, which mostly hop to the UI thread before touching views. The
 * companion functions build the launch intent from a JumpParam, using the same extra keys that
 * onCreateView reads back.
 */
package com.zalrevio.mobileplatform.webapp

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.loge
import com.loopj.android.http.RequestParams
import com.loopj.android.http.TextHttpResponseHandler
import com.zalrevio.app.zxing.QRCodeUtil
import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.aes.MysoftAesCrypt
import com.zalrevio.common.http.Constant
import com.zalrevio.common.http.NewHttpUtil
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.common.util.StringUtils
import com.zalrevio.db.entity.CollectEntity
import com.zalrevio.gray.GrayUtil
import com.zalrevio.mobileplatform.MyApplication
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.analysis.EventIdConstant
import com.zalrevio.mobileplatform.collect.entity.CollectType
import com.zalrevio.mobileplatform.mine.MultiLangUtil
import com.zalrevio.mobileplatform.mine.http.SettingV3HttpService
import com.zalrevio.mobileplatform.share.util.DirectShareWay
import com.zalrevio.mobileplatform.share.util.ExtContentType
import com.zalrevio.mobileplatform.share.util.QQShareHandler
import com.zalrevio.mobileplatform.share.util.ShareType
import com.zalrevio.mobileplatform.share.util.ShareUtil
import com.zalrevio.mobileplatform.share.util.TuCaoHandler
import com.zalrevio.mobileplatform.share.util.WXShareHandler
import com.zalrevio.util.ColorUtil
import com.zalrevio.util.ContentUrl
import com.zalrevio.util.IntentUtil
import com.zalrevio.util.SoftHideKeyBoardUtil
import com.zalrevio.util.UriCodecUtil
import com.zalrevio.util.UrlUtil
import com.zalrevio.weizhushou.R
import com.zalrevio.widget.Modal
import com.zalrevio.widget.SoftHeadView
import com.nostra13.universalimageloader.core.DisplayImageOptions

import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Locale

import kotlin.math.abs

import org.apache.cordova.AppControl.AppControl
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaActivity
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.MAudio.MAudio
import org.apache.cordova.MIm.MIm
import org.apache.cordova.PluginResult
import org.apache.cordova.PluginUtils
import org.apache.cordova.UIControl.UIControl
import org.apache.cordova.engine.SystemWebView
import org.apache.cordova.engine.SystemWebViewEngine
import org.apache.http.Header
import org.apache.http.entity.StringEntity
import org.json.JSONObject

open class WebAppActivity : CordovaActivity(), UIControl.UIControlCallBack, AppControl.AppControlCallBack,
        SensorEventListener {
    /**
     * Scroll position where the toolbar was last shown or hidden; onMessage compares each new
     * scroll value against it so that small scroll jitter does not toggle the toolbar.
     */
    private var contentY: Int = 0
    /**
     * readNum, praiseNum and isPraise are filled from the article statistics response, changed
     * locally by praise taps, and rendered by setUpToolBar.
     */
    private var readNum: Int = 0
    private var praiseNum: Int = 0
    private var isPraise: Boolean = false

    /**
     * Set the first time the statistics request is sent, so later page-finished events do not
     * repeat it; it also gates the scroll-driven showing and hiding of the toolbar.
     */
    private var isDcyjyRequest: Boolean = false
    /**
     * Bottom toolbar, inflated lazily by setUpToolBar and added to mFyContent; it stays null until
     * statistics first arrive, so code that hides it checks for null first.
     */
    private var dcyjyView: View? = null

    private var configurationChangeListener: ConfigurationChangeListener? = null

    /**
     * While non-null, back and close taps are reported to this JavaScript callback instead of
     * being handled natively; set by watchBackClose and cleared by unWatchBackClose.
     */
    private var mJsWatchBackClose: CallbackContext? = null
    /**
     * Callback for the custom right-hand header button; the click listener set in
     * setRightBtnCustom only fires while this is non-null.
     */
    private var jsSetHeadViewRightCallback: CallbackContext? = null

    //  当前右上角按钮的状态（正常\自定义\帮助中心）
    private var rightBtnStatus: RightBtnStatus? = null
    //  项目启动传过来的intent
    private var mIntent: Intent? = null

    // 跳转的url,必须带http有效协议头
    var homePage: String = ""
        /**
         * Holds the final URL after normalisation and parameter appending in onCreateView; it is
         * also the fallback share title and URL.
         */
        private set
    // 分享类型
    private var shareType = ShareType.LIMIT.value()

    // 当前加载状态：是否正在加载页面
    private var loading = true

    /**
     * Decoded value of the url query parameter on the article-view page; it stays empty unless
     * decoding succeeds, and the statistics and praise requests send it.
     */
    private var dcyjyArticleUrl: String = ""

    private var mySoftJSInterface: MySoftJSInterface? = null
    private var softHideKeyBoardUtil: SoftHideKeyBoardUtil? = null

    private var optionMenu: OptionMenu? = null

    /**
     * Set by refreshWebViewObserver and consumed in onResume, so a change notification reloads the
     * page only once the activity is visible again.
     */
    private var refreshWebView: Boolean = false //刷新webview

    /**
     * Delivered through mHandler; it only raises a flag rather than reloading straight away.
     */
    private var refreshWebViewObserver: ContentObserver? = object : ContentObserver(mHandler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            refreshWebView = true
        }
    }
    @JvmField
    var msg_id: String = ""  //消息id
    var source: String = ""  //消息来源
    /**
     * Stays -1 when the launch intent carries no collectId extra; passed into the collect entity
     * attached to shares.
     */
    private var collectId: Int = -1
    private var canBackToPre = true      //回退到上一页
    private var showRightTwo: Boolean = true      //显示右侧
    /**
     * Tracks which right-button drawable matches the current header style; customHeadViewColor
     * switches it, and setRightBtnNormal re-applies it after a custom button is removed.
     */
    private var rightTwoBtnBg = R.drawable.btn_contact_detail

    /**
     * 网页右上角按钮
     */
    enum class RightBtnStatus(val value: Int) {
        /**
         * Set by setRightBtnNormal, setRightBtnCustom and setRightBtnFeedback to record which of
         * the three right-button modes is active.
         */
        RIGHT_BTN_STATUS_NORMAL(0),
        RIGHT_BTN_STATUS_CUSTOM(1),
        RIGHT_BTN_STATUS_FEEDBACK(2);
    }

    /**
     * 当前页面的类型
     */
    enum class CurrentPageType(val value: Int) {
        /**
         * Produced by getPageType from substrings of a URL; NORMAL is returned for null, empty or
         * unmatched URLs.
         */
        CURRENT_PAGE_TYPE_NORMAL(0),
        CURRENT_PAGE_TYPE_HELP(1),
        CURRENT_PAGE_TYPE_FEEDBACK(2),
        CURRENT_PAGE_TYPE_TU_CAO(3),
    }

    /**
     * Receives every configuration change forwarded from onConfigurationChanged once registered
     * through setConfigurationChangeListener.
     */
    interface ConfigurationChangeListener {
        fun onConfigurationChanged(newConfig: Configuration?)
    }

    /**
     * 收藏内容获取完成后的回调
     */
    interface JsCallback {
        /**
         * Receives the JSON text (title, icon, open_url) built in articleTitleCallBack.
         */
        fun onCollectContent(content: String)
    }

    /**
     * The head view is initialised before any title is set. The URL is then derived from the
     * intent and loaded, and the observer, long-press handler, JavaScript interface and web client
     * callback are attached afterwards.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        softHideKeyBoardUtil = SoftHideKeyBoardUtil()
        softHideKeyBoardUtil!!.assistActivity(this)
        mIntent = intent
        //初始化 头部
        initHeadView()

        //初始化项目跳转过来带的intent 需要判断不能为null
        rightBtnStatus = RightBtnStatus.RIGHT_BTN_STATUS_NORMAL
        // Without an intent nothing is loaded, but the header, plugin callbacks and observer are
        // still set up below.
        if (mIntent != null) {
            collectId = mIntent!!.getIntExtra("collectId", -1)
            msg_id = StringUtils.getNoneNullString(mIntent!!.getStringExtra("msg_id"))
            source = StringUtils.getNoneNullString(mIntent!!.getStringExtra("source"))
            shareType = mIntent!!.getIntExtra("shareType", ShareType.LIMIT.value())
            //是否回退到上一页
            canBackToPre = mIntent!!.getBooleanExtra("canBackToPre", true)
            //是否显示右侧
            showRightTwo = mIntent!!.getBooleanExtra("showRightTwo", true)
            // The url extra is passed through UriCodecUtil.dealUrl first; every later check and
            // append runs on that result.
            homePage = UriCodecUtil.dealUrl(mIntent!!.getStringExtra("url"))
            // When the configured protocol is plain http, the URL is forced to http as well.
            if (Constant.getProtocol().equals("http://", ignoreCase = true))
                homePage = NewHttpUtil.forceHttp(homePage)
            // Defaults to true, so callers must opt out explicitly to keep the URL exactly as
            // given.
            val appendQueryParam = mIntent!!.getBooleanExtra("appendQueryParam", true)
            if (!StringUtils.isNull(homePage)) {
                val params = UrlUtil.URLRequest(homePage)
                // On the article-view page the inner url parameter is kept, percent-decoded as
                // UTF-8, for the statistics and praise requests.
                if (homePage.contains("/dcyjy/article/view")) {
                    val wzsRandomNumberUrl = params.get("url")
                    if (!StringUtils.isNull(wzsRandomNumberUrl)) {
                        try {
                            dcyjyArticleUrl = URLDecoder.decode(wzsRandomNumberUrl, "utf-8")
                        } catch (ignored: UnsupportedEncodingException) {
                        }

                    }
                }

                // Feedback index, feedback and more pages are tagged with the value setting and
                // locked to portrait; all other pages use the default tag.
                var fromValue = "wzs"
                if (homePage.contains("/feedback/feedback/index")) {
                    fromValue = "setting"
                    enableLandscape(false)
                } else if (homePage.contains("/feedback/feedback/feedback") || homePage.contains("/feedback/feedback/more")) {
                    fromValue = "setting"
                    enableLandscape(false)
                }

                // __from is added only when it is absent, while language and timestamp go through
                // addParamToUrl, which replaces any existing value. The timestamp makes each
                // launch's URL different.
                if (appendQueryParam) {
                    if (StringUtils.isNull(params.get("__from")))
                        homePage = addParamToUrl(homePage, "__from", fromValue)
                    homePage = addParamToUrl(homePage, "__language__", MultiLangUtil.getCurrentLanguage())
                    homePage = addParamToUrl(homePage, "__t__", System.currentTimeMillis().toString() + "")
                }

                //判断访问的地址的协议头，没有加协议头的，默认加上http的协议头
                if (homePage.startsWith("http://") == false && homePage.startsWith("https://") == false) {
                    homePage = "http://$homePage"
                }
                // This host, which getPageType maps to CURRENT_PAGE_TYPE_TU_CAO, is loaded with
                // TuCaoHandler's post data sent as UTF-8 bytes instead of a plain load.
                if (homePage.contains("https://support.qq.com")) {
                    loadUrl(homePage, TuCaoHandler.tuCaoPostData().toByteArray(Charsets.UTF_8))
                } else {
                    loadUrl(homePage)
                }
            }
        }
        // The source extra serves as the initial title until the page reports its own.
        mHeadView.setTitle(SoftHeadView.TitlePosition.CENTER, source)
        initPluginCallback()

        // notifyForDescendants is true, so changes on child URIs of REFRESH_WEBVIEW also mark the
        // page for reload; onDestroy unregisters the observer.
        this.contentResolver.registerContentObserver(ContentUrl.REFRESH_WEBVIEW, true, refreshWebViewObserver!!)

        registerSystemWebViewLongClick()

        // The interface is registered under MySoftJSInterface.getName(); the scripts built in
        // findArticleTitle call back through window.<that name>.
        mySoftJSInterface = MySoftJSInterface(this)
        if (systemWebView != null)
            systemWebView?.addJavascriptInterface(mySoftJSInterface!!, MySoftJSInterface.getName())
        initSystemWebViewClientCallBack()
        initBack()
        loge("跳转地址=$homePage")
        loge("参数=collectId=$collectId msgId=$msg_id")
    }

    /**
     * With canBackToPre false, both the back button and swipe-back are disabled, so a root page
     * cannot be left by gesture.
     */
    private fun initBack() {
        setLeftLayoutVisibility(if (canBackToPre) View.VISIBLE else View.GONE)
        setSwipeBackEnable(canBackToPre)
    }

    /**
     * After each web client callback, the close button (leftThree) is shown or hidden 500 ms later
     * according to canGoBack, and the current title is re-applied; the callback returns early when
     * visibility is already right.
     */
    private fun initSystemWebViewClientCallBack() {
        if (systemWebView != null && systemWebView?.systemWebViewClient != null) {
            systemWebView!!.systemWebViewClient.setSystemWebViewClientCallBack { view, url ->
                mHandler.postDelayed(Runnable {
                    val result = if (view?.canGoBack() == true) View.VISIBLE else View.GONE
                    if (result == mHeadView.leftThree.visibility) return@Runnable
                    setLeftThreeVisibility(result)
                    mHeadView.setTitle(SoftHeadView.TitlePosition.CENTER, mHeadView.title)
                }, 500)
            }
        }
    }

    // 距离传感器，事件转给音频插件
    private var sensorManager: SensorManager? = null
    private var sensor: Sensor? = null
    /**
     * Only the first call acquires the proximity sensor. The unregister before registering keeps
     * the listener from being added twice; onPause and onResume then pause and restore it.
     */
    fun initSensorManager() {
        if (sensorManager == null) {
            sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            if (sensorManager != null) {
                sensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
                sensorManager!!.unregisterListener(this)
                sensorManager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
    }

    /**
     * Each proximity reading is forwarded to the MAudio plugin when that plugin is loaded, and is
     * dropped otherwise.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val plugin = getPlugin("MAudio") as MAudio?
        if (plugin != null) plugin.onSensorChanged(sensor, event)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * 获取系统内核视图类
     */
    private val systemWebView: SystemWebView?
        get() {
            if (appView != null && appView.engine != null && appView.engine is SystemWebViewEngine) {
                if ((appView.engine as SystemWebViewEngine).view != null && (appView.engine as SystemWebViewEngine).view is SystemWebView) {
                    return (appView.engine as SystemWebViewEngine).view as SystemWebView
                }
            }
            return null
        }

    /**
     * 设置WebView中默认字体大小
     *
     * @param textZoom int型设置字体大小
     */
    fun setTextZoom(textZoom: Int) {
        // No-op when the engine does not provide a SystemWebView.
        if (systemWebView != null) {
            systemWebView!!.settings.textZoom = textZoom
        }
    }

    /**
     * Message what-code that links the image-loading thread to handleMessage.
     */
    private val IMAGE_LONG_CLICK = 1192737

    /**
     * 注册长按事件
     */
    private fun registerSystemWebViewLongClick() {
        if (systemWebView != null) {
            systemWebView!!.setOnLongClickListener(View.OnLongClickListener { v ->
                val mWebView = v as SystemWebView
                val result = mWebView.hitTestResult
                if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
                    val url = result.extra
                    if (!TextUtils.isEmpty(url)) onImageLongClick(url!!)
                    return@OnLongClickListener true
                }
                false
            })
        }
    }

    /**
     * loadImageSync blocks, so it runs on a new thread. The bitmap is used only for the QR-code
     * check and is recycled before the message is sent. The image URL goes in obj and the QR
     * result in arg1 (1 or 0); if loading returns null, no menu is shown.
     */
    private fun onImageLongClick(imageUrl: String) {
        object : Thread() {
            override fun run() {
                val optionsTemp = DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true).build()
                val bitmap = MyApplication.getInstance().imageLoader.loadImageSync(imageUrl, optionsTemp)
                if (bitmap != null) {
                    val msg = mHandler.obtainMessage(IMAGE_LONG_CLICK)
                    msg.obj = imageUrl
                    msg.arg1 = if (QRCodeUtil.is2DCodeImage(bitmap)) 1 else 0
                    if (!bitmap.isRecycled) bitmap.recycle()
                    mHandler.sendMessage(msg)
                }
            }
        }.start()
    }

    /**
     * Opens the image menu only for messages carrying the image-long-click code with a String URL
     * in obj.
     */
    public override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg.what == IMAGE_LONG_CLICK && msg.obj != null && msg.obj is String) {
            showOptionMenu(msg.arg1 == 1, msg.obj as String)
        }
    }

    /**
     * Any menu that is still showing is dismissed first, so only one is open at a time. Save and
     * view-large are always offered; QR scanning is added only when the image was detected as a 2D
     * code.
     */
    private fun showOptionMenu(is2DCodeImage: Boolean, imageUrl: String) {
        if (TextUtils.isEmpty(imageUrl)) return

        if (optionMenu != null) {
            if (optionMenu!!.isShowing) {
                optionMenu!!.dismiss()
                optionMenu = null
            }
        }
        val optionMenuList = ArrayList<Int>()
        optionMenuList.add(OptionMenu.MenuText.SAVE_IMAGE.value())//"保存图片"
        optionMenuList.add(OptionMenu.MenuText.LOOK_BIG_IMAGE.value())//"查看大图"
        if (is2DCodeImage)
            optionMenuList.add(OptionMenu.MenuText.SCAN_2D_CODE.value())//"识别图中二维码"
        optionMenu = OptionMenu(this, optionMenuList, imageUrl)
        optionMenu!!.show()
    }

    /**
     * Parses the live WebView URL when appView exists, and falls back to homePage otherwise.
     */
    val host: String
        get() {
            val url = homePage
            return Uri.parse(StringUtils.getNoneNullString(if (appView != null) appView.url else url)).host!!
        }

    /**
     * 自定义页面标题栏等信息
     */
    private fun customHeadViewColor(url: String) {
        val queries = UrlUtil.URLRequest(url)
        if (queries.containsKey("yzs_nav_bgcolor")) {
            // For example, a value that becomes #3366FF after cleanup passes isLegalColor, differs
            // from the default navigator colour, and takes the custom branch.
            val color = ColorUtil.replaceAllSymbol(queries["yzs_nav_bgcolor"])
            if (ColorUtil.isLegalColor(color)) {
                val colorValue = Color.parseColor(color)
                setHeadViewColor(colorValue)
                if (colorValue != ContextCompat.getColor(baseContext, R.color.default_navigator_bg)) {
                    setHeadViewTextColor(Color.WHITE)
                    setLeftImage(ContextCompat.getDrawable(baseContext, R.drawable.icon_actionbar_back_custom))
                    setLeftLayoutBackground(null)
                    mHeadView.leftThree.setImageResource(R.drawable.icon_webview_closed_custom)
                    rightTwoBtnBg = R.drawable.btn_contact_detail_custom
                    setRightTwoBackground(R.drawable.btn_contact_detail_custom)
                    setRightTwoLayoutBackground(null)
                    // 自定义色之前可能已经被隐藏, 处理情况参照恢复默认色
                    setRightTwoVisibility(if (showRightTwo) View.VISIBLE else View.GONE)
                    return
                }
            }
        }
        setHeadViewTextColor(ContextCompat.getColor(baseContext, R.color.default_navigator_text_color))
        setLeftImage(ContextCompat.getDrawable(baseContext, R.drawable.icon_actionbar_back))
        setLeftLayoutBackground(ContextCompat.getDrawable(baseContext, R.drawable.headview_left_click_bg))
        mHeadView.leftThree.setImageResource(R.drawable.icon_webview_closed)
        rightTwoBtnBg = R.drawable.btn_contact_detail
        setRightTwoBackground(R.drawable.btn_contact_detail)
        setRightTwoLayoutBackground(ContextCompat.getDrawable(baseContext, R.drawable.headview_left_click_bg))
        setRightTwoVisibility(if (showRightTwo) View.VISIBLE else View.GONE)
    }

    /**
     * Applies one colour to the left label, both right-hand buttons and the title.
     */
    private fun setHeadViewTextColor(color: Int) {
        setLeftLableColor(color)
        setRightOneTextColor(color)
        setRightTwoTextColor(color)
        setTitleColor(color)
    }

    /**
     * Narrows the left back area to 38 dp with an 18 dp icon, hides the left label and right
     * button one, and sets the title to size 18.
     */
    private fun initHeadView() {
        setLeftEnableClick(true)
        mHeadView.leftLayout.let {
            val param = it.layoutParams as RelativeLayout.LayoutParams
            param.rightMargin = 0
            param.width = DensityUtils.dip2px(38f)
            it.layoutParams = param
            it.setPadding(0, 0, 0, 0)
            it.gravity = Gravity.CENTER
        }
        setLeftLabelVisibility(View.GONE)
        setLeftImgLayoutParams(LinearLayout.LayoutParams(DensityUtils.dip2px(18f), DensityUtils.dip2px(18f)))

        setRightOneVisibility(View.GONE)
        mHeadView.setTitleSize(18)
        // The close button reports action 1 to a watching script; without one it finishes the
        // activity.
        mHeadView.setLeftThreeClick {
            if (mJsWatchBackClose != null) {
                notifyBackClosePlugin(1)
            } else closeWindow()
        }
    }

    /**
     * 开启分享页面
     */
    private fun showSharePanel() {
        val bean = MySoftDataManager.getInstance().getShareBean()
        var logoURL = StringUtils.getNoneNullString(bean.getLogoUrl())
        var title = StringUtils.getNoneNullString(bean.getTitle())
        if (TextUtils.isEmpty(title)) title = mHeadView.title
        if (TextUtils.isEmpty(title)) title = homePage
        val content = StringUtils.getNoneNullString(bean.getContent())
        var webPageUrl = StringUtils.getNoneNullString(bean.getUrl())
        if (webPageUrl.equals("", ignoreCase = true)) webPageUrl = homePage
        val params = ShareUtil.ShareContent(title, content, webPageUrl, -1, logoURL)
        params.collect = createCollectEntity()
        // The base bitmask is change-font, refresh and feedback. On a root page (no history),
        // shareType ALL replaces it with ALL and ONLY_YZS adds YZS; feedback and TuCao pages then
        // clear the feedback bit.
        var sw = ShareUtil.ShareWay.CHANGE_FONT.value() or ShareUtil.ShareWay.REFRESH.value() or ShareUtil.ShareWay.FEEDBACK.value()
        if (appView != null && !appView.canGoBack()) {
            if (shareType == ShareType.ALL.value()) {
                sw = ShareUtil.ShareWay.ALL.value()
            } else if (shareType == ShareType.ONLY_YZS.value()) {
                sw = sw or ShareUtil.ShareWay.YZS.value()
            }
        }
        if (appView != null && getPageType(appView.url) == CurrentPageType.CURRENT_PAGE_TYPE_FEEDBACK) {
            sw = sw and ShareUtil.ShareWay.FEEDBACK.value().inv()
        } else if (appView != null && getPageType(appView.url) == CurrentPageType.CURRENT_PAGE_TYPE_TU_CAO) {
            sw = sw and ShareUtil.ShareWay.FEEDBACK.value().inv()
        }
        ShareUtil(params, sw, ShareUtil.PanelType.SHARE).openShare(baseContext, pageState)
    }

    /**
     * Receives engine events by id and always passes them on to super afterwards. onPageStarted
     * carries the URL, and onScrollChanged carries the vertical scroll offset as an Int.
     */
    override fun onMessage(id: String, data: Any): Any? {
        LogUtil.i(javaClass, " id:%s,data:%s", id, data.toString())
        if (id == "onPageStarted") {
            // loading stays true until onPageFinished, so custom right-button taps are ignored
            // while a page is loading.
            loading = true
            customHeadViewColor(data as String)
            refreshRightBtn(data)
        } else if (id == "onPageFinished") {
            loading = false
            // The statistics request is sent at most once per activity: only with the
            // DCYJY-READ-NUM gray flag, only on the article-view page, and only when an inner URL
            // was decoded.
            if (GrayUtil.getGray().contains("DCYJY-READ-NUM") && homePage.contains("/dcyjy/article/view") && !StringUtils.isNull(dcyjyArticleUrl) && !isDcyjyRequest) {
                isDcyjyRequest = true
                requestGetDcyjyTj(dcyjyArticleUrl)
            }
            if (appView != null && !StringUtils.isNull(appView.title)) {
                // A title that starts with http or https is treated as not loaded yet, and source
                // is shown instead.
                if (appView.title.startsWith("http://") || appView.title.startsWith("https://")) {//有的页面尚未刷出来带一串http标题
                    mHeadView.setTitle(SoftHeadView.TitlePosition.CENTER, source)
                } else {
                    mHeadView.setTitle(SoftHeadView.TitlePosition.CENTER, appView.title)
                }
            } else {
                mHeadView.setTitle(SoftHeadView.TitlePosition.CENTER, source)
            }
            // The close button shows only when the WebView has history to go back to.
            val canBack = appView.canGoBack()
            val result = if (canBack) View.VISIBLE else View.GONE
            if (result != mHeadView.leftThree.visibility) {
                setLeftThreeVisibility(result)
            }
        } else if (id == "onScrollChanged") {
            // Hysteresis of 10 px. With contentY at 0, a scroll to 15 hides the toolbar and moves
            // the anchor to 15; a scroll to 8 (-7) does nothing; a scroll to 4 (-11) shows it
            // again.
            if (GrayUtil.getGray().contains("DCYJY-READ-NUM") && isDcyjyRequest) {
                val y = data as Int
                if (y - contentY > 10) {
                    contentY = y
                    showToolBar(false)
                } else if (y - contentY < -10) {
                    contentY = y
                    showToolBar(true)
                }
            }
        } else if (id == "onReceivedTitle") {
            // A title change also refreshes the close-button visibility, since it can follow
            // in-page navigation.
            val canBack = appView.canGoBack()
            val result = if (canBack) View.VISIBLE else View.GONE
            if (result != mHeadView.leftThree.visibility) {
                setLeftThreeVisibility(result)
            }
        }
        return super.onMessage(id, data)
    }

    /**
     * 得到当前网页地址
     */
    val currentUrl: String
        get() = StringUtils.getNoneNullString(appView.url)

    /**
     * Registers this activity as the callback target of both plugins; onDestroy clears both.
     */
    private fun initPluginCallback() {
        val uiControl = getPlugin("UIControl") as UIControl?
        if (uiControl != null) {
            uiControl.setUIControlCallback(this)
        }

        val appControl = getPlugin("AppControl") as AppControl?
        if (appControl != null) {
            appControl.setAppControlCallBack(this)
        }
    }

    /**
     * Returns null when there is no appView, no plugin manager, or no plugin by that name, so
     * callers cast with a nullable type.
     */
    private fun getPlugin(pluginName: String): CordovaPlugin? {
        if (appView != null) {
            val pluginManager = appView.pluginManager
            return if (pluginManager != null) {
                return pluginManager.getPlugin(StringUtils.getNoneNullString(pluginName))
            } else null
        }
        return null
    }

    /**
     * A reload requested while paused runs once here, then the flag is cleared. The sensor
     * listener is re-registered only if initSensorManager ran, because onPause removes it.
     */
    override fun onResume() {
        super.onResume()
        if (refreshWebView) {
            if (appView != null) appView.reload()
            refreshWebView = false
        }
        if (sensor != null && sensorManager != null) {
            sensorManager!!.unregisterListener(this)
            sensorManager!!.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onPause() {
        super.onPause()
        //移除监听
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(this)
        }
    }

    /**
     * Plugin callbacks and the right-button callback are cleared so that the plugins stop calling
     * into this activity. The content observer is unregistered.
     */
    override fun onDestroy() {
        if (softHideKeyBoardUtil != null) {
            softHideKeyBoardUtil!!.unAssist()
        }
        // uicontrol插件
        val uiControl = getPlugin("UIControl") as UIControl?
        if (uiControl != null) {
            uiControl.setUIControlCallback(null)
        }
        // appcontrol插件
        val appControl = getPlugin("AppControl") as AppControl?
        if (appControl != null) {
            appControl.setAppControlCallBack(null)
        }

        jsSetHeadViewRightCallback = null

        AnalysisUtil.eventTriggeredEnd(EventIdConstant.MIC_APP_USE_TIME_REQUEST_CODE)

        if (refreshWebViewObserver != null) {
            if (refreshWebViewObserver != null)
                this.contentResolver.unregisterContentObserver(refreshWebViewObserver!!)
            refreshWebViewObserver = null
        }
        MySoftDataManager.getInstance().setIWXAPI(null)
        MySoftDataManager.getInstance().setBaseUiListener(null)

        // The share bean lives on a shared singleton that showSharePanel reads, so its fields are
        // blanked; otherwise the next page would share this page's title, content, URL and logo.
        if (MySoftDataManager.getInstance().getShareBean() != null) {
            MySoftDataManager.getInstance().getShareBean().setTitle("")
            MySoftDataManager.getInstance().getShareBean().setContent("")
            MySoftDataManager.getInstance().getShareBean().setUrl("")
            MySoftDataManager.getInstance().getShareBean().setLogoId(0)
            MySoftDataManager.getInstance().getShareBean().setLogoUrl("")
        }
        super.onDestroy()
    }


    /**
     * 创建收藏的实体
     */
    private fun createCollectEntity(): CollectEntity {
        val entity = CollectEntity().apply {
            collectId = this@WebAppActivity.collectId
            type = CollectType.LINK.ordinal
            shareType = this@WebAppActivity.shareType
            source = if (TextUtils.isEmpty(this@WebAppActivity.source)) SpfUtil.getValue("name", "") as String else this@WebAppActivity.source
        }
        return entity
    }

    private var jsCallback: JsCallback? = null  // h5获取数据后回调

    /**
     * The result is asynchronous. The callback is stored and later invoked from
     * articleTitleCallBack, which each path of findArticleTitle ends up calling.
     */
    fun createCollectContent(callback: JsCallback?) {
        jsCallback = callback
        findArticleTitle()
    }

    /**
     * 从网页获取标题后回调
     */
    fun articleTitleCallBack(articleTitle: String) {
        var title = articleTitle
        if (!StringUtils.isNull(articleTitle)) {
            title = articleTitle.trim { it <= ' ' }.replace("\n", "")
        }
        runOnUiThread {
            val json = JSONObject()
            try {
                json.put("title", if (TextUtils.isEmpty(title)) appView.title else title)// 收藏标题
                json.put("icon", MySoftDataManager.getInstance().getShareBean().getLogoUrl())//icon
                json.put("open_url", currentUrl)// url地址
                jsCallback?.onCollectContent(json.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 取得文章标题
     */
    private fun findArticleTitle() {
        try {
            val currentUrl = currentUrl
            val cUrl = URL(currentUrl)
            val host = cUrl.host
            val sb = StringBuilder()
            // This branch is taken when the parsed host occurs within the fixed host string.
            if ("mp.weixin.qq.com".contains(host)) { //微信
                sb.append("javascript:(function(){")
                sb.append("var objs = document.getElementsByClassName(\"rich_media_title\");")
                sb.append("  var title=''; if(objs!=null&&objs.length>0) ")
                sb.append(" {title=objs[0].textContent; }")
                sb.append("window.").append(MySoftJSInterface.getName()).append(".articleTitleCallBack(title);")
                sb.append("})()")
            } else if (currentUrl.contains("fdccloud.com/pubnotice/pub-view/view")) { //公告 新版本
                sb.append("javascript:(function(){")
                sb.append("var objs = document.getElementsByClassName(\"notice-title\");")
                sb.append("  var title=''; if(objs!=null&&objs.length>0) ")
                sb.append(" {title=objs[0].textContent; }")
                sb.append("window.").append(MySoftJSInterface.getName()).append(".articleTitleCallBack(title);")
                sb.append("})()")
            } else if (currentUrl.contains("/notice/pub-view/view")) { //公告
                sb.append("javascript:(function(){")
                sb.append("var objs = document.getElementsByClassName(\"notice-title\");")
                sb.append("  var title=''; if(objs!=null&&objs.length>0) ")
                sb.append(" {title=objs[0].textContent; }")
                sb.append("window.").append(MySoftJSInterface.getName()).append(".articleTitleCallBack(title);")
                sb.append("})()")
            } else if (currentUrl.contains("fdccloud.com/workflow-micro") && currentUrl.contains("/detail/process-detail/")) { //审批
                sb.append("javascript:(function(){")
                sb.append("var obj = document.getElementById(\"js-title\");")
                sb.append("  var title=''; if(obj!=null) ")
                sb.append(" {title=obj.innerHTML; }")
                sb.append("window.").append(MySoftJSInterface.getName()).append(".articleTitleCallBack(title);")
                sb.append("})()")
            } else if (currentUrl.contains("mingyuanyun.com/inst/article-detail")) { //文章详情
                sb.append("javascript:(function(){")
                sb.append("var objs = document.getElementsByClassName(\"article-titles\");")
                sb.append("  var title=''; if(objs!=null&&objs.length>0) ")
                sb.append(" {title=objs[0].textContent; }")
                sb.append("window.").append(MySoftJSInterface.getName()).append(".articleTitleCallBack(title);")
                sb.append("})()")
            } else {
                articleTitleCallBack("")
                return
            }
            // Loading a javascript: URL runs the script in the current page instead of navigating
            // away.
            loadUrl(sb.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            articleTitleCallBack("")
        }

    }


    //以下是重写插件方法
    /**
     * UIControl 插件
     * 设置自定义头标题
     */
    override fun setCustomTitle(customTitle: String) {
        runOnUiThread { mHeadView.setTitle(SoftHeadView.TitlePosition.CENTER, customTitle) }
    }

    /**
     * Hides or shows the whole header view on the UI thread.
     */
    override fun showTitleBar(show: Boolean) {
        runOnUiThread { headView.visibility = if (show) View.VISIBLE else View.GONE }
    }

    override fun closeWindow() {
        runOnUiThread { finish() }
    }

    /**
     * Routed through the normal back handling, so a watching script or page history is respected.
     */
    override fun onLeftButtonClick() {
        onBackPressed()
    }

    /**
     * While a script watches back/close, it only sends action 0 if the WebView can go back and 1
     * otherwise, and navigates nowhere itself. Otherwise it steps back through history first, and
     * leaves the activity only when canBackToPre allows it.
     */
    override fun onBackPressedSupport() {
        if (mJsWatchBackClose != null) {
            notifyBackClosePlugin(if (appView == null) 1 else (if (appView.canGoBack()) 0 else 1))
            return
        }
        if (appView != null) {
            if (appView.canGoBack()) {
                appView.backHistory()
            } else {
                if (canBackToPre) super.onBackPressedSupport()
            }
        } else {
            if (canBackToPre) super.onBackPressedSupport()
        }
    }

    /**
     * clickMode = 0,代表点击左上角返回键
     * clickMode = 1,代表点击关闭按钮。
     */
    private fun notifyBackClosePlugin(clickMode: Int) {
        val callback = mJsWatchBackClose
        if (callback != null) {
            val json = JSONObject()
            try {
                json.put("code", 0)
                json.put("message", "success")
                json.put("action", clickMode.toString())
                json.put("eventId", System.currentTimeMillis().toString())
                val result = PluginResult(PluginResult.Status.OK, json)
                result.setKeepCallback(true)
                callback.sendPluginResult(result)
            } catch (e: Exception) {
                val result = PluginResult(PluginResult.Status.ERROR, e.message)
                result.setKeepCallback(true)
                callback.sendPluginResult(result)
            }

        }
    }

    /**
     * Unlike onBackPressedSupport, this only goes back in history and never closes the activity.
     */
    override fun goBack() {
        runOnUiThread {
            if (appView != null && appView.canGoBack()) {
                appView.backHistory()
            }
        }
    }

    /**
     * Enabled lets the orientation follow the user's setting; disabled locks it to portrait. The
     * orientation is assigned only when it differs from the current request.
     */
    override fun enableLandscape(enable: Boolean) {
        runOnUiThread {
            if (enable) {
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_USER) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                }
            } else {
                if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }

    /**
     * Passing this instance's observer as the originator means it is not notified of its own
     * change, because ContentObserver does not deliver self-notifications by default. Other
     * registered pages mark themselves for reload.
     */
    override fun onBusinessStatusChanged() {
        LogUtil.i(javaClass, "onBusinessStatusChanged...")
        runOnUiThread {
            contentResolver.notifyChange(ContentUrl.BUSSINESS_STATUS_CHANGED, null)
            contentResolver.notifyChange(ContentUrl.REFRESH_WEBVIEW, refreshWebViewObserver)
        }
    }

    /**
     * Same pattern as onBusinessStatusChanged: a removal broadcast, plus a reload request for the
     * other web pages.
     */
    override fun onBusinessProcessRemoved() {
        LogUtil.i(javaClass, "onBusinessProcessRemoved...")
        runOnUiThread {
            contentResolver.notifyChange(ContentUrl.BUSSINESS_PROCESS_REMOVED, null)
            contentResolver.notifyChange(ContentUrl.REFRESH_WEBVIEW, refreshWebViewObserver)
        }
    }

    /**
     * Only announces the badge change; it does not reload any page.
     */
    override fun onBadgeChanged() {
        LogUtil.i(javaClass, "onBadgeChanged...")
        runOnUiThread { contentResolver.notifyChange(ContentUrl.BADGE_CHANGED, null) }
    }

    /**
     * 设置右上角文字按钮
     *
     * @param flag     true:显示 false:隐藏
     * @param text     按钮文字 如果flag为false 忽略此参数
     * @param callback 按钮事件回调 如果flag为false 忽略此参数
     */
    override fun setHeadViewRight(flag: Boolean, text: String?, callback: CallbackContext?) {
        runOnUiThread {
            if (flag) {
                setRightBtnCustom(callback, text)
            } else {
                jsSetHeadViewRightCallback = null
                refreshRightBtn(currentUrl)
            }
        }
    }

    /**
     * 显示分享面板
     *
     * @param _type   分享类型
     * @param url     为空时使用当前页面地址
     * @param title   为空时使用左侧标签文字，仍为空则使用首页地址
     * @param content
     * @param image   图片地址
     */
    override fun share(_type: Int, url: String, title: String, content: String, image: String) {
        runOnUiThread {
            val title2 = if (TextUtils.isEmpty(title)) {
                leftLableText
            } else {
                title
            }
            val title3 = if (TextUtils.isEmpty(title2)) {
                homePage
            } else {
                title2
            }
            val url2 = if (TextUtils.isEmpty(url) && appView != null) {
                appView.url
            } else {
                url
            }
            val param = ShareUtil.ShareContent(title3, content, url2, -1, image)
            param.collect = createCollectEntity()
            val sw: Int
            if (_type == ShareType.ALL.value()) {
                sw = ShareUtil.ShareWay.ALL.value()
            } else if (_type == ShareType.ONLY_YZS.value()) {
                sw = ShareUtil.ShareWay.YZS.value() or ShareUtil.ShareWay.REFRESH.value() or ShareUtil.ShareWay.CHANGE_FONT.value() or ShareUtil.ShareWay.FEEDBACK.value()
            } else {
                sw = ShareUtil.ShareWay.REFRESH.value() or ShareUtil.ShareWay.CHANGE_FONT.value() or ShareUtil.ShareWay.FEEDBACK.value()
            }

            var retWay: Int = sw
            if (appView != null && getPageType(appView.url) == CurrentPageType.CURRENT_PAGE_TYPE_FEEDBACK) {
                retWay = retWay and ShareUtil.ShareWay.FEEDBACK.value().inv()
            } else if (appView != null && getPageType(appView.url) == CurrentPageType.CURRENT_PAGE_TYPE_TU_CAO) {
                retWay = retWay and ShareUtil.ShareWay.FEEDBACK.value().inv()
            }
            ShareUtil(param, retWay, ShareUtil.PanelType.SHARE).openShare(baseContext, pageState)
        }
    }

    /**
     * 分享图片。
     *
     * @param way      分享方式：QQ、微信好友，其他值为微信朋友圈
     * @param filePath 图片路径
     */
    override fun share2(way: Int, filePath: String) {
        val param = ShareUtil.ShareContent("", "", "", -1, "")
        param.contentType = ExtContentType.IMAGE.value()
        param.imagePath = filePath
        // 分享给QQ好友
        if (way == DirectShareWay.QQ.value()) {
            val mQQShareHandler = QQShareHandler(baseContext, ShareUtil.PanelType.SHARE)
            mQQShareHandler.registered()
            mQQShareHandler.doAction(param)
        } else if (way == DirectShareWay.WEIXIN.value()) {//分享朋友
            val mWXShareHandler = WXShareHandler(baseContext, 0, ShareUtil.PanelType.SHARE)
            mWXShareHandler.registered()
            mWXShareHandler.doAction(param)
        } else {//分享朋友圈
            val mWXShareHandler = WXShareHandler(baseContext, 1, ShareUtil.PanelType.SHARE)
            mWXShareHandler.registered()
            mWXShareHandler.doAction(param)
        }

    }

    /**
     * 打开新窗口
     *
     * @param url
     * @param openWay 打开方式：1 = 使用系统浏览器打开，其他值在当前应用打开
     */
    override fun openWindow(url: String, openWay: Int) {
        LogUtil.i(javaClass, "openWindow...")
        runOnUiThread {
            if (openWay == 1) {
                IntentUtil.openBrowser(this@WebAppActivity, url)
            } else {
                val param = JumpParam(this@WebAppActivity, url)
                jumpToWebPage(param)
            }
        }
    }

    /**
     * The progress dialog is hidden at once when upgrade returns false; when an upgrade starts,
     * this method leaves the dialog showing.
     */
    override fun doUpgrade() {
        runOnUiThread {
            showProgressDialog()
            val isUpgrading = SettingV3HttpService.upgrade(this@WebAppActivity, mHandler, 1)
            if (!isUpgrading) {
                hideProgressDialog()
            }
        }
    }

    /**
     * Each button click passes its result to callback.success. If the modal cannot be shown, the
     * callback receives error code -2 with the unknown-error text.
     */
    override fun model(modals: ArrayList<UIControl.ModalEntity>?, btnLabels: ArrayList<String>?, callback: CallbackContext?) {
        LogUtil.i(javaClass, "model...")
        runOnUiThread {
            val ui = Modal(this@WebAppActivity, modals, btnLabels,
                    Modal.ClickCallback { which, result ->
                        if (callback != null) {
                            callback.success(result)
                        }
                    })
            if (!ui.showModal() && callback != null) {
                callback.error(PluginUtils.jsonObectWithCodeAndMessage(-2, getString(R.string.unknown_err)))
            }
        }
    }

    /**
     * Runs on the calling thread. Code and message start as -1 and the parameter-error text, and
     * become 0 and success only when the colour is legal, the drawable loads and a progress bar
     * exists. Layer index 2 of the layered drawable is cast to ClipDrawable and tinted with
     * SRC_IN.
     */
    override fun setProgressBarColor(callback: CallbackContext?, colorHex: String?) {
        var code = -1
        var message = getString(R.string.param_err)
        if (!TextUtils.isEmpty(colorHex)) {
            val colorStr = ColorUtil.replaceAllSymbol(colorHex)
            if (ColorUtil.isLegalColor(colorStr)) {
                val color = Color.parseColor(colorStr)
                val progressBarHorizontal = ContextCompat.getDrawable(baseContext, R.drawable.shap_progressbar_bg) as LayerDrawable?
                if (progressBarHorizontal != null) {
                    val layerTwo = progressBarHorizontal.getDrawable(2)
                    (layerTwo as ClipDrawable).setColorFilter(color, PorterDuff.Mode.SRC_IN)
                    if (progressBar != null) {
                        code = 0
                        progressBar.progressDrawable = progressBarHorizontal as Drawable?
                        message = "success"
                    }
                }
            }
        }
        if (callback != null)
            if (code == 0) {
                callback.success(PluginUtils.jsonObectWithCodeAndMessage(code, message))
            } else {
                callback.error(PluginUtils.jsonObectWithCodeAndMessage(code, message))
            }
    }

    /**
     * A later call replaces the previous watcher, so only the most recent callback receives
     * back/close events.
     */
    override fun watchBackClose(callback: CallbackContext?) {
        mJsWatchBackClose = callback
    }

    override fun unWatchBackClose() {
        mJsWatchBackClose = null
    }

    /**
     * The listener sees the change first. The page title is shown only when it is not empty and is
     * not contained in the URL; otherwise source is shown.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (configurationChangeListener != null)
            configurationChangeListener!!.onConfigurationChanged(newConfig)
        if (appView != null && !StringUtils.isNull(appView.title)
                && !appView.url.contains(appView.title)) {
            mHeadView.setTitle(SoftHeadView.TitlePosition.CENTER, appView.title)
        } else {
            mHeadView.setTitle(SoftHeadView.TitlePosition.CENTER, source)
        }
    }

    /**
     * Sends the topic as a Parcelable extra on a local broadcast; a null topic sends nothing.
     */
    fun topic(topic: MIm.Topic?) {
        if (topic != null)
            LocalBroadcastManager.getInstance(MySoftCommonDataManager.getInstance().context).sendBroadcast(Intent("ASSOCIATE_WORK_TOPIC_ACTION").putExtra("associateWorkTopic", topic as Parcelable))
    }

    /**
     * 设置Configuration变更的监听接口
     *
     * @param configurationChangeListener
     */
    fun setConfigurationChangeListener(configurationChangeListener: ConfigurationChangeListener?) {
        this.configurationChangeListener = configurationChangeListener
    }

    /**
     * 根据H5的页面，刷新右上角按钮
     */
    private fun refreshRightBtn(url: String) {
        if (getPageType(url) == CurrentPageType.CURRENT_PAGE_TYPE_HELP) {
            setRightBtnFeedback()
        } else {
            setRightBtnNormal()
        }
    }

    /**
     * 设置右上角按钮为自定义文案
     *
     * @param callback 回调
     * @param text     自定义文案
     */
    private fun setRightBtnCustom(callback: CallbackContext?, text: String?) {
        rightBtnStatus = RightBtnStatus.RIGHT_BTN_STATUS_CUSTOM
        setRightTwoVisibility(View.VISIBLE)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20f))
        params.rightMargin = DensityUtils.dip2px(12f)
        setRightTwoLayoutParams(params)
        setRightTwoContent(StringUtils.getNoneNullString(text))
        jsSetHeadViewRightCallback = callback
        setRightTwoLayoutClickListener {
            if (jsSetHeadViewRightCallback != null && !loading) {
                val result = PluginResult(PluginResult.Status.OK)
                result.setKeepCallback(true)
                jsSetHeadViewRightCallback!!.sendPluginResult(result)
            }
        }
    }

    /**
     * 设置右上角按钮为普通类型
     */
    private fun setRightBtnNormal() {
        rightBtnStatus = RightBtnStatus.RIGHT_BTN_STATUS_NORMAL
        setRightTwoVisibility(if (showRightTwo) View.VISIBLE else View.GONE)
        setRightTwoBackground(rightTwoBtnBg)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20f))
        params.rightMargin = DensityUtils.dip2px(0f)
        setRightTwoLayoutParams(params)
        setRightTwoLayoutClickListener {
            showSharePanel()
        }
    }

    /**
     * 设置右上角按钮为意见反馈页面
     */
    private fun setRightBtnFeedback() {
        rightBtnStatus = RightBtnStatus.RIGHT_BTN_STATUS_FEEDBACK
        setRightTwoVisibility(View.VISIBLE)
        if (!GrayUtil.hasGray("HIDE-TUCAO")) {
            setRightTwoContent(R.string.mine_tu_cao)
        } else {
            setRightTwoContent(R.string.share_feed)
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(20f))
        params.rightMargin = DensityUtils.dip2px(12f)
        setRightTwoLayoutParams(params)
        setRightTwoLayoutClickListener {
            if (!GrayUtil.hasGray("HIDE-TUCAO")) {
                TuCaoHandler.jumpTuCao()
            } else {
                val param = JumpParam(this@WebAppActivity, Constant.getV3AddressURL("/feedback/feedback/feedback"))
                jumpToWebPage(param)
            }
        }
    }

    /**
     * 通过url地址获取当前页面Type
     */
    private fun getPageType(url: String?): CurrentPageType {
        var pageType = CurrentPageType.CURRENT_PAGE_TYPE_NORMAL
        if (!StringUtils.isNull(url)) {
            if (url!!.contains("/feedback/feedback/index")) {
                pageType = CurrentPageType.CURRENT_PAGE_TYPE_HELP
            } else if (url.contains("/feedback/feedback/feedback")) {
                pageType = CurrentPageType.CURRENT_PAGE_TYPE_FEEDBACK
            } else if (url.contains("https://support.qq.com")) {
                pageType = CurrentPageType.CURRENT_PAGE_TYPE_TU_CAO
            }
        }
        return pageType
    }


    /**
     * 执行点赞或取消点赞的请求
     *
     * @param operate 操作类型 1:点赞 0:取消点赞
     */
    private fun requestPraise(url: String, operate: Int) {
        val params = RequestParams()
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken())
        try {
            val jsonObject = NewHttpUtil.defaultPost()
            jsonObject.put("url", url)
            jsonObject.put("operate", operate)
            jsonObject.put("wzs_user_id", SpfUtil.getValue("wzs_user_id", ""))
            val encrypt = MysoftAesCrypt.encrypt(jsonObject.toString())
            val se = StringEntity(encrypt, "utf-8")
            NewHttpUtil.getInstance().post(this, Constant.getV3AddressURL("/api/wzs/dcyjy-praise"), params, se, PraiseResponseHandler())
        } catch (ignored: Exception) {
        }

    }

    /**
     * Both callbacks are empty, so praise responses have no effect on the UI.
     */
    private inner class PraiseResponseHandler : TextHttpResponseHandler() {
        override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {

        }
    }

    /**
     * 获取到文章的阅读数量和点赞数量
     */
    private fun requestGetDcyjyTj(url: String) {
        val params = RequestParams()
        params.put("access_token", MySoftCommonDataManager.getInstance().getAccessToken())
        try {
            val jsonObject = NewHttpUtil.defaultPost()
            jsonObject.put("url", url)
            jsonObject.put("wzs_user_id", SpfUtil.getValue("wzs_user_id", ""))
            val encrypt = MysoftAesCrypt.encrypt(jsonObject.toString())
            val se = StringEntity(encrypt, "utf-8")
            NewHttpUtil.getInstance().post(this, Constant.getV3AddressURL("/api/wzs/get-dcyjy-article-tj"), params, se, object : TextHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>, responseString: String) {
                    if (statusCode == 200 && !StringUtils.isNull(responseString)) {
                        LogUtil.i(javaClass, "responseString=$responseString")
                        val result = NewHttpUtil.preProcessResponse(responseString)
                        if (result.type === NewHttpUtil.HTTP_ERROR_TYPE.HTTP_ERROR_OK) {
                            val info = result.jsonObject.optJSONObject("info")
                            if (info != null) {
                                readNum = info.optInt("read_num", 0)
                                praiseNum = info.optInt("praise_num", 0)
                                isPraise = info.optInt("is_praise", 0) == 1
                                showToolBar(true)
                            }
                        }
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                    LogUtil.i(javaClass, "statusCode=$statusCode")
                }
            })
        } catch (ignored: Exception) {
        }

    }

    /**
     * Hiding is skipped when the toolbar was never created, because toolBarAnimation dereferences
     * dcyjyView.
     */
    private fun showToolBar(show: Boolean) {
        if (show) {
            setUpToolBar(readNum, praiseNum, isPraise)
        } else {
            if (dcyjyView != null) {
                toolBarAnimation(false)
            }
        }
    }

    /**
     * The first call inflates a 45 dp bar pinned to the bottom of mFyContent, starting fully
     * transparent so the fade-in is visible. Later calls only refresh its texts and icon.
     */
    private fun setUpToolBar(_readNum: Int, _praiseNum: Int, _isPraise: Boolean) {
        // 如果没找到，则进行动态创建
        if (dcyjyView == null) {
            dcyjyView = LayoutInflater.from(this).inflate(R.layout.dcyjy_tool_bar, null)
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(45f))
            layoutParams.gravity = Gravity.BOTTOM

            dcyjyView?.layoutParams = layoutParams
            dcyjyView?.alpha = 0f
            mFyContent.addView(dcyjyView)
            // A praise tap updates the flag and count locally at once, redraws, then sends operate
            // 1 to praise or 0 to cancel. For example, praiseNum 5 not praised becomes 6, and the
            // request is sent with 1.
            dcyjyView?.findViewById<View>(R.id.right_view)?.setOnClickListener {
                if (isPraise) {
                    isPraise = false
                    praiseNum--
                } else {
                    isPraise = true
                    praiseNum++
                }
                showToolBar(true)
                requestPraise(dcyjyArticleUrl, if (isPraise) 1 else 0)
            }
        }

        val read_num = dcyjyView!!.findViewById(R.id.read_num) as TextView
        val like = dcyjyView!!.findViewById(R.id.like) as ImageView
        val praise_num = dcyjyView!!.findViewById(R.id.praise_num) as TextView
        // The bar fades in only when the read count is positive; a zero count fades it out. For
        // example, a read count of 12 renders as the read-number label followed by 12.
        if (readNum > 0) {
            var result = String.format(Locale.getDefault(), "%s %d", getString(R.string.dcyjy_read_number), _readNum)
            read_num.text = result
            result = String.format(Locale.getDefault(), "%d", _praiseNum)
            praise_num.text = result
            if (_isPraise) {
                like.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dcyjy_like, null))
            } else {
                like.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.dcyjy_unlike, null))
            }
            // 最后再进行渲染
            toolBarAnimation(true)
        } else {
            toolBarAnimation(false)
        }
    }

    // 动画渐变工具
    private fun toolBarAnimation(show: Boolean) {
        val toAlpha = if (show) 1f else 0f
        val d = dcyjyView!!.getAlpha()
        if (abs(d - toAlpha) > 0.1f) {
            val animation = AlphaAnimation(d, toAlpha)
            animation.duration = 500
            animation.fillAfter = true
            animation.repeatCount = 0
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    dcyjyView!!.alpha = toAlpha
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })
            dcyjyView!!.startAnimation(animation)
        }
    }

    companion object {

        private val DEBUG = false

        /**
         * 已封装好的拼串公共方法
         */
        @JvmStatic
        fun addParamToUrl(url: String, key: String, value: String): String {
            var retUrl: String
            if (TextUtils.isEmpty(url)) {
                return ""
            } else if (url.contains("$key=")) {
                retUrl = url.replace(Regex("($key=[^&^#]*)"), "$key=$value")
            } else if (url.contains("?")) {
                // When # comes before ?, as in a#/p?x=1, the pair is appended to the very end,
                // giving a#/p?x=1&k=v.
                if (url.contains("#") && url.indexOf("#") > url.indexOf("?")) {
                    retUrl = url.replaceFirst("#".toRegex(), "&$key=$value#")
                } else {
                    retUrl = "$url&$key=$value"
                }
            } else {
                if (url.contains("#")) {
                    retUrl = url.replaceFirst("#".toRegex(), "?$key=$value#")
                } else {
                    retUrl = "$url?$key=$value"
                }
            }
            return retUrl
        }

        /**
         * 跳转到指定的轻应用页面
         */
        @JvmStatic
        fun jumpToWebPage(jumpParam: JumpParam?) {
            if (jumpParam != null) {
                val intent = Intent(jumpParam.context, WebAppActivity::class.java)
                intent.putExtra("url", jumpParam.url)
                intent.putExtra("appendQueryParam", jumpParam.appendQueryParam)
                intent.putExtra("shareType", jumpParam.shareType)
                intent.putExtra("msg_id", jumpParam.msgId)
                intent.putExtra("source", jumpParam.source)
                intent.putExtra("collectId", jumpParam.collectId)
                intent.putExtra("showBottomOk", jumpParam.showBottomOk)
                intent.putExtra("canBackToPre", jumpParam.canBackToPre)
                intent.putExtra("showRightTwo", jumpParam.showRightTwo)
                if (jumpParam.requestCode > -1) {
                    jumpParam.context.startActivityForResult(intent, jumpParam.requestCode)
                } else {
                    jumpParam.context.startActivity(intent)
                }
            }
        }

        /**
         *
         * @param jumpParam
         * @param launchMode 启动模式singleTop：Intent.FLAG_ACTIVITY_SINGLE_TOP
         */
        @JvmStatic
        fun jumpToWebPageSetLaunchMode(jumpParam: JumpParam?, launchMode: Int) {
            if (jumpParam != null) {
                val intent = Intent(jumpParam.context, WebAppActivity::class.java)
                intent.putExtra("url", jumpParam.url)
                intent.putExtra("appendQueryParam", jumpParam.appendQueryParam)
                intent.putExtra("shareType", jumpParam.shareType)
                intent.putExtra("msg_id", jumpParam.msgId)
                intent.putExtra("source", jumpParam.source)
                intent.putExtra("collectId", jumpParam.collectId)
                intent.putExtra("showBottomOk", jumpParam.showBottomOk)
                intent.putExtra("canBackToPre", jumpParam.canBackToPre)
                intent.putExtra("showRightTwo", jumpParam.showRightTwo)
                intent.flags = launchMode
                if (jumpParam.requestCode > -1) {
                    jumpParam.context.startActivityForResult(intent, jumpParam.requestCode)
                } else {
                    jumpParam.context.startActivity(intent)
                }
            }
        }

    }
}
