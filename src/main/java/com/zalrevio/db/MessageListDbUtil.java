/*
 * Stores, removes and reads message-list rows through Sugar ORM, each row keyed by list id,
 * message type, and the tenant id and wzs user id read from SpfUtil at the moment of the call.
 * Saves and deletes are queued on one shared single-thread executor, so they run one at a time in
 * submission order and report through ResultCallBack on that worker thread. The read runs
 * synchronously on the caller's thread.
 */
package com.zalrevio.db;

import android.text.TextUtils;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.db.entity.MessageListDb;
import com.orm.query.Select;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageListDbUtil {

    /**
     * One worker thread handles every write in this class, so a delete-then-insert never
     * interleaves with another save or delete for the same key.
     */
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * 保存到数据库
     */
    public static void saveMessageListDb(final String msgListId, final int msgType, final long stickTopTime, final ResultCallBack resultCallBack) {
        // The work runs in call order on a shared background thread, so the callback fires on that
        // background thread and not the caller's. An empty or null msgListId reports false without
        // touching the database.
        DB_EXECUTOR.execute(() -> {
            if (!TextUtils.isEmpty(msgListId)) {
                try {
                    String tenantId = (String) SpfUtil.getValue("tenant_id", "");
                    String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");

                    // Clearing any row with the same four-part key first leaves only the row
                    // inserted below. msgType becomes a string for the bind argument, so 3 is
                    // bound as "3". If save throws after this delete succeeded, the old row stays
                    // removed and the callback gets false.
                    MessageListDb.deleteAll(MessageListDb.class, "MSG_LIST_ID=? AND MSG_TYPE=? AND TENANT_ID=? AND WZS_USER_ID=?", msgListId, msgType + "", tenantId, wzsUserId);

                    MessageListDb messageListDb = new MessageListDb();
                    messageListDb.msgListId = msgListId;
                    messageListDb.msgType = msgType;
                    messageListDb.stickTopTime = stickTopTime;
                    messageListDb.tenantId = tenantId;
                    messageListDb.wzsUserId = wzsUserId;
                    messageListDb.save();

                    if (resultCallBack != null) {
                        resultCallBack.onResult(true);
                    }
                } catch (Exception e) {
                    if (resultCallBack != null) {
                        resultCallBack.onResult(false);
                    }
                }
            } else {
                if (resultCallBack != null) {
                    resultCallBack.onResult(false);
                }
            }
        });
    }

    /**
     * 从数据库删除
     */
    public static void deleteMessageListDb(final String msgListId, final int msgType, final ResultCallBack resultCallBack) {
        DB_EXECUTOR.execute(() -> {
            if (!TextUtils.isEmpty(msgListId)) {
                try {
                    String tenantId = (String) SpfUtil.getValue("tenant_id", "");
                    String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");

                    // Uses the same four-part key as the save. Reaching the callback without an
                    // exception reports true, whatever number of rows matched.
                    MessageListDb.deleteAll(MessageListDb.class, "MSG_LIST_ID=? AND MSG_TYPE=? AND TENANT_ID=? AND WZS_USER_ID=?", msgListId, msgType + "", tenantId, wzsUserId);

                    if (resultCallBack != null) {
                        resultCallBack.onResult(true);
                    }
                } catch (Exception e) {
                    if (resultCallBack != null) {
                        resultCallBack.onResult(false);
                    }
                }
            } else {
                if (resultCallBack != null) {
                    resultCallBack.onResult(false);
                }
            }
        });
    }

    /**
     * This read is not queued on DB_EXECUTOR, so a save or delete submitted just before it may not
     * have run yet. It returns null for an empty or null msgListId; otherwise it returns the first
     * row matching the current tenant and user.
     */
    public static MessageListDb getMessageListDb(String msgListId, int msgType) {
        MessageListDb messageListDb = null;
        if (!TextUtils.isEmpty(msgListId)) {
            String tenantId = (String) SpfUtil.getValue("tenant_id", "");
            String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");

            messageListDb = Select.from(MessageListDb.class).where("MSG_LIST_ID=? AND MSG_TYPE=? AND TENANT_ID=? AND WZS_USER_ID=?", new String[]{msgListId, msgType + "", tenantId, wzsUserId}).first();
        }
        return messageListDb;
    }

    public interface ResultCallBack {

        void onResult(boolean isSuccess);
    }
}
