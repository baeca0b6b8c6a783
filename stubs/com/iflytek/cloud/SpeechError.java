/* Stand-in for iFlytek MSC's SpeechError (see SpeechRecognizer). */
package com.iflytek.cloud;

/**
 * A plain object here; the SDK's SpeechError extends Exception.
 */
public class SpeechError {
    private final int errorCode;
    private final String errorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return "SpeechError " + errorCode + ": " + errorDescription;
    }
}
