// Stands in for com.android.internal.http.multipart.FilePart (Android's hidden multipart API): a file
// form field, handed on to commons-httpclient 3.1's FilePart.
package com.android.internal.http.multipart;

public class FilePart extends Part {
    public FilePart(String name, PartSource partSource, String contentType, String charset) {
        super(new org.apache.commons.httpclient.methods.multipart.FilePart(name, partSource, contentType,
                charset));
    }
}
