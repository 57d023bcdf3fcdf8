/*
 * Gathers app, device, network and location facts from Android system services and the app
 * manifest. Most values are strings that fall back to "" or null when a permission is missing.
 * Small values are stored in the private "tts_shared" preferences. Most getters first ask
 * checkPermissions or checkPhoneState whether this package holds a permission, and log through
 * TestinLog when it does not. getAppInfo, getDeviceInfo, getLocalInfo and getNetWorkInfo bundle
 * those getters into JSONObjects, and getLocalInfo also sends the last known coordinates to a
 * remote geocoding request in getCountry.
 */
package com.testin.commplatform.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.testin.commplatform.entry.LocationInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestinUtils {

	/**
	 * Builds a fresh SimpleDateFormat on each call, so no formatter is shared between threads. The
	 * default locale and time zone apply, and hours are on the 24-hour clock.
	 */
	public static String getTime() {

		Date now = new Date();
		SimpleDateFormat datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return (datetime.format(now));
	}

	/**
	 * Reads the TTS_APPKEY string meta-data of this package's own application entry. A null
	 * context, an absent key, or an application with no meta-data bundle all end in "" with a log
	 * line; the null bundle throws inside the try and is caught.
	 */
	public static String getAppKey(Context context) {

		if (context == null) {
			return "";
		}
		String ttsAppkey = "";

		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != applicationInfo) {
				Object appkeyObject = applicationInfo.metaData.getString("TTS_APPKEY");
				if (appkeyObject != null) {
					ttsAppkey = appkeyObject.toString();
				} else {
					TestinLog.e("TestAgent", "Could not read TTS_APPKEY meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Exception e) {

			TestinLog.e("TestAgent", "Could not read TTS_APPKEY meta-data from AndroidManifest.xml.", e);
		}
		return ttsAppkey.toString();
	}

	/**
	 * Same lookup as getAppKey but for TTS_CHANNEL, with the same "" fallback on each failure
	 * path.
	 */
	public static String getChannel(Context context) {

		if (context == null) {
			return "";
		}
		String ttsChannel = "";

		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != applicationInfo) {
				Object channel = applicationInfo.metaData.getString("TTS_CHANNEL");
				if (channel != null) {
					ttsChannel = channel.toString();
				} else {
					TestinLog.e("TestAgent", "Could not read TTS_CHANNEL meta-data from AndroidManifest.xml.");
				}
			}
		} catch (Exception e) {

			TestinLog.e("TestAgent", "Could not read TTS_CHANNEL meta-data from AndroidManifest.xml.", e);
		}
		return ttsChannel.toString();
	}

	/**
	 * Returns the package's versionName, or "" when it is null or empty. A null context throws
	 * inside the try and also yields "".
	 */
	public static String getCurVersion(Context context) {
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
			if (version != null && version.length() > 0) {
				return version;
			} else {
				version = "";
			}

		} catch (Exception e) {
			TestinLog.e("TestAgent", "VersionInfo get failed", e);
			return version;
		}
		return version;
	}

	/**
	 * Returns the platform release string only when READ_PHONE_STATE is granted; otherwise it logs
	 * and returns null, which getDeviceInfo turns into a missing key.
	 */
	public static String getOsVersion(Context context) {
		String osVersion = null;
		if (checkPhoneState(context)) {
			osVersion = android.os.Build.VERSION.RELEASE;
		} else {
			TestinLog.e("TestAgent", "OsVersion get failed");
			return null;
		}
		return osVersion;
	}

	/**
	 * Joins brand and model with a slash, as in BRAND/MODEL, under the same READ_PHONE_STATE gate,
	 * and returns null when it is not held.
	 */
	public static String getModel(Context context) {
		String brand = null;
		String model = null;
		if (checkPhoneState(context)) {
			brand = android.os.Build.BRAND;
			model = android.os.Build.MODEL;
			model = brand + "/" + model;
		} else {
			TestinLog.e("TestAgent", "model get failed");
			return null;
		}

		return model;
	}

	/**
	 * Puts the shorter side first when the width is positive. A landscape screen 1920 wide and
	 * 1080 high and a 1080 by 1920 portrait one both give "1080x1920". A zero width falls to the
	 * else branch and puts the height first, such as "1920x0". Returns null without
	 * READ_PHONE_STATE.
	 */
	public static String getDisplay(Context context) {
		String display = null;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (checkPhoneState(context)) {
			windowManager.getDefaultDisplay().getMetrics(dm);
			if ((dm.widthPixels > 0) && (dm.widthPixels < dm.heightPixels))
				display = String.valueOf(dm.widthPixels) + "x" + String.valueOf(dm.heightPixels);
			else
				display = String.valueOf(dm.heightPixels) + "x" + String.valueOf(dm.widthPixels);
		} else {
			TestinLog.e("TestAgent", "display get failed");
			return null;
		}

		return display;
	}

	/**
	 * Returns true whenever a SensorManager service is returned; no particular sensor is queried.
	 */
	public static boolean isHaveGravity(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns true when the platform reports a default Bluetooth adapter; the context argument is
	 * not used.
	 */
	public static boolean isHavebt(Context context) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null)
			return true;
		else
			return false;
	}

	/**
	 * Scans every network ConnectivityManager knows and returns true at the first one whose type
	 * name is "WIFI" and which is connected. Without ACCESS_WIFI_STATE it logs and returns false.
	 */
	public static boolean isWiFiActive(Context inContext) {
		if (checkPermissions(inContext, android.Manifest.permission.ACCESS_WIFI_STATE)) {
			Context context = inContext.getApplicationContext();
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
							return true;
						}
					}
				}
			}

		} else {
			TestinLog.e("TestAgent", "lost--->android.permission.ACCESS_WIFI_STATE");
		}
		return false;
	}

	/**
	 * Returns true whenever a LocationManager service is returned; providers and their state are
	 * not examined.
	 */
	public static boolean isHaveGps(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns whatever the current Wi-Fi connection info reports as its MAC. The result is "" when
	 * the context is null or ACCESS_WIFI_STATE is missing.
	 */
	public static String getMacAddress(Context context) {
		String mac = "";

		if (context == null)
			return mac;

		if (checkPermissions(context, android.Manifest.permission.ACCESS_WIFI_STATE)) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();

			if (info != null) {
				mac = info.getMacAddress();

			} else {
				TestinLog.e("TestAgent", "mac is null");
			}
		} else
			TestinLog.e("TestAgent", "lost----->android.permission.ACCESS_WIFI_STATE");

		return mac;
	}

	/**
	 * Reads the telephony device id only with READ_PHONE_STATE. A null id becomes "", so with a
	 * non-null context the caller always gets a string.
	 */
	public static String getDeviceID(Context context) {
		String deviceID = "";

		if (context == null)
			return deviceID;

		if (checkPermissions(context, android.Manifest.permission.READ_PHONE_STATE)) {

			if (checkPhoneState(context)) {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				deviceID = manager.getDeviceId();
			}
			if (deviceID != null) {
				TestinLog.i("TestAgent", "deviceId:" + deviceID);
			} else {
				TestinLog.e("TestAgent", "deviceId is null");
				deviceID = "";
			}
		} else
			TestinLog.e("TestAgent", "lost----->android.permission.READ_PHONE_STATE");

		return deviceID;
	}

	/**
	 * Looks only at the active network: false when none is active or its type is not TYPE_WIFI.
	 */
	public static boolean currentNoteworkTypeIsWIFI(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Mobile counterpart of currentNoteworkTypeIsWIFI, comparing against TYPE_MOBILE.
	 */
	public static boolean currentNoteworkTypeIsMOBILE(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Builds "connectivity type/telephony network type" from two integer codes. For example, an
	 * active network of type 0 and a TelephonyManager type of 13 give "0/13".
	 */
	public static String getNetWorkType(Context context) {
		String net_type = "";

		if (context == null)
			return net_type;

		// isNetworkAvailable has already rejected a null active network, which is what lets
		// getType below run without its own null check.
		if (!isNetworkAvailable(context))
			return net_type;

		if (checkPermissions(context, android.Manifest.permission.ACCESS_NETWORK_STATE)
				&& checkPermissions(context, android.Manifest.permission.READ_PHONE_STATE)) {

			if (checkPhoneState(context)) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfoAct = cm.getActiveNetworkInfo();
				net_type = String.valueOf(mobNetInfoAct.getType());
				net_type = net_type + "/" + getNetworkType(context);
			}

			// A built value holds at least a digit, the slash and another digit, so only a value
			// that was never built is this short.
			if (net_type == null || net_type.length() <= 1) {
				net_type = "";
				TestinLog.e("TestAgent", "net_type is null");
			}

		} else {
			net_type = "";
			TestinLog.e("TestAgent", "lost----->android.permission.ACCESS_NETWORK_STATE");
		}
		return net_type;
	}

	/**
	 * Returns the SIM operator code only when the SIM state is SIM_STATE_READY. An absent SIM, a
	 * missing permission or a null operator all give "".
	 */
	public static String getNoteworkOperator(Context context) {
		String operator = "";

		if (context == null)
			return operator;

		if (checkPermissions(context, android.Manifest.permission.READ_PHONE_STATE)) {

			if (checkPhoneState(context)) {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (TelephonyManager.SIM_STATE_READY == manager.getSimState()) {
					operator = manager.getSimOperator();
				}
			}
			if (operator == null) {
				TestinLog.e("TestAgent", "operator is null");
				operator = "";
			}
		} else {
			TestinLog.e("TestAgent", "lost----->android.permission.READ_PHONE_STATE");
			operator = "";
		}

		return operator;
	}

	/**
	 * Classifies the active network. Mobile with extra info "cmnet" in any case gives "CMNET", and
	 * any other mobile extra info, including null, gives "CMWAP". Wi-Fi gives "WIFI", while other
	 * types or no usable network give "".
	 */
	public static String getApnName(Context context) {
		String exraInfo = "";

		if (checkPermissions(context, android.Manifest.permission.INTERNET)) {

			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				TestinLog.e("TestAgent", "Network error");
				return exraInfo;
			}

			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_MOBILE) {
				if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
					exraInfo = "CMNET";
				} else {
					exraInfo = "CMWAP";
				}
			} else if (nType == ConnectivityManager.TYPE_WIFI) {
				exraInfo = "WIFI";
			}
		} else {
			TestinLog.e("TestAgent", "lost----> android.permission.INTERNET");
		}
		return exraInfo;
	}

	/**
	 * Latitude and longitude come back as decimal strings, and both are "" when bLocation is
	 * false.
	 */
	public static LocationInfo getLatitudeAndLongitude(Context context, boolean bLocation) {
		LocationInfo locationInfo = new LocationInfo();
		if (bLocation) {
			// 获取地理位置管理器
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// 获取所有位置提供器
			List<String> providers = locationManager.getAllProviders();
			// Takes the first provider in getAllProviders() that has a last known location; both
			// fields are "" only when none of them has one.
			for (String provider : providers) {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null) {
					locationInfo.latitude = l.getLatitude() + "";
					locationInfo.longitude = l.getLongitude() + "";
					break;
				} else {
					locationInfo.latitude = "";
					locationInfo.longitude = "";
				}
			}
		} else {
			locationInfo.latitude = "";
			locationInfo.longitude = "";
		}

		return locationInfo;
	}

	/**
	 * Queries the geocoding endpoint for the coordinates and returns locality, first-level
	 * administrative area and country, in that order, by long_name. Any part not found stays "".
	 */
	public static String[] getCountry(double latitude, double longitude) {

		String country[] = { "", "", "" };
		try {
			String result = "";
			URL url = new URL("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude
					+ "&sensor=true");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.connect();

			conn.getResponseCode();
			// getInputStream throws for an error status. That exception, like a network failure,
			// malformed JSON or an empty results array, is caught below so the three defaults come
			// back.
			InputStream input = conn.getInputStream();
			byte[] bytes = new byte[256];
			int len = 0;

			while ((len = input.read(bytes)) != -1) {
				result += new String(bytes, 0, len);
			}
			input.close();
			conn.disconnect();

			JSONObject jsonObj = new JSONObject(result);// 服务返回来的数据
			JSONArray arr = jsonObj.getJSONArray("results");
			// Only the first result is read.
			JSONObject jsonObject = arr.getJSONObject(0);
			JSONArray address = jsonObject.getJSONArray("address_components");

			for (int i = 0; i < address.length(); ++i) {
				// getString on the types array yields its JSON text, so contains matches
				// substrings of that text. The else-if order records a component under the first
				// of locality, administrative_area_level_1 or country that it matches.
				String types = address.getJSONObject(i).getString("types");

				if (types.contains("locality")) {
					country[0] = address.getJSONObject(i).getString("long_name");
				} else if (types.contains("administrative_area_level_1")) {
					country[1] = address.getJSONObject(i).getString("long_name");
				} else if (types.contains("country")) {
					country[2] = address.getJSONObject(i).getString("long_name");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return country;
	}

	/**
	 * Asks PackageManager whether this package itself holds the permission; nothing is requested
	 * at runtime.
	 */
	public static boolean checkPermissions(Context context, String permission) {
		PackageManager localPackageManager = context.getPackageManager();
		if (localPackageManager.checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
			return false;
		return true;
	}

	/**
	 * Returns false without INTERNET or when there is no active, available network; getNetWorkType
	 * relies on this before touching the active network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (checkPermissions(context, android.Manifest.permission.INTERNET)) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable()) {
				TestinLog.e("TestAgent", "judge network available error");
				return false;
			}
		} else {
			TestinLog.e("TestAgent", "lost----> android.permission.INTERNET");
			return false;
		}

		return true;
	}

	/**
	 * Without GET_TASKS or a context the result is "". getShortClassName drops the package prefix
	 * when the class lies inside the component's package.
	 */
	public static String getActivityName(Context context) {
		String activityName = "";

		if (context == null)
			return activityName;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (checkPermissions(context, android.Manifest.permission.GET_TASKS)) {
			// Reads the top activity of the single most recent task; "" when no task is listed.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
			activityName = cn == null ? "" : cn.getShortClassName();
		} else {
			TestinLog.e("TestAgent", "android.permission.GET_TASKS");
		}
		return activityName;
	}

	/**
	 * Same task lookup as getActivityName but returns the top activity's package name. It returns
	 * null rather than "" when the permission is missing or no task is listed.
	 */
	public static String getPackageName(Context context) {
		String packageName = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (checkPermissions(context, android.Manifest.permission.GET_TASKS)) {
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
			ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
			packageName = cn == null ? null : cn.getPackageName();
		} else {
			TestinLog.e("TestAgent", "android.permission.GET_TASKS");
		}
		return packageName;
	}

	/**
	 * Same check as checkPermissions, fixed to READ_PHONE_STATE. It gates the OS, model, display,
	 * device id, network type and operator getters.
	 */
	public static boolean checkPhoneState(Context context) {
		PackageManager localPackageManager = context.getPackageManager();
		if (localPackageManager.checkPermission(android.Manifest.permission.READ_PHONE_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
			return false;
		return true;
	}

	/**
	 * Like getOsVersion, returns the release string when READ_PHONE_STATE is granted, and null when
	 * it is not.
	 */
	public static String getSdkVersion(Context context) {
		String osVersion = null;
		if (checkPhoneState(context)) {
			osVersion = android.os.Build.VERSION.RELEASE;
		} else {
			TestinLog.e("TestAgent", "OsVerson get failed");
			return null;
		}
		return osVersion;
	}

	/**
	 * Returns TelephonyManager's integer network type as a decimal string, with no permission
	 * check of its own.
	 */
	public static String getNetworkType(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = manager.getNetworkType();
		return String.valueOf(networkType);
	}

	/**
	 * True only with INTERNET and an active, available network whose type name is "WIFI".
	 */
	public static boolean isNetworkTypeWifi(Context context) {
		if (checkPermissions(context, android.Manifest.permission.INTERNET)) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo == null || !networkInfo.isAvailable() || !networkInfo.getTypeName().equals("WIFI")) {

				TestinLog.e("TestAgent", "Network not wifi");
				return false;

			}
		} else {
			TestinLog.e("TestAgent", "lost----> android.permission.INTERNET");
			return false;
		}
		return true;
	}

	/**
	 * Bundles key, channel and version. Each getter falls back to "", so all three keys are
	 * present.
	 */
	public static JSONObject getAppInfo(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("key", TestinUtils.getAppKey(context));
			obj.put("channel", TestinUtils.getChannel(context));
			obj.put("ver", TestinUtils.getCurVersion(context));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return obj;
	}

	/**
	 * getOsVersion, getModel and getDisplay return null without READ_PHONE_STATE. JSONObject.put
	 * with a null value removes the key, so "ver", "model" and "res" are then absent rather than
	 * null. "module" holds Build.PRODUCT.
	 */
	public static JSONObject getDeviceInfo(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("os", "android");
			obj.put("ver", TestinUtils.getOsVersion(context));
			obj.put("module", android.os.Build.PRODUCT);
			obj.put("model", TestinUtils.getModel(context));
			obj.put("res", TestinUtils.getDisplay(context));
			obj.put("gravity", TestinUtils.isHaveGravity(context));
			obj.put("bt", TestinUtils.isHavebt(context));
			obj.put("wifi", TestinUtils.isWiFiActive(context));
			obj.put("gps", TestinUtils.isHaveGps(context));
			obj.put("mac", TestinUtils.getMacAddress(context));
			obj.put("imei", TestinUtils.getDeviceID(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static JSONObject getLocalInfo(Context context) {
		JSONObject obj = new JSONObject();
		try {
			// getLatitudeAndLongitude runs once per field. When no location is known both fields
			// are "", Double.valueOf throws NumberFormatException before any put, and the object
			// comes back empty. Otherwise getCountry blocks the calling thread on its network
			// request.
			String latitude = TestinUtils.getLatitudeAndLongitude(context, true).latitude;
			String longitude = TestinUtils.getLatitudeAndLongitude(context, true).longitude;
			String[] contryValArr = TestinUtils.getCountry(Double.valueOf(latitude), Double.valueOf(longitude));

			// getCountry orders its array city, province, country, so it is read back to front
			// here.
			obj.put("country", contryValArr[2]);
			obj.put("province", contryValArr[1]);
			obj.put("city", contryValArr[0]);
			obj.put("longitude", longitude);
			obj.put("latitude", latitude);

		} catch (JSONException | NumberFormatException e1) {
			e1.printStackTrace();
		}
		return obj;
	}

	/**
	 * Network summary in which each getter returns "" rather than null when its value is
	 * unavailable.
	 */
	public static JSONObject getNetWorkInfo(Context context) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("net_type", TestinUtils.getNetWorkType(context));
			obj.put("isp_id", TestinUtils.getNoteworkOperator(context));
			obj.put("apn", TestinUtils.getApnName(context));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Writes to the private "tts_shared" file while holding TestinConstants.saveOnlineConfigMutex.
	 * commit writes synchronously, so the value is stored before the lock is released.
	 */
	public static void setStringShared(Context context, String value, String key) {

		SharedPreferences sharedPreferences = context.getSharedPreferences("tts_shared", Context.MODE_PRIVATE);
		synchronized (TestinConstants.saveOnlineConfigMutex) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}

	}

	/**
	 * Reads without taking the lock; a missing key gives "".
	 */
	public static String getStringShared(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("tts_shared", Context.MODE_PRIVATE);
		String value = sharedPreferences.getString(key, "");
		return value;
	}

	/**
	 * Integer counterpart of setStringShared, using the same file and lock.
	 */
	public static void setIntShared(Context context, int value, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("tts_shared", Context.MODE_PRIVATE);
		synchronized (TestinConstants.saveOnlineConfigMutex) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, value);
			editor.commit();
		}

	}

	/**
	 * A missing key gives 0, which isSilence reads as a silence of zero days.
	 */
	public static int getIntShared(Context context, String key) {

		SharedPreferences sharedPreferences = context.getSharedPreferences("tts_shared", Context.MODE_PRIVATE);
		int value = sharedPreferences.getInt(key, 0);
		return value;
	}

	/**
	 * Long counterpart of setStringShared, using the same file and lock; the boxed value is
	 * unboxed by putLong.
	 */
	public static void setLongShared(Context context, Long value, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("tts_shared", Context.MODE_PRIVATE);
		synchronized (TestinConstants.saveOnlineConfigMutex) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}

	/**
	 * A missing key gives 0, so an unset silenceTime reads as the epoch.
	 */
	public static long getLongShared(Context context, String key) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("tts_shared", Context.MODE_PRIVATE);
		long value = sharedPreferences.getLong(key, 0);
		return value;
	}

	/**
	 * Returns true once more than silence days have passed since silenceTime. With silence 1 and
	 * silenceTime two days back, 172800000 > 86400000, so the result is true. With neither key
	 * stored both values read 0, and any positive current time returns true.
	 */
	public static boolean isSilence(Context context) {
		long curTime = Long.valueOf(System.currentTimeMillis());
		long silenceTime = getLongShared(context, "silenceTime");
		long silence = getIntShared(context, "silence");
		// silence is counted in days
		if (curTime - silenceTime > 86400000L * silence)
			return true;

		return false;
	}
}
