/*
 * Sends one HTTP request for an HttpConnection using the Apache HttpClient and records the outcome
 * in the base class's status, response headers, input stream and exception. establish runs only
 * from an idle status, moves to -2 while connecting, and ends at 200 for a 2xx reply or -3 on an
 * exception. It returns false with status -4 when no network is present. release must follow a
 * non-idle establish: it shuts down the client and puts the connection back in an idle status.
 */
package com.yc.rank.network;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

 public class ApacheHttpConnection extends HttpConnection {

	private HttpClient client;

	public ApacheHttpConnection(Context context, HttpRequest request) {
		super(context, request);
	}

	@Override
	public boolean establish() {
		boolean result = true;
		
		// Only the -1, -3 and -4 statuses count as idle, so a second call while connecting or
		// after a success returns false and does nothing.
		if (isIdle() == false) {
			result = false;
		}
		else {
			if (isNetworkAvaliable() == false) {
				// No network connection.
				setStatus(-4);
				result = false;
			}
			else {
				setException(null);
				// Connecting.
				setStatus(-2);
				
				client = new DefaultHttpClient();
				
				// Set timeout.
				float timeout = this.getTimeout();
				// The timeout is in seconds and is converted to milliseconds for both the read and
				// connect limits; the default 30 becomes 30000. A value of zero or less leaves the
				// client's own defaults.
				if (timeout > 0) {
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, (int)(timeout * 1000F));
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, (int)(timeout * 1000F));
				}
				
				// Set proxy.
				HttpProxy proxy = this.getProxy();
				// getProxy may return a proxy derived from the active network's extra info even if
				// none was set.
				if (proxy != null) {
					HttpHost proxyHost = new HttpHost(proxy.getHost(), proxy.getPort(), "http");
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
				}
				
				HttpRequest request= this.getRequest();
				HttpUriRequest connRequest = null;
				int method = request.getMethod();
				
				// Method 0 sends a GET whose URL is request.toString(). Any other value sends a
				// POST to getURL with the query string as the body.
				if (method == 0){
					connRequest = new HttpGet(request.toString());
				}
				else {
					HttpPost post = new HttpPost(request.getURL());
					try {
						String queryStr = request.getQueryString();
						HttpEntity entity = new StringEntity(queryStr);
						post.setEntity(entity);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					connRequest = post;
				}
				
				Map <String, Object> headers = request.getHeaders();
				
				// Set user defined headers.
				for (String header : headers.keySet()) {
					connRequest.addHeader(header, headers.get(header).toString());
				}
				
				// Send request.
				try {
					HttpResponse response = client.execute(connRequest);
					int responseCode = response.getStatusLine().getStatusCode();
					// Headers

					Map<String, String> responseHeaders = new HashMap<String, String>();
					Header [] headers2 = response.getAllHeaders();
					for (Header header : headers2 ) {
						responseHeaders.put(header.getName(), header.getValue());
					}
					this.setResponseHeaders(responseHeaders);
					
					// The body stream is stored before the status code is checked, so a caller can
					// read an error reply as well.
					this.setInputStream(response.getEntity().getContent());
					if (String.valueOf(responseCode).startsWith("2")) {
						setStatus(200);
						result = true;
					}
					else {
						// For a non-2xx reply the status stays at -2, so isIdle stays false until
						// release or reset.
						result = false;
					}
				} 
				catch (OutOfMemoryError e) {
					e.printStackTrace();
					setException(null);
					setStatus(-3);
					result = false;
				}
				catch (Exception e) {
					e.printStackTrace();
					setException(e);
					setStatus(-3);
					result = false;
				}
			}
		}
		
		return result;
	}

	@Override
	public void release() {
		// An idle connection has nothing open, so release does nothing then.
		if (isIdle() == false) {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			
			setResponseHeaders(null);
			setInputStream(null);
			setException(null);
			// -3 counts as idle, so establish can run again; reset in the base class sets -1
			// afterwards.
			setStatus(-3);
		}
	}
}
