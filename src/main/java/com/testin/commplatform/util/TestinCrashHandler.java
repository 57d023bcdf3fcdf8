/*
 * Process-wide uncaught-exception handler that records a crash, reports or caches it, then kills
 * the process. getInstance returns one shared instance, and init must supply the Context before
 * any crash, since every branch uses it. On a crash it captures the stack trace, builds a run
 * record and an exception record, and picks an action from the stored integer "policy" and network
 * availability.
 */
package com.testin.commplatform.util;

import android.content.Context;

import com.testin.commplatform.TestinAgent;
import com.testin.commplatform.entry.MyMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class TestinCrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily and guarded by the synchronized getInstance.
	 */
	private static TestinCrashHandler myCrashHandler;
	private Context context;
	private Object stacktrace;
	/**
	 * Set once a crash has been handled; nothing resets it.
	 */
	private boolean excFlag = false;

	private TestinCrashHandler() {
	}

	public boolean getExcFlag() {
		return excFlag;
	}

	public synchronized static TestinCrashHandler getInstance() {
		if (myCrashHandler != null) {
			return myCrashHandler;
		} else {
			myCrashHandler = new TestinCrashHandler();
			return myCrashHandler;
		}
	}

	public void init(Context context) {
		this.context = context;
	}
	
	/**
	 * Builds the exception record with time, activity, session id, the captured stack trace, a
	 * nested network object and type 0. On JSONException the partly filled object is still
	 * returned.
	 */
	private JSONObject genExcJSONObject(Context context){
		JSONObject exc = new JSONObject();
		JSONObject eNetwork = new JSONObject();
		try {
			eNetwork.put("net_type", TestinUtils.getNetWorkType(context));
			eNetwork.put("isp_id", TestinUtils.getNoteworkOperator(context));
			eNetwork.put("apn", TestinUtils.getApnName(context));
			exc.put("time", TestinUtils.getTime());
			exc.put("activity", TestinUtils.getActivityName(context));
			exc.put("session",TestinAgent.getSessionid());
			exc.put("stacktrace", stacktrace);
			exc.put("network",eNetwork);
			exc.put("type", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exc;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Must run first, because genExcJSONObject reads this field.
		this.stacktrace = getErrorInfo(ex);
		excFlag = true;
		long endValue = System.currentTimeMillis();
		// Elapsed time as a string, for example a start value of 1000 and a crash at 6000 give
		// "5000".
		String duration = (endValue - TestinAgent.getStartValue()) + "";
		JSONObject run = TestinAgent.getRunInfo(context,1,duration);
		JSONObject exception = genExcJSONObject(context);
				
		// Policy 1 with network posts run and exception together in a type-0 log; a failed post
		// caches both under "runinfos" and "exceptions", a successful one handles the response and
		// deletes the cache file.
		if(1 == TestinUtils.getIntShared(context, "policy") && TestinUtils.isNetworkAvailable(context)){
			JSONObject log = TestinAgent.getJSONObject(context, run, exception,0);
			// An empty trace skips both the post and the caching.
			if(!stacktrace.equals("")){
				MyMessage myMessage = TestinNetwork.post(TestinConstants.preUrl
						+ TestinConstants.reportUrl, log.toString());
				TestinLog.i(TestinConstants.ttsTag, "caught report" + log.toString());
				TestinLog.i(TestinConstants.ttsTag, myMessage.getMsg());
				if(!myMessage.isFlag()){
					TestinAgent.saveInfoToFile2("runinfos",run,context);
					TestinAgent.saveInfoToFile2("exceptions",exception,context);
					TestinLog.i(TestinConstants.ttsTag, myMessage.getMsg());
				}else{	
					TestinAgent.reportResponse(context, myMessage);
					TestinFileUtils.delCacheFile(context);
				}
			}
		}else if(0 != TestinUtils.getIntShared(context, "policy") && (TestinUtils.isNetworkAvailable(context)||1 != TestinUtils.getIntShared(context, "policy"))){
			if(2 == TestinUtils.getIntShared(context, "policy") && TestinUtils.isSilence(context) && 
					TestinUtils.isNetworkAvailable(context)){
				JSONObject log = TestinAgent.getJSONObject(context, null, null,2);
				MyMessage myMessage = TestinNetwork.post(TestinConstants.preUrl + TestinConstants.reportUrl,
						log.toString());
				if(!myMessage.isFlag()){
					TestinLog.i(TestinConstants.ttsTag, myMessage.getMsg());
				}else{
					TestinAgent.reportResponse(context, myMessage);
				}
			}
		}else{
			// Policy 0, or policy 1 without network: both records are appended to the cache file
			// for later sending.
			TestinAgent.saveInfoToFile2("runinfos",run,context);
			TestinAgent.saveInfoToFile2("exceptions",exception,context);
		}
		// 结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Renders the throwable's full printStackTrace output, causes included, into a String.
	 */
	private String getErrorInfo(Throwable throwable) {
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		throwable.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}
}
