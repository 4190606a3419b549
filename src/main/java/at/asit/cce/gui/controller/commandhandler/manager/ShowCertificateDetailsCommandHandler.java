/*
 * Shows the first selected object in the certificate viewer: its certificate if it is a
 * certificate model, otherwise the viewer is cleared with null.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.ShowCertificateDetailsCommand;
import at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerPresenter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;

import java.util.Vector;

public class ShowCertificateDetailsCommandHandler extends
		BasicManagerCommandHandler {
	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Show certificate details...: Called"); //$NON-NLS-1$
		ShowCertificateDetailsCommand showCertificateDetailsCommand = (ShowCertificateDetailsCommand) command;
		CertificateViewerPresenter certificateViewerPresenter = showCertificateDetailsCommand.getCertificateViewerPresenter();
		Vector<BasicModel> selectedObjects = showCertificateDetailsCommand.getRelevantObjects();
		// An empty selection leaves the viewer unchanged.
		if (selectedObjects.size() > 0) {
			// Only the first element counts, e.g. with three selected certificates only the first
			// is displayed.
			BasicModel basicModel = selectedObjects.elementAt(0);
			if (basicModel instanceof CertificateModel) {
				logger.debug("CommandHandler - Show certificate details...: Handling certificate"); //$NON-NLS-1$
				certificateViewerPresenter.displayCertificate(((CertificateModel) basicModel).getX509Certificate());
			}
			else {
				// Any other model type clears the viewer.
				certificateViewerPresenter.displayCertificate(null);
				logger.debug("CommandHandler - Show certificate details...: nothing to show"); //$NON-NLS-1$
			}
		}
		logger.debug("CommandHandler - Show certificate details...: Finished"); //$NON-NLS-1$
	}
}
