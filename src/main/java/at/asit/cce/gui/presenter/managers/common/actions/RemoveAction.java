package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.RemoveObjectCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.HardwareKeyModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.AllSelectionFilter;

import java.util.Vector;

/**
 * The Class RemoveAction is responsable for the action remove.
 * <p>
 * This class implements the "remove"-action from
 * the context menu for the key manager.
 * It extends the basic action by providing a custom image and its own run method.
 * <\p>@See BasicAction
 */
public class RemoveAction extends BasicAction{

	/**
	 * Instantiates a new RemoveAction and sets its header as well as its image.
	 * <\p>@param managerPresenter Basic presenter for the ContextMenuAction
	 *		  @param title Name of the RemoveAction to be executed when chosen by the user
	 */
	public RemoveAction(IManagerPresenter managerPresenter, String title) {
		super(managerPresenter, title);

		image = ImageProvider.getInstance().getImage("remove");
		setMenuImage();
	}

	/**
	 * Runs the remove action.<p>
	 * With this method the RemoveObjectCommand gets created, the selection is set as relevant objects and then the
	 * command is published to the event bus. The event-bus then sends a request to the handlers, that are listening for this
	 * kind of event. The handler will then execute the command to remove the selected objects.
	 * @see IManagerPresenter
	 */
	public void run() {
		RemoveObjectCommand removeObjectCommand = new RemoveObjectCommand();
		removeObjectCommand.setManagerPresenter(managerPresenter);
		// The whole selection goes to the command unfiltered.
		Vector<BasicModel> relevantObjects = managerPresenter.getSelectedObjects(new AllSelectionFilter());
		removeObjectCommand.setRelevantObjects(relevantObjects);

		// Create a list of all SecurityDeviceModel's which might have changed
		Vector<SecurityDeviceModel> changedSecurityDeviceModels = new Vector<SecurityDeviceModel>();
		for(BasicModel model:relevantObjects){
			if(model instanceof HardwareKeyModel){
				// Assumes a HardwareKeyModel's parent is a SecurityDeviceModel or null; a parent
				// of any other type throws ClassCastException here.
				SecurityDeviceModel securityDeviceModel = (SecurityDeviceModel)model.getParent();
				if(securityDeviceModel != null){
					// Duplicates are kept, so two keys on the same device yield two change events
					// for that device.
					changedSecurityDeviceModels.add(securityDeviceModel);
				}
			}
		}

		CommandEvent commandEvent = new CommandEvent();
		commandEvent.command = removeObjectCommand;
		EventBus.publishEvent(commandEvent);

		// Send SecurityDeviceChangedEvent (might have changed because of removed HardwareKeyModels)
		for(SecurityDeviceModel model: changedSecurityDeviceModels){
			SecurityDeviceChangedEvent securityDeviceChangedEvent = new SecurityDeviceChangedEvent();
			securityDeviceChangedEvent.setSecurityDeviceModel(model);
			EventBus.publishEvent(securityDeviceChangedEvent);
		}

	}

}
