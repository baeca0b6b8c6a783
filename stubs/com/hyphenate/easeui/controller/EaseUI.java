// Stand-in for EaseUI 3.x (customised) controller EaseUI: holds the app context, the settings and user-profile
// providers the app registers, and whether voice plays through the speaker or the earpiece.
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();
    private static boolean speakerphoneOn = true;
    private static final List<SpeakerphoneChangeListener> speakerphoneListeners = new CopyOnWriteArrayList<>();

    private Context appContext;
    private EaseSettingsProvider settingsProvider;
    private EaseUserProfileProvider userProfileProvider;

    private EaseUI() {
    }

    public static EaseUI getInstance() {
        return instance;
    }

    /** False without a context. */
    public synchronized boolean init(Context context, EMOptions options) {
        if (context == null) {
            return false;
        }
        // The options argument is ignored in this stub; EaseUI's init passes it on to initialise
        // the chat client.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return true;
    }

    public Context getContext() {
        return appContext;
    }

    public void setSettingsProvider(EaseSettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    public EaseSettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProfileProvider) {
        this.userProfileProvider = userProfileProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProfileProvider;
    }

    public static void setSpeakerphoneOn(boolean on) {
        if (speakerphoneOn != on) {
            speakerphoneOn = on;
            for (SpeakerphoneChangeListener listener : speakerphoneListeners) {
                listener.onSpeakerphoneChanged(on);
            }
        }
    }

    public static boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    public static void addSpeakerphoneChangeListener(SpeakerphoneChangeListener listener) {
        if (!speakerphoneListeners.contains(listener)) {
            speakerphoneListeners.add(listener);
        }
    }

    public static void removeSpeakerphoneChangeListener(SpeakerphoneChangeListener listener) {
        speakerphoneListeners.remove(listener);
    }

    public interface SpeakerphoneChangeListener {
        void onSpeakerphoneChanged(boolean on);
    }

    public interface EaseSettingsProvider {
        boolean isMsgNotifyAllowed(EMMessage message);

        boolean isMsgSoundAllowed(EMMessage message);

        boolean isMsgVibrateAllowed(EMMessage message);
    }

    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
