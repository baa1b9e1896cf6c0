/*
 * Declares the shared constants of the package: a version string, integer scene codes and string
 * keys. The scene codes come in bands: 0 for none, 1 to 6 for failed or abnormal steps, 7 to 15
 * for further events, 32 to 39 for successful steps, and 51 and 52 for one success and failure
 * pair. The string keys name ping, HTTP and traceroute probes, and there are two state words.
 * Nothing here holds state or runs code; all members are compile-time constants, so they are
 * inlined into any class that reads them.
 */
package com.netease.unisdk.dctool;

public class DcConstProp {
	
	public static final String SDK_Version = "2.8.1";
	
	/**
	 * Zero is the neutral code, and 1 to 6 follow it one by one with no gaps.
	 */
	public static final int NtSceneNone = 0;
	public static final int NtSceneDelay = 1;
	public static final int NtSceneDownloadPatchListFailed = 2;
	public static final int NtSceneDownloadServerListFailed = 3;
	public static final int NtSceneConnectToServerFailed = 4;
	public static final int NtSceneUnexpextOffline = 5;
	public static final int NtSceneDownloadPatchFailed = 6;
	
	/**
	 * This band runs without gaps from 7 to 15. It pairs with the success band below, where 7 maps
	 * to 37, 8 to 38 and 9 to 39.
	 */
	public static final int NtSceneInitial = 7;
	public static final int NtSceneSigin = 8;
	public static final int NtScenePayment = 9;
	public static final int NtSceneLostPackets = 10;
	public static final int NtSceneCollectionNormal = 11;
	public static final int NtSceneDownloadPatchListCanceled = 12;
	public static final int NtSceneDownloadServerListCanceled = 13;
	public static final int NtSceneDownloadPatchCanceled = 14;
	public static final int NtSceneGameSlowness = 15;
	
	/**
	 * Success codes start at 32, and no constant has the value 35. Code that maps scene codes to
	 * table slots must not assume the values are consecutive.
	 */
	public static final int NtSceneDownloadPatchListSuccessed = 32;
	public static final int NtSceneDownloadServerListSuccessed = 33;
	public static final int NtSceneConnectToServerSuccessed = 34;
	public static final int NtSceneDownloadPatchSuccessed = 36;
	public static final int NtSceneInitialSuccessed = 37;
	
	public static final int NtSceneSiginSuccessed = 38;
	public static final int NtScenePaymentSuccessed = 39;

	/**
	 * The failure code 52 is declared before the success code 51, so the order in the source is
	 * the reverse of the numbers.
	 */
	public static final int NtSceneAppVisitFailed = 52;
	public static final int NtSceneAppVisitSuccessed = 51;
	
	/**
	 * Each probe key's value is exactly its own constant name, so a stored key matches its
	 * constant with a plain string equals.
	 */
	public static final String PING_163 = "PING_163";
	public static final String PING_BAIDU = "PING_BAIDU";
	public static final String PING_QQ = "PING_QQ";
	public static final String PING_SERVER = "PING_SERVER";
	public static final String PING_GATEWAY = "PING_GATEWAY";
	public static final String PING_PATCH = "PING_PATCH";
	public static final String PING_PATCHLIST = "PING_PATCHLIST";
	public static final String PING_SERVERLIST = "PING_SERVERLIST";
	public static final String PING_MANUAL1 = "PING_MANUAL1";
	public static final String PING_MANUAL2 = "PING_MANUAL2";
	public static final String PING_MANUAL3 = "PING_MANUAL3";
	public static final String PING_REGION1 = "PING_REGION1";
	public static final String PING_REGION2 = "PING_REGION2";
	public static final String PING_REGION3 = "PING_REGION3";
	public static final String PING_REGION4 = "PING_REGION4";
	
	public static final String HTTP_DNS = "HTTP_DNS";
	
	public static final String HTTP_HEAD163 = "HTTP_HEAD163";
	public static final String HTTP_HEADBAIDU = "HTTP_HEADBAIDU";
	public static final String HTTP_HEADQQ = "HTTP_HEADQQ";
	
	public static final String HTTP_REGIONURL = "HTTP_REGIONURL";
	public static final String HTTP_WEBURL = "HTTP_WEBURL";
	public static final String HTTP_SERVERLIST = "HTTP_SERVERLIST";
	public static final String HTTP_PATCHLIST = "HTTP_PATCHLIST";
	public static final String HTTP_PATCH = "HTTP_PATCH";
	public static final String HTTP_SERVER = "HTTP_SERVER";
	public static final String HTTP_UPLOAD = "HTTP_UPLOAD";
	public static final String HTTP_SA= "HTTP_SA";
	
	public static final String HTTP_MANUAL1 = "HTTP_MANUAL1";
	public static final String HTTP_MANUAL2 = "HTTP_MANUAL2";
	public static final String HTTP_MANUAL3 = "HTTP_MANUAL3";
	public static final String HTTP_HEADAPPLE = "HTTP_HEADAPPLE";
	
	/**
	 * These two state values are short words rather than their own constant names, unlike the
	 * probe keys around them.
	 */
	public static final String STATE_UP = "UP";
	public static final String STATE_RUNNING = "RUNNING";
	public static final String TRACERT_SERVERLIST = "TRACERT_SERVERLIST";
	public static final String TRACERT_PATCHLIST = "TRACERT_PATCHLIST";
	public static final String TRACERT_PATCH = "TRACERT_PATCH";
	public static final String TRACERT_SERVER = "TRACERT_SERVER";
	public static final String TRACERT_MANUAL1 = "TRACERT_MANUAL1";
	public static final String TRACERT_MANUAL2 = "TRACERT_MANUAL2";
	public static final String TRACERT_MANUAL3 = "TRACERT_MANUAL3";

}
