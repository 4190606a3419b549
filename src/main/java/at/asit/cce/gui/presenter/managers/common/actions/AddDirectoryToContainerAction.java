/*
 * Adds one directory picked by the user to decrypted encryption containers by publishing one
 * add-files command per target directory. The target comes from a preset directory, else the
 * directory or file selection, else the container's Content folder; a selected file stands for its
 * parent directory. Each command also carries the decrypted container found above its target
 * directory.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.AppController;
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
 * This class represents an add directory action.
 * If activated it provides a dialog for the user to select one directory,
 * which is added to a selected encryption container.
 *
 */
public class AddDirectoryToContainerAction extends BasicAction {
	/**
	 * The selected directory of this action.
	 */
	protected DirectoryModel selectedDirectory;
	
	/**
	 * Default constructor.
	 * @param managerPresenter The manager presenter associated with this action.
	 * @param title The title of the action.
	 */
	public AddDirectoryToContainerAction(IManagerPresenter managerPresenter, String title) {
		super(managerPresenter, title);
		image = ImageProvider.getInstance().getImage("add_folder"); //$NON-NLS-1$
		setMenuImage();
	}
	
	/**
	 * Sets the selected directory of this action.
	 * @param selectedDirectory The selected directory of this action.
	 */
	public void setSelectedDirectory(DirectoryModel selectedDirectory) {
		// Once set, this directory replaces the selection on every later run, since run never
		// clears it.
		this.selectedDirectory = selectedDirectory;
	}

	
	@Override
	public void run() {
		logger.debug("Action - Add directory: Called"); //$NON-NLS-1$
		File location = GUIUtils.getLocation(Messages.AddDirectoryToContainerAction_2, null,
				AppController.getInstance().getCurrentShell());

		// A null location ends the action before any target is resolved or any command published.
		if (location == null) {
			logger.debug("Action - Add directory: No directories selected - returning"); //$NON-NLS-1$
			return;
		}

		// The chosen directory itself is the only source entry.
		Vector<File> filesToBeAdded = new Vector<File>();
		filesToBeAdded.add(location);
		
		Vector<BasicModel> selectedObjects = new Vector<>();
		
		if(selectedDirectory!=null){
			selectedObjects.add(selectedDirectory);
		} else {
			ISelectionFilter selectionFilter = new DirectoryAndFileModelFilter();
			selectedObjects = managerPresenter.getSelectedObjects(selectionFilter);
		}
		
		// Without a preset or selected target, the fallback is the child named "Content" of the
		// root's first child.
		if (selectedObjects.size() == 0) {
			BasicModel rootModel = managerPresenter.getContentProvier().getContent();
			BasicModel contentModel = rootModel.getChildren().elementAt(0).
					getChildWithName("Content", DirectoryModel.class);//$NON-NLS-1$
			selectedObjects.add(contentModel);
		}
		
		// One command is published per target; selecting two files in the same folder, for
		// example, yields two commands for that one folder, each with the same source.
		for (BasicModel model : selectedObjects) {
			DirectoryModel directoryModel = null;
			// A file resolves to its parent; any other model must be a DirectoryModel for the cast
			// to succeed.
			if (model instanceof FileModel) {
				directoryModel = (DirectoryModel)model.getParent();
			} else {
				directoryModel = (DirectoryModel)model;
			}
			
			AddFilesToContainerCommand addFilesToContainerCommand = new AddFilesToContainerCommand();
			addFilesToContainerCommand.setManagerPresenter(managerPresenter);
			addFilesToContainerCommand.setBaseDirectoryModel(directoryModel);
			// The container is looked up as an ancestor of the target directory whose class is
			// exactly DecryptedContainerModel.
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
