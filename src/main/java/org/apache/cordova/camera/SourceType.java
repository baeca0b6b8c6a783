/*
 * Picture sources, each mapped to the int stored in PhotoConfig.
 */
package org.apache.cordova.camera;

/**
 * 图片来源
 */
public enum SourceType {
	
	ALBUM(0),
	CAMERA(1),
	ALL(2);
	
	private int value;
	
	SourceType(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return this.value;
	}
}
