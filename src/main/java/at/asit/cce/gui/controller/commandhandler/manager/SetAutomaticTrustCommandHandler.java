/*
 * Takes the selected certificates out of the PKI certificate store: for each selected certificate
 * model it finds every matching model in that store, removes it, clears the certificate's
 * revocation information and refreshes the affected views. When the presenter has a certificate
 * viewer open, a ShowCertificateDetailsCommand is published on the EventBus so the viewer shows
 * the updated state.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.SetAutomaticTrustCommand;
import at.asit.cce.gui.controller.commands.manager.ShowCertificateDetailsCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.filter.CertificateFilter;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import java.util.Vector;

public class SetAutomaticTrustCommandHandler extends
		BasicManagerCommandHandler {
	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Set Automatic Trust...: Called"); //$NON-NLS-1$
		SetAutomaticTrustCommand setAutomaticTrustCommand = (SetAutomaticTrustCommand) command;
		IManagerPresenter managerPresenter = setAutomaticTrustCommand.getManagerPresenter();
		// The PKI store is looked up by its configured name under the presenter's root model; the
		// cast assumes such a child exists.
		CertificateStoreModel pkiCertStoreModel = (CertificateStoreModel) managerPresenter.getRootModel().getChildWithName(CCEConfig.CCEMAINCONFIG.getPKICertStoreName(), CertificateStoreModel.class);

		Vector<BasicModel> selectedObjects = setAutomaticTrustCommand.getRelevantObjects();
		logger.debug("CommandHandler - Set Automatic Trust...: Removing certificates from PKI CertStore"); //$NON-NLS-1$
		// Selected objects that are not certificate models are skipped.
		for (BasicModel element : selectedObjects) {
			if (element instanceof CertificateModel) {
				CertificateModel certificateModel = (CertificateModel)element;
				// Every model under the store whose certificate matches is returned, so copies in
				// several groups are all removed.
				Vector<BasicModel> certModels = pkiCertStoreModel.findChildrenModels(new CertificateFilter(certificateModel.getX509Certificate()));
				for(BasicModel certModel : certModels) {
					// The parent is read before removal so its node can be refreshed after the
					// child is gone.
					BasicModel parent = certModel.getParent();
					certModel.removeThis(true);
					managerPresenter.refresh(parent);
					// Revocation information is reset to null once for each removed copy.
					CCEConfig.CCEMAINCONFIG.getRevocationChecker().setRevocationInformation(certificateModel.getX509Certificate(), null);
					managerPresenter.refresh(element);
					managerPresenter.refresh(pkiCertStoreModel);

					// Assumes the presenter is a CertificateStorePresenter; the details command
					// carries the whole selection and is published once per removed copy.
					if(((CertificateStorePresenter)managerPresenter).getCertificateViewerPresenter() != null){
						ShowCertificateDetailsCommand showCertificateDetailsCommand = new ShowCertificateDetailsCommand();
						showCertificateDetailsCommand.setManagerPresenter(managerPresenter);
						showCertificateDetailsCommand.setRelevantObjects(selectedObjects);
						showCertificateDetailsCommand.setCertificateViewerPresenter(((CertificateStorePresenter)managerPresenter).getCertificateViewerPresenter());

						CommandEvent commandEvent = new CommandEvent();
						commandEvent.command = showCertificateDetailsCommand;
						EventBus.publishEvent(commandEvent);
					}
				}
			}
		}
		logger.debug("CommandHandler - Set Automatic Trust...: Finished"); //$NON-NLS-1$
	}
}
