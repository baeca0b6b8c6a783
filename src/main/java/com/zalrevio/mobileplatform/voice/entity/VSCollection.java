/*
 * Process-wide holder for the current voice-search state: local contacts, server contacts, app and
 * message results, segmentation output, extracted names, ungrouped items and the final groups. A
 * single lazily created instance sits behind static accessors. Each accessor recreates its list if
 * it is null and returns the live list, so callers fill and read the shared lists directly. reset
 * clears them in place, so any list reference held elsewhere becomes empty too.
 */
package com.zalrevio.mobileplatform.voice.entity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 语音搜索集合
 */

public class VSCollection {
    /**
     * Created on the first static accessor call and kept for the life of the process.
     */
    private static VSCollection instance;
    private ArrayList<VSBase> localContact;//本地通讯录
    /**
     * Nested lists, so results can be kept as several sublists.
     */
    private ArrayList<ArrayList<VSBase>> serverContact;//通讯录
    private ArrayList<ArrayList<VSBase>> appResult;//应用
    private ArrayList<VSBase> msgResult;//消息
    /**
     * Null until setFenCiObj is called; after reset it holds an empty JSONObject.
     */
    private JSONObject fenCiObj;//分词结果
    private ArrayList<String> fenCiPer;//分词后的姓名
    /**
     * Items shown without a group title.
     */
    private ArrayList<VSBase> singeGroup;//不显示组title
    private ArrayList<VSGroup> vsGroup;

    private VSCollection() {
        localContact = new ArrayList<>();
        serverContact = new ArrayList<>();
        appResult = new ArrayList<>();
        msgResult = new ArrayList<>();
        fenCiPer = new ArrayList<>();
        singeGroup = new ArrayList<>();
        vsGroup = new ArrayList<>();
    }

    private static VSCollection getInstance() {
        // Creation is synchronized on the class, so concurrent first calls still produce one
        // instance.
        synchronized (VSCollection.class) {
            if( instance == null) {
                instance = new VSCollection();
            }
            return instance;
        }
    }

    public static ArrayList<VSBase> getLocalContact() {
        // The constructor already creates this list, so the null check only guards against a later
        // null.
        if(VSCollection.getInstance().localContact == null) {
             VSCollection.getInstance().localContact = new ArrayList<>();
        }

        return VSCollection.getInstance().localContact;
    }

    public static ArrayList<ArrayList<VSBase>> getServerContact() {
        if(VSCollection.getInstance().serverContact == null) {
              VSCollection.getInstance().serverContact = new ArrayList<>();
        }

        return VSCollection.getInstance().serverContact;

    }

    public static ArrayList<ArrayList<VSBase>> getAppResult() {
        if(VSCollection.getInstance().appResult == null) {
             VSCollection.getInstance().appResult = new ArrayList<>();
        }

        return VSCollection.getInstance().appResult;
    }

    public static ArrayList<VSBase> getMsgResult() {
        if(VSCollection.getInstance().msgResult == null) {
              VSCollection.getInstance().msgResult = new ArrayList<>();
        }

        return VSCollection.getInstance().msgResult;
    }

    public static ArrayList<VSBase> getSingeGroup() {
        if(VSCollection.getInstance().singeGroup == null) {
            VSCollection.getInstance().singeGroup = new ArrayList<VSBase>();
        }
        return VSCollection.getInstance().singeGroup;
    }

    public static void setFenCiObj(JSONObject fenCiObj) {
        // A null argument is stored as a new empty JSONObject, so the field is never null after
        // this call.
        if(fenCiObj == null) {
            fenCiObj = new JSONObject();
        }

        VSCollection.getInstance().fenCiObj = fenCiObj;
    }

    public static ArrayList<String> getFenCiPer() {
        if(VSCollection.getInstance().fenCiPer == null) {
            VSCollection.getInstance().fenCiPer = new ArrayList<>();
        }
        return VSCollection.getInstance().fenCiPer;
    }

    public static ArrayList<VSGroup> getVsGroup() {
        if(VSCollection.getInstance().vsGroup == null) {
            VSCollection.getInstance().vsGroup = new ArrayList<>();
        }

        return VSCollection.getInstance().vsGroup;
    }

    public static void reset() {
        // Lists are cleared rather than replaced, which keeps references obtained earlier valid
        // but empty.
        VSCollection.getLocalContact().clear();
        VSCollection.getServerContact().clear();
        VSCollection.getAppResult().clear();
        VSCollection.getMsgResult().clear();
        setFenCiObj(null);
        VSCollection.getFenCiPer().clear();
        VSCollection.getSingeGroup().clear();
        VSCollection.getVsGroup().clear();
    }
}
