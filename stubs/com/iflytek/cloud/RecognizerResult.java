/* Stand-in for iFlytek MSC's RecognizerResult: the recognized text as the SDK's JSON (see SpeechRecognizer). */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
