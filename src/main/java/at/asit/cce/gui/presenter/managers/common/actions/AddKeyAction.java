/*
 * Offers a menu and toolbar action that adds keys from key files to the selected writable security
 * devices. Running it filters the selection and builds a LoadFilesCommand for picking .p12/.pfx
 * files. It also builds a shared command chain that holds a ParseKeyFilesCommand followed by an
 * AddKeyCommand, and the AddKeyCommand carries the selected objects. Only the load command is
 * published on the EventBus; the other two are reachable only through the chain that all three
 * commands share. A SecurityDeviceChangedEvent is then published for each selected object whose
 * device can be found.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddKeyCommand;
import at.asit.cce.gui.controller.commands.manager.LoadFilesCommand;
import at.asit.cce.gui.controller.commands.manager.ParseKeyFilesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ReadAndWriteSecurityDeviceFilter;

import java.util.Vector;

public class AddKeyAction extends BasicAction {

    /**
     * Creates a new AddKeyAction.
     *
     * @param managerPresenter the related manager presenter
     * @param title            the description of the action
     */
    public AddKeyAction(IManagerPresenter managerPresenter, String title) {
        super(managerPresenter, title);
        // setMenuImage installs a descriptor that reads this field whenever image data is
        // requested, so the field is filled first and must not be left null.
        this.image = ImageProvider.getInstance().getImage("add_pkcs12_key");
        this.setMenuImage();
    }

    /**
     * Runs the action: A key or multiple keys are added to the key store.
     */
    @Override
    public void run() {
        logger.debug("Action - Add key...: Called");
        logger.debug("Action - Add key...: Filtering selection");

        // Preselect relevant objects
        ISelectionFilter selectionFilter = new ReadAndWriteSecurityDeviceFilter();
        // Only objects the ReadAndWriteSecurityDeviceFilter lets through reach the AddKeyCommand
        // and the event loop below; an empty result still publishes the load command.
        Vector<BasicModel> selectedObjects = this.managerPresenter.getSelectedObjects(selectionFilter);

        Vector<ICommand> commandChain = new Vector<>();

        LoadFilesCommand loadFilesCommand = new LoadFilesCommand();
        // The names array below has one entry per pattern, in the same order: the first names the
        // key file types, the second names any file.
        loadFilesCommand.setFilterExtensions(new String[] { "*.p12;*.pfx", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
        loadFilesCommand.setFilterNames(new String[] { Messages.AddKeyAction_0, Messages.AddKeyAction_1 });
        loadFilesCommand.setManagerPresenter(this.managerPresenter);
        loadFilesCommand.setCommandChain(commandChain);
        ParseKeyFilesCommand parseKeyFilesCommand = new ParseKeyFilesCommand();
        parseKeyFilesCommand.setManagerPresenter(this.managerPresenter);
        parseKeyFilesCommand.setCommandChain(commandChain);
        // The order of the add calls sets the order of the chain: parsing comes before adding. The
        // load command itself is not put in the chain.
        commandChain.add(parseKeyFilesCommand);
        AddKeyCommand addKeyCommand = new AddKeyCommand();
        addKeyCommand.setManagerPresenter(this.managerPresenter);
        addKeyCommand.setRelevantObjects(selectedObjects);
        addKeyCommand.setCommandChain(commandChain);
        commandChain.add(addKeyCommand);

        CommandEvent commandEvent = new CommandEvent();
        commandEvent.command = loadFilesCommand;
        EventBus.publishEvent(commandEvent);

        // One event is published per selected object, so two selected objects on the same device
        // publish two events for that device.
        for (BasicModel basicModel : selectedObjects) {
            SecurityDeviceModel securityDeviceModel = null;
            if (basicModel instanceof SecurityDeviceModel) {
                securityDeviceModel = (SecurityDeviceModel) basicModel;
            } else {
                // An object that is not a device itself is mapped to its nearest
                // SecurityDeviceModel ancestor; if none is found, the object is skipped.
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

        logger.debug("Action - Add key...: Finished");
    }

}
