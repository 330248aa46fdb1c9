/*
 * Immutable pair of a response code and a message. Only code 0 counts as success, and toString
 * gives text such as "purchase (response 0)".
 */
package org.cocos2dx.cpp.billingutil;

public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}
	public int getResponse() {
		return response;
	}
	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
	@Override
	public String toString() {
		return message + " (response " + response + ")";
	}
}
