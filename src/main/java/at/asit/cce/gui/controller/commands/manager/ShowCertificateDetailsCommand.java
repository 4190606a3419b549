/*
 * Carries a vector of certificate containers, typed as Object so any element type is accepted, and
 * the certificate viewer presenter to use. Both fields are null until their setters run.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerPresenter;

import java.util.Vector;

public class ShowCertificateDetailsCommand extends BasicManagerCommand {

	protected Vector<Object> certificateContainers;
	
	/**
	 * The presenter is handed over by reference; the command never creates one itself.
	 */
	protected CertificateViewerPresenter certificateViewerPresenter;

	public Vector<Object> getCertificateContainers() {
		return certificateContainers;
	}

	public void setCertificateContainers(Vector<Object> certificateContainers) {
		this.certificateContainers = certificateContainers;
	}

	public CertificateViewerPresenter getCertificateViewerPresenter() {
		return certificateViewerPresenter;
	}

	public void setCertificateViewerPresenter(CertificateViewerPresenter certificateViewerPresenter) {
		this.certificateViewerPresenter = certificateViewerPresenter;
	}
	
	
	
	
}
