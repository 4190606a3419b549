/*
 * An action provider that offers nothing: defining its actions registers no groups, and every
 * selection gets a new, empty action vector.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.certificateviewer;

import at.asit.cce.gui.presenter.managers.common.actionprovider.common.SimpleActionProvider;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

public class CertificateViewerActionProvider extends SimpleActionProvider {
	@Override
	protected void defineActions() {
	}

	@Override
	public Vector<Action> getActions(StructuredSelection selection) {
		return new Vector<Action>();
	}
}
