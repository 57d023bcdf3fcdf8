/*
 * Static image helpers built on BitmapFactory and JPEG compression. Thumbnails are decoded with a
 * power-of-two sample size and can be squeezed under a KB cap. Gallery Uris are resolved to file
 * paths. Screenshots of the decor view are compressed and written to a cache folder.
 */
package com.evtanix.hxtd.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.evtanix.hxtd.tools.printlog.PrintLog;

/**
 * 图片工具: 缩略图, 压缩, 写入缓存, 截屏
 */
public class BitmapTools {

	/** 按宽高取样解码图片文件 */
	public static Bitmap getthumbnailBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the halved image still covers both targets: 4000x3000 for
		// 800x600 gives 2, then 4 (1000x750), and stops before 8 because 500 < 800.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 按宽高取样解码, 再压缩到不超过 sizeKB */
	public static Bitmap getthumbnailBitmap(String path, int width, int height, int sizeKB) {
		Bitmap bitmap = getthumbnailBitmap(path, width, height);
		if (bitmap == null) {
			return null;
		}
		byte[] data = compressBitmapbyte(bitmap, sizeKB);
		// Decodes the compressed JPEG bytes, so the returned bitmap carries the quality loss.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 圆形头像 (同 RoundedImageView 的裁法) */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The radius is half the shorter side, so a non-square image keeps only its centered
		// circle.
		new Canvas(output).drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, paint);
		return output;
	}

	/** 相册返回的 Uri 转成文件路径 */
	public static String getBitmapUrl(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Content Uris are looked up in the MediaStore DATA column. With no cursor or no row, the
		// Uri's own path is returned.
		String path = uri.getPath();
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** 压缩成 JPEG, 逐步降低质量直到不超过 maxKB */
	public static byte[] compressBitmapbyte(Bitmap bitmap, int maxKB) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Size is compared in whole KB, so 32.9 KB counts as 32 and passes a 32 KB cap. Quality
		// steps 100, 90, and so on down to 10, where it stops even if the result is still over
		// maxKB.
		while (out.size() / 1024 > maxKB && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/** 写入缓存文件夹 dirName 下的 fileName, 返回文件 Uri */
	public static Uri writeBitmapSd(byte[] data, String dirName, String fileName) {
		File file = new File(CacheFile.CreateCacheFile(dirName), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (Exception e) {
			PrintLog.printLog("写入图片失败: " + e);
		}
		// The Uri is returned whether or not the write succeeded; a failure is only logged.
		return Uri.fromFile(file);
	}

	/** 当前界面截图 */
	public static Bitmap GetandBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Clamped to 1 because createBitmap rejects zero sizes, which the view has before it is
		// laid out.
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 截图保存到 SD 卡, 返回路径 */
	public static String GetandSaveCurrentImage(Activity activity) {
		// Screenshots are capped at 32 KB and named by the current millisecond time.
		byte[] data = compressBitmapbyte(GetandBitmap(activity), 32);
		return writeBitmapSd(data, "screenshot", System.currentTimeMillis() + ".jpg").getPath();
	}
}
