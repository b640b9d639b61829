/*
 * Checked exception that carries a detail message and, through the second constructor, an
 * underlying cause.
 */
package unnamed;

/**
 * Exception indicating a generic error.
 *
 */
public final class DataException extends Exception {

	public DataException(String detailMessage) {
		super(detailMessage);
	}

	public DataException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
