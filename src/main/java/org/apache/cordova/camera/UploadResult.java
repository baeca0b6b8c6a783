/*
 * Mutable result of a blocking upload: a success flag plus an error message.
 */
package org.apache.cordova.camera;

public class UploadResult
{
	/**
	 * 上传结果
	 */
	public boolean isSuccess = false;
	
	/**
	 * 附加信息：错误信息
	 */
	public String info = "";
}
