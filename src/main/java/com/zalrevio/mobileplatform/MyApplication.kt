/*
 * Application entry point: it keeps a static reference to itself, runs the app-wide setup in
 * onCreate in a fixed order, and serves other code through getInstance. It also moves the cache
 * directory onto the storage path from FileUtil, tells the top SoftBaseActivity when the app goes
 * to the background, and installs MultiDex before onCreate runs. getInstance must not be called
 * before onCreate assigns the instance, since reading the lateinit field earlier throws.
 */
package com.zalrevio.mobileplatform

import android.content.Context
import android.os.Build

import androidx.multidex.MultiDex

import com.hjq.toast.Toaster
import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.util.DensityUtils
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.MyActivityManager
import com.zalrevio.common.util.ProcessUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.activity.SoftBaseActivity
import com.zalrevio.mobileplatform.analysis.AnalysisUtil
import com.zalrevio.mobileplatform.fido.util.FidoSettingUtil
import com.zalrevio.mobileplatform.im.util.ImUserProviderUtil
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil
import com.zalrevio.util.CookieUtil
import com.zalrevio.util.FileUtil
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.orm.SugarApp

import java.io.File

class MyApplication : SugarApp() {
   /**
    * Exposed as a plain Java field; onCreate passes it to initImageLoader, so it is configured
    * once the application has started.
    */
   @JvmField
   var imageLoader: ImageLoader = ImageLoader.getInstance()

    companion object {
        private lateinit var instance: MyApplication

        @JvmStatic
        fun getInstance(): MyApplication {
            return instance
        }

        // Loads the IM user data from the database only on Android 9 and later, in the main
        // process, and when the last login succeeded.
        fun initTenantImUserInfo(context: Context?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && ProcessUtil.isMainProcess(context) && AppProcessControlUtil.isLoginSuccessLast()) {
                ImUserProviderUtil.findImUserCollectionFromDb(context, false)
            }
        }

        // Set in onCreate before initImageLoader runs, which uses it as the unlimited disk cache
        // location.
        private var cacheDirForImages: File? = null
        /**
         * 初始化图片加载器
         *
         * @param context     各应用上下文对象
         * @param imageLoader 图片加载器
         */
        fun initImageLoader(context: Context?, imageLoader: ImageLoader?) {
            // 创建ImageLoader配置参数
            val configuration = ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY) // 线程优先级
                .discCacheFileNameGenerator(Md5FileNameGenerator())
                .discCache(UnlimitedDiskCache(cacheDirForImages))
                .tasksProcessingOrder(QueueProcessingType.LIFO)    // 任务执行顺序
                .writeDebugLogs().build()
            // Initialize ImageLoader with configuration.
            imageLoader!!.init(configuration)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so that everything below, including its getInstance() calls, can reach
        // the application.
        instance = this
        if (!"STORE".equals(BuildConfig.UI_FLAVOR, ignoreCase = true)) {
            //初始化全局的崩溃监听上报
            ThirdPartyServicesUtil.initCrashReport(getInstance().applicationContext)
        }

        CookieUtil.removeAllCookie(this)

        // cacheDir goes through the getCacheDir override below, so image files are kept in a
        // uil-images subfolder of that directory.
        cacheDirForImages = File(cacheDir.toString() + "/uil-images")
        ThirdPartyServicesUtil.initStrictMode()

        // With DEVELOP_DEBUG meta-data set, the developer and log-to-file flags are switched on;
        // otherwise they are cleared, and only when develop_debug was left true before.
        if (MyAppUtil.getMetaDataBoolean(MySoftDataManager.getInstance().context, "DEVELOP_DEBUG", false)) {
            SpfUtil.setValue("develop_debug", true)
            SpfUtil.setValue("is_develop_option_visible", true)
            SpfUtil.setValue("is_enable_log_to_file", true)
        } else {
            //如果后期修改了此apk为非开发调试模式，则需要把对应的字段恢复为默认状态
            if (SpfUtil.getValue("develop_debug", false) as Boolean) {
                SpfUtil.setValue("develop_debug", false)
                SpfUtil.setValue("is_develop_option_visible", false)
                SpfUtil.setValue("is_enable_log_to_file", false)
            }
        }

        // Runs after the debug flags above are settled.
        LogUtil.UpdateLogLevel()
        Toaster.init(this)
        DensityUtils.init(this)
        // Resets the downloading and upgrade-called markers at each process start.
        SpfUtil.setValue("isDowning", false)
        AppProcessControlUtil.setAppStartAlreadyCallUpgrade(false)
        AnalysisUtil.init()
        initTenantImUserInfo(applicationContext)
        ThirdPartyServicesUtil.initLeakCanary(this)

        //初始化国家区号数据
        CountryAreaUtil.getCodeData(null)
        FileUtil.releaseAssetsForTestin()

        // Must come after cacheDirForImages is assigned above, since the configuration reads it.
        initImageLoader(MySoftCommonDataManager.getInstance().context, getInstance().imageLoader)
        FidoSettingUtil.startGestureLockCountDowService(this, System.currentTimeMillis())
    }

    /**
     * 一般在内存不足时回调
     * @param level
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only a SoftBaseActivity on top is handled; with anything else the method returns early.
        val currentActivity: SoftBaseActivity = MyActivityManager.getActivityManager().topActivity as? SoftBaseActivity
                ?: return
        when (level) {
            // When the UI is hidden the activity is told it moved to the background; at
            // TRIM_MEMORY_COMPLETE this happens only if the activity is paused, and other levels
            // are ignored.
            TRIM_MEMORY_UI_HIDDEN -> {
                currentActivity.onFrontToBack()
                LogUtil.i(this.javaClass, "退到后台了.....")
            }
            TRIM_MEMORY_COMPLETE -> {
                if (currentActivity.isOnPause) {
                    currentActivity.onFrontToBack()
                    LogUtil.i(this.javaClass, "退到后台了.....")
                }
            }
            else -> {}
        }
    }

    @Override
    override fun getCacheDir(): File {
        // Checked on every call: if the cache folder under the storage path is missing and cannot
        // be created, the system default cache directory is returned.
        var dir = File(FileUtil.getStoragePath(getApplicationContext()) + "/cache")
        if (!dir.exists() && !dir.mkdirs()) {
            dir = super.getCacheDir()
        }
        return dir
    }

    override fun attachBaseContext(base: Context) {
        // Runs before onCreate, so the secondary dex files are installed before any setup code
        // needs their classes.
        super.attachBaseContext(base)
        // 这里加入分包处理，很关键
        MultiDex.install(this)
    }

}
