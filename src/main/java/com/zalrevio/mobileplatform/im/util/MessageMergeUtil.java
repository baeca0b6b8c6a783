/*
 * Drops out-of-date message refresh signals by keeping, for each data source, the time of the
 * latest update in a lazily created singleton. updateTime stamps the current time for a source.
 * The two send methods then deliver a local broadcast or a Handler message carrying that time and
 * source, but only when the time is not older than the stored one.
 */
package com.zalrevio.mobileplatform.im.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalrevio.mobileplatform.MySoftDataManager;

public class MessageMergeUtil {
    /**
     * The int values are what callers pass as dataSource, and what the broadcast and the message
     * carry.
     */
    public enum DataSource{
        APP(0),IM(1),WORK_GROUP(2);
        private int value=0;
        DataSource(int value){
              this.value=value;
        }
        public int value(){
            return value;
        }
    }
    private static MessageMergeUtil instance;
    /**
     * Latest update time for APP; globalT2 holds the time for IM.
     */
    private long globalT1=0;
    private long globalT2=0;
    public static MessageMergeUtil getInstance(){
        synchronized(MessageMergeUtil.class){
            if(instance==null){
                instance=new MessageMergeUtil();
            }

        }
        return instance;
    }
    public static long getGlobalT1(){
        return MessageMergeUtil.getInstance().globalT1;
    }
    public static void setGlobalT1(long globalT1){
        MessageMergeUtil.getInstance().globalT1=globalT1;
    }
    public static long getGlobalT2(){
        return MessageMergeUtil.getInstance().globalT2;
    }
    public static void setGlobalT2(long globalT2){
        MessageMergeUtil.getInstance().globalT2=globalT2;
    }
    private static void setGlobalT(int dataSource,long time){
         // WORK_GROUP and unknown values have no slot, so nothing is stored for them.
         if(dataSource==DataSource.APP.value()){
            setGlobalT1(time);
        }else if(dataSource==DataSource.IM.value()){
            setGlobalT2(time);
        }
    }
    private static long getGlobalT(int dataSource){
        // Sources without a slot read as 0, so their signals with a non-negative time always pass
        // the check in the send methods.
        long globalT=0;
        if(dataSource==DataSource.APP.value()){
            globalT=getGlobalT1();
        }else if(dataSource==DataSource.IM.value()){
            globalT=getGlobalT2();
        }
        return globalT;
    }
    public static void sendMsgBroadcast(String broadCastAction,int dataSource,long time){
        // Equal times pass. Example: after updateTime(APP) stamped 1000, a call with time 900 is
        // dropped and one with 1000 is sent.
        if(getGlobalT( dataSource)<=time) {
            Intent intent = new Intent(broadCastAction);
            intent.putExtra("time", time);
            intent.putExtra("dataSource",dataSource);
            LocalBroadcastManager.getInstance(MySoftDataManager.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    public static void sendMsgHandlerMessage( Handler handler,int msgWhat,int dataSource,long time){
        // Same time check as the broadcast; a null handler sends nothing.
        if(handler!=null&&getGlobalT( dataSource)<=time) {
            Message msg = handler.obtainMessage();
            msg.what =msgWhat;
            Bundle args=new Bundle();
            args.putLong("time", time);
            args.putInt("dataSource",dataSource);
            msg.setData(args);
            handler.sendMessage(msg);
        }
    }

    public static long  updateTime(int dataSource){
        long time=System.currentTimeMillis();
        setGlobalT( dataSource, time);

        return time;
    }




}
