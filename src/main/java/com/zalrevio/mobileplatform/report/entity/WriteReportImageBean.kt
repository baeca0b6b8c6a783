package com.zalrevio.mobileplatform.report.entity

/**
 * 写日报的图片：本地路径、上传后的地址、上传进度和状态
 * uploadState：0 新选、1 上传中、2 已上传、3 失败、4 打开页面时已在日报上
 */
class WriteReportImageBean {
    var filePath: String = ""
    var serverPath: String = ""
    var progress: Int = 0
    var uploadState: Int = 0
}
