/*
 * Decides when the app's gesture lock screen must be shown, and stores the gesture settings in
 * SharedPreferences. The cypher, on/off state and introduce flag sit in a preference file named
 * after the current wzs_user_id. The time the lock was armed sits in one file shared by all users.
 * checkLockStateOnStop sets the in-memory isNeedShowLockView flag when the front task belongs
 * neither to a com.zalrevio. package nor to a listed demo or online app, and records the arming
 * time. getIsLockNeedShow later combines that flag with the stored settings and, when delayed
 * locking is on, with the elapsed-time check in isOverTime.
 */
package com.zalrevio.mobileplatform.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.common.entity.DemoBean;
import com.zalrevio.common.entity.OnlineBean;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;

import java.util.ArrayList;
import java.util.List;

public class LockUitls {

	/**
	 * Suffix of both preference file names: "_" plus it holds the arming time, and the user id
	 * plus "_" plus it holds the per-user settings.
	 */
	private final static String KEY_STR_SPNAME_GESTURE = "key_name_pwgesure"; 

	private final static String KEY_STR_GESTURE_CYPHER = "key_pwgesure_cypher"; 

	private final static String KEY_INT_GESTURE_IS_OPEN = "key_pwgesure_is_open"; 

	private final static String GESTURE_INTERVAL_START = "gesture_interval_start"; 

	private final static String GESTURE_INTRODUCE = "gesture_introduce"; 
	
	/**
	 * Interval in milliseconds; it is not persisted, so a value set through setGestureIntervalTime
	 * returns to 30000 when the process restarts.
	 */
	public static  int GESTURE_INTERVAL_TIME = 30 * 1000; 

	private static final String TAG = "LockUitls"; 
	
	/**
	 * Mirrors the persisted arming time; getGestureTimePoint overwrites it with the stored value
	 * on every read.
	 */
	public static  long gestureTimePoint;

	/**
	 * Lives only in memory, so a new process starts with the lock unarmed.
	 */
	private static boolean isNeedShowLockView = false;

	private final static String PACKAGE_PREFIX = "com.zalrevio."; 
	
	public LockUitls() {
	}

	public static boolean isNeedShowLockView() {
		return isNeedShowLockView;
	}

	public static void setNeedShowLockView(boolean isNeedShowLockView) {
		LockUitls.isNeedShowLockView = isNeedShowLockView;
	}

	public static int getGestureIntervalTime() {
		return GESTURE_INTERVAL_TIME;
	}

	public static void setGestureIntervalTime(int gestureIntervalTime) {
		GESTURE_INTERVAL_TIME = gestureIntervalTime;
	}

	public static void setGestureTimePoint(Context context, long gestureTimePoint) {
		LockUitls.gestureTimePoint = gestureTimePoint;
		setLockIntervalStart(context, gestureTimePoint);
	}
	
	public static void setGestureTimePoint(Context context) {
		LockUitls.gestureTimePoint =  System.currentTimeMillis();
		setLockIntervalStart(context, gestureTimePoint);
	}

	public static long getGestureTimePoint(Context context) {
		gestureTimePoint = getLockIntervalStart(context);
		// A stored 0 means no arming time was written; returning now makes the difference in
		// isOverTime 0, so it reports false.
		return gestureTimePoint == 0 ? System.currentTimeMillis() : gestureTimePoint;
	}

	public static boolean isOverTime(Context context) {
		long present = System.currentTimeMillis();
		// Example: armed at 1,000,000 ms and checked at 1,045,000 ms gives 45,000, which exceeds
		// the default 30,000, so the interval has passed.
		return (present - getGestureTimePoint(context)) > GESTURE_INTERVAL_TIME;
	}
	
	public static long getLockIntervalStart(Context context) {
		return context.getSharedPreferences("_" + KEY_STR_SPNAME_GESTURE , Context.MODE_PRIVATE).getLong(GESTURE_INTERVAL_START,0);

	}

	public static void setLockIntervalStart(Context context, long time) {
		context.getSharedPreferences("_" + KEY_STR_SPNAME_GESTURE, Context.MODE_PRIVATE).edit().putLong(GESTURE_INTERVAL_START, time).commit();

	}

	public static String getTopActivityName(Context context) {
		String topActivityName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if(runningTaskInfos != null){
			// getRunningTasks(1) asks for the front task only; the top activity's class name is
			// split at the dots and the last part kept, so a.b.MainActivity gives MainActivity.
			ComponentName f=runningTaskInfos.get(0).topActivity;
			String[] temp = f.getClassName().split("\\.");
			topActivityName = temp[temp.length-1];
		}
		return topActivityName;
	}

	public static String getTopActivityPkg(Context context) {
		String topActivityName = null;
		ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if(runningTaskInfos != null){
			ComponentName f=runningTaskInfos.get(0).topActivity;
			topActivityName = f.getPackageName();
		}
		return topActivityName;
	}


	
	public  static Boolean savaGesturePwCypher(Context context , String pwCypher) {
		// Returns the commit() result; the file name follows the wzs_user_id preference at call
		// time, so each user keeps a separate gesture.
		return context.getSharedPreferences((String) SpfUtil.getValue("wzs_user_id", "") + "_"+KEY_STR_SPNAME_GESTURE , Context.MODE_PRIVATE).edit().putString(KEY_STR_GESTURE_CYPHER, pwCypher).commit();
	}

	public  static void savaGesturePwOpenState(Context context , boolean isOpen) {
		context.getSharedPreferences((String) SpfUtil.getValue("wzs_user_id", "") + "_"+KEY_STR_SPNAME_GESTURE , Context.MODE_PRIVATE).edit().putBoolean(KEY_INT_GESTURE_IS_OPEN, isOpen).commit();
		LogUtil.i(TAG, "isOpen="+isOpen);
	}
	
	public  static String getGesturePwCypher(Context context) {
		return context.getSharedPreferences((String) SpfUtil.getValue("wzs_user_id", "") + "_"+KEY_STR_SPNAME_GESTURE , Context.MODE_PRIVATE).getString(KEY_STR_GESTURE_CYPHER, null);
	}

	public  static boolean getGesturePwOpenState(Context context) {
		boolean  mGesturePwOpenState = context.getSharedPreferences((String) SpfUtil.getValue("wzs_user_id", "") + "_"+KEY_STR_SPNAME_GESTURE , Context.MODE_PRIVATE).getBoolean(KEY_INT_GESTURE_IS_OPEN, false);
		LogUtil.i(TAG,"mGesturePwOpenState="+mGesturePwOpenState);
		return mGesturePwOpenState;
	}

	public  static void setGestureIntroduce(Context context , boolean introduce) {
		context.getSharedPreferences((String) SpfUtil.getValue("wzs_user_id", "") + "_"+KEY_STR_SPNAME_GESTURE , Context.MODE_PRIVATE).edit().putBoolean(GESTURE_INTRODUCE, introduce).commit();
	}

	public  static boolean getGestureIntroduce(Context context) {
		// Reads true until setGestureIntroduce stores false for the current user.
		return context.getSharedPreferences((String) SpfUtil.getValue("wzs_user_id", "") + "_"+KEY_STR_SPNAME_GESTURE , Context.MODE_PRIVATE).getBoolean(GESTURE_INTRODUCE, true);
	}

	public static void clearGesturePw(Context context){
		// The cypher is stored as an empty string rather than removed, and getIsLockNeedShow tests
		// it with TextUtils.isEmpty, so this counts as no password.
		savaGesturePwCypher(context,"");
		savaGesturePwOpenState(context,false);
		isNeedShowLockView = false;
	}
	private final static String DELAY_LOCK = "isDelayLock";
	public static boolean getIsLockNeedShow(Context context){
		LogUtil.i(TAG,"isEmptyPw = "+TextUtils.isEmpty(getGesturePwCypher(context))+
				" isNeedShowLockView = "+isNeedShowLockView+" isLockStateOpen = "+getGesturePwOpenState(context)+" isOverTime = "+isOverTime(context)+" isLoginSuccess= "+(Boolean)SpfUtil.getValue("loginSucessLastTime",false));

		// isDelayLock defaults to true; that branch also waits for isOverTime, while the other
		// shows the lock as soon as the cypher, armed flag, open state and last-login flag all
		// hold.
		if((Boolean)SpfUtil.getValue(DELAY_LOCK,true)){
			return !TextUtils.isEmpty(getGesturePwCypher(context)) &&//清除缓存，并退出后不应该验证
					isNeedShowLockView&&
					getGesturePwOpenState(context)&&
					isOverTime(context) && //时间间隔超过设定时间才显示
					(Boolean)SpfUtil.getValue("loginSucessLastTime",false);
		}else{
			return !TextUtils.isEmpty(getGesturePwCypher(context)) &&//清除缓存，并退出后不应该验证
					isNeedShowLockView&&
					getGesturePwOpenState(context)&&
					(Boolean)SpfUtil.getValue("loginSucessLastTime",false);
		}


	}

	public static boolean isRuningOnForeground(Context context){
		String gestureContext = getTopActivityPkg(context);
        // This matches com.zalrevio. anywhere in the package name, not only as a prefix.
        boolean isInForeground = gestureContext.indexOf(PACKAGE_PREFIX)>-1;
		return isInForeground;
	}
	
	public static boolean checkLockStateOnStop(Context context){
		String TopActivityPkg = getTopActivityPkg(context);
		
        // Leaving for a package that does not contain com.zalrevio. arms the lock.
        isNeedShowLockView = !(TopActivityPkg.indexOf(PACKAGE_PREFIX)>=0);
        // Apps opened from the demo and online lists count as part of this app, so moving to one
        // of them clears the flag set above.
        ArrayList<DemoBean> demoList = MySoftDataManager.getInstance().getDemoBeanList();
        ArrayList<OnlineBean> onlineBean = MySoftDataManager.getInstance().getOnlineBeanList();
        //判断demo
       if (demoList != null) {
			for (DemoBean db : demoList) {
				// Only entries whose app type is android, in any case, are compared; the open URL
				// is matched as a substring of the front package and the first match ends the
				// loop.
				if (!("android".equalsIgnoreCase(db.getAppType()))) {
					continue;
				}
				if (!TextUtils.isEmpty(db.getOpenUrl()) && TopActivityPkg.indexOf(db.getOpenUrl()) >= 0) {
					isNeedShowLockView = false;
					break;
				}
			}
		}
        //判断online
        if (onlineBean != null) {
			for (OnlineBean ob : onlineBean) {
				if (!("android".equalsIgnoreCase(ob.getAppType()))) {
					continue;
				}
				if (!TextUtils.isEmpty(ob.getOpenUrl()) && TopActivityPkg.indexOf(ob.getOpenUrl()) >= 0) {
					isNeedShowLockView = false;
					break;
				}
			}
		} 
        // The time is recorded only when armed, so moving to a listed app keeps the earlier arming
        // time.
        if(isNeedShowLockView){
        	setGestureTimePoint(context);
        }
        LogUtil.i(TAG,"TopActivityPkg="+TopActivityPkg + " isNeedShowLockView="+isNeedShowLockView);
		return isNeedShowLockView;
	}

	public static void updateIsNeedShowLockView(boolean b) {
		isNeedShowLockView = b;		
	}
}
