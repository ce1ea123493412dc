/*
 * Forwards game analytics events into the DHLogger pipeline and starts that pipeline at most once
 * per process. init either starts tracking at once or, outside China, waits on a background thread
 * for a gps_adid to appear in CacheManager and then starts tracking on the UI thread.
 * startTracking configures DHLogInit with device and channel fields and logs an appstart event. It
 * then replays the events that trackEvent buffered before tracking had started. The static flags
 * sStarted and sWaitingForGps are shared between the UI thread and the waiting thread.
 */
package com.dh.analysis.channel.dianhun;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.dh.analysis.AnalysisChannel;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.log.DHLogInit;
import com.dh.log.DHLogger;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DHAnalysis2dianhun extends AnalysisChannel {
	private static DHAnalysis2dianhun sInstance = new DHAnalysis2dianhun();
	/**
	 * Set at the start of startTracking and never cleared, so later calls to startTracking do
	 * nothing and trackEvent logs directly instead of buffering.
	 */
	private static volatile boolean sStarted = false;
	/**
	 * True while a polling thread runs; it stops init from starting a second thread and is the
	 * loop condition that ends the thread.
	 */
	private static volatile boolean sWaitingForGps = false;
	private static final String VERSION = "1.34";
	/**
	 * pendingData and pendingEvents are parallel lists: trackEvent appends to both together, so
	 * index i in one matches index i in the other when they are replayed.
	 */
	private List<String> pendingData = new ArrayList<String>(5);
	private List<String> pendingEvents = new ArrayList<String>(5);
	private Object lock = new Object();

	private DHAnalysis2dianhun() {
	}

	public static DHAnalysis2dianhun getInstance() {
		return sInstance;
	}

	@Override
	public String sdkVersion() {
		return VERSION;
	}

	private void startTracking(Activity activity) {
		if (!sStarted) {
			// Set before any other work, so a second caller, such as the UI runnable posted by the
			// polling thread, sees it and returns.
			sStarted = true;
			String deviceId = "";
			String imei = "";
			String dir = "";
			// If a lookup fails, the remaining values stay empty strings and the logger is still
			// built with them.
			try {
				deviceId = DHDeviceUtils.getDeviceMD5(activity);
				dir = getCacheDirPath(activity);
				imei = DHDeviceUtils.GetPhoneIEMI(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DHLogInit
					.builder()
					.context(activity)
					.tag(DHGameHandler.TAG)
					.baseInfo(DHGameBaseInfo.class)
					.register(new DHGameHandler())
					.url(DHUrl.queryUrl(activity, "trackUrl", null))
					.put("dev_uuid", deviceId)
					.put("dev_id", CacheManager.getString("dev_id"))
					.put("dev_imei", imei)
					.put("sdk_ver", String.valueOf(1.756F))
					.put("ad_channel", CacheManager.getString("dh_mainchannel"))
					.put("ad_subchannel",
							CacheManager.getString("dh_secochannel"))
					.put("gps_adid", CacheManager.getString("gps_adid"))
					.put("third_adid", "")
					.put("third_adtype", "")
					.config(CacheManager.getString("track"))
					.fileDirectory(dir)
					.build();
			// start_type defaults to 1 when it was never stored, and appstart reports the value
			// read; a stored 1 is then raised to 2, so the first launch reports 1 and later
			// launches report 2.
			int start = DHSPUtils.getInstance(activity).getInt(
					"start_type", 1);
			JSONObject json = new JSONObject();
			try {
				json.put("start_type", String.valueOf(start));
				json.put("dev_oaid", CacheManager.getString("dev_oaid"));
				DHLogger.log("appstart", DHGameHandler.TAG, json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (start == 1) {
				start++;
			}
			DHSPUtils.getInstance(activity).setInt("start_type", start);
			// Replays buffered events after appstart, in the order trackEvent received them, then
			// empties both lists.
			if (pendingEvents.size() > 0) {
				for (int i = 0; i < pendingEvents.size(); i++) {
					String type = pendingEvents.get(i);
					String data = pendingData.get(i);
					try {
						DHLogger.log(type, DHGameHandler.TAG, data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				pendingEvents.clear();
				pendingData.clear();
			}
		}
	}

	@Override
	public void init(final Activity activity, IDHSDKCallback callback) {
		// In China tracking starts at once; elsewhere it waits until gps_adid is cached, so the
		// logger's base fields can include it.
		if (DHAPPUtils.isChina(activity)) {
			startTracking(activity);
		} else {
			String gpsAdid = CacheManager.getString("gps_adid");
			if (!TextUtils.isEmpty(gpsAdid)) {
				startTracking(activity);
			} else {
				if (sWaitingForGps) {
					// 已经在等待了，无需再次启线程
				} else {
					sWaitingForGps = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Polls every 200 ms. On the check where attempts is 7, about 1.6 s
							// in, it gives up and starts tracking with gps_adid still empty.
							int attempts = 0;
							while (sWaitingForGps) {
								String gpsAdid = CacheManager
										.getString("gps_adid");
								if (TextUtils.isEmpty(gpsAdid)) {
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (attempts > 6) {
										// 超过6次循环就不再等待了，后面的事件记录的gps_adid为空
										sWaitingForGps = false;
										try {
											// startTracking must run on the UI thread, and its
											// sStarted check makes a repeated post do nothing.
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													startTracking(activity);
												}
											});
										} catch (Exception e) {
										}
									}
								} else {
									sWaitingForGps = false;
									try {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												startTracking(activity);
											}
										});
									} catch (Exception e) {
									}
								}
								attempts++;
							}
						}
					}).start();
				}
			}
		}

		// Success is reported at once, even while tracking is still waiting for gps_adid.
		if (callback != null) {
			callback.onDHSDKResult(0, 0, "operation ok");
		}
	}

	@Override
	public void trackEvent(Activity activity, String eventName,
			Map<String, Object> eventValue) {
		if (TextUtils.isEmpty(eventName) || eventValue == null) {
			Log.w("eventName or eventValue is null");
			return;
		}
		// Every event gets the cached dev_oaid added to the caller's values.
		JSONObject json = new JSONObject(eventValue);
		try {
			json.put("dev_oaid", CacheManager.getString("dev_oaid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (sStarted) {
			// 如果已经初始化成功
			if (json != null) {
				Log.d("dianhun  trackEvent " + json.toString());
				DHLogger.log(eventName, DHGameHandler.TAG, json.toString());
			}
		} else {
			// 如果尚未初始化成功
			pendingEvents.add(eventName);
			pendingData.add(json.toString());
		}
	}

	private String getCacheDirPath(Activity activity) {
		// Takes the first available of external cache, internal cache, files dir and external
		// storage; returns an empty string if none is available.
		String dir = "";
		if (activity.getExternalCacheDir() != null) {
			dir = activity.getExternalCacheDir().toString();
		} else if (activity.getCacheDir() != null) {
			dir = activity.getCacheDir().toString();
		} else if (activity.getFilesDir() != null) {
			dir = activity.getFilesDir().toString();
		} else if (Environment.getExternalStorageDirectory() != null) {
			dir = Environment.getExternalStorageDirectory().toString(); 
		}
		return dir;
	}

}
