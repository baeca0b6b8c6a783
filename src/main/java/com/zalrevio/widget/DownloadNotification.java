/*
 * A process-wide singleton that shows a download's progress in a custom RemoteViews notification.
 * Callers report progress with setCurrentProgress, which clamps it and switches the status.
 * startUpdateNotification starts a Handler loop that redraws and reposts the notification every
 * 400 ms until progress reaches 100 or the status becomes FAILED or FINISHED. Reaching 100 marks
 * the download FINISHED and removes the notification, while onFailed stops the loop and shows a
 * failed message. reset returns the object to READY with zero progress for the next download.
 */
package com.zalrevio.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zalrevio.common.util.LogUtil;
import com.zalrevio.weizhushou.R;

public class DownloadNotification {
    /**
     * notify and cancel use the same id, so at most one download notification is shown at a time.
     */
    private static final int NOTIFICATION_ID = 101;
    private static final String CHANNEL_ID = "download";

    private Context context;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Notification notification;
    private RemoteViews mRemoteViews;
    /**
     * Created on the first getInstance call and never cleared, so the Context from that first call
     * is kept from then on.
     */
    private static DownloadNotification instance;

    /**
     * setCurrentProgress keeps this within 0..100, and the READY status resets it to 0.
     */
    private int currentProgress = 0;
    private DownloadStatus downloadStatus = DownloadStatus.READY;

    private Handler handler;

    /**
     * A self-rescheduling loop: each pass redraws, then reposts itself 400 ms later while progress
     * is under 100 and the status is neither FAILED nor FINISHED, so READY and DOWNLOADING both
     * keep it running.
     */
    private Runnable run = new Runnable() {

        @Override
        public void run() {
            // 更新通知栏进度
            updateView();
            LogUtil.i(getClass(), "currentProgress=" + currentProgress);
            // 如果当前没有下载完毕，则继续循环更新
            if (currentProgress < 100 && downloadStatus != DownloadStatus.FAILED && downloadStatus != DownloadStatus.FINISHED) {
                handler.postDelayed(run, 400L);
            }
        }
    };

    private DownloadNotification(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initView();
    }

    /**
     * 更新通知栏进度
     */
    private void updateView() {
        // The progress text and bar are updated in every state, but the notification is posted
        // only for DOWNLOADING and FAILED; READY posts nothing and FINISHED cancels it.
        if (notification != null && notification.contentView != null) {
            notification.contentView.setTextViewText(R.id.noti_progress_textview, currentProgress + "%");
            notification.contentView.setProgressBar(R.id.noti_progress_bar, 100, currentProgress, false);
            if (downloadStatus == DownloadStatus.DOWNLOADING) {
                notification.contentView.setTextViewText(R.id.noti_textview, context.getString(R.string.notify_downloading));
                notifyNotify();
            }else if (downloadStatus == DownloadStatus.FINISHED) {
                // The finished text is written to the cached notification, but this call removes
                // the notification rather than reposting it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setTextViewText(R.id.noti_textview, context.getString(R.string.notify_finished));
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(NOTIFICATION_ID);
                }
            }else if (downloadStatus == DownloadStatus.FAILED) {
                // Auto-cancel lets the user dismiss the failed notification by tapping it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setTextViewText(R.id.noti_textview, context.getString(R.string.notify_failed));
                notifyNotify();
            }
        }
    }

    /**
     * 当下载失败时
     */
    public void onFailed() {
        if (handler != null && run != null) {
            // Pending loop passes are removed before the status changes, so this call posts the
            // failed view once.
            handler.removeCallbacks(run);
        }
        setDownloadStatus(DownloadStatus.FAILED);
        updateView();
    }

    public static DownloadNotification getInstance(Context context) {
        // After the first call, the context argument is ignored.
        if (instance == null) {
            instance = new DownloadNotification(context);
        }

        return instance;
    }

    private void initView() {
        if (handler == null) {
            // new Handler() binds to the looper of the thread that first calls getInstance, and
            // the update loop runs on that thread.
            handler = new Handler();
        }
        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.view_download_apk);
        }

        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        }
        // Android 8.0+ 需要通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass 0; the content intent
        // wraps an empty Intent with request code 1.
        mBuilder.setTicker(context.getString(R.string.notify_ticker))
                .setContent(mRemoteViews)
                .setContentIntent(getDefalutIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0))
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.drawable.notification);
        setPriority(mBuilder);
        if (notification == null) {
            notification = mBuilder.build();
        }
        // The built notification's contentView is edited directly here and by every later update,
        // starting at 0% before anything is posted.
        notification.contentView.setProgressBar(R.id.noti_progress_bar, 100, 0, false);
        notification.contentView.setTextViewText(R.id.noti_progress_textview, "0%");
    }

    public void setPriority(NotificationCompat.Builder build) {
        // This priority applies before Android 8.0; on newer versions the channel's low importance
        // takes its place.
        build.setPriority(Notification.PRIORITY_DEFAULT);
    }

    /**
     * 通知通知栏更新
     */
    public void notifyNotify() {
        if (mNotificationManager != null && notification != null) {
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * 开始更新通知栏
     */
    public void startUpdateNotification() {
        if (handler != null && run != null) {
            handler.post(run);
        }
    }

    /**
     * 清除通知栏
     */
    public void clearNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * 重置下载状态
     */
    public void reset() {
        setDownloadStatus(DownloadStatus.READY);
    }

    /**
     * 设置当前通知栏的进度情况
     */
    public void setCurrentProgress(int progress) {
        // Example: 120 is clamped to 100, which marks the download FINISHED and removes the
        // notification at once; -5 becomes 0 with status DOWNLOADING. Only the 100 case redraws
        // here; any other value waits for the loop.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        currentProgress = progress;
        if (currentProgress == 100) {
            setDownloadStatus(DownloadStatus.FINISHED);
            updateView();
        } else {
            setDownloadStatus(DownloadStatus.DOWNLOADING);
        }
    }

    /**
     * 获取默认的PendingIntent
     */
    public PendingIntent getDefalutIntent(int flags) {
        Intent intent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, flags);
        return pendingIntent;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        // READY also zeroes the progress; other statuses keep the progress, and this method never
        // redraws.
        this.downloadStatus = downloadStatus;
        if (downloadStatus == DownloadStatus.READY) {
            currentProgress = 0;
        }
    }

    /**
     * 当前下载状态
     */
    public enum DownloadStatus {
        FINISHED(0), // 下载完毕
        FAILED(1), // 下载失败
        DOWNLOADING(2), // 正在下载
        READY(3); // 准备下载

        public int value = 0;

        DownloadStatus(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Maps a numeric value back to a status and returns null for any other number; it
         * overloads the enum's built-in valueOf(String).
         */
        public static DownloadStatus valueOf(int value) {
            switch (value) {
                case 0:
                    return FINISHED;
                case 1:
                    return FAILED;
                case 2:
                    return DOWNLOADING;
                case 3:
                    return READY;
                default:
                    return null;
            }
        }
    }
}
