/*
 * Runs a network-diagnosis sequence whose results all go into one shared Document, which is
 * finally posted as JSON. Each step either writes a probe result into the document or queues a
 * GET, HEAD, PING, TCP or POST item on the "DCTOOL" HTTPQueue, tagged by transParam.
 * ntChooseHowToUpload picks the entry step by scene. ntCannetwork starts the chain ntPing163,
 * ntPingQQ, ntPingBaidu, ntChooseScene, and the host-parsing steps resolve a host on a new thread
 * and then branch on scene. Nothing here continues after a queued item; only skip branches and
 * resolver threads call the next step directly. init, and ntSetRegion before any region-dependent
 * call, must come first.
 */
package com.netease.unisdk.dctool;

import android.text.TextUtils;
import android.util.Log;

import com.netease.unisdk.dctool.HTTPQueue.QueueItem;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton wrapper around one Document. Every instance method reads or writes that document, so
 * its state is shared by all steps and all resolver threads.
 */
public class NtExecutor {
	private static final String TAG = "NtExecutor";

	/**
	 * Service endpoints. GS_STATE_URL is a format string whose two %s slots ntHttpGsState fills
	 * with the product and group id.
	 */
	private static final String DNS_URL = "https://nstool.example/internalquery";
	private static final String UPLOAD_URL = "https://data-detect.example/client/mobile_upload/";
	private static final String REGION_URL = "https://data-detect.example/client/country_range";
	private static final String GS_STATE_URL = "https://proxy-state.example/status?project=%s&gid=%s&name=STATUS";

	/**
	 * Full https URLs used as HEAD targets. Region below 1 uses Sogou_URL, QQ_URL and Baidu_URL,
	 * and region 1 or more uses Google_URL, Facebook_URL and Bing_URL.
	 */
	private static final String Sogou_URL = "https://www.sogou.com";
	private static final String QQ_URL = "https://hao.360.cn";
	private static final String Baidu_URL = "https://m.baidu.com";
	private static final String Google_URL = "https://www.google.com";
	private static final String Facebook_URL = "https://www.facebook.com";
	private static final String Bing_URL = "https://www.bing.com";

	/**
	 * Bare host names with no scheme, used as the targets of the PING items.
	 */
	private static final String kWebsiteFacebook = "www.facebook.com";
	private static final String kWebsiteGoogle = "www.google.com";
	private static final String kWebsiteBaidu = "m.baidu.com";
	private static final String kWebsiteQQ = "hao.360.cn";
	private static final String kWebsitebing = "www.bing.com";
	private static final String kWebsiteSogou = "www.sogou.com";

	/**
	 * User-Agent value set only on the HEAD probes to the patch list, server list, patch host and
	 * app host. The site HEAD probes set no headers.
	 */
	private static final String User_Agent_Dectect = "detect";

	/**
	 * Created lazily by getInstance. document stays null until init is called.
	 */
	private static NtExecutor inst;
	private Document document;
	
	/**
	 * Creates the shared instance on a call that finds inst null, and returns inst.
	 */
	public static NtExecutor getInstance() {
		if (inst == null) {
			synchronized (NtExecutor.class) {
				LogUtils.d(TAG, "init SdkCallback");
				inst = new NtExecutor();
			}
		}
		return inst;
	}
	
	/**
	 * Must run before any other instance method, because every one of them dereferences document
	 * and would throw NullPointerException while it is null.
	 */
	public void init(Document doc) {
		document = doc;
	}
	
	/**
	 * Case-insensitive check, so "TRUE" and "True" both pass. A null field gives false, because
	 * equalsIgnoreCase(null) returns false.
	 */
	private boolean isStringTrue(String in) {
		return "true".equalsIgnoreCase(in);
	}

	public void ntSetProp(String key, String value) {
		document.setProp(key, value);
	}

	/**
	 * Region chooses the site set for every HEAD, PING and setter below. Values below 1, such as 0
	 * or -1, pick the first set, and values of 1 or more pick the second.
	 */
	public void ntSetRegion(int region) {
		document.setRegion(region);
	}

	/**
	 * Stores the boolean as the string "true" or "false" in the current region's first head field.
	 * ntCannetwork and ntPing163 read it back through isStringTrue.
	 */
	public void ntSetHead163Google(boolean v) {
		if (document.getRegion() < 1) {
			if (v)
				document.setHead_163("true");
			else
				document.setHead_163("false");
		} else {
			if (v)
				document.setHead_google("true");
			else
				document.setHead_google("false");
		}
	}

	/**
	 * Stores the cost, loss and IP under the current region's first site. The skip branches of
	 * ntPing163 pass "-1", "NULL", "NULL" here.
	 */
	public void ntSet163Google(String cost, String lost, String ip) {
		if (document.getRegion() < 1) {
			document.setTime_visit163(cost);
			document.setPing_lost_163(lost);
			document.setIp_163(ip);
		} else {
			document.setTime_visitgoogle(cost);
			document.setPing_lost_google(lost);
			document.setIp_google(ip);
		}
	}

	/**
	 * Same pattern as ntSetHead163Google, for the second site of the region's set.
	 */
	public void ntSetHeadQQFacebook(boolean v) {
		if (document.getRegion() < 1) {
			if (v)
				document.setHead_qq("true");
			else
				document.setHead_qq("false");
		} else {
			if (v)
				document.setHead_facebook("true");
			else
				document.setHead_facebook("false");
		}
	}

	/**
	 * Second-site counterpart of ntSet163Google. ntPingQQ's skip branches fill it with "-1",
	 * "NULL", "NULL".
	 */
	public void ntSetQQFacebook(String cost, String lost, String ip) {
		if (document.getRegion() < 1) {
			document.setTime_visitqq(cost);
			document.setPing_lost_qq(lost);
			document.setIp_qq(ip);
		} else {
			document.setTime_visitfacebook(cost);
			document.setPing_lost_facebook(lost);
			document.setIp_facebook(ip);
		}
	}

	/**
	 * Third-site head flag, stored as "true" or "false" by region.
	 */
	public void ntSetHeadBaiduBing(boolean v) {
		if (document.getRegion() < 1) {
			if (v)
				document.setHead_baidu("true");
			else
				document.setHead_baidu("false");
		} else {
			if (v)
				document.setHead_bing("true");
			else
				document.setHead_bing("false");
		}
	}

	/**
	 * Third-site results. ntPingBaidu's skip branches write "-1", "NULL", "NULL" here before
	 * moving to ntChooseScene.
	 */
	public void ntSetBaiduBing(String cost, String lost, String ip) {
		if (document.getRegion() < 1) {
			document.setTime_visitbaidu(cost);
			document.setPing_lost_baidu(lost);
			document.setIp_baidu(ip);
		} else {
			document.setTime_visitbing(cost);
			document.setPing_lost_bing(lost);
			document.setIp_bing(ip);
		}
	}

	/**
	 * Game-server probe results, which do not depend on region.
	 */
	public void ntSetServer(String cost, String lost, String ip) {
		document.setPing(cost);
		document.setPing_lost(lost);
		document.setServer_ip(ip);
	}

	/**
	 * Each of these boolean setters keeps the document's text form: true becomes "true" and false
	 * becomes "false".
	 */
	public void ntSetConnectToServer(boolean v) {
		if (v)
			document.setPort_connect("true");
		else
			document.setPort_connect("false");
	}

	public void ntSetConnectToPacthList(boolean v) {
		if (v)
			document.setDownload_patch_list("true");
		else
			document.setDownload_patch_list("false");
	}

	/**
	 * Patch-list ping cost and loss, stored as given with no parsing.
	 */
	public void ntSetPingPatchList(String cost, String lost) {
		document.setPing_patchlist(cost);
		document.setPing_lost_patchlist(lost);
	}

	public void ntSetConnectToServerList(boolean v) {
		if (v)
			document.setDownload_server_list("true");
		else
			document.setDownload_server_list("false");
	}

	public void ntSetPingServerList(String cost, String lost) {
		document.setPing_serverlist(cost);
		document.setPing_lost_serverlist(lost);
	}

	public void ntSetConnectToPatch(boolean v) {
		if (v)
			document.setDownloadpatch("true");
		else
			document.setDownloadpatch("false");
	}

	public void ntSetPingPatch(String cost, String lost) {
		document.setPing_patch(cost);
		document.setPing_lost_patch(lost);
	}

	/**
	 * Records the outcome of a manual HEAD check as "true" or "false".
	 */
	public void ntSetManualHead1Result(boolean v) {
		if (v)
			document.setHead_result("true");
		else
			document.setHead_result("false");
	}

	public void ntSetTrace(String trace) {
		document.setTracert("NULL");
	}


	/**
	 * Queues a GET to the status endpoint, tagged HTTP_SA. For example, product "p" and group id
	 * "g" fill the query as project=p and gid=g. As in every queueing method, checkResend is
	 * called on the queue before addItem.
	 */
	public void ntHttpGsState() {
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "GET";
		item.url = String.format(GS_STATE_URL, document.getProduct(), document.getGroup_id());
		item.bSync = true;
		item.transParam = "HTTP_SA";
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Queues a GET to the DNS query endpoint, tagged HTTP_DNS.
	 */
	public void ntHttpDns() {
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "GET";
		item.url = DNS_URL;
		item.bSync = true;
		item.transParam = "HTTP_DNS";
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Unlike the chained pings, this ignores region and is driven only by the tag. The queued
	 * transParam is the upper-case constant, not the caller's text, so "ping_region1" is queued as
	 * "PING_REGION1".
	 */
	public void ntPingRegion(String tag) {
		LogUtils.d(TAG, "tag=" + tag);
		// Tags match ignoring case, and an unknown tag queues nothing. Each tag sends a PING item
		// with soTimeout 100.
		if ("PING_REGION1".equalsIgnoreCase(tag)) {
			LogUtils.d(TAG, "Do region ping 163.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "PING";
			item.url = kWebsiteSogou;
			item.bSync = true;
			item.soTimeout = 100;
			item.transParam = "PING_REGION1";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		} else if ("PING_REGION2".equalsIgnoreCase(tag)) {
			LogUtils.d(TAG, "DO ping baidu.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "PING";
			item.url = kWebsiteBaidu;
			item.bSync = true;
			item.soTimeout = 100;
			item.transParam = "PING_REGION2";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		} else if ("PING_REGION3".equalsIgnoreCase(tag)) {
			LogUtils.d(TAG, "DO ping google.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "PING";
			item.url = kWebsiteGoogle;
			item.bSync = true;
			item.soTimeout = 100;
			item.transParam = "PING_REGION3";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		} else if ("PING_REGION4".equalsIgnoreCase(tag)) {
			LogUtils.d(TAG, "DO ping facebook.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "PING";
			item.url = kWebsiteFacebook;
			item.bSync = true;
			item.soTimeout = 100;
			item.transParam = "PING_REGION4";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		}
	}
	
	/*
	 * Picks the first step of the detection flow from the scene value:
	 * a region query, parsing of a patch list / server list / patch / app host,
	 * or a direct upload of the collected information.
	 */
	public void ntChooseHowToUpload() {
		// These scenes all start with the region query. After the probes, ntChooseScene sends
		// 52 to ntParseAppHost.
		if (document.getScene() == 1 || document.getScene() == 5 || document.getScene() == 10
		           || document.getScene() == 11 || document.getScene() == 4 
		           || document.getScene() == 2 || document.getScene() == 3 || document.getScene() == 6
		           || document.getScene() == 52
		           || (document.getScene() >= 101 && document.getScene() <= 199)) {
		           ntQueryRegion();
		      }
		      else if (document.getScene() == 12 || document.getScene() == 32){
		           // Scenes 12 and 32 skip the region query and the site probes. After resolving,
		           // the patch-list thread uploads directly, since neither scene is 2.
		           ntParsePatchListHost();
		      }
		      else if (document.getScene() == 13 || document.getScene() == 33) {
					ntParseServerListHost();
		      }
		      else if (document.getScene() == 14 || document.getScene() == 36) {
		           // Scenes 14, 36 and 201–299 resolve the patch host and then upload, with no
		           // HEAD or ping probe.
		           ntParsePatchHost();
		      }
		      else if (document.getScene() >= 201 && document.getScene() <= 299) {
		           ntParsePatchHost();
		      }
		      else if (document.getScene() == 51) {
		           // Scene 51 resolves the app URL's host into the server fields and then uploads.
		           // Scene 52 reaches the same parser only after the probes, through
		           // ntChooseScene.
		           ntParseAppHost();
		      }
		      else {
		           // Any scene not matched above, for example 0 or 7, uploads at once with
		           // whatever the document already holds.
		           ntUploadInfo();
		      }
	}

	/**
	 * Queues the GET for region lookup, tagged HTTP_REGIONURL.
	 */
	public void ntQueryRegion() {
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "GET";
		item.url = REGION_URL;
		item.bSync = true;
		item.transParam = "HTTP_REGIONURL";
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Both branches use the tag HTTP_HEAD163, so the tag does not tell which site answered; the
	 * stored region decides that.
	 */
	public void ntHttpHeadTo163() {
		if (document.getRegion() < 1) {
			LogUtils.d(TAG, "DO head 163.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "HEAD";
			item.url = Sogou_URL;
			item.bSync = true;
			item.transParam = "HTTP_HEAD163";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		} else {
			LogUtils.d(TAG, "DO head google.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "HEAD";
			item.url = Google_URL;
			item.bSync = true;
			item.transParam = "HTTP_HEAD163";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		}
	}

	/**
	 * Second-site HEAD probe. Both regional targets share the tag HTTP_HEADQQ.
	 */
	public void ntHttpHeadToQQ() {
		if (document.getRegion() < 1) {
			LogUtils.d(TAG, "DO head qq.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "HEAD";
			item.url = QQ_URL;
			item.bSync = true;
			item.transParam = "HTTP_HEADQQ";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		} else {
			LogUtils.d(TAG, "DO head facebook.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "HEAD";
			item.url = Facebook_URL;
			item.bSync = true;
			item.transParam = "HTTP_HEADQQ";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		}
	}

	/**
	 * Third-site HEAD probe. Both regional targets share the tag HTTP_HEADBAIDU.
	 */
	public void ntHttpHeadToBaidu() {
		if (document.getRegion() < 1) {
			LogUtils.d(TAG, "DO head baidu.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "HEAD";
			item.url = Baidu_URL;
			item.bSync = true;
			item.transParam = "HTTP_HEADBAIDU";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		} else {
			LogUtils.d(TAG, "DO head bing.");
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "HEAD";
			item.url = Bing_URL;
			item.bSync = true;
			item.transParam = "HTTP_HEADBAIDU";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		}
	}

	/**
	 * Region below 1 reads the 163, qq and baidu HEAD results, and region 1 or more the google,
	 * facebook and bing ones. If any one of the three is "true" the ping chain starts; if none
	 * is, the pings are skipped.
	 */
	public void ntCannetwork() {
		if (document.getRegion() < 1) {
			if (isStringTrue(document.getHead_163()) || isStringTrue(document.getHead_qq())
			           || isStringTrue(document.getHead_baidu())) {
				ntPing163();
			}
			else {
				// No site answered, so no ping is queued and the ping fields are left as they were
				// before the jump to scene dispatch.
				ntChooseScene();
			}

		} else {
			if (isStringTrue(document.getHead_google()) || isStringTrue(document.getHead_facebook())
			           || isStringTrue(document.getHead_bing())) {
				ntPing163();
			}
			else {
				ntChooseScene();
			}
		}
	}

	/**
	 * First link of the ping chain. If this region's first head flag is not "true", it records
	 * "-1" and calls ntPingQQ synchronously. Otherwise it queues PING_163 and returns without
	 * calling ntPingQQ. For example, region 0 with head_163 "false" and head_qq "true" records -1
	 * for 163, and ntPingQQ then queues PING_QQ.
	 */
	public void ntPing163() {
		if (document.getRegion() < 1 && !isStringTrue(document.getHead_163())) {
			LogUtils.d(TAG, "DO not ping 163.");
			ntSet163Google("-1", "NULL", "NULL");
			ntPingQQ();
		}
		else if (document. getRegion() > 0 && !isStringTrue(document.getHead_google())) {
			LogUtils.d(TAG, "DO not ping google.");
			ntSet163Google("-1", "NULL", "NULL");
			ntPingQQ();
		}
		else {
			if (document.getRegion() < 1) {
				LogUtils.d(TAG, "DO ping 163.");
				QueueItem item = HTTPQueue.NewQueueItem();
				item.method = "PING";
				item.url = kWebsiteSogou;
				item.bSync = true;
				item.soTimeout = 100;
				item.transParam = "PING_163";
				HTTPQueue.getInstance("DCTOOL").checkResend();
				HTTPQueue.getInstance("DCTOOL").addItem(item);
			}else {
				LogUtils.d(TAG, "DO ping google.");
				QueueItem item = HTTPQueue.NewQueueItem();
				item.method = "PING";
				item.url = kWebsiteGoogle;
				item.bSync = true;
				item.soTimeout = 100;
				item.transParam = "PING_163";
				HTTPQueue.getInstance("DCTOOL").checkResend();
				HTTPQueue.getInstance("DCTOOL").addItem(item);
			}
		}
	}

	/**
	 * Second link, the same skip-or-queue rule applied to the second site's head flag. Skipping
	 * falls through to ntPingBaidu.
	 */
	public void ntPingQQ() {
		if (document.getRegion() < 1 && !isStringTrue(document.getHead_qq())) {
			LogUtils.d(TAG, "DO not ping qq.");
			ntSetQQFacebook("-1", "NULL", "NULL");
			ntPingBaidu();
		}
		else if (document.getRegion() > 0 && !isStringTrue(document.getHead_facebook())) {
			LogUtils.d(TAG, "DO not ping facebook.");
			ntSetQQFacebook("-1", "NULL", "NULL");
			ntPingBaidu();
		}
		else {
			if (document.getRegion() < 1) {
				LogUtils.d(TAG, "DO ping qq.");
				QueueItem item = HTTPQueue.NewQueueItem();
				item.method = "PING";
				item.url = kWebsiteQQ;
				item.bSync = true;
				item.soTimeout = 100;
				item.transParam = "PING_QQ";
				HTTPQueue.getInstance("DCTOOL").checkResend();
				HTTPQueue.getInstance("DCTOOL").addItem(item);
			}else {
				LogUtils.d(TAG, "DO ping facebook.");
				QueueItem item = HTTPQueue.NewQueueItem();
				item.method = "PING";
				item.url = kWebsiteFacebook;
				item.bSync = true;
				item.soTimeout = 100;
				item.transParam = "PING_QQ";
				HTTPQueue.getInstance("DCTOOL").checkResend();
				HTTPQueue.getInstance("DCTOOL").addItem(item);
			}
		}
	}

	/**
	 * Last link. Skipping ends the chain by calling ntChooseScene directly; queuing PING_BAIDU
	 * returns without calling it.
	 */
	public void ntPingBaidu() {
		if (document.getRegion() < 1 && !isStringTrue(document.getHead_baidu())) {
			LogUtils.d(TAG, "DO not ping baidu.");
			ntSetBaiduBing("-1", "NULL", "NULL");
			ntChooseScene();
		}else if (document.getRegion() > 0 && !isStringTrue(document.getHead_bing())) {
			LogUtils.d(TAG, "DO not ping bing.");
			ntSetBaiduBing("-1", "NULL", "NULL");
			ntChooseScene();
		}else {
			if (document.getRegion() < 1) {
				LogUtils.d(TAG, "DO ping baidu.");
				QueueItem item = HTTPQueue.NewQueueItem();
				item.method = "PING";
				item.url = kWebsiteBaidu;
				item.bSync = true;
				item.soTimeout = 100;
				item.transParam = "PING_BAIDU";
				HTTPQueue.getInstance("DCTOOL").checkResend();
				HTTPQueue.getInstance("DCTOOL").addItem(item);
			}else {
				LogUtils.d(TAG, "DO ping bing.");
				QueueItem item = HTTPQueue.NewQueueItem();
				item.method = "PING";
				item.url = kWebsitebing;
				item.bSync = true;
				item.soTimeout = 100;
				item.transParam = "PING_BAIDU";
				HTTPQueue.getInstance("DCTOOL").checkResend();
				HTTPQueue.getInstance("DCTOOL").addItem(item);
			}

		}
	}

	/**
	 * Second dispatch, reached after the site probes. Scenes 1, 4, 5, 10 and 11 ping the game
	 * server, 2, 3, 6 and 52 resolve a host, and 101–199 resolve the patch host. Every other scene
	 * does nothing, so no upload follows from here.
	 */
	public void ntChooseScene() {
		switch (document.getScene()) {
		case 1:
		case 5:
		case 10:
		case 11:
		case 4:
			ntPingServer();
			break;
		case 2:
			ntParsePatchListHost();
			break;
        case 3:
        	ntParseServerListHost();
        	break;
		case 6:
			ntParsePatchHost();
			break;
		case 52:
			ntParseAppHost();
			break;
		default:
			if (document.getScene() >= 101 && document.getScene() <= 199)
				ntParsePatchHost();
			break;
		}
	}

	/**
	 * When parseDomainPort yields exactly two parts, only the first is pinged. A null result or
	 * one of another length falls back to the raw host string.
	 */
	public void ntPingServer() {
		LogUtils.d(TAG, "DO ping server.");
		String url = document.getServer_host();
		String[] domainPort = NetUtils.parseDomainPort(url);
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "PING";
		item.bSync = true;
		item.soTimeout = 100;
		item.transParam = "PING_SERVER";
		if (domainPort != null && domainPort.length == 2) {
			item.url = domainPort[0];
		} else {
			item.url = url;
		}
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Same host-or-raw-string rule as ntPingServer, tagged PING_PATCHLIST.
	 */
	public void ntPingPatchList() {
		LogUtils.d(TAG, "DO ping patchlist.");
		String url = document.getIp_server_list_host();
		String[] domainPort = NetUtils.parseDomainPort(url);
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "PING";
		item.bSync = true;
		item.soTimeout = 100;
		item.transParam = "PING_PATCHLIST";
		if (domainPort != null && domainPort.length == 2) {
			item.url = domainPort[0];
		} else {
			item.url = url;
		}
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * A null or empty server host skips the TCP probe and goes through ntTraceToServer straight to
	 * upload. Otherwise the target is host and port joined by a colon, for example host h and port
	 * 9000 give "h:9000".
	 */
	public void ntConnectToServer() {
		LogUtils.d(TAG, "DO connect to server.");
		if (TextUtils.isEmpty(document.getServer_host())) {
			LogUtils.d(TAG, "server host is empty.");
			ntTraceToServer();
		} else {
			QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "TCP";
			item.url = document.getServer_host() + ":" + document.getServer_port();
			item.bSync = true;
			item.transParam = "HTTP_SERVER";
			HTTPQueue.getInstance("DCTOOL").checkResend();
			HTTPQueue.getInstance("DCTOOL").addItem(item);
		}
	}

	/**
	 * Each trace step queues nothing. It logs and then uploads, so calling it ends the flow.
	 */
	public void ntTraceToServer() {
		LogUtils.d(TAG, "DO trace to server.");
		LogUtils.d(TAG, "Android don't support traceroute.");
		ntUploadInfo();
	}

	public void ntTraceToPatchList() {
		LogUtils.d(TAG, "DO trace to patchlist.");
		LogUtils.d(TAG, "Android don't support traceroute.");
		ntUploadInfo();
	}

	public void ntTraceToServerList() {
		LogUtils.d(TAG, "DO trace to serverlist.");
		LogUtils.d(TAG, "Android don't support traceroute.");
		ntUploadInfo();
	}

	public void ntTraceToPatch() {
		LogUtils.d(TAG, "DO trace to patch.");
		LogUtils.d(TAG, "Android don't support traceroute.");
		ntUploadInfo();
	}

	/**
	 * A null or empty patch-list URL only logs a warning, so the flow stops here with no upload.
	 * The lookup runs only when parseDomainPort returns non-empty host and port parts.
	 */
	public void ntParsePatchListHost() {
		LogUtils.d(TAG, "DO parse patchList host.");
		String url = document.getPatch_list_url();
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "patchList url is empty");
		} else {
			document.setUrl(url);
			final String[] domainPort = NetUtils.parseDomainPort(url);
			if (domainPort != null && !TextUtils.isEmpty(domainPort[0]) && !TextUtils.isEmpty(domainPort[1])) {
				// Resolve the host off the calling thread, then continue by scene
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InetAddress address = InetAddress.getByName(domainPort[0]);
							if (address != null) {
								// InetAddress.toString() gives "hostname/literal", so splitting on
								// "/" yields two parts and the second is the IP text. An
								// unresolved lookup throws, is printed, and leaves the field
								// unchanged.
								String[] addrArr = address.toString().split("/");
								if (addrArr != null && addrArr.length == 2) {
									document.setIp_server_list_host(addrArr[1]);
								}
							}
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}

						// Scene branching runs even if the lookup failed. Scene 2 goes on to the
						// HEAD probe, 12 and 32 upload, and any other scene stops with no further
						// step.
						if (document.getScene() == 2) {
							ntHttpHeadToPatchList();
						} else if (document.getScene() == 12 || document.getScene() == 32) {
							ntUploadInfo();
						}
					}
				}).start();
			} else {
				LogUtils.w(TAG, "parse patchList host or port error.");
			}
		}
	}

	/**
	 * HEAD to the full patch-list URL with the detect User-Agent. Its connection and socket
	 * timeouts of 1 and 3 are far below the soTimeout of 100 used by the PING items.
	 */
	public void ntHttpHeadToPatchList() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("User-Agent", User_Agent_Dectect);
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "HEAD";
		item.url = document.getPatch_list_url();
		item.bSync = true;
		item.connectionTimeout = 1;
		item.soTimeout = 3;
		item.transParam = "HTTP_PATCHLIST";
		item.setHeaders(header);
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Server-list counterpart of ntParsePatchListHost. An empty host or an unparsable host and
	 * port ends the flow with only a log line.
	 */
	public void ntParseServerListHost() {
		LogUtils.d(TAG, "DO parse serverList host.");
		String url = document.getServer_list_host();
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "serverList url is empty");
		} else {
			document.setUrl(url);
			final String[] domainPort = NetUtils.parseDomainPort(url);
			if (domainPort != null && !TextUtils.isEmpty(domainPort[0]) && !TextUtils.isEmpty(domainPort[1])) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InetAddress address = InetAddress.getByName(domainPort[0]);
							if (address != null) {
								String[] addrArr = address.toString().split("/");
								if (addrArr != null && addrArr.length == 2) {
									document.setIp_server_list_host(addrArr[1]);
								}
							}
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}

						// Scene 3 continues to the HEAD probe, 13 and 33 upload, and other scenes
						// stop.
						if (document.getScene() == 3) {
							ntHttpHeadToServerList();
						} else if (document.getScene() == 13  || document.getScene() == 33) {
							ntUploadInfo();
						}
					}
				}).start();
			} else {
				LogUtils.w(TAG, "parse serverList host or port error.");
			}
		}
	}

	/**
	 * HEAD to the server-list host string with the same headers and timeouts as the patch-list
	 * probe, tagged HTTP_SERVERLIST.
	 */
	public void ntHttpHeadToServerList() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("User-Agent", User_Agent_Dectect);
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "HEAD";
		item.url = document.getServer_list_host();
		item.bSync = true;
		item.connectionTimeout = 1;
		item.soTimeout = 3;
		item.transParam = "HTTP_SERVERLIST";
		item.setHeaders(header);
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Pings the stored server-list IP, or its first part when parseDomainPort gives two.
	 */
	public void ntPingServerList() {
		LogUtils.d(TAG, "DO ping serverlist.");
		String url = document.getIp_server_list_host();
		String[] domainPort = NetUtils.parseDomainPort(url);
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "PING";
		item.bSync = true;
		item.soTimeout = 100;
		item.transParam = "PING_SERVERLIST";
		if (domainPort != null && domainPort.length == 2) {
			item.url = domainPort[0];
		} else {
			item.url = url;
		}
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Resolves the patch host and stores the IP text in the ip_patch_host field. An empty host or
	 * a failed host and port parse ends the flow with no upload.
	 */
	public void ntParsePatchHost() {
		LogUtils.d(TAG, "DO parse patch host.");
		String url = document.getPatch_host();
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "patch host is empty");
		} else {
			document.setUrl(url);
			final String[] domainPort = NetUtils.parseDomainPort(url);
			if (domainPort != null && !TextUtils.isEmpty(domainPort[0]) && !TextUtils.isEmpty(domainPort[1])) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InetAddress address = InetAddress.getByName(domainPort[0]);
							if (address != null) {
								String[] addrArr = address.toString().split("/");
								if (addrArr != null && addrArr.length == 2) {
									document.setIp_patch_host(addrArr[1]);
								}
							}
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}

						// Scene 6 and scenes 101–199 go on to the HEAD probe, and 14, 36 and 201–299
						// upload at once. Every other scene stops after the lookup.
						if (document.getScene() == 6 || (document.getScene() >= 101 && document.getScene() <= 199)) {
							ntHttpHeadToPatch();
						} else if (document.getScene() == 14 || document.getScene() == 36
								|| (document.getScene() >= 201 && document.getScene() <= 299)) {
							ntUploadInfo();
						}
					}
				}).start();
			} else {
				LogUtils.w(TAG, "parse patch host or port error.");
			}
		}
	}

	/**
	 * HEAD to the patch host string, tagged HTTP_PATCH, with the detect User-Agent and 1 and 3
	 * timeouts.
	 */
	public void ntHttpHeadToPatch() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("User-Agent", User_Agent_Dectect);
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "HEAD";
		item.url = document.getPatch_host();
		item.bSync = true;
		item.connectionTimeout = 1;
		item.soTimeout = 3;
		item.transParam = "HTTP_PATCH";
		item.setHeaders(header);
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Pings the patch host's first part when parseDomainPort gives two parts, and otherwise the
	 * raw host string.
	 */
	public void ntPingPatch() {
		LogUtils.d(TAG, "DO ping patch.");
		String url = document.getPatch_host();
		String[] domainPort = NetUtils.parseDomainPort(url);
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "PING";
		item.bSync = true;
		item.soTimeout = 100;
		item.transParam = "PING_PATCH";
		if (domainPort != null && domainPort.length == 2) {
			item.url = domainPort[0];
		} else {
			item.url = url;
		}
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Reads the app URL already in the document. A null or empty URL only logs a warning.
	 */
	public void ntParseAppHost() {
		LogUtils.d(TAG, "DO parse app host.");
		String url = document.getUrl();
		if (TextUtils.isEmpty(url)) {
			Log.w(TAG, "app host is empty");
		} else {
			document.setUrl(url);
			final String[] domainPort = NetUtils.parseDomainPort(url);
			if (domainPort != null && !TextUtils.isEmpty(domainPort[0]) && !TextUtils.isEmpty(domainPort[1])) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							InetAddress address = InetAddress.getByName(domainPort[0]);
							if (address != null) {
								String[] addrArr = address.toString().split("/");
								if (addrArr != null && addrArr.length == 2) {
									// The resolved IP replaces both server host and server name,
									// and the port comes from the URL. For example, a URL parsed
									// as host h and port 8080 that resolves to X gives server_host
									// X, server_name X and server_port "8080".
									document.setServer_host(addrArr[1]);
									document.setServer_name(addrArr[1]);
									document.setServer_port(domainPort[1]);
								}
							}
						} catch (UnknownHostException e) {
							e.printStackTrace();
						}

						// Scene 52 goes on to the HEAD probe and 51 uploads. Other scenes stop
						// after the lookup.
						if (document.getScene() == 52) {
							ntHttpHeadToAppHost();
						} else if (document.getScene() == 51) {
							ntUploadInfo();
						}
					}
				}).start();
			} else {
				LogUtils.w(TAG, "parse app host or port error.");
			}
		}
	}

	/**
	 * HEAD to the document's url, tagged HTTP_WEBURL, with the same headers and timeouts as the
	 * other host probes.
	 */
	public void ntHttpHeadToAppHost() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("User-Agent", User_Agent_Dectect);
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "HEAD";
		item.url = document.getUrl();
		item.bSync = true;
		item.connectionTimeout = 1;
		item.soTimeout = 3;
		item.transParam = "HTTP_WEBURL";
		item.setHeaders(header);
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}

	/**
	 * Final step of every path that uploads. Each non-empty host field is cut to its first part
	 * when parseDomainPort gives two parts, so the upload carries the host without its port.
	 */
	public void ntUploadInfo() {
		if (!TextUtils.isEmpty(document.getPatch_host())) {
			
			String[] domainPort = NetUtils.parseDomainPort(document.getPatch_host());
			if (domainPort != null && domainPort.length == 2) {
				document.setPatch_host(domainPort[0]);
			}
		}
		if (!TextUtils.isEmpty(document.getServer_host())) {
			String[] domainPort = NetUtils.parseDomainPort(document.getServer_host());
			if (domainPort != null && domainPort.length == 2) {
				document.setServer_host(domainPort[0]);
			}
		}
		if (!TextUtils.isEmpty(document.getServer_list_host())) {
			String[] domainPort = NetUtils.parseDomainPort(document.getServer_list_host());
			if (domainPort != null && domainPort.length == 2) {
				document.setServer_list_host(domainPort[0]);
			}
		}

		document.setVersion(unisdkdctool.Version);
		// collect_condition records the scene as text, for example scene 12 gives "12".
		document.setCollect_condition(String.valueOf(document.getScene()));
		// Keeps a data_type that is already set. Only a null or empty value is replaced by "1".
		document.setData_type(TextUtils.isEmpty(document.getData_type())?"1":document.getData_type());
		// Epoch seconds by integer division, for example 1700000000123 ms gives "1700000000".
		document.setFinish_time(String.valueOf(System.currentTimeMillis() / 1000));
		LogUtils.d(TAG, "collection has DONE! Now we upload the infomation for you .");
		LogUtils.d(TAG, "POST:" + document.toJsonStr());

		// The body is the document's JSON at this moment, including the stamps set just above, and
		// the item is tagged HTTP_UPLOAD.
		QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = UPLOAD_URL;
		item.bSync = true;
		item.transParam = "HTTP_UPLOAD";
		item.setBody(document.toJsonStr());
		HTTPQueue.getInstance("DCTOOL").checkResend();
		HTTPQueue.getInstance("DCTOOL").addItem(item);
	}
}
