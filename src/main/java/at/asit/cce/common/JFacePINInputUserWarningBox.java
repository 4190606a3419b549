/*
 * Holds a title and message for a PIN warning box but displays nothing: cancel is always reported
 * as not allowed, and the setters ignore their arguments.
 */
package at.asit.cce.common;

public class JFacePINInputUserWarningBox {
	protected String message;
	protected String title;

	public JFacePINInputUserWarningBox() {
		this.message = null;
		this.title = null;
	}

	public JFacePINInputUserWarningBox(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public boolean isCancelAllowed() {
		return false;
	}

	public void setCancelAllowed(boolean cancelAllowed) {
	}

	public void setMessage(Object message) {
	}

	public void setProtectedResourceInfo(Object protectedResourceInfo) {
	}
}
