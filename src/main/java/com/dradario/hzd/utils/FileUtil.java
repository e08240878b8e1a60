/*
 * Copies picked content into the app's external directory, shrinks images in place, and shows
 * image files in views. The File returned by Uri2file can be passed to toThumbnail, which rewrites
 * that same file as a smaller JPEG.
 */
package com.dradario.hzd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片、缓存文件工具
 */
public class FileUtil {

	/**
	 * 应用的图片及缓存目录
	 */
	public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "hzd";

	/**
	 * 缩略图的最长边(px)
	 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 把相册返回的Uri内容复制到 APP_DIR/name，失败返回null
	 */
	public static File Uri2file(Context context, Uri uri, String name) {
		if (uri == null) {
			return null;
		}
		File dir = new File(APP_DIR);
		if (!dir.exists()) {
			// If the directory cannot be created, the FileOutputStream below throws and the catch
			// returns null.
			dir.mkdirs();
		}
		// An existing file with the same name is overwritten.
		File file = new File(dir, name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The finally block still closes both streams after this return.
			return file;
		} catch (Exception e) {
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 转化为缩略图，省流量：按比例缩小到最长边不超过 MAX_SIDE 并压缩后写回原文件
	 */
	public static File toThumbnail(File file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth and outHeight, without allocating
		// pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int size = 1;
		// Doubles the sample size until both sides fit. A 3000x2000 image goes 1, 2, 4 and decodes
		// at 750x500. An unreadable file reports -1 sizes, which leaves size at 1.
		while (opts.outWidth / size > MAX_SIDE || opts.outHeight / size > MAX_SIDE) {
			size *= 2;
		}
		opts.inSampleSize = size;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (bitmap == null) {
			// An undecodable file is returned untouched.
			return file;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Overwrites the original as JPEG at quality 80, whatever its source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			bitmap.recycle();
		}
		return file;
	}

	/**
	 * 把图片文件显示到ImageView
	 */
	public static void File2ImageView(File file, ImageView imageView) {
		if (file == null) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// An undecodable file leaves the view's current image unchanged.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
