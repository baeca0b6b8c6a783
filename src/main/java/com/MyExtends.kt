/*
 * Top-level helpers shared across the app: debug logging tagged with the caller's file and line,
 * toasts, local broadcasts and content observers tied to the context from MySoftDataManager,
 * dp-to-pixel conversion, resource lookups, EditText copy/paste blocking and date formatting. The
 * resource helpers call MyApplication.getInstance(), which is assigned in MyApplication.onCreate,
 * so they must not run before it. None of the helpers keeps state of its own.
 */
package com

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.database.ContentObserver
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.forlong401.log.transaction.utils.LogUtils
import com.hjq.toast.Toaster
import com.zalrevio.mobileplatform.MyApplication
import com.zalrevio.mobileplatform.MySoftDataManager

import java.text.SimpleDateFormat

/**
 * Logs only when LogUtils.DEBUG is set, at error level, under "ZhuShou-" plus tag, and prefixes
 * msg with "(File.kt:line)-->" so the log points at the code that called it.
 */
fun loge(msg: Any, tag: String = "") {
    if (!LogUtils.DEBUG) {
        return
    }
    val sb = StringBuffer()
    try {
        // Frame 3 is normally the caller of loge; if that frame still lies in this file, as with a
        // call routed through a helper here, frame 4 is taken instead.
        val elements = Thread.currentThread().stackTrace
        var fileName = elements[3].fileName
        var lineNum = elements[3].lineNumber
        if (fileName == "MyExtends.kt") {
            fileName = elements[4].fileName
            lineNum = elements[4].lineNumber
        }
        sb.append("(")
            .append(fileName)
            .append(":")
            .append(lineNum)
            .append(")").append("-->")
    } catch (e: Exception) {
        // If reading the stack fails, the message below is still logged, just without the location
        // prefix.
        Log.e("ZhuShou+MyExtend.kt", "打印日志出现异常")
    }
    Log.e(
        "ZhuShou-$tag", sb.toString() + msg
    )
}

/**
 * Each branch smart-casts text, so the call can resolve to a Toaster.show overload for that
 * specific type where one exists; anything else is passed as is.
 */
fun showToast(text: Any) {
    when (text) {
        is Boolean -> Toaster.show(text)
        is Int -> Toaster.show(text)
        is String -> Toaster.show(text)
        else -> Toaster.show(text)
    }
}

/**
 * All three broadcast helpers use the LocalBroadcastManager of the same context, so a receiver
 * registered here only gets intents sent through sendLocalBroadcast and must be removed with
 * unregisterReceiver below.
 */
fun sendLocalBroadcast(intent: Intent) {
    LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().context).sendBroadcast(intent)
}

fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
    LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().context)
        .registerReceiver(receiver, filter)
}

fun unregisterReceiver(receiver: BroadcastReceiver) {
    LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().context)
        .unregisterReceiver(receiver)
}

/**
 * Registration and removal use the same content resolver, so an observer registered here should be
 * removed with unregisterContentObserver below.
 */
fun registerContentObserver(uri: Uri, notifyForDescendants: Boolean, observer: ContentObserver) {
    MySoftDataManager.getInstance().context.contentResolver.registerContentObserver(
        uri,
        notifyForDescendants, observer
    )
}

fun unregisterContentObserver(observer: ContentObserver) {
    MySoftDataManager.getInstance().context.contentResolver.unregisterContentObserver(observer)
}

/**
 * With a null context nothing is started; the intent is built but left unused.
 */
fun toActivity(context: Context?, clazz: Class<*>) {
    val intent = Intent(context, clazz)
    context?.startActivity(intent)
}

/**
 * Uses the system display metrics and truncates, while dp2px uses the app's density and rounds; at
 * density 2.75, 10.dp gives 27 but dp2px(10f) gives 28.
 */
val Int.dp: Int
    get() {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics
        ).toInt()
    }

/**
 * 将dip或dp值转换为px值，保证尺寸大小不变
 */
fun dp2px(dpValue: Float): Int {
    val scale = MyApplication.getInstance().resources.displayMetrics.density
    // Adding 0.5 before toInt rounds positive values to the nearest pixel, e.g. 3 dp at density
    // 1.5 gives 4.5 + 0.5 = 5.
    return (dpValue * scale + 0.5f).toInt()
}

fun getMyDrawable(@DrawableRes drawableRes: Int): Drawable {
    // Throws a NullPointerException if the resource yields no drawable.
    return ResourcesCompat.getDrawable(MyApplication.getInstance().resources, drawableRes, null)!!
}

fun getMyColor(@ColorRes colorRes: Int): Int {
    // From API 23 the theme-aware overload is used with a null theme; older versions only have the
    // single-argument call.
    return if (Build.VERSION.SDK_INT >= 23) {
        MyApplication.getInstance().resources.getColor(colorRes, null)
    } else {
        MyApplication.getInstance().resources.getColor(colorRes)
    }
}

fun isServerImg(imgUrl: String?): Boolean {
    return !imgUrl.isNullOrBlank() && (imgUrl.startsWith("http://") || imgUrl.startsWith("https://"))
}

/**
 * 禁止edittext的复制粘贴功能
 */
fun EditText.disableCopyAndPaste(disableCopy: Boolean = true, disablePaste: Boolean = false) {
    // By default only copying is blocked; with both flags false nothing changes.
    if (disableCopy || disablePaste) {
        val callback: ActionMode.Callback = object : ActionMode.Callback {
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                return true
            }

            // Returning false here stops the action mode from starting, so the selection menu or
            // paste popup never appears.
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode?) {

            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return false
            }
        }

        if (disableCopy) {
            customSelectionActionModeCallback = callback
        }

        // The insertion callback exists only from API 23, so older versions switch off the
        // editor's controllers by reflection instead.
        if (Build.VERSION.SDK_INT >= 23) {
            if (disablePaste) {
                customInsertionActionModeCallback = callback
            }
        } else {
            disableCopyAndPasteByReflect(disableCopy, disablePaste)
        }
    }
}


/**
 * Reads TextView's private editor object and clears its selection and/or insertion controller
 * flags; if a field is not found or access fails, the exception is printed and the EditText keeps
 * its behaviour.
 */
private fun EditText.disableCopyAndPasteByReflect(disableCopy: Boolean, disablePaste: Boolean) {
    try {
        val mEditorField = TextView::class.java.getDeclaredField("mEditor")
        mEditorField.isAccessible = true
        val mEditor = mEditorField[this]
        val mClazz = Class.forName("android.widget.Editor")

        if (disableCopy) {
            val mSelectionControllerEnabledField =
                mClazz.getDeclaredField("mSelectionControllerEnabled")
            mSelectionControllerEnabledField.isAccessible = true
            mSelectionControllerEnabledField[mEditor] = false
        }
        if (disablePaste) {
            val mInsertionControllerEnabledField =
                mClazz.getDeclaredField("mInsertionControllerEnabled")
            mInsertionControllerEnabledField.isAccessible = true
            mInsertionControllerEnabledField[mEditor] = false
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun forMatDate(timeMillis: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
    // A new formatter is made per call, using the default locale and time zone, and the Long is
    // formatted as epoch milliseconds.
    val format = SimpleDateFormat(pattern)
    return format.format(timeMillis)
}

/**
 * 把when语句变成表达式，从而要求其分支穷尽
 */
@Suppress("unused")
val <T> T.exhaustive: T
    get() = this
