/*
 * Checked exception with the four usual constructors, each passing its message and cause on to
 * Exception.
 */
package de.dortaria.netcasting;

/**
 * A failure of the program's own operations (server replies, files, settings) that the user is told of.
 */
public class FEException extends Exception {
	private static final long serialVersionUID = 1L;

	public FEException() {
	}

	public FEException(String message) {
		super(message);
	}

	public FEException(Throwable cause) {
		super(cause);
	}

	public FEException(String message, Throwable cause) {
		super(message, cause);
	}
}
