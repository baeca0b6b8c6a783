/*
 * Loads image files from disk and shrinks them toward a target size. It can turn them upright from
 * their EXIF orientation and re-encode them as JPEG bytes under a kilobyte budget, optionally as
 * Base64; it also grabs a video frame and writes bitmaps as PNG files. The usual path is
 * readPictureDegree and getZoomImage (which asks setBitmapOption for decode options), then
 * rotateBitmap, then compressStream, then toByteArray or Base64. The static methods share no
 * mutable state; the screen size from DensityUtils is the default decode target. rotateBitmap and
 * getZoomImageByMatrix with recycled set recycle their input, so callers must use only the
 * returned bitmap.
 */
package com.zalrevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrevio.common.util.DensityUtils;
import com.zalrevio.common.util.LogUtil;
import com.zalrevio.common.util.StringUtils;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片类
 *
 */
public class PictureUtil {
    private static final String TAG = "PictureUtil";

    /**
     * 用指定的角度旋转Bitmap
     *
     * @param bitmap 需要旋转的bitmap
     * @param degree 指定的角度
     * @return 新的bitmap
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Stays null if createBitmap throws; in that case null is returned and the input is not
        // recycled.
        Bitmap resizedBitmap = null;
        if (degree != 0 && null != bitmap) {

            Matrix matrix = new Matrix();

            // createBitmap sizes the new bitmap to the rotated bounds, so a 400x300 bitmap turned
            // by 90 comes back 300x400.
            matrix.postRotate(degree);
            try {
                // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The input is freed only after the rotated copy exists. For degree 0 the same,
                // unrecycled object is returned instead.
                if (bitmap != null)
                    bitmap.recycle();
            } catch (Exception e) {

            }
            return resizedBitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * 获取并返回压缩后的字节流
     *
     * @param imgPath 图片路径
     * @param maxSize 图片最大的存储大小,单位:K
     * @return 图片压缩后的字节流
     */
    public static byte[] compressBitmap(String imgPath, int maxSize) {
        ByteArrayOutputStream output = null;
        try {
            if (!TextUtils.isEmpty(imgPath)) {
                // The orientation is read before decoding because decoded pixels ignore the EXIF
                // tag.
                int degree = readPictureDegree(imgPath);
                Bitmap bitmap = rotateBitmap(getZoomImage(imgPath), degree);
                if (null != bitmap) {
                    // maxSize is in kilobytes. Any throwable from the steps in this try leaves
                    // output null.
                    output = compressStream(bitmap, maxSize);
                }
                // The rotated bitmap is no longer needed once its JPEG bytes are in output.
                if (null != bitmap)
                    bitmap.recycle();
            }
        } catch (Throwable e) {
        }
        byte[] data;
        if (null != output) {
            data = output.toByteArray();
        } else {
            // An empty array rather than null, so bitmapToString encodes it to an empty string.
            data = new ByteArrayOutputStream().toByteArray();
        }
        return data;
    }

    /**
     * 将图片转换成Base64编码的字符串
     *
     * @param imgPath 图片路径
     * @param maxSize 图片最大的存储大小，单位：K
     * @return Base64
     */
    public static String bitmapToString(String imgPath, int maxSize) {
        StringBuilder builder = new StringBuilder();
        try {
            byte[] bytes = compressBitmap(imgPath, maxSize);
            // NO_WRAP keeps the whole Base64 text on one line, with no line breaks.
            builder.append(Base64.encodeToString(bytes, Base64.NO_WRAP));
        } catch (Throwable e) {
        }
        return builder.toString();
    }

    /**
     * 将图片转换成Base64编码的字符串
     *
     * @param imgPath   图片路径
     * @param maxWidth  宽度需要指定，单位：像素
     * @param maxHeight 高度需要指定，单位：像素
     * @return Base64
     */
    public static String bitmapToString(String imgPath, int maxWidth, int maxHeight) {
        // Returns null for an empty path, while the other overload returns an empty string.
        if (TextUtils.isEmpty(imgPath)) {
            return null;
        }
        ByteArrayOutputStream byteStream = null;
        int degree = readPictureDegree(imgPath);
        Bitmap originBitmap = getZoomImage(imgPath, maxWidth, maxHeight);
        Bitmap bitmap = rotateBitmap(originBitmap, degree);
        StringBuilder builder = new StringBuilder();
        if (null != bitmap) {
            // The budget here is fixed at 200 K. The width and height only steer the decode sample
            // size.
            byteStream = compressStream(bitmap, 200);
            // compressStream returns null when it catches an exception; empty bytes then encode to
            // an empty string.
            byte[] bytes = null != byteStream ? byteStream.toByteArray() : new byte[0];
            builder.append(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        if (null != bitmap)
            bitmap.recycle();
        return builder.toString();
    }

    /**
     * 识别图片的原始高宽和最后需要显示的大小
     *
     * @param origWidth  原始图片宽度
     * @param origHeight 原始图片高度
     * @param width      图片控件最大宽度
     * @param height     图片控件最大高度
     * @return ImageSize
     */
    public static ImageSize computeImageSize(int origWidth, int origHeight, int width, int height) {
        // Zeros are clamped to 1 so that the ratios below never divide by zero.
        width = (width == 0 ? 1 : width);
        height = (height == 0 ? 1 : height);
        origWidth = (origWidth == 0 ? 1 : origWidth);
        origHeight = (origHeight == 0 ? 1 : origHeight);

        ImageSize imageSize = new ImageSize(origWidth, origHeight);

        // Sizes are only reduced; an image already inside the box keeps its original size.
        if (origHeight > height || origWidth > width) {
            float heightRatio = (float) origHeight / height;
            float widthRatio = (float) origWidth / width;
            // The larger ratio makes both sides fit while keeping the aspect. Example: 4000x3000
            // into 1080x1920 gives ratios 3.70 and 1.56, so ratio 3.70, and rounding gives
            // 1080x810.
            float ratio = heightRatio > widthRatio ? heightRatio : widthRatio;
            int newWidth = (int) ((float) origWidth / ratio + 0.5f);
            int newHeight = (int) ((float) origHeight / ratio + 0.5f);
            imageSize = new ImageSize(newWidth, newHeight);
        }
        return imageSize;
    }

    /**
     * Decodes only the header of the file to learn its size, then returns options for a full
     * decode at a reduced sample size.
     */
    private static BitmapFactory.Options setBitmapOption(String file, int width, int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled.
        BitmapFactory.decodeFile(file, opt);

        int origWidth = opt.outWidth;
        int origHeight = opt.outHeight;

        opt.inDither = false;
        // RGB_565 uses two bytes per pixel and drops alpha, halving memory against ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        LogUtil.i(TAG, "原始信息  " + StringUtils.formatKeyValue("origWidth", "" + origWidth) + StringUtils
                .formatKeyValue("origHeight", "" + origHeight));
        LogUtil.i(TAG, "目标信息  " + StringUtils.formatKeyValue("outWidth", "" + width) + StringUtils
                .formatKeyValue("outHeight", "" + height));

        opt.inSampleSize = 1;
        int inSampleSize = 1;

        if (origWidth != 0 && origHeight != 0 && width != 0 && height != 0) {

            // The larger ratio is rounded to the nearest integer. Example: 4000x3000 toward
            // 1080x1920 gives max(3.70, 1.56) + 0.5, truncated to 4. The decoder may round this
            // down to a power of two.
            inSampleSize = (int) (Math.max((float) origWidth / width, (float) origHeight / height) + 0.5f);
            // Ratios below 0.5 truncate to 0. Clamping to 1 means the decode never upscales.
            inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
            opt.inSampleSize = inSampleSize;
        }
        LogUtil.i(TAG, StringUtils.formatKeyValue("inSampleSize", "" + opt.inSampleSize));
        // Must be reset, or the following decode would again return no pixels.
        opt.inJustDecodeBounds = false;
        return opt;
    }

    /**
     * 获取并返回压缩后的图片
     *
     * @param imgInPath 图片路径
     * @param width     图片控件最大宽度
     * @param height    图片控件最大高度
     * @return 压缩后的Bitmap
     */
    public static Bitmap getZoomImage(String imgInPath, int width, int height) {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(imgInPath);
            BitmapFactory.Options opt = null;
            bis = new BufferedInputStream(fis);
            // The options come from a separate decodeFile of the same path, while the pixels come
            // from the stream opened above.
            opt = setBitmapOption(imgInPath, width, height);
            bitmap = BitmapFactory.decodeStream(bis, null, opt);
        } catch (Exception e) {
            LogUtil.i(TAG, e);
            // Any failure to open or decode gives null. decodeStream itself also returns null for
            // data that is not an image.
            return null;
        }
        finally {
            try {
                bis.close();
                fis.close();
            } catch (Exception e1) {
                LogUtil.i(TAG, e1);
            }
        }
        return bitmap;
    }

    /**
     * 不裁减图片，只按比例缩放
     *
     * @param mBitmap 需要压缩得bitmap
     * @param maxW    最大宽度
     * @param maxH    最大高度
     * @return 压缩后的bitmap
     */
    public static Bitmap getZoomImageByMatrix(Bitmap mBitmap, int maxW, int maxH, boolean recycled) {
        Matrix m = new Matrix();
        float w = 0;
        if (mBitmap != null && maxW > 0 && maxH > 0) {
            try {
                int mWidth = mBitmap.getWidth();
                float sy = (float) maxH / mBitmap.getHeight();
                float sx = (float) maxW / mWidth;
                // The smaller scale fits both sides and keeps the aspect. Example: 1000x500 into
                // 400x400 gives sx 0.4 and sy 0.8, so w is 0.4 and the result is 400x200. A bitmap
                // smaller than the box is enlarged.
                w = (sy < sx ? sy : sx);
                // A scale of about zero would make an empty bitmap, so the input comes back
                // unchanged.
                if (Math.abs(w) < 1.0e-6) {
                    return mBitmap;
                }

                m.postScale(w, w);

                Bitmap result = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
                // The caller chooses whether its source is freed. compressStream passes true so
                // each smaller copy replaces the last.
                if (recycled && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
                return result;
            } catch (Throwable e) {
                // On failure the original bitmap comes back, not recycled.
                return mBitmap;
            }
        } else {
            return mBitmap;
        }
    }

    /**
     * 获取并返回压缩后的字节流
     *
     * @param mBitmap bitmap
     * @param maxSize 图片最大的存储大小,单位:K
     * @return 图片压缩后的字节流
     */
    public static ByteArrayOutputStream compressStream(Bitmap mBitmap, int maxSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (null != mBitmap && !mBitmap.isRecycled()) {
            // Baseline at quality 100. A null or recycled bitmap leaves output empty, so both
            // shrink phases are skipped.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        }
        LogUtil.i(TAG, StringUtils.formatKeyValue("原始图片大小(K)", "" + output.toByteArray().length / 1024));
        LogUtil.i(TAG, StringUtils.formatKeyValue("目标大小(K)", "" + maxSize));
        int options = 100;
        try {
            // 品质压缩
            while (output.toByteArray().length > maxSize * 1024) {
                int i = output.toByteArray().length;
                // Quality drops by a fifth each round, truncated: 100, 80, 64, 51, 40, 32, 25, 20,
                // 16, 12, 9, 7, 5, then 4 ends the loop. So 5 is the lowest quality encoded in
                // this phase.
                options = (int) ((float) options * 0.8f);
                if (options < 5 || null == mBitmap || mBitmap.isRecycled()) {
                    break;
                }
                ByteArrayOutputStream temp = new ByteArrayOutputStream();
                mBitmap.compress(Bitmap.CompressFormat.JPEG, options, temp);
                // If a lower quality no longer shrinks the bytes, the loop stops and keeps the
                // smaller earlier stream.
                if (i <= temp.toByteArray().length) {
                    break;
                }
                output = temp;
            }
            LogUtil.i(TAG, StringUtils.formatKeyValue("品质压缩，最终大小(K)", "" + output.toByteArray().length / 1024));
            LogUtil.i(TAG, StringUtils.formatKeyValue("品质压缩，options", "" + options));
        } catch (Exception e) {
            LogUtil.i(TAG, e);
            // Any exception in the quality phase gives null, not a partial stream.
            return null;
        }
        // The dimension phase runs only when quality alone could not reach the budget.
        if (output.toByteArray().length > maxSize * 1024) {
            float radio = 1;

            try {
                // Decodes the current best JPEG, so this phase starts from pixels already made
                // lossy.
                Bitmap temp_bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(output.toByteArray()), null, null);

                // 尺寸压缩
                int sum = output.toByteArray().length;

                while (sum > maxSize * 1024) {
                    // radio compounds and each step scales the already shrunk bitmap. A 1000 px
                    // width becomes 800, then 512 (800 x 0.64), then 262 (512 x 0.512).
                    radio *= 0.8f;
                    int i = output.toByteArray().length;
                    // Passing true recycles the previous intermediate bitmap each round. The
                    // caller's mBitmap is not touched, because this chain starts from the decoded
                    // copy.
                    temp_bitmap = getZoomImageByMatrix(temp_bitmap, (int) (temp_bitmap.getWidth() * radio),
                            (int) (temp_bitmap.getHeight() * radio), true);

                    if (null == temp_bitmap || temp_bitmap.isRecycled()) {
                        break;
                    }
                    ByteArrayOutputStream temp = new ByteArrayOutputStream();
                    // Re-encodes at the last quality reached in the first phase, which can be as
                    // low as 4.
                    temp_bitmap.compress(Bitmap.CompressFormat.JPEG, options, temp);
                    // Stops when a smaller size no longer cuts the byte count, keeping the earlier
                    // output.
                    if (i <= temp.toByteArray().length) {
                        break;
                    }
                    output = temp;
                    sum = output.toByteArray().length;
                }
                LogUtil.i(TAG, StringUtils.formatKeyValue("尺寸压缩，最终大小(K)", "" + output.toByteArray().length / 1024));
                LogUtil.i(TAG, StringUtils.formatKeyValue("尺寸压缩，radio", "" + radio));
            } catch (Exception e) {
                LogUtil.i(TAG, e);
                return null;
            }
            return output;
        } else {
            return output;
        }
    }

    /**
     * 品质压缩
     *
     * @param mBitmap bitmap
     * @param maxSize 图片最大的存储大小,单位:K
     * @return 图片压缩后的bitmap
     */
    public static Bitmap compressBitmapByQuality(Bitmap mBitmap, int maxSize) {
        ByteArrayOutputStream output = null;
        try {
            // Uses the full compressStream path, so dimensions may shrink too. The returned bitmap
            // is a new decode and the input is left alone.
            output = compressStream(mBitmap, maxSize);
            InputStream input = new ByteArrayInputStream(output.toByteArray());
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, null);
            return bitmap;
        } catch (Exception e) {
            LogUtil.i(TAG, e);
            return null;
        }
    }

    /**
     * 获取并返回压缩后的图片
     *
     * @param imgPath 图片路径
     * @return 压缩后的Bitmap
     */
    public static Bitmap getZoomImage(String imgPath) {
        // Targets the screen size from DensityUtils, so decoded images stay near display
        // resolution.
        return getZoomImage(imgPath, DensityUtils.screenWidth, DensityUtils.screenHeight);
    }

    /**
     * 获取图片旋转角度
     *
     * @param path 图片路径
     * @return 旋转角度
     */
    private static int readPictureDegree(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag gives -1 and degree stays 0. Only the three pure rotations map to a
            // degree; mirrored orientations also give 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 获取图片
     *
     * @param imagePath 图片路径
     * @return 图片
     */
    public static Bitmap getImage(String imagePath) {
        return getImage(imagePath, false);
    }

    /**
     * 获取图片
     *
     * @param imagePath       图片路径
     * @param isAdjustPicture 是否旋转
     * @return 图片
     */
    public static Bitmap getImage(String imagePath, boolean isAdjustPicture) {
        // Downsamples toward the screen size. Rotation happens only on request, because it costs a
        // second full-size copy.
        Bitmap newBitmap = getZoomImage(imagePath, DensityUtils.screenWidth, DensityUtils.screenHeight);
        if (isAdjustPicture) {
            // rotateBitmap recycles the unrotated bitmap when it makes a rotated copy.
            return rotateBitmap(newBitmap, readPictureDegree(imagePath));
        }
        return newBitmap;
    }

    /**
     * 获取视频缩略图
     *
     * @param video   视频地址
     * @return thumbView 缩略图
     */
    public static Bitmap getThumbVideo(Context context, Uri video) {
        MediaMetadataRetriever retriever = null;
        Bitmap thumbBitmap = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, video);
            // getFrameAtTime takes microseconds, so 1000 is 1 ms in. CLOSEST_SYNC picks the
            // nearest key frame. Failure leaves null.
            thumbBitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    // Released in finally so the native retriever is freed even when extraction
                    // throws.
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        return thumbBitmap;
    }

    /**
     * 保存为PNG文件
     */
    public static boolean saveBitmap(Bitmap b, String strFileName) {

        // A null or recycled bitmap cannot be encoded, so false is returned without touching the
        // file.
        if (b == null || b.isRecycled())
            return false;

        try {
            File file = new File(strFileName);
            File parent = file.getParentFile();
            // Creates any missing parent directories before the stream is opened.
            if (!parent.exists())
                parent.mkdirs();

            FileOutputStream fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
            } finally {
                // Closed in finally even if compress fails. Any exception from this try leads to
                // the false return below.
                fos.close();
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

}
