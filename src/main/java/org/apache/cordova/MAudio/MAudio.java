/*
 * Records microphone audio for a Cordova web page, plays recordings back, uploads them and turns
 * them into text. execute dispatches on the action name. startRecord probes a working rate and
 * sample size with AudioParam, then on a pool thread streams samples to both a raw PCM file and an
 * MP3 encoder thread until stopRecord clears the shared isRecording flag and returns the PCM
 * file's localId. playVoice and stopVoice keep one AudioTrack per localId in audioTrackMap, and
 * the stored onVoicePlayEnd callback hears when a playback runs to its end. uploadVoice sends the
 * MP3 beside the PCM file, translateVoice feeds the PCM bytes to the speech recognizer, and
 * onSensorChanged switches speaker and earpiece while a track is in the map.
 */
package org.apache.cordova.MAudio;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.czt.mp3recorder.DataEncodeThread;
import com.czt.mp3recorder.util.LameUtil;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.zalrevio.common.util.Constants;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.PermissionUtil;
import com.zalrevio.mobileplatform.voice.util.XunFeiUtil;
import com.zalrevio.mobileplatform.webapp.WebAppActivity;
import com.zalrevio.util.FileUtil;
import com.zalrevio.weizhushou.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.MFile.MFile;
import org.apache.cordova.PluginExceptionUtil;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginUtils;
import org.apache.cordova.camera.CameraLauncher;
import org.apache.cordova.camera.FileUploadUtil;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音频插件
 */
public class MAudio extends CordovaPlugin {

    /**
     * Tag for LogUtil, also used by the static AudioParam class.
     */
    private static final String TAG = "MAudio";

    /**
     * Written by startRecord, stopRecord and error paths on different threads and read by the
     * recording loop on a pool thread; volatile so the loop sees stopRecord's false and leaves.
     */
    private volatile boolean isRecording = false;
    /**
     * PCM file of the current recording; set by startRecord, then read and reset to empty by
     * stopRecord once its localId has been reported.
     */
    private String pcmPath = "";

    /**
     * 录音设置
     */
    private static final int FRAME_COUNT = 160;
    /**
     * LAME quality setting, on LAME's scale where lower numbers mean slower, better encoding.
     */
    private static final int DEFAULT_LAME_MP3_QUALITY = 4;
    /**
     * MP3 bit rate in kbit/s handed to LameUtil.init.
     */
    private static final int DEFAULT_LAME_MP3_BIT_RATE = 128;
    /**
     * 输入声道数
     */
    private static final int DEFAULT_IN_CHANNEL = AudioFormat.CHANNEL_IN_MONO;

    /**
     * 输出声道数
     */
    private final int DEFAULT_OUT_CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
    /**
     * Tracks keyed by localId. playVoice replaces an entry for the same localId, and playPcm and
     * stopVoice remove entries before releasing their tracks. Its size also gates toggleVoiceMode.
     */
    private HashMap<String, AudioTrack> audioTrackMap;

    /**
     * Used only by toggleVoiceMode to route playback to speaker or earpiece.
     */
    private AudioManager audioManager;

    //播放结束 的
    private CallbackContext playEndCallback;

    /**
     * Fixed PCM path under the storage directory; in TESTIN user mode stopRecord reports this
     * file's localId instead of the one just recorded.
     */
    private static String TESTIN_PCM_PATH = "";

    /**
     * Shared by recording and playback: startRecord's init fills it and initAudioTrack reads the
     * same rate and format, so playback uses the settings of the latest probe.
     */
    private AudioParam audioParam = new AudioParam();

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Created here, not at declaration, so execute and toggleVoiceMode rely on initialize
        // having run first.
        audioTrackMap = new HashMap<>();
        audioManager = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The numeric file name is fixed, so every TESTIN stop points at the same file.
        TESTIN_PCM_PATH = FileUtil.getStoragePath(cordova.getActivity()) + "/testin/res/" + 1512460497134L + ".pcm";
        // The speech helper is set up with its default parameters here, before any translateVoice
        // call changes audio_format and audio_source.
        XunFeiUtil.getInstance();
        XunFeiUtil.setDefaultParam();
    }

    /**
     * True when playVoice has stored a track under this id; stopVoice checks it before fetching
     * the track.
     */
    private boolean containAudioTrack(String id) {
        boolean exit = audioTrackMap.containsKey(id);
        return exit;
    }

    /**
     * Check and set happen under the instance lock, so two startRecord calls running at once
     * cannot both see false and both open the microphone; the loser gets false and reports the
     * no-retry error.
     */
    private synchronized boolean tryStartRecording() {
        if (isRecording) {
            return false;
        }
        isRecording = true;
        return true;
    }

    /**
     * Returns true for each action it knows, including pauseVoice, which does nothing and sends no
     * reply, and false otherwise so Cordova reports an unknown action. Long-running actions answer
     * later from other threads through callbackContext.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {
        if (action.equalsIgnoreCase("startRecord")) {
            // The permission request is issued on the UI thread; once answered, the blocking
            // record loop moves to the thread pool so neither the UI nor the caller waits for
            // stopRecord.
            cordova.getActivity().runOnUiThread(() -> {
                RxPermissions permissions = new RxPermissions((FragmentActivity) cordova.getActivity());
                permissions.request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(granted -> {
                            cordova.getThreadPool().execute(() -> {
                                    if (granted) {
                                        // Probed before each recording, so sampleRate, audioFormat
                                        // and audioBufferSize reflect what the device accepts now.
                                        audioParam.init();
                                        try {
                                            if (!tryStartRecording()) {
                                                if(callbackContext != null) {
                                                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_recording_no_retry)));
                                                }
                                            } else {
                                                long time = System.currentTimeMillis();
                                                // PCM and MP3 share one millisecond base name in one
                                                // folder, e.g. msc/123.pcm and msc/123.mp3;
                                                // uploadVoice relies on this pairing to find the MP3
                                                // from the PCM localId.
                                                pcmPath = FileUtil.getStoragePath(cordova.getActivity()) + "/msc/" + time + ".pcm";
                                                String mp3path = FileUtil.getStoragePath(cordova.getActivity()) + "/msc/" + time + ".mp3";

                                                // ERROR_BAD_VALUE here means init matched no rate
                                                // and sample size; the flag is cleared so a later
                                                // startRecord can try again.
                                                if(audioParam.audioBufferSize == AudioRecord.ERROR_BAD_VALUE){
                                                    if(callbackContext != null) {
                                                        callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_create_audio_fail)));
                                                    }
                                                    isRecording = false;
                                                    return;
                                                }

                                                // Input and output sample rates are both the probed
                                                // rate; Integer.bitCount of CHANNEL_IN_MONO counts
                                                // its single set bit, giving one channel.
                                                LameUtil.init(audioParam.sampleRate, Integer.bitCount(DEFAULT_IN_CHANNEL), audioParam.sampleRate,
                                                        DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY);
                                                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                                        audioParam.sampleRate, DEFAULT_IN_CHANNEL, audioParam.audioFormat, audioParam.audioBufferSize);

                                                File file = new File(mp3path);
                                                File dir = file.getParentFile();

                                                if (dir != null && !dir.exists()) {
                                                    dir.mkdirs();
                                                }

                                                // The encoder thread is started before its handler
                                                // is passed to setRecordPositionUpdateListener, and
                                                // it is stopped in the finally block below.
                                                DataEncodeThread encodeThread = new DataEncodeThread(file, audioParam.audioBufferSize);
                                                encodeThread.start();
                                                audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
                                                // The recorder notifies the encoder every 160
                                                // frames: every 10 ms at 16000 Hz, every 20 ms at
                                                // 8000 Hz.
                                                audioRecord.setPositionNotificationPeriod(FRAME_COUNT);
                                                audioRecord.startRecording();

                                                // Already set by tryStartRecording, before the success
                                                // callback and before the PCM file is opened, so a
                                                // startRecord arriving now is rejected.
                                                if(callbackContext != null) {
                                                    callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, cordova.getActivity().getString(R.string.plugin_start_record)));
                                                }

                                                FileOutputStream os = null;
                                                BufferedOutputStream bos = null;
                                                DataOutputStream dos = null;
                                                try {
                                                os = new FileOutputStream(new File(pcmPath));
                                                bos = new BufferedOutputStream(os);
                                                dos = new DataOutputStream(bos);
                                                // Each read fills up to audioBufferSize 16-bit
                                                // samples; readSize counts samples, and a negative
                                                // error code skips both the encoder task and the
                                                // write loop.
                                                short[] buffer = new short[audioParam.audioBufferSize];
                                                int readSize = 0;
                                                // This loop runs until stopRecord clears isRecording
                                                // from another call. Then, or if the PCM file fails,
                                                // the recorder is stopped and released, the encoder
                                                // told to stop, and the PCM file closed.
                                                while (isRecording) {
                                                    readSize = audioRecord.read(buffer, 0, audioParam.audioBufferSize);
                                                    if (readSize > 0) {
                                                        encodeThread.addTask(buffer, readSize);
                                                    }
                                                    for (int i = 0; i < readSize; i++) {
                                                        // DataOutputStream writes the high byte first, so
                                                        // reversing makes the file little-endian: sample
                                                        // 0x0102 lands as bytes 02 01, the order playPcm
                                                        // later hands to AudioTrack as 16-bit PCM.
                                                        dos.writeShort(Short.reverseBytes(buffer[i]));
                                                    }
                                                }
                                                } finally {
                                                // Also runs when opening or writing the PCM file
                                                // throws, so the microphone is freed and the encoder
                                                // told to stop before the outer catch reports the
                                                // error.
                                                audioRecord.stop();
                                                audioRecord.release();
                                                encodeThread.sendStopMessage();
                                                // The outermost stream is closed first so its
                                                // buffered bytes are flushed through bos into os.
                                                if (dos != null) dos.close();
                                                if (bos != null) bos.close();
                                                if (os != null) os.close();
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Cleared so a failed start does not block later
                                            // startRecord calls.
                                            isRecording = false;
                                            if(callbackContext != null) {
                                                callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, e.getMessage()));
                                            }
                                        }
                                    } else {
                                        // On denial the user sees a tip and the caller gets code
                                        // -2, distinct from the -1 of recording failures.
                                        PermissionUtil.showPermissionTip(cordova.getActivity(), com.zalrevio.common.R.string.p_record, true);
                                        if(callbackContext != null) {
                                            callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-2, cordova.getActivity().getString(R.string.audio_permission)));
                                        }
                                    }
                                }
                            );
                        });
            });
        } else if (action.equalsIgnoreCase("stopRecord")) {
            // Runs on the calling thread and only clears the flag; the record loop on the pool
            // thread notices after its current read and closes the recorder and files.
            try {
                if (isRecording) {
                    isRecording = false;
                    String localId = "";
                    if(Constants.userMode == Constants.USER_MODE.TESTIN){
                        localId = CameraLauncher.pathToLocalId(TESTIN_PCM_PATH);
                    }else{
                        // An empty pcmPath gives an empty localId rather than converting an empty
                        // path.
                        localId = !TextUtils.isEmpty(pcmPath) ? CameraLauncher.pathToLocalId(pcmPath) : "";
                    }
                    pcmPath = "";
                    if(callbackContext != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", 0);
                        jsonObject.put("message", "");
                        jsonObject.put("localId", localId);
                        callbackContext.success(jsonObject);
                    }
                } else {
                    // Stopping while idle is not an error: the reply is code 0 with the no-record
                    // message.
                    if(callbackContext != null) {
                        callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, cordova.getActivity().getString(R.string.plugin_no_record)));
                    }
                }
            } catch (Exception e) {
                if(callbackContext != null) {
                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, e.getMessage()));
                }
            }
        } else if (action.equalsIgnoreCase("playVoice")) {
            // Playback blocks until the file is written out, so it runs on a pool thread. This
            // callbackContext only receives errors; normal completion goes to the onVoicePlayEnd
            // callback.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject paramsObject = args.optJSONObject(0);
                        String localId = "";
                        if (paramsObject != null) {
                            localId = paramsObject.optString("localId", "");
                        }
                        // A track already stored for the same localId is stopped and released
                        // first, so a repeated playVoice restarts the sound rather than playing it
                        // twice.
                        AudioTrack audioTrack = audioTrackMap.get(localId);
                        if (audioTrack != null) {
                            int state = audioTrack.getState();
                            int playState = audioTrack.getPlayState();
                            if (state == AudioTrack.STATE_INITIALIZED && playState == AudioTrack.PLAYSTATE_PLAYING) {
                                // Stopping makes the other thread's playPcm loop see a non-playing
                                // state and leave; the flag makes the next playPcm to return skip
                                // its play-end event and clear the flag.
                                interrupted = true;
                                audioTrack.stop();
                            }
                            audioTrackMap.remove(localId);
                            audioTrack.release();
                        }
                        // The file at the localId's path must exist; otherwise the reply is -1
                        // with the not-found message.
                        if(FileUtil.isFileExists(CameraLauncher.localIdToPath(localId))){
                            WebAppActivity activity = (WebAppActivity) cordova.getActivity();
                            if(activity != null && activity instanceof WebAppActivity){
                                activity.initSensorManager();
                            }
                            AudioTrack audioTrack1 = initAudioTrack();
                            // Stored before playing so stopVoice or a later playVoice can find and
                            // stop it while playPcm runs.
                            audioTrackMap.put(localId, audioTrack1);
                            playPcm(audioTrack1, localId);
                            // Only a playback that was not cut off reports its end, and the stored
                            // onVoicePlayEnd callback gets code 0 with this localId.
                            if(interrupted){
                                interrupted = false;
                            }else{
                                if (playEndCallback != null) {
                                    FileUploadUtil.sendKeepCallBackPluginResult(playEndCallback, PluginResult.Status.OK, generatePlayEndObject(localId));
                                }
                            }
                        }else{
                            if (callbackContext != null) {
                                callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_not_find_wav)));
                            }
                        }
                    } catch (Exception e) {
                        if (callbackContext != null) {
                            callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-2, cordova.getActivity().getString(R.string.plugin_play_fail) + ":" + e.getMessage()));
                        }
                    }
                }
            });
        } else if (action.equalsIgnoreCase("onVoicePlayEnd")) {
            // Only the latest registration is kept, and no reply is sent here, so the callback
            // stays pending for play-end events.
            this.playEndCallback = callbackContext;
        } else if (action.equalsIgnoreCase("pauseVoice")) {
        } else if (action.equalsIgnoreCase("stopVoice")) {
            // Runs synchronously: stopping the track ends the playing thread's loop, and the entry
            // is removed and the track released here. An unknown localId still gets code 0.
            try {
                JSONObject object = args.optJSONObject(0);
                String localId = "";
                if (object != null) {
                    localId = object.optString("localId", "");
                }
                boolean contain = containAudioTrack(localId);
                if (contain) {
                    AudioTrack audioTrack = audioTrackMap.get(localId);
                    if (audioTrack != null) {
                        int state = audioTrack.getState();
                        int playState = audioTrack.getPlayState();
                        if (state == AudioTrack.STATE_INITIALIZED && playState == AudioTrack.PLAYSTATE_PLAYING) {
                            interrupted = true;
                            audioTrack.stop();
                        }
                        audioTrackMap.remove(localId);
                        audioTrack.release();
                    }
                }
                if (callbackContext != null) {
                    callbackContext.success(PluginUtils.jsonObectWithCodeAndMessage(0, ""));
                }
            } catch (Exception e) {
                if (callbackContext != null) {
                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, e.getMessage()));
                }
            }
        } else if (action.equalsIgnoreCase("uploadVoice")) {
            // Runs on a pool thread; progress results and the final success or failure all go
            // through this callbackContext.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = args.optJSONObject(0);
                        String localId = "";
                        String appCode = "";
                        int interval = 1000;
                        if (jsonObject != null) {
                            localId = jsonObject.optString("localId", "");
                            appCode = jsonObject.optString("appCode", "");
                            interval = jsonObject.optInt("interval", 1000);
                        }

                        // Floor of 1000: an interval of 500 becomes 1000, and a missing value
                        // gives 1000 through the optInt default.
                        if (interval < 1000) {
                            interval = 1000;
                        }

                        int finalInterval = interval;

                        String path = CameraLauncher.localIdToPath(localId);
                        // Maps the PCM localId to the MP3 written during recording, e.g.
                        // msc/123.pcm becomes msc/123.mp3; replace changes every "pcm" in the
                        // path, and paths not ending in .pcm are used unchanged.
                        String mp3Path = path.endsWith(".pcm") ? path.replace("pcm", "mp3") : path;
                        if (FileUtil.isFileExists(mp3Path)) {
                            CameraLauncher.uploadImageV2(cordova.getActivity(), MFile.UPLOAD_TYPE.FILE.value(), appCode, 0, true, mp3Path, true, finalInterval, new FileUploadUtil.ResultCall() {
                                @Override
                                public void onProgress(JSONObject result) {
                                    PluginUtils.sendCallBack(callbackContext, PluginResult.Status.OK, result, true);
                                }

                                @Override
                                public void onSuccess(JSONObject result) {
                                    PluginUtils.sendCallBack(callbackContext, PluginResult.Status.OK, result, false);
                                }

                                @Override
                                public void onFailure(JSONObject result) {
                                    PluginUtils.sendCallBack(callbackContext, PluginResult.Status.ERROR, result, false);
                                }
                            });
                        } else {
                            if (callbackContext != null) {
                                callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_not_find_wav)));
                            }
                        }
                    } catch (Exception e) {
                        if (callbackContext != null) {
                            callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, e.getMessage()));
                        }
                    }
                }
            });
        } else if (action.equalsIgnoreCase("translateVoice")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = args.optJSONObject(0);
                        String localId = "";
                        if (jsonObject != null) {
                            localId = jsonObject.optString("localId", "");
                        }
                        StringBuilder sb = new StringBuilder();
                        // Recognition reads the PCM file itself, not the MP3.
                        String path = CameraLauncher.localIdToPath(localId);
                        if(!FileUtil.isFileExists(path)){
                            if (callbackContext != null) {
                                callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_not_find_wav)));
                            }
                            return;
                        }
                        // Set before startListening so they apply to the recognition of the bytes
                        // written below.
                        XunFeiUtil.setParam("audio_format", "pcm");
                        XunFeiUtil.setParam("audio_source", "-1");
                        // Installed before startListening, so the results for this call build up
                        // in sb.
                        XunFeiUtil.setRecognizerListener(new RecognizerListener() {
                            @Override
                            public void onVolumeChanged(int i, byte[] bytes) {

                            }

                            @Override
                            public void onBeginOfSpeech() {

                            }

                            @Override
                            public void onEndOfSpeech() {

                            }

                            @Override
                            public void onResult(RecognizerResult recognizerResult, boolean b) {
                                // Partial results are appended in order and the caller is answered
                                // only when b marks the last one, e.g. "hello" then " world" with
                                // b true returns "hello world".
                                sb.append(XunFeiUtil.decodeResult(recognizerResult));
                                if (b) {
                                    if (callbackContext != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("code", 0);
                                            jsonObject.put("message", "");
                                            jsonObject.put("text", sb.toString());
                                            callbackContext.success(jsonObject);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(SpeechError speechError) {
                                // A null speechError is reported as code -1 with an empty
                                // description, both to PluginExceptionUtil and to the caller.
                                PluginExceptionUtil.pluginCommonException(speechError != null ? speechError.getErrorCode() : -1, speechError != null ? speechError.getErrorDescription() : "", "语音转文字(插件)");
                                if (callbackContext != null) {
                                    callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(speechError != null ? speechError.getErrorCode() : -1, speechError != null ? speechError.getErrorDescription() : ""));
                                }
                            }

                            @Override
                            public void onEvent(int i, int i1, int i2, Bundle bundle) {

                            }
                        });
                        // The whole file is read into memory and written in one writeAudio call
                        // between startListening and stopListening; results arrive later through
                        // the listener, so this thread returns without replying.
                        byte[] buffer = FileUtil.readFileWithFullPath(path);
                        LogUtil.i(TAG, "buffer length = " + buffer.length);
                        XunFeiUtil.startListening();
                        XunFeiUtil.getSpeechRecognizer().writeAudio(buffer, 0, buffer.length);
                        XunFeiUtil.stopListening();
                    } catch (Exception e) {
                        // Failures before recognition answers, such as reading the file or
                        // starting the recognizer, are reported with -1.
                        PluginExceptionUtil.pluginCommonException(-1, e.toString(), "语音转文字(插件)");
                        if (callbackContext != null) {
                            callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, e.getMessage()));
                        }
                    }
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /**
     * Payload of the play-end event: code 0, empty message and the localId that finished.
     */
    private JSONObject generatePlayEndObject(String localId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 0);
            jsonObject.put("message", "");
            jsonObject.put("localId", localId);
        } catch (Exception e) {

        }
        return jsonObject;
    }

    /**
     * Builds a stream-mode track on the music stream, mono output, with audioParam's rate and
     * format and the platform's minimum buffer, so write in playPcm blocks until the track accepts
     * each chunk.
     */
    @SuppressWarnings("deprecation")
    private AudioTrack initAudioTrack() {
        // 根据采样率，采样精度，单双声道来得到最小buffer的大小。
        int minBufferSize = AudioTrack.getMinBufferSize(audioParam.sampleRate, DEFAULT_OUT_CHANNEL, audioParam.audioFormat);
        // 创建AudioTrack
        @SuppressWarnings("deprecation")
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioParam.sampleRate, DEFAULT_OUT_CHANNEL, audioParam.audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
        return audioTrack;
    }

    /**
     * Shared by playVoice, stopVoice and the playback threads: set when a playing track is stopped
     * from outside, read and cleared after playPcm returns to decide whether a play-end event is
     * sent.
     */
    private boolean interrupted = false;

    /**
     * 在当前线程中播放localId对应的pcm文件，播放结束后释放audioTrack
     */
    private void playPcm(AudioTrack audioTrack, String localId) throws IOException {
        if(audioTrack == null) return;
        File file = new File(CameraLauncher.localIdToPath(localId));
        // Reads in 512 KiB chunks; a 1 MiB file takes two reads.
        byte[] tempBuffer = new byte[512 * 1024];
        FileInputStream fis = null;
        int readCount = 0;
        int totalCount = 0;
        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the file cannot be opened this returns without playing or releasing, leaving the
        // track in audioTrackMap until stopVoice or another playVoice releases it.
        if(fis == null) return;
        totalCount = (int) file.length();
        audioTrack.play();
        // Ends when every byte counted from the file length is written, the stream hits end of
        // file, or another thread has stopped the track so its state is no longer PLAYING.
        while (totalCount > 0 && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            readCount = fis.read(tempBuffer, 0, 512 * 1024);
            if (readCount == -1) {
                break;
            }
            audioTrack.write(tempBuffer, 0, readCount);
            totalCount -= readCount;
        }
        fis.close();
        int state = audioTrack.getState();
        int playState = audioTrack.getPlayState();
        // In stream mode stop lets the data already written finish before the track halts.
        if (state == AudioTrack.STATE_INITIALIZED && playState == AudioTrack.PLAYSTATE_PLAYING) {
            audioTrack.stop();
        }
        // Removes the entry only if it still holds this track; a newer playVoice for the same
        // localId may have stored its own track there.
        if (audioTrackMap.get(localId) == audioTrack) {
            audioTrackMap.remove(localId);
        }
        audioTrack.release();
    }

    /**
     * Last sensor reading handled; starts at 0, so a first reading of exactly 0 is skipped as
     * unchanged.
     */
    private float lastDistance = 0;

    /**
     * The first event value is compared with the sensor's maximum range: equal selects the
     * speaker, anything else earpiece mode. With a maximum of 5.0, a reading of 5.0 turns the
     * speaker on and 0.0 switches to earpiece.
     */
    public void onSensorChanged(Sensor sensor, SensorEvent event) {
        if (sensor == null) {
            return;
        }
        float distance = event.values[0];
        // Floats are compared with a tolerance; a repeat of the previous reading changes nothing.
        if (Math.abs(distance - lastDistance) < 0.000001) {
            return;
        }
        lastDistance = distance;
        final float maxRange = sensor.getMaximumRange();
        toggleVoiceMode(Math.abs(distance - maxRange) < 0.000001);
    }

    private void toggleVoiceMode(boolean useSpeaker) {
        // Does nothing before initialize or while no track is stored, so routing changes only
        // around playback.
        if(audioManager == null || audioTrackMap == null) return;
        if(audioTrackMap.size() < 1)return;
        if (useSpeaker) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
            // Speakerphone off with MODE_IN_COMMUNICATION sends output to the earpiece; the other
            // branch restores normal mode with the speaker on.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * 尝试音频配置
     */
    public static class AudioParam{
        /**
         * These defaults are what initAudioTrack uses when init has never run.
         */
        public int sampleRate = 16000;  //采样率
        public int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //数据位数
        /**
         * Stays ERROR_BAD_VALUE until a probe matches, which startRecord checks before creating
         * its recorder.
         */
        public int audioBufferSize = AudioRecord.ERROR_BAD_VALUE;   //缓存buffer大小

        /**
         * Tries 16000 Hz with 16-bit, 16000 with 8-bit, 8000 with 16-bit, then 8000 with 8-bit,
         * and keeps the first that works. If none works, the fields keep their earlier values.
         */
        public void init(){

            int[] sampleRates = {16000, 8000};

            for(int rate : sampleRates){
                short[] bits = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};
                for(short bit : bits){
                    try {
                        /**
                         * Rate, channelConfig, audioFormat
                         * */
                        LogUtil.i(TAG, "Attempting rate " + rate + "Hz, bits: " + bit);
                        int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, bit);
                        //正确
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // A valid buffer size alone is not taken as success: a real
                            // AudioRecord is built, its state read, and it is released at once so
                            // the microphone is free for startRecord.
                            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, bit, bufferSize);
                            int recordState = record.getState();
                            record.release();
                            if(recordState == AudioRecord.STATE_INITIALIZED){
                                LogUtil.i(TAG, "Matched rate " + rate + "Hz, bits: " + bit + " , bufferSize: " + bufferSize);
                                sampleRate = rate;
                                audioFormat = bit;
                                audioBufferSize = bufferSize;
                                return;
                            }
                        }
                    }
                    catch (Exception e) {
                        // Any failure moves on to the next combination instead of ending the
                        // probe.
                        LogUtil.i(TAG, "Exception, keep trying. e = " + e.toString());
                    }
                }
            }

        }
    }

}
