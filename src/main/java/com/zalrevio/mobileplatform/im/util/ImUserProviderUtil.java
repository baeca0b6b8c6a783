/*
 * Keeps a per-tenant cache of IM user profiles in step with the server and the local database, and
 * answers lookups from that cache. Server fetches, database writes and database reloads each run
 * on a new thread and report back through the callback interfaces. Callbacks therefore arrive on a
 * background thread, except where an empty input is answered at once on the caller's thread. The
 * list from MySoftDataManager.getTenantImUser() is the in-memory cache: every read or replace here
 * locks on that list, and readers work on a copy. The usual chain is excludeNoPersonInfoData, then
 * a server fetch, then a database save, then a reload into the cache with an optional UI
 * notification.
 */
package com.zalrevio.mobileplatform.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.common.util.StringUtils;
import com.zalrevio.db.entity.ImUserInfo;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.im.http.ImHttpService;
import com.zalrevio.util.ListUtil;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

public class ImUserProviderUtil {
    /**
     * Receives the server result: null when no ids were given, otherwise whatever
     * ImHttpService.getImUserInfoSyncV2 returned.
     */
    public interface ImUserInfoListResultCallBack {
        public void onResult(ArrayList<ImUserInfo> imUserInfo);
    }

    /**
     * success is true once the save thread has walked the whole list, and false when the list was
     * empty and nothing was written.
     */
    public interface SaveToDbCallBack {
        public void onResult(boolean success);
    }

    /**
     * imUserInfo is null when the id is empty or not found; isCurrentUser is true only when the id
     * matched the logged-in user.
     */
    public interface ImUserInfoResultCallBack {
        public void onResult(ImUserInfo imUserInfo, boolean isCurrentUser);
    }

    public static void findImUserInfoFromServerAsynV2( final ArrayList<String> imUserIds,
            final ImUserInfoListResultCallBack imUserInfoListResultCallBack) {
        // An empty id list skips the network and answers null at once on the caller's thread;
        // otherwise the blocking HTTP call and then the callback run on a new thread.
        if (!ListUtil.isEmpty(imUserIds)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    ArrayList<ImUserInfo> imUserInfos = ImHttpService.getImUserInfoSyncV2(imUserIds);
                    if (imUserInfoListResultCallBack != null) {
                        imUserInfoListResultCallBack.onResult(imUserInfos);
                    }

                }
            }).start();

        } else {
            if (imUserInfoListResultCallBack != null) {
                imUserInfoListResultCallBack.onResult(null);
            }
        }
    }
    public static void findImUserCollectionFromDb(final Context context,final boolean notifyUI) {
        // Without a stored tenant id nothing is loaded and no UI notification is sent.
        final String tenantId = (String) SpfUtil.getValue("tenant_id", "");
        if (!TextUtils.isEmpty(tenantId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A failed query leaves list null, and an empty result leaves the cache
                    // untouched, so this method never empties the cache.
                    List list=null;
                    try {
                        list = Select.from(ImUserInfo.class)
                                .where("TENANT_ID=?", new String[]{tenantId})
                                .list();
                    } catch (Exception e) {
                    }
                    if (!ListUtil.isEmpty(list)) {

                        // Clearing and refilling under the list's lock means readers that copy
                        // under the same lock never see a half-filled cache.
                        synchronized (MySoftDataManager.getInstance().getTenantImUser()) {
                            MySoftDataManager.getInstance().getTenantImUser().clear();
                            MySoftDataManager.getInstance().getTenantImUser().addAll(list);
                        }
                    }


                    // The notification is sent even when the query returned nothing.
                    if(notifyUI) {
                        ImHelper.notifyImUserInfoChange(context);
                    }
                }
            }).start();
        }
    }

    public static void saveListToDB(final ArrayList<ImUserInfo> imUserInfos,final SaveToDbCallBack saveToDbCallBack) {
        final String tenantId = (String) SpfUtil.getValue("tenant_id", "");
        // A null or empty list writes nothing and reports false at once on the caller's thread.
        if (!ListUtil.isEmpty(imUserInfos)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (ImUserInfo imUserInfo : imUserInfos) {
                        if (imUserInfo != null && !TextUtils.isEmpty(imUserInfo.imUserId)) {
                            // Deleting the tenant's existing row for this user before saving keeps
                            // at most one row per tenant and user id, and entries without an id
                            // are skipped. The entry object itself is stamped with the tenant id,
                            // so the caller's list changes too.
                            ImUserInfo.deleteAll(ImUserInfo.class, "TENANT_ID=? AND IM_USER_ID=?", tenantId, imUserInfo.imUserId);
                            imUserInfo.tenantId=tenantId;
                            imUserInfo.save();
                        }
                    }
                    // Reports true even when every entry was skipped.
                    if(saveToDbCallBack!=null){
                        saveToDbCallBack.onResult(true);
                    }
                }
            }).start();
        }else{
            if(saveToDbCallBack!=null){
                saveToDbCallBack.onResult(false);
            }
        }
    }

    public static void syncDbAndMemoryImUserInfoListData(final ArrayList<ImUserInfo> imUserInfos,final boolean notifyUI) {
        // The reload starts only inside the save callback, after every write has finished, so it
        // reads the new rows; it then runs on yet another thread.
        saveListToDB(imUserInfos, new SaveToDbCallBack() {
            @Override
            public void onResult(boolean success) {
                if(success) {
                    findImUserCollectionFromDb(MySoftDataManager.getInstance().getContext(),notifyUI);
                }
            }
        });
    }

    /**
     * 排除有个人资料的用户
     *
     * @param imUserIds
     */
    public static void excludeNoPersonInfoData(final ArrayList<String> imUserIds) {

        // For each requested id, the cache is copied under its lock and searched
        // case-insensitively, and ids with no match are collected. Example: ids [a, B] against a
        // cache holding b gives [a], which is then fetched from the server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> noInfoList = new ArrayList<>();

                if (!ListUtil.isEmpty(imUserIds)) {
                    boolean exist;
                    for (int i = 0; i < imUserIds.size(); i++) {
                        exist = false;
                        List<ImUserInfo> datas = new ArrayList<ImUserInfo>();
                        synchronized (MySoftDataManager.getInstance().getTenantImUser()) {
                            datas.addAll(MySoftDataManager.getInstance().getTenantImUser());
                        }
                        if (!ListUtil.isEmpty(datas)) {
                            for (int j = 0; j < datas.size(); j++) {
                                if (StringUtils.getNoneNullString(imUserIds.get(i)).equalsIgnoreCase(datas.get(j).imUserId)) {
                                    exist = true;
                                    break;
                                }
                            }
                        }
                        if (!exist) {
                            noInfoList.add(imUserIds.get(i));
                        }
                    }
                }
                // Called even with an empty list, which getNoPersonInfoDataFromServer then
                // ignores.
                getNoPersonInfoDataFromServer(noInfoList);
            }
        }).start();

    }


    public static void getNoPersonInfoDataFromServer(final ArrayList<String> imUserIds) {
        if(!ListUtil.isEmpty(imUserIds)) {
            ImUserProviderUtil.findImUserInfoFromServerAsynV2(imUserIds,new ImUserProviderUtil.ImUserInfoListResultCallBack() {
                @Override
                public void onResult(ArrayList<ImUserInfo> imUserInfo) {
                    // Only a non-empty server result is saved and reloaded, with the UI notified
                    // afterwards.
                    if (!ListUtil.isEmpty(imUserInfo)) {
                        ImUserProviderUtil.syncDbAndMemoryImUserInfoListData(imUserInfo,true);
                    }
                }
            });
        }
    }


    public static void findSingleImUserInfoFromMemory(final String imUserId, final ImUserInfoResultCallBack imUserInfoResultCallBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImUserInfo imUserInfo = null;
                boolean isCurrentUser=false;
                if (!TextUtils.isEmpty(imUserId)) {
                    // The logged-in user is checked first, so its own id is never looked up in the
                    // tenant cache.
                    if (imUserId.equalsIgnoreCase(ImHelper.getCurrentUser().imUserId)) {
                        imUserInfo = ImHelper.getCurrentUser();
                        isCurrentUser=true;
                    } else {
                        List<ImUserInfo> datas = new ArrayList<ImUserInfo>();
                        synchronized (MySoftDataManager.getInstance().getTenantImUser()) {
                            if (!ListUtil.isEmpty(MySoftDataManager.getInstance().getTenantImUser())) {
                                datas.addAll(MySoftDataManager.getInstance().getTenantImUser());
                            }
                        }
                        // Matching ignores case and stops at the first hit; null cache entries are
                        // skipped.
                        for (ImUserInfo temp : datas) {
                            if (temp != null) {
                                if (StringUtils.getNoneNullString(temp.imUserId).equalsIgnoreCase(imUserId)) {
                                    imUserInfo = temp;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (imUserInfoResultCallBack != null) {
                    imUserInfoResultCallBack.onResult(imUserInfo,isCurrentUser);
                }
            }
        }).start();

    }



}
