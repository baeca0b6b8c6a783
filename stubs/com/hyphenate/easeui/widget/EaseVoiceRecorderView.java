// Stand-in for EaseUI 3.x EaseVoiceRecorderView: records a voice message while the press-to-speak button is held
// (AMR file under the app's files folder), shows the recording hint, cancels when the finger slides up off the
// button, and hands the file and its length in seconds to the callback.
package com.hyphenate.easeui.widget;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.hyphenate.chat.EMClient;

import java.io.File;

public class EaseVoiceRecorderView extends LinearLayout {

    public interface EaseVoiceRecorderCallback {
        /** success is false when the recorder produced no usable recording. */
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength, boolean success);

        /** success is false when recording could not start (no microphone or no permission). */
        void onVoiceRecordStart(boolean success);
    }

    private final TextView hintView;
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public EaseVoiceRecorderView(Context context) {
        this(context, null);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(16);
        background.setColor(Color.argb(0xAA, 0, 0, 0));
        setBackground(background);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // This stub shows only a text hint while recording, unlike EaseUI's recorder view, which
        // also shows a microphone picture that changes with the loudness of the recording.
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(INVISIBLE);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                boolean started = startRecording();
                if (callback != null) {
                    callback.onVoiceRecordStart(started);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    hintView.setText(event.getY() < 0 ? "松开手指，取消发送" : "手指上滑，取消发送");
                }
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (event.getY() < 0) {
                    discardRecording();
                } else {
                    finishRecording(callback);
                }
                return true;
            default:
                v.setPressed(false);
                discardRecording();
                return false;
        }
    }

    private boolean startRecording() {
        discardRecording();
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        File folder = new File(getContext().getFilesDir(), "voice");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        voiceFile = new File(folder, EMClient.getInstance().getCurrentUser() + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(8000);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            voiceFile.delete();
            voiceFile = null;
            return false;
        }
        startTime = SystemClock.elapsedRealtime();
        hintView.setText("手指上滑，取消发送");
        setVisibility(VISIBLE);
        return true;
    }

    private void finishRecording(EaseVoiceRecorderCallback callback) {
        if (recorder == null) {
            return;
        }
        setVisibility(INVISIBLE);
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        boolean stopped = stopRecorder();
        File file = voiceFile;
        voiceFile = null;
        if (!stopped) {
            file.delete();
            if (callback != null) {
                callback.onVoiceRecordComplete(file.getAbsolutePath(), 0, false);
            }
        } else if (seconds < 1) {
            file.delete();
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
        } else if (callback != null) {
            callback.onVoiceRecordComplete(file.getAbsolutePath(), seconds, true);
        }
    }

    private void discardRecording() {
        setVisibility(INVISIBLE);
        if (recorder != null) {
            stopRecorder();
        }
        if (voiceFile != null) {
            voiceFile.delete();
            voiceFile = null;
        }
    }

    /** False when the recorder had no usable data. */
    private boolean stopRecorder() {
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        return stopped;
    }
}
