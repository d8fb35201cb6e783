// Stands in for com.android.internal.http.multipart.PartSource (Android's hidden multipart API): the
// file name and bytes of a file part, as commons-httpclient 3.1's PartSource.
package com.android.internal.http.multipart;

public interface PartSource extends org.apache.commons.httpclient.methods.multipart.PartSource {
}
