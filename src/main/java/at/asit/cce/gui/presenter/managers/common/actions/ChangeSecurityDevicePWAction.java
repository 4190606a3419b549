/*
 * Offers a menu action that changes the password of the selected writable security devices by
 * publishing a single ChangeSecurityDevicePWCommand on the EventBus. Unlike the lock, initialize
 * and key actions, it publishes no SecurityDeviceChangedEvent afterwards.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.ChangeSecurityDevicePWCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ReadAndWriteSecurityDeviceFilter;

import java.util.Vector;

public class ChangeSecurityDevicePWAction extends BasicAction {

    /**
     * Creates a new ChangeSecurityDevicePWAction.
     *
     * @param managerPresenter the related manager presenter
     */
    public ChangeSecurityDevicePWAction(IManagerPresenter managerPresenter, String title) {
        super(managerPresenter, title);

        // setMenuImage reads this field whenever the menu asks for image data, so it is assigned
        // first.
        this.image = ImageProvider.getInstance().getImage("change_pw");
        this.setMenuImage();
    }

    /**
     * Runs the action: The password of an security device is changed.
     */
    @Override
    public void run() {
        logger.debug("Action - Change Security Device PW...: Called");
        logger.debug("Action - Change Security Device PW...: Filtering selection");

        // Preselect relevant objects
        ISelectionFilter selectionFilter = new ReadAndWriteSecurityDeviceFilter();
        // The filtered selection is handed over unchanged, with no consolidation. An empty
        // selection still produces a published command with no relevant objects.
        Vector<BasicModel> selectedObjects = this.managerPresenter.getSelectedObjects(selectionFilter);

        ChangeSecurityDevicePWCommand changeSecurityDevicePWCommand = new ChangeSecurityDevicePWCommand();
        changeSecurityDevicePWCommand.setManagerPresenter(this.managerPresenter);
        changeSecurityDevicePWCommand.setRelevantObjects(selectedObjects);
        CommandEvent commandEvent = new CommandEvent();
        commandEvent.command = changeSecurityDevicePWCommand;

        // Publishing is the last step, after the presenter and the relevant objects have been set
        // on the command.
        EventBus.publishEvent(commandEvent);

        logger.debug("Action - Change Security Device PW...: Finished");
    }

}
