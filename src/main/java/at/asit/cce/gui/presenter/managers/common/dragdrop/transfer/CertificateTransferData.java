/*
 * Carries the vector of dragged models between drag code and CertificateTransfer. getData returns
 * the same vector it was built with, not a copy.
 */
package at.asit.cce.gui.presenter.managers.common.dragdrop.transfer;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import java.util.Vector;

import org.eclipse.swt.dnd.TransferData;

public class CertificateTransferData extends TransferData {
	
	protected Vector<BasicModel> elements;
	
	public CertificateTransferData(Vector<BasicModel> elements)
	{
		this.elements = elements;
	}

	public Vector<BasicModel> getData() {
		return elements;
	}

}
