package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.RemoveObjectCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionConsolidator;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.StandardSelectionConsolidator;
import at.asit.cce.gui.utils.GUIUtils;

import java.util.Vector;

/**
 * Command handler for the remove-object command
 * 
 */
public class RemoveObjectHandler extends BasicManagerCommandHandler {

	/**
	 * Removes the consolidated selection from the tree and reloads the truststore once if any
	 * removed certificate came from a PKICertStore.
	 */
	@Override
	public synchronized void handleCommand(ICommand command) {
		// Get the changed model from the command:
	  RemoveObjectCommand cmd = (RemoveObjectCommand) command;
		Vector<BasicModel> models = cmd.getRelevantObjects();
		IManagerPresenter presenter = cmd.getManagerPresenter();
		
		try {
			logger.debug("Action - Remove: Called"); //$NON-NLS-1$
			logger.debug("Action - Remove: Consolidating selection"); //$NON-NLS-1$
			// Consolidate the selection:
			ISelectionConsolidator consolidator =
				new StandardSelectionConsolidator();
			// Consolidation runs before removal so that each model in the result is removed only
			// once.
			models = consolidator.consolidateSelection(models);
			boolean pkiChanged=false;
			for (BasicModel model : models) {
				logger.debug("Action - Remove: Removing model: "+model.getName()); //$NON-NLS-1$
				// Mark the enclosing decrypted container as changed:
				BasicModel contentContainer = model.getParentWithParentInstance(DecryptedContainerModel.class, true);
        if (contentContainer != null)
                ((DecryptedContainerModel)contentContainer).setChanged(true);
				// Find the parent of the selected item
				BasicModel parent = model.getParent();
				// Remove this model from its parent:
				model.removeThis(true);
				// Refresh the old parent:
				presenter.refresh(parent);
				// check if we change a PKICertStore, if yes we need to reset the system security
                if (model instanceof CertificateModel) {
                  // Uses the parent captured before removal, because the removed model is no
                  // longer attached to the tree.
                  BasicModel certStore = parent.getParentWithExactInstance(CertificateStoreModel.class, true);
                  if (certStore != null) {
                    ROCertStore curStore = ((CertificateStoreModel)certStore).getCertificateStore();
                    if (curStore instanceof PKICertStore) {
                        pkiChanged=true;
                    }
                  }
                }
			}
			// The truststore is rebuilt once after all removals rather than once per certificate.
			// A failure to set the revocation checker is only logged.
			if (pkiChanged) {
			    // We remove certs from a PKICertStore, this may change our revocation 
			    // checker state, force update
	              RevocationCheck revChk =
	                  CCEConfig.CCEMAINCONFIG.initTruststore(CCEConfig.CCEMAINCONFIG.getBaseDirectory(),false);
	              try {
	                  CCEConfig.CCEMAINCONFIG.setRevocationChecker(revChk);
	              } catch (SecurityManagerConfigurationException e) {
	                  logger.error("error while resetting revocation checker",e);
	              }
			}
            logger.debug("Action - Remove: Finished"); //$NON-NLS-1$
		} catch (Exception e) {
			// Models removed before the exception stay removed; the user sees one error dialog for
			// the whole command.
			logger.error("Cannot remove object...",e); //$NON-NLS-1$
			String error = Messages.RemoveObjectHandler_5;
			GUIUtils.showErrorDialog(error,null);
		}	
	}

}
