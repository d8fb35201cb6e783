package com.drarivik.dynamicload.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.drarivik.utils.AppEnvUtils;
import com.drarivik.utils.BaseSharedPreferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives UpdateManager against a loopback update server that offers version 7 to any client
 * reporting another version.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private static final byte[] APK = "plugin apk bytes".getBytes();

    private HttpServer server;
    private volatile String servedMd5;
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppEnvUtils.initialize(app);
        BaseSharedPreferences.init(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/get", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String request = new String(readAll(ex.getRequestBody()), "UTF-8");
                try {
                    JSONObject reply = new JSONObject();
                    if (request.contains("\"ver\":\"7\"")) {
                        reply.put("status", 0);
                    } else {
                        JSONObject file = new JSONObject();
                        file.put("path", "http://" + base + "/dl.apk");
                        file.put("md5", servedMd5);
                        file.put("size", APK.length);
                        reply.put("status", 1).put("ver", "7").put("flag", 2).put("data", file.toString());
                    }
                    send(ex, reply.toString().getBytes("UTF-8"));
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });
        server.createContext("/dl.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                send(ex, APK);
            }
        });
        server.start();
        System.setProperty("drarivik.update.host", base);
    }

    @After
    public void tearDown() {
        System.clearProperty("drarivik.update.host");
        server.stop(0);
    }

    @Test
    public void newerVersionIsDownloadedAndCheckedBeforeItReplacesTheFile() throws Exception {
        File dest = new File(app.getFilesDir(), "update.apk");
        File temp = new File(app.getFilesDir(), "update/dl/dl_dl.apk.temp");
        servedMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));

        // a forced download reports version "0": the server offers 7, whose MD5 matches
        assertEquals("true 1000", update(dest, true));
        assertArrayEquals(APK, Files.readAllBytes(dest.toPath()));
        assertEquals("7", BaseSharedPreferences.getInstance().getGameApkVer());
        assertFalse(temp.exists());

        // the stored version 7 is sent: nothing newer
        assertEquals("false 1001", update(dest, false));

        // a download whose MD5 does not match is thrown away and the old file kept
        dest.delete();
        servedMd5 = "0123456789abcdef0123456789abcdef";
        assertEquals("false 1004", update(dest, true));
        assertFalse(dest.exists());
        assertFalse(temp.exists());
    }

    private String update(File dest, boolean force) throws InterruptedException {
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        UpdateManager.getInstance().updateApk(dest.getPath(), force, new UpdateManager.IUpdateObserver() {
            @Override
            public void onUpdateStart() {
            }

            @Override
            public void onUpdateing(long readed, long total) {
            }

            @Override
            public void onUpdateComplete(boolean ret, int status) {
                results.add(ret + " " + status);
            }
        });
        String result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("no update result", result);
        return result;
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
