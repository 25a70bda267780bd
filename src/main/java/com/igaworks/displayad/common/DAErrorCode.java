package com.igaworks.displayad.common;

/**
 * Why an ad failed: 5000 no answer from the server, 5002 no ads, 200 an empty or unreadable
 * answer, any other code the server's own.
 */
public class DAErrorCode {
	private final int errorCode;

	/**
	 * Any int is accepted unchecked; the meanings are those listed on this class.
	 */
	public DAErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
