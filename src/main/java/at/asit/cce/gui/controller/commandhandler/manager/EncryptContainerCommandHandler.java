/*
 * Encrypts each decrypted container in the command's selection into the target file at the same
 * position in the command's targets. For each container, the handler first adds to the shared
 * externalSources set the files under its "Content" directory that are not stored inside the
 * container. It then turns that directory into named input streams, checks the recipient
 * certificates for revocation, and asks about invalid or unknown ones unless dontAsk is set. Next
 * it adds every stream as a content part and runs an Encrypt operation in a progress dialog that
 * writes to the target. One success flag per container is stored back on the command.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.api.securitydevice.software.SimpleSecurityDevice;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationStatus;
import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;
import at.asit.cce.gui.controller.commandhandler.manager.progressoperations.Encrypt;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.EncryptContainerCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.converter.ConverterTools;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.utils.GUIUtils;

import iaik.x509.X509Certificate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;

/**
 * CommandHandler implementation for encrypting data into file system based
 * containers
 */
public class EncryptContainerCommandHandler extends
    BasicManagerCommandHandler {

  /**
   * Files found by determineExternalSources and passed to Encrypt. The set is replaced at the
   * start of each command but not between containers of one command, so it grows across all
   * containers of a single call.
   */
  protected HashSet<File> externalSources = new HashSet<File>();

  /*
   * (non-Javadoc)
   * 
   * @see
   * at.asit.cce.gui.controller.commandhandler.ICommandHandler#handleCommand(
   * at.asit.cce.gui.controller.commands.ICommand)
   */
  @Override
  public synchronized void handleCommand(final ICommand command) {
    // reset external sources
    this.externalSources = new HashSet<File>();

    logger.debug("CommandHandler - Encrypt container...: Called");

    final EncryptContainerCommand encryptContainerCommand = (EncryptContainerCommand) command;
    // Containers and targets are paired by position through fileIndex. Targets needs at least as
    // many entries as there are containers, because the target is read outside any try block.
    final Vector<BasicModel> containersToBeEncrypted = encryptContainerCommand
        .getRelevantObjects();
    final Vector<File> targets = encryptContainerCommand.getTargets();
    final boolean dontAsk = encryptContainerCommand.isDontAsk();
    logger.debug("CommandHandler - Encrypt container...: Adding certificates");
    int fileIndex = 0;

    // The argument is only the initial capacity. Entry i is added after container i has been
    // handled.
    final Vector<Boolean> successVector = new Vector<Boolean>(
        containersToBeEncrypted.size());
    for (final BasicModel model : containersToBeEncrypted){
      logger.debug("  Basic model processed " + model.getName() + " " +model.toString());
      boolean success = true;

      final DecryptedContainerModel encryptionContainerModel = (DecryptedContainerModel) model;

      // The "Content" child holds the tree of files to encrypt, and the cast requires it to be a
      // DirectoryModel.
      final DirectoryModel directoryModel = (DirectoryModel) encryptionContainerModel
          .getChildWithName("Content", DirectoryModel.class);

      logger.debug("  CommandHandler: size of externalSources: " + this.externalSources.size());

      // This runs against the container's current state, before any content part is set below, so
      // it compares the directory tree with what the container held before this command.
      determineExternalSources(directoryModel, encryptionContainerModel.getEncryptionContainer());

      logger.debug("  CommandHandler: size of externalSources: " + this.externalSources.size());

      final EncryptionContainer decryptedContainer = encryptionContainerModel
              .getEncryptionContainer();

      // The container's friendly name is taken from the selected model's name.
      decryptedContainer.getEncryptionParameters().setFriendlyName(
          model.getName());
      // Each key is the location later passed to setContentPart, and each value is the stream for
      // that location.
      final HashMap<String, InputStream> inputSources = ConverterTools
          .convertToInputSources(directoryModel);
      logger.debug("  Input Sources size: " + inputSources.size());
      if (inputSources.size() == 0) {
        GUIUtils.showInfoDialog(Messages.EncryptContainerCommandHandler_3);
        logger.debug("Source size is 0");
        success = false;
        return;
      }
      logger.debug("Continuing to certs");
      if (success) {
        Vector<X509Certificate> certificates = new Vector<X509Certificate>();
        try {
          certificates = decryptedContainer.getEncryptionParameters()
              .getMemoryCertificateStore()
              .getCertificates(new AllCertificateFilter());

          // Check for revoked or invalid certificates.
          final RevocationCheck revocationCheck = CCEConfig.CCEMAINCONFIG
              .getRevocationChecker();
          // Each certificate lands in exactly one of these three lists, depending on its
          // revocation status.
          final Vector<X509Certificate> valid = new Vector<X509Certificate>();
          final Vector<X509Certificate> invalid = new Vector<X509Certificate>();
          final Vector<X509Certificate> unknown = new Vector<X509Certificate>();
          for (final X509Certificate certificate : certificates) {
            final CCERevocationStatus status = revocationCheck
                .getRevocationInformation(certificate);
            // anything but valid or invalid counts as unknown
            if (status.getRevocationStatus() == CCERevocationStatus.REVOCATION_VALID) {
              valid.add(certificate);
            } else if (status.getRevocationStatus() == CCERevocationStatus.REVOCATION_INVALID) {
              invalid.add(certificate);
            } else {
              unknown.add(certificate);
            }
          }
          // The value is false only just before a return, so it stays true whenever the
          // unknown-status check below is reached.
          boolean invalidChecked = true;
          // With dontAsk set, neither question is shown, and encryption goes ahead even for
          // recipients marked invalid.
          if (!dontAsk) {
            if (invalid.size() > 0) {
              final boolean answer = GUIUtils
                  .showSimpleQuestionDialog(Messages.EncryptContainerCommandHandler_4);
              if (!answer) {
                invalidChecked = false;
                success = false;
                return;
              }
            }

            // The unknown-status question comes only after the invalid-status question was
            // accepted or not needed, so the user sees at most two prompts.
            if (unknown.size() > 0 && invalidChecked) {
              final boolean answer = GUIUtils
                  .showSimpleQuestionDialog(Messages.EncryptContainerCommandHandler_5);
              if (!answer) {
                invalidChecked = false;
                success = false;
                return;
              }

            }
          }

          // The empty check runs after the revocation loop. With zero certificates that loop does
          // nothing, and no question is asked before this dialog.
          if (certificates.size() == 0) {
            logger
            .debug("Action - Encrypt...: Cannot encrypt: There are not any encryption certificates...");
            GUIUtils
            .showInfoDialog(Messages.EncryptContainerCommandHandler_7);
            success = false;
            return;
          }

        } catch (final CertificateStoreException e) {
          // A store failure leaves success false, so the content and encryption steps below are
          // skipped and false is recorded for this container.
          success = false;
          logger.info("Cannot get Encryption certificates from container", e);
        }
        logger.debug("Certs part finished");
      }

      // add all contained sources to the container
      if (success) {
        // A failing part is logged and reported, but the loop goes on. Every failing location gets
        // its own dialog, and any single failure marks the whole container as failed.
        final Iterator<String> locationIterator = inputSources.keySet().iterator();
        while (locationIterator.hasNext()){
          final String location = locationIterator.next();
          final InputStream inputStream = inputSources.get(location);
          try {
            decryptedContainer
            .setContentPart(location, inputStream);
          } catch (final FileEncryptionException e) {
            logger.info("Cannot add inputsource " + location
                + "to container: ", e);
            GUIUtils
            .showErrorDialog(
                Messages.EncryptContainerCommandHandler_11
                + location
                + Messages.EncryptContainerCommandHandler_12,
                e);
            success = false;
          }
        }
      }

      // get the security devices the object should be encrypted for
      // and add all as "recipient"
      if (success) {
        logger.debug("CommandHandler - securitydevices... Finished");

        final SimpleSecurityDevice simpleSecurityDevice = new SimpleSecurityDevice(
            null, null);
        final StandardSecurityDeviceHandler securityDeviceHandler = new StandardSecurityDeviceHandler();
        securityDeviceHandler.addSecurityDevice(simpleSecurityDevice);
        decryptedContainer
        .setSecurityDeviceHandler(securityDeviceHandler);

        // fileIndex rises once per container whether or not it succeeded, so failures do not shift
        // the pairing with targets.
        final File saveFileTo = targets.elementAt(fileIndex);

        logger.debug("CommandHandler - save file...:"
            + saveFileTo.getAbsolutePath());

        try {
          final FileOutputStream out = new FileOutputStream(saveFileTo);
          final Encrypt encrypt = new Encrypt(decryptedContainer, this.externalSources, out);
          final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(
              AppController.getInstance().getCurrentShell());
          // The operation runs in a forked thread and cannot be cancelled. Its result is read from
          // the Encrypt object afterwards rather than from the dialog.
          progressMonitorDialog.run(true, false, encrypt);
          success = encrypt.isSuccess();
          logger.debug("CommandHandler - encrypting done...:"
              + saveFileTo.getAbsolutePath());

        } catch (final Exception e) {
          // This catches every exception from this block, including a failure to open the target
          // file and any error raised through the progress dialog's run. The container is then
          // recorded as failed.
          success = false;
          logger.error("Container could not be encrypted "
              + saveFileTo.getAbsolutePath(), e);
        }
      }

      // The flag is appended in container order, so its index matches the container's index in the
      // selection.
      successVector.add(Boolean.valueOf(success));
      fileIndex++;
    }

    encryptContainerCommand.setSuccessVector(successVector);

    logger.debug("CommandHandler - Encrypt container...: Finished");
  }

  /**
   * Walks the directory tree recursively. A file counts as external when the container has no
   * content part under its full name, or has one whose source is not internal. For example, a file
   * newly added to the tree has no content part and is always added. If checking a file fails, the
   * error is logged and that file is left out.
   */
  protected void determineExternalSources(final DirectoryModel directoryModel, final EncryptionContainer encryptionContainer){
    Vector<BasicModel> children;
    children = directoryModel.getChildren();
    logger.debug("EncrypterContainerCommand: determineExternalSources");
    for (final BasicModel basicModel : children) {
      if (basicModel instanceof DirectoryModel) {

        logger.debug("EncrypterContainerCommand: basicModel is an instance of DirectoryModel: " + basicModel.getName());
        determineExternalSources((DirectoryModel) basicModel, encryptionContainer);
      } else {
        final FileModel fileModel = (FileModel) basicModel;
        logger.debug("EncrypterContainerCommand: basicModel is NOT an instance of DirectoryModel: " + basicModel.getName());
        try {
          if (encryptionContainer.contentPartExists(fileModel.getFullName())) {
            if (!encryptionContainer.sourceIsInternal(fileModel.getFullName())) {
              this.externalSources.add(fileModel.getFile());
              logger.debug("EncrypterContainerCommand: externalSource added ("+fileModel.getFile().getAbsolutePath()+")");
            }
          } else {
            this.externalSources.add(fileModel.getFile());
            logger.debug("EncrypterContainerCommand: externalSource added ("+fileModel.getFile().getAbsolutePath()+")");
          }
        } catch (final FileEncryptionException e) {
          logger.error("Error while checking delete information of file" + fileModel.getFullName(),
              e);
        }
      }
    }
  }

}
