/*
 * HTTP helpers that send a parameter string to an address, either as a POST body or as a GET
 * query, and return the trimmed UTF-8 response text. Both methods use the same retry scheme. The
 * first attempt has a 10 s connect timeout and a 20 s read timeout, and one failure leads to a
 * retry with 15 s and 30 s. A non-success status also fails the attempt, because getInputStream
 * then throws.
 */
package com.yt.pcdd_android.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlUtil {
	
	// Tries the request up to twice; returns "-1" if the second attempt fails too.
	public static String postURL(String prarmstring,String address){
		String rec_string = "";
		int count = 1;
		HttpURLConnection urlConn = null;
	
		while (count <= 2) {
			try {

				count++;
				try {
					URL url=null;
					url = new URL(address);
					urlConn = (HttpURLConnection) url.openConnection();
					urlConn.setConnectTimeout(5000 * count);
					urlConn.setReadTimeout(10000 * count);
					urlConn.setRequestMethod("POST");
					urlConn.setDoOutput(true);
					urlConn.setDoInput(true);
					urlConn.connect();
					OutputStream out = urlConn.getOutputStream();
					// The bytes come from the platform default charset, and no Content-Type is
					// set.
					out.write(prarmstring.getBytes());
					out.close();
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(urlConn.getInputStream(),
									"UTF-8"));
					StringBuffer sb = new StringBuffer();
					int ch;
					// Reads one char at a time until -1, so the full body is kept with its line
					// breaks before trimming.
					while ((ch = rd.read()) > -1) {
						sb.append((char) ch);
					}
					rec_string = sb.toString().trim();

					rd.close();
				} catch (Exception e) {
					e.printStackTrace();
					// count was incremented before the attempt, so it is above 2 only on the
					// second try. Rethrowing passes the error to the outer catch, which sets "-1".
					if (count > 2) {
						throw e;
					} else {
						continue;
					}
				} finally {
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}

				// Reached only after a successful read, and it ends the loop with the response.
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				rec_string = "-1";
				break;
			} finally {
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}

		}

		return rec_string;
	}
	
	// Same retry behaviour as postURL, with the GET method and the parameters in the query.
	public static String getURL(String prarmstring,String address){
		String rec_string = "";
		int count = 1;
		HttpURLConnection urlConn = null;
	
		while (count <= 2) {
			try {

				count++;
				try {
					URL url=null;
					// prarmstring is appended as given, so it has to be URL-encoded already. An
					// empty string leaves a trailing "?".
					url = new URL(address + "?" + prarmstring);
					urlConn = (HttpURLConnection) url.openConnection();
					urlConn.setConnectTimeout(5000 * count);
					urlConn.setReadTimeout(10000 * count);
					urlConn.setRequestMethod("GET");
					urlConn.setDoInput(true);
					urlConn.connect();
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(urlConn.getInputStream(),
									"UTF-8"));
					StringBuffer sb = new StringBuffer();
					int ch;
					while ((ch = rd.read()) > -1) {
						sb.append((char) ch);
					}
					rec_string = sb.toString().trim();

					rd.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (count > 2) {
						throw e;
					} else {
						continue;
					}
				} finally {
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}

				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				rec_string = "-1";
				break;
			} finally {
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}

		}

		return rec_string;
	}
}
