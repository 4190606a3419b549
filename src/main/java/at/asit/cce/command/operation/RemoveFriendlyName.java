/*
 * Removes certificates from the container store by friendly name and group. The requests are read,
 * after parseParameters runs, from friendlyNamesList as maps from friendly name to group. A
 * matching certificate that belongs to a single group is deleted outright, and one in several
 * groups only loses the named group and keeps the rest. Outcomes are collected in
 * aggregateOperationStatus, and stepsDone counts each change.
 */
package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.FriendlyNameFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;

import iaik.x509.X509Certificate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class RemoveFriendlyName extends CertificateStoreOperation implements
		ICertificateStoreOperation
{
    
	public RemoveFriendlyName(ROCertStore localCertStore, XMLDirectoryRWCertificateStore containerCertStore)
	{
		super(localCertStore, containerCertStore);
		logger = Logger.getLogger("RemoveFriendlyName ");
	}
	
	@Override
	public void commit()
	{
		try
		{
			parseParameters();
			for (HashMap<String, String> hm : friendlyNamesList)
			{
				boolean found_match = false;
				Iterator<String> itt = hm.keySet().iterator();
				while (itt.hasNext())
				{
					String fn = itt.next();
					logger.debug("Evaluating certificate "+fn+", in group " + hm.get(fn));	
					
					for (X509Certificate _cert : containerCertStore.getCertificates(new FriendlyNameFilter(fn, hm.get(fn))))
					{
						CertificateStoreProperties cProps = containerCertStore.getCertificateProperties(_cert);
						
						// A certificate in only one group is deleted from the store entirely
						// rather than edited.
						if (cProps.getAllGroups().size() == 1)
						{
							found_match = true;
							logger.debug("Removed certificate with friendlyName: " + fn + " group: " + hm.get(fn));
							aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_REMOVED);
							// Reported as group/name, or as the bare name when the group is empty;
							// for example, group g and name n give g/n.
							aggregateOperationStatus.addSuccessInfo(CCECommandOperationStatus.CERT_REMOVED, ((hm.get(fn).equals("")) ? fn : hm.get(fn)+"/"+fn));
							containerCertStore.deleteCertificate(_cert);
							stepsDone++;
						}
						else
						{
							HashSet<String> aGroups = cProps.getAllGroups();
							Iterator<String> aGroupsItt = aGroups.iterator();
							while (aGroupsItt.hasNext())
							{
								String aGroup = aGroupsItt.next();
								// An empty group in the request matches the root, stored either as
								// "/" or as an empty string.
								if (hm.get(fn).equals(aGroup) || (hm.get(fn).equals("") && ((aGroup.equals("/") || (aGroup.equals("")))))) 
								{
									found_match = true;
									aGroupsItt.remove();
								}
							}
							// The groups that survived the filter are written back by clearing
							// cProps and re-adding each one, then persisted with setProperties.
							cProps.removeAllGroups();
							Iterator<String> aGroupsItt2 = aGroups.iterator();
							while (aGroupsItt2.hasNext())
							{
								cProps.addGroup(aGroupsItt2.next());
							}							
							containerCertStore.setProperties(_cert, cProps);
							stepsDone++;
							aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_REMOVED);
							aggregateOperationStatus.addSuccessInfo(CCECommandOperationStatus.CERT_REMOVED, ((hm.get(fn).equals("")) ? fn : hm.get(fn)+"/"+fn));
							logger.debug("Removed certificate " + fn + " from the group: " + hm.get(fn));
						}
					}
				}

				// If no certificate matched anywhere in this map, every name in it gets NO_FRIENDLY_NAME.
				if (!found_match)
				{
					Iterator<String> itt2 = hm.keySet().iterator();
					while (itt2.hasNext())
					{
						String info_str = itt2.next();
						aggregateOperationStatus.addErrorInfo(CCECommandOperationStatus.NO_FRIENDLY_NAME, info_str);
						aggregateOperationStatus.setStatus(CCECommandOperationStatus.NO_FRIENDLY_NAME);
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
}
