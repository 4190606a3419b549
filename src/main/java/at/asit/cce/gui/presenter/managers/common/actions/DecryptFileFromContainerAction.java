package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesFromModelCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.DirectoryAndFileModelFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionConsolidator;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.StandardSelectionConsolidator;

import java.util.Vector;

/**
 * Decrypts the selected files and directories to a user-specific location through a published
 * command.
 */
public class DecryptFileFromContainerAction extends BasicAction {

    /**
     * Creates a new Action, which decrypts one or multiple files/directories to a user specific location.
     *
     * @param managerPresenter the related manager presenter
     * @param title            the description of the action
     */
    public DecryptFileFromContainerAction(IManagerPresenter managerPresenter, String title) {
        super(managerPresenter, title);

        this.image = ImageProvider.getInstance().getImage("decrypt_files"); //$NON-NLS-1$
        this.setMenuImage();
    }

    /**
     * Runs the action: The selected file(s)/directories are decrypted to a user specific location.
     */
    @Override
    public void run() {
        logger.debug("Action - Decrypt to...: Called");
        logger.debug("Action - Decrypt to...: Filtering selection");

        // Only directory and file models pass this filter; every other model type in the selection
        // is dropped before consolidation.
        ISelectionFilter selectionFilter = new DirectoryAndFileModelFilter();
        Vector<BasicModel> selectedObjects = this.managerPresenter.getSelectedObjects(selectionFilter);

        // Apply dependencies of the standard selection consolidator
        ISelectionConsolidator selectionConsolidator = new StandardSelectionConsolidator();
        // The command gets the consolidated list, not the raw selection, so the rules of
        // StandardSelectionConsolidator decide what is decrypted.
        Vector<BasicModel> consolidatedObjects = selectionConsolidator.consolidateSelection(selectedObjects);

        // Commands to decrypt files
        DecryptFilesFromModelCommand decryptFileCommand = new DecryptFilesFromModelCommand();
        decryptFileCommand.setRelevantObjects(consolidatedObjects);
        decryptFileCommand.setManagerPresenter(this.managerPresenter);
        decryptFileCommand.setShowGUI(true);

        // Published even when the list is empty, since nothing here checks the count.
        CommandEvent commandEvent = new CommandEvent();
        commandEvent.command = decryptFileCommand;
        EventBus.publishEvent(commandEvent);

        logger.debug("Action - Decrypt to...: Finished");
    }

}
