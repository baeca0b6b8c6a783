/*
 * Stand-in for the iFlytek MSC speech recognizer (com.iflytek.cloud.SpeechRecognizer), a cloud
 * service fed by the microphone. Nothing is recorded or sent anywhere: what was "said" is a text
 * set in the microphone's place, by a test with SpeechRecognizer.setSpeechInput("..."), or by a
 * run with the Java system property wzs.speech.text (else the environment variable
 * WZS_SPEECH_TEXT).
 *
 * A session (startListening ... stopListening) hands the listener onBeginOfSpeech, one volume,
 * onEndOfSpeech and then the text as one last result, in the JSON the SDK returns
 * ({"ws":[{"cw":[{"w":"text"}]}]}); when nothing was said it ends in a SpeechError instead. A
 * microphone session also ends by itself after "vad_eos" ms (something said) or "vad_bos" ms
 * (nothing said), and fails with error 20006 without the RECORD_AUDIO permission. With
 * "audio_source" -1 the speech comes through writeAudio (a recorded file): no audio written
 * means nothing was said, otherwise its text is the same input. Callbacks come on the main thread.
 */
package com.iflytek.cloud;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int SUCCESS = 0;
    private static final int ERROR_NO_SPEECH = 10118;
    private static final int ERROR_NO_RECORD_PERMISSION = 20006;

    private static volatile String speechInput;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private RecognizerListener listener;
    private boolean listening;
    private boolean fromAudio;
    private final Runnable autoStop = this::stopListening;

    private SpeechRecognizer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Sets what the next sessions "hear"; null falls back to wzs.speech.text / WZS_SPEECH_TEXT. */
    public static void setSpeechInput(String text) {
        speechInput = text;
    }

    private static String spokenText() {
        String text = speechInput;
        if (text == null) {
            text = System.getProperty("wzs.speech.text");
        }
        if (text == null) {
            text = System.getenv("WZS_SPEECH_TEXT");
        }
        return text == null ? "" : text.trim();
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (initListener != null) {
            recognizer.handler.post(() -> initListener.onInit(SUCCESS));
        }
        return recognizer;
    }

    /** "params" with a null value clears every parameter; a null value removes one. */
    public synchronized boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public synchronized int startListening(final RecognizerListener recognizerListener) {
        handler.removeCallbacks(autoStop);
        listener = recognizerListener;
        audio.reset();
        fromAudio = "-1".equals(params.get("audio_source"));
        if (!fromAudio && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            listening = false;
            post(l -> l.onError(new SpeechError(ERROR_NO_RECORD_PERMISSION, "没有录音权限")));
            return ERROR_NO_RECORD_PERMISSION;
        }
        listening = true;
        post(RecognizerListener::onBeginOfSpeech);
        if (!fromAudio) {
            final boolean said = !spokenText().isEmpty();
            post(l -> l.onVolumeChanged(said ? 16 : 0, new byte[0]));
            long timeout = said ? millis("vad_eos", 2000) : millis("vad_bos", 5000);
            handler.postDelayed(autoStop, timeout);
        }
        return SUCCESS;
    }

    public synchronized int writeAudio(byte[] data, int offset, int length) {
        if (!listening || !fromAudio) {
            return ERROR_NO_SPEECH;
        }
        audio.write(data, offset, length);
        return SUCCESS;
    }

    public synchronized void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        handler.removeCallbacks(autoStop);
        final String text = fromAudio && audio.size() == 0 ? "" : spokenText();
        post(RecognizerListener::onEndOfSpeech);
        if (text.isEmpty()) {
            post(l -> l.onError(new SpeechError(ERROR_NO_SPEECH, "没有检测到说话")));
        } else {
            final RecognizerResult result = new RecognizerResult(toResultJson(text));
            post(l -> l.onResult(result, true));
        }
    }

    public synchronized boolean isListening() {
        return listening;
    }

    /** Ends the session without any further callback. */
    public synchronized void cancel() {
        listening = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private interface Call {
        void on(RecognizerListener listener);
    }

    private void post(final Call call) {
        final RecognizerListener target = listener;
        if (target != null) {
            handler.post(() -> call.on(target));
        }
    }

    private long millis(String key, long fallback) {
        try {
            return Long.parseLong(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String toResultJson(String text) {
        try {
            JSONObject word = new JSONObject().put("w", text);
            JSONObject item = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(item)).put("ls", true).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
