/*
 * Shared constants; the cache path ends with a slash, so callers append a file name directly.
 */
package com.renrorio.catering.constant;

public class Constant {
	/** 图片缓存目录；Android 把 java.io.tmpdir 设为应用的缓存目录 */
	public static final String IMG_CACHE_PATH = System
			.getProperty("java.io.tmpdir") + "/imgcache/";
}
