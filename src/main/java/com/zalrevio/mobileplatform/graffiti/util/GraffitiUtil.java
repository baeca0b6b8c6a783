/*
 * Captures the current activity's screen, optionally blends a tiled text watermark into it, writes
 * the result to app storage and reports the outcome through a callback. A caller gets a fresh name
 * from relativePath and passes it to screenShot. screenShot crops off the status bar, builds the
 * watermark with createWater, merges it with addWater, then compresses, writes and recycles the
 * bitmaps. When either watermark step returns null, the plain crop is saved instead.
 */
package com.zalrevio.mobileplatform.graffiti.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.zalrevio.common.util.SpfUtil;
import com.zalrevio.mobileplatform.MySoftDataManager;
import com.zalrevio.screenshot.ScreenshotTaker;
import com.zalrevio.util.FileUtil;
import com.zalrevio.util.PictureUtil;

import java.io.ByteArrayOutputStream;

/**
 * <p>涂鸦共用工具类</p>
 * <br/>
 */

public class GraffitiUtil {
	
	/**
	 * <p>获取快照的相对路径（相对于由{@link FileUtil#getStoragePath(Context)}方法提供的路径</p>
	 * @return 文件的相对路径
	 */
	public static String relativePath() {
		// The name comes from the current time in milliseconds, as graffiti/<millis>.jpg, so two
		// calls in the same millisecond give the same name.
		return new StringBuilder("graffiti").append("/").append(System.currentTimeMillis() + ".jpg").toString();
	}
	
	/**
	 * <p>截屏</p>
	 * @param screenActivity 需要截屏的Activity
	 * @param relativePath 截屏的相对路径
	 * @param resultCallBack 结果回调接口
	 * @param isAddWaterMark 是否添加水印
	 */
	public static void screenShot(final Activity screenActivity, final String relativePath,final boolean isAddWaterMark, final ResultCallBack resultCallBack) {
		// The capture, the file write and the callback all run on the UI thread.
		screenActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The callback gets these defaults, false and an empty path, when the input check
				// fails or any step throws.
				boolean success = false;
				String path = "";
				if (screenActivity != null && !TextUtils.isEmpty(relativePath)) {
					try {
						String volumePath = "";
						View view = screenActivity.getWindow().getDecorView();
                        Rect frame = new Rect();
                        view.getWindowVisibleDisplayFrame(frame);
                        // The top of the visible frame is treated as the status bar height, and
                        // the crop drops that strip. For example, a 1080x1920 capture with top 72
                        // becomes 1080x1848, taken from y 72.
                        int statusBarHeight = frame.top;
                         
                        Bitmap screenShot = ScreenshotTaker.getScreenshotBitmap(screenActivity, null);
                        Bitmap cropScreenShot = Bitmap.createBitmap(screenShot, 0, statusBarHeight, screenShot.getWidth(), screenShot.getHeight() - statusBarHeight);
                         
                         
                        Bitmap waterBitmap=null;Bitmap waterMakedBitmap=null; 
                        // The text is the value stored under name in SpfUtil. If it is empty,
                        // createWater returns null, addWater then returns null, and the plain crop
                        // is saved.
                        if (isAddWaterMark){//如果图片要添加水印
                            waterBitmap =  createWater(cropScreenShot,(String) SpfUtil.getValue("name", ""));
                            waterMakedBitmap = addWater(cropScreenShot, waterBitmap);
                        }
			        	 
                        ByteArrayOutputStream outputStream = (isAddWaterMark && waterMakedBitmap != null) ? PictureUtil.compressStream(waterMakedBitmap, 500):PictureUtil.compressStream(cropScreenShot, 500);
                        FileUtil.writeFileInStorage(MySoftDataManager.getInstance().getContext(), relativePath, outputStream.toByteArray());
                        outputStream.close();
                        
                        // Recycling waits until the bytes are written, because the compressed
                        // stream comes from these bitmaps.
                        if (waterBitmap != null && !waterBitmap.isRecycled()){
                        	waterBitmap.recycle();
                        }
                        if (waterMakedBitmap != null && !waterMakedBitmap.isRecycled()){
                        	waterMakedBitmap.recycle();
                        }
                        if (cropScreenShot != null && !cropScreenShot.isRecycled()){
                        	cropScreenShot.recycle();
                        }
                        if (screenShot != null && !screenShot.isRecycled()){
                        	screenShot.recycle();
                        }
                        
						// 检查截屏文件是否存在
						volumePath = FileUtil.getStoragePath(screenActivity);
						// Success means only that the file exists at the storage root plus the
						// relative path.
						path = new StringBuilder(volumePath).append("/").append(relativePath).toString();
						success = FileUtil.isFileExists(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (resultCallBack != null) {
					resultCallBack.onResult(success, path);
				}
			}
		});
	}
	
	/**
	 * <p>结果回调接口</p>
	 */
	public interface ResultCallBack {
		/**
		 * <p>结果回调</p>
		 * @param success {@code true}表示操作成功，文件被写入，{@code false}表示操作失败，文件不存在
		 * @param absolutePath 文件的绝对路径
		 */
		public void onResult(boolean success, String absolutePath);
	}
	
	/** 
	 * <p>把文字转换成Bitmap</p>
	 * @param text
	 * 		水印的文字
	 * @return 文字水印的Bitmap对象
	 */
	public static Bitmap createWater(Bitmap backgroundBitmap,String text){
		if (backgroundBitmap==null||TextUtils.isEmpty(text)){
			return null;
		}
		
	    Bitmap watermarkBitmap = null;
	    try{
	        // The layer is a same-size ARGB_8888 bitmap, so only the drawn text is opaque.
	        watermarkBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888); 
	        Canvas canvas = new Canvas(watermarkBitmap);
	        
	        int colCount=3;//列数
	        int rowCount=4;//行数
	        
	        Paint textPaint = new Paint();
	        textPaint.setColor(Color.parseColor("#858e99"));
	        textPaint.setAntiAlias(true);
	        textPaint.setFilterBitmap(true);
	        textPaint.setTextSize(50.0f);
	        
	        // Text goes on a 3 by 4 grid, at x = (i+1)*100 + i*colSpace and y = (j+1)*150 +
	        // j*rowSpace. For a 1080x1920 image, colSpace is 226 and rowSpace is 330. That gives x
	        // of 100, 426 and 752, and y of 150, 630, 1110 and 1590.
	        int colSpace = (backgroundBitmap.getWidth()-400)/colCount;int rowSpace = (backgroundBitmap.getHeight()-600)/rowCount;
	        for(int colIndex = 0;colIndex<colCount;colIndex++){
	        	int curColStart = (colIndex+1)*100+colIndex*colSpace;
	        	for(int rowIndex = 0;rowIndex<rowCount;rowIndex++){
	        		int curRowStart = (rowIndex+1)*150+rowIndex*rowSpace; 
	        		// Rotating 315 degrees about the anchor slants the text. The matching -315
	        		// rotation restores the canvas, so rotations do not build up across anchors.
	        		canvas.rotate(315,curColStart, curRowStart);
	        		canvas.drawText(text,curColStart,curRowStart,textPaint);
	        		canvas.rotate(-315,curColStart,curRowStart);
	        	}
	        }
	        canvas.save();
	    }catch(Exception e){};
	    return watermarkBitmap;
	}
	
	/**
	 * <p>添加水印</p>
	 * @param baseBitmap
	 * 			被添加水印的图片
	 * @param watermark
	 * 			水印图片
	 * @return 添加水印后的Bitmpa
	 */
	public static Bitmap addWater(Bitmap baseBitmap, Bitmap watermark) {
		if (baseBitmap==null||baseBitmap.isRecycled()||watermark==null||watermark.isRecycled()){
			return null;
		}
		
	    Bitmap watermarkedBitmap = null;
	    try{
	    	watermarkedBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    }catch(Exception e){
	    	return watermarkedBitmap;
	    }
	    
	    try{
	        Canvas canvas = new Canvas(watermarkedBitmap);
	        // The layers are white first, then the watermark, then the base image at alpha 200 of
	        // 255. The text therefore shows faintly through the screenshot.
	        canvas.drawColor(Color.WHITE);
	        canvas.drawBitmap(watermark, 0, 0, null);

	        Paint paint = new Paint();
	        paint.setAlpha(200);
	        canvas.drawBitmap(baseBitmap, 0, 0, paint);
	        canvas.save();
	    }catch(Exception e){};
	    return watermarkedBitmap;
	}
}
