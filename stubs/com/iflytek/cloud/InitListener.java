/* Stand-in for iFlytek MSC's InitListener (see SpeechRecognizer). */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
