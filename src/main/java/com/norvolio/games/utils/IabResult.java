/*
 * Pairs a response code with a message. Only code 0 counts as success, so a user cancel (1),
 * unavailable billing (3) and the helper's -1000 are all failures.
 */
package com.norvolio.games.utils;

/**
 * The outcome of a billing operation: the service's response code and a readable message.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
