/*
 * Compresses and decompresses whole byte arrays in memory through a JZlib ZStream, moving input
 * and output one byte per deflate or inflate call. Each method sets up the stream and loops until
 * the input is used up or its fixed output buffer bound is reached. It then finishes the stream
 * and copies just the written bytes into an exactly sized result. Any JZlib return code other than
 * Z_OK, apart from the Z_STREAM_END that is tested first, goes through the shared checker and
 * becomes an exception.
 */
package com.pingan.frame.util;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

/**
 * 实现jzlib功能（deflate & inflate ）
 */
public class JZlibUtil {
   private static final String TAG = "JZlibUtil";
    /**
     * jzlibUtils压缩
     * @param data                   byte[]
     * @param compressLevel          int 用户定义压缩级别
     * @param compressBufferSize     int 缓存区
     * @return compressed data    byte[]
     * @throws Exception
     */
    public static byte[] compressfile(byte[] data,int compressLevel, int compressBufferSize) throws Exception{
        // 压缩
        int err;
        // 定义压缩后的长度
        byte[] cmpr = new byte[compressBufferSize];
        ZStream c_stream = new ZStream();
        // 压缩级别
        err = c_stream.deflateInit(compressLevel);
        CHECK_ERR(c_stream, err, "deflateInit");
        c_stream.next_in = data;
        c_stream.next_in_index = 0;
        c_stream.next_out = cmpr;
        c_stream.next_out_index = 0;
        // With avail_in and avail_out set to 1, each deflate call reads at most one byte and
        // writes at most one. The loop stops when all input is read or the output reaches
        // compressBufferSize.
        while (c_stream.total_in != data.length && c_stream.total_out < compressBufferSize) {
            c_stream.avail_out = 1;
            c_stream.avail_in = 1;// force small buffers
            err = c_stream.deflate(JZlib.Z_NO_FLUSH);
            CHECK_ERR(c_stream, err, "deflate");
        }
        // Z_FINISH flushes the remaining compressed bytes and the stream trailer one byte at a
        // time. The size test runs before each call, so with a 64-byte buffer, needing a 65th byte
        // throws instead of writing past cmpr.
        for (;;) {
            if (c_stream.total_out >= compressBufferSize) {
                throw new Exception("压缩失败compressfile is error  compressBufferSize is too small");
            }
            c_stream.avail_out = 1;
            err = c_stream.deflate(JZlib.Z_FINISH);
            // Z_STREAM_END means success but is not Z_OK, so it must be tested before CHECK_ERR,
            // or a normal finish would throw.
            if (err == JZlib.Z_STREAM_END)
            {
                break;
            }   
            CHECK_ERR(c_stream, err, "deflate");
        }
        err = c_stream.deflateEnd();
        CHECK_ERR(c_stream, err, "deflateEnd");
        //size is final
        int comprlen = (int) c_stream.total_out;
        byte[] temp = new byte[comprlen];
        System.arraycopy(cmpr, 0, temp, 0, comprlen);
        return temp;
    }
    /** 
    * @Description :安卓解压缩方法
    * @param :data            压缩的文件
    * @param :maxDecompressedLength   解压时的最大缓存
    * @return  decompr            解压后的文件
    */ 
    public static byte[] uncompressfile(byte[] data, int maxDecompressedLength)
            throws Exception{
        // The spare byte lets oversized output be detected rather than cut off silently. With a
        // limit of 100, a 101st output byte makes total_out 101, which ends the loop and triggers
        // the exception below.
        byte[] decompr =  new byte[maxDecompressedLength + 1];
        // 解压缩
        int errini;
        ZStream d_stream = new ZStream();
        errini = d_stream.inflateInit();
        CHECK_ERR(d_stream, errini, "inflateInit");
        d_stream.next_in = data;
        d_stream.next_in_index = 0;
        d_stream.next_out = decompr;
        d_stream.next_out_index = 0;
        while (d_stream.total_out <= maxDecompressedLength
                && d_stream.total_in < data.length) {
            d_stream.avail_out = 1;
            d_stream.avail_in = 1;
            errini = d_stream.inflate(JZlib.Z_NO_FLUSH);
            if (errini == JZlib.Z_STREAM_END) {
                break;
            }
            CHECK_ERR(d_stream, errini, "inflate");
        }
        // This fails on truncated input, where the data ran out before the stream end, and on
        // output over the limit. For empty data the loop never runs and errini still holds
        // inflateInit's Z_OK, so it also throws.
        if (errini != JZlib.Z_STREAM_END || d_stream.total_out > maxDecompressedLength) {
            throw new Exception("解压失败uncompressfile is error  data is incomplete or exceeds maxDecompressedLength");
        }
        errini = d_stream.inflateEnd();
        CHECK_ERR(d_stream, errini, "inflateEnd");
        int destlen = (int) d_stream.total_out;
        byte[] temp = new byte[destlen];
        System.arraycopy(decompr, 0, temp, 0, destlen);
        return temp;
    } 
    /** 
    * @Description :错误检测
    */ 
    static boolean CHECK_ERR(ZStream z, int err, String msg) throws Exception {
        if (err != JZlib.Z_OK) {
            throw new Exception("解压失败uncompressfile is error  err = " + err);
        }
        return false;
    } 
}
