/*
 * Event with a flag telling whether certificates are empty and an untyped source reference; the
 * flag defaults to false and the source to null.
 */
package at.asit.cce.gui.controller.events;

public class CertificateContentChangedEvent  implements ICCEEvent {
    
	protected boolean certificatesEmpty;
	
	protected Object source;

	public boolean isCertificatesEmpty() {
		return certificatesEmpty;
	}

	public void setCertificatesEmpty(boolean certificatesEmpty) {
		this.certificatesEmpty = certificatesEmpty;
	}

	public Object getSource() {
		return source;
	}

	public void setSource(Object source) {
		this.source = source;
	}
	
}
