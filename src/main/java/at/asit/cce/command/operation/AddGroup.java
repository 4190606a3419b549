package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.GroupCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;

import iaik.x509.X509Certificate;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * 
 * Adds the certificates of the given groups to the container store.
 * Parameters are a list of strings containing groups
 * 
 */
public class AddGroup extends CertificateStoreOperation implements
    ICertificateStoreOperation {

  public AddGroup(
      ROCertStore roCertStore,
      XMLDirectoryRWCertificateStore containerCertStore) {
    super(roCertStore, containerCertStore);
    logger = Logger.getLogger("AddGroup");
  }

  /**
   * Commit changes
   */
  @Override
  public void commit() {
    try {
      super.commit();
      int groupsFound = 0;

      for (String toAddedGroup : this.parameters) {
        logger.debug("Evaluating certificates in group " + toAddedGroup);

        boolean found = false;
        // With include-children on, the filter also returns certificates from subgroups.
        for (X509Certificate cert : this.localCertStore
            .getCertificates(new GroupCertificateFilter(toAddedGroup, this
                .getIncludeChildren()))) {
          found = true;
          // Edited as a clone; only matching groups and the container's groups end up on it.
          CertificateStoreProperties prop = this.localCertStore
              .getCertificateProperties(cert).clone();
          HashSet<String> groups = new HashSet<String>();
          // getting all groups related to the certificate
          HashSet<String> localGroups = this.localCertStore
              .getCertificateProperties(cert).getAllGroups();

          // for each of the local groups, check to see if it is equal with a
          // parameter
          for (Iterator<String> i = localGroups.iterator(); i.hasNext();) {
            String localGroup = i.next();

            // && binds tighter than ||, so an exact match always counts and a child group counts
            // only with children included.
            if (this.getIncludeChildren() && GroupCertificateFilter.isGroupOrChild(localGroup, toAddedGroup)
                || localGroup.equals(toAddedGroup)) {
              groups.add(localGroup);
              aggregateOperationStatus.setStatus(CCECommandOperationStatus.GROUP_EVALUATED);
              // Several certificates share a group, so each group is recorded as a success only
              // once.
              if (!aggregateOperationStatus.containsSuccessStatusValue(CCECommandOperationStatus.GROUP_EVALUATED, localGroup))
                aggregateOperationStatus.addSuccessInfo(CCECommandOperationStatus.GROUP_EVALUATED, localGroup);
            }
          }

          // add the groups to the database, this will create them if they are
          // not already in the database
          this.containerCertStore.getConfiguration().addGroups(groups);

          // Local groups that did not match the requested one are dropped here.
          prop.removeAllGroups();
          for (Iterator<String> i = groups.iterator(); i.hasNext();) {
            String locGroup = i.next();

            prop.addGroup(locGroup);
            aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_ADDED);
            aggregateOperationStatus.addSuccessInfo(CCECommandOperationStatus.CERT_ADDED, locGroup.equals("")
                || locGroup.equals("/") ? prop.getFriendlyName(locGroup)
                : locGroup + "/" + prop.getFriendlyName(locGroup));
          }
          // get the groups already associated with the certificate
          if (this.containerCertStore != null
              && this.containerCertStore.getCertificateProperties(cert) != null) {
            HashSet<String> addedGroups = this.containerCertStore
                .getCertificateProperties(cert).getAllGroups();

            // For groups already in the container, the container's friendly names overwrite the
            // local ones.
            for (String g : addedGroups) {
              prop.addGroup(g);
              prop.setFriendlyName(this.containerCertStore
                  .getCertificateProperties(cert).getFriendlyName(g), g);
            }
          }

          logger.debug("Added certificate with friendlyName: "
              + prop.getFriendlyName(toAddedGroup) + ", group: "
              + toAddedGroup);
          prop.setFriendlyName(prop.getFriendlyName(toAddedGroup), toAddedGroup);
          this.containerCertStore.addCertificate(cert, prop);
          // Counts certificates added, not groups processed.
          this.stepsDone++;

        }

        // A group with no certificates is reported under NO_GROUP_FOUND, and the loop goes on with the next
        // group.
        if (!found) {
          aggregateOperationStatus.addErrorInfo(CCECommandOperationStatus.NO_GROUP_FOUND, toAddedGroup);
          aggregateOperationStatus.setStatus(CCECommandOperationStatus.NO_GROUP_FOUND);
        } else {
          groupsFound++;
        }
      }

      // set the warnings
      if (this.stepsDone == 0) {
        // no certificate was found for the specified groups
        aggregateOperationStatus.setStatus(CCECommandOperationStatus.NO_GROUP_CERTIFICATE);
        return;
      }

      // Compares the number of groups that yielded certificates with the group count.
      if (groupsFound < this.parameters.size()) {
        // Some groups were found, but there were also groups for which no
        // certificates were found
        aggregateOperationStatus.setStatus(CCECommandOperationStatus.INCOMPLETE_GROUP);
      }

    } catch (CertificateStoreException e) {
      logger.error("CertificateStoreException");
      aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_STORE_EXCEPTION);
    }

  }

}
