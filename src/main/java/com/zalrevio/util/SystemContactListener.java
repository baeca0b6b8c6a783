/*
 * Asks for the READ_CONTACTS permission. Once it is granted, it registers one process-wide
 * ContentObserver on the system contacts, which passes every change on as a notifyChange on
 * ContentUrl.SYSTEM_CONTACT__LIST_CHANGED. The observer and the application context are static and
 * shared. startListen registers at most once until destroy unregisters and clears both; after
 * that, a new grant registers again.
 */
package com.zalrevio.util;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 系统通讯录的监听：取得通讯录权限后监听系统联系人，变化时通知 ContentUrl.SYSTEM_CONTACT__LIST_CHANGED
 */
public class SystemContactListener {
    private static Context appContext;
    private static ContentObserver contactObserver;

    /**
     * 申请通讯录权限；结果（是否授权）交给 consumer，授权时开始监听系统联系人
     */
    public static Disposable requestContactPermission(final FragmentActivity activity, final Consumer<Boolean> consumer) {
        return new RxPermissions(activity).request(Manifest.permission.READ_CONTACTS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    // The application context is kept instead of the activity, so the static field
                    // does not hold on to the activity.
                    startListen(activity.getApplicationContext());
                }
                if (consumer != null) {
                    consumer.accept(granted);
                }
            }
        });
    }

    private static synchronized void startListen(Context context) {
        // A second grant finds the observer already set and returns, so the contacts URI is not
        // observed twice.
        if (contactObserver != null) {
            return;
        }
        appContext = context;
        // This Handler makes onChange run on the main thread.
        contactObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                appContext.getContentResolver().notifyChange(ContentUrl.SYSTEM_CONTACT__LIST_CHANGED, null);
            }
        };
        // notifyForDescendants is true, so changes under any URI below CONTENT_URI also trigger
        // onChange.
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
    }

    public static synchronized void destroy() {
        if (contactObserver != null && appContext != null) {
            appContext.getContentResolver().unregisterContentObserver(contactObserver);
        }
        contactObserver = null;
        appContext = null;
    }
}
