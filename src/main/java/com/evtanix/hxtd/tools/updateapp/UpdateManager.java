/*
 * Runs an update check on a worker thread. It posts the app's versionCode and the user id to the
 * version endpoint and, when the reply reports a higher code, posts a dialog through the handler.
 * Accepting the dialog downloads the package into a cache folder on another worker thread while a
 * progress dialog shows. The download then ends in either a failure prompt or the installer.
 * Errors in either thread are only logged.
 */
package com.evtanix.hxtd.tools.updateapp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.evtanix.hxtd.data.Urldata;
import com.evtanix.hxtd.mycontrols.MyPromptDialog;
import com.evtanix.hxtd.tools.CacheFile;
import com.evtanix.hxtd.tools.basehttp.HttpRequestData;
import com.evtanix.hxtd.tools.printlog.PrintLog;

/**
 * 检查更新: 服务器版本号比当前新时提示, 确认后下载安装包并打开安装, 下载失败时提示
 */
public class UpdateManager {

	private final Context context;
	private final String hxid;
	/**
	 * Bound to the looper of the thread that builds the manager; the dialog and the installer
	 * intent are posted through it.
	 */
	private final Handler handler = new Handler();

	public UpdateManager(Context context, String hxid) {
		this.context = context;
		this.hxid = hxid;
	}

	/** 在子线程中询问服务器的版本 */
	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					JSONObject content = new JSONObject();
					content.put("userId", hxid);
					content.put("versionCode", current);
					JSONObject result = HttpRequestData.RequestData(Urldata.APP_VERSION, Urldata.getParameterJSONObject(content));
					// Any nonzero result ends the check silently.
					if (result.getInt("REQUEST_RESULTS") != 0) {
						return;
					}
					final JSONObject version = result.getJSONObject("content");
					// Only a strictly higher versionCode prompts; an equal code does nothing.
					if (version.getInt("versionCode") > current) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(version.optString("versionName"), version.optString("url"));
							}
						});
					}
				} catch (Exception e) {
					PrintLog.printLog("检查更新失败: " + e);
				}
			}
		}).start();
	}

	private void showUpdateDialog(String versionName, final String url) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + versionName).setMessage("是否下载更新?")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** 下载安装包, 显示进度, 完成后打开安装 */
	private void download(final String url) {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在下载...");
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses a fixed file name, so each download writes over the last one.
				final File apk = new File(CacheFile.CreateCacheFile("update"), "hxtd.apk");
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					progress.setMax(conn.getContentLength());
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						// Progress advances by the bytes read, against the content length set as
						// the maximum.
						progress.incrementProgressBy(len);
					}
					out.close();
					in.close();
					done = true;
				} catch (Exception e) {
					PrintLog.printLog("下载更新失败: " + e);
				}
				// Copied to a final variable so the posted Runnable can read the outcome.
				final boolean downloaded = done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (!downloaded) {
							new MyPromptDialog(context, "下载失败, 请稍后再试", true);
							return;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// Required when starting an activity from a Context that is not an
						// Activity, which the constructor allows.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			}
		}).start();
	}
}
