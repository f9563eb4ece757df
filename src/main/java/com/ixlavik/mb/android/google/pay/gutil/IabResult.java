/*
 * Pairs a billing response code with a readable message from IabHelper.getResponseDesc. Code 0
 * alone counts as success, and every other code counts as failure.
 */
package com.ixlavik.mb.android.google.pay.gutil;

public final class IabResult {
	int			response;
	String			message;

	public IabResult(int response, String message) {
		this.response = response;
		// A null or blank message is replaced by the code's description; otherwise the description
		// is appended in parentheses after the given message.
		if (message == null || message.trim().length() == 0) {
			this.message = IabHelper.getResponseDesc(response);
		} else {
			this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
		}
	}

	public final int getResponse() {
		return response;
	}

	public final String getMessage() {
		return message;
	}

	public final boolean isSuccess() {
		return response == 0;
	}

	private boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public final String toString() {
		return "IabResult: " + message;
	}
}
