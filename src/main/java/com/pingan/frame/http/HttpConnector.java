/*
 * Queues HTTP requests by type and hands them to a pool of worker HttpThreads for each type: type
 * 1 gets at most one thread, and types 2 and 3 get at most three each. sendHttpRequest rejects
 * incomplete requests, merges a request into an equal one that is already queued or running, and
 * puts type 1 at the head of the queue and other types at the tail. It then wakes an idle worker
 * of that type or starts a new one. Workers use their type's listener to take the first matching
 * pending request, which moves it into the in-progress vector, to report completion, and to block
 * when idle. Both vectors are guarded by the static lock object.
 */
package com.pingan.frame.http;

import com.pingan.frame.http.listener.HttpSimpleListener;
import com.pingan.frame.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HttpConnector {
	private static final String TAG = "HttpConnector";
	// 同时开启线程数量
	private static final int MAX_THREAD_ACTION = 1;
	/**
	 * Caps on the threads requestThread creates for types 2 and 3; once a cap is reached, new
	 * requests wait in the queue until a running thread asks for more work.
	 */
	private static final int MAX_THREAD_DOWN = 3;
	private static final int MAX_THREAD_UPLOAD = 3;
	/**
	 * Listener for type-1 worker threads. The three listeners differ only in the type they pick
	 * and the monitor they wait on, and requestThread matches a thread to its type by comparing
	 * this reference.
	 */
	private HttpThreadListener mHttpThreadAction = new HttpThreadListener() {

		@Override
		public HttpRequest getHttpRequest() {

			// Takes the first type-1 request in queue order. Because type 1 is inserted at index
			// 0, the newest action request is served first. Moving it into mRequestQueueCurr under
			// the same lock keeps it visible to duplicate detection while it runs. Returns null
			// when no type-1 request is pending.
			synchronized (object) {
				HttpRequest request = null;
				if (mRequestQueue.size() > 0) {
					for (HttpRequest tmp : mRequestQueue) {
						if (tmp.getRequestType() == 1) {
							request = tmp;
							break;
						}
					}

					if (request != null) {
						mRequestQueue.remove(request);
						mRequestQueueCurr.add(request);
					}
				}

				return request;
			}

		}

		@Override
		public void finishHttpRequest(HttpRequest request) {
			synchronized (object) {
				AppLog.w(TAG, "httpFrame finishHttpRequest 当前正在处理的任务总共有" + mRequestQueueCurr.size());
				// Once it is removed here, a later equal request is queued anew instead of being
				// attached to this one.
				mRequestQueueCurr.remove(request);
				AppLog.w(TAG, "httpFrame finishHttpRequest 处理完此任务还剩下" + mRequestQueueCurr.size());
			}
		}

		@Override
		public void requestWait(HttpThread thread) {
			// Waits on the listener itself, the same monitor that requestThread notifies. An
			// interrupt is only printed, and the method returns as if the thread had been woken.
			synchronized (mHttpThreadAction) {
				try {
					AppLog.i(TAG, "httpFrame Thread : " + thread.getName() + " 正在等待中...");
					mHttpThreadAction.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Same protocol as mHttpThreadAction, but it picks type-2 requests and waits on its own
	 * monitor.
	 */
	private HttpThreadListener mHttpThreadDown = new HttpThreadListener() {

		@Override
		public HttpRequest getHttpRequest() {
			synchronized (object) {
				HttpRequest request = null;
				if (mRequestQueue.size() > 0) {
					for (HttpRequest tmp : mRequestQueue) {
						if (tmp.getRequestType() == 2) {
							request = tmp;
							break;
						}
					}

					if (request != null) {
						mRequestQueue.remove(request);
						mRequestQueueCurr.add(request);
					}
				}
				return request;
			}
		}

		@Override
		public void finishHttpRequest(HttpRequest request) {
			synchronized (object) {
				mRequestQueueCurr.remove(request);
			}
		}

		@Override
		public void requestWait(HttpThread thread) {
			synchronized (mHttpThreadDown) {
				try {
					AppLog.i(TAG, "httpFrame Thread : " + thread.getName() + " 正在等待中...");
					mHttpThreadDown.wait();
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Same protocol as mHttpThreadAction, but it picks type-3 requests and waits on its own
	 * monitor.
	 */
	private HttpThreadListener mHttpThreadUpload = new HttpThreadListener() {

		@Override
		public HttpRequest getHttpRequest() {

			synchronized (object) {
				HttpRequest request = null;
				if (mRequestQueue.size() > 0) {
					for (HttpRequest tmp : mRequestQueue) {

						if (tmp.getRequestType() == 3) {
							request = tmp;
							break;
						}
					}

					if (request != null) {
						mRequestQueue.remove(request);
						mRequestQueueCurr.add(request);
					}
				}
				return request;
			}

		}

		@Override
		public void finishHttpRequest(HttpRequest request) {
			synchronized (object) {
				mRequestQueueCurr.remove(request);
			}
		}

		@Override
		public void requestWait(HttpThread thread) {
			synchronized (mHttpThreadUpload) {
				try {
					AppLog.i(TAG, "httpFrame Thread : " + thread.getName() + " 正在等待中...");
					mHttpThreadUpload.wait();
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}

	};
	/**
	 * Static lock that guards both request vectors in getHttpRequest, finishHttpRequest and
	 * handleHttpRequest.
	 */
	private static Object object = new Object();
	// 消息队列
	private Vector<HttpRequest> mRequestQueue = new Vector<HttpRequest>();
	// 消息当前队列
	private Vector<HttpRequest> mRequestQueueCurr = new Vector<HttpRequest>();

	// warning:需要释放线程列表

	private ArrayList<HttpThread> mThreadList = new ArrayList<HttpThread>();

	/**
	 * Shared connector. init replaces it, and sendHttpRequest creates one with a null filter
	 * listener if none exists yet.
	 */
	private static HttpConnector instance;
	private HttpSimpleListener mFilterListener;

	private HttpConnector(HttpSimpleListener listener) {
		this.mFilterListener = listener;
	}

	public static HttpSimpleListener getHttpFilterListener() {
		if (instance != null)
			return instance.mFilterListener;
		else
			return null;
	}

	/**
	 * Replaces any existing instance, so its queues and thread list are no longer reached by the
	 * static methods.
	 */
	public static void init(HttpSimpleListener listener) {
		instance = new HttpConnector(listener);
	}

	/****
	 * 发送新的Http 请求
	 * 
	 ***/
	public static void sendHttpRequest(HttpRequest httpRequest) {

		AppLog.w(TAG, "httpFrame sendHttpRequest  新建一个任务 ");
		// A null or incomplete request is never queued. A non-null one gets an error response with
		// code 5 through HttpThread.postHttpFinish, and if that throws HttpOperateException, a
		// RuntimeException is raised instead.
		if (httpRequest != null && httpRequest.isComplete() == true) {

		} else {
			try {
				if (httpRequest != null)
					HttpThread.postHttpFinish(httpRequest,
							httpRequest.createErrorResponse(5, httpRequest));
			} catch (HttpOperateException e) {
				e.printStackTrace();
				throw new RuntimeException("程序崩溃");// 检测异常请求
			}
			return;
		}
		if (instance == null) {
			instance = new HttpConnector(null);
		}
		// 对不同请求同步
		instance.sendSynHttpRequest(httpRequest);

	}

	/**
	 * Holds the monitor of the type's listener while enqueuing and waking a worker, so the notify
	 * in requestThread runs with that monitor held. Types other than 1, 2 and 3 are logged and
	 * dropped without any response.
	 */
	private void sendSynHttpRequest(HttpRequest httpRequest) {
		if (httpRequest.getRequestType() == 1) {

			synchronized (mHttpThreadAction) {
				if (instance.handleHttpRequest(httpRequest))
					instance.requestThread(httpRequest.getRequestType());
			}
		} else if (httpRequest.getRequestType() == 2) {
			synchronized (mHttpThreadDown) {

				if (instance.handleHttpRequest(httpRequest))
					instance.requestThread(httpRequest.getRequestType());
			}
		} else if (httpRequest.getRequestType() == 3) {
			synchronized (mHttpThreadUpload) {
				if (instance.handleHttpRequest(httpRequest))
					instance.requestThread(httpRequest.getRequestType());
			}
		} else {
			AppLog.e(TAG, "httpframe 无法识别的getRequestType：" + httpRequest.getRequestType());
		}
	}

	/***
	 * 处理Http 消息
	 **/
	private boolean handleHttpRequest(HttpRequest request) {
		synchronized (object) {
			int type = request.getRequestType();
			// Type 1 goes to the head of the queue and types 2 and 3 go to the tail, both via
			// addHttpRequest. A true result means the request was newly queued and a worker must
			// be found.
			if (type != 1 && type != 2) {
				// 图片快速加载
				if (type == 4) {
					// 先移走排队中的相同的请求
					int size = mRequestQueue.size();
					for (int i = 0; i < size; i++) {
						HttpRequest req = mRequestQueue.get(i);
						if (req.getRequestType() == request.getRequestType()) {
							mRequestQueue.remove(req);
							i--;
							size--;
						}
					}
					// 加入队列
					mRequestQueue.add(request);
					return true;
				} else {
					return addHttpRequest(true, request);
				}
			}
			if (type == 2) {
				return addHttpRequest(true, request);
			}
			return addHttpRequest(false, request); // 动作请求防到对列最前面优先执行
		}
	}

	/****
	 * 添加请求到消息队列
	 ***/
	private boolean addHttpRequest(boolean last, HttpRequest request) {
		// Collects the requests equal to this one, by equals, from both the pending and the
		// in-progress vectors.
		List<HttpRequest> listRepeat = getAllSameRequestList(request);
		// If any equal request reports this one as a repeat, the new request is dropped without
		// being attached to anything.
		if (isRepeatRequest(listRepeat, request)) {
			AppLog.w(TAG, "httpFrame isRepeatRequest  存在重复请求  " + request.getClass().getSimpleName());
			return false;
		}

		// Otherwise the new request is attached to each equal request through addSameRequest and
		// is not queued itself, so one transfer answers all of them; returning false keeps a
		// worker from being woken.
		if (listRepeat != null && listRepeat.size() > 0) {
			AppLog.w(TAG, "httpFrame 出现相同请求  进行累加监听");
			// 将此件加入重复队列，任务执行完成后，同时向队列发送执行结果
			for (int i = 0; i < listRepeat.size(); i++) {
				HttpRequest repeatRequest = listRepeat.get(i);
				repeatRequest.addSameRequest(request);
			}

			if (listRepeat.size() > 1) {
				AppLog.e(TAG, "httpFrame 程序出现BUG,为什么出现两个相同请求存在队列中?");
			}
			return false;
		}

		AppLog.i(TAG, "httpFrame 成功添加请求：" + request.getClass().getSimpleName());

		// 加入队列
		if (last) {
			mRequestQueue.add(request); // 其他请求放到最后
		} else {
			mRequestQueue.add(0, request);// 动作请求防到对列最前面优先执行
		}
		return true;

	}

	/**
	 * 查看重复请求
	 * 
	 * @param listRepeat
	 * @param request
	 * @return
	 */
	private boolean isRepeatRequest(List<HttpRequest> listRepeat, HttpRequest request) {
		// Null means no equal request was found. Otherwise each non-null entry decides through its
		// own isRepeatRequest.
		if (listRepeat == null) {
			return false;
		}
		for (int i = 0; i < listRepeat.size(); i++) {
			HttpRequest repeatRequest = listRepeat.get(i);
			if (repeatRequest != null) {
				if (repeatRequest.isRepeatRequest(request)) {
					return true;
				}
			} else {
				AppLog.e(TAG, "httpFrame isRepeatRequest  请求队列中存在为空的请求");
			}
		}
		return false;
	}

	/***
	 * 获取在指定列表中相同的请求
	 ***/
	private List<HttpRequest> getSameRequestListFromList(HttpRequest request, Vector<HttpRequest> vList) {
		// Stays null when nothing matches, which isRepeatRequest treats as no repeat.
		List<HttpRequest> list = null;

		for (int i = 0; i < vList.size(); i++) {
			HttpRequest tmp = vList.get(i);

			if (tmp != null) {
				if (tmp.equals(request)) {
					if (list == null) {
						list = new ArrayList<HttpRequest>();
					}
					list.add(tmp);
				}
			} else {
				AppLog.e(TAG, "httpFrame getSameRequestListFromList  请求队列中存在为空的请求");
			}
		}

		return list;
	}

	/***
	 * 获取在 mRequestQueue 与 mRequestQueueCurr 中相同的请求
	 ***/
	private List<HttpRequest> getAllSameRequestList(HttpRequest request) {

		List<HttpRequest> listFromMain = getSameRequestListFromList(request, mRequestQueue);

		List<HttpRequest> listFromMainCurr = getSameRequestListFromList(request, mRequestQueueCurr);

		// Always returns a non-null list, with pending matches first and in-progress matches after
		// them.
		List<HttpRequest> listTmp = new ArrayList<HttpRequest>();
		if (listFromMain != null && listFromMain.size() > 0) {
			listTmp.addAll(listFromMain);
		}
		if (listFromMainCurr != null && listFromMainCurr.size() > 0) {
			listTmp.addAll(listFromMainCurr);
		}

		if (listTmp.size() > 1) {
			AppLog.e(TAG, "httpFrame getAllSameRequestList  相同的任务出现了" + listTmp.size() + "个    其中正在处理的任务"
					+ listFromMainCurr.size() + "个    等待处理的任务" + listFromMain.size() + "个");
		}

		return listTmp;
	}

	/***
	 * 相同类型请求线程管理， 一个线程操作一个请求，断开后被重用
	 ***/
	private synchronized void requestThread(int nRequestType) {
		// For the given type, if any of its threads is in the WAITING state, one notify on the
		// listener wakes a waiter and no thread is created. Otherwise a new thread is started if
		// fewer than the cap exist. At the cap nothing happens, and the request waits for a busy
		// thread to fetch it.
		if (nRequestType == 1) {
			int nCount = mThreadList.size();

			int nThreadCount = 0;
			for (int i = 0; i < nCount; i++) {
				HttpThread thread = mThreadList.get(i);
				HttpThreadListener listener = thread.getHttpThreadListener();
				if (listener == mHttpThreadAction) {
					// Object.wait without a timeout leaves a thread WAITING, which is how an idle
					// worker sitting in requestWait is recognised.
					if (thread.getState() == Thread.State.WAITING) {

						synchronized (mHttpThreadAction) {
							mHttpThreadAction.notify();
						}
						AppLog.i(TAG, "httpFrame Thread : " + thread.getName() + " 已经唤醒...");
						return;
					} 
					nThreadCount++;
				}
			}

			// Example: with MAX_THREAD_ACTION at 1, the first type-1 request starts a thread.
			// Later type-1 requests only wake that thread or stay queued.
			if (nThreadCount < MAX_THREAD_ACTION) {
				// 动作请求
				HttpThread thread = new HttpThread(mHttpThreadAction);
				thread.start();
				mThreadList.add(thread);
				return;
			}

		} else if (nRequestType == 2) {
			int nCount = mThreadList.size();
			int nThreadCount = 0;
			for (int i = 0; i < nCount; i++) {
				HttpThread thread = mThreadList.get(i);
				HttpThreadListener listener = thread.getHttpThreadListener();
				if (listener == mHttpThreadDown) {
					if (thread.getState() == Thread.State.WAITING) {

						synchronized (mHttpThreadDown) {
							mHttpThreadDown.notify();
						}
						AppLog.i(TAG, "httpFrame Thread : " + thread.getName() + " 已经唤醒...");
						return;
					} 
					nThreadCount++;
				}

			}
			if (nThreadCount < MAX_THREAD_DOWN) {
				// 下载与上传请求
				HttpThread thread = new HttpThread(mHttpThreadDown);
				thread.start();
				mThreadList.add(thread);
				return;
			}

		} else if (nRequestType == 3) {
			int nCount = mThreadList.size();
			int nThreadCount = 0;
			for (int i = 0; i < nCount; i++) {
				HttpThread thread = mThreadList.get(i);
				HttpThreadListener listener = thread.getHttpThreadListener();
				if (listener == mHttpThreadUpload) {
					if (thread.getState() == Thread.State.WAITING) {

						synchronized (mHttpThreadUpload) {
							mHttpThreadUpload.notify();
						}
						AppLog.i(TAG, "httpFrame Thread : " + thread.getName() + " 已经唤醒...");
						return;
					} 
					nThreadCount++;
				}

			}
			if (nThreadCount < MAX_THREAD_UPLOAD) {
				// 下载与上传请求
				HttpThread thread = new HttpThread(mHttpThreadUpload);
				thread.start();
				mThreadList.add(thread);
				return;
			}

		}
		return;
	}

	/**
	 * 清除所有缓存的HTTP请求，此时不可恢复，需重新提交
	 */
	public static void clearRequest() {
		clearRequest(0);
	}

	/**
	 * 清除缓存的HTTP请求（0 为全部，否则只清除该类型），此时不可恢复，需重新提交
	 */
	public static void clearRequest(int requestType) {
		if (instance == null) {
			return;
		}

		// Only pending requests are removed; requests already moved into mRequestQueueCurr keep
		// running.
		if (requestType == 0) {
			instance.mRequestQueue.removeAllElements();
		} else {
			// 遍历删除
			int size = instance.mRequestQueue.size();
			// Removing an element shifts the later ones down, so i and size are decremented to
			// re-examine the same index. Example: for [A(2), B(2), C(1)] with type 2, A is removed
			// at i=0, then B is removed at i=0, and C is kept.
			for (int i = 0; i < size; i++) {
				HttpRequest req = instance.mRequestQueue.get(i);
				if (req.getRequestType() == requestType) {
					instance.mRequestQueue.remove(req);
					i--;
					size--;
				}
			}
		}
	}
}
