/* Stand-in for Aliyun OSS's ServiceException: the store refused a put (see OSSClient). */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
