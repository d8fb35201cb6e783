package com.evlarel.publisher;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

	/** Wall server base; the system property "evlarel.host" points it elsewhere (e.g. a local stand-in). */
	public static String url(String path) {
		String host = System.getProperty("evlarel.host", "http://adwall.example/");
		return (host.endsWith("/") ? host : host + "/") + path;
	}

	/** Request parameters followed by the time stamp and the verifier the wall checks. */
	public static String signedParams(String urlParams, String appId, String secretKey, String deviceId,
			String userId) {
		String timestamp = String.valueOf(System.currentTimeMillis());
		return urlParams + "timestamp=" + timestamp + "&verifier="
				+ XmlUtils.sign(appId + secretKey + timestamp + deviceId + userId) + "&";
	}

	/** One signed call of the wall server for the SDK's account: the path with its own arguments, then the signed parameters. */
	static String call(AppConnect c, String pathAndArgs) {
		return new HttpHelper().request(url(pathAndArgs) + signedParams(c.urlParams, c.appId, c.secretKey, c.deviceId, c.userId),
				"", null);
	}

	/** GET, or POST when a body is given; the reply body, null on any failure. */
	public String request(String url, String body, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (body != null && body.length() > 0) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() >= 400)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1)
				buffer.write(chunk, 0, n);
			in.close();
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
