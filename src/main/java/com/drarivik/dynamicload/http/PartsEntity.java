/*
 * Collects multipart form parts in insertion order, with text fields as StringPart and byte
 * payloads as FilePart, and hands them to the request builders as an array. The add methods return
 * this so calls can be chained.
 */
package com.drarivik.dynamicload.http;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;

import java.util.Vector;

public class PartsEntity {
	private Vector<Part> mParts = new Vector<Part>();
	
	public PartsEntity addPart( String k, String v ) {
		return addPart( k, v, "UTF-8" ) ;
	}
	
	public PartsEntity addPart( String k, String v, String charset ) {
		// A null value is dropped silently, so that field is left out of the form rather than sent
		// empty.
		if( null != v ) {
			mParts.add( new StringPart( k, v, charset ) );
		}
		return this;
	}
	
	public PartsEntity addPart( String k, String filename, byte[] data ) {
		// Defaults to a binary content type with ISO-8859-1 as the part charset.
		return addPart( k, filename, data, "application/octet-stream", "ISO-8859-1" ) ;
	}
	
	public PartsEntity addPart( String k, String filename, byte[] data, String contentType, String charset ) {
		if( null != data ) {
			mParts.add( new FilePart( k, new ByteArrayPartSource( filename, data ),
					contentType, charset ) );
		}
		return this;
	}
	
	public Part[] buildParts() {
		Part[] parts = new Part[ mParts.size() ];
		for ( int i = 0; i < mParts.size(); ++i ) {
			parts[i] = mParts.get( i ) ;
		}
		return parts ;
	}
	
	public void clear() {
		mParts.clear();
	}
}
