package com.fenvator.commons.iso7816;

public class RsaUtilException extends Exception {
	private static final long serialVersionUID = 1L;

	public RsaUtilException(String message) {
		super(message);
	}

	public RsaUtilException(String message, Throwable cause) {
		super(message, cause);
	}
}
