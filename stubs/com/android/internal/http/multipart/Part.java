// Stands in for com.android.internal.http.multipart.Part (Android's hidden multipart API, in no served
// package): one part of a multipart/form-data body, handed on to commons-httpclient 3.1's Part.
package com.android.internal.http.multipart;

public abstract class Part {
    final org.apache.commons.httpclient.methods.multipart.Part part;

    Part(org.apache.commons.httpclient.methods.multipart.Part part) {
        this.part = part;
    }
}
