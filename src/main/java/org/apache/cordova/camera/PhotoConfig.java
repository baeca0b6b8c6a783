/*
 * Image and video picker settings that can travel between Android components as a Parcel. Defaults
 * are the screen size as target dimensions, one item, no video size limit, editing allowed, image
 * mode, and both album and camera as sources. writeToParcel and CREATOR must handle the fields in
 * the same order, because the Parcel stores bare ints with no field names.
 */
package org.apache.cordova.camera;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrevio.common.util.DensityUtils;

public class PhotoConfig implements Parcelable{

	/**
	 * 目标图片的高度
	 */
	private int targetHeight = DensityUtils.screenHeight;
	
	/**
	 * 目标图片的宽度
	 */
	private int targetWidth = DensityUtils.screenWidth;
	
	/**
	 * 选照的张数
	 */
	private int maxCount = 1;
	
	/**
	 * 单个视频的最大限制
	 */
	private int maxVideoSize = -1;
	
	/**
	 * 是否可编辑
	 */
	private boolean allowEdit = true;
	
	/**
	 * 选择模式
	 */
	private int mode = CameraLauncher.Mode.IMG.value();
	
	/**
	 * 图片来源，相册，摄像头，或者2个都支持
	 */
	private int sourceType = SourceType.ALL.value();
	
	public int getSourceType() {
		
		return sourceType;
	}
	
	public void setSourceType(int sourceType) {
		
		this.sourceType = sourceType;
	}

	public int getTargetHeight() {
		
		return targetHeight;
	}

	public void setTargetHeight(int targetHeight) {
		
		this.targetHeight = targetHeight;
	}

	public int getTargetWidth() {
		
		return targetWidth;
	}

	public void setTargetWidth(int targetWidth) {
		
		this.targetWidth = targetWidth;
	}

	public int getMaxCount() {
		
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		
		this.maxCount = maxCount;
	}

	public int getMaxVideoSize() {
		
		return maxVideoSize;
	}

	public void setMaxVideoSize(int maxVideoSize) {
		
		this.maxVideoSize = maxVideoSize;
	}

	public boolean isAllowEdit() {
		
		return allowEdit;
	}

	public void setAllowEdit(boolean allowEdit) {
		
		this.allowEdit = allowEdit;
	}

	public int getMode() {
		
		return mode;
	}

	public void setMode(int mode) {
		
		this.mode = mode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(targetHeight);
		dest.writeInt(targetWidth);
		dest.writeInt(maxCount);
		dest.writeInt(maxVideoSize);
		// Boolean stored as an int, 1 for true and 0 for false; createFromParcel treats only 1 as
		// true.
		dest.writeInt(allowEdit? 1 : 0);
		dest.writeInt(mode);
		dest.writeInt(sourceType);
	}
	
	/**
	 * Field order in this creator mirrors writeToParcel exactly; adding a field requires changing
	 * both in the same position.
	 */
	@SuppressWarnings("rawtypes")
	public static Parcelable.Creator<PhotoConfig> CREATOR = new Creator(){
		
		@Override
		public PhotoConfig[] newArray(int size) {
			return new PhotoConfig[size];
		}

		@Override
		public PhotoConfig createFromParcel(Parcel source) {
			
			// Starts from the default constructor, then overwrites every field from the Parcel.
			PhotoConfig config = new PhotoConfig();
			config.targetHeight = source.readInt();
			config.targetWidth = source.readInt();
			config.maxCount = source.readInt();
			config.maxVideoSize = source.readInt();
			config.allowEdit = source.readInt() == 1? true:false;
			config.mode = source.readInt();
			config.sourceType = source.readInt(); 
			
			return config;
		}
	};
}
