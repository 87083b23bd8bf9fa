/*
 * Stand-in for xUtils 2's HttpException: a failed request, with the HTTP status when there was one.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(int status, String message) {
		super(status + " " + message);
	}

	public HttpException(Throwable cause) {
		super(cause.toString(), cause);
	}
}
