/* Stand-in for Aliyun OSS's ClientException: a put failed on this side (see OSSClient). */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
