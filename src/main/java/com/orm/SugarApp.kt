/*
 * Sets up the application process at start: it hands the application context to two data-manager
 * singletons, reads manifest meta-data to choose the cloud server URL and the global product and
 * user modes, then publishes itself through the static sugarContext and opens the Database. The
 * steps in onCreate run in a fixed order, so the config is chosen after the contexts are set and
 * the database is opened after sugarContext is assigned. onTerminate closes the database handle.
 */
package com.orm

import android.app.Application

import com.zalrevio.common.MySoftCommonDataManager
import com.zalrevio.common.http.Constant
import com.zalrevio.common.util.Constants
import com.zalrevio.common.util.LogUtil
import com.zalrevio.common.util.SpfUtil
import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.mobileplatform.workbench.util.MyAppUtil

abstract class SugarApp : Application() {
    /**
     * Null until onCreate runs. The setter is private, so only this class assigns it.
     */
    var database: Database? = null
        private set

    override fun onCreate() {
        super.onCreate()
        MySoftDataManager.getInstance().setContext(applicationContext)
        MySoftCommonDataManager.getInstance().setContext(applicationContext)
        initAppConfig()

        // Assigned before the Database is constructed, so anything reading the static during
        // construction already sees this instance.
        sugarContext = this
        database = Database(this)
        closeAndroidPDialog()
    }


    override fun onTerminate() {
        // The safe calls allow for a database that was never created. Android calls onTerminate
        // only in emulated processes, so this close is not reached on real devices.
        database?.db?.close()
        super.onTerminate()
    }

    /**
     * The two try blocks are independent, so a failure in the first still lets the second run.
     * Exceptions are printed and swallowed, so startup continues on platforms that lack these
     * internal classes or members.
     */
    private fun closeAndroidPDialog() {
        try {
            val cls = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor = cls.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            // The target method is static, so it is invoked with a null receiver.
            val activityThread = declaredMethod.invoke(null)
            val mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            // Sets the current ActivityThread's mHiddenApiWarningShown flag to true.
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initAppConfig() {
        // If a meta-data key is absent, its default applies: PRODUCT_MODE 1, IS_FLASH_SHOW 0,
        // USER_MODE 1. isFlashShow is only logged here.
        val productValue = MyAppUtil.getMetaDataInt(applicationContext, "PRODUCT_MODE", 1)
        val isFlashShow = MyAppUtil.getMetaDataInt(applicationContext, "IS_FLASH_SHOW", 0)
        val userMode = MyAppUtil.getMetaDataInt(applicationContext, "USER_MODE", 1)
        LogUtil.i(this@SugarApp::class.java, "Print Product Config: ")
        LogUtil.i(this@SugarApp::class.java, "PRODUCT_MODE: $productValue")
        LogUtil.i(this@SugarApp::class.java, "IS_FLASH_SHOW: $isFlashShow")
        LogUtil.i(this@SugarApp::class.java, "userMode: $userMode")

        // Non-production builds restore the environment used at the last login
        if (productValue == Constants.PRODUCT_MODE.PRODUCT.value()) {
            // A production build uses the fixed production URL and ignores any saved environment.
            MySoftDataManager.getInstance().setMySoftCloudUrl(Constant.SERVER_ADDRESS_V3_PROD)
            Constants.productMode = Constants.PRODUCT_MODE.PRODUCT
        } else if (productValue == Constants.PRODUCT_MODE.QA.value()) {
            // Reads the saved last_login_environment, with QA as the default. The cast to Int
            // throws if the stored value is not an Int.
            val productMode = SpfUtil.getValue("last_login_environment",
                    Constants.PRODUCT_MODE.QA.value()) as Int
            setProductMode(productMode)
        } else {
            val productMode = SpfUtil.getValue("last_login_environment",
                    Constants.PRODUCT_MODE.DEVELOP.value()) as Int
            setProductMode(productMode)
        }

        // Any unrecognised USER_MODE value falls through to AUTO_TEST.
        when (userMode) {
            Constants.USER_MODE.NORMAL.value() -> Constants.userMode = Constants.USER_MODE.NORMAL
            Constants.USER_MODE.MONKEY.value() -> Constants.userMode = Constants.USER_MODE.MONKEY
            Constants.USER_MODE.IDE.value() -> Constants.userMode = Constants.USER_MODE.IDE
            Constants.USER_MODE.TESTIN.value() -> Constants.userMode = Constants.USER_MODE.TESTIN
            else -> Constants.userMode = Constants.USER_MODE.AUTO_TEST
        }
    }

    /**
     * Only the QA value selects QA; every other value selects DEVELOP. For example, a saved
     * PRODUCT value in a QA build ends up with the dev URL and the DEVELOP mode.
     */
    private fun setProductMode(productMode: Int) {
        MySoftDataManager.getInstance().setMySoftCloudUrl(if (productMode == Constants.PRODUCT_MODE.QA.value()) Constant.SERVER_ADDRESS_V3_QA else Constant.SERVER_ADDRESS_V3_DEV)
        Constants.productMode = if (productMode == Constants.PRODUCT_MODE.QA.value()) Constants.PRODUCT_MODE.QA else Constants.PRODUCT_MODE.DEVELOP
    }

    companion object {
        /**
         * JvmStatic exposes the getter to Java as a static method. It returns null until onCreate
         * has run.
         */
        @JvmStatic
        var sugarContext: SugarApp? = null
            private set
    }
}
