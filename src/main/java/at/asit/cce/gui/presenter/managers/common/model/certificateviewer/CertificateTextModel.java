package at.asit.cce.gui.presenter.managers.common.model.certificateviewer;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

/**
 * Text entry of the certificate viewer. The status is one of the CCERevocationMessage states; 0
 * shows no icon.
 */
public class CertificateTextModel extends BasicModel {
	private static final long serialVersionUID = 1L;

	protected int status;

	public CertificateTextModel(String text) {
		super(text);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
