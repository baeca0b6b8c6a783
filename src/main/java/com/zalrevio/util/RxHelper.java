/*
 * Supplies a transformer that subscribes upstream on the io scheduler and delivers results on the
 * Android main thread.
 */
package com.zalrevio.util;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava 线程切换
 */
public class RxHelper {

    /**
     * 在 io 线程执行，在主线程接收
     */
    public static <T> ObservableTransformer<T, T> ioToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
