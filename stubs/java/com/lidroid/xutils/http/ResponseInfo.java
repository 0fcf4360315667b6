// Stand-in for xUtils 2 (com.lidroid.xutils): ResponseInfo, the result handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/** The response body as a String (send) or the downloaded File (download). */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
