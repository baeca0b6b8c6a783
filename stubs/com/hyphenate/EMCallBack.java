// Stand-in for the Hyphenate IM SDK 3.x callback EMCallBack (answers of the in-process IM service).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
