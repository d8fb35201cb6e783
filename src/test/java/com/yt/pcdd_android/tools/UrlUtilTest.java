/*
 * Runs a JDK HttpServer on a loopback port and checks UrlUtil.getURL against it: the handler
 * records the method and raw query it receives and answers a fixed JSON body, which getURL must
 * return unchanged.
 */
package com.yt.pcdd_android.tools;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

/** The screens' GET requests (user info, version check, ad info) as UrlUtil sends them. */
public class UrlUtilTest {
	@Test
	public void getSendsAGetWithTheParametersInTheQuery() throws Exception {
		final String[] seen = new String[1];
		// Port 0 lets the system pick a free port, read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery();
			byte[] body = "{\"status\":0}".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			assertEquals("{\"status\":0}", UrlUtil.getURL("t=2&userid=7", "http://127.0.0.1:" + server.getAddress().getPort() + "/x.ashx"));
			assertEquals("GET t=2&userid=7", seen[0]);
		} finally {
			// stop(0) closes the server at once, even when an assertion has failed.
			server.stop(0);
		}
	}
}
