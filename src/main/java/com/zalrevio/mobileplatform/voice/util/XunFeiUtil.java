/*
 * Holds one lazily built SpeechRecognizer, created with the application context from
 * MySoftDataManager, and exposes it through static methods. Callers set parameters with
 * setDefaultParam or setParam, may install a listener, then start and stop listening. decodeResult
 * turns a JSON result into plain text. If no listener was set, or after reset, startListening uses
 * a listener whose callbacks do nothing.
 */
package com.zalrevio.mobileplatform.voice.util;

import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XunFeiUtil {
    private static XunFeiUtil instance;

    private SpeechRecognizer    speechRecognizer;

    private RecognizerListener  recognizerListener;

    private static String mEngineType = "cloud";

    /**
     * The recognizer is created here, and the init code passed to onInit is only logged.
     */
    public XunFeiUtil() {
        speechRecognizer = SpeechRecognizer.createRecognizer(MySoftDataManager.getInstance().getContext(), new InitListener() {

            @Override
            public void onInit(int i) {
                LogUtil.i(getClass(), "onInit:" + i) ;
            }
        });
    }

    /**
     * Does nothing if the recognizer was not created. It first sets "params" to null, then sets
     * the cloud engine, JSON results, 10000 for both vad_bos and vad_eos, and asr_ptt 1.
     */
    public static void setDefaultParam() {
        if (getInstance().speechRecognizer != null) {
            getInstance().speechRecognizer.setParameter("params", null);

            getInstance().speechRecognizer.setParameter("engine_type", mEngineType);
            getInstance().speechRecognizer.setParameter("result_type", "json");
            getInstance().speechRecognizer.setParameter("vad_bos", "10000");

            //有效的结束语义检测
            getInstance().speechRecognizer.setParameter("vad_eos", "10000");
            getInstance().speechRecognizer.setParameter("asr_ptt", "1");
        }
    }

    /**
     * Unlike setDefaultParam, this does not check the recognizer for null.
     */
    public static void setParam(String key, String value) {
        getSpeechRecognizer().setParameter(key, value);
    }

    /**
     * Locking on the class makes concurrent first calls build one instance, and so one recognizer.
     */
    public static XunFeiUtil getInstance() {
        synchronized (XunFeiUtil.class) {
            if (instance == null) {
                instance = new XunFeiUtil();
            }
            return instance;
        }
    }

    public static SpeechRecognizer getSpeechRecognizer() {
        return getInstance().speechRecognizer;
    }

    /**
     * Creates and keeps the default listener the first time none is set.
     */
    public static RecognizerListener getRecognizerListener() {
        if (getInstance().recognizerListener == null) {
            getInstance().recognizerListener = defaultRecognizerListener();
        }

        return getInstance().recognizerListener;
    }

    /**
     * The recognizer receives a listener only in startListening, so a new one takes effect from
     * the next start.
     */
    public static void setRecognizerListener(RecognizerListener recognizerListener) {
        getInstance().recognizerListener = recognizerListener;
    }

    private static RecognizerListener defaultRecognizerListener() {
        return new RecognizerListener() {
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
            public void onResult(final RecognizerResult recognizerResult, boolean b) {

            }

            @Override
            public void onError(SpeechError speechError) {

            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        };
    }

    /**
     * A start while a session is running is ignored rather than restarting it.
     */
    public static void startListening() {
        if (!isListening()) {
            getSpeechRecognizer().startListening(getRecognizerListener());
        }
    }

    public static void stopListening() {
        if (isListening()) {
            getSpeechRecognizer().stopListening();
        }
    }

    public static boolean isListening() {
        return getSpeechRecognizer().isListening();
    }

    /**
     * A null result gives "".
     */
    public static String decodeResult(RecognizerResult recognizerResult) {
        return recognizerResult != null ? parseIatResult(recognizerResult.getResultString()) : "";
    }

    /**
     * Joins the first candidate "w" of each "cw" entry in "ws": ws
     * [{cw:[{w:"a"},{w:"b"}]},{cw:[{w:"c"}]}] gives "ac". On malformed JSON the stack trace is
     * printed and the text collected so far is returned.
     */
    private static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items =  words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Only the listener is cleared, so the next start uses a fresh default; the recognizer and its
     * parameters stay.
     */
    public static void reset() {
        getInstance().recognizerListener = null;
    }
}
