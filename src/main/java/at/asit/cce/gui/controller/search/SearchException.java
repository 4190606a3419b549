package at.asit.cce.gui.controller.search;

/**
 * Thrown by a search handler when a search phase fails; wraps the cause.
 */
public class SearchException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchException(Throwable cause) {
		super(cause);
	}
}
