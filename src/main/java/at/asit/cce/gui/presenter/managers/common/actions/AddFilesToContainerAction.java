package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.AddFilesToContainerCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.DirectoryAndFileModelFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.util.Vector;

/**
 * This class represents an add files action.
 * If activated it provides a dialog for the user to select multiple files,
 * which are added to a selected encryption container.
 *
 */
public class AddFilesToContainerAction extends BasicAction {
	/**
	 * The selected directory of this action.
	 */
	protected DirectoryModel selectedDirectory;
	
	/**
	 * Default constructor.
	 * @param managerPresenter The manager presenter associated with this action.
	 * @param title The title of the action.
	 */
	public AddFilesToContainerAction(IManagerPresenter managerPresenter, String title) {
		super(managerPresenter, title);
		image = ImageProvider.getInstance().getImage("add_files"); //$NON-NLS-1$
		setMenuImage();
	}
	
	/**
	 * Sets the selected directory of this action.
	 * @param selectedDirectory The selected directory of this action.
	 */
	public void setSelectedDirectory(DirectoryModel selectedDirectory) {
		this.selectedDirectory = selectedDirectory;
	}

	
	@Override
	public void run() {
		logger.debug("Action - Add files: Called"); //$NON-NLS-1$
		Vector<File> filesToBeAdded = GUIUtils.openFiles(new String[] { "*.*" },  //$NON-NLS-1$
				new String[] { Messages.AddFilesToContainerAction_0 }, null, null, true);

		// A null result and an empty list both end the action with nothing published.
		if (filesToBeAdded == null) {
			logger.debug("Action - Add files: No files selected - returning"); //$NON-NLS-1$
			return;
		}
		
		if (filesToBeAdded.size()==0) {
			logger.debug("Action - Add files: No files selected - returning"); //$NON-NLS-1$
			return;
		}
		
		Vector<BasicModel> selectedObjects = new Vector<>();
		// A directory set through setSelectedDirectory overrides the current selection.
		if (selectedDirectory!=null) {
			selectedObjects.add(selectedDirectory);
		} else {
			ISelectionFilter selectionFilter = new DirectoryAndFileModelFilter();
			// Without a presenter the target list stays empty and falls through to the default
			// below.
			if (managerPresenter != null) {
				selectedObjects = managerPresenter.getSelectedObjects(selectionFilter);
			}
		}
		
		// With no target, the "Content" directory under the root's first child is used. elementAt
		// throws if the root has no children.
		if (selectedObjects.size() == 0) {
			BasicModel rootModel = managerPresenter.getContentProvier().getContent();
			BasicModel contentModel = rootModel.getChildren().elementAt(0).
					getChildWithName("Content", DirectoryModel.class);//$NON-NLS-1$
			selectedObjects.add(contentModel);
		}
		
		for (BasicModel model : selectedObjects) {
			logger.debug("Basic model iterated"); //$NON-NLS-1$
			DirectoryModel directoryModel = null;
			// A selected file stands for its parent, which must be a DirectoryModel for the cast
			// to hold.
			if (model instanceof FileModel) {
				directoryModel = (DirectoryModel)model.getParent();
			} else {
				directoryModel = (DirectoryModel)model;
			}
			
			// One command is published per target, all sharing the same list of chosen files.
			AddFilesToContainerCommand addFilesToContainerCommand = new AddFilesToContainerCommand();
			addFilesToContainerCommand.setManagerPresenter(managerPresenter);
			addFilesToContainerCommand.setBaseDirectoryModel(directoryModel);
			// The container is taken from the target directory's ancestors.
			addFilesToContainerCommand.setEncryptionContainerModel((DecryptedContainerModel)directoryModel.
					getParentWithExactInstance(DecryptedContainerModel.class,true));
			addFilesToContainerCommand.setSources(filesToBeAdded);
			
			CommandEvent commandEvent = new CommandEvent();
			commandEvent.command=addFilesToContainerCommand;
			EventBus.publishEvent(commandEvent);
		}
		logger.debug("Action - Add files: Finished"); //$NON-NLS-1$
	}
}
