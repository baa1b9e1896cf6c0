/*
 * Provides static network probes: an HTTP HEAD status check, a shell ping whose summary is parsed
 * into JSON, a TCP connect test, URL host and port splitting, and a stream-to-bytes reader.
 * Methods taking a URL first pass it through formatUrl. Loading the class installs NoSSLv3Factory
 * as the process-wide default for HttpsURLConnection. Failures are printed and returned as -1,
 * false, "{}", null or null entries rather than thrown.
 */
package com.netease.unisdk.dctool;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {
	private static final String TAG = "NetUtils";
	/**
	 * Timeouts in milliseconds; public and non-final, so callers may reassign them.
	 */
	public static int CONNECTION_TIMEOUT = 5 * 1000; // 5000

	public static int SO_TIMEOUT = 10 * 1000; // 10000

	private static final String HTTP_PREFIX = "http://";
	private static final String HTTPS_PREFIX = "https://";

	static {
		HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());
	}

	/**
	 * Returns the HTTP status of a HEAD request, or -1 when the URL is malformed or the request
	 * fails; the connection is disconnected either way.
	 */
	public static int doHead(String urlStr) {
		HttpURLConnection urlConnection = null;
		int rspCode = -1;
		try {
			URL url = new URL(formatUrl(urlStr));
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("HEAD");
			rspCode = urlConnection.getResponseCode();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return rspCode;
	}

	/**
	 * ping某个IP
	 * 
	 * @param ipAddress
	 * @param num
	 * @param time
	 */
	public static String ping(String ipAddress, int num, int time) {
		JSONObject json = new JSONObject();
		Process process = null;
		try {
			String line = null;
			process = Runtime.getRuntime().exec(
					"ping -c " + num + " -w " + time + " " + ipAddress);
			// Output is read only after ping exits, so the summary lines are already present.
			process.waitFor();
			InputStream ins = process.getInputStream();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(ins));
			StringBuffer stringBuffer = new StringBuffer();
			String cost = "";
			String lost = "";
			String ip = "";
			while ((line = reader.readLine()) != null) {
				stringBuffer.append(line + "\n");
				// From "rtt min/avg/max/mdev = 1.0/2.5/3.0/0.5 ms" the part after "=" is cut
				// between its first and second slash, giving the average "2.5".
				if (line.contains("/avg/")) {
					String[] rtt = line.split("=");
					int first = rtt[1].indexOf("/");
					cost = rtt[1].substring(first + 1,
							rtt[1].indexOf("/", first + 1));
				}
				// From "4 packets transmitted, 4 received, 0% packet loss, time 3004ms" this keeps
				// the trimmed text between "received," and "packet loss,", here "0%".
				if (line.contains("received,")) {
					lost = line.substring(line.indexOf("received,") + 9,
							line.indexOf("packet loss,")).trim();
				}
				// Takes the text inside the first parentheses of a line; each later matching line
				// overwrites it, so the last such line wins.
				if (line.contains("(") && line.contains(")")) {
					ip = line.substring(line.indexOf("(") + 1,
							line.indexOf(")"));
				}
			}
			reader.close();
			LogUtils.d(TAG, "ping result:\n" + stringBuffer.toString());
			json.put("cost", cost);
			json.put("lost", lost);
			json.put("ip", ip);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		// If the command or reading fails before the puts, this is "{}".
		return json.toString();

	}

	/**
	 * Reads to end of stream in 16 KiB chunks and leaves the stream open for the caller to close.
	 */
	public static byte[] readAll(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int nRead;

		try {
			while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
				os.write(buffer, 0, nRead);
			}
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A read error returns null, not the bytes read so far.
			return null;
		}
		return os.toByteArray();
	}

	/**
	 * Returns true only when the connect call completes; the socket is closed in every case.
	 */
	public static boolean isTcpConnect(String ip, int port, int timeout) {
		boolean isConnect = false;
		Socket socket = new Socket();
		try {
			// The timeout limits the connect. Counts as connected once the connection is made,
			// also with a server that waits for the client to speak first.
			socket.connect(new InetSocketAddress(ip, port), timeout);
			isConnect = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isConnect;
	}

	public static String[] parseDomainPort(String url) {
		URL mUrl;
		String[] domainPort = new String[2];
		try {
			// For "host:8080" the formatted URL yields host "host" and port "8080"; a malformed
			// URL leaves both entries null.
			mUrl = new URL(formatUrl(url));
			domainPort[0] = mUrl.getHost();
			// A URL with no explicit port reports its scheme's default, "80" or "443".
			if (mUrl.getPort() == -1) {
				domainPort[1] = mUrl.getDefaultPort() + "";
			} else {
				domainPort[1] = mUrl.getPort() + "";
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return domainPort;
	}

	private static String formatUrl(String directoryUrl) {
		String url = directoryUrl;
		if (!TextUtils.isEmpty(url) && !url.startsWith(HTTP_PREFIX)
				&& !url.startsWith(HTTPS_PREFIX)) {
			url = HTTP_PREFIX + url;
		}
		return url;
	}

}
