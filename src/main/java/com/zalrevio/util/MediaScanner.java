/*
 * Adds files to the media database. scanFile counts the regular files under the given files and
 * folders, then connects to the scanner. Once connected, the client walks the same trees and
 * requests a scan of each file. Every completed scan decrements the shared counter. At zero the
 * connection closes and the listener is notified. If no files are found, the listener fires at
 * once and no connection is made.
 */
package com.zalrevio.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.zalrevio.common.util.LogUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用于扫描指定目录下的文件或文件夹，增加到媒体数据库中。
 *
 */
public class MediaScanner {

	private static final String TAG = "MediaScanner";

	private MediaScannerConnection mConn = null; // 与媒体扫描服务的连接
	private ScannerClient mClient = null; // 当Media Scanner服务连接到后，允许我们请求执行扫描

	private File[] mFiles;
	private OnScanCompletedListener mListener;

	/**
	 * Shared by scanFile and the scanner callbacks, and never reset between calls. Any count left
	 * over carries into the next scan on the same instance.
	 */
	private AtomicInteger mTotalFileCount = new AtomicInteger(0);

	public MediaScanner(Context context) {

		if (mClient == null) {
			mClient = new ScannerClient();
		}
		if (mConn == null) {
			mConn = new MediaScannerConnection(context, mClient);
		}
	}

	/**
	 * 扫描文件或文件夹，将结果存入媒体数据库中
	 * 
	 * @param files
	 *            文件数组
	 * @param listener
	 *            扫描结果监听器
	 */
	public void scanFile(File[] files, OnScanCompletedListener listener) {
		mListener = listener;
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				calculateCount(files[i]);
			}

			// Folders that contain no regular files count as zero, so the listener fires right
			// away without connecting.
			if (mTotalFileCount.get() <= 0) {
				if (listener != null) {
					listener.onScanCompleted();
				}
			} else {
				mFiles = files;
				mConn.connect();
			}
		} else {
			if (listener != null) {
				listener.onScanCompleted();
			}

		}
		LogUtil.i(TAG, " fileCount=" + mTotalFileCount.get());
	}

	private void calculateCount(File file) {
		if (file.isFile()) {
			mTotalFileCount.incrementAndGet();
		} else {
			File[] childs = file.listFiles();
			if (childs == null) {
				return;
			}
			for (File iterator : childs) {
				calculateCount(iterator);
			}
		}

	}

	/**
	 * 当Scanner完成的回调函数
	 */
	public interface OnScanCompletedListener {
		public void onScanCompleted();
	}

	class ScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

		@Override
		public void onMediaScannerConnected() {
			// 服务已经连接上，可以请求扫描文件或文件夹了。
			LogUtil.i(TAG, "onMediaScannerConnected");
			if (mFiles != null && mFiles.length >= 1) {
				for (int i = 0; i < mFiles.length; i++) {
					scan(mFiles[i]);
				}
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			// 如果扫描完毕，断开连接
			int fileCount = mTotalFileCount.decrementAndGet();
			// For example, with two files the count goes from 2 to 1 to 0. The second callback
			// then disconnects and notifies the listener.
			if (fileCount < 1) {
				mConn.disconnect();
				if (mListener != null) {
					mListener.onScanCompleted();
				}
			}
			LogUtil.i(TAG, "onScanCompleted  path=" + path + " fileCount=" + fileCount);
		}

		/**
		 * Must visit exactly the files that calculateCount counted, or the counter cannot reach
		 * zero. Both methods skip folders whose listFiles returns null.
		 */
		private void scan(File file) {
			if (file.isFile()) {
				LogUtil.i(TAG, "scan " + file.getAbsolutePath());
				mConn.scanFile(file.getAbsolutePath(), null);
			} else {
				File[] childs = file.listFiles();
				if(childs == null){
					return;
				}
				for (File iterator : childs) {
					scan(iterator);
				}
			}
		}

	}
}
