// Stand-in for EaseUI 3.x EaseChatRowVoicePlayClickListener: plays a voice message (one at a time) through the
// speaker or the earpiece, as EaseUI.setSpeakerphoneOn says, switching while it plays.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;

/**
 * Unlike EaseUI's listener, this stub plays the body's local file as it is: it does not download a
 * received voice not yet fetched, mark it listened, send a read ack or run a speaker animation.
 */
public class EaseChatRowVoicePlayClickListener implements View.OnClickListener, EaseUI.SpeakerphoneChangeListener {
    public static EaseChatRowVoicePlayClickListener currentPlayListener;
    public static boolean isPlaying;
    /** The id of the message playing. */
    public static String playMsgId;

    private final EMMessage message;
    private final BaseAdapter adapter;
    private final Context context;
    private MediaPlayer mediaPlayer;

    public EaseChatRowVoicePlayClickListener(EMMessage message, BaseAdapter adapter, Context context) {
        this.message = message;
        this.adapter = adapter;
        this.context = context;
    }

    /** Plays the message, or stops it when it is the one playing. */
    @Override
    public void onClick(View v) {
        if (isPlaying && currentPlayListener != null) {
            boolean same = message.getMsgId().equals(playMsgId);
            currentPlayListener.stopPlayVoice();
            if (same) {
                return;
            }
        }
        playVoice(((EMVoiceMessageBody) message.getBody()).getLocalUrl());
    }

    private void playVoice(String filePath) {
        mediaPlayer = new MediaPlayer();
        routeAudio(EaseUI.isSpeakerphoneOn());
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(mp -> stopPlayVoice());
            mediaPlayer.start();
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(context, "无法播放这条语音", Toast.LENGTH_SHORT).show();
            return;
        }
        isPlaying = true;
        playMsgId = message.getMsgId();
        currentPlayListener = this;
        EaseUI.addSpeakerphoneChangeListener(this);
        adapter.notifyDataSetChanged();
    }

    public void stopPlayVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        playMsgId = null;
        removeSpeakerPhoneChangeListener();
        adapter.notifyDataSetChanged();
    }

    public void removeSpeakerPhoneChangeListener() {
        EaseUI.removeSpeakerphoneChangeListener(this);
    }

    @Override
    public void onSpeakerphoneChanged(boolean on) {
        routeAudio(on);
    }

    private void routeAudio(boolean speakerphoneOn) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(speakerphoneOn ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(speakerphoneOn);
        }
    }
}
