package belveria.jarsearch.wizards;

/**
 * A failed import step; the wizard shows its message and its cause's message.
 */
public class ImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
