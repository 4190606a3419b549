/*
 * Offers a menu action that generates a key and adds it to the selected writable security devices.
 * It publishes a GenerateKeyCommand on the EventBus and links it, through a shared command chain,
 * to an AddKeyCommand that holds the filtered selection. The generate command gets no relevant
 * objects; only the add command does. After publishing, a SecurityDeviceChangedEvent is sent for
 * the device of each selected object.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddKeyCommand;
import at.asit.cce.gui.controller.commands.manager.GenerateKeyCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ReadAndWriteSecurityDeviceFilter;

import java.util.Vector;

public class GenerateKeyAction extends BasicAction {
    /**
     * Creates a new GenerateKeyAction
     *
     * @param managerPresenter the related manager presenter
     */
    public GenerateKeyAction(IManagerPresenter managerPresenter, String title) {
        super(managerPresenter, title);

        // setMenuImage relies on this field being set, since the descriptor it installs reads the
        // image data from it.
        this.image = ImageProvider.getInstance().getImage("generate_key"); //$NON-NLS-1$
        this.setMenuImage();
    }

    /**
     * Runs the action
     */
    @Override
    public void run() {
        logger.debug("Action - Generate key...: Called"); //$NON-NLS-1$
        logger.debug("Action - Generate key...: Filtering selection"); //$NON-NLS-1$

        // Preselect relevant objects
        ISelectionFilter selectionFilter = new ReadAndWriteSecurityDeviceFilter();
        Vector<BasicModel> selectedObjects = this.managerPresenter.getSelectedObjects(selectionFilter);

        // This chain is shared by both commands; it ends up holding only the AddKeyCommand, not
        // the published GenerateKeyCommand.
        Vector<ICommand> commandChain = new Vector<>();

        GenerateKeyCommand generateKeyCommand = new GenerateKeyCommand();
        generateKeyCommand.setManagerPresenter(this.managerPresenter);
        generateKeyCommand.setCommandChain(commandChain);

        AddKeyCommand addKeyCommand = new AddKeyCommand();
        addKeyCommand.setCommandChain(commandChain);
        // The target devices travel with the add command, not with the generate command.
        addKeyCommand.setRelevantObjects(selectedObjects);
        addKeyCommand.setManagerPresenter(this.managerPresenter);

        commandChain.add(addKeyCommand);

        CommandEvent commandEvent = new CommandEvent();
        commandEvent.command = generateKeyCommand;
        EventBus.publishEvent(commandEvent);

        // Each selected object yields at most one event, either for itself if it is a device or
        // for its nearest SecurityDeviceModel ancestor. Objects with neither are skipped, and
        // objects sharing a device cause repeated events for that device.
        for (BasicModel basicModel : selectedObjects) {
            SecurityDeviceModel securityDeviceModel = null;
            if (basicModel instanceof SecurityDeviceModel) {
                securityDeviceModel = (SecurityDeviceModel) basicModel;
            } else {
                BasicModel tempModel = basicModel.getParentWithExactInstance(SecurityDeviceModel.class, true);
                if (tempModel != null) {
                    securityDeviceModel = (SecurityDeviceModel) tempModel;
                }
            }

            if (securityDeviceModel != null) {
                SecurityDeviceChangedEvent securityDeviceChangedEvent = new SecurityDeviceChangedEvent();
                securityDeviceChangedEvent.setSecurityDeviceModel(securityDeviceModel);
                EventBus.publishEvent(securityDeviceChangedEvent);
            }
        }

        logger.debug("Action - Generate key...: Finished"); //$NON-NLS-1$
    }

}
