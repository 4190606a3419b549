/*
 * Handles an add-container command. Raw EncryptionContainer objects are converted into encrypted
 * or decrypted container models, and prepared models are taken as they are; both kinds are
 * attached under the presenter's EncryptionContainerRootModel. If neither list has entries, a new
 * container located at "." is created first. For each decrypted container, "default"-group
 * certificates from every store of the certificate-store presenter are copied into the container's
 * memory certificate store. The first chained AddFilesToContainerCommand, if any, is then pointed
 * at that container's model and published on the event bus.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.filters.GroupCertificateFilter;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddContainerCommand;
import at.asit.cce.gui.controller.commands.manager.AddFilesToContainerCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.common.converter.EncryptionContainerConverter;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreRootModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerRootModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.utils.CCEUtils;
import at.asit.cce.gui.utils.CertificateStoreUtils;

import iaik.x509.X509Certificate;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Handler for adding new containers to an existing container store
 */
public class AddContainerCommandHandler extends BasicManagerCommandHandler {

  /**
   * Handler for adding new containers 
   */
  @Override
  @SuppressWarnings("unchecked")
  public synchronized void handleCommand(ICommand command) {

    logger.debug("CommandHandler - Add new container...: Called");
    AddContainerCommand addNewContainerCommand = (AddContainerCommand) command;
    IManagerPresenter managerPresenter = addNewContainerCommand
        .getManagerPresenter();
    CertificateStorePresenter certificateStorePresenter = addNewContainerCommand
        .getCertificateStorePresenter();
    Vector<EncryptionContainer> rawEncryptionContainers = addNewContainerCommand
        .getRawEncryptionContainers();
    Vector<EncryptionContainerModel> preparedEncryptionContainerModels = addNewContainerCommand
        .getPreparedEncryptionContainerModels();
    Vector<File> locations = addNewContainerCommand
        .getRawContainerLocations();

    // Only the first element of the chain is used, and it is cast to AddFilesToContainerCommand,
    // so the chain must start with one.
    Vector<ICommand> commandChain = addNewContainerCommand.getCommandChain();

    EncryptionContainerRootModel root = null;
    // A null presenter ends here with root left null. The later steps then still convert
    // containers but attach and expand nothing.
    try {
      root = (EncryptionContainerRootModel) managerPresenter.getRootModel();
    } catch (java.lang.NullPointerException npe) {
      logger
          .debug("CommandHandler - Add new Container...: no presenter found");
    }

    /*
     * if no encryption container is given, create a new one.
     */
    if (rawEncryptionContainers.size() == 0
        && preparedEncryptionContainerModels.size() == 0) {
      // The container and its location are appended together, so the two lists stay aligned by
      // index.
      EncryptionContainer encryptionContainer = CCEUtils.createNewContainer();
      rawEncryptionContainers.add(encryptionContainer);
      locations.add(new File("."));
    }

    AddFilesToContainerCommand addFilesToContainerCommand = null;
    if (commandChain.size() > 0) {
      addFilesToContainerCommand = (AddFilesToContainerCommand) commandChain
          .elementAt(0);
      // The command taken from the chain is removed, so the chain is one entry shorter after each
      // handled command.
      commandChain.remove(0);
    }

    logger
        .debug("CommandHandler - Add new container...: Add raw encryption containers");
    /*
     * load all raw encryption containers to model
     */
    int index = 0;
    // The counter pairs each raw container with locations.get(index), so locations needs at least
    // as many entries as rawEncryptionContainers, or get throws.
    for (EncryptionContainer encryptionContainer : rawEncryptionContainers) {
      // Encrypted containers are only converted, located and attached. They receive no
      // certificates and trigger no file command.
      if (encryptionContainer.isEncrypted()) {
        IModelConverter converter = new EncryptionContainerConverter(
            encryptionContainer);
        EncryptedContainerModel encryptedContainerModel = (EncryptedContainerModel) converter
            .convertToModel();
        logger.debug("Location: "
            + locations.get(index).getAbsolutePath());
        encryptedContainerModel.setLocation(locations.get(index));
        if (root != null) {
          root.addChild(encryptedContainerModel, false);
        }
      } else {
        if (certificateStorePresenter != null) {
          CertificateStoreRootModel certificateStoreRootModel = (CertificateStoreRootModel) certificateStorePresenter
              .getRootModel();
          RWCertStore targetCertStore = encryptionContainer
              .getEncryptionParameters().getMemoryCertificateStore();
          // "*" searches every store under the root, and "default" keeps only groups whose names
          // start with "default", so "default/sub" is kept and "other" is dropped.
          getCertificates("*", "default", certificateStoreRootModel,
              targetCertStore);
        }
        IModelConverter converter = new EncryptionContainerConverter(
            encryptionContainer);
        DecryptedContainerModel decryptedContainerModel = (DecryptedContainerModel) converter
            .convertToModel();
        // A freshly loaded container starts unchanged. The published file command's handler sets
        // it to changed when it runs with a presenter.
        decryptedContainerModel.setChanged(false);
        logger.debug("Location: " + locations.get(index));
        decryptedContainerModel.setLocation(locations.get(index));
        decryptedContainerModel
            .setEncryptionContainer(encryptionContainer);
        if (root != null) {
          root.addChild(decryptedContainerModel, false);
          managerPresenter.setExpandedState(decryptedContainerModel,
              true, false, true);
        }
        // The same command object is re-targeted and published once for every decrypted container
        // in the list.
        if (addFilesToContainerCommand != null) {
          // add files later.
          addFilesToContainerCommand
              .setEncryptionContainerModel(decryptedContainerModel);

          CommandEvent commandEvent = new CommandEvent();
          commandEvent.command = addFilesToContainerCommand;
          EventBus.publishEvent(commandEvent);
        }
      }
      index++;
    }

    /*
     * same for prepared
     */
    logger
        .debug("CommandHandler - Add new container...: Add prepared encryption containers");
    // Prepared models are attached without conversion or location handling.
    for (EncryptionContainerModel encryptionContainerModel : preparedEncryptionContainerModels) {
      if (root != null) {
        root.addChild(encryptionContainerModel, false);
      }
    }

    /*
     * expand all
     */
    if (root != null) {
      // Every child of the root is expanded, including containers that were present before this
      // command.
      for (BasicModel model : root.getChildren()) {
        managerPresenter.setExpandedState(model, true, false, true);
      }
    }
    logger.debug("CommandHandler - Add new container...: Finished");
  }

  /**
   * Copies the certificates of the given store ("*" for all stores) and group
   * ("*" for all groups) into the target certificate store.
   */
  protected synchronized void getCertificates(String certStoreTEMP,
      String groupTEMP,
      CertificateStoreRootModel certificateStoreRootModel,
      RWCertStore targetCertStore) {

    logger
        .debug("CommandHandler - Add new container...: Get certificate store models");
    Vector<BasicModel> certificateStoreModels = certificateStoreRootModel
        .getChildren();
    Vector<BasicModel> certificateStoreModelsToSearch = new Vector<BasicModel>();
    CertificateStoreModel certificateStoreModel = null;
    // With "*", every child is cast to CertificateStoreModel. Otherwise the lookup by name may
    // yield null, which the check below skips.
    if (certStoreTEMP.equals("*")) {
      for (BasicModel basicModel : certificateStoreModels) {
        certificateStoreModel = (CertificateStoreModel) basicModel;
        certificateStoreModelsToSearch.add(certificateStoreModel);
      }
    } else {
      certificateStoreModel = (CertificateStoreModel) certificateStoreRootModel
          .getChildWithName(certStoreTEMP, CertificateStoreModel.class);
      certificateStoreModelsToSearch.add(certificateStoreModel);
    }

    for (BasicModel basicModel : certificateStoreModelsToSearch) {
      certificateStoreModel = (CertificateStoreModel) basicModel;
      if (null != certificateStoreModel) {
        if ("*".equals(groupTEMP)) {
          // add all certificates of that store
          try {
            // The "*" group copies the whole store in one call, passing an empty string as the
            // last argument.
            CertificateStoreUtils.addCertificateStore(targetCertStore,
                certificateStoreModel, "");
          } catch (CertificateStoreException e) {
            logger.error("Error while adding cert store", e);
            // A failure ends the whole method, so later stores are not copied. The group branch
            // below only logs and moves on.
            return;
          }
        } else {
          try {
            GroupCertificateFilter groupFilter = new GroupCertificateFilter(
                groupTEMP, true);
            Vector<X509Certificate> certificates = certificateStoreModel
                .getCertificateStore().getCertificates(groupFilter);
            Vector<CertificateStoreProperties> properties = certificateStoreModel
                .getCertificateStore()
                .getCertificateProperties(groupFilter);
            Vector<CertificateStoreProperties> newProperties = new Vector<CertificateStoreProperties>();
            // filter properties and add them to new Vector
            Enumeration<CertificateStoreProperties> propertiesEnumeration = properties
                .elements();
            Enumeration<X509Certificate> certificateEnumeration = certificates
                .elements();
            // Properties and certificates are walked in step, so both filtered vectors must have
            // the same length and order for each certificate to get its own properties.
            while (propertiesEnumeration.hasMoreElements()) {
              CertificateStoreProperties certificateStoreProperties = propertiesEnumeration
                  .nextElement();
              HashSet<String> groups = certificateStoreProperties
                  .getAllGroups();
              Iterator<String> groupIterator = groups.iterator();
              while (groupIterator.hasNext()) {
                String tempGroup = groupIterator.next();
                // Groups outside the prefix are removed from the fetched properties before they
                // are stored or merged.
                if (!tempGroup.startsWith(groupTEMP))
                  certificateStoreProperties.removeGroup(tempGroup);
              }
              X509Certificate certificate = certificateEnumeration
                  .nextElement();
              // A certificate already present in the target keeps its stored properties. Each kept
              // group and that group's friendly name are added to them, so groups already in the
              // target survive.
              CertificateStoreProperties storedProperties = targetCertStore
                  .getCertificateProperties(certificate);
              // test if certificate is already stored in the
              // certificate store
              if (storedProperties != null) {
                HashSet<String> newGroups = certificateStoreProperties
                    .getAllGroups();
                Iterator<String> newGroupIterator = newGroups.iterator();
                while (newGroupIterator.hasNext()) {
                  String newGroup = newGroupIterator.next();
                  String friendlyName = certificateStoreProperties
                      .getFriendlyName(newGroup);
                  storedProperties.addGroup(newGroup);
                  storedProperties.setFriendlyName(friendlyName, newGroup);
                }
              } else {
                storedProperties = certificateStoreProperties;
              }
              newProperties.add(storedProperties);
            }
            // All certificates of one store are added in a single call, together with the merged
            // properties at matching positions.
            targetCertStore.addCertificates(certificates, newProperties);
          } catch (CertificateStoreException exception) {
            // A failure in one store only logs a warning, and the loop continues with the next
            // store.
            logger.warn("Cannot fetch group " + groupTEMP
                + " of certstore "
                + certificateStoreModel.getFullName());
          }
        }
      }
    }

  }
}
