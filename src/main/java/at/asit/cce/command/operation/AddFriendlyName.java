package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.FriendlyNameFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;

import iaik.x509.X509Certificate;

import java.util.HashMap;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * 
 * Parameters are a list of strings containing groups. For each group, the
 * format will be friendlyName:group
 * 
 */
public class AddFriendlyName extends CertificateStoreOperation implements
    ICertificateStoreOperation {

  public AddFriendlyName(
      ROCertStore roCertStore,
      XMLDirectoryRWCertificateStore containerCertStore) {
    super(roCertStore, containerCertStore);
    logger = Logger.getLogger("AddFriendlyName");
  }

  /**
   * Overrides the commit method from the super class; it searches for
   * certificates matching the friendlyName:group pairs and adds them to the
   * group
   */
  @Override
  public void commit() {
    try {
      super.commit();
      // Runs before the loop below, which reads friendlyNamesList.
      this.parseParameters();

      // search matching certificates
      int groupsFound = 0;
      for (HashMap<String, String> group : this.friendlyNamesList) {
        boolean found = false;
        for (String fName : group.keySet()) {
          logger.debug("Evaluating certificate " + fName + ", in group "
              + group.get(fName));
          for (X509Certificate cert : localCertStore
              .getCertificates(new FriendlyNameFilter(fName, group.get(fName)))) {
            found = true;
            // Edited as a clone. The named group then replaces every group the certificate has in
            // the local store.
            CertificateStoreProperties prop = localCertStore
                .getCertificateProperties(cert).clone();
            prop.removeAllGroups();
            prop.addGroup(group.get(fName));

            // get the groups already associated with the certificate

            if ((containerCertStore != null)
                && (containerCertStore.getCertificateProperties(cert) != null)) {
              HashSet<String> addedGroups = containerCertStore
                  .getCertificateProperties(cert).getAllGroups();
              for (String addedGroup : addedGroups) {
                prop.addGroup(addedGroup);
              } // add the groups already associated with the certificate

            }

            // add the certificate to the container
            containerCertStore.addCertificate(cert, prop);
            this.stepsDone++;
            aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_ADDED);
            // The root group ("" or "/") is reported by name only; otherwise as group/name, e.g.
            // "ca/Root A".
            aggregateOperationStatus
                .addSuccessInfo(
                    CCECommandOperationStatus.CERT_ADDED,
                    group.get(fName).equals("") || group.get(fName).equals("/") ? fName
                        : group.get(fName) + "/" + fName);
            logger.debug("Added certificate with friendlyName: "
                + fName + ", group: " + group.get(fName));
          }
        }

        // When no certificate matches any pair in this map, every friendly name in it is reported
        // under INCOMPLETE_FRIENDLY_NAME.
        if (!found) {
          aggregateOperationStatus.setStatus(CCECommandOperationStatus.INCOMPLETE_FRIENDLY_NAME);
          for (String f : group.keySet()) {
            aggregateOperationStatus.addErrorInfo(CCECommandOperationStatus.INCOMPLETE_FRIENDLY_NAME, f);
          }
        } else {
          groupsFound++;
        }
      }

      // Nothing was added, so NO_FRIENDLY_NAME replaces any earlier status and the partial check is
      // skipped.
      if (this.stepsDone == 0) {
        // no certificate was found for the specified groups
        aggregateOperationStatus.setStatus(CCECommandOperationStatus.NO_FRIENDLY_NAME);
        return;
      }

      // Some groups were found, but there were also groups for which no
      // certificates were found
      if (groupsFound < this.friendlyNamesList.size()) {
        aggregateOperationStatus.setStatus(CCECommandOperationStatus.INCOMPLETE_FRIENDLY_NAME);
      }

    } catch (CertificateStoreException e) {
      logger.error("CertificateStoreException");
      aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_STORE_EXCEPTION);
    }

  }
}
