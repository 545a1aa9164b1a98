/*
 * Turns a JSON launch description into an Android intent and then either starts an activity, sends
 * a broadcast or hands the intent to a system switch broadcast. The two-argument and
 * three-argument startApp overloads both end in the four-argument one, with the remaining flags
 * set to true. That method sends startupType 1 to 3 through startAppFromConfig and builds
 * startupType 4 itself from a key/value array. Both paths meet in launchAppWithIntent, which swaps
 * in a market details page when the target is not installed and then picks a delivery route from
 * the DeviceModelChecker results. startAppIntent runs the same startupType 4 parsing but returns
 * the intent instead of launching it.
 */
package com.zalmevik.hitv.hicloud.startapp;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.zalmevik.hitv.hicloud.StartAppUtil;
import com.zalmevik.hitv.hicloud.model.DeviceInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton implementation of StartAppUtil; the only mutable shared state is the static toast,
 * which is kept so that a new message can replace the previous one.
 */
public class AppStarter extends StartAppUtil {

	protected AppStarter() {
		super();
	}

	/**
	 * Volatile, so the double-checked locking in getInstance2 publishes a fully constructed
	 * instance to other threads.
	 */
	public static volatile StartAppUtil instance = null;
	/**
	 * These three strings are the user-facing messages; only jumpFailedMsg is shown by the code
	 * here.
	 */
	static String jumpFailedMsg = "暂时无法跳转应用";
	static String dataErrorMsg = "数据异常";
	static String returnErrorMsg = "返回异常";
	static Toast toast = null;

	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two racing
	 * threads from each constructing one.
	 */
	public static StartAppUtil getInstance2() {
		if (instance == null) {
			synchronized (AppStarter.class) {
				if (instance == null) {
					instance = new AppStarter();
				}
			}
		}
		return instance;
	}

	/**
	 * Defaults fromThreePart to true, and through the three-argument overload debug is also true.
	 */
	@Override
	public void startApp(Context context, String param) {
		startApp(context, param, true);
	}


	/**
	 * A param that is empty, or whose startupType is not 1 to 4, shows the failure toast.
	 * Unparseable JSON leaves startupType at 0, so it ends in that same toast.
	 */
	@Override
	public void startApp(Context context, String param, boolean fromThreePart, boolean debug) {

		StartAppLogUtils.debugLog("StartAppUtil", "param=" + param);

		if (TextUtils.isEmpty(param)) {
			showToast(context, jumpFailedMsg);
			return;
		}

		JSONObject reslut = null;
		try {
			reslut = new JSONObject(param);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		int startupType = 0;
		String startupUrl = null;
		String packageName = null;

		if (reslut != null) {
			startupType = reslut.optInt("startupType");
			startupUrl = reslut.optString("startupUrl");
			packageName = reslut.optString("packageName");
		}

		// Types 1 to 3 are packed into DeviceInfo fields: port holds the type, address the
		// startupCommand, token the startupUrl string and deviceName the package.
		// startAppFromConfig reads them back under those names.
		if (startupType == 1 || startupType == 2 || startupType == 3) {
			DeviceInfo info = new DeviceInfo();
			info.setPort(startupType);
			info.setAddress(reslut.optString("startupCommand"));
			info.setToken(reslut.optString("startupUrl"));
			info.setDeviceName(reslut.optString("packageName"));
			startAppFromConfig(context, info);

		} else if (startupType == 4) {

			Intent intent = null;

			// The calling app's own package is always attached as thirdPackageName, whatever the
			// array later adds.
			intent = new Intent();
			intent.putExtra("thirdPackageName", context.getPackageName());

			JSONArray array = null;
			// For type 4, startupUrl is itself a JSON array of entries shaped like {"key":...,
			// "value":..., "type":...}. A string that is not an array leaves array null and falls
			// to the plain launch-intent branch.
			if (!TextUtils.isEmpty(startupUrl)) {

				try {
					array = new JSONArray(startupUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (array != null && array.length() > 0) {

				// This flag is set before the loop, so an "intentFlags" entry later replaces it,
				// because setFlags overwrites every flag.
				if (debug)
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();

				JSONObject obj = null;
				// Entries are applied in array order, and an entry that is not an object is
				// skipped. An inner "startupType" or "packageName" entry overrides the top-level
				// value for everything that follows.
				for (int i = 0; i < array.length(); i++) {

					try {
						obj = array.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						obj = null;
					}

					if (null != obj) {
						String key = obj.optString("key");

						if (key.equals("startupType")) {

							startupType = obj.optInt("value");

						} else if (key.equals("packageName")) {

							packageName = obj.optString("value");

						} else if (key.equals("action")) {

							intent.setAction(obj.optString("value"));

						} else if (key.equals("className")) {

							// Uses whatever packageName holds at this point, so a "packageName"
							// entry must come before "className" to take effect. Otherwise the
							// top-level package is used.
							intent.setClassName(packageName, obj.optString("value"));

						} else if (key.equals("intentType")) {

							intent.setType(obj.optString("value"));

						} else if (key.equals("category")) {

							intent.addCategory(obj.optString("value"));

						} else if (key.equals("intentFlags")) {

							intent.setFlags(obj.optInt("value"));

						} else if (key.equals("uri")) {
							intent.setData(Uri.parse(obj.optString("value")));

						} else {

							// Unrecognised keys become bundle extras typed by "type". For example
							// {"key":"id","type":"int","value":7} puts int id=7. An unknown type
							// name drops the entry.
							String keyType = obj.optString("type");
							if (keyType.equals("String")) {

								bundle.putString(key, obj.optString("value"));

							} else if (keyType.equals("int")) {

								bundle.putInt(key, obj.optInt("value"));

							} else if (keyType.equals("long")) {

								bundle.putLong(key, obj.optLong("value"));

							} else if (keyType.equals("boolean")) {

								bundle.putBoolean(key, obj.optBoolean("value"));

							} else if (keyType.equals("double")) {

								bundle.putDouble(key, obj.optDouble("value"));

							}

						}
					}

				}

				// The collected bundle is attached only when the effective startupType is 1 or 2.
				// With type 4 kept, for example, action and data are set but the extras are
				// discarded.
				if (startupType == 1) {

					intent.putExtras(bundle);

				} else if (startupType == 2) {

					// Type 2 sends the built intent as a broadcast and returns before any install
					// check or activity start.
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
					return;

				} else if (startupType == 3) {
					// Type 3 throws away the intent built from the array and uses the package's
					// launch intent, which may be null. The startupType extra is added only on the
					// six listed packages when DeviceModelChecker.isSiloSupported() holds.
					if (!TextUtils.isEmpty(packageName)) {
						intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
						if (DeviceModelChecker.isSiloSupported() && intent != null) {
							if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping")
									|| packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca")
									|| packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter")
									|| packageName.equalsIgnoreCase("com.zalmevik.store.tv")
									|| packageName.equalsIgnoreCase("com.jamdeo.tv.vod")
									|| packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account")) {
								intent.putExtra("startupType", startupType);
							}
						}
					}
				}

			} else {
				// Without a usable array the package's launch intent is used when one exists.
				// Otherwise intent stays the bare one carrying only thirdPackageName.
				if (!TextUtils.isEmpty(packageName)) {
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

					if (DeviceModelChecker.isSiloSupported() && launchIntent != null) {
						if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping")
								|| packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca")
								|| packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter")
								|| packageName.equalsIgnoreCase("com.zalmevik.store.tv")
								|| packageName.equalsIgnoreCase("com.jamdeo.tv.vod")
								|| packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account")) {
							launchIntent.putExtra("startupType", 0);
						}
					}
					if (launchIntent != null) {
						intent = launchIntent;
					}
				}

			}
			// When fromThreePart is true, install checking and delivery are delegated to
			// launchAppWithIntent. When it is false, the activity is started directly here.
			if (fromThreePart) {
				launchAppWithIntent(context, intent, packageName);
			} else {
				if (intent == null) {
					intent = new Intent();
				}
				// The CLEAR_TOP flag is added on top of whatever flags the array set. A null
				// intent from the type 3 branch is replaced first so there is something to start.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// An empty or missing package counts as not installed, so this replaces the intent
				// with the market details URI for that package.
				if (!isPackageInstalled(context, packageName)) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setData(Uri.parse("himarket://details?id=" + packageName + "&isAutoDownload=1"));
				}
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					showToast(context, jumpFailedMsg);
				}

			}
		} else {
			showToast(context, jumpFailedMsg);
		}
	}

	/**
	 * Cancels the previously shown toast first so repeated failures do not queue up. The new one
	 * is shown at the top of the screen, 30 pixels down.
	 */
	private static void showToast(Context context, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 30);
		toast.show();
	}

	/**
	 * Always passes debug as true, which makes the type 4 array path set FLAG_ACTIVITY_NEW_TASK.
	 */
	@Override
	public void startApp(Context context, String param, boolean fromThreePart) {
		startApp(context, param, fromThreePart, true);
	}

	/**
	 * Same parsing as startApp, but the intent is returned instead of started. Null is returned
	 * for empty input, invalid JSON, startupType 1 to 3 and unknown types.
	 */
	@Override
	public Intent startAppIntent(Context context, String param) {

		StartAppLogUtils.debugLog("StartAppUtil", "param=" + param);

		if (TextUtils.isEmpty(param)) {
			return null;
		}

		JSONObject reslut = null;
		try {
			reslut = new JSONObject(param);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		int startupType = reslut.optInt("startupType");
		String startupUrl = reslut.optString("startupUrl");
		String packageName = reslut.optString("packageName");

		if (startupType == 1 || startupType == 2 || startupType == 3) {

			DeviceInfo info = new DeviceInfo();
			info.setPort(startupType);
			info.setAddress(reslut.optString("startupCommand"));
			info.setToken(reslut.optString("startupUrl"));
			info.setDeviceName(reslut.optString("packageName"));

			// config-based startups are not resolved to an intent here
			return null;

		} else if (startupType == 4) {

			Intent intent = new Intent();
			intent.putExtra("thirdPackageName", context.getPackageName());
			JSONArray array = null;
			if (!TextUtils.isEmpty(startupUrl)) {

				try {
					array = new JSONArray(startupUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (array != null && array.length() > 0) {

				// Set unconditionally here, unlike startApp, where it depends on the debug
				// argument.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				Bundle bundle = new Bundle();

				JSONObject obj = null;
				for (int i = 0; i < array.length(); i++) {

					try {
						obj = array.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
						obj = null;
					}

					if (null != obj) {
						String key = obj.optString("key");

						if (key.equals("startupType")) {

							startupType = obj.optInt("value");

						} else if (key.equals("packageName")) {

							packageName = obj.optString("value");

						} else if (key.equals("action")) {

							intent.setAction(obj.optString("value"));

						} else if (key.equals("className")) {

							intent.setClassName(packageName, obj.optString("value"));

						} else if (key.equals("intentType")) {

							intent.setType(obj.optString("value"));

						} else if (key.equals("category")) {

							intent.addCategory(obj.optString("value"));

						} else if (key.equals("intentFlags")) {

							intent.setFlags(obj.optInt("value"));

						} else if (key.equals("uri")) {
							intent.setData(Uri.parse(obj.optString("value")));

						} else {

							String keyType = obj.optString("type");
							if (keyType.equals("String")) {

								bundle.putString(key, obj.optString("value"));

							} else if (keyType.equals("int")) {

								bundle.putInt(key, obj.optInt("value"));

							} else if (keyType.equals("long")) {

								bundle.putLong(key, obj.optLong("value"));

							} else if (keyType.equals("boolean")) {

								bundle.putBoolean(key, obj.optBoolean("value"));

							} else if (keyType.equals("double")) {

								bundle.putDouble(key, obj.optDouble("value"));

							}

						}
					}

				}

				// Type 1 keeps the array-built intent with extras. Type 2 returns a fresh intent
				// that carries only the extras, with no action or thirdPackageName.
				if (startupType == 1) {

					intent.putExtras(bundle);

				} else if (startupType == 2) {
					Intent myIntent = new Intent();
					myIntent.putExtras(bundle);
					return myIntent;

				} else if (startupType == 3) {
					// The launch intent replaces the built one only for the six listed packages on
					// a silo-supported device. Otherwise the array-built intent is returned
					// without its bundle.
					if (!TextUtils.isEmpty(packageName)) {
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
						if (DeviceModelChecker.isSiloSupported() && launchIntent != null) {
							if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping")
									|| packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca")
									|| packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter")
									|| packageName.equalsIgnoreCase("com.zalmevik.store.tv")
									|| packageName.equalsIgnoreCase("com.jamdeo.tv.vod")
									|| packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account")) {
								launchIntent.putExtra("startupType", startupType);
								intent = launchIntent;
							}
						}
					}
				}

			} else {
				if (!TextUtils.isEmpty(packageName)) {
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					if (DeviceModelChecker.isSiloSupported() && launchIntent != null) {
						if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping")
								|| packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca")
								|| packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter")
								|| packageName.equalsIgnoreCase("com.zalmevik.store.tv")
								|| packageName.equalsIgnoreCase("com.jamdeo.tv.vod")
								|| packageName.equalsIgnoreCase("com.zalmevik.hitv.hicloud.account")) {
							launchIntent.putExtra("startupType", 0);
						}
					}
					if (launchIntent != null) {
						intent = launchIntent;
					}
				}
			}
			// Applied for every type 4 result that reaches this point, including those with an
			// empty package. A package that is not installed gets the market details intent
			// instead.
			if (!isPackageInstalled(context, packageName)) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setData(Uri.parse("himarket://details?id=" + packageName + "&isAutoDownload=1"));
			}
			return intent;

		} else {
			Log.e("StartAppUtil", "param=" + param);
			return null;
		}

	}

	/**
	 * Handles startupType 1 to 3 from the DeviceInfo packed by startApp. The token (startupUrl)
	 * must parse as a JSON object, except for type 3, where it is used as a URI and a parse
	 * failure is tolerated.
	 */
	private void startAppFromConfig(Context context, DeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			Intent intent = new Intent();
			JSONObject paramObj = null;
			try {
				paramObj = new JSONObject(deviceInfo.getToken());
			} catch (Exception e) {
				e.printStackTrace();
				if (deviceInfo.getPort() != 3) {
					showToast(context, jumpFailedMsg);
					return;
				}
			}
			// Switches on the port field, which holds the original startupType. Any other value
			// leaves the empty intent unchanged.
			int startupType = deviceInfo.getPort();
			switch (startupType) {
			case 1:
				try {
					if (!TextUtils.isEmpty(deviceInfo.getDeviceName())) {
						if (!TextUtils.isEmpty(deviceInfo.getAddress())) {
							// With a class name in address, the exact component is targeted.
							// Otherwise the package's launch intent is used, which may be null.
							intent.setComponent(
									new ComponentName(deviceInfo.getDeviceName(), deviceInfo.getAddress()));
						} else {
							intent = context.getPackageManager().getLaunchIntentForPackage(deviceInfo.getDeviceName());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Nulling intent means launchAppWithIntent has nothing to start. The broadcast
				// uses address as its action and copies every token key as a string extra, so
				// {"a":"1"} yields extra a="1".
				intent = null;
				Intent broadcastIntent = new Intent();
				try {
					broadcastIntent.setAction(deviceInfo.getAddress());
					Bundle bundle = new Bundle();
					@SuppressWarnings("unchecked")
					Iterator<String> iterator = paramObj.keys();
					while (iterator != null && iterator.hasNext()) {
						String key = iterator.next();
						bundle.putString(key, paramObj.getString(key));
					}
					broadcastIntent.putExtras(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				context.sendBroadcast(broadcastIntent);
				break;
			case 3:
				// Address is the action, and a non-empty token becomes the intent data as a URI.
				intent.setAction(deviceInfo.getAddress());
				if (!TextUtils.isEmpty(deviceInfo.getToken())) {
					intent.setData(Uri.parse(deviceInfo.getToken()));
				}
			}
			launchAppWithIntent(context, intent, deviceInfo.getDeviceName());
		} else {
			showToast(context, jumpFailedMsg);
		}
	}

	/**
	 * Delivers an intent by the route the device calls for. A null intent only shows the failure
	 * toast.
	 */
	private void launchAppWithIntent(Context context, Intent intent, String packageName) {

		if (intent == null) {
			showToast(context, jumpFailedMsg);
			return;
		} else {
			// A missing or empty package is sent to the market details page. packageName then
			// becomes the store package, which is what the silo mapping and the later broadcasts
			// see.
			if (!isPackageInstalled(context, packageName)) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setData(Uri.parse("himarket://details?id=" + packageName + "&isAutoDownload=1"));
				packageName = "com.zalmevik.store.tv";
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// When any of these four DeviceModelChecker checks holds, the launch goes through a
		// SILO_SWITCH_EVENT broadcast named by a silo instead of a direct startActivity.
		if (DeviceModelChecker.isVidaaOne() || DeviceModelChecker.isVidaaTwo() || DeviceModelChecker.isVidaaThree()
				|| DeviceModelChecker.isVidaaThreeAlt()) {
			Log.d("StartAppUtil", "tv is vidaa 123");
			Log.d("StartAppUtil", "packageName is " + packageName);
			// The silo name is chosen from the package. For example, the game center package maps
			// to "AppCenter" under isVidaaOne or isVidaaTwo and to "GameCenter" otherwise.
			// Unlisted packages get "AppCenter".
			String silo = "AppCenter";
			if (!TextUtils.isEmpty(packageName)) {
				if (packageName.equalsIgnoreCase("com.jamdeo.tv.vod")) {
					silo = new String("OnDemand");
				} else if (packageName.equalsIgnoreCase("com.zalmevik.tv.gamecenter")) {

					if (DeviceModelChecker.isVidaaOne() || DeviceModelChecker.isVidaaTwo()) {
						silo = new String("AppCenter");
					} else {
						silo = new String("GameCenter");
					}

				} else if (packageName.equalsIgnoreCase("com.zalmevik.hicloud.edca")) {
					if (DeviceModelChecker.isSiloSupported()) {
						silo = new String("Education");
					} else {
						silo = new String("AppCenter");
					}
				} else if (packageName.equalsIgnoreCase("com.zalmevik.hitv.shopping")) {
					if (DeviceModelChecker.isSiloSupported()) {
						silo = new String("Shopping");
					} else {
						silo = new String("AppCenter");
					}
				} else {
					silo = new String("AppCenter");
				}
			}

			// the game center looks up the silo of a hosted app in the system provider
			if ((DeviceModelChecker.isVidaaThree() || DeviceModelChecker.isVidaaThreeAlt())
					&& "com.zalmevik.tv.gamecenter".equals(context.getPackageName())) {
				// A matching row in the hosted_apps provider overrides the mapped silo. A query
				// failure or a missing row keeps the mapping.
				if (!TextUtils.isEmpty(packageName)) {
					try {
						Uri uri = Uri.parse("content://com.jamdeo.tv.provider.hostedapps/hosted_apps");
						String[] columnNames = new String[] { "silo" };
						String keySelection = "package=?";
						String[] selectionArgs = new String[] { packageName };
						Cursor cursor = context.getContentResolver().query(uri, columnNames, keySelection,
								selectionArgs, null);
						if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
							silo = cursor.getString(cursor.getColumnIndex("silo"));
							cursor.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// If the intent carries a string startupType extra, only the silo name is broadcast.
			// Otherwise the intent is wrapped in a PendingIntent under three extra keys alongside
			// the silo name.
			if (!TextUtils.isEmpty(intent.getStringExtra("startupType"))) {
				Log.d("StartAppUtil", "silo is " + silo);
				Intent startIntent = new Intent();
				startIntent.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
				startIntent.putExtra("jamdeo_silo_name", silo);
				startIntent.putExtra("silo_name", silo);
				context.sendBroadcast(startIntent);
			} else {
				Log.d("StartAppUtil", "silo is " + silo);
				Intent startIntent = new Intent();
				startIntent.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				startIntent.putExtra("jamdeo_silo_name", silo);
				startIntent.putExtra("silo_name", silo);
				startIntent.putExtra("com.jamdeo.tv.ui.internal.SiloConstants.PendingIntent", pendingIntent);
				startIntent.putExtra("com.jamdeo.tv.ui.internal.KeyCodeIntentHandler.PendingIntent", pendingIntent);
				startIntent.putExtra("com.jamdeo.tv.common.SiloConstants.PendingIntent", pendingIntent);
				context.sendBroadcast(startIntent);
			}
		} else if (DeviceModelChecker.isVidaaAtLeastFour()) {
			// On these devices silo_name carries the package name rather than a mapped silo.
			// isVidaaSix passes the intent itself, and the other versions wrap it in a
			// PendingIntent.
			if (DeviceModelChecker.isVidaaSix()) {
				Log.d("StartAppUtil", "tv is isVidda6");
				Intent startIntent = new Intent();
				startIntent.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
				startIntent.putExtra("silo_name", packageName);
				startIntent.putExtra("app_switch_intent", intent);
				context.sendBroadcast(startIntent);
			} else {
				Log.d("StartAppUtil", "tv is afterVidda4");
				Intent startIntent = new Intent();
				startIntent.setAction("com.jamdeo.tv.policy.SILO_SWITCH_EVENT");
				startIntent.putExtra("silo_name", packageName);
				startIntent.putExtra("com.jamdeo.tv.common.SiloConstants.PendingIntent",
						PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK));
				context.sendBroadcast(startIntent);
			}
		} else {
			// All other devices start the activity directly, and a failure to start shows the
			// toast.
			Log.d("StartAppUtil", "tv is vision");
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				showToast(context, jumpFailedMsg);
			}
		}
	}

	/**
	 * Returns false for a null or empty name and for any package the package manager cannot find.
	 */
	private boolean isPackageInstalled(Context context, String pkgName) {

		if (pkgName == null || "".equals(pkgName)) {
			return false;
		}
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
			// data, so those count as installed here.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkgName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

		return false;
	}
}
