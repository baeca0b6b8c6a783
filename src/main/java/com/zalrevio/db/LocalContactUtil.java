/*
 * Bridges the system contacts provider and per-user lists of favorite and recent contacts. Each
 * list is stored through SpfUtil as a JSON array of id and update_time, under a key that includes
 * wzs_user_id. Every read-modify-write runs under the class lock, so concurrent add and remove
 * threads do not lose each other's changes. Loading a list fills names and avatars from
 * ContactsContract, drops ids that no longer exist, stores the result in MySoftDataManager and
 * calls back on the main thread. Search builds an index with one entry per phone number, caches it
 * in MySoftDataManager and matches keywords against it.
 */
package com.zalrevio.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.hyphenate.easeui.utils.PinYinUtil;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.contact.entity.LocalContact;
import com.zalrevio.mobileplatform.contact.entity.LocalSearchContact;
import com.zalrevio.mobileplatform.contact.entity.PhoneContact;
import com.zalrevio.mobileplatform.contact.entity.PhoneContactDetail;
import com.zalrevio.mobileplatform.contact.util.MultiContactUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 手机通讯录：通过系统通讯录(ContactsContract)读取联系人、详情和搜索；
 * 手机联系人的收藏(type 2)和最近联系人(type 1)按当前用户保存在本地，只记联系人id和时间，
 * 名称和头像读取时从系统通讯录取
 */
public class LocalContactUtil {
    private static final String TAG = "LocalContactUtil";
    /**
     * 收藏列表
     */
    private static final int TYPE_COLLECT = 2;

    /**
     * Lets the background threads below deliver callbacks and MySoftDataManager updates on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reports whether loading a stored list succeeded. false covers any exception raised while
     * reading it.
     */
    public interface MultiContactSelectInterface {
        void onResult(boolean result);
    }

    public interface PhoneContactSelectInterface {
        void onResult(List<LocalSearchContact> list);
    }

    public interface ConatctDetailSelectInterface {
        void onResult(PhoneContactDetail detail);
    }

    /**
     * @return 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime() {
        // This string is what new list entries store as update_time when the caller gives none.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------- 收藏、最近联系人

    private static String storeKey(int type) {
        // The key depends on the logged-in user read from wzs_user_id, so each account keeps its
        // own lists. Any type other than 2 maps to the recent list. Example: user 42 with type 2
        // uses local_contact_collect_42.
        String wzsUserId = (String) SpfUtil.getValue("wzs_user_id", "");
        return (type == TYPE_COLLECT ? "local_contact_collect_" : "local_contact_recently_") + wzsUserId;
    }

    /**
     * 读取保存的联系人id和时间，按保存顺序(最新的在前)
     */
    private static synchronized ArrayList<LocalContact> readStored(int type) {
        ArrayList<LocalContact> list = new ArrayList<>();
        // Malformed JSON is logged and gives an empty list, and array items that are not objects
        // are skipped, so callers never see an exception from here.
        try {
            String json = (String) SpfUtil.getValue(storeKey(type), "");
            if (!TextUtils.isEmpty(json)) {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        // A missing id reads as 0 through optLong.
                        LocalContact contact = new LocalContact(obj.optString("update_time", ""));
                        contact.setId(obj.optLong("id"));
                        list.add(contact);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, e);
        }
        return list;
    }

    /**
     * Being static synchronized, it shares the LocalContactUtil.class monitor with the blocks in
     * the add and remove methods, so calling it from inside those blocks re-enters the same lock.
     */
    private static synchronized void writeStored(int type, ArrayList<LocalContact> list) throws Exception {
        JSONArray array = new JSONArray();
        for (LocalContact contact : list) {
            JSONObject obj = new JSONObject();
            obj.put("id", contact.getId());
            obj.put("update_time", StringUtils.getNoneNullString(contact.getUpdateTime()));
            array.put(obj);
        }
        // Writes the whole list back in order, so index 0 stays the most recently added entry.
        SpfUtil.setValue(storeKey(type), array.toString());
    }

    /**
     * Linear scan by id that returns the first match or -1.
     */
    private static int indexOf(ArrayList<LocalContact> list, long id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * obj carries the type boxed as an Integer, so the receiver can tell which list the result is
     * for.
     */
    private static void sendResult(Handler handler, int what, int type) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, Integer.valueOf(type)));
        }
    }

    /**
     * 添加到收藏或最近联系人，已存在时更新时间并移到最前；最近联系人最多保留MultiContactUtil.MAX_RECENT_NUMBER个。
     * 结果通过handler发送：4101成功，4102失败，obj为type
     */
    public static void addContactToCollectOrRecently(final LocalContact contact, final int type, final Handler handler) {
        // Each call starts its own thread. Results arrive as handler messages on the handler's own
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (contact == null) {
                        sendResult(handler, 4102, type);
                        return;
                    }
                    // Holding the class lock across read, change and write keeps two concurrent
                    // adds, or an add and a remove, from overwriting each other's result.
                    synchronized (LocalContactUtil.class) {
                        ArrayList<LocalContact> list = readStored(type);
                        int index = indexOf(list, contact.getId());
                        // An existing entry is removed first, so the id appears once and moves to
                        // the front.
                        if (index >= 0) {
                            list.remove(index);
                        }
                        // A blank update time on the caller's contact is replaced by the current
                        // time. Only the id and the time are stored, so the name and avatar are
                        // not kept.
                        LocalContact stored = new LocalContact(TextUtils.isEmpty(contact.getUpdateTime()) ? getCurrentTime() : contact.getUpdateTime());
                        stored.setId(contact.getId());
                        list.add(0, stored);
                        // Only the recent list is trimmed, from the tail where the oldest entries
                        // sit, so only the newest MAX_RECENT_NUMBER entries remain.
                        if (type != TYPE_COLLECT) {
                            while (list.size() > MultiContactUtil.MAX_RECENT_NUMBER) {
                                list.remove(list.size() - 1);
                            }
                        }
                        writeStored(type, list);
                    }
                    // Success is sent after the lock is released. A null contact, or any exception
                    // including one from building the JSON, sends 4102 instead.
                    sendResult(handler, 4101, type);
                } catch (Exception e) {
                    LogUtil.i(TAG, e);
                    sendResult(handler, 4102, type);
                }
            }
        }).start();
    }

    /**
     * 从收藏或最近联系人中移除。结果通过handler发送：259成功，4100失败，obj为type
     */
    public static void removeContactFromCollectOrRecently(final LocalContact contact, final int type, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (contact == null) {
                        sendResult(handler, 4100, type);
                        return;
                    }
                    synchronized (LocalContactUtil.class) {
                        ArrayList<LocalContact> list = readStored(type);
                        int index = indexOf(list, contact.getId());
                        // Removing an id that is not stored writes nothing but still reports
                        // success (259).
                        if (index >= 0) {
                            list.remove(index);
                            writeStored(type, list);
                        }
                    }
                    sendResult(handler, 259, type);
                } catch (Exception e) {
                    LogUtil.i(TAG, e);
                    sendResult(handler, 4100, type);
                }
            }
        }).start();
    }

    /**
     * 是否在内存中的手机联系人收藏列表中(按联系人id)
     */
    public static boolean isCollectedInMemory(LocalContact contact) {
        // Checks only the list last placed in MySoftDataManager, not the stored JSON, so it is
        // false while no list has been loaded.
        ArrayList<LocalContact> collects = MySoftDataManager.getInstance().getCollectLocalContacts();
        return contact != null && collects != null && indexOf(collects, contact.getId()) >= 0;
    }

    /**
     * 读取收藏(type 2)或最近联系人(其他)，从系统通讯录补全名称和头像(已被删除的联系人不再返回)，
     * 放入MySoftDataManager后在主线程回调
     */
    public static void getCollectOrRecentlyList(final Context context, final MultiContactSelectInterface callback, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocalContact> result = new ArrayList<>();
                boolean success = true;
                try {
                    // Stored entries are filled in place. Entries whose id no longer exists in the
                    // system contacts are left out of the result but stay in storage.
                    for (LocalContact stored : readStored(type)) {
                        if (fillFromSystem(context, stored)) {
                            result.add(stored);
                        }
                    }
                } catch (Exception e) {
                    // 没有通讯录权限等
                    LogUtil.i(TAG, e);
                    // A failure still posts whatever was filled before it, so the in-memory list
                    // may be partial while the callback gets false.
                    success = false;
                }
                final boolean finalSuccess = success;
                final ArrayList<LocalContact> finalResult = result;
                // MySoftDataManager is updated on the main thread before the callback, so the
                // callback can read the new list.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == TYPE_COLLECT) {
                            MySoftDataManager.getInstance().setCollectLocalContacts(finalResult);
                        } else {
                            MySoftDataManager.getInstance().setRencentLocalContacts(finalResult);
                        }
                        if (callback != null) {
                            callback.onResult(finalSuccess);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 从系统通讯录读取联系人的名称和头像
     *
     * @return 联系人是否存在
     */
    private static boolean fillFromSystem(Context context, PhoneContact contact) {
        // The id is passed as a bound selection argument rather than concatenated into the
        // selection text.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(contact.getId())}, null);
        // A null cursor counts as a missing contact.
        if (cursor == null) {
            return false;
        }
        try {
            if (cursor.moveToFirst()) {
                contact.setName(StringUtils.getNoneNullString(cursor.getString(0)));
                contact.setAvatar(StringUtils.getNoneNullString(cursor.getString(1)));
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- 系统通讯录

    /**
     * 读取系统通讯录中所有联系人(id、名称、头像)。没有权限时返回空列表
     */
    public static <T extends PhoneContact> ArrayList<T> getAllPhoneContacts(Context context, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows are sorted by display name, and rows with an empty name are skipped.
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                    null, null, ContactsContract.Contacts.DISPLAY_NAME);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    // Elements are built by reflection, so T needs an accessible no-argument
                    // constructor. If construction fails, the exception ends the loop.
                    T contact = clazz.newInstance();
                    contact.setId(cursor.getLong(0));
                    contact.setName(name);
                    contact.setAvatar(StringUtils.getNoneNullString(cursor.getString(2)));
                    list.add(contact);
                }
            }
        } catch (Exception e) {
            // Missing permission or any other failure is only logged, and the caller gets the list
            // as filled up to that point, possibly empty.
            LogUtil.i(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 读取联系人的电话和邮箱，及是否已收藏，在主线程回调；读取失败时回调null
     */
    public static void getPhoneContactDetail(final Context context, final long contactId, final ConatctDetailSelectInterface callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PhoneContactDetail detail = new PhoneContactDetail();
                ContentResolver resolver = context.getContentResolver();
                Cursor phones = null;
                Cursor emails = null;
                try {
                    // The same contact id argument binds both the phone query and the email query.
                    String[] args = new String[]{String.valueOf(contactId)};
                    phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LABEL},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", args, null);
                    if (phones != null) {
                        while (phones.moveToNext()) {
                            PhoneContactDetail.CONTACT_ATTRIBUTE attribute = new PhoneContactDetail.CONTACT_ATTRIBUTE();
                            int phoneType = phones.getInt(1);
                            attribute.value = StringUtils.getNoneNullString(phones.getString(0));
                            // getTypeLabel gives a localized label for the type and uses the
                            // stored custom LABEL when the type is TYPE_CUSTOM.
                            attribute.lable = String.valueOf(ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), phoneType, phones.getString(2)));
                            // Only TYPE_MOBILE numbers become PHONE; every other phone type
                            // becomes PHONE_OTHER.
                            attribute.type = phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                                    ? PhoneContactDetail.ATTRIBUTE_TYPE.PHONE : PhoneContactDetail.ATTRIBUTE_TYPE.PHONE_OTHER;
                            detail.getAttributes().add(attribute);
                        }
                    }
                    emails = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.LABEL},
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", args, null);
                    if (emails != null) {
                        while (emails.moveToNext()) {
                            PhoneContactDetail.CONTACT_ATTRIBUTE attribute = new PhoneContactDetail.CONTACT_ATTRIBUTE();
                            attribute.value = StringUtils.getNoneNullString(emails.getString(0));
                            attribute.lable = String.valueOf(ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), emails.getInt(1), emails.getString(2)));
                            attribute.type = PhoneContactDetail.ATTRIBUTE_TYPE.EMAIL;
                            detail.getAttributes().add(attribute);
                        }
                    }
                    // Collection state comes from the stored favorites, not from the in-memory
                    // list that isCollectedInMemory uses.
                    detail.setCollection(indexOf(readStored(TYPE_COLLECT), contactId) >= 0);
                } catch (Exception e) {
                    LogUtil.i(TAG, e);
                    // Any failure discards the partly filled detail, so the callback gets null
                    // rather than partial data.
                    detail = null;
                } finally {
                    // Both cursors are closed here, whichever query failed.
                    if (phones != null) {
                        phones.close();
                    }
                    if (emails != null) {
                        emails.close();
                    }
                }
                final PhoneContactDetail result = detail;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 系统通讯录中的每个电话号码一条，带名称的全拼和首字母；缓存在MySoftDataManager中，通讯录变化时由界面清除
     */
    private static ArrayList<LocalSearchContact> getSystemContactsForSearch(Context context) {
        // A cached list is returned as is, so contacts changed since it was built are not seen
        // until the cache is cleared.
        ArrayList<LocalSearchContact> cache = MySoftDataManager.getInstance().getSystemContactsForSearch();
        if (cache != null) {
            return cache;
        }
        ArrayList<LocalSearchContact> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalSearchContact contact = new LocalSearchContact();
                    contact.setId(cursor.getLong(0));
                    contact.setName(StringUtils.getNoneNullString(cursor.getString(1)));
                    String number = StringUtils.getNoneNullString(cursor.getString(2));
                    contact.setPhone(number);
                    // callPhone keeps only digits and + * #, so "138-1234 5678" becomes
                    // "13812345678" and a search can match numbers typed without separators.
                    contact.setCallPhone(number.replaceAll("[^0-9+*#]", ""));
                    contact.setAvatar(StringUtils.getNoneNullString(cursor.getString(3)));
                    contact.setFullPinYin(PinYinUtil.getInstance().getFullPinYin(contact.getName()));
                    if (!StringUtils.isNull(contact.getFullPinYin())) {
                        // The first letter is the upper-cased first pinyin character. When the
                        // pinyin is blank, the first letter is left unset.
                        contact.setFirstLetter(contact.getFullPinYin().substring(0, 1).toUpperCase(Locale.US));
                    }
                    list.add(contact);
                }
            }
        } catch (Exception e) {
            // On failure the partial list is returned without being cached, so the next search
            // queries the provider again. Only a complete read reaches the cache below.
            LogUtil.i(TAG, e);
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        MySoftDataManager.getInstance().setSystemContactsForSearch(list);
        return list;
    }

    /**
     * 名称、名称全拼或电话号码包含关键字的联系人(不区分大小写)
     */
    public static List<LocalSearchContact> searchContactsSync(Context context, String keyword) {
        ArrayList<LocalSearchContact> result = new ArrayList<>();
        // A null context or an empty keyword returns an empty list without building the cache.
        if (context == null || TextUtils.isEmpty(keyword)) {
            return result;
        }
        // The keyword is trimmed and lowercased once, and digits keeps only its numeric
        // characters.
        String key = keyword.trim().toLowerCase(Locale.US);
        String digits = key.replaceAll("[^0-9]", "");
        for (LocalSearchContact contact : getSystemContactsForSearch(context)) {
            // A contact matches on any of three tests: the lowercased name contains the key; the
            // full pinyin contains the key with its spaces removed; or the key is all digits and
            // callPhone contains it. Example: "1381" matches callPhone "13812345678", while "138
            // 1" skips the phone test because the space makes digits shorter than the key. A
            // keyword of only spaces trims to empty, which every test contains, so it returns all
            // contacts.
            boolean match = StringUtils.getNoneNullString(contact.getName()).toLowerCase(Locale.US).contains(key)
                    || StringUtils.getNoneNullString(contact.getFullPinYin()).contains(key.replace(" ", ""))
                    || (digits.length() == key.length() && contact.getCallPhone().contains(digits));
            if (match) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * 异步搜索，在主线程回调
     */
    public static void searchContact(final Context context, final String keyword, final PhoneContactSelectInterface callback) {
        // Each search runs on its own thread and results are posted as each finishes, so results
        // for an earlier keyword can arrive after those for a later one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalSearchContact> result = searchContactsSync(context, keyword);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }
}
