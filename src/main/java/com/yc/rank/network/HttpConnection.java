package com.yc.rank.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.util.Map;

/**
 * Status values used: -1 idle, -2 connecting, -3 I/O error or released, -4 no network, 200
 * success. Only -1, -3 and -4 count as idle.
 */
public abstract class HttpConnection {

	protected Context ctx;
	private int status;
	private float timeout;
	private HttpRequest request;
	private HttpConnectionStatusListener listener;
	
	private Map <String, String> headers;
	private InputStream instream;
	private Exception exception;
	private HttpProxy proxy;

	
	/**
	 * A new connection starts idle (-1) with a 30-second timeout.
	 */
	public HttpConnection (Context context, HttpRequest request) {
		this.ctx = context;
		this.request = request;
		this.status = -1;
		this.timeout = 30.0f;
	}
	public abstract boolean establish();
	public abstract void release();

	/**
	 * 是否处于空闲状态
	 */
	public boolean isIdle() {
		boolean result = false;
		switch (this.status) {
			// idle, I/O error, no network connection
			case -1:
			case -3:
			case -4:
				result = true;
				break;
			default:
				result = false;
		}
		return result;
	}
	/**
	 * 读取请求
	 */
	public HttpRequest getRequest(){
		return this.request;
	}
	/**
	 * 重置HttpConnection状态
	 */
	public void reset() {
		// Sets -1 directly instead of through setStatus, so the listener hears about the release
		// (-3) but not about the return to -1.
		this.release();
		this.status = -1;
	}
	/**
	 * 读取输入流
	 */
	public InputStream getInputStream() {
		return this.instream;
	}
	
	/**
	 * Set input stream to read server response.
	 */
	protected void setInputStream(InputStream inputStream) {
		this.instream = inputStream;
	}
	
	/**
	 * Get server response headers.
	 */
	public Map<String, String> getResponseHeaders() {
		return this.headers;
	}
	
	/**
	 * Set server response headers.
	 * @param responseHeaders Server response headers.
	 */
	protected void setResponseHeaders(Map<String, String> responseHeaders) {
		this.headers = responseHeaders;
	}
	
	/**
	 * Get connection status.
	 * @return Connection status.
	 */
	public int getStatus() {
		return this.status;
	}
	
	/**
	 * Set connection status.
	 */
	protected void setStatus(int newStatus) {
		// The listener fires only on an actual change; setting the same status again is silent.
		if (newStatus != this.status) {
			this.status = newStatus;
			
			if (listener != null) {
				listener.onHttpConnectionStatusChanged(this, newStatus);
			}
		}
	}
	
	/**
	 * Get connection exception, if have.
	 * @return Connection exception.
	 */
	public Exception getException() {
		return this.exception;
	}
	
	/**
	 * Set connection exception.
	 * @param exception Connection exception.
	 */
	protected void setException(Exception exception) {
		this.exception = exception;
	}
	
	/**
	 * Set status changed listener.
	 * @param listener Status changed listener.
	 */
	public void setStatusChangedListener(HttpConnectionStatusListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Set connection timeout (seconds).
	 * @param timeout Connection timeout, zero or less for no timeout limitation.
	 */
	public void setTimeout(float timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * Set connection proxy.
	 * @param proxy Connection proxy.
	 */
	public void setProxy(HttpProxy proxy) {
		this.proxy = proxy;
	}
	
	public float getTimeout() {
		return this.timeout;
	}
	
	/**
	 * When no proxy was set, one is derived from the active network's extra info for the listed
	 * wap names. "ctwap" is compared ignoring case, the others exactly. The derived proxy is not
	 * stored, so it is worked out again on every call.
	 */
	public HttpProxy getProxy() {
		// Try to load wap proxy.
		if (this.proxy == null) {
			try {
				ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = conManager.getActiveNetworkInfo();
				if (info != null) {
					String proxy = info.getExtraInfo();
					if ("cmwap".equals(proxy) || "uniwap".equals(proxy) || "3gwap".equals(proxy) || "ctwap:cdma".equals(proxy)) {
						return new HttpProxy("10.0.0.172", 80);
					}
					else if ("ctwap".equalsIgnoreCase(proxy)) {
						return new HttpProxy("10.0.0.200", 80);
					}
						
				}
			} 
			catch (Exception e) { 
				e.printStackTrace(); 
			}
		}
		
		return this.proxy;
	}
	public boolean isNetworkAvaliable(){
		// Returns false only when there is no active network. If the ConnectivityManager lookup
		// throws, it still returns true.
		boolean result = true;
		try {
			ConnectivityManager conManager = (ConnectivityManager) this.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conManager.getActiveNetworkInfo();
			if (info == null) {
				result = false;
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		return result;
	}

}
