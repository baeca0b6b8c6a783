/*
 * Static helpers with no shared state. They join strings into a separator-delimited key, test for
 * blank text, query network and external storage state, and read streams into text or bytes. They
 * also derive a 24-character session key from a nonce and compare objects while tolerating null.
 */
package com.pingan.frame.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * App通用基础工具类
 */
public class Tools {
    public static final String TAG = "Tools";


    /**
     * 构造缓存key字符串
     * 
     * @param string
     * @return
     */
    public static String getKey(String... string) {
        // A null array gives "". The separator goes only between elements, so ("a","b","c") gives
        // "a/b/c" where File.separator is "/". Null elements are appended as "null".
        if(string == null) { return ""; }
        StringBuffer s = new StringBuffer();
        int length = string.length;
        for(int i = 0; i < length; i++) {
            s.append(string[i]);
            if(i == length - 1) {
                break;
            }
            s.append(File.separator);
        }
        return s.toString();
    }

    /**
     * 判断字符串是否为空或者不存在
     * 
     * @param str String
     * @return boolean
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only text and the literal word null after trimming count as empty, so " null
        // " returns true.
        return str == null || "".equals(str.trim()) || "null".equals(str.trim());
    }

    /**
     * 检查网络是否可用
     * 
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) { return false; }
        // This returns true as soon as any network of any type reports CONNECTED.
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if(info != null) {
            for(int i = 0; i < info.length; i++) {
                if(info[i].getState() == NetworkInfo.State.CONNECTED) { return true; }
            }
        }
        return false;
    }


    /**
     * 判断SD卡是否存在
     * 
     * @return SD卡是否存在
     */
    public static boolean avaiableSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 方法描述：inputStream转换为string
     * 
     * @param inputStream
     * @return String
     */
    public static String inputStream2String(InputStream inputStream) throws IOException {
        // readLine drops line terminators, so "a\nb" becomes "ab". The reader decodes with the
        // platform default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            while((line = in.readLine()) != null) {
                builder.append(line);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public static byte[] inputStream2ByteArrary(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        // This copies in 1024-byte chunks until read reports no more data. Unlike
        // inputStream2String, it does not close the stream.
        while((len = inputStream.read(buffer)) > 0) {
            baos.write(buffer, 0, len);
        }
        byte[] byteArray = baos.toByteArray();
        return byteArray;
    }

    /**
     * 方法描述：构建SessionKey
     * 
     * @param nonce
     * @return String
     */
    public static String buildSessionKey(String nonce) {
        // 空串无法通过倍增达到48位
        if(nonce == null || nonce.length() == 0) { return ""; }
        StringBuilder sb = new StringBuilder(nonce);
        // sb.reverse() reverses the builder, not nonce, so "abc" gives "abccba". Doubling then
        // gives lengths 6, 12, 24 and 48.
        String temp = nonce + sb.reverse();
        while(temp.length() < 48) {
            temp += temp;
        }
        StringBuilder nsb = new StringBuilder();
        // This takes the characters at even indexes 0 to 46, always 24 of them. For "abc", each
        // 6-character period contributes "acb", so the key is "acb" repeated 8 times.
        for(int i = 0; i < 48; i += 2) {
            nsb.append(temp.charAt(i));
        }
        return nsb.toString();
    }

    public static boolean equals(Object old,Object newer){
    	// Two nulls are equal and a null old with a non-null newer is not. Otherwise the result is
    	// whatever old.equals(newer) returns.
    	if(null==old&&newer==null){
    		return true;
    	}
    	if(null!=old){
    		return old.equals(newer);
    	}
    	return false;
    }
}
