// Stands in for com.android.internal.http.multipart.ByteArrayPartSource (Android's hidden multipart
// API): file part contents held in memory, handed on to commons-httpclient 3.1's ByteArrayPartSource.
package com.android.internal.http.multipart;

public class ByteArrayPartSource extends org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource
        implements PartSource {
    public ByteArrayPartSource(String fileName, byte[] bytes) {
        super(fileName, bytes);
    }
}
