/*
 * Group node inside a certificate store tree whose rename is pushed down into a writable store. A
 * rename finds every configured group path that starts, component by component, with this group's
 * path. It rewrites the matching component in the configuration and moves each affected
 * certificate's group membership and per-group friendly name to the new path. The store is then
 * committed once, and read-only stores are left untouched.
 */
package at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.filters.GroupCertificateFilter;
import at.asit.cce.util.Utils;

import iaik.x509.X509Certificate;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class CertificateGroupModel extends CertificateStoreModel {

	private static final long serialVersionUID = 2241358113106536422L;

	public CertificateGroupModel() {
		
	}
	
	public CertificateGroupModel(String name) {
		super(name);
		// Only the named constructor sets this flag; the no-argument one leaves the inherited
		// value.
		this.multipleObjectsWithSameName = false;
	}

	@Override
	protected void setNameOfUnderlyingObject(String newName) {
		ROCertStore roCertStore = ((CertificateStoreModel)getParentWithParentInstance(CertificateStoreModel.class, true)).getCertificateStore();
		if (roCertStore instanceof RWCertStore) {
			RWCertStore certStore = (RWCertStore) roCertStore;
			ICertificateStoreConfiguration configuration = certStore.getConfiguration();
			// Path components of this group, e.g. [A, B] for full name A/B; these form the prefix
			// every configured group is tested against.
			Vector<String> allGroups = Utils.convertStringToStringArray(getFullName(), "/");
			
			HashSet<String> groups = configuration.getAllGroups();
			Iterator<String> groupIterator = groups.iterator();
			while (groupIterator.hasNext()) {
				String groupString = groupIterator.next();
				Vector<String> checkGroups = Utils.convertStringToStringArray(groupString, "/");
				
				Enumeration<String> groupEnum = allGroups.elements();
				Enumeration<String> checkEnum = checkGroups.elements();
				
				boolean match = true;
				// A configured group matches when it has at least as many components as this group
				// and they agree position by position: renaming A/B matches A/B and A/B/X but not
				// A or A/D.
				while (groupEnum.hasMoreElements() && match) {
					if (checkEnum.hasMoreElements()) {
						String group = groupEnum.nextElement();
						String checkGroup = checkEnum.nextElement();
						if (!group.equals(checkGroup)) {
							match = false;
						}
					}
					else
					{
						match = false;
					}
				}
				if (match) {
					// we found the group (or one of its subgroups)
					String oldGroupName = Utils.convertStringArrayToString(checkGroups, "/");
					
					
					// change the name in the store
					// 1: change group-name in the configuration
					checkGroups.set(allGroups.size()-1, newName);
					configuration.removeGroup(groupString);
					String newGroupString = Utils.convertStringArrayToString(checkGroups, "/");
					configuration.addGroup(newGroupString);
					
					// 2: get all certificates of group
					GroupCertificateFilter groupFilter = new GroupCertificateFilter(oldGroupName,false);
					// If the lookup fails, the configuration change for this path is undone and
					// no certificates are moved for it.
					Vector<X509Certificate> certificates = new Vector<X509Certificate>();
					try {
						certificates = certStore.getCertificates(groupFilter);
					} catch (CertificateStoreException e) {
						logger.error("Cannot get certiticates from certstore:",e);
						configuration.removeGroup(newGroupString);
						configuration.addGroup(groupString);
						continue;
					}
					
					// 3: move group and friendly name of each certificate to the new group-name
					Enumeration<X509Certificate> certEnum = certificates.elements();
					while (certEnum.hasMoreElements()) {
						X509Certificate certificate = certEnum.nextElement();
						CertificateStoreProperties properties = null;
						try {
							properties = certStore.getCertificateProperties(certificate);
						} catch (CertificateStoreException e) {
							logger.error("Cannot get properties for certificate:",e);
							continue;
						}
						// The friendly name is read before removeFriendlyName; read after it, the
						// name would be gone before it is set under the new path.
						String friendlyName = properties.getFriendlyName(oldGroupName);
						properties.removeGroup(oldGroupName);
						properties.addGroup(newGroupString);
						properties.removeFriendlyName(oldGroupName);
						properties.setFriendlyName(friendlyName, newGroupString);
						
						try {
							certStore.setProperties(certificate, properties);
						} catch (CertificateStoreException e) {
							// A failed write is logged and the loop moves on to the next
							// certificate; the configuration change for this path stays in place.
							logger.error("Cannot set certificate properties",e);
						}
					}
				}
			}
			// setProperties writes only when the group holds certificates
			try {
				// One commit covers all group paths handled above; a failure here is only logged
				// and the method returns normally.
				certStore.commit();
			} catch (CertificateStoreException e) {
				logger.error("Cannot commit certificate store changes",e);
			}
		}
	}
}
