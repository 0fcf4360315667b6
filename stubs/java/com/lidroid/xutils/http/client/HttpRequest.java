// Stand-in for xUtils 2 (com.lidroid.xutils): HttpRequest, here only for its nested HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET and POST here; xUtils' HttpMethod also has PUT, DELETE and others.
	 */
	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
