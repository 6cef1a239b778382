/*
 * Keeps downloaded images in a file cache. loadImage answers from the file synchronously when it
 * exists, and otherwise downloads on the shared pool, writes the file and calls back on the main
 * thread. md5 gives callers a fixed-length file name derived from a URL.
 */
package com.renrorio.catering.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;

public class ImageUtil {
	public interface ImageCallback {
		void loadImage(Bitmap bitmap, String imagePath);
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			// %032x pads with the leading zeros that BigInteger drops, so the name is always 32
			// lowercase hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 返回缓存中的图片；没有缓存时返回null，在后台下载并存入imagePath，下载完成后在主线程回调
	 */
	public static Bitmap loadImage(final String imagePath,
			final String imageUrl, final ImageCallback callback) {
		if (new File(imagePath).exists()) {
			return BitmapFactory.decodeFile(imagePath);
		}
		// The handler is tied to the main looper explicitly, so the callback reaches the main
		// thread whichever thread called loadImage.
		final Handler handler = new Handler(Looper.getMainLooper());
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = HttpUtil.read(new URL(imageUrl).openStream());
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);
					// Bytes that don't decode are neither cached nor reported, so the callback
					// never fires for them and the next call downloads again.
					if (bitmap == null) {
						return;
					}
					File file = new File(imagePath);
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.loadImage(bitmap, imagePath);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
}
