// Stands in for com.android.internal.http.multipart.StringPart (Android's hidden multipart API): a text
// form field, handed on to commons-httpclient 3.1's StringPart.
package com.android.internal.http.multipart;

public class StringPart extends Part {
    public StringPart(String name, String value, String charset) {
        super(new org.apache.commons.httpclient.methods.multipart.StringPart(name, value, charset));
    }
}
