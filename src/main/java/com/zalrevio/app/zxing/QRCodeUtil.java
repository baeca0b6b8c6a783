/*
 * Static helpers around ZXing: drawing a QR code into a bitmap, decoding codes from bitmaps or
 * luminance data, and classifying and routing a decoded text. ScanActivity calls decode directly
 * for camera frames and decode2DCodeImage for picked images. QRCodeResultHandler uses
 * checkResultType to choose handleLogin, handleUrl or handleText, and each of these starts an
 * activity with the text in its extras. The creating and decoding methods give null instead of
 * throwing, so callers only test for null.
 */
package com.zalrevio.app.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成、识别和扫码结果处理
 */
public class QRCodeUtil {

    /**
     * 生成二维码图片
     *
     * @param content 内容
     * @param size    边长（像素）
     * @return 黑白二维码图片，生成失败时为null
     */
    public static Bitmap createQRImage(String content, int size) {
        // Empty content or a non-positive size gives null before ZXing is called.
        if (TextUtils.isEmpty(content) || size <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Quiet zone of 4 modules around the code, inside the requested size.
            hints.put(EncodeHintType.MARGIN, 4);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Row-major pixels: the module at column x, row y goes to index y * size + x, e.g. (3,
            // 2) at size 200 lands at 403.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception e) {
            // Any encoding failure, such as content too long for a QR code, gives null.
            return null;
        }
    }

    /**
     * 识别图片中的二维码
     *
     * @return 识别结果，图中没有二维码时为null
     */
    public static Result decode2DCodeImage(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // All pixels are copied into an int array, which RGBLuminanceSource reads as ARGB.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Only 2D symbologies are tried.
        return decode(new RGBLuminanceSource(width, height, pixels), BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.AZTEC, BarcodeFormat.PDF_417);
    }

    /**
     * 图片中是否有二维码
     */
    public static boolean is2DCodeImage(Bitmap bitmap) {
        return decode2DCodeImage(bitmap) != null;
    }

    /**
     * 按给定的码制识别，先用局部二值化，失败再用全局二值化；二维码数据中形似定位图形的图案会让识别选错定位点，
     * 此时再逐一试各组候选定位点
     */
    static Result decode(LuminanceSource source, BarcodeFormat... formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // TRY_HARDER applies to every attempt below, since the same hints are reused.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(formats));
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // Clears the reader's state before the next attempt.
            reader.reset();
        }
        if (Arrays.asList(formats).contains(BarcodeFormat.QR_CODE)) {
            try {
                // Takes the first of the codes found.
                return new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints)[0];
            } catch (Exception e) {
                // 再用全局二值化
            }
        }
        try {
            return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * 判断扫码结果类型：http(s)网址中路径含login的为扫码登录，其他网址为URL，其余为文本
     */
    public static QRCodeResultHandler.QRType checkResultType(String result) {
        if (!TextUtils.isEmpty(result)) {
            // Trimmed so surrounding whitespace does not hide the scheme.
            Uri uri = Uri.parse(result.trim());
            String scheme = uri.getScheme();
            // A URL needs an http or https scheme in any letter case and a non-empty host; text
            // with such a scheme but no host counts as TEXT.
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && !TextUtils.isEmpty(uri.getHost())) {
                String path = uri.getPath();
                // Only the path is checked, ignoring case: a path of /auth/Login gives LOGIN,
                // while login appearing only in the query gives URL.
                if (path != null && path.toLowerCase().contains("login")) {
                    return QRCodeResultHandler.QRType.LOGIN;
                }
                return QRCodeResultHandler.QRType.URL;
            }
        }
        return QRCodeResultHandler.QRType.TEXT;
    }

    /**
     * 扫码登录：进入确认登录页面
     */
    public static void handleLogin(Activity activity, String result) {
        Intent intent = new Intent(activity, QRCodeLogin.class);
        // QRCodeLogin receives the trimmed address under requestUrl.
        intent.putExtra("requestUrl", result.trim());
        activity.startActivity(intent);
    }

    /**
     * 网址：在扫描结果页面打开
     */
    public static void handleUrl(Activity activity, String result) {
        Intent intent = new Intent(activity, QRSacnnerResultActivity.class);
        intent.putExtra("result", result.trim());
        // The isURL flag is what sets this apart from handleText, which sends the same result key.
        intent.putExtra("isURL", true);
        activity.startActivity(intent);
    }

    /**
     * 文本：在扫描结果页面显示
     */
    public static void handleText(Activity activity, String result) {
        Intent intent = new Intent(activity, QRSacnnerResultActivity.class);
        // Unlike the two handlers above, text is passed untrimmed.
        intent.putExtra("result", result);
        intent.putExtra("isURL", false);
        activity.startActivity(intent);
    }
}
