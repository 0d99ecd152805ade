/*
 * Turns camera or gallery images into upright bitmaps of limited size and writes bitmaps as JPEG.
 * scaleImageWithRotate resolves a picked Uri to a file path, copying the stream to a cache file
 * when no path is available, and passes it to scaleImageWithRotatePath. That method reads the EXIF
 * rotation, decodes at a reduced sample size, scales to the bound from
 * PhotoSizeAdjustUtils.getAdjustSize and rotates.
 */
package com.zalravia.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照和图库图片的保存、缩放与旋转
 */
public class IImageUtils {

	/**
	 * 以 JPEG 格式保存位图，上级目录不存在时先创建
	 * 
	 * @return 保存成功返回 true
	 */
	public static boolean save(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || bitmap.isRecycled() || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress decides the result; finally closes the stream whether or not it succeeded.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 图库返回的图片：本地文件直接按路径处理，content 地址先查 MediaStore 的路径，
	 * 查不到时把图片流复制到缓存文件再处理
	 */
	public static Bitmap scaleImageWithRotate(Uri uri, Activity activity) {
		String path = null;
		// file Uris carry the path directly; other schemes are looked up through the MediaStore
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else {
			Cursor cursor = null;
			try {
				cursor = activity.getContentResolver().query(uri,
						new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// A path is used only if the file is really there; otherwise the stream copy below is the
		// fallback.
		if (path != null && new File(path).exists()) {
			return scaleImageWithRotatePath(path, activity);
		}
		// The time-stamped name keeps picks apart in the cache folder. finally deletes the copy
		// after decoding, since the returned bitmap no longer needs it.
		File tmp = new File(activity.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Closing before decoding flushes the whole copy to disk first. Setting out to null
			// stops finally from closing it again.
			out.close();
			out = null;
			return scaleImageWithRotatePath(tmp.getAbsolutePath(), activity);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			tmp.delete();
		}
	}

	/**
	 * 按 PhotoSizeAdjustUtils 的尺寸等比缩小图片（横图时宽高互换），并按 EXIF 方向转正
	 */
	public static Bitmap scaleImageWithRotatePath(String path, Activity activity) {
		int degree = getExifDegree(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// 转正后的宽高
		boolean swap = degree == 90 || degree == 270;
		int w = swap ? opts.outHeight : opts.outWidth;
		int h = swap ? opts.outWidth : opts.outHeight;
		Point size = PhotoSizeAdjustUtils.getAdjustSize(activity);
		// The bound follows the image's shape: a portrait image gets the shorter screen side as
		// its maximum width, and a landscape image gets the longer side.
		int maxW = Math.min(size.x, size.y);
		int maxH = Math.max(size.x, size.y);
		if (w > h) {
			maxW = maxH;
			maxH = Math.min(size.x, size.y);
		}
		int sample = 1;
		// Example: an upright 4000x3000 image with a 1920x1080 bound gets sample 2 (2000x1500),
		// because 4 would make it 1000 wide, below 1920.
		while (w / (sample * 2) >= maxW && h / (sample * 2) >= maxH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		w = swap ? src.getHeight() : src.getWidth();
		h = swap ? src.getWidth() : src.getHeight();
		// The scale never exceeds 1, so small images are not enlarged. Continuing the example,
		// min(1920/2000, 1080/1500) is 0.72, giving 1440x1080.
		float scale = Math.min(1f, Math.min((float) maxW / w, (float) maxH / h));
		// When there is nothing to scale or rotate, the decoded bitmap is returned as it is.
		if (scale >= 1f && degree == 0) {
			return src;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(degree);
		Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		// createBitmap may return the source itself, so the source is recycled only when it
		// differs from the result.
		if (result != src) {
			src.recycle();
		}
		return result;
	}

	/** 读取图片 EXIF 中的旋转角度，读不到时为 0 */
	private static int getExifDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
