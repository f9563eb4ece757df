package com.ixlavik.mb.android.google.pay.gutil;

public final class IabResult2 {
	int			response;
	String			message;

	public IabResult2(int response, String message) {
		this.response = response;
		if (message == null || message.trim().length() == 0) {
			this.message = IabHelper2.getResponseDesc(response);
		} else {
			this.message = message + " (response: " + IabHelper2.getResponseDesc(response) + ")";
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
