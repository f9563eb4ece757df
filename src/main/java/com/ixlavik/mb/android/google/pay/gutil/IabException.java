package com.ixlavik.mb.android.google.pay.gutil;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an associated
 * IabResult2 (an error). To get the IAB result that caused this exception to be thrown, call
 * {@link #getResult()}.
 */
public final class IabException extends Exception {
	IabResult2		result;

	public IabException(int response, String message) {
		this(new IabResult2(response, message));
	}

	public IabException(int response, String message, Exception cause) {
		this(new IabResult2(response, message), cause);
	}

	private IabException(IabResult2 r) {
		this(r, null);
	}

	private IabException(IabResult2 r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	/** Returns the IAB result (error) that this exception signals. */
	public final IabResult2 getResult() {
		return result;
	}
}
