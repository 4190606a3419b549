/*
 * Offers a menu action that initializes the selected writable security devices. It publishes one
 * InitializeSecurityDeviceCommand carrying the filtered selection on the EventBus. It then
 * publishes a SecurityDeviceChangedEvent for the device found for each selected object.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.InitializeSecurityDeviceCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ReadAndWriteSecurityDeviceFilter;

import java.util.Vector;

public class InitializeRWSecurityDeviceAction extends BasicAction {

    /**
     * Creates a new InitializeRWSecurityDeviceAction.
     *
     * @param managerPresenter the related manager presenter
     */
    public InitializeRWSecurityDeviceAction(IManagerPresenter managerPresenter, String title) {
        super(managerPresenter, title);

        // The image is assigned before setMenuImage because the descriptor it installs reads the
        // image data from this field.
        this.image = ImageProvider.getInstance().getImage("init_security_device");
        this.setMenuImage();
    }

    /**
     * Runs the action.
     */
    @Override
    public void run() {
        logger.debug("Action - Intialize RW Security Device...: Called");
        logger.debug("Action - Intialize RW Security Device...: Filtering selection");

        // Preselect relevant objects
        ISelectionFilter selectionFilter = new ReadAndWriteSecurityDeviceFilter();
        // An empty selection is not rejected here: the command is still published with no relevant
        // objects, and the event loop below does nothing.
        Vector<BasicModel> selectedObjects = this.managerPresenter.getSelectedObjects(selectionFilter);

        InitializeSecurityDeviceCommand initializeSecurityDeviceCommand = new InitializeSecurityDeviceCommand();
        initializeSecurityDeviceCommand.setManagerPresenter(this.managerPresenter);
        initializeSecurityDeviceCommand.setRelevantObjects(selectedObjects);

        CommandEvent commandEvent = new CommandEvent();
        commandEvent.command = initializeSecurityDeviceCommand;
        EventBus.publishEvent(commandEvent);

        // This loop runs directly after the command is published, within the same call.
        for (BasicModel basicModel : selectedObjects) {
            SecurityDeviceModel securityDeviceModel = null;
            if (basicModel instanceof SecurityDeviceModel) {
                securityDeviceModel = (SecurityDeviceModel) basicModel;
            } else {
                // A selected object that is not itself a device is mapped to its nearest
                // SecurityDeviceModel ancestor; a null result leaves that object without an event.
                BasicModel tempModel = basicModel.getParentWithExactInstance(SecurityDeviceModel.class, true);
                if (tempModel != null) {
                    securityDeviceModel = (SecurityDeviceModel) tempModel;
                }
            }

            // Devices are not deduplicated: if three selected objects sit on one device, three
            // events are published for it.
            if (securityDeviceModel != null) {
                SecurityDeviceChangedEvent securityDeviceChangedEvent = new SecurityDeviceChangedEvent();
                securityDeviceChangedEvent.setSecurityDeviceModel(securityDeviceModel);
                EventBus.publishEvent(securityDeviceChangedEvent);
            }
        }

        logger.debug("Action - Intialize RW Security Device...: Finished");
    }

}
