/*
 * Builds the context-menu actions for a certificate tree from whatever objects are selected in it.
 * defineActions creates one empty action list per kind of node and store and registers each under
 * a string key in the inherited actions map; subclasses call it first and then fill the lists.
 * getActions then reads those lists back by key. For each selected object it picks one list, based
 * on the model type and the store class behind it, and joins them through addMultipleActions. The
 * common DefaultActions list comes first, then a separator, then the selection-specific actions.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.certificatestore;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStore;
import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.presenter.managers.common.actionprovider.common.SimpleActionProvider;
import at.asit.cce.gui.presenter.managers.common.actions.MenuSeperatorAction;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.AllSelectionFilter;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Basic actions for all type of certificate management view
 */
public class BasicCertificateActionProvider extends SimpleActionProvider
{
	// the actions hashmap will be filled
	// with this data structure.
	// all other actions are specializations of those

	protected Vector<Action> certificateStoreROActions;
	/**
	 * Each list is registered in the actions map under a fixed key in defineActions. Lookups in
	 * getActions use those same keys, so renaming a key on one side only would make the lookup
	 * return null.
	 */
	protected Vector<Action> certificateStoreRWActions;
	protected Vector<Action> certificateGroupROActions;
	protected Vector<Action> certificateGroupRWActions;
	protected Vector<Action> certificateGroupRWBackupDefaultActions;
	protected Vector<Action> certificateROActions;
	protected Vector<Action> certificateRWActions;
	protected Vector<Action> defaultActions;
	protected Vector<Action> noSelectionActions;

	protected Vector<Action> certIsInTrustStoreActions;
	protected Vector<Action> certIsNotInTrustStoreActions;

	protected Vector<Action> pkiStoreActions;
	protected Vector<Action> pkiStoreGroupActions;

	/**
	 * Defines basic (common ) actions which
	 * are used in all certificate action providers
	 */
	@Override
	protected void defineActions()
	{
		certificateStoreROActions = new Vector<Action>();
		certificateStoreRWActions = new Vector<Action>();
		certificateGroupROActions = new Vector<Action>();
		certificateGroupRWActions = new Vector<Action>();
		certificateGroupRWBackupDefaultActions = new Vector<Action>();
		certificateROActions = new Vector<Action>();
		certificateRWActions = new Vector<Action>();
		defaultActions = new Vector<Action>();
		noSelectionActions = new Vector<Action>();

		certIsInTrustStoreActions = new Vector<Action>();
		certIsNotInTrustStoreActions = new Vector<Action>();

		pkiStoreActions = new Vector<Action>();
		pkiStoreGroupActions = new Vector<Action>();

		// The map holds these same Vector objects, so actions that subclasses add to the fields
		// after super.defineActions() are seen through the map lookups.
		actions.put("CertificateStoreRO", certificateStoreROActions); //$NON-NLS-1$
		actions.put("CertificateGroupRO", certificateGroupROActions); //$NON-NLS-1$
		actions.put("CertificateRO", certificateROActions); //$NON-NLS-1$
		actions.put("CertificateStoreRW", certificateStoreRWActions); //$NON-NLS-1$
		actions.put("CertificateGroupRW", certificateGroupRWActions); //$NON-NLS-1$
		actions.put("CertificateRW", certificateRWActions); //$NON-NLS-1$
		actions.put("CertificateGroupRWBackupDefault", //$NON-NLS-1$
				certificateGroupRWBackupDefaultActions);
		actions.put("DefaultActions", defaultActions); //$NON-NLS-1$

		actions.put("NoSelectionActions", noSelectionActions); //$NON-NLS-1$

		actions.put("CertIsInTrustStoreActions", certIsInTrustStoreActions); //$NON-NLS-1$
		actions.put("CertIsNotInTrustStoreActions", certIsNotInTrustStoreActions); //$NON-NLS-1$

		actions.put("PKIStoreActions", pkiStoreActions); //$NON-NLS-1$
		actions.put("PKIStoreGroupActions", pkiStoreGroupActions); //$NON-NLS-1$

	}

	/**
	 * Returns the action for the selection
	 *
	 * @param selection
	 *            the selection
	 * @return the array of actions
	 */
	@Override
	public Vector<Action> getActions(StructuredSelection selection)
	{
		// availableActions gathers the selection-specific actions; returnActions starts with the
		// common ones and gets availableActions appended at the end.
		Vector<Action> availableActions = new Vector<Action>();
		Vector<Action> returnActions = new Vector<Action>();
		// get all object which are selected in the tree but
		// do not consider the selection of the tree
		Vector<BasicModel> selectedObjects = managerPresenter
				.getSelectedObjects(new AllSelectionFilter());

		// if no object is selected, return
		// basic group, import, export actions
		if (selectedObjects.size() == 0)
		{
			// With nothing selected, the root's children decide the result. No children gives
			// NoSelectionActions. If the first child is a group or certificate, it also gives
			// NoSelectionActions. Otherwise, for example when the root lists stores, the list
			// comes back empty.
			Object[] children = managerPresenter.getContentProvier()
					.getChildren(managerPresenter.getRootModel());

			// If there are no Certificate Stores, show standard actions
			if (children.length == 0)
			{
				returnActions.addAll(actions.get("NoSelectionActions")); //$NON-NLS-1$
			}
			else
			{
				// show those actions only if we are not in the top most
				// group (as nodes can only be created in a store or the certificate
				// store will be created by default
				if (children[0] instanceof CertificateGroupModel
						|| children[0] instanceof CertificateModel)
				{
					returnActions.addAll(actions.get("NoSelectionActions")); //$NON-NLS-1$
				}
			}
			return returnActions;
		}

		// DefaultActions is added once, whatever the number of selected objects.
		returnActions.addAll(actions.get("DefaultActions")); //$NON-NLS-1$

		// Only the first selected object is passed with firstElement true. The flag is cleared
		// after every element, so for later elements addMultipleActions is called with false.
		boolean firstElement = true;

		for (BasicModel element : selectedObjects)
		{
			if (element instanceof CertificateStoreModel)
			{

				// This test sits inside the store branch, so a group model is handled here only if
				// it also passes the CertificateStoreModel test above.
				if (element instanceof CertificateGroupModel)
				{
					CertificateGroupModel certificateGroupModel = (CertificateGroupModel) element;
					ROCertStore store = certificateGroupModel
							.getCertificateStore();
					// The LDAP test is only reached for stores that also implement RWCertStore,
					// and such stores get the read-only store actions.
					if (store instanceof RWCertStore)
					{
						if (store instanceof PKICertStore)
						{
							availableActions = addMultipleActions(
									availableActions,
									actions.get("PKIStoreGroupActions"), //$NON-NLS-1$
									firstElement);
						}
						else if (store instanceof LdapROCertificateStore)
						{
							availableActions = addMultipleActions(
									availableActions,
									actions.get("CertificateStoreRO"), //$NON-NLS-1$
									firstElement);
						}
						else if ("default".equals(certificateGroupModel //$NON-NLS-1$
								.getFullName())
								&& !(certificateGroupModel.getParent() instanceof CertificateGroupModel))
						{
							availableActions = addMultipleActions(
									availableActions,
									actions.get("CertificateGroupRWBackupDefault"), //$NON-NLS-1$
									firstElement);
						}
						else
						{
							availableActions = addMultipleActions(
									availableActions,
									actions.get("CertificateGroupRW"), //$NON-NLS-1$
									firstElement);
						}
					}
					else
					{
						availableActions = addMultipleActions(
								availableActions,
								actions.get("CertificateGroupRO"), firstElement); //$NON-NLS-1$
					}
				}
				else
				{
					ROCertStore store = ((CertificateStoreModel) element)
							.getCertificateStore();
					if (store instanceof RWCertStore)
					{
						if (store instanceof LdapROCertificateStore)
						{
							availableActions = addMultipleActions(
									availableActions,
									actions.get("CertificateStoreRO"), //$NON-NLS-1$
									firstElement);
						}
						else if (store instanceof PKICertStore)
						{
							availableActions = addMultipleActions(
									availableActions,
									actions.get("PKIStoreActions"), //$NON-NLS-1$
									firstElement);
						}
						else
						{
							availableActions = addMultipleActions(
									availableActions,
									actions.get("CertificateStoreRW"), //$NON-NLS-1$
									firstElement);
						}
					}
					else
					{
						availableActions = addMultipleActions(
								availableActions,
								actions.get("CertificateStoreRO"), //$NON-NLS-1$
								firstElement);
					}
				}
			}
			else if (element instanceof CertificateModel)
			{
				// The certificate's owning store model is searched upward. If none is found, store
				// stays null, so every instanceof test fails and the certificate gets
				// CertificateRO.
				CertificateStoreModel certificateStoreModel = (CertificateStoreModel) element.getParentWithParentInstance(
						CertificateStoreModel.class, false);
				ROCertStore store = null;
				if (certificateStoreModel != null)
				{
					store = certificateStoreModel.getCertificateStore();
				}

				if (store instanceof RWCertStore)
				{
					if (store instanceof LdapROCertificateStore)
					{
						availableActions = addMultipleActions(availableActions,
								actions.get("CertificateRO"), firstElement); //$NON-NLS-1$
					}
					else
					{
						availableActions = addMultipleActions(availableActions,
								actions.get("CertificateRW"), firstElement); //$NON-NLS-1$
					}
				}
				else
				{
					availableActions = addMultipleActions(availableActions,
							actions.get("CertificateRO"), firstElement); //$NON-NLS-1$
				}

				// if only one certificate is selected, we might
				// show set trust options
				if (selectedObjects.size() == 1 && !(store instanceof PKICertStore) && !(store instanceof LdapROCertificateStore))
				{
					CertificateModel certificateModel = (CertificateModel) element;
					try
					{
						if (CCEConfig.CCEMAINCONFIG.getPkiCertStore().isMember(
								certificateModel.getX509Certificate()))
						{
							availableActions.addAll(addMultipleActions(
									availableActions,
									actions.get("CertIsInTrustStoreActions"), //$NON-NLS-1$
									true));
						}
						else
						{
							availableActions.addAll(addMultipleActions(
									availableActions,
									actions.get("CertIsNotInTrustStoreActions"), //$NON-NLS-1$
									true));
						}
					}
					catch (CertificateStoreException e)
					{
						// If the membership check throws, the error is logged and no trust action
						// is added. The actions already gathered are still returned.
						logger.error("error when getting information from PKI certstore", e); //$NON-NLS-1$
					}
				}
			}
			firstElement = false;
		}

		// if common and special actions are available, add a seperator
		if (availableActions.size() > 0 && returnActions.size() > 0)
		{
			returnActions.add(new MenuSeperatorAction());
		}

		returnActions.addAll(availableActions);
		return (returnActions);
	}

}
