// Stand-in for BitmapFun's PAImageFetcher (com.android.bitmapfun, a sample-code module no registry
// serves): fetches images from http(s) URLs into a disk cache (the app's cache dir), or reads file
// paths and content URIs, and decodes them scaled down towards the requested size.
package com.android.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PAImageFetcher extends ImageWorker {

    private static PAImageFetcher sInstance;

    private PAImageFetcher() {
    }

    public static synchronized PAImageFetcher getInstance() {
        if (sInstance == null) {
            sInstance = new PAImageFetcher();
        }
        return sInstance;
    }

    @Override
    protected Bitmap processBitmap(Context context, LoadImage data, ProgressListener progress) {
        String url = data.getUrl();
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                File file = download(context, url, progress);
                return file == null ? null : decode(context, Uri.fromFile(file), data);
            }
            Uri uri = url.startsWith("file://") || url.startsWith("content://") ? Uri.parse(url) : Uri.fromFile(new File(url));
            return decode(context, uri, data);
        } catch (IOException e) {
            return null;
        }
    }

    private File download(Context context, String url, ProgressListener progress) throws IOException {
        File dir = new File(context.getCacheDir(), "bitmapfun");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, hash(url));
        if (file.exists()) {
            return file;
        }
        File part = new File(dir, file.getName() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            long loaded = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                loaded += n;
                progress.onProgress(loaded);
            }
        } finally {
            connection.disconnect();
        }
        return part.renameTo(file) ? file : null;
    }

    private Bitmap decode(Context context, Uri uri, LoadImage data) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        if (data.getWidth() > 0 && data.getHeight() > 0) {
            while (options.outWidth / (sample * 2) >= data.getWidth() && options.outHeight / (sample * 2) >= data.getHeight()) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }
}
