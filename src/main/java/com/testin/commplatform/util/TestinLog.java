/*
 * Wraps android.util.Log levels, forwarding each message only while TestinConstants.DebugMode is
 * true, so output is off by default.
 */
package com.testin.commplatform.util;

import android.util.Log;

public class TestinLog
{

	public static void d(String tag, String msg)
	{
		if (TestinConstants.DebugMode)
		{
			Log.d(tag, msg);
		}
	}
	
	public static void i(String tag, String msg)
	{
		if (TestinConstants.DebugMode)
		{
			Log.i(tag, msg);
		}
	}
	
	public static void w(String tag, String msg)
	{
		if (TestinConstants.DebugMode)
		{
			Log.w(tag, msg);
		}
	}
	
	/**
	 * The Throwable overloads pass tr through so Log appends its stack trace.
	 */
	public static void w(String tag, String msg, Throwable tr)
	{
		if (TestinConstants.DebugMode)
		{
			Log.w(tag, msg, tr);
		}
	}
	
	public static void e(String tag, String msg)
	{
		if (TestinConstants.DebugMode)
		{
			Log.e(tag, msg);
		}
	}
	
	public static void e(String tag, String msg, Throwable tr)
	{
		if (TestinConstants.DebugMode)
		{
			Log.e(tag, msg, tr);
		}
	}
}
