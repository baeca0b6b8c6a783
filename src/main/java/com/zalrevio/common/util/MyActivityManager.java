/*
 * Keeps a lazily created singleton stack of activities. pushActivity adds an activity once.
 * popActivity removes one from anywhere in the stack and finishes it. finishAllActivitys drains
 * the stack from the top, finishing each activity that is not already finishing.
 */
package com.zalrevio.common.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 活动栈：界面创建时入栈，销毁时出栈
 */
public class MyActivityManager {
    private static MyActivityManager instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    private MyActivityManager() {
    }

    public static MyActivityManager getActivityManager() {
        synchronized (MyActivityManager.class) {
            if (instance == null) {
                instance = new MyActivityManager();
            }
        }
        return instance;
    }

    /**
     * Returns the live stack, not a copy, so changes made by callers affect the manager.
     */
    public Stack<Activity> getActivities() {
        return activities;
    }

    public void pushActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.push(activity);
        }
    }

    /**
     * 出栈并结束该界面
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            // Uses remove rather than pop because the activity need not be on top. If the activity
            // is not in the stack, it is still finished.
            activities.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 栈顶界面，栈空时为 null
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }

    public void finishAllActivitys() {
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
