package com.drarivik.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Copies a plugin apk's native libraries (lib/&lt;abi&gt;/*.so) into the plugin lib folder, taking
 * the first ABI of this device that the apk carries.
 */
public class SoLibManager {
    private static final SoLibManager sInstance = new SoLibManager();

    public static SoLibManager getSoLoader() {
        return sInstance;
    }

    public void copyPluginSoLib(Context context, String apkPath, String nativeLibDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);
            for (String abi : Build.SUPPORTED_ABIS) {
                if (copyAbiLibs(zip, "lib/" + abi + "/", nativeLibDir)) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean copyAbiLibs(ZipFile zip, String prefix, String nativeLibDir) throws IOException {
        boolean found = false;
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            if (entry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(".so")) {
                continue;
            }
            File out = new File(nativeLibDir, new File(name).getName());
            InputStream in = zip.getInputStream(entry);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
            } finally {
                in.close();
                os.close();
            }
            found = true;
        }
        return found;
    }
}
