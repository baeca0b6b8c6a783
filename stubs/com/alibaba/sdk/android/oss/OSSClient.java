/*
 * Stand-in for the Aliyun OSS client (com.alibaba.sdk.android.oss.OSSClient), a cloud object store.
 * Put objects are kept as files <folder>/<bucket>/<object key>, where the folder is the Java system
 * property wzs.oss.dir, else the environment variable WZS_OSS_DIR, else "oss" in the app's files
 * dir. The endpoint and the credentials are not used. putObject works on the calling thread,
 * asyncPutObject on a worker thread that also calls the callbacks; both report progress to the
 * request's progress callback as the bytes are written. A source that cannot be read or written
 * gives a ClientException; an empty bucket name or a key leaving the bucket a ServiceException.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSClient {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private final File root;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        String dir = System.getProperty("wzs.oss.dir");
        if (TextUtils.isEmpty(dir)) {
            dir = System.getenv("WZS_OSS_DIR");
        }
        root = TextUtils.isEmpty(dir) ? new File(context.getFilesDir(), "oss") : new File(dir);
    }

    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        if (TextUtils.isEmpty(request.getBucketName())) {
            throw new ServiceException("InvalidBucketName: the bucket name is empty");
        }
        File bucket = new File(root, request.getBucketName());
        File target = new File(bucket, TextUtils.isEmpty(request.getObjectKey()) ? "" : request.getObjectKey());
        try {
            if (TextUtils.isEmpty(request.getObjectKey())
                    || !target.getCanonicalPath().startsWith(bucket.getCanonicalPath() + File.separator)) {
                throw new ServiceException("InvalidObjectName: " + request.getObjectKey());
            }
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }

        File part = new File(target.getPath() + ".part");
        try {
            long total;
            InputStream in;
            if (request.getUploadData() != null) {
                total = request.getUploadData().length;
                in = new ByteArrayInputStream(request.getUploadData());
            } else {
                File source = new File(TextUtils.isEmpty(request.getUploadFilePath()) ? "" : request.getUploadFilePath());
                total = source.length();
                in = new FileInputStream(source);
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
            try (InputStream source = in; OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                long written = 0;
                int n;
                while ((n = source.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    if (progress != null) {
                        progress.onProgress(request, written, total);
                    }
                }
            }
            if (!part.renameTo(target) && !(target.delete() && part.renameTo(target))) {
                throw new IOException("cannot write " + target);
            }
        } catch (IOException e) {
            part.delete();
            throw new ClientException(e.getMessage(), e);
        }
        return new PutObjectResult(200);
    }

    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        WORKERS.execute(() -> {
            try {
                PutObjectResult result = putObject(request);
                if (completedCallback != null) {
                    completedCallback.onSuccess(request, result);
                }
            } catch (ClientException e) {
                if (completedCallback != null) {
                    completedCallback.onFailure(request, e, null);
                }
            } catch (ServiceException e) {
                if (completedCallback != null) {
                    completedCallback.onFailure(request, null, e);
                }
            }
        });
    }
}
