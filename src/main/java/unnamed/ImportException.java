/*
 * Checked exception for import failures, built either from a message or by wrapping the underlying
 * exception.
 */
package unnamed;

public class ImportException extends Exception {

	public ImportException(String s) {
		super(s);
	}
	
	public ImportException(Exception e) {
		super(e);
	}

}
