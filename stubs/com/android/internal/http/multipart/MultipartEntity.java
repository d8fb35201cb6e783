// Stands in for com.android.internal.http.multipart.MultipartEntity (Android's hidden multipart API): a
// multipart/form-data request body for httpcore 4; the parts are written by commons-httpclient 3.1.
package com.android.internal.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

public class MultipartEntity extends AbstractHttpEntity {
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final org.apache.commons.httpclient.methods.multipart.Part[] parts;
    private final byte[] boundary;

    /** The params are not read: the boundary is always a new random one. */
    public MultipartEntity(Part[] parts, HttpParams params) {
        this.parts = new org.apache.commons.httpclient.methods.multipart.Part[parts.length];
        for (int i = 0; i < parts.length; i++) {
            this.parts[i] = parts[i].part;
        }
        SecureRandom random = new SecureRandom();
        char[] chars = new char[30 + random.nextInt(11)];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = BOUNDARY_CHARS[random.nextInt(BOUNDARY_CHARS.length)];
        }
        String b = new String(chars);
        boundary = b.getBytes();
        setContentType("multipart/form-data; boundary=" + b);
    }

    @Override
    public boolean isRepeatable() {
        // This is always true here, whereas Android's MultipartEntity answers true only when every
        // part is repeatable.
        return true;
    }

    @Override
    public long getContentLength() {
        try {
            return org.apache.commons.httpclient.methods.multipart.Part.getLengthOfParts(parts, boundary);
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        org.apache.commons.httpclient.methods.multipart.Part.sendParts(out, parts, boundary);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
