/*
 * Offers a menu action that opens or edits one file from the manager's tree. Running it takes the
 * whole selection without filtering and looks only at the first object. If that object is a
 * FileModel, it publishes an OpenEditFileCommand for it on the EventBus.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.OpenEditFileCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.AllSelectionFilter;

import java.util.Vector;

/**
 * Encapsulates an action to open/edit a single file.
 */
public class OpenEditFileAction extends BasicAction {

    /**
     * Creates a new OpenEditFileAction
     *
     * @param managerPresenter the related manager presenter
     * @param title            the description of the action
     */
    public OpenEditFileAction(IManagerPresenter managerPresenter, String title) {
        super(managerPresenter, title);

        this.image = ImageProvider.getInstance().getImage("edit"); //$NON-NLS-1$
        this.setMenuImage();
    }

    /**
     * Runs the action: The first selected file is opened/edited.
     */
    @Override
    public void run() {
        logger.debug("Action - Open/Edit File Action...: Called"); //$NON-NLS-1$

        // AllSelectionFilter is used, so directories or devices may come first in the list; the
        // FileModel check below decides what happens.
        Vector<BasicModel> selectedObjects = this.managerPresenter.getSelectedObjects(new AllSelectionFilter());
        // An empty selection ends the run before the finish message is logged.
        if (selectedObjects.size() == 0) {
            return;
        }

        // Any further selected objects are ignored: selecting two files opens only the first.
        BasicModel selectedObject = selectedObjects.elementAt(0);
        if (selectedObject instanceof FileModel) {
            OpenEditFileCommand openEditFileCommand = new OpenEditFileCommand();
            openEditFileCommand.setManagerPresenter(this.managerPresenter);

            // A fresh one-element list is built, so the command never sees the rest of the
            // selection.
            Vector<BasicModel> relevantObjects = new Vector<>();
            relevantObjects.add(selectedObject);

            openEditFileCommand.setRelevantObjects(relevantObjects);

            CommandEvent commandEvent = new CommandEvent();
            commandEvent.command = openEditFileCommand;
            EventBus.publishEvent(commandEvent);
        }

        logger.debug("Action - Open/Edit File Action...: Finished"); //$NON-NLS-1$
    }

}
