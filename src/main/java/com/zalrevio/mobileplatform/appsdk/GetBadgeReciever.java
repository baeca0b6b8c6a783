/*
 * Relays a badge refresh: when a broadcast with the refresh action arrives, onReceive calls
 * sendBroadCastToThirdApps. That method reads the module tip groups from MySoftDataManager, turns
 * each into a BadgeInfo and broadcasts the growing list as JSON in the "data" extra under the
 * update action.
 */
package com.zalrevio.mobileplatform.appsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.mobileplatform.work.entity.BadgeInfo;
import com.zalrevio.mobileplatform.work.entity.BadgeInfoList;
import com.zalrevio.mobileplatform.work.entity.MessageGroup;

import java.util.List;

/**
 * 获取角标信息
 */

public class GetBadgeReciever extends BroadcastReceiver {
    private static final String TAG = "GetBadgeReciever";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "收到SDK刷新角标通知");
        // Only the refresh action starts an outgoing broadcast; any other action received here is
        // just logged by the line above.
        if ("com.zalrevio.weizhushou.AppSdkRefreshBadge".equals(intent.getAction())) {
            sendBroadCastToThirdApps(context);
        }
    }

    /**
     * 发送广播给第3方应用
     * @param context
     */
    public static void sendBroadCastToThirdApps(Context context) {
        Log.i(TAG, "给SDK发送角标更新通知");
        Intent intent = new Intent("com.zalrevio.weizhushou.AppSdkUpdateBadge");
        List<MessageGroup> messageGroups = MySoftDataManager.getInstance().getModuleTipList();
        BadgeInfoList infoList = new BadgeInfoList();
        // A null or empty group list sends nothing at all.
        if (messageGroups != null && messageGroups.size() > 0) {
            for (MessageGroup group : messageGroups) {
                BadgeInfo badgeInfo = new BadgeInfo();
                badgeInfo.setAppId(group.getAppId());
                // appCode is filled from the group's appId, so both fields carry the same value.
                badgeInfo.setAppCode(group.getAppId());
                badgeInfo.setTime(group.getTime());
                badgeInfo.setBadge(group.getBadge());
                infoList.getInfoList().add(badgeInfo);
                String jsonString = JSONObject.toJSONString(infoList);
                intent.putExtra("data", jsonString);
                LogUtil.i(TAG, "jsonString=" + jsonString);
                // The send sits inside the loop with the accumulated list, so three groups produce
                // three broadcasts carrying one, two and then three entries.
                context.sendBroadcast(intent);
            }
        }
    }
}
