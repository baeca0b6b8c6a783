package com.zalrevio.db.entity;

import com.orm.SugarRecord;

/**
 * 待上传的图片（UploadService 上传成功后删除）
 */
public class UploadPhotoTask extends SugarRecord<UploadPhotoTask> {

    /**
     * 见 MFile.UPLOAD_TYPE
     */
    public int uploadType;

    public String appCode;

    public String filePath;

    public String objectKey;

    /**
     * 1 原图，0 压缩
     */
    public int isOriginal;

    /**
     * 压缩后的最大大小（K）
     */
    public int maxK;
}
