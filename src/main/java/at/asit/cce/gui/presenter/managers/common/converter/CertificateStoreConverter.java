/*
 * Builds a model tree for a read-only certificate store. First every group name is collected, both
 * from the certificates' properties and from the store configuration. Each slash-separated group
 * path is then turned into nested CertificateGroupModel nodes below a root node. The certificates
 * matched for each group are attached to the deepest node of that path. Expansion state comes from
 * the store configuration. Any store exception makes the whole conversion return null instead of a
 * partial tree.
 */
package at.asit.cce.gui.presenter.managers.common.converter;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.certstore.filters.GroupCertificateFilter;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStore;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.LdapCertificateStoreModel;
import at.asit.cce.util.Utils;

import iaik.x509.X509Certificate;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CertificateStoreConverter implements IModelConverter
{
  
  protected ROCertStore certStore;
  
  /**
   * When true, the root is a CertificateGroupModel named after the store. Otherwise it is a store
   * model, the LDAP-specific one for LdapROCertificateStore. Both roots take the configured
   * expansion state.
   */
  protected Boolean convertRootElementToGroup;
	
  protected Logger logger;
  
  public CertificateStoreConverter(ROCertStore certStore, boolean convertRootElementToGroup)
  {
    this.certStore = certStore;
    this.convertRootElementToGroup = convertRootElementToGroup;
    logger = Logger.getLogger(getClass().getName());
  }
	
  public BasicModel convertToModel()
  {
    Vector<CertificateStoreProperties> certificateVector = new Vector<CertificateStoreProperties>();
    HashSet<String> groups = new HashSet<String>();
    try
    {
      // The AllCertificateFilter fetches the properties of every certificate. Their group lists
      // are merged below.
      certificateVector = certStore.getCertificateProperties(new AllCertificateFilter());
    }
    catch (CertificateStoreException e1)
    {
      logger.error("Cannot convert cerstore to Model", e1);
      return null;
    }
    
    for (CertificateStoreProperties properties : certificateVector)
    {
      groups.addAll(properties.getAllGroups());
    }
    // Configured groups are added too, so a group with no certificates still appears. The HashSet
    // drops duplicate names.
    groups.addAll(certStore.getConfiguration().getAllGroups());
    
    
    CertificateStoreModel store = null;
    if (convertRootElementToGroup)
    {
      store = new CertificateGroupModel(certStore.getConfiguration().getFriendlyName());
      store.setExpanded(certStore.getConfiguration().getExpanded(), false);
    }
    else
    {
      if (certStore instanceof LdapROCertificateStore)
      {
        store = new LdapCertificateStoreModel(certStore.getConfiguration().getFriendlyName());
      }
      else
      {
        store = new CertificateStoreModel(certStore.getConfiguration().getFriendlyName());
      }
      store.setExpanded(certStore.getConfiguration().getExpanded(), false);
    }
    store.setCertificateStore(certStore);
    
    
    Iterator<String> groupIterator = groups.iterator();
    while(groupIterator.hasNext())
    {
      String rawGroup = groupIterator.next();
      
      // A raw group such as "A/B" is a path: it yields segment A, then B one level deeper.
      Vector<String> createGroups =
	Utils.convertStringToStringArray(rawGroup, "/");
	    	
      Enumeration<String> createGroupEnumeration = createGroups.elements();
      // Each segment reuses a child group of that name if one exists, or else creates it. For
      // example, with groups "A/B" and "A", whichever is handled first creates A and the other
      // finds it. So A appears once, with B below it.
      BasicModel checkGroup = store;
      while (createGroupEnumeration.hasMoreElements())
      {
	String group = createGroupEnumeration.nextElement();
	if (checkGroup.getChildWithName(group, CertificateGroupModel.class) != null)
	{
	  checkGroup = (CertificateGroupModel) checkGroup.getChildWithName(group, CertificateGroupModel.class);
	}
	else
	{
	  CertificateGroupModel newGroup = new CertificateGroupModel(group);
	  checkGroup.addChild(newGroup, false);
	  // Expansion is looked up by the new group's full name, which is read only after addChild has
	  // attached the group.
	  newGroup.setExpanded(certStore.getConfiguration().getExpanded(newGroup.getFullName()), false);
	  checkGroup = newGroup;					
	}
      }
      // The certificates matched by a filter on this raw group string are attached to checkGroup,
      // the deepest node the walk reached.
      GroupCertificateFilter groupFilter = new GroupCertificateFilter(rawGroup, false);
      Vector<X509Certificate> certitificates = new Vector<X509Certificate>();
      try
      {
	certitificates =
	  certStore.getCertificates(
				    groupFilter);			
      }
      catch (CertificateStoreException e)
      {
	logger.error("Cannot convert cerstore to Model", e);
	return null;
      }	
      for (X509Certificate certToAdd : certitificates)
      {
	CertificateModel certificate = new CertificateModel(certToAdd);
	try
	{
	  // The shown name is the friendly name stored for this particular group, so one certificate
	  // may carry different names in different groups.
	  certificate.setName(certStore.getCertificateProperties(certToAdd).getFriendlyName(rawGroup), false);
	}
	catch (CertificateStoreException e)
	{
	  logger.error("Cannot convert cerstore to Model", e);
	  return null;
	}
	((CertificateStoreModel)checkGroup).addChild(certificate, false);
      }
    }
    
    return store;	
  }
}
