/*
 * Makes the selected certificates trust anchors: each selected certificate model is copied into
 * the "Trust Anchors" group of the PKI certificate store, its revocation information is cleared
 * and a CLROCSPChecker is scheduled for it. When the presenter has a certificate viewer open, a
 * ShowCertificateDetailsCommand is published for each certificate so the viewer reflects the
 * change.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.commandhandler.jobs.CLROCSPChecker;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.SetExplicitTrustCommand;
import at.asit.cce.gui.controller.commands.manager.ShowCertificateDetailsCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import iaik.x509.X509Certificate;

import java.util.Vector;

public class SetExplicitTrustCommandHandler extends BasicManagerCommandHandler {
	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Set Explicit Trust...: Called"); //$NON-NLS-1$
		SetExplicitTrustCommand setExcplicitTrustCommand = (SetExplicitTrustCommand) command;
		IManagerPresenter managerPresenter = setExcplicitTrustCommand.getManagerPresenter();
		Vector<BasicModel> selectedObjects = setExcplicitTrustCommand.getRelevantObjects();

		CertificateStoreModel pkiCertStoreModel = (CertificateStoreModel) managerPresenter.getRootModel().getChildWithName(CCEConfig.CCEMAINCONFIG.getPKICertStoreName(), CertificateStoreModel.class);
		// The group is found by this fixed name inside the PKI store; the cast assumes both the
		// store and the group exist.
		CertificateGroupModel certificateGroupModel = (CertificateGroupModel) pkiCertStoreModel.getChildWithName("Trust Anchors", CertificateGroupModel.class); //$NON-NLS-1$
		logger.debug("CommandHandler - Set Explicit Trust...: Removing certificates from PKI CertStore"); //$NON-NLS-1$
		for (BasicModel element : selectedObjects) {
			// Selected objects that are not certificate models are skipped.
			if (element instanceof CertificateModel) {
				CertificateModel certificateModel = (CertificateModel)element;
				// A new model is built around the same certificate, so the selected model stays
				// where it is in the tree.
				CertificateModel newCertificateModel = new CertificateModel(certificateModel.getX509Certificate());
				certificateGroupModel.addChild(newCertificateModel,true);
				X509Certificate certificate = certificateModel.getX509Certificate();
				// Cleared before the checker is scheduled, so no earlier result remains for this
				// certificate.
				CCEConfig.CCEMAINCONFIG.getRevocationChecker().setRevocationInformation(certificate, null);
				// The checker gets the selected model, not the copy added to Trust Anchors.
				CLROCSPChecker clrocspChecker = new CLROCSPChecker(managerPresenter, "checker",  CCEConfig.CCEMAINCONFIG.getRevocationChecker(), certificateModel); //$NON-NLS-1$
				clrocspChecker.schedule();
				// Assumes the presenter is a CertificateStorePresenter; the details command
				// carries the whole selection, so the viewer shows its first element.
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
		logger.debug("CommandHandler - Set Explicit Trust...: Finished"); //$NON-NLS-1$

	}
}
