/*
 * Copies certificate and group models from the GUI tree into a writable certificate store, removes
 * them again, and handles file drops and drop targets for the manager views. addModel picks how
 * many leading group segments to strip and then hands off to addCertificate or the recursive
 * addCertificateGroup. Both of these rebuild each group path as baseGroup plus the model's
 * remaining path segments. Removal walks the same tree in the other direction: certificates first,
 * then subgroups, then the group's own configuration entry. Store failures in the add path are
 * thrown to the caller, while the remove path only logs them.
 */
package at.asit.cce.gui.utils;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.CertificateStoreProperties;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.util.Util;
import at.asit.cce.gui.presenter.managers.common.converter.FileAndDirectoryConverter;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreRootModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.recipientstore.RecipientContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerRootModel;
import at.asit.cce.gui.presenter.managers.common.model.filter.ExcludeCertStoreFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.ExcludeContentFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.IModelFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.KeepCertStoreByNameFilter;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.HardwareKeyModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerPresenter;
import at.asit.cce.util.Utils;

import iaik.cms.IssuerAndSerialNumber;
import iaik.x509.X509Certificate;

import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CertificateStoreUtils {

	public static Logger logger = Logger.getLogger(CertificateStoreUtils.class.getName());
	
	/**
	 * With makeRoot false nothing is stripped and full group paths are kept under baseGroup. A
	 * model that is neither a certificate nor a store is ignored.
	 */
	public static void addModel(RWCertStore rwCertStore, BasicModel model, String baseGroup, boolean makeRoot) throws CertificateStoreException {
		baseGroup = Util.checkBaseGroup(baseGroup, "/");
		
		if (model instanceof CertificateModel) {
			// Certificate
			CertificateModel certificate = (CertificateModel) model;
			int removeSize = 0;
			// A single certificate dropped with makeRoot loses its whole parent path. For a parent
			// "Store/A", removeSize is 2, so the certificate lands directly in baseGroup.
			if (makeRoot) {
				BasicModel parent = certificate.getParent();
				if (parent instanceof CertificateGroupModel) {
					CertificateGroupModel certificateGroup = (CertificateGroupModel) parent;
					String fullGroupName = certificateGroup.getFullName();
					Vector<String> fullGroupVector = Utils.convertStringToStringArray(fullGroupName, "/");
					removeSize = fullGroupVector.size();
					if (removeSize < 0) {
						removeSize = 0;
					}
				}
			}
			addCertificate(rwCertStore, certificate, baseGroup, removeSize);
			
		} else if (model instanceof CertificateStoreModel) {
			// Certificate Store
			CertificateStoreModel certificateGroup = (CertificateStoreModel) model;
			int removeSize = 0;
			// For a group, one segment fewer is stripped, so the group keeps its own name. For
			// "Store/A/B", removeSize is 2, and the children of "Store/A/B/C" become "B/C" under
			// baseGroup.
			if (makeRoot) {
				String fullGroupName = "";
				// A store that is not a group has no parent path, so only its own name is counted.
				if (!(certificateGroup instanceof CertificateGroupModel)) {
					fullGroupName = certificateGroup.getName();
				} else {
					fullGroupName = certificateGroup.getFullName();

				}
				Vector<String> fullGroups = Utils.convertStringToStringArray(fullGroupName, "/");
				removeSize = fullGroups.size()-1;
				if (removeSize < 0) {
					removeSize = 0;
				}
			}
			
			addCertificateGroup(rwCertStore, certificateGroup, baseGroup, removeSize);
		}
		
	}
	
	/**
	 * Changes are staged in the store here but not committed. removeSize must not exceed the
	 * number of segments in the parent's full name, or removeElementAt(0) throws.
	 */
	public static void addCertificate(RWCertStore rwCertStore, CertificateModel certificate, String baseGroup, int removeSize) throws CertificateStoreException {
		X509Certificate x509Certificate = certificate.getX509Certificate();
		
		ICertificateStoreConfiguration rwCertStoreConfiguration = rwCertStore.getConfiguration();
		
		CertificateStoreProperties rwProperties = null;
		// Reusing the existing properties of a certificate that is already a member keeps its
		// other groups, so the new group is added to them rather than replacing them.
		if (rwCertStore.isMember(x509Certificate)) {
			rwProperties = rwCertStore.getCertificateProperties(x509Certificate);
		} else {
			rwProperties = new StandardCertificateStoreProperties();
		}
		
		rwProperties.setCertificateHash(iaik.utils.Util.toString(x509Certificate.getFingerprintSHA(), ""));
		rwProperties.setCertificateIssuerAndSerial(new IssuerAndSerialNumber(x509Certificate));
		
		/*
		 * The group has to be added to the config for the certificates beneath
		 * the certificate store model
		 */
		if ((certificate instanceof HardwareKeyModel) || (certificate.getParent() instanceof RecipientContainerModel)) {
			if ("".equals(baseGroup)) {
				baseGroup = "/";
			}
			
			rwProperties.addGroup(baseGroup);
			rwProperties.setFriendlyName(certificate.getName(), baseGroup);
			
		} else {
			// In all other cases the parent must be a CertificateStoreModel, or this cast throws.
			CertificateStoreModel parent = (CertificateStoreModel) certificate.getParent();
			
			// CertStore/Folder -> /Folder
			String removeGroup = "";
			Vector<String> removeGroupVector = Utils.convertStringToStringArray(parent.getFullName(), "/");
			// Example: parent "Store/Folder", removeSize 1 and baseGroup "Target" give
			// "Target/Folder". The same parent with an empty baseGroup gives "Folder".
			for (int i=0; i< removeSize; i++) {
				removeGroupVector.removeElementAt(0);
			}
			removeGroup = Utils.convertStringArrayToString(removeGroupVector, "/");
			
			String newGroup = baseGroup;
			if (removeGroup.length() > 0) {
				if (baseGroup.length() > 0 ) {
					newGroup=  baseGroup+"/"+removeGroup;
				} else {
					newGroup = removeGroup;
				}
			} 
			Vector<String> newGroupVector = Utils.convertStringToStringArray(newGroup, "/");
			// When both parts are empty the group falls back to "/", so the certificate always has
			// a group.
			if (newGroupVector.size() == 0) {
				newGroupVector.add("/");
				newGroup = Utils.convertStringArrayToString(newGroupVector, "/");
			}
			
			rwProperties.addGroup(newGroup);
			rwProperties.setFriendlyName(certificate.getName(), newGroup);
			rwCertStoreConfiguration.addGroup(newGroup);
			rwCertStoreConfiguration.setExpanded(newGroup, parent.getExpanded());
		}
		rwCertStore.addCertificate(x509Certificate, rwProperties);
	}
	
	
	
	/**
	 * Recurses depth first, handling direct certificates before subgroups, with the same baseGroup
	 * and removeSize at every level.
	 */
	public static void addCertificateGroup(RWCertStore rwCertStore, CertificateStoreModel certificateGroup, String baseGroup, int removeSize) throws CertificateStoreException {
		Vector<BasicModel> certificates = certificateGroup.getChildren(CertificateModel.class);
		// A group with no certificates would otherwise leave no trace in the store, so its path is
		// registered in the configuration and committed right away.
		if (certificates.size() == 0) {
			String oldGroup = certificateGroup.getFullName();
			Vector<String> oldGroupVector = Utils.convertStringToStringArray(oldGroup, "/");
			for (int i=0; i < removeSize; i++) {
				oldGroupVector.removeElementAt(0);
			}
			
			String newGroup = Utils.convertStringArrayToString(oldGroupVector, "/");
			
			ICertificateStoreConfiguration configuration = rwCertStore.getConfiguration();
			// An empty baseGroup is not prefixed, so the path does not start with a stray "/".
			if (baseGroup.equals("")) {
				configuration.addGroup(newGroup);
				configuration.setExpanded(newGroup, certificateGroup.getExpanded());
			} else {
				configuration.addGroup(baseGroup + "/" + newGroup);
				configuration.setExpanded(baseGroup + "/" + newGroup, certificateGroup.getExpanded());
			}
			rwCertStore.commit();
		}
		
		for (BasicModel basicCertificateModel : certificates) {
			CertificateModel certificate = (CertificateModel) basicCertificateModel;
			addCertificate(rwCertStore, certificate, baseGroup, removeSize);
		}
		
		Vector<BasicModel> groups = certificateGroup.getChildren(CertificateGroupModel.class);
		for (BasicModel basicGroupModel : groups) {
			CertificateGroupModel addCertificateGroup = (CertificateGroupModel) basicGroupModel;
			addCertificateGroup(rwCertStore, addCertificateGroup, baseGroup, removeSize);
		}
	}	
	/**
	 * Only child groups are walked, with nothing stripped, so each keeps its full name under
	 * baseGroup. Certificates sitting directly under the store model are not visited here.
	 */
	public static void addCertificateStore(RWCertStore rwCertStore, CertificateStoreModel certificateStore, String baseGroup) throws CertificateStoreException {
		Vector<BasicModel> groups = certificateStore.getChildren(CertificateGroupModel.class);
		for (BasicModel basicModel : groups) {
			CertificateGroupModel addCertificateGroup = (CertificateGroupModel) basicModel;
			addCertificateGroup(rwCertStore, addCertificateGroup, baseGroup, 0);
		}
	}
	/**
	 * The group's own entry is removed only after all of its contents. Nothing is committed here.
	 */
	public static void removeGroup(RWCertStore rwCertStore, CertificateGroupModel groupModel) {
		Vector<BasicModel> childrenGroups = groupModel.getChildren(CertificateGroupModel.class);
		Vector<BasicModel> childrenCertificates = groupModel.getChildren(CertificateModel.class);
		
		for (BasicModel basicModel : childrenCertificates) {
			CertificateModel certificateModel = (CertificateModel) basicModel;
			removeCertificate(rwCertStore, certificateModel);
		}
		for (BasicModel basicModel : childrenGroups) {
			CertificateGroupModel certificateGroupModel = (CertificateGroupModel) basicModel;
			removeGroup(rwCertStore, certificateGroupModel);
		}
		
		rwCertStore.getConfiguration().removeGroup(groupModel.getFullName());
	}
	
	public static void removeCertificate(RWCertStore rwCertStore, CertificateModel certificateModel) {
		X509Certificate x509Certificate = certificateModel.getX509Certificate();
		
		CertificateStoreProperties properties = null;
		try {
			properties = rwCertStore.getCertificateProperties(x509Certificate);
		} catch (CertificateStoreException e1) {
			logger.error("Cannot get propoerties for certificate: " + x509Certificate.toString() + " from certstore: " + rwCertStore.getConfiguration().getFriendlyName());
			logger.error("Cannot remove Certificate " + x509Certificate.toString() + " from Certstore: " + rwCertStore.getConfiguration().getFriendlyName());
			e1.printStackTrace();
			return;
		}
		// The certificate's membership is identified by its parent's full name, so only that one
		// group and its friendly name are dropped.
		String group = ((CertificateStoreModel) certificateModel.getParent()).getFullName();
		
		properties.removeGroup(group);
		properties.removeFriendlyName(group);
		
		// The certificate is deleted only when it belongs to no group at all. Otherwise the
		// reduced properties are written back so that it stays in its other groups.
		if (properties.getAllGroups().size() == 0) {
			try {
				rwCertStore.deleteCertificate(x509Certificate);
			} catch (CertificateStoreException e) {
				logger.error("Cannot remove Certificate " + x509Certificate.toString() + " from Certstore: " + rwCertStore.getConfiguration().getFriendlyName());
			}
		} else {
			try {
				rwCertStore.setProperties(x509Certificate, properties);
			} catch (CertificateStoreException e) {
				logger.error("Cannot remove Certificate " + x509Certificate.toString() + " from Certstore: " + rwCertStore.getConfiguration().getFriendlyName());
			}
		}
	}

	/**
	 * Returns false if data is not a String[] of paths. It also returns false as soon as one
	 * insert fails; files added before that stay in the tree, and the container is not marked
	 * changed.
	 */
	public static boolean handleFiles(BasicModel target, Object data, IManagerPresenter managerPresenter){
		DirectoryModel targetDir = (DirectoryModel) target;
		if (!(data instanceof String[])) {
			return false;
		}

		String[] files = (String[]) data;
		for (int i = 0; i < files.length; i++) {
			File fileToBeAdded = new File(files[i]);
			IModelConverter fileOrDirectoryConverter = new FileAndDirectoryConverter(
					fileToBeAdded);
			BasicModel fileOrDirectory = fileOrDirectoryConverter
					.convertToModel();
			boolean inserted = targetDir.addChild(fileOrDirectory, true);
			if (!inserted) {
				return false;
			}

			// The target is expanded and refreshed after each file, so the view follows every
			// insert.
			managerPresenter.setExpandedState(target, true, true, false);
			managerPresenter.refresh(target);
		}
		// Only a drop inside a decrypted container marks it changed. In that case the presenter
		// must be a ContainerPresenter, or the cast throws.
		DecryptedContainerModel encryptionContainerModel = (DecryptedContainerModel) targetDir
				.getParentWithExactInstance(DecryptedContainerModel.class, true);
		if (encryptionContainerModel != null) {
			encryptionContainerModel.setChanged(true);
			((ContainerPresenter) managerPresenter).enableDeleteFilesButton(true);
		}
		return true;
	}

	/**
	 * Returns null when the filters do not select exactly one area, or when the root is neither
	 * kind of model.
	 */
	public static BasicModel determineTarget(
			IManagerPresenter managerPresenter) {
		BasicModel target = null;
		BasicModel rootModel = managerPresenter.getContentProvier().getContent();

		if (rootModel instanceof EncryptionContainerRootModel) {
			EncryptionContainerRootModel encryptionContainerRootModel = (EncryptionContainerRootModel) rootModel;

			// check which model is currently filtered
			HashSet<IModelFilter> modelFilters = managerPresenter
					.getContentProvier().getModelFilters();
			boolean contentTarget = false;
			boolean certStoreTarget = false;
			for (IModelFilter modelFilter : modelFilters) {
				if (modelFilter instanceof ExcludeCertStoreFilter) {
					contentTarget = true;
				}
				if (modelFilter instanceof ExcludeContentFilter) {
					certStoreTarget = true;
				}
			}
			// Exactly one of the two exclusion filters must be set. Both or neither leave the
			// target null. Both lookups use the first child of the root.
			if (contentTarget && !certStoreTarget) {
				target = encryptionContainerRootModel.getChildren().elementAt(0)
						.getChildWithName("Content", DirectoryModel.class);
			}
			if (certStoreTarget && !contentTarget) {
				target = encryptionContainerRootModel.getChildren().elementAt(0)
						.getChildWithName("Memory certificate store",
								CertificateStoreModel.class);
			}
		} else if (rootModel instanceof CertificateStoreRootModel) {
			CertificateStoreRootModel certificateStoreRootModel = (CertificateStoreRootModel) rootModel;

			// check which model is currently filtered
			HashSet<IModelFilter> modelFilters = managerPresenter
					.getContentProvier().getModelFilters();
			// Each KeepCertStoreByNameFilter overwrites the target. With more than one, the result
			// depends on HashSet iteration order.
			for (IModelFilter modelFilter : modelFilters) {
				if (modelFilter instanceof KeepCertStoreByNameFilter) {
					KeepCertStoreByNameFilter keepCertStoreFilter = (KeepCertStoreByNameFilter) modelFilter;
					String selectedStore = keepCertStoreFilter.getName();
					target = certificateStoreRootModel.getChildWithName(
							selectedStore, CertificateStoreModel.class);
				}
			}
		}
		return target;
	}
}
