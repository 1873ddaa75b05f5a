package com.daldevex.sctps.communication.vnc;

/**
 * Raised when the remote screen (RFB) exchange breaks its protocol.
 */
public class VNCProtoException extends Exception {

	private static final long serialVersionUID = 1L;

	public VNCProtoException(String message) {
		super(message);
	}

	/**
	 * Keeps the error that broke the exchange as the cause.
	 */
	public VNCProtoException(String message, Throwable cause) {
		super(message, cause);
	}
}
