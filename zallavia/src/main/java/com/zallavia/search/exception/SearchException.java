/*
 * Unchecked exception that carries a message and a numeric response code, both fixed at
 * construction and read through getters. Its toString labels it ServiceException and not by the
 * class's own name.
 */
package com.zallavia.search.exception;

/**
 * Generic exception, acts as custom exception of this application
 */
public class SearchException extends RuntimeException {
	private static final long serialVersionUID = 7017377854387630388L;
	private String errorMessage;
	private int responseCode;

	public SearchException(String errMsg, int responseCode) {
		// Passing the message to super as well makes getMessage and getErrMsg return the same
		// text.
		super(errMsg);
		this.errorMessage = errMsg;
		this.responseCode = responseCode;
	}

	public String getErrMsg() {
		return errorMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public String toString() {
		return new StringBuffer().append("ServiceException").append(" [errMsg=").append(errorMessage)
				.append(", responseCode=").append(responseCode).append("]").toString();
	}
}
