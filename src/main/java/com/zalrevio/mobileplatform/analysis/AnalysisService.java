/*
 * Background uploader for stored analytics events. Each intent loads every EventEntityV2 row,
 * gives up if there are none or no network, waits five seconds, sets AnalysisUtil's uploading flag
 * and hands the list to a new thread. That thread sends batches of 50, deletes the rows of each
 * accepted batch, and clears the flag when the list runs out or a batch fails, which lets
 * AnalysisUtil.eventReport start the service again.
 */
package com.zalrevio.mobileplatform.analysis;

import android.app.IntentService;
import android.content.Intent;

import com.zalrevio.common.http.NetWorkUtil;
import com.zalrevio.common.http.NewHttpUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.db.entity.EventEntityV2;
import com.zalrevio.util.ListUtil;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class AnalysisService extends IntentService {
    public AnalysisService() {
        super("AnalysisService");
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
        List<EventEntityV2> list = Select.from(EventEntityV2.class).list();
        // The flag is cleared on this early return too, so a skipped run never leaves uploads
        // blocked.
        if (ListUtil.isEmpty(list) || NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
            AnalysisUtil.getInstance().setUploading(false);
            return;
        }

        // 等待5秒后再开始上传
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }

        AnalysisUtil.getInstance().setUploading(true);

        // onHandleIntent returns without waiting for this upload thread.
        new Thread(() -> {
            uploadInBatches(list);
        }).start();
    }

    // 分析数据每批上传的条数
    private final int SINGLE_TASK_COUNT = 50;

    /**
     * Recursive: each call sends the first 50 and recurses on the rest. With 120 events it sends
     * 50, 50, then the last 20 through the under-50 branch; with exactly 50 it sends them, then
     * recurses on an empty list and stops.
     */
    private void uploadInBatches(List<EventEntityV2> list) {
        if (ListUtil.isEmpty(list)) {
            AnalysisUtil.getInstance().setUploading(false);
            return;
        }
        if (list.size() < SINGLE_TASK_COUNT) {
            Boolean success = WzsAnalysisHttpService.uploadEvents(list);
            if (success) {
                // 上传成功
                for (EventEntityV2 entity : list) {
                    if (null != entity) {
                        entity.delete();
                    }
                }
            }
            // 无论成功失败都重置uploading状态
            AnalysisUtil.getInstance().setUploading(false);
            return;
        }

        List<EventEntityV2> uploadList = new ArrayList<>();
        for (int i = 0; i < SINGLE_TASK_COUNT; i++) {
            uploadList.add(list.get(i));
        }
        Boolean success = WzsAnalysisHttpService.uploadEvents(uploadList);
        if (success) {
            // 上传成功
            for (EventEntityV2 entity : uploadList) {
                if (null != entity) {
                    entity.delete();
                }
            }
            // Dropping the sent items from the in-memory list is what lets the recursive call
            // start at the next batch.
            list.removeAll(uploadList);
            // 等待5秒后再上传下一批
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
            }
            uploadInBatches(list);
        } else {
            // A failed batch ends the run; its rows and all later ones stay in the database for
            // the next service start.
            AnalysisUtil.getInstance().setUploading(false);
        }
    }
}
