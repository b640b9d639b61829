/*
 * Reports an element whose stored checksum did not validate; callers that catch ImportException
 * also catch it.
 */
package unnamed;

public final class ChecksumException extends ImportException {

	public ChecksumException(String message) {
		super(message);
	}
}
