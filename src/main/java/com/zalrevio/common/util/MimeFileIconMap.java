/*
 * Maps file-name suffixes to integer icon codes from 200 to 216, matching keys without regard to
 * case. The constructor fills the map through the overridden put, which lowercases every key, and
 * the String get overload lowercases the lookup key the same way. getMimeIonType takes a file
 * name's suffix, looks it up and falls back to MIME_TYPE_GENERAL when no entry matches.
 */
package com.zalrevio.common.util;

import java.util.HashMap;

/** 
 * 
 * 文件关联图标
 */
public class MimeFileIconMap extends HashMap<String, Integer>{
	
	private static final long serialVersionUID = 5434875214622233580L;
	
	public static final int MIME_TYPE_BMP = 200;

	public static final int MIME_TYPE_DOC = 201;

	public static final int MIME_TYPE_DOCX = 202;

	public static final int MIME_TYPE_FOLDER = 203;

	public static final int MIME_TYPE_GENERAL = 204;

	public static final int MIME_TYPE_GIF = 205;

	public static final int MIME_TYPE_JPEG = 206;

	public static final int MIME_TYPE_JPG = 207;

	public static final int MIME_TYPE_PDF = 208;

	public static final int MIME_TYPE_PNG = 209;

	public static final int MIME_TYPE_PPT = 210;

	public static final int MIME_TYPE_PPTX = 211;

	public static final int MIME_TYPE_RAR = 212;

	public static final int MIME_TYPE_TXT = 213;

	public static final int MIME_TYPE_XLS = 214;

	public static final int MIME_TYPE_XLSX = 215;

	public static final int MIME_TYPE_ZIP = 216;

	public MimeFileIconMap() {
		super(17);
		put("bmp", MIME_TYPE_BMP);
		put("doc", MIME_TYPE_DOC);
		put("docx", MIME_TYPE_DOCX);
		put("gif", MIME_TYPE_GIF);
		// Both gz and zip map to MIME_TYPE_ZIP, so the 16 keys use 15 distinct codes, and
		// MIME_TYPE_FOLDER and MIME_TYPE_GENERAL are never stored.
		put("gz", MIME_TYPE_ZIP);
		put("jpeg", MIME_TYPE_JPEG);
		put("jpg", MIME_TYPE_JPG);
		put("pdf", MIME_TYPE_PDF);
		put("png", MIME_TYPE_PNG);
		put("ppt", MIME_TYPE_PPT);
		put("pptx", MIME_TYPE_PPTX);
		put("rar", MIME_TYPE_RAR);
		put("txt", MIME_TYPE_TXT);
		put("xls", MIME_TYPE_XLS);
		put("xlsx", MIME_TYPE_XLSX);
		put("zip", MIME_TYPE_ZIP);
	}
	
	public int getMimeIonType(String filename){
		String fname = BaseFileUtils.parseFileSuffix(filename);
		Integer result = get(fname);
		// A suffix with no entry, or a null suffix whose toLowerCase throws inside get, gives 204;
		// a suffix "PDF" is lowercased to "pdf" and gives 208.
		if (result == null)
			 result = MIME_TYPE_GENERAL;
		return result;
	}
	
	@Override
	public Integer put(String key, Integer value) {
		return super.put(key.toLowerCase(), value);
	}
	
	/**
	 * This overloads HashMap.get(Object) rather than overriding it, so only calls whose argument
	 * is statically a String get the lowercased lookup.
	 */
	public Integer get(String key) {
		Integer value = null;
		try {
			value = super.get(key.toLowerCase());
		} catch (Exception e) {
		}
		return value;
	}
 
}
