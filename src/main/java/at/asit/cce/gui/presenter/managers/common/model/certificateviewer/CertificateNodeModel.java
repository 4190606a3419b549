/*
 * Tree node for the certificate viewer that can hold further node models and text models; each
 * getter calls the inherited getChildren with one of those two classes.
 */
package at.asit.cce.gui.presenter.managers.common.model.certificateviewer;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import java.util.Vector;

public class CertificateNodeModel extends BasicModel {
	private static final long serialVersionUID = 941931412971474447L;

    public CertificateNodeModel() {
	}
    
	public CertificateNodeModel(String name) {
		super(name);
	}
	
	public Vector<BasicModel> getChildrenNodes() {
		return getChildren(CertificateNodeModel.class);
	}
	
	public Vector<BasicModel> getTextNodes() {
		return getChildren(CertificateTextModel.class);
	}
}
