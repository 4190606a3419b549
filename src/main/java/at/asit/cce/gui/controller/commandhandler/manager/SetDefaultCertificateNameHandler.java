/*
 * Renames every selected certificate model to the CN taken from its X.509 certificate and
 * refreshes it in the presenter; if anything throws, a generic error dialog is shown.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.IManagerCommand;
import at.asit.cce.gui.controller.commands.manager.SetDefaultCertificateNameCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.gui.utils.GUIUtils;

import iaik.x509.X509Certificate;

import java.util.Vector;

public class SetDefaultCertificateNameHandler extends
	BasicManagerCommandHandler {
	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Set default name...: Called"); //$NON-NLS-1$
        // The presenter is read outside the try block, so a cast failure here is not caught by the
        // handler below.
        IManagerPresenter managerPresenter = ((IManagerCommand)command).getManagerPresenter();
        try
        {
	        SetDefaultCertificateNameCommand setDefaultCertificateName = (SetDefaultCertificateNameCommand) command;
	        Vector<BasicModel> selectedObjects = setDefaultCertificateName.getRelevantObjects();
			for (BasicModel element : selectedObjects) {
				// Selected objects that are not certificate models keep their name.
				if (element instanceof CertificateModel)
				{
					CertificateModel certificateModel = (CertificateModel) element;
					X509Certificate certificate = certificateModel.getX509Certificate();
					certificateModel.setName(CCEUtils.getCN(certificate), true);
					managerPresenter.refresh(certificateModel);
				}
			}
        } catch (Exception exception)
        {
        	String message = Messages.SetDefaultCertificateNameHandler_2;
        	GUIUtils.showErrorDialog(message, null);
        }
		logger.debug("CommandHandler - Set default name...: Finished"); //$NON-NLS-1$
	}
}
