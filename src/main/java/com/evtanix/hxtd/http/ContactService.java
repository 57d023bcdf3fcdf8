/*
 * Saves downloaded images as files in a folder the caller gives and returns file Uris. Each file
 * is named by the hex hash code of its URL. getImageURI2 reuses a non-empty cached file, while
 * getAgainImageURI2 always downloads again and overwrites it. Failures surface as exceptions to
 * the caller.
 */
package com.evtanix.hxtd.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.net.Uri;

/**
 * 下载图片到缓存文件夹, 返回本地文件的 Uri
 */
public class ContactService {

	/** 已缓存时直接返回, 否则下载 */
	public Uri getImageURI2(String path, File cache) throws Exception {
		File file = cacheFile(path, cache);
		// An empty file counts as not cached, so it is downloaded again.
		if (file.exists() && file.length() > 0) {
			return Uri.fromFile(file);
		}
		return download(path, file);
	}

	/** 不论是否已缓存, 重新下载 */
	public Uri getAgainImageURI2(String path, File cache) throws Exception {
		return download(path, cacheFile(path, cache));
	}

	/** 以地址的哈希作文件名 */
	private File cacheFile(String path, File cache) {
		// For example, a URL whose hashCode is -1 maps to "ffffffff.img"; URLs with equal hash
		// codes share one file.
		return new File(cache, Integer.toHexString(path.hashCode()) + ".img");
	}

	private Uri download(String path, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// Connecting and each read give up after 6 seconds and throw.
		conn.setConnectTimeout(6000);
		conn.setReadTimeout(6000);
		// Any status other than 200, including redirects, throws with the code in the message.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("图片下载失败: " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		// Opening the stream truncates any existing file before the new bytes are written.
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
		return Uri.fromFile(file);
	}
}
