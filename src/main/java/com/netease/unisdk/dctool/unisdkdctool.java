/*
 * Runs network diagnostics one at a time from a queue and reports each finished run's upload id to
 * a listener. Callers fill a shared template Document through the ntSet* methods and call ntStart,
 * which queues what copyOne returns. A scheduler created in the static initializer polls the
 * queue; when no run is active it takes the head, adds device data in ntConfig, hands it to
 * NtExecutor and starts the first step. Each HTTP or ping answer comes back to httpCb under a
 * transParam tag, which records the result and starts the next step. The chain ends when the
 * upload answer reaches OnToolCallback, which clears isTaskRunning so the next queued Document can
 * start.
 */
package com.netease.unisdk.dctool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so one set of queue, template and run state serves the whole process.
 */
public class unisdkdctool {
	
	/**
	 * Used as the log tag and also as the key passed to HTTPQueue.getInstance, so it selects the
	 * queue instance as well.
	 */
	public static final String TAG = "DCTOOL";
	/**
	 * Set only by ntInitConfigOfdctool and null before that; the network, memory and device-id
	 * queries check it and return their defaults when it is null.
	 */
	private static Context unisdkdctoolCtx;
	/**
	 * May be null; finishUploadID then only logs and the upload id goes nowhere.
	 */
	private static unisdkdctoolListener dctoolListener = null;
	/**
	 * Null means nothing has been reported yet, so the first upload answer after init always
	 * reaches the listener.
	 */
	private static String uploadID = null;
	/**
	 * While true, every scheduler tick returns at once and leaves the queue as it is.
	 */
	private static  boolean isTaskRunning = false;	//是否有在运行的检测任务
	/**
	 * Only one task is scheduled, and a fixed-rate task never overlaps itself, so ticks run one
	 * after another whatever this size is.
	 */
	private static int THREAD_NUM = 4;
	// ntStart adds on the caller's thread while the scheduler thread takes the head.
	private static List<Document> paramsList = Collections.synchronizedList(new ArrayList<Document>());
	/**
	 * Only the template; ntStart queues the result of copyOne, not this object, so setter calls
	 * made after ntStart affect only later runs.
	 */
	private static Document document = new Document();
	/**
	 * The only value ntGetProp returns that is not empty.
	 */
	public static String Version = "2.8.1";
	/**
	 * ntConfig writes this into each dequeued Document, replacing whatever ntSetOs put there.
	 */
	public static String OS = "Android";
	
	/**
	 * One callback serves every step: transParam names the step that just finished, matched
	 * without regard to case, and each branch stores its result through NtExecutor and then starts
	 * the next step. An unmatched tag starts nothing, and the method returns false in every case.
	 */
	private static HTTPCallback httpCb = new HTTPCallback() {
		
		@Override
		public boolean processResult(String result, String transParam) {
			LogUtils.d(TAG, "processResult callback, result=" + result + ", transParam=" + transParam);
			// Only "UP" or "RUNNING" let the run go on; any other status ends it at this point
			// with nothing uploaded.
			if ("HTTP_SA".equalsIgnoreCase(transParam)) {
				if (!("UP".equals(result) || "RUNNING".equals(result))) {
					LogUtils.w(TAG,
							"Query SA's status Failed. \n"
									+ "ERROR: NOT RUNNING TIME. \n"
									+ "原因一：业务需填写groupid（gid）的场景没有填写gid导致的，也就是ntSetGroupId接口没有给gid赋值（程序检查）. \n"
									+ "原因二：游戏状态接口获取不到该游戏服对应的游戏服状态（SA负责检查）. \n"
									+ "检查方法： \n"
									+ "浏览器访问 https://status.example/status/?project=<SA提供>&gid=<SA提供>&name=STATUS. \n"
									+ "详情可查看FAQ： http://wiki.example/wiki/show?page_id=15410#groupid设置场景说明 \n"
									+ "当前是游戏维护时间，无法继续下面的诊断操作.\n"
									+ "亲，找SA去吧，SDK已经无法帮助您了.\n"
									+ "如果你们业务SA不知道怎么设置，请加POPO群：1000001，里面能找到您需要的答案.\n");
					// Clearing this flag lets the next scheduler tick take another queued
					// Document. The only other place it is cleared is OnToolCallback.
					isTaskRunning = false;
				} else {
					// From here the run follows the same path as scenes that skip the status
					// query.
					NtExecutor.getInstance().ntHttpDns();
				}
			} else if ("HTTP_DNS".equalsIgnoreCase(transParam)) {
				LogUtils.d(TAG, "获取DNS解析结果\n" + result);
				// The result is read as key=value lines: a key containing "netdns" sets
				// client_dns_ip and one containing "gwdns" sets client_dns_result. For example
				// "gwdns=a" stores "a"; a later matching line overwrites it, and text after a
				// second '=' is dropped.
				String[] lines = result.split("\n");
				for (String line : lines) {
					String[] keyValue = line.split("=");
					if (keyValue[0].contains("netdns")) {
						NtExecutor.getInstance().ntSetProp("client_dns_ip",
								keyValue[1]);
					}
					if (keyValue[0].contains("gwdns")) {
						NtExecutor.getInstance().ntSetProp(
								"client_dns_result", keyValue[1]);
					}
				}
				NtExecutor.getInstance().ntChooseHowToUpload();
			} else if ("HTTP_UPLOAD".equalsIgnoreCase(transParam)) {
				// The upload answer is the last step; its result is treated as the upload id.
				OnToolCallback(result);
			} else if ("HTTP_REGIONURL".equalsIgnoreCase(transParam)) {
				// "0" selects region 0 and "1" selects region 2; any other answer falls back to
				// measuring the region with four pings, starting at PING_REGION1.
				if ("0".equals(result)) {
					NtExecutor.getInstance().ntSetRegion(0);
					NtExecutor.getInstance().ntHttpHeadTo163();
				} else if ("1".equals(result)) {
					NtExecutor.getInstance().ntSetRegion(2);
					NtExecutor.getInstance().ntHttpHeadTo163();
				} else {
					NtExecutor.getInstance()
							.ntPingRegion("PING_REGION1");
				}
			} else if ("HTTP_HEAD163".equalsIgnoreCase(transParam)) {
				// Each HEAD step gets the HTTP status code as text and judges it with isHeadOk. On
				// failure the probe's ping fields are filled with "-1", "NULL", "NULL" in place of
				// ping results.
				int code = Integer.valueOf(result);
				if (isHeadOk(code)) {
					LogUtils.d(TAG, "head for 163 success");
					NtExecutor.getInstance().ntSetHead163Google(true);
				} else {
					LogUtils.d(TAG, "head for 163 fail");
					NtExecutor.getInstance().ntSetHead163Google(false);
					NtExecutor.getInstance().ntSet163Google("-1", "NULL",
							"NULL");
				}
				// The three HEAD probes always run in the same order, and the third hands over to
				// ntCannetwork.
				NtExecutor.getInstance().ntHttpHeadToQQ();
			} else if ("HTTP_HEADQQ".equalsIgnoreCase(transParam)) {
				int code = Integer.valueOf(result);
				if (isHeadOk(code)) {
					LogUtils.d(TAG, "head for qq success");
					NtExecutor.getInstance().ntSetHeadQQFacebook(true);
				} else {
					LogUtils.d(TAG, "head for qq fail");
					NtExecutor.getInstance().ntSetHeadQQFacebook(false);
					NtExecutor.getInstance().ntSetQQFacebook("-1", "NULL",
							"NULL");
				}
				NtExecutor.getInstance().ntHttpHeadToBaidu();
			} else if ("HTTP_HEADBAIDU".equalsIgnoreCase(transParam)) {
				int code = Integer.valueOf(result);
				if (isHeadOk(code)) {
					LogUtils.d(TAG, "head for baidu success");
					NtExecutor.getInstance().ntSetHeadBaiduBing(true);
				} else {
					LogUtils.d(TAG, "head for baidu fail");
					NtExecutor.getInstance().ntSetHeadBaiduBing(false);
					NtExecutor.getInstance().ntSetBaiduBing("-1", "NULL",
							"NULL");
				}
				NtExecutor.getInstance().ntCannetwork();
			} else if ("HTTP_SERVER".equalsIgnoreCase(transParam)) {
				// Only "0" counts as not connected; any other text, the empty string included,
				// counts as connected.
				if ("0".equalsIgnoreCase(result)) {
					NtExecutor.getInstance().ntSetConnectToServer(false);
				} else {
					NtExecutor.getInstance().ntSetConnectToServer(true);
				}
				NtExecutor.getInstance().ntTraceToServer();
			} else if ("HTTP_PATCHLIST".equalsIgnoreCase(transParam)) {
				// For each of patch list, server list and patch, the order is HEAD, then ping,
				// then trace.
				int code = Integer.valueOf(result);
				if (isHeadOk(code)) {
					LogUtils.d(TAG, "head for patchlist success.");
					NtExecutor.getInstance().ntSetConnectToPacthList(true);
				} else {
					LogUtils.d(TAG, "head for patchlist fail");
					NtExecutor.getInstance().ntSetConnectToPacthList(false);
				}
				NtExecutor.getInstance().ntPingPatchList();
			} else if ("HTTP_SERVERLIST".equalsIgnoreCase(transParam)) {
				int code = Integer.valueOf(result);
				if (isHeadOk(code)) {
					LogUtils.d(TAG, "head for serverlist success.");
					NtExecutor.getInstance().ntSetConnectToServerList(true);
				} else {
					LogUtils.d(TAG, "head for serverlist fail");
					NtExecutor.getInstance().ntSetConnectToServerList(false);
				}
				NtExecutor.getInstance().ntPingServerList();
			} else if ("HTTP_PATCH".equalsIgnoreCase(transParam)) {
				int code = Integer.valueOf(result);
				if (isHeadOk(code)) {
					LogUtils.d(TAG, "head for patch success.");
					NtExecutor.getInstance().ntSetConnectToPatch(true);
				} else {
					LogUtils.d(TAG, "head for patch fail");
					NtExecutor.getInstance().ntSetConnectToPatch(false);
				}
				NtExecutor.getInstance().ntPingPatch();
			} else if ("HTTP_WEBURL".equalsIgnoreCase(transParam)) {
				int code = Integer.valueOf(result);
				if (isHeadOk(code)) {
					LogUtils.d(TAG, "head for weburl success.");
					NtExecutor.getInstance().ntSetManualHead1Result(true);
				} else {
					LogUtils.d(TAG, "head for weburl fail");
					NtExecutor.getInstance().ntSetManualHead1Result(false);
				}
				// The web-URL HEAD leads into the server ping, which in turn leads into the
				// connect test.
				NtExecutor.getInstance().ntPingServer();
			} else if ("PING_163".equalsIgnoreCase(transParam)) {
				// A ping result is JSON with cost, lost and ip; lost passes through
				// formatPingLost, so "25%" is stored as "1/4". If parsing or a key lookup fails,
				// nothing is stored but the next step still starts.
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json != null) {
						NtExecutor.getInstance()
								.ntSet163Google(
										json.getString("cost"),
										formatPingLost(json.getString("lost")),
										json.getString("ip"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NtExecutor.getInstance().ntPingQQ();
			} else if ("PING_QQ".equalsIgnoreCase(transParam)) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json != null) {
						NtExecutor.getInstance()
								.ntSetQQFacebook(
										json.getString("cost"),
										formatPingLost(json.getString("lost")),
										json.getString("ip"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NtExecutor.getInstance().ntPingBaidu();
			} else if ("PING_BAIDU".equalsIgnoreCase(transParam)) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json != null) {
						NtExecutor.getInstance()
								.ntSetBaiduBing(
										json.getString("cost"),
										formatPingLost(json.getString("lost")),
										json.getString("ip"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// After the third ping NtExecutor picks the scene-specific steps.
				NtExecutor.getInstance().ntChooseScene();
			} else if ("PING_SERVER".equalsIgnoreCase(transParam)) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json != null) {
						NtExecutor.getInstance()
								.ntSetServer(json.getString("cost"),
										formatPingLost(json.getString("lost")),
										json.getString("ip"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NtExecutor.getInstance().ntConnectToServer();
			} else if ("PING_PATCHLIST".equalsIgnoreCase(transParam)) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json != null) {
						// The three list and patch pings store only cost and loss; their ip field
						// is not read.
						NtExecutor.getInstance().ntSetPingPatchList(
								json.getString("cost"),
								formatPingLost(json.getString("lost")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NtExecutor.getInstance().ntTraceToPatchList();
			} else if ("PING_SERVERLIST".equalsIgnoreCase(transParam)) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json != null) {
						NtExecutor.getInstance().ntSetPingServerList(
								json.getString("cost"),
								formatPingLost(json.getString("lost")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NtExecutor.getInstance().ntTraceToServerList();
			} else if ("PING_PATCH".equalsIgnoreCase(transParam)) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json != null) {
						NtExecutor.getInstance().ntSetPingPatch(
								json.getString("cost"),
								formatPingLost(json.getString("lost")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NtExecutor.getInstance().ntTraceToPatch();
			} else if ("PING_REGION1".equalsIgnoreCase(transParam)) {
				LogUtils.d(TAG, "REGION 163 ping finished.");
				JSONObject json;
				try {
					json = new JSONObject(result);
					// A cost of 0 counts as 500, so a ping that measured nothing weighs against
					// its side and does not make it look faster.
					innerCost += json.getDouble("cost") == 0 ? 500 : json
							.getDouble("cost");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NtExecutor.getInstance().ntPingRegion("PING_REGION2");
			} else if ("PING_REGION2".equalsIgnoreCase(transParam)) {
				LogUtils.d(TAG, "REGION baidu ping finished.");
				JSONObject json;
				try {
					json = new JSONObject(result);
					innerCost += json.getDouble("cost") == 0 ? 500 : json
							.getDouble("cost");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NtExecutor.getInstance().ntPingRegion("PING_REGION3");
			} else if ("PING_REGION3".equalsIgnoreCase(transParam)) {
				LogUtils.d(TAG, "REGION google ping finished.");
				JSONObject json;
				try {
					json = new JSONObject(result);
					overseaCost += json.getDouble("cost") == 0 ? 500 : json
							.getDouble("cost");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NtExecutor.getInstance().ntPingRegion("PING_REGION4");
			} else if ("PING_REGION4".equalsIgnoreCase(transParam)) {
				LogUtils.d(TAG, "REGION facebook ping finished.");
				JSONObject json;
				try {
					json = new JSONObject(result);
					overseaCost += json.getDouble("cost") == 0 ? 500 : json
							.getDouble("cost");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Strict comparison, so a tie selects region 2. Example: costs 30, 0, 120, 80 give
				// inner 30+500=530 and oversea 200, so region 2 is chosen.
				if (innerCost < overseaCost) {
					LogUtils.d(TAG, "Query client's IP result : 国内IP地址.");
					NtExecutor.getInstance().ntSetRegion(0);
				} else {
					LogUtils.d(TAG, "Query client's IP result : 国外IP地址.");
					NtExecutor.getInstance().ntSetRegion(2);
				}
				NtExecutor.getInstance().ntHttpHeadTo163();
			}
			return false;
		}
	};
	
	/**
	 * Only these five codes count as reachable; any other, such as 403 or 503, counts as failure.
	 */
	private static boolean isHeadOk(int code) {
		return code == 200 || code == 301
				|| code == 302 || code == 404
				|| code == 500;
	}

	/**
	 * Turns a loss percentage into lost-out-of-4 form, e.g. "25%" becomes "1/4". The "100%" test
	 * sits inside the "0%" test because "100%" also contains "0%"; "50%" contains it too and is
	 * left to its own case. A string matching no case is returned unchanged.
	 */
	private static String formatPingLost(String in) {
		if (in.contains("0%") && !in.contains("50%")) {
			if (in.contains("100%")) {
				in = "4/4";
			} else {
				in = "0/4";
			}
		} else if (in.contains("25%")) {
			in = "1/4";
		} else if (in.contains("50%")) {
			in = "2/4";
		} else if (in.contains("75%")) {
			in = "3/4";
		}
		return in;
	}
	
	/**
	 * Reset to 0 by ntConfig at the start of every run, so totals never carry over from an earlier
	 * run.
	 */
	private static double innerCost = 0;
	
	private static double overseaCost = 0;

	/**
	 * Created once at class load; exit shuts it down and nothing in the class recreates it.
	 */
	private static ScheduledExecutorService service;
    
    // 每30秒检查一次检测队列
    static {
    	// Runs once at class load, so polling starts as soon as the class is first used, even
    	// before ntInitConfigOfdctool. The first check comes 2 seconds after load and then one
    	// every 30 seconds, so a Document queued by ntStart can wait up to 30 seconds.
    	LogUtils.d(TAG, "start queue, current thread=" + Thread.currentThread().getId());
    	Runnable task = new Runnable() {
			
			@Override
			public void run() {
				LogUtils.d(TAG, "run ntStartDetect");
				ntStartDetect();
			}
		};
		service = Executors.newScheduledThreadPool(THREAD_NUM);
		service.scheduleAtFixedRate(task, 2, 30, TimeUnit.SECONDS);
    }
	
	// 强制初始化配置
	public static void ntInitConfigOfdctool(Context ctx, unisdkdctoolListener listener) {
		// Can be called again; clearing uploadID makes the next upload id reach the listener even
		// if it equals the last one reported.
		unisdkdctoolCtx = ctx;
		dctoolListener = listener;
		uploadID = null;
		
		if (unisdkdctoolCtx == null) {
			LogUtils.d(TAG,
					"检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。"
							+ "这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
		}
		// This runs even with a null context, which is only logged.
		HTTPQueue.getInstance(TAG).init(unisdkdctoolCtx, httpCb);
		LogUtils.d(TAG, "ntInitConfigOfdctool AppContext :" + ctx + ".");
		LogUtils.d(TAG, "ntInitConfigOfdctool listener :" + listener + ".");
	}

	// 获取网络场景接口（android.permission.ACCESS_NETWORK_STATE）
	public static String ntGetNetworktype() {
		// Stays "unknown" when there is no context, no connected active network, a type other than
		// WIFI or MOBILE, or an exception.
		String NETWORK_TYPE = "unknown";
		try {
			if (unisdkdctoolCtx == null) {
				LogUtils.d(TAG,
						"检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。"
								+ "这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
				return NETWORK_TYPE;
			}

			ConnectivityManager manager = (ConnectivityManager) unisdkdctoolCtx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				String type = networkInfo.getTypeName();
				if (type.equalsIgnoreCase("WIFI")) {
					NETWORK_TYPE = "wifi";
				} else if (type.equalsIgnoreCase("MOBILE")) {
					int ntcode = networkInfo.getSubtype();
					String subTypeName = networkInfo.getSubtypeName();

					// Known mobile subtypes map to a generation. In the default case "TD-SCDMA",
					// "WCDMA" and "CDMA2000" still map to "3G", and any other subtype name is
					// returned unchanged.
					switch (ntcode) {
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_IDEN:
						case TelephonyManager.NETWORK_TYPE_GPRS:
							NETWORK_TYPE = "2G";
							break;
						// 上面列出的网络类型都是2G
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							NETWORK_TYPE = "3G";
							break;
						// 上面列出的网络类型都是3G
						case TelephonyManager.NETWORK_TYPE_LTE: // 4G
							NETWORK_TYPE = "4G";
							break;
						default:
							if (subTypeName.equalsIgnoreCase("TD-SCDMA")
									|| subTypeName.equalsIgnoreCase("WCDMA")
									|| subTypeName.equalsIgnoreCase("CDMA2000")) {
								NETWORK_TYPE = "3G";
							} else {
								NETWORK_TYPE = subTypeName;
							}
							break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogUtils.d(TAG, "Getting NETWORK_TYPE in java : " + NETWORK_TYPE);
		return NETWORK_TYPE;
	}

	// 获取设备信息接口
	public static String ntGetDeviceInfo() {
		// Builds the inside of a JSON object without braces; ntConfig adds the braces and parses
		// it back.
		String deviceInfo = "unknown";
		try {
			String network_type = ntGetNetworktype();
			// Index 0 holds total RAM and index 1 available RAM, both in MB as text.
			String[] mem_ram = getRamMemory();
			String mem_total = mem_ram[0];
			String mem_idle = mem_ram[1];
			String cpu_model = getCpuName();
			String cpu_clockspeed = getCurCpuFreq();
			String device_id = getDeviceUDID();

			deviceInfo = String
					.format("\"network_type\":\"%s\",\"mem_total\":\"%s\",\"mem_idle\":\"%s\",\"cpu_model\":\"%s\",\"cpu_clockspeed\":\"%s\",\"device_id\":\"%s\"",
							network_type, mem_total, mem_idle, cpu_model,
							cpu_clockspeed, device_id);
			LogUtils.d(TAG, "Getting DeviceInfo in java : " + deviceInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfo;
	}

	// 获取手机RAM内存状态
	@SuppressLint("NewApi")
	public static String[] getRamMemory() {
		// Both stay "0.0" when there is no context or the query throws.
		String[] ramInfo = { "0.0", "0.0" };
		try {
			if (unisdkdctoolCtx == null) {
				LogUtils.d(TAG,
						"检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。"
								+ "这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
			} else {
				ActivityManager am = (ActivityManager) unisdkdctoolCtx
						.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);

				// Bytes go to MB by dividing by 1024 twice, with one decimal kept: a totalMem of
				// 4294967296 gives 4194304 KB, then 4096 MB, then "4096.0".
				float kbTotalSize = mi.totalMem / 1024f;
				float mbTotalSize = kbTotalSize / 1024f;
				float kbAvailSize = mi.availMem / 1024f;
				float mbAvailSize = kbAvailSize / 1024f;
				ramInfo[0] = String.format("%.1f", mbTotalSize);
				ramInfo[1] = String.format("%.1f", mbAvailSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ramInfo;
	}

	// 获取设备ID
	public static String getDeviceUDID() {
		// This default is returned when there is no context or when the lookup throws, since the
		// exception is swallowed.
		String deviceId = "unknown_activity_Notcreate_or_Notset";
		if (unisdkdctoolCtx == null) {
			LogUtils.d(TAG,
					"检查下初始化时传入的AppContext是否为null，一般是在调用时间过早导致AppContext为null导致的。"
							+ "这种情况可以忽略；或者调整下初始化的调用时机；或者增加判断，在AppContext为null的时候，不要调用诊断。");
		} else {
			try {
				// An Activity context reads ANDROID_ID; any other context asks TelephonyManager
				// for the device id.
				if (unisdkdctoolCtx instanceof Activity) {
					deviceId = Settings.Secure.getString(unisdkdctoolCtx
							.getContentResolver(),
							Settings.Secure.ANDROID_ID);
				} else {
					TelephonyManager tmanager = (TelephonyManager) unisdkdctoolCtx
							.getSystemService(Context.TELEPHONY_SERVICE);
					deviceId = tmanager.getDeviceId();
				}
			} catch (Exception e) {
			}
		}
		return deviceId;
	}

	/**
	 * Writes every line of /proc/cpuinfo to the log and returns nothing; read errors are ignored.
	 */
	public static void getCpuMemory() {
		try {
			String path = "/proc/cpuinfo";
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			String line;
			while ((line = reader.readLine()) != null) {
				LogUtils.d(TAG, "---" + line);
			}
			reader.close();
		} catch (IOException e) {}
	}

	// 获取CPU型号和当前频率
	public static String[] getCpuInfo() {
		// Index 0 is the CPU name and index 1 the current frequency.
		String[] cpuInfo = {
				getCpuName(),
				getCurCpuFreq()
		};
		return cpuInfo;
	}

	/**
	 * Reads only the first line and returns the text after its first colon and following
	 * whitespace: "Processor : X" gives "X". The split limit of 2 keeps any later colons in the
	 * value; on an I/O error it returns "unknown".
	 */
	public static String getCpuName() {
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text = br.readLine();
			String[] array = text.split(":\\s+", 2);
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "unknown";
	}

	// 获取当前CPU频率
	public static String getCurCpuFreq() {
		// Reads cpu0 only and returns the first line trimmed, which the kernel gives in kHz; it
		// returns "0" when the file cannot be opened or read.
		String result = "0";
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * Parses the first line of the path as an int; it returns 0 when the file cannot be opened or
	 * read.
	 */
	public static int getCpuIdle()
	{
		int result = 0;
		FileReader fr = null;
		BufferedReader br = null;
		try
		{
			String fileName = "/sys/devices/system/cpu/cpu0/cpuidle/state0/";
			fr = new FileReader(fileName);
			br = new BufferedReader(fr);
			String text = br.readLine();
			result = Integer.parseInt(text.trim());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Fills a dequeued Document with live device data just before it runs, overwriting os, OS
	 * version, model, network type and device id set through the template. If the rebuilt JSON
	 * fails to parse, only os, version and model are written.
	 */
	private static void ntConfig(Document doc) {
		innerCost = 0;
		overseaCost = 0;

		doc.setOs(OS);
		doc.setOs_version(Build.VERSION.RELEASE);
		doc.setMobile_type(Build.BRAND + " " + Build.MODEL);

		String devInfo = ntGetDeviceInfo();
		if (!TextUtils.isEmpty(devInfo)) {
			JSONObject json;
			try {
				json = new JSONObject("{" + devInfo + "}");
				doc.setNetwork_type(json.optString("network_type"));
				doc.setProp("mem_total", json.optString("mem_total"));
				doc.setProp("mem_idle", json.optString("mem_idle"));
				doc.setProp("cpu_model", json.optString("cpu_model"));
				doc.setProp("cpu_clockspeed",
						json.optString("cpu_clockspeed"));
				doc.setDevice_id(json.optString("device_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
		
		/**
		 * Runs on a scheduler thread. The flag is set before the first step starts, so a later
		 * tick cannot begin a second run while this one is in flight. The head is read with get(0)
		 * and removed only after its run is started; this works because ntStart only appends and
		 * this method is the only one that removes.
		 */
		private static void ntStartDetect() {
			LogUtils.d(TAG,
					"ntStart() queue size (" + paramsList.size()
					+ "), current thread=" + Thread.currentThread().getId());
			if (isTaskRunning) {
				LogUtils.d(TAG, "detect task is running.");
				return;
			}
			if (paramsList.size() < 1) {
				LogUtils.d(TAG, "paramsList is null.");
				return;
			}
			isTaskRunning = true;
			Document doc = paramsList.get(0);
			// Whole seconds since the epoch; start_time was stamped the same way in ntStart, so
			// the gap between them is the time spent waiting in the queue.
			doc.setPush_time(String.valueOf(System.currentTimeMillis() / 1000));
			ntConfig(doc);
			NtExecutor.getInstance().init(doc);
			// Scenes outside this list skip the status check and start directly with the DNS
			// lookup.
			switch (doc.getScene()) {
			// 这些场景先查询游戏服状态
			case 1:
			case 4:
			case 5:
			case 10:
			case 11:
				NtExecutor.getInstance().ntHttpGsState();
				break;
			default:
				NtExecutor.getInstance().ntHttpDns();
				break;
			}
			paramsList.remove(0);
		}

		// 开始检测：将当前document的副本加入检测队列
		public static void ntStart() {
			// Only queues and returns; the run begins at a later scheduler tick, and this may be
			// called from any thread.
			Document doc = document.copyOne();
			doc.setStart_time(String.valueOf(System.currentTimeMillis() / 1000));
			paramsList.add(doc);
		}

		// 手工检测-检测HTTP代理服务
		public static void ntManualHead() {

		}

		// 手工检测-网络测试
		public static void ntManualPing() {

		}

		// 手工检测-trace网络测试
		public static void ntManualTrace() {

		}

		// 开启本地日志打印
		public static void ntSetLogOpen(boolean v) {
			LogUtils.setLogOpen(v);
		}

		// 设置https
		@Deprecated
		public static void ntSetUseHttps(boolean v) {

		}

		// 设置SA远程日志host
		@Deprecated
		public static void ntSetSaURL(String URL) {

		}

		// 设置手动检测host 1
		public static void ntSetManualURL1(String URL) {
			// Like the other setters, this writes only to the template, so it affects Documents
			// queued by later ntStart calls.
			document.setCustomize_host1(URL);
		}

		// 设置手动检测host 2
		public static void ntSetManualURL2(String URL) {
			document.setCustomize_host2(URL);
		}

		// 设置手动检测host 3
		public static void ntSetManualURL3(String URL) {
			document.setCustomize_host3(URL);
		}

		// 设置游戏组ID
		public static void ntSetGroupId(String groupId) {
			// Empty or null input is only logged, so the earlier value stays; the other string
			// setters that log "is empty" follow the same rule.
			if (TextUtils.isEmpty(groupId)) {
				LogUtils.i(TAG, "groupId is empty");
			} else {
				document.setGroup_id(groupId);
			}
		}

		// 设置定位网址
		public static void ntSetRegionURL(String URL) {

		}

		// 设置上传地址url
		public static void ntSetUploadURL(String URL) {

		}

		// 设置选择区域
		public static void ntSetRegion(int region) {
			document.setRegion(region);
		}

		// 设置产品ID
		public static void ntSetProduct(String product) {
			if (TextUtils.isEmpty(product)) {
				LogUtils.i(TAG, "product is empty");
			} else {
				document.setProduct(product);
			}
		}

		// 系统名称
		public static void ntSetOs(String result) {
			// ntConfig later writes its own os, OS version, model, network type and device id into
			// each dequeued Document, replacing the values set by these five setters.
			document.setOs(result);
		}

		// 系统版本
		public static void ntSetOsVersion(String result) {
			document.setOs_version(result);
		}

		// 手机型号
		public static void ntSetMobileType(String result) {
			document.setMobile_type(result);
		}

		// 网络类型
		public static void ntSetNetworkType(String result) {
			document.setNetwork_type(result);
		}
		
		// 设置启动原因
		public static void ntSetStartType(String startType) {
			if (TextUtils.isEmpty(startType)) {
				LogUtils.i(TAG, "startType is empty");
			} else {
				document.setStart_type(startType);
			}
		}

		// 设置用户名称
		public static void ntSetUserName(String userName) {
			if (TextUtils.isEmpty(userName)) {
				LogUtils.i(TAG, "userName is empty");
			} else {
				document.setUser_name(userName);
			}
		}

		// 设置用户ID
		public static void ntSetUserId(String userId) {
			if (TextUtils.isEmpty(userId)) {
				LogUtils.i(TAG, "userId is empty");
			} else {
				document.setUser_id(userId);
			}
		}

		// 设置设备ID
		public static void ntSetDeviceId(String result) {
			document.setDevice_id(result);
		}

		// 渠道名称
		public static void ntSetChannelName(String channelName) {
			if (TextUtils.isEmpty(channelName)) {
				LogUtils.i(TAG, "channelName is empty");
			} else {
				document.setChannel_name(channelName);
			}
		}

		// 渠道SDK初始化
		public static void ntSetChannelSDKInitial(boolean v) {
			// Stored as the text "true" or "false", not as a boolean.
			if (v) {
				document.setChannel_sdk_initial("true");
			} else {
				document.setChannel_sdk_initial("false");
			}
		}

		// 渠道SDK登录
		public static void ntSetChannelSDKSignIn(boolean result) {

		}

		// 渠道SDK支付
		public static void ntSetChannelSDKPayment(boolean result) {

		}

		// 设置场景
		public static void ntSetScene(int scene) {
			// Only negative scenes are rejected; 0 is accepted.
			if (scene < 0) {
				LogUtils.i(TAG, "wrong scene");
			} else {
				document.setScene(scene);
			}
		}

		// 设置游戏服务器名字
		public static void ntSetServerName(String serverName) {
			if (TextUtils.isEmpty(serverName)) {
				LogUtils.i(TAG, "serverName is empty");
			} else {
				document.setServer_name(serverName);
			}
		}

		// 设置游戏服务器IP
		public static void ntSetServerIP(String serverIp) {
			if (TextUtils.isEmpty(serverIp)) {
				LogUtils.i(TAG, "serverIp is empty");
			} else {
				document.setServer_host(serverIp);
			}
		}

		// 设置游戏服务器端口
		public static void ntSetServerPort(int serverPort) {
			// Stored as decimal text; negative ports are rejected and there is no upper bound
			// check.
			if (serverPort < 0) {
				LogUtils.i(TAG, "wrong serverPort");
			} else {
				document.setServer_port(String.valueOf(serverPort));
			}
		}

		// 游戏服务列表地址
		public static void ntSetServerListURL(String serverListUrl) {
			if (TextUtils.isEmpty(serverListUrl)) {
				LogUtils.i(TAG, "serverListUrl is empty");
			} else {
				document.setServer_list_host(serverListUrl);
			}
		}

		// 更新主机
		public static void ntSetPatchURL(String patchUrl) {
			if (TextUtils.isEmpty(patchUrl)) {
				LogUtils.i(TAG, "patchUrl is empty");
			} else {
				document.setPatch_host(patchUrl);
			}
		}

		// 更新列表地址
		public static void ntSetPatchListURL(String patchListUrl) {
			if (TextUtils.isEmpty(patchListUrl)) {
				LogUtils.i(TAG, "patchListUrl is empty");
			} else {
				document.setPatch_list_url(patchListUrl);
			}
		}

		// 重置document
		public static void ntResetDocument() {
			// Replaces the template with a fresh Document; Documents already queued keep their
			// values.
			if (document != null) {
				document = new Document();
			}
		}

		// 单独设置某个字段键值
		public static void ntSetProp(String key, String value) {
			// Key and value must both be non-empty. A key matching "url", "http_code" or
			// "data_type" in any case also sets that dedicated field, and every accepted key is
			// stored through setProp under the spelling given.
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				LogUtils.i(TAG, "key or value is empty");
			} else {
				if ("url".equalsIgnoreCase(key)) {
					document.setUrl(value);
				}
				if ("http_code".equalsIgnoreCase(key)) {
					document.setHttp_code(value);
				}
				if ("data_type".equalsIgnoreCase(key)) {
					document.setData_type(value);
				}
				document.setProp(key, value);
			}
		}

		// 获取日志
		public static String ntGetSDKLog() {
			return "";
		}

		// 仅支持key为 version
		public static String ntGetProp(String key) {
			// Matches "version" in any case; any other key, null included, gives an empty string.
			if ("version".equalsIgnoreCase(key)) {
				return Version;
			} else {
				return "";
			}		
		}

		/**
		 * Called from the HTTP_UPLOAD branch with the upload result as desc.
		 */
		public static void OnToolCallback(String desc) {
			try {
				LogUtils.d(TAG, "OnToolCallback : " + desc);
				LogUtils.d(TAG,
						"OnToolCallback, current thread=" + Thread
								.currentThread().getId());
				// Every upload answer ends its detection, so that the next queued one can start.
				// It is reported only when it differs from the last one reported: the same id
				// twice in a row reaches the listener once. ntInitConfigOfdctool resets this memory.
				isTaskRunning = false;
				if (uploadID == null || !uploadID.equals(desc)) {
					uploadID = desc;
					finishUploadID(desc);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * uploadID has already been updated when this runs, so an id dropped because the listener
		 * is null is not reported again if the same id comes back.
		 */
		private static void finishUploadID(String result) {
			if (dctoolListener == null) {
				LogUtils.d(TAG,
						"检查下初始化时传入的dctoolListener回调是否为null，一般是在调用时间过早导致dctoolListener为null导致的。"
								+ "这种情况可以忽略；或者调整下初始化的调用时机；");
			} else {
				LogUtils.d(TAG,
						"onUploadID, current thread=" + Thread
								.currentThread().getId());
				dctoolListener.onUploadID(result);
			}
		}
		
		/**
		 * shutdown lets a tick already running finish but starts no new ones. The class state
		 * stays in place, so Documents queued by ntStart afterwards are never taken.
		 */
		public static void exit() {
			HTTPQueue.getInstance(TAG).close();
			service.shutdown();
		}
}
