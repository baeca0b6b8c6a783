/* Stand-in for Aliyun OSS's OSSCredentialProvider; the local store (OSSClient) checks no credentials. */
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
