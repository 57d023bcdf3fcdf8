/*
 * Mixed helpers. A lazily built shared instance offers a connectivity check that toasts when
 * offline. Static methods convert dp, pass image uploads through, and hide the keyboard.
 * friendly_time, getday and getDate all parse through toDate and fall back when it fails.
 */
package com.evtanix.hxtd.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.evtanix.hxtd.R;
import com.evtanix.hxtd.tools.basehttp.HttpSubmitData;

import org.json.JSONObject;

/**
 * 常用工具: 时间显示, 尺寸换算, 网络检查, 隐藏键盘
 */
public class Tools {

	private static Tools tools;

	public static Tools getTools() {
		// Created on the first call and shared afterwards.
		if (tools == null) {
			tools = new Tools();
		}
		return tools;
	}

	/** 提交多张图片及数据json, 返回服务器返回码 (同 HttpSubmitData.submitMoreBitmapData) */
	public static int Posting(String url, ArrayList<String> bitmapurl, JSONObject jsonObject) {
		return HttpSubmitData.submitMoreBitmapData(url, bitmapurl, jsonObject);
	}

	/** 网络是否可用, 不可用时提示 */
	public boolean isconnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			return true;
		}
		Toast.makeText(context, R.string.check_connection, Toast.LENGTH_SHORT).show();
		return false;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 to round to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 毫秒数或 "yyyy-MM-dd HH:mm:ss" 转成日期, 失败返回 null */
	private static Date toDate(String time) {
		if (time == null) {
			return null;
		}
		try {
			// Tries epoch milliseconds first. On NumberFormatException the text is parsed as a
			// date-time, and null means neither worked.
			return new Date(Long.parseLong(time.trim()));
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time.trim());
			} catch (ParseException e1) {
				return null;
			}
		}
	}

	/** 友好的时间显示: 刚刚, x分钟前, x小时前, 昨天, x天前, 日期; 无法解析时原样返回 */
	public static String friendly_time(String time) {
		Date date = toDate(time);
		if (date == null) {
			return time;
		}
		// Counts whole minutes elapsed, so a future time shows as 刚刚. 90 gives 1小时前, 1500 gives 昨天
		// and 3000 gives 2天前; ten days or more give the date.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 2 * 24 * 60) {
			return "昨天";
		} else if (minutes < 10 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/** 聊天的日期标题 */
	public static String getday(String time) {
		Date date = toDate(time);
		if (date == null) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** 时间转 Calendar, 无法解析时为当前时间 */
	public static Calendar getDate(String time) {
		Calendar calendar = Calendar.getInstance();
		Date date = toDate(time);
		// Unparseable input leaves the current time.
		if (date != null) {
			calendar.setTime(date);
		}
		return calendar;
	}

	public static void hideIM(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
