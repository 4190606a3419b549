/*
 * Removes whole groups from the container store. When includeChildren is set, the requested names
 * in parameters are first widened to their descendant groups. All names are then checked for
 * existence, and removal starts only if every one exists. A certificate in the group alone is
 * deleted, while one in several groups only has that group taken off its memberships, and the
 * group is then dropped from the store configuration. Results accumulate in
 * aggregateOperationStatus, and stepsDone counts each certificate handled.
 */
package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.GroupCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;

import iaik.x509.X509Certificate;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RemoveGroup extends CertificateStoreOperation implements
		ICertificateStoreOperation
{

	public RemoveGroup(ROCertStore localCertStore, XMLDirectoryRWCertificateStore containerCertStore)
	{
		super(localCertStore, containerCertStore);
		logger = Logger.getLogger("RemoveGroup");
	}

	@Override
	public void commit()
	{
		try
		{

			HashSet<String> cStoreGroups = containerCertStore.getConfiguration().getAllGroups();
			Iterator<String> cStoreGroupsIt = cStoreGroups.iterator();
			// With includeChildren, parameters is extended with every container group that lies
			// below a parameter in the path hierarchy. A group matching several parameters is added
			// once.
			while(includeChildren && cStoreGroupsIt.hasNext() ){
				String cStoreGroup = cStoreGroupsIt.next();
				// The bound is re-read on each pass, so groups appended here are compared as well;
				// the contains check keeps duplicates out.
				for(int i = 0; i < parameters.size(); i++){
					if(GroupCertificateFilter.isGroupOrChild(cStoreGroup, parameters.get(i)) && !cStoreGroup.equals(parameters.get(i)) && !parameters.contains(cStoreGroup)){
						parameters.add(cStoreGroup);
					}
				}
			}


			// 1 step: Check if group exists in container
			boolean groups_exist = true;

			// All names are checked before anything changes, so a single unknown group aborts the
			// whole removal. Each unknown name gets NO_GROUP_FOUND.
			for (String grp_name : parameters)
			{
				boolean exists = false;
				for (String grp_container : containerCertStore.getConfiguration().getAllGroups())
				{
					// A name also counts as existing when it is the top-level part of a container
					// group; for example, a exists if only a/b/c is configured.
					Iterator<String> grp_container_itt = extractSubgroups(grp_container).iterator();
					while (grp_container_itt.hasNext())
					{
						String grp_container_extracted = grp_container_itt.next();
						if (grp_name.equals(grp_container_extracted))
						{
							exists = true;
						}
					}
				}
				groups_exist &= exists;
				if (!exists)
				{
					aggregateOperationStatus.setStatus(CCECommandOperationStatus.NO_GROUP_FOUND);
					aggregateOperationStatus.addErrorInfo(CCECommandOperationStatus.NO_GROUP_FOUND, grp_name);
				}
			}

			if (groups_exist)
			{
				// 2 step: remove
				for (String grp_name : parameters)
				{
					logger.debug("Evaluating group "+grp_name);
					// found is set for every certificate returned, whichever branch handles it, so
					// only a group with no certificates reaches the error below.
					boolean found = false;

					// Subgroups are already in parameters, so each group is matched exactly.
					for (X509Certificate _cert : containerCertStore.getCertificates(new GroupCertificateFilter(grp_name, false)))
					{
						CertificateStoreProperties cProps = containerCertStore.getCertificateProperties(_cert);
						// With this group as its only membership, the certificate is deleted from
						// the store outright.
						if (cProps.getAllGroups().size() == 1)
						{
							found = true;
							logger.debug("Removed certificate with friendlyName: " + cProps.getFriendlyName(grp_name) + " group: " + grp_name);

							aggregateOperationStatus.setStatus(CCECommandOperationStatus.GROUP_EVALUATED);
							// GROUP_EVALUATED is recorded once per group, however many certificates it
							// held.
							if (!aggregateOperationStatus.containsSuccessStatusValue(CCECommandOperationStatus.GROUP_EVALUATED, grp_name))
								aggregateOperationStatus.addSuccessInfo(CCECommandOperationStatus.GROUP_EVALUATED, grp_name);

							aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_REMOVED);
							aggregateOperationStatus.addSuccessInfo(CCECommandOperationStatus.CERT_REMOVED, grp_name + "/" + cProps.getFriendlyName(grp_name));

							containerCertStore.deleteCertificate(_cert);
							// removeGroup runs once per certificate, so a group holding several
							// certificates is removed from the configuration several times.
							containerCertStore.getConfiguration().removeGroup(grp_name);
							stepsDone++;

						}
						else
						{
							found = true;
							HashSet<String> aGroups = cProps.getAllGroups();
							Iterator<String> aGroupsItt = aGroups.iterator();
							while (aGroupsItt.hasNext())
							{
								String aGroup = aGroupsItt.next();
								if (grp_name.equals(aGroup))
								{
									// Only if cProps was member of the group
									// grp_name
									if (cProps.groupIsMember(aGroup))
									{
										aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_REMOVED);
										// The root group, "/" or empty, is reported by friendly
										// name alone, and other groups as group/name.
										aggregateOperationStatus.addSuccessInfo(CCECommandOperationStatus.CERT_REMOVED, (grp_name.equals("/") || grp_name.equals(""))?cProps.getFriendlyName(grp_name):grp_name + "/" + cProps.getFriendlyName(grp_name));

									}
									aGroupsItt.remove();

									// Only if the certificate was part of the
									// group
									aggregateOperationStatus.setStatus(CCECommandOperationStatus.GROUP_EVALUATED);
									if (!aggregateOperationStatus.containsSuccessStatusValue(CCECommandOperationStatus.GROUP_EVALUATED, aGroup))
										aggregateOperationStatus.addSuccessInfo(CCECommandOperationStatus.GROUP_EVALUATED, aGroup);

								}
							}
							// The remaining memberships are written back by clearing cProps and
							// re-adding each one before setProperties persists them.
							cProps.removeAllGroups();
							Iterator<String> aGroupsItt2 = aGroups.iterator();
							while (aGroupsItt2.hasNext())
							{
								cProps.addGroup(aGroupsItt2.next());
							}
							containerCertStore.setProperties(_cert, cProps);
							containerCertStore.getConfiguration().removeGroup(grp_name);
							logger.debug("Removed group "+grp_name);
							stepsDone++;
						}
					}

					// The group passed the existence check but holds no certificate, which gives
					// NO_GROUP_CERTIFICATE.
					if (!found)
					{
						aggregateOperationStatus.setStatus(CCECommandOperationStatus.NO_GROUP_CERTIFICATE);
						aggregateOperationStatus.addErrorInfo(CCECommandOperationStatus.NO_GROUP_CERTIFICATE, grp_name);
					}
				}
			}
		}
		catch (CertificateStoreException e)
		{
			logger.error("CertificateStoreException");
			aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_STORE_EXCEPTION);
		}

	}

	/**
	 * Returns the path itself plus the part before its first slash. Traced: a/b/c matches .+/.+,
	 * and replaceFirst cuts from the first slash to give a, which has no inner slash, so the
	 * result is [a/b/c, a]; a plain name gives just [name].
	 */
	private Vector<String> extractSubgroups(String str)
	{
		Vector<String> ret = new Vector<String>();
		ret.add(new String(str));

		// A leading slash is cut too: /a/b matches with /a before the second slash, and
		// replaceFirst removes everything from the first character, which yields the empty string.
		while (str.matches(".+/.+"))
		{
			str = str.replaceFirst("/.+$", "");
			ret.add(new String(str));
		}
		return ret;
	}

}
