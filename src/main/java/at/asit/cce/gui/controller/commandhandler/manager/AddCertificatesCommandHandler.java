/*
 * Handles an add-certificates command by turning each supplied object, either an X509 certificate
 * or a read-only certificate store, into a model and adding it under every selected
 * certificate-store model. Selected models of any other kind are skipped. After each addition, the
 * decrypted container that encloses the store, if any, is marked changed, and each target store is
 * then expanded and refreshed in the presenter. If any target wraps a PKICertStore, a new
 * revocation checker is built from the truststore under the configured base directory and
 * installed.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddCertificatesCommand;
import at.asit.cce.gui.presenter.managers.common.converter.CertificateConverter;
import at.asit.cce.gui.presenter.managers.common.converter.CertificateStoreConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import iaik.x509.X509Certificate;

import java.util.Vector;

/**
 * Command handler for adding certificates to an existing certificate store
 */
public class AddCertificatesCommandHandler extends BasicManagerCommandHandler {

  /**
   * Command handler for adding certificates to an existing certificate store
   */
  @Override
  public synchronized void handleCommand(ICommand command) {
    logger.debug("CommandHandler - Add certificates...: Called");
    AddCertificatesCommand addCertificateCommand = (AddCertificatesCommand) command;
    IManagerPresenter managerPresenter = addCertificateCommand
        .getManagerPresenter();
    Vector<Object> certificateContainers = addCertificateCommand
        .getCertificateContainers();
    Vector<BasicModel> selectedObjects = addCertificateCommand
        .getRelevantObjects();
    BasicModel basicModel;

    logger.debug("CommandHandler - Add certificates...: Adding certificates");
    boolean pkiCertStore = false;
    for (BasicModel element : selectedObjects) {
      basicModel = element;
      if (basicModel instanceof CertificateStoreModel) {
        CertificateStoreModel groupElement = (CertificateStoreModel) basicModel;

        // Objects that are neither certificates nor read-only stores add nothing, but the steps
        // after the if/else still run for them, so the enclosing container is still marked
        // changed.
        for (Object object : certificateContainers) {
          BasicModel modelToBeAdded;
          if (object instanceof X509Certificate) {
            X509Certificate x509Certificate = (X509Certificate) object;
            CertificateConverter certificateConverter = new CertificateConverter(
                x509Certificate);
            modelToBeAdded = certificateConverter.convertToModel();
            groupElement.addChild(modelToBeAdded, true);
          } else if (object instanceof ROCertStore) {
            ROCertStore importedCertificateStore = (ROCertStore) object;
            CertificateStoreConverter certificateStoreConverter = new CertificateStoreConverter(
                importedCertificateStore, true);
            modelToBeAdded = certificateStoreConverter.convertToModel();
            groupElement.addChild(modelToBeAdded, true);
          }

          // Update the "changed" flag of the decrypted container that
          // encloses the current certificate store
          BasicModel decryptedContainerModel = groupElement
              .getParentWithParentInstance(DecryptedContainerModel.class, true);
          if (null != decryptedContainerModel) {
            ((DecryptedContainerModel) decryptedContainerModel)
                .setChanged(true);
          }
          // This check sits inside the loop over the supplied objects, so an empty object list
          // never sets the flag, even when the target is a PKI store.
          if (groupElement.getCertificateStore() instanceof PKICertStore)
            pkiCertStore = true;
        }
        managerPresenter.setExpandedState(groupElement, true, true, false);
        managerPresenter.refresh(groupElement);
      }
    }
    // The checker is rebuilt once per command, however many PKI stores were touched.
    if (pkiCertStore) {
      RevocationCheck revocationChecker = CCEConfig.CCEMAINCONFIG
          .initTruststore(CCEConfig.CCEMAINCONFIG.getBaseDirectory(), false);
      try {
        // update revocation checker
        CCEConfig.CCEMAINCONFIG.setRevocationChecker(revocationChecker);
      } catch (SecurityManagerConfigurationException e) {
        // A failure here is only logged, and the certificates already added stay in the models.
        logger.error("error while resetting revocation checker", e);
      }

    }
    logger.debug("CommandHandler - Add certificates...: Finished");
  }
}
