/*
 * Gathers everything selected into a temporary XML-directory certificate store and opens the
 * certificate export wizard on it. When every selected object is a software key, the matching
 * key-and-certificate pairs go to the wizard too. If the store yields no certificates, an error
 * dialog is shown instead of the wizard. Any exception during the process ends in a general error
 * dialog.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.ExportCertificatesCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SoftwareKeyModel;
import at.asit.cce.gui.presenter.wizards.certificateexport.CertificateExportWizard;
import at.asit.cce.gui.utils.CertificateStoreUtils;
import at.asit.cce.gui.utils.GUIUtils;

import iaik.x509.X509Certificate;

import java.util.Vector;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * This CommandHandler will export all certificates found in the selected
 * objects it will show a wizard that will allow a user to select different
 * options.
 */
public class ExportCertificatesHandler extends
    BasicManagerCommandHandler {


  /*
   * (non-Javadoc)
   * 
   * @see
   * at.asit.cce.gui.controller.commandhandler.ICommandHandler#handleCommand(
   * at.asit.cce.gui.controller.commands.ICommand)
   */
  @Override
  public synchronized void handleCommand(final ICommand command) {
    logger.debug("CommandHandler - Export Certificates...: Called");
    try {
      final ExportCertificatesCommand exportCertificatesCommand = (ExportCertificatesCommand) command;
      // selection
      final Vector<BasicModel> consolidatedObjects = exportCertificatesCommand
          .getRelevantObjects();

      // data container for selected Certificates
      // we'll use this to get a certstore with the selected certificates
      final XMLDirectoryRWCertificateStore tempCertStore = new XMLDirectoryRWCertificateStore();
      // The temporary store exists only for this call and is handed to the wizard. Its
      // configuration gets a display name and uses "/" as the group separator.
      final XMLCertificateStoreConfiguration tempConfiguration = new XMLCertificateStoreConfiguration();
      tempCertStore.setConfiguration(tempConfiguration);
      tempConfiguration.setFriendlyName(Messages.ExportCertificatesHandler_1);
      tempConfiguration.setGroupSeperator("/");

      // data container for selected private keys
      boolean keyExport = true;
      // Private keys can be exported only when the whole selection consists of software keys. A
      // single other model type turns keyExport off.
      Vector<CCEKeyAndCertificate> keyAndCertificateVector = new Vector<CCEKeyAndCertificate>();

      // now add the selection
      for (final BasicModel model : consolidatedObjects) {
        // Every selected model, key or not, contributes its certificates to the temporary store.
        CertificateStoreUtils.addModel(tempCertStore, model,
            Messages.ExportCertificatesHandler_3, true);
        if (model instanceof SoftwareKeyModel) {
          final SoftwareKeyModel softwareKeyModel = (SoftwareKeyModel) model;
          final CCEKeyAndCertificate cceKeyAndCertificate = softwareKeyModel
              .getCceKeyAndCertificate();
          keyAndCertificateVector.add(cceKeyAndCertificate);
        } else {
          keyExport = false;
        }
      }
      if (!keyExport) {
        // The wizard receives null instead of a partial list whenever the selection is mixed.
        keyAndCertificateVector = null;
      }

      Vector<X509Certificate> certificates = new Vector<X509Certificate>();
      try {
        // If reading the store fails, the empty vector is kept, and the case is treated the same
        // as having no certificates.
        certificates = tempCertStore.getCertificates(new AllCertificateFilter());
      } catch (final CertificateStoreException ex1) {
        // nothing to do, just do nothing
      }
      if (certificates.size() == 0) {
        final String message = Messages.ExportCertificatesHandler_0;
        GUIUtils.showErrorDialog(message, null);
        return;
      }
      final IWizard exportWizard = new CertificateExportWizard(tempCertStore,
          keyAndCertificateVector);
      final WizardDialog wizardDialog = new WizardDialog(AppController
          .getInstance().getCurrentShell(), exportWizard);
      // The wizard dialog blocks until it closes, and the export itself happens inside the wizard.
      wizardDialog.open();

    } catch (final Exception e) {
      final String message = Messages.ExportCertificatesHandler_5;
      GUIUtils.showErrorDialog(message, e);
    }
    logger.debug("CommandHandler - Export Certificates...: Finished");
  }

}
