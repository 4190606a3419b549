package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.UnlockCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ReadAndWriteSecurityDeviceFilter;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The Class UnlockAction is responsable for the action unlock or enable.
 * <p>
 * This class implements the unlock action from the context menu in the
 * securitymanager. It extends the basic action by a custom image and executes unique commands when run. 	
 * <\p>@See BasicAction
 */
public class UnlockAction extends BasicAction {

	/**
	 * Package-private copy of the presenter passed to super; run reads this field.
	 */
	IManagerPresenter managerPresenter;
	Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Instantiates a new UnlockAction and sets its header as well as its image
	 * <\p>@param managerPresenter Basic presenter for the ContextMenuAction
	 *		  @param title Name of the UnlockAction to be executed when chosen by the user 
	 */
	public UnlockAction(IManagerPresenter managerPresenter, String title) {
		super(managerPresenter, title);
		this.managerPresenter = managerPresenter;

		image = ImageProvider.getInstance().getImage("unlock");
		setMenuImage();
	}

	/**
	 * Runs the unlock action
	 * <\p>With this method, the Unlock-command gets created for the filtered selection and
	 * published, followed by a SecurityDeviceChangedEvent for each affected security device.
	 * @see IManagerPresenter
	 */	
	public void run() {
		logger.debug("Action - Unlock...: Called");
		logger.debug("Action - Unlock...: Filtering selection");
		// Only objects accepted by ReadAndWriteSecurityDeviceFilter reach the command and the
		// change events.
		ISelectionFilter filter = new ReadAndWriteSecurityDeviceFilter();
		Vector<BasicModel> selectedObjects = managerPresenter.
			getSelectedObjects(filter);

		UnlockCommand unlockCommand = new UnlockCommand();
		unlockCommand.setManagerPresenter(managerPresenter);
		unlockCommand.setRelevantObjects(selectedObjects);

		CommandEvent event = new CommandEvent();
		event.command = unlockCommand;
		// The command event goes out first; device change events follow it.
		EventBus.publishEvent(event);		

		// Fire SecurityDeviceChangedEvents to call the Model-Updater to read the state of the changed SecurityDeviceModels
		for(BasicModel selectedObject:selectedObjects){
			SecurityDeviceModel securityDeviceModel = null;

			if(selectedObject instanceof SecurityDeviceModel){
				securityDeviceModel = (SecurityDeviceModel)selectedObject;
			}else{
				// Objects that are not devices themselves are mapped through
				// getParentWithExactInstance; if that returns null, no event is sent for the
				// object.
				BasicModel deviceModel = selectedObject.getParentWithExactInstance(SecurityDeviceModel.class,true);
				if(deviceModel != null){
					securityDeviceModel = (SecurityDeviceModel)deviceModel;
				}
			}
			if(securityDeviceModel != null){
				SecurityDeviceChangedEvent securityDeviceChangedEvent = new SecurityDeviceChangedEvent();
				securityDeviceChangedEvent.setSecurityDeviceModel(securityDeviceModel);
				EventBus.publishEvent(securityDeviceChangedEvent);
			}
		}		
							
		logger.debug("Action - Unlock...: Finished");
	}	
}
