/*
 * Builds one Apache HTTP client when the class loads and keeps it in a static field for every
 * caller. Plain http is routed to port 80, and https to port 443 through the default SSL socket
 * factory.
 */
package com.daldavel.hub.rosemary;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public class Rosemary {
	/**
	 * The one client that ImageLoader's loader thread and RosemaryDownloader share.
	 */
	public static DefaultHttpClient httpClient;

	static {
		BasicHttpParams params = new BasicHttpParams();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The thread-safe manager pools connections, so several threads can send requests through
		// this one client at once. Without it, DefaultHttpClient would create its
		// single-connection manager.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
}
