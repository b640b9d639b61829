/*
 * Checked exception type that carries a message together with its cause.
 */
package unnamed;

/**
 * Wraps an exception.
 */
public final class WrappedException extends Exception {
	
	public WrappedException(String message, Throwable cause) {
		
		super(message, cause);
	}
}
