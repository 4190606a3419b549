/*
 * Picks container-view actions for the presenter's current selection. It draws on named groups
 * that defineActions creates empty and that subclasses fill. With nothing selected, it returns the
 * defaults plus the no-selection group for a content presenter or for a certificate-store
 * presenter. Otherwise each selected element picks one group by its model type and parent, and
 * addMultipleActions intersects these groups across the elements. The result lists the defaults
 * first, then a separator, then the intersection.
 */
package at.asit.cce.gui.presenter.managers.common.actionprovider.container;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.presenter.managers.common.actionprovider.common.SimpleActionProvider;
import at.asit.cce.gui.presenter.managers.common.actions.MenuSeperatorAction;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.AllSelectionFilter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerPresenter;
import at.asit.cce.gui.utils.CCEUtils;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

public class BasicContainerActionProvider extends SimpleActionProvider {
	/**
	 * Each field and the hashtable entry of the same name refer to the same vector, so an action
	 * added through either is seen by getActions.
	 */
	protected Vector<Action> defaultActions;
	protected Vector<Action> certificateGroupBackupActions;
	protected Vector<Action> certificateActions;
	protected Vector<Action> certificateGroupActions;
	protected Vector<Action> encryptionContainerContentFileActions;
	protected Vector<Action> encryptionContainerContentDirectoryActions;
	protected Vector<Action> encryptionContainerContentActions;
	protected Vector<Action> noSelectionActionsContent;
	protected Vector<Action> noSelectionActionsCertstore;

	@Override
	protected void defineActions() {
		defaultActions = new Vector<Action>();
		noSelectionActionsContent = new Vector<Action>();
		noSelectionActionsCertstore = new Vector<Action>();

		certificateGroupBackupActions = new Vector<Action>();
		certificateActions = new Vector<Action>();
		certificateGroupActions = new Vector<Action>();
		encryptionContainerContentFileActions = new Vector<Action>();
		encryptionContainerContentDirectoryActions = new Vector<Action>();
		encryptionContainerContentActions = new Vector<Action>();

		// Subclasses and getActions look groups up by these exact strings. A key not put here
		// makes the lookup return null.
		actions.put("EncryptionContainerContentActions",
				encryptionContainerContentActions);
		actions.put("EncryptionContainerContentDirectoryActions",
				encryptionContainerContentDirectoryActions);
		actions.put("EncryptionContainerContentFileActions",
				encryptionContainerContentFileActions);
		actions.put("CertificateGroupActions", certificateGroupActions);
		actions.put("CertificateActions", certificateActions);
		actions.put("CertificateGroupBackupActions",
				certificateGroupBackupActions);
		actions.put("DefaultActions", defaultActions);
		actions.put("NoSelectionActionsContent", noSelectionActionsContent);
		actions.put("NoSelectionActionsCertstore", noSelectionActionsCertstore);
	}

	@Override
	public Vector<Action> getActions(StructuredSelection selection) {
		Vector<Action> availableActions = new Vector<Action>();
		Vector<Action> returnActions = new Vector<Action>();

		// Defaults are copied into a new vector, so adding the separator and the selection actions
		// below never changes the stored group.
		returnActions.addAll(actions.get("DefaultActions"));

		Vector<BasicModel> selectedObjects = managerPresenter
				.getSelectedObjects(new AllSelectionFilter());

		if (selectedObjects.size() == 0) {
			// With an empty selection the presenter must be a ContainerPresenter, or this cast
			// throws ClassCastException.
			ContainerPresenter containerPresenter = (ContainerPresenter) managerPresenter;

			if (containerPresenter.isContentPresenter()) {
				returnActions.addAll(actions.get("NoSelectionActionsContent"));
			} else {
				returnActions.addAll(actions.get("NoSelectionActionsCertstore"));
			}

			return returnActions;
		}

		// Each element narrows the set to the actions it shares with the elements before it. An
		// element that matches no branch, or whose container cannot be modified, empties the set
		// and the result stays empty.
		boolean firstElement = true;
		for (BasicModel element : selectedObjects) {
			// The container is fetched for every element, but its canModify result matters only
			// inside the branch that matches the element's type.
			EncryptionContainer encryptionContainer = CCEUtils
					.getEncryptionContainer(element);
			boolean narrowed = false;

			if (element instanceof DirectoryModel || element instanceof FileModel) {
				if (encryptionContainer.canModify()) {
					if (element instanceof DirectoryModel) {
						DirectoryModel directoryModel = (DirectoryModel) element;

						// A directory nested in another directory uses the directory group. A
						// directory with any other parent uses the general content group, which in
						// both subclasses lacks Remove.
						if (directoryModel.getParent() instanceof DirectoryModel) {
							availableActions = addMultipleActions(
									availableActions,
									actions.get("EncryptionContainerContentDirectoryActions"),
									firstElement);
							narrowed = true;
						} else {
							availableActions = addMultipleActions(
									availableActions,
									actions.get("EncryptionContainerContentActions"),
									firstElement);
							narrowed = true;
						}
					} else {
						if (element instanceof FileModel) {
							if (encryptionContainer.canModify()) {
								availableActions = addMultipleActions(
										availableActions,
										actions.get("EncryptionContainerContentFileActions"),
										firstElement);
								narrowed = true;
							}
						}
					}
				}
			} else if (element instanceof CertificateStoreModel) {
				// A certificate-store element narrows the set only if it is also a
				// CertificateGroupModel. Any other store element clears the result.
				if (encryptionContainer.canModify()) {
					if (element instanceof CertificateGroupModel) {
						availableActions = addMultipleActions(availableActions,
								actions.get("CertificateGroupActions"),
								firstElement);
						narrowed = true;
					}
				}
			} else if (element instanceof CertificateModel) {
				// Certificate elements use the certificate group, which
				// FullContainerActionProvider and WizardEncryptContainerActionProvider leave
				// empty, so with those subclasses these elements yield no actions.
				if (encryptionContainer.canModify()) {
					availableActions = addMultipleActions(availableActions,
							actions.get("CertificateActions"), firstElement);
					narrowed = true;
				}
			}
			// Without this reset, an unsupported element would be ignored, and the actions shared
			// by the other elements would still be offered.
			if (!narrowed) {
				availableActions = new Vector<Action>();
				break;
			}
			// Cleared after the first supported element, so that each later element intersects
			// with the set instead of copying its group.
			firstElement = false;
		}

		// The separator goes in only when both parts are non-empty. Neither subclass fills
		// DefaultActions, so for them it is never added.
		if (availableActions.size() > 0 && returnActions.size() > 0) {
			returnActions.add(new MenuSeperatorAction());
		}
		returnActions.addAll(availableActions);

		return returnActions;
	}
}
