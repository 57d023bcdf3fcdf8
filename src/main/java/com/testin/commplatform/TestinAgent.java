/*
 * Records per-screen usage sessions for an Android app and reports them, along with device
 * registration and crash capture, to a server whose base URL comes from setHostURL. Every public
 * entry point posts its work to one background HandlerThread, so session bookkeeping, network
 * posts and cache writes run one at a time, in order, off the caller's thread. onResume records
 * the screen and start time and reuses or creates a session id. onPause measures the elapsed time
 * and then, depending on the stored report policy, sends a report, caches the run info, or sends a
 * reduced payload. Server replies update the stored device id, session timeout, policy and silence
 * settings.
 */
package com.testin.commplatform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.testin.commplatform.entry.MyMessage;
import com.testin.commplatform.util.MD5;
import com.testin.commplatform.util.TestinCacheFile;
import com.testin.commplatform.util.TestinConstants;
import com.testin.commplatform.util.TestinCrashHandler;
import com.testin.commplatform.util.TestinFileUtils;
import com.testin.commplatform.util.TestinLog;
import com.testin.commplatform.util.TestinNetwork;
import com.testin.commplatform.util.TestinUtils;

import java.io.File;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used for testin test cloud.
 * 
 */
public class TestinAgent {
	/**
	 * Posts to the single "TtsAgent" background thread; it is set by the instance initializer when
	 * ttsAgentEntity is built during class initialization, and because this field has no
	 * initializer of its own that value is not reset afterwards.
	 */
	private static Handler handler;
	/**
	 * Formatted start time from TestinUtils.getTime, while start holds the same moment as epoch
	 * millis for computing duration.
	 */
	private static String start_millis = null;
	private static long start = 0;
	private static long end = 0;
	private static String duration = null;
	private static String session_id = null;
	private static String activities = null;

	private static TestinAgent ttsAgentEntity = new TestinAgent();

	/**
	 * Cleared after the first postClientDatas run whatever its outcome, so registration and cache
	 * upload are tried once per class load.
	 */
	private static boolean isFirst = true;
	/**
	 * Set to 1 by onResume and back to 0 by onPause, so a pause with no resume before it, or a
	 * second pause, does nothing.
	 */
	private static int resumeFlow = 0;

	public static String getActName() {
		return activities;
	}

	public static String getStartTime() {
		return start_millis;
	}

	public static long getStartValue() {
		return start;
	}

	public static String getSessionid() {
		return session_id;
	}

	/**
	 * 设置应用服务器地址
	 * 
	 * @param url
	 */
	public static void setHostURL(String url) {
		TestinConstants.preUrl = url;
	}

	/**
	 * 获取应用服务器地址
	 */
	public static String getHostURL() {
		return TestinConstants.preUrl;
	}

	/**
	 * 设置session超时时间,单位 毫秒,非正值被忽略
	 * @param millis:millisecond.
	 */
	public static void setSessionContinueMillis(long millis) {
		if (millis > 0) {
			TestinConstants.kContinueSessionMillis = millis;
		}
	}

	/**
	 * 保留接口,当前不做任何处理.
	 * @param AutoLocation Boolean
	 */
	public static void setAutoLocation(boolean AutoLocation) {

	}

	{
		// The private constructor is only called for ttsAgentEntity, so this thread and handler
		// are created once.
		HandlerThread ht = new HandlerThread("TtsAgent");
		ht.start();
		handler = new Handler(ht.getLooper());
	}

	private TestinAgent() {
	}


	public static TestinAgent getTtsAgent() {
		return ttsAgentEntity;
	}
	
	/**
	 * Method to clear local data which is cached.
	 * @param context	get from Activity etc.
	 */
	public static void clearSharedPre(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tts_shared", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Method used for catching Exception.<br>Installs the crash handler as the default
	 * uncaught exception handler.
	 * @param context	Application Context.
	 */
	public static void onError(final Context context) {
		// The Thread is never started; handler.post only calls its run method on the background
		// thread, so the crash handler is installed after tasks already queued, and exceptions
		// thrown before then do not reach it.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				TestinCrashHandler crashHandler = TestinCrashHandler.getInstance();
				crashHandler.init(context.getApplicationContext());
				Thread.setDefaultUncaughtExceptionHandler(crashHandler);
			}
		});
		handler.post(thread);
	}


	/**
	 * @param type 根据类型分类，runinfos---runinfo， exceptions---error,
	 * @param info 运行信息
	 * @param context
	 */
	public static void saveInfoToFile(String type, JSONObject info,
			Context context) {
		JSONArray data = new JSONArray();
		JSONObject obj;
		try {
			// Wraps the single record in a one-element array under the type key, such as
			// "runinfos" or "exceptions", the same keys getJSONObject asks TestinFileUtils.getData
			// for.
			data.put(data.length(), info);
			if (handler != null) {
				obj = new JSONObject();
				obj.put(type, data);
				// The write is queued, so it runs after tasks already on the handler; when called
				// from postOnPauseInfo it runs only after that task returns.
				handler.post(new TestinCacheFile(context, obj));
			} else {
				TestinLog.i("TestAgent", TestinUtils.getActivityName(context) + " handler--null");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param type 根据类型分类，runinfos---runinfo， exceptions---error,
	 * @param info 运行信息
	 * @param context
	 */
	public static void saveInfoToFile2(String type, JSONObject info,
			Context context) {
		JSONArray data = new JSONArray();
		JSONObject obj;
		try {
			data.put(data.length(), info);
			obj = new JSONObject();
			obj.put(type, data);
			// Unlike saveInfoToFile, this writes at once on the caller's thread and does not need
			// the handler.
			TestinCacheFile testinCacheFile = new TestinCacheFile(context, obj);
			testinCacheFile.saveFile();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a activity or application pause run.<br>You can <br>
	 * replace onPause(<span>Context</span> context) of Activity or Application with this method.
	 * 
	 * @param context
	 */
	public static void onPause(final Context context) {
		if (resumeFlow == 0) {
			return;
		}
		// Cleared on the caller's thread before the task is queued, so a quick second onPause is
		// already ignored.
		resumeFlow = 0;
		Runnable postOnPauseinfoRunnable = new Runnable() {
			public void run() {
				TestinAgent.postOnPauseInfo(context);
			}
		};
		handler.post(postOnPauseinfoRunnable);
	}

	public static void reportResponse(Context context, MyMessage msg) {
		try {
			// Only a reply with code 0 changes settings; a malformed body or a missing code throws
			// JSONException, which is only printed.
			JSONObject response = new JSONObject(msg.getMsg());
			int error_code = response.getInt("code");
			if (error_code == 0) // Request succeeded.
			{

				/* set did for device id. */
				if (response.has("did")) {
					String temp_did = response.getString("did");
					// The stored did is rewritten only when the server sends a different one.
					if (!TestinUtils.getStringShared(context, "did").equals(
							temp_did)) {
						TestinUtils.setStringShared(context, temp_did, "did");
					}
				}

				/* set session millis. */
				if (response.has("session")) {
					int session = response.getInt("session");
					// The server gives seconds: 30 becomes 30000 ms; zero or negative values are
					// ignored by setSessionContinueMillis.
					setSessionContinueMillis(session * 1000);
				}

				/* set report policy. */
				if (response.has("policy")) {
					int new_policy = response.getInt("policy");
					TestinUtils.setIntShared(context, new_policy, "policy");
				}

				/* set silence setting. */
				if (response.has("silence")) {
					int silence = response.getInt("silence");
					TestinUtils.setIntShared(context, silence, "silence");
					// Stamps the moment the silence setting was received.
					long silence_time = System.currentTimeMillis();
					TestinUtils.setLongShared(context, silence_time,
							"silenceTime");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void postOnPauseInfo(Context context) {
		// Elapsed time since the last postonResume, e.g. start 1000 and end 61000 gives "60000".
		end = System.currentTimeMillis();
		duration = "" + (end - start);
		// Stamping the session time at pause means the next resume compares the idle gap since
		// this pause with kContinueSessionMillis.
		saveSessionTime(context);
		// crash 0 marks a normal pause; getJSONObject adds this record to any cached runinfos and
		// exceptions.
		JSONObject runinfo_jsobj = getRunInfo(context, 0, duration);
		JSONObject jsonObj = getJSONObject(context, runinfo_jsobj, null, 0);
		if ((TestinUtils.getIntShared(context, "policy") == 0 || 1 == TestinUtils
				.getIntShared(context, "policy"))
				&& TestinUtils.isNetworkAvailable(context)) {
			MyMessage msg = TestinNetwork.post(TestinConstants.preUrl+ "/tts/report",
					jsonObj.toString());
			TestinLog.i("TestAgent", "change report 0, 1:" + jsonObj.toString());
			TestinLog.i("TestAgent", msg.getMsg());
			// On failure only the current record is cached again; on success the cache is deleted
			// because the report carried its contents.
			if (!msg.isFlag()) {
				saveInfoToFile("runinfos", runinfo_jsobj, context);
				TestinLog.i("TestAgent", msg.getMsg());
			} else {
				reportResponse(context, msg);
				TestinFileUtils.delCacheFile(context);
			}
		} else if (2 == TestinUtils.getIntShared(context, "policy")
				&& (TestinUtils.isSilence(context))
				&& TestinUtils.isNetworkAvailable(context)) {
			// Policy 2 sends no runinfos or exceptions, and this branch does not cache the current
			// record.
			JSONObject silence_js = getJSONObject(context, null, null, 2);
			MyMessage msg = TestinNetwork.post(TestinConstants.preUrl+ "/tts/report",
					silence_js.toString());
			TestinLog.i("TestAgent", "change report 2:" + silence_js.toString());
			TestinLog.i("TestAgent", msg.getMsg());
			if (!msg.isFlag()) {
				TestinLog.i("TestAgent", msg.getMsg());
			} else {
				reportResponse(context, msg);
			}
		} else if ((TestinUtils.getIntShared(context, "policy") == 0 || 1 == TestinUtils
				.getIntShared(context, "policy"))
				&& !TestinUtils.isNetworkAvailable(context)) {
			// Policy 0 or 1 with no network keeps the record for a later report; any other
			// combination neither sends nor stores it.
			saveInfoToFile("runinfos", runinfo_jsobj, context);
		}
	}

	public static JSONObject getRunInfo(Context context, int crash,
			String duration) {
		JSONObject runinfo_jsobj = new JSONObject();
		JSONObject network_js = new JSONObject();
		try {
			network_js.put("net_type", TestinUtils.getNetWorkType(context));
			network_js.put("isp_id", TestinUtils.getNoteworkOperator(context));
			network_js.put("apn", TestinUtils.getApnName(context));
			// These come from the static state set by the last postonResume; Android's
			// JSONObject.put drops the key when the value is null.
			runinfo_jsobj.put("activity", getActName());
			runinfo_jsobj.put("session", getSessionid());
			runinfo_jsobj.put("start", getStartTime());
			runinfo_jsobj.put("duration", duration);
			runinfo_jsobj.put("crash", crash);
			runinfo_jsobj.put("network", network_js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return runinfo_jsobj;
	}

	public static JSONObject getJSONObject(Context context,
			JSONObject runinfo_jsobj, JSONObject excepinfo_jsobj, int policy) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("pro_ver", "1.0");
			jsonObj.put("time", TestinUtils.getTime());
			jsonObj.put("app", TestinUtils.getAppInfo(context));
			String did = TestinUtils.getStringShared(context, "did");
			jsonObj.put("did", did);
			if (did.equals("")) {
				// Full device details are sent only while no did is stored.
				jsonObj.put("device", TestinUtils.getDeviceInfo(context));
			}
			jsonObj.put("network", TestinUtils.getNetWorkInfo(context));
			// Policy 2 leaves out all queued and current run and exception data.
			if (policy != 2) {
				JSONArray runinfo_jsarr = TestinFileUtils.getData(context,
						"runinfos");
				if (runinfo_jsarr == null) {
					runinfo_jsarr = new JSONArray();
				}

				if (runinfo_jsobj != null) {
					runinfo_jsarr.put(runinfo_jsarr.length(), runinfo_jsobj);
				}

				// Empty arrays are left out instead of being sent as [].
				if (runinfo_jsarr.length() != 0) {
					jsonObj.put("runinfos", runinfo_jsarr);
				}
				JSONArray excepinfo_js = TestinFileUtils.getData(context,
						"exceptions");

				if (excepinfo_js == null) {
					excepinfo_js = new JSONArray();
				}
				if (excepinfo_jsobj != null) {
					excepinfo_js.put(excepinfo_js.length(), excepinfo_jsobj);
				}
				if (excepinfo_js.length() != 0) {
					jsonObj.put("exceptions", excepinfo_js);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Called when a activity or application resume run.<br>You can replace 
	 * onResume(<span>Context</span> context) of Activity or Application with this method.
	 * @param context
	 */
	public static void onResume(final Context context) {
		// Set at once so a following onPause is accepted even before the queued resume task has
		// run.
		resumeFlow = 1;
		Runnable postOnResumeinfoRunnable = new Runnable() {
			public void run() {
				postonResume(context);
			}

		};
		handler.post(postOnResumeinfoRunnable);
	}

	private static void postonResume(Context context) {

		try {
			// Sleeps on the background thread, which also delays every task queued behind it.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// If "session" is absent it defaults to now, giving a gap of 0 and no new id; with
		// kContinueSessionMillis 30000 and a stamp 45000 ms old, a new id is made.
		isCreateNewSessionID(context);
		activities = TestinUtils.getActivityName(context);
		try {
			// Covers the first resume in a process, when no id has been generated in memory yet.
			if (session_id == null) {
				generateSeesion(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		start_millis = TestinUtils.getTime();
		start = System.currentTimeMillis();

	}

	private static void isCreateNewSessionID(Context context) {
		long currenttime = System.currentTimeMillis();
		SharedPreferences sp = context.getSharedPreferences("tts_shared", 0);
		long session = sp.getLong("session", currenttime);
		if ((currenttime - session) > TestinConstants.kContinueSessionMillis) {
			try {
				generateSeesion(context);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	private static String generateSeesion(Context context) throws ParseException {
		String key = TestinUtils.getAppKey(context);
		String session = "";
		// With a null app key this returns "" and leaves session_id as it was, so a null id stays
		// null and the next resume tries again.
		if (key != null) {
			String time = TestinUtils.getTime();
			String temp = key + time;
			// The id is the MD5 of the app key followed by the current formatted time, so each
			// call gives a new id.
			session = MD5.md5(temp);
			SharedPreferences sp = context.getSharedPreferences("tts_shared", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("session_id", session);
			editor.commit();
			// Stamps the creation time so isCreateNewSessionID measures from here until the next
			// pause restamps it.
			saveSessionTime(context);
			session_id = session;// session_id的来源
		}
		return session;
	}

	private static void saveSessionTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tts_shared", 0);
		SharedPreferences.Editor editor = sp.edit();
		long currenttime = System.currentTimeMillis();
		editor.putLong("session", currenttime);
		editor.commit();
	}

	/**
	 * It will be called at first launch time of Application,
	 * & will post some basic data to cloud.
	 * @param context activity or application Context.
	 */
	public static void postBaseData(final Context context)
	{
		final Runnable postClientDataRunnable =
            new Runnable()
            {
                public void run()
                {
                	postClientDatas(context);
                }
            };
            
        handler.post(postClientDataRunnable);
	}

	private static void postClientDatas(Context context) {
		if (isFirst) {
			// Registers only with network and no stored did, so a device that already has an id
			// never registers again.
			if (TestinUtils.isNetworkAvailable(context)
					&& TestinUtils.getStringShared(context, "did").equals("")) {
				JSONObject clientDataJSONObject = getClientDataJSONObject(context);
				MyMessage myMessage = TestinNetwork.post(TestinConstants.preUrl+ "/tts/register",
						clientDataJSONObject.toString());
				TestinLog.i("TestAgent", "register report:" + clientDataJSONObject.toString());
				TestinLog.i("TestAgent", myMessage.getMsg());
				if (!myMessage.isFlag()){
					TestinLog.i("TestAgent", "Regist error : " + myMessage.getMsg());
				}else {
					try {
						JSONObject reponse = new JSONObject(myMessage.getMsg());
						int error_code = reponse.getInt("code");
						if (error_code == 0) // Regist successed.
						{	
							/* set and save did for device ID. */
							String did = reponse.getString("did");
							TestinUtils.setStringShared(context, did, "did");
							TestinLog.i("TestAgent", "did:" + did);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				TestinLog.i("TestAgent",  "Can't register.");
			}
			// The cache upload is tried whether or not registration happened or succeeded.
			final File cache_file = TestinFileUtils.getCacheFile(context);

			if (cache_file.exists() && TestinUtils.isNetworkAvailable(context)) {
				// Null records and policy 0 make the body hold only what was cached, plus app,
				// device and network info.
				JSONObject jsonObj = getJSONObject(context, null, null, 0);
				MyMessage msg = TestinNetwork.post(TestinConstants.preUrl+ "/tts/report",
						jsonObj.toString());
				TestinLog.i("TestAgent", "cache report:" + jsonObj.toString());
				TestinLog.i("TestAgent", msg.getMsg());
				if (!msg.isFlag()) {
					TestinLog.i("TestAgent", "cache post error : " + msg.getMsg());
				} else {
					reportResponse(context, msg);
					// The cache is removed only after a successful post, so failed uploads keep it
					// for later reports.
					cache_file.delete();
				}
			}
			// Set even when nothing could be sent, so offline launches do not retry here.
			isFirst = false;
		}
	}
	

	private static JSONObject getClientDataJSONObject(Context context) {
		JSONObject clientData = new JSONObject();
		try {
			clientData.put("pro_ver", "1.0");
			clientData.put("time", TestinUtils.getTime());
			clientData.put("app", TestinUtils.getAppInfo(context));
			clientData.put("device", TestinUtils.getDeviceInfo(context));
			TestinLog.i("TestAgent", "clientData---------->" + clientData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return clientData;
	}

	public static boolean isFirstInit() {
		return isFirst;
	}

	/**
	 * Switch of debug mode.<br>When being in Debug mode, logs will be printed.
	 * @param isDebug boolean<br>
	 */
	public static void setDebugMode(boolean isDebug)
	{
		TestinConstants.DebugMode = isDebug;
	}

}
