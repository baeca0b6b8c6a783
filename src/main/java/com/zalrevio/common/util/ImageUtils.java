/*
 * Loads, downsamples, scales, crops, rotates, saves and frees Android bitmaps. The file and
 * resource loaders decode twice: first only the bounds, to choose an inSampleSize from the longer
 * side against a target size, then the pixels. getImage and the thumbnail variants wrap those
 * loaders with fixed targets of 1200 and 200 pixels. saveCamera chains getImage, an Exif-driven
 * rotation and CopyTo, then deletes the source through BaseFileUtils.Remove.
 */
package com.zalrevio.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Longer-side targets in pixels: 1200 for full images and 200 for thumbnails.
     * MEDIUM_PHOTO_SIZE is public, and no method here uses it.
     */
    private static final int MAX_PHOTO_SIZE = 1200;
    public static final int MEDIUM_PHOTO_SIZE = 400;
    private static final int MAX_THUMBNAIL_SIZE = 200;

    /**
     * 加载图像文件。 - 通过 options.inSampleSize 进行缩放
     * <p>
     * inSampleSize 表示解码时按比例丢弃像素，1/inSampleSize 为目标图片边长占原始图片边长的比例，
     * 这种方法实际是丢弃像素的，图片的质量不高
     *
     * @param path
     * @return
     */

    public static Bitmap getImageZoom(String path, int minSize) {
        if (StringUtils.isNull(path)) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        LogUtil.i("TimeStamp", "load image.");
        BitmapFactory.decodeFile(path, opts);
        int longerSide = Math.max(opts.outWidth, opts.outHeight);
        // Rounded ratio of the longer side to the target: a 4000x3000 photo with minSize 1200
        // gives round(3.33) = 3. The decoder may round that down to a power of two. Sizes below 1,
        // as for an unreadable file, become 1.
        int sampleSize = Math.round(longerSide / (float) minSize);
        if (sampleSize < 1)
            sampleSize = 1;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;

        LogUtil.i("TimeStamp", "load image, resize," + opts.inJustDecodeBounds + ",zoom rate:" + opts.inSampleSize);
        try {
            bitmap = BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /*
     * 加载图像资源文件。
     */
    public static Bitmap getZoomImage(Context context, final int id, int minSize) {
        InputStream stream;
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // RGB_565 uses 2 bytes per pixel and no alpha, half of ARGB_8888, and it also applies to
        // the second decode.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        LogUtil.i("TimeStamp", "load image.");
        try {
            stream = context.getResources().openRawResource(id);
            if (stream != null) {
                // The raw stream is read only for the bounds; the pixel decode opens the resource
                // again through decodeResource, which can also apply density scaling.
                BitmapFactory.decodeStream(stream, null, opts);

                int longerSide = Math.max(opts.outWidth, opts.outHeight);
                // Both operands are ints here, so the ratio is truncated before rounding: 1000 px
                // with minSize 200 gives 5, and 399 with 200 gives 1.
                int sampleSize = Math.round(longerSide / minSize);
                if (sampleSize < 1)
                    sampleSize = 1;
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = sampleSize;
                LogUtil.i("TimeStamp", "load image, resize," + opts.inJustDecodeBounds + ",zoom rate:" + opts.inSampleSize);
                bitmap = BitmapFactory.decodeResource(context.getResources(), id, opts);
            }
            stream.close();
        } catch (Exception e) {
        }

        // Any failure, such as an unknown resource id, ends in the empty catch, and null is
        // returned unless the bitmap was already decoded.
        return bitmap;
    }

    /**
     * 图片缩放方式ThumbnailUtils
     *
     * @param imagePath 图片的路径
     * @param width     缩放后图片的宽度
     * @param height    图片的高度
     * @return
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 获取这个图片的宽和高，注意此处的bitmap为null
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false; // 设为 false
        // 计算缩放比
        int h = options.outHeight;
        int w = options.outWidth;
        // The per-axis integer ratios are compared and the smaller one is used, so neither side
        // drops below the target before extractThumbnail. Example: 4000x3000 into 400x400 gives 10
        // and 7, so 7 is chosen, about 571x428.
        int scaleWidth = w / width;
        int scaleHeight = h / height;
        int scale = 1;
        if (scaleWidth >= scaleHeight) {
            scale = scaleHeight;
        } else {
            scale = scaleWidth;
        }
        // 设置缩放比，小于等于 0 时按 1 处理
        options.inSampleSize = scale > 0 ? scale : 1;
        // 重新读入图片，注意此时已经把 options.inJustDecodeBounds 设回 false 了
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // 利用 ThumbnailUtils 来创建缩略图，这里要指定要缩放哪个Bitmap对象
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 矩阵方法对bitmap进行缩放
     *
     * @param b
     * @param lengthInDpi
     * @return
     */
    public static Bitmap getMatrixImage(Bitmap b, int lengthInDpi) {
        Bitmap result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Re-encoding as JPEG at quality 80 and decoding through the stream overload drops
            // alpha and adds compression loss; b itself is left untouched.
            b.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }

        // An empty buffer means compression produced nothing, and null is returned.
        if (baos.size() > 0) {
            result = getMatrixImage(new ByteArrayInputStream(baos.toByteArray()), lengthInDpi);
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 矩阵方法对bitmap进行缩放，方法结束时会关闭 is
     *
     * @param is
     * @return
     */
    public static Bitmap getMatrixImage(InputStream is, int lengthInDpi) {
        if (is == null)
            return null;
        Bitmap srcBitmap = null;
        try {
            srcBitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        }
        Bitmap desBitmap = null;
        if (srcBitmap != null) {
            int w = srcBitmap.getWidth();
            int h = srcBitmap.getHeight();

            int length = Math.max(w, h);
            // -1 keeps the decoded size; otherwise the longer side is scaled to exactly
            // lengthInDpi, so 1600x1200 with 400 gives scale 0.25 and 400x300.
            if (lengthInDpi != -1 && length != lengthInDpi) {
                Matrix matrix = new Matrix();
                float scale = ((float) lengthInDpi) / (float) length;
                matrix.postScale(scale, scale);
                try {
                    desBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, w, h, matrix, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The decoded source is recycled after scaling even when createBitmap threw, in
                // which case null is returned.
                srcBitmap.recycle();
            } else {
                desBitmap = srcBitmap;
            }
        }

        try {
            // The stream is closed on every path after the null check, so callers must not reuse
            // it.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return desBitmap;

    }

    /**
     * 在本机通过路径，读取一个图像
     *
     * @param path
     * @return
     */
    public static Bitmap getImage(String path) {
        return getImageZoom(path, MAX_PHOTO_SIZE);
    }

    /**
     * 在本机通过路径，读取缩略图
     *
     * @param path
     * @return
     */
    public static Bitmap getImageThumbnail(String path) {
        return getImageZoom(path, MAX_THUMBNAIL_SIZE);
    }

    /*
     * 加载图像资源文件。
     */
    public static Bitmap getImage(Context context, final int id) {
        return getZoomImage(context, id, MAX_PHOTO_SIZE);
    }

    /*
     * 加载图像资源文件的缩略图。
     */
    public static Bitmap getThumbnail(Context context, final int id) {
        return getZoomImage(context, id, MAX_THUMBNAIL_SIZE);
    }

    /**
     * 将图片以 JPEG 格式保存到指定文件.
     *
     * @param b        - bitmap
     * @param fileName -文件名
     * @return
     */
    public static boolean CopyTo(Bitmap b, String fileName) {
        boolean isSucess = false;
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            // Success is compress's own result; an exception while opening or writing the file
            // leaves it false.
            isSucess = b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return isSucess;
    }

    /**
     * fit to parmas(width, height), be sure parmas >0; if more bigher, narrower
     * one fit and crop extra.
     *
     * @param b
     * @param params_width
     * @param params_height
     * @return
     */
    public static Bitmap getFitCropCenterBitmap(Bitmap b, int params_width, int params_height) {
        Bitmap retBitmap = null;
        if (b != null) {
            try {
                int src_width = b.getWidth(),
                        src_height = b.getHeight();

                // The larger of the two ratios makes the scaled image cover the target, and the
                // overflow is then cropped evenly. Example: 800x600 into 300x300 scales by 0.5 to
                // 400x300 and crops starting at x 50, y 0.
                float scale = Math.max((float) params_width / src_width, (float) params_height / src_height);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);

                Bitmap newbmp = Bitmap.createBitmap(b, 0, 0, src_width, src_height, matrix, true);
                if (newbmp != null)
                    retBitmap = Bitmap.createBitmap(newbmp, ((int) (src_width * scale) - params_width) / 2, ((int) (src_height * scale) - params_height) / 2, params_width, params_height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retBitmap;
    }

    public static void recycleDrawable(Drawable image) {
        // Only a BitmapDrawable's bitmap is recycled and any other drawable is ignored; a
        // BitmapDrawable without a bitmap just has its callback detached.
        if (image != null && image instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            } else {
                image.setCallback(null);
            }
        }
    }

    public static void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            Drawable image = imageView.getDrawable();
            // The drawable is removed from the view before recycling, so the view does not draw a
            // recycled bitmap.
            imageView.setImageDrawable(null);
            recycleDrawable(image);
        }
    }

    /**
     * 通过 matrix 旋转图片
     *
     * @param b
     * @param rotateToDegrees
     * @return
     */
    public static Bitmap getRotateBitmap(Bitmap b, int rotateToDegrees) {
        if (b != null) {
            try {
                int w = b.getWidth();
                int h = b.getHeight();

                Matrix matrix = new Matrix();
                // createBitmap moves the rotated result to fit its new bounds, so 90 degrees turns
                // a 400x300 bitmap into 300x400; b is not recycled.
                matrix.postRotate(rotateToDegrees);
                return Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取照相机拍摄的文件，按 Exif 方向旋转后保存到 destFileName 上，并删除照相机拍摄的文件。
     *
     * @param srcFileName  - 照相机获取的路径
     * @param destFileName - 期望存储为的路径名
     * @return
     */
    public static boolean saveCamera(String srcFileName, String destFileName) {
        boolean isOk = false;
        if (!TextUtils.isEmpty(srcFileName) && destFileName != null) {
            int degrees = 0;
            try {
                ExifInterface exif = new ExifInterface(srcFileName);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three rotation tags change degrees; a read failure or any other
                // orientation, including mirrored ones, leaves 0.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Decoding goes through getImage, so the saved copy is downsampled toward a 1200-pixel
            // longer side and re-encoded as JPEG at quality 80.
            Bitmap srcBitmap = getImage(srcFileName);
            if (srcBitmap != null) {
                Bitmap desBitmap = null;
                if (degrees != 0)
                    desBitmap = getRotateBitmap(srcBitmap, degrees);
                // If no rotation was needed or rotation failed, the unrotated image is saved
                // instead.
                if (desBitmap != null) {
                    isOk = CopyTo(desBitmap, destFileName);
                } else {
                    isOk = CopyTo(srcBitmap, destFileName);
                }
                if (desBitmap != null)
                    desBitmap.recycle();
                srcBitmap.recycle();
            }
        }
        // The source is deleted only once the copy has been saved.
        if (isOk)
            BaseFileUtils.Remove(srcFileName);
        return isOk;
    }
}
