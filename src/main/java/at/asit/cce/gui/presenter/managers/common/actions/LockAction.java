/*
 * Offers a menu action that locks the selected writable security devices. The filtered selection
 * goes into one LockCommand published on the EventBus. Afterwards each selected object is resolved
 * to its security device, directly or through its ancestors, and a SecurityDeviceChangedEvent is
 * published for that device.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.LockCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ReadAndWriteSecurityDeviceFilter;

import java.util.Vector;

public class LockAction extends BasicAction {

    /**
     * Creates a new LockAction
     *
     * @param managerPresenter the related manager presenter
     * @param title            the description of the action
     */
    public LockAction(IManagerPresenter managerPresenter, String title) {
        super(managerPresenter, title);
        // The lock image is stored before setMenuImage, whose descriptor reads this field on
        // demand.
        this.image = ImageProvider.getInstance().getImage("locked_big"); //$NON-NLS-1$
        this.setMenuImage();
    }

    /**
     * Runs the action
     */
    @Override
    public void run() {
        logger.debug("Action - Lock...: Called"); //$NON-NLS-1$
        logger.debug("Action - Lock...: Filtering selection"); //$NON-NLS-1$

        // Preselect selected security devices
        ISelectionFilter selectionFilter = new ReadAndWriteSecurityDeviceFilter();
        // Only objects accepted by the ReadAndWriteSecurityDeviceFilter are locked and reported;
        // other selected objects never reach the command or the events.
        Vector<BasicModel> selectedObjects = this.managerPresenter.getSelectedObjects(selectionFilter);

        LockCommand lockCommand = new LockCommand();
        lockCommand.setManagerPresenter(this.managerPresenter);
        lockCommand.setRelevantObjects(selectedObjects);

        CommandEvent commandEvent = new CommandEvent();
        commandEvent.command = lockCommand;
        // The command is published before any change event is sent.
        EventBus.publishEvent(commandEvent);

        for (BasicModel basicModel : selectedObjects) {
            SecurityDeviceModel securityDeviceModel = null;
            // A selected device is used as is; anything else is resolved through the parent lookup
            // below.
            if (basicModel instanceof SecurityDeviceModel) {
                securityDeviceModel = (SecurityDeviceModel) basicModel;
            } else {
                BasicModel tempModel = basicModel.getParentWithExactInstance(SecurityDeviceModel.class, true);
                if (tempModel != null) {
                    securityDeviceModel = (SecurityDeviceModel) tempModel;
                }
            }

            // Objects without a device are skipped silently, and a device reached through several
            // selected objects gets one event per object.
            if (securityDeviceModel != null) {
                SecurityDeviceChangedEvent securityDeviceChangedEvent = new SecurityDeviceChangedEvent();
                securityDeviceChangedEvent.setSecurityDeviceModel(securityDeviceModel);
                EventBus.publishEvent(securityDeviceChangedEvent);
            }
        }

        logger.debug("Action - Lock...: Finished"); //$NON-NLS-1$
    }

}
