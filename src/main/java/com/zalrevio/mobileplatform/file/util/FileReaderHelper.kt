/*
 * Shared file-reader settings: which extensions count as image or text, which drawable icon each
 * extension gets, and where files are cached locally.
 */
package com.zalrevio.mobileplatform.file.util

import com.zalrevio.mobileplatform.MySoftDataManager
import com.zalrevio.util.FileUtil
import com.zalrevio.weizhushou.R

object FileReaderHelper {
    val supportImg = arrayListOf("bmp", "jpg", "jpeg", "png", "gif")
    val supportText = arrayListOf("txt", "json", "xml")

    private val fileIconMap = mapOf(
        "txt" to R.drawable.icon_fd_txt,
        "bmp" to R.drawable.icon_fd_pic,
        "jpg" to R.drawable.icon_fd_pic,
        "jpeg" to R.drawable.icon_fd_pic,
        "png" to R.drawable.icon_fd_pic,
        "gif" to R.drawable.icon_fd_pic,
        "doc" to R.drawable.icon_fd_word,
        "docx" to R.drawable.icon_fd_word,
        "xls" to R.drawable.icon_fd_xls,
        "xlsx" to R.drawable.icon_fd_xls,
        "pdf" to R.drawable.icon_fd_pdf,
        "ppt" to R.drawable.icon_fd_ppt,
        "pptx" to R.drawable.icon_fd_ppt,
        "" to R.drawable.icon_fd_other
    )

    /**
     * Lookup is exact and case-sensitive, so "PDF" or any unlisted extension falls back to the
     * generic icon.
     */
    val iconMapper: (String) -> Int = { ext -> fileIconMap.getOrElse(ext) { R.drawable.icon_fd_other } }

    // 文件地址对应的本地缓存目录
    val urlToDirectory: (String) -> String = { url -> fileReaderRoot() + "/" + url.hashCode() }

    //文件阅读器根目录
    fun fileReaderRoot(): String {
        return FileUtil.getStoragePath(MySoftDataManager.getInstance().context) + "/fileReader"
    }
}
