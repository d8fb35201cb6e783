/*
 * Performs a blocking multipart POST and keeps the resulting response for later reading. commit
 * must succeed before getStringReponse is called, since that method reads the stored response
 * directly, while getHttpCode instead yields -1 when no response exists. The body is decoded as
 * UTF-8, first passing through GZIPInputStream when the response's Content-Encoding header is
 * exactly gzip.
 */
package com.drarivik.dynamicload.http;

import com.android.internal.http.multipart.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class MultipartHttpPost {
	private static final int BUFFER_SIZE = 1024;
	private HttpResponse mHttpResponse;
	private HttpClient mHttpclient;
	private boolean mIsGzip = false;
	
	public MultipartHttpPost( HttpClient httpclient ) {
		mHttpclient = httpclient ;
	}
	
	public void setSupportAcceptGZip( boolean isGzip ) {
		mIsGzip = isGzip ;
	}

	public boolean commit( String uri, PartsEntity parts )
			throws ClientProtocolException, IOException {
		HttpPost httppost = new HttpPost( uri );
		if( mIsGzip ) {
			httppost.addHeader( "Accept-Encoding", "gzip" );
		}
		httppost.setEntity( new MultipartEntity( parts.buildParts(), httppost
				.getParams() ) );
		// Replaces any earlier response; the method either returns true or throws, so the boolean
		// never signals failure.
		mHttpResponse = mHttpclient.execute( httppost );
		return true;
	}
	
	public int getHttpCode() {
		int status = -1 ;
		if( mHttpResponse != null ) {
			status = mHttpResponse.getStatusLine().getStatusCode() ;
		}
		return status ;
	}
	
	public String getStringReponse() {
		HttpEntity repEntity = mHttpResponse.getEntity();
		Header header = mHttpResponse.getFirstHeader( "Content-Encoding" );
		String str = null ;
		// The comparison is case-sensitive, so a header value such as GZIP takes the plain path.
		if ( header != null && header.getValue().equals( "gzip" ) ) {
			str = _parseGzipReponse( repEntity ) ;
		} else {
			str = _parseReponse( repEntity ) ;
		}
		return str ;
	}
	
	public void shortdown() {
		
	}

	private String _parseGzipReponse( HttpEntity repEntity ) {
		String line = null;
		// Errors opening or decompressing the stream are printed and give a null result instead of
		// an exception.
		try {
			InputStream is = new GZIPInputStream ( repEntity.getContent() ) ;
			line = _inputStreamToString( is, "UTF-8" ) ;
		} catch( Exception e ) {
			e.printStackTrace();
		}
		return line ;
	}
	
	private String _parseReponse( HttpEntity repEntity ) {
		String line = null;
		try {
			line = _inputStreamToString( repEntity.getContent(), "UTF-8" );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return line ;
	}

	private String _inputStreamToString( InputStream in, String charset ) {
		String str = null ;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();  
		int len = 0;
		byte[] tempArray = new byte[BUFFER_SIZE];

		try {
			// Copies up to 1024 bytes per read until end of stream, so a 2500-byte body takes
			// reads of 1024, 1024 and 452 bytes before conversion.
			while ( ( len = in.read( tempArray, 0, BUFFER_SIZE ) ) != -1 ) {
				buffer.write( tempArray, 0, len );
			}
			str = new String( buffer.toByteArray(), charset );
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			// Both streams are closed even after a read error; a failure while closing is only
			// printed.
			try{
				in.close();
				buffer.close();
			}catch(IOException e) {
				e.printStackTrace();
			}
		}
		return str ;
	}

}
