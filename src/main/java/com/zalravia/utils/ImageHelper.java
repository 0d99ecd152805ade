/*
 * Bitmap helpers built on decodeSampled, which reads a file at a power-of-two sample size.
 * scaleImage crops thumbnails to an exact size and caches them, scaleImageB fits an image inside a
 * box, scaleImageAndSave caps the long side and writes through IImageUtils.save, and combineBitmap
 * overlays two bitmaps. The thumbnail cache is static state guarded by the class lock. Its bitmaps
 * live until clearCache recycles them, and a cached bitmap that a caller recycled is decoded
 * again.
 */
package com.zalravia.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片的缩放、合成与保存
 */
public class ImageHelper {

	/** 保存时长边的最大像素 */
	private static final int SAVE_MAX_SIDE = 1280;

	/** scaleImage 生成的缩略图，键为路径、修改时间和尺寸 */
	private static final Map<String, Bitmap> thumbCache = new HashMap<String, Bitmap>();

	/**
	 * 缩略图：按采样率读入后居中裁成正好 w x h，结果缓存到 clearCache 为止
	 */
	public static synchronized Bitmap scaleImage(String path, int w, int h) {
		// Including lastModified gives an edited file a new key instead of the old thumbnail; a
		// missing file gives 0.
		String key = path + "@" + new File(path).lastModified() + "@" + w + "x" + h;
		Bitmap cached = thumbCache.get(key);
		if (cached != null && !cached.isRecycled()) {
			return cached;
		}
		Bitmap src = decodeSampled(path, w, h);
		if (src == null) {
			return null;
		}
		// extractThumbnail scales the image to cover w x h and crops the center. The source is
		// recycled only when a new bitmap came back.
		Bitmap thumb = ThumbnailUtils.extractThumbnail(src, w, h);
		if (thumb != src) {
			src.recycle();
		}
		thumbCache.put(key, thumb);
		return thumb;
	}

	/**
	 * 保持宽高比，把图片放大或缩小到正好放进 w x h
	 */
	public static Bitmap scaleImageB(String path, int w, int h) {
		Bitmap src = decodeSampled(path, w, h);
		if (src == null) {
			return null;
		}
		// Example: a decoded 375x250 image fitted into 300x300 gets scale min(0.8, 1.2) = 0.8, so
		// 300x200. Math.max keeps each side at least 1 pixel.
		float scale = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
		int dw = Math.max(1, Math.round(src.getWidth() * scale));
		int dh = Math.max(1, Math.round(src.getHeight() * scale));
		if (dw == src.getWidth() && dh == src.getHeight()) {
			return src;
		}
		Bitmap result = Bitmap.createScaledBitmap(src, dw, dh, true);
		if (result != src) {
			src.recycle();
		}
		return result;
	}

	/**
	 * 同比缩放（长边不超过 SAVE_MAX_SIDE）并以 JPEG 保存到 path
	 * 
	 * @return 保存成功返回 true
	 */
	public static boolean scaleImageAndSave(String path, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		// Example: 2560x1440 gives scale 0.5 and saves 1280x720. A bitmap whose long side is 1280
		// or less is saved unscaled at quality 90.
		float scale = (float) SAVE_MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true) : bitmap;
		boolean ok = IImageUtils.save(out, path, 90);
		// Only the temporary scaled copy is recycled; the caller's bitmap is left alone.
		if (out != bitmap) {
			out.recycle();
		}
		return ok;
	}

	/**
	 * 把 foreground 画在 background 上（左上角对齐），得到新的位图
	 */
	public static Bitmap combineBitmap(Bitmap background, Bitmap foreground) {
		// Without a background, the foreground itself is returned, not a copy. Otherwise the
		// result has the background's size, and any part of the foreground outside it is cut off.
		if (background == null) {
			return foreground;
		}
		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(background, 0, 0, null);
		if (foreground != null) {
			canvas.drawBitmap(foreground, 0, 0, null);
		}
		return result;
	}

	/**
	 * 回收 scaleImage 缓存的缩略图
	 */
	public static synchronized void clearCache() {
		for (Bitmap bitmap : thumbCache.values()) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		thumbCache.clear();
	}

	/** 按 2 的幂采样读入，读入后宽高仍不小于 w x h 中的较紧一边 */
	private static Bitmap decodeSampled(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Unreadable files and non-positive target sizes return null; a target of 0 would let the
		// doubling loop below keep going.
		if (opts.outWidth <= 0 || opts.outHeight <= 0 || w <= 0 || h <= 0) {
			return null;
		}
		int sample = 1;
		// Example: 3000x2000 with w = h = 200 gives sample 8 (375x250), because 16 would make it
		// 187 wide, below 200.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
