/*
 * Runs a revocation check over the local store's certificates, one requested group at a time, and
 * reports each result under every friendly name the certificate has in a matching group. The group
 * names come from parameters and the child-group switch from getIncludeChildren(), both held by
 * the base class. super.commit() runs first, before any group is read. Results go both to the
 * console through CCECommand and into aggregateOperationStatus.
 */
package at.asit.cce.command.operation;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.GroupCertificateFilter;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationStatus;
import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;
import at.asit.cce.gui.language.Messages;

import iaik.x509.X509Certificate;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * For each group in parameters, checks the revocation status of every local-store certificate in
 * that group, and in its child groups when includeChildren is set. A group with no certificates
 * gets NO_GROUP_FOUND.
 */
public class CheckGroupCertificates extends CertificateStoreOperation implements ICertificateStoreOperation
{
	public CheckGroupCertificates(ROCertStore localCertStore, XMLDirectoryRWCertificateStore containerCertStore)
	{
		super(localCertStore, containerCertStore);
		logger = Logger.getLogger("CheckgroupCertificates");
	}

	@Override
	public void commit()
	{
		try
		{
			super.commit();
			
			for (String cGroup : parameters)
			{
				logger.debug("Evaluating certificates in group "+cGroup);
				// found turns true on the first certificate, so the group heading is printed once
				// and an empty group can be recognised after the loop.
				boolean found = false;
	    			
				for (X509Certificate cert : localCertStore.getCertificates(new GroupCertificateFilter(cGroup, getIncludeChildren())))
				{
					if (!found)
					{
						CCECommand.outputMessage(CCECommand.CCEOutputLevel.STANDARD, Messages.CertificateStore_2 + cGroup + " " + Messages.CertificateStore_3);
						found = true;
					}
					
					CertificateStoreProperties props = localCertStore.getCertificateProperties(cert).clone(); 
	
					// validate revocation information
					RevocationCheck rc = CCEConfig.CCEMAINCONFIG.getRevocationChecker();
					// validate runs before getRevocationInformation reads the status for the same
					// certificate; the checker itself comes from the main configuration.
					rc.validate(cert);
					CCERevocationStatus rcs = rc.getRevocationInformation(cert);
					
					HashSet<String> groupsWithEntry = new HashSet<String>();
					
					HashSet<String> aGroups = localCertStore.getCertificateProperties(cert).getAllGroups();
					
					for (Iterator<String> aGroupsItt = aGroups.iterator(); aGroupsItt.hasNext(); )
					{
						String aGroup = aGroupsItt.next();
						
						// Child groups count only with includeChildren.
						if ((getIncludeChildren() && GroupCertificateFilter.isGroupOrChild(aGroup, cGroup)) || aGroup.equals(cGroup))
						{
							groupsWithEntry.add(aGroup);
							
							String fn = props.getFriendlyName(aGroup);
							// A certificate in two matching groups, say g and g/sub with
							// includeChildren set, is checked and reported twice, once under each
							// group's friendly name.
							checkRevocationStatus(rcs, fn);
						}
					}
				}
				
				if (!found)
				{
					aggregateOperationStatus.setStatus(CCECommandOperationStatus.NO_GROUP_FOUND);
					aggregateOperationStatus.addErrorInfo(CCECommandOperationStatus.NO_GROUP_FOUND, cGroup);
					CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, Messages.CertificateStore_2 + cGroup + " " + "[" + Messages.CCECommandOperationStatus_3 + "]");					
				}
			}			
		}
		catch (CertificateStoreException e)
		{
			// A store error ends the whole run, so groups after the failing one are not evaluated
			// at all.
			logger.error("CertificateStoreException");
			CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, e.getMessage());
			aggregateOperationStatus.setStatus(CCECommandOperationStatus.CERT_STORE_EXCEPTION);
		}
	}
	
}
