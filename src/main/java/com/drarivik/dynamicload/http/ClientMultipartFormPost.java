/*
 * Sends a multipart form POST through a supplied HttpClient and reports its start, response or
 * failure to an optional observer. commit either runs _commit inline or starts a new thread for
 * it; _commit signals begin, builds the request from a PartsEntity, executes it, then signals end
 * with the response or reports the exception. Each signal goes through an underscore wrapper that,
 * depending on the flag stored by the latest commit, either calls the observer directly on the
 * posting thread or wraps the call in a Runnable for PostToUIThread. The plain on* methods skip
 * the observer when it is null.
 */
package com.drarivik.dynamicload.http;

import com.android.internal.http.multipart.MultipartEntity;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class ClientMultipartFormPost {
	private static final String TAG = "ClientMultipartFormPost";
	private HttpClient mHttpclient;
	/**
	 * Only adds an Accept-Encoding gzip request header; the body is not decoded here, and the
	 * observer receives the raw HttpResponse.
	 */
	private boolean mIsGzip = false;
	private boolean mIsCallObUi = true;
	private IObserver mOb;

	public void setSupportAcceptGZip( boolean isGzip ) {
		mIsGzip = isGzip;
	}

	public ClientMultipartFormPost( HttpClient httpclient, IObserver ob ) {
		mHttpclient = httpclient;
		mOb = ob ;
	}

	/**
	 * 
	 * @param uri
	 *            地址
	 * @param parts
	 *            数据
	 * @param isAsyn
	 *            是否异步
	 * @param isCallObUi
	 *            回调是否在UI线程
	 * @param args
	 *            数据
	 */
	public void commit( final String uri, final PartsEntity parts, boolean isAsyn,
			boolean isCallObUi, final Object args ) {
		// Stored in a field rather than passed along, so the callback wrappers read whatever value
		// the most recent commit set.
		mIsCallObUi = isCallObUi;
		if ( isAsyn ) {
			new Thread( new Runnable() {
				@Override
				public void run() { 
					_commit( uri, parts, args );
				}
			} ).start();
		} else {
			_commit( uri, parts, args );
		}
	}

	private void _commit( String uri, PartsEntity parts, Object args ) {
		_onPostBegin( args );
		// Any exception, from building the entity or from executing the request, goes to the
		// exception callback instead of the caller, so the end callback does not run after a
		// failure.
		try {
			HttpPost post = new HttpPost( uri );
			if ( mIsGzip ) {
				post.addHeader( "Accept-Encoding", "gzip" );
			}
			post.setEntity( new MultipartEntity( parts.buildParts(), post
					.getParams() ) );
			HttpResponse response = mHttpclient.execute( post );
			_onPostEnd( args, response );
		} catch ( Exception e ) {
			_onPostException( args, e );
		}
	}

	private void onPostBegin( Object args ) {
		if ( mOb != null ) {
			mOb.onPostBegin( args );
		}
	}

	private void onPostEnd( Object args, HttpResponse response ) {
		if ( mOb != null ) {
			mOb.onPostEnd( args, response );
		}
	}

	private void onPostException( Object args, Exception e ) {
		if ( mOb != null ) {
			mOb.onPostException( args, e );
		}
	}

	private void _onPostBegin( final Object args ) {
		if ( mIsCallObUi ) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					onPostBegin( args );
				}
			};
			PostToUIThread( task );
		} else {
			onPostBegin( args );
		}
	}

	private void _onPostEnd( final Object args, final HttpResponse response ) {
		if ( mIsCallObUi ) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					onPostEnd( args, response );
				}
			};
			PostToUIThread( task );
		} else {
			onPostEnd( args, response );
		}
	}

	private void _onPostException( final Object args, final Exception e ) {
		if ( mIsCallObUi ) {
			Runnable task = new Runnable() {
				@Override
				public void run() {
					onPostException( args, e );
				}
			};
			PostToUIThread( task );
		} else {
			onPostException( args, e );
		}
	}

	// The task is not run here.
	private void PostToUIThread( Runnable runable ) {
		Exception e = new Exception( "" );
	}

	public static interface IObserver {
		public void onPostBegin( final Object args );

		public void onPostEnd( final Object args, final HttpResponse response );

		public void onPostException( final Object args, final Exception e );
	}
}
