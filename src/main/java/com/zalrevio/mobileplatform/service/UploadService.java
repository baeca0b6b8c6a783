/*
 * Runs as an IntentService, so each start request queues onHandleIntent on a worker thread. That
 * method loads every stored UploadPhotoTask, uploads each file in turn five seconds apart, and
 * deletes the tasks that succeed. Failed tasks stay in the database for a later start.
 */
package com.zalrevio.mobileplatform.service;

import android.app.IntentService;
import android.content.Intent;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.db.entity.UploadPhotoTask;
import com.zalrevio.util.ListUtil;
import com.orm.query.Select;

import java.util.List;

import org.apache.cordova.camera.FileUploadUtil;

public class UploadService extends IntentService {

    public UploadService() {
        super("UploadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i(getClass(), "onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        LogUtil.i(getClass(), "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(getClass(), "onDestroy");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.i(getClass(), "onHandleIntent");
        // Any exception, including an interrupt during the sleep, quietly ends the whole loop, and
        // tasks not yet reached stay stored.
        try {
            List<UploadPhotoTask> tasks = Select.from(UploadPhotoTask.class).list();
            if (ListUtil.isEmpty(tasks)) {
                return;
            }
            for (UploadPhotoTask task : tasks) {
                //延迟5秒做任务
                Thread.sleep(5000);
                FileUploadUtil uploadUtil = new FileUploadUtil();
                if (task != null) {
                    // A task is deleted only when the upload result reports isSuccess. With three
                    // tasks where the second fails, the first and third are removed and the second
                    // remains for the next run.
                    if (uploadUtil.uploadDataToAliYun(task.uploadType, task.appCode, task.filePath, task.objectKey, task.isOriginal, task.maxK).isSuccess) {
                        task.delete();
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}
