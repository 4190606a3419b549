/*
 * Sorts the encrypted containers named in a command into those that a currently unlocked security
 * device can decrypt and those it cannot, optionally unlocking the locked devices and checking
 * again. handleCommand splits the devices into locked and unlocked lists, then checkDecryptable
 * moves every container whose recipient info matches an unlocked device from the not-decryptable
 * list to the decryptable list. When the command asks for it, unlockDevices publishes an
 * UnlockCommand on the EventBus, re-reads each device's lock state and announces the unlocked
 * devices. The four lists and the presenter are fields shared by these methods and rebuilt on
 * every call. Results are written back onto the command.
 */
package at.asit.cce.gui.controller.commandhandler.manager;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.SearchForMatchingSecurityDevicesCommand;
import at.asit.cce.gui.controller.commands.manager.UnlockCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import iaik.cms.RecipientInfo;

import java.util.Vector;

public class SearchForSecurityDeviceCommandHandler extends BasicManagerCommandHandler {
	/**
	 * Containers for which at least one unlocked device matched a recipient; only checkDecryptable
	 * adds to it.
	 */
	protected Vector<EncryptedContainerModel> decryptableContainers;
	/**
	 * Starts with every container of the command; checkDecryptable removes each one it moves, so a
	 * second pass looks only at containers not matched yet.
	 */
	protected Vector<EncryptedContainerModel> notDecryptableContainers;
	protected Vector<SecurityDeviceModel> unlockedDevices;
	/**
	 * After unlockDevices this holds only the devices that stayed locked; whether it is empty is
	 * what the command finally reports.
	 */
	protected Vector<SecurityDeviceModel> lockedDevices;
	/**
	 * Kept from the current command so unlockDevices can hand it on to the UnlockCommand.
	 */
	protected IManagerPresenter managerPresenter;

	@Override
	public synchronized void handleCommand(ICommand command) {
		logger.debug("CommandHandler - Search for security device...: Called"); //$NON-NLS-1$
		SearchForMatchingSecurityDevicesCommand searchForMatchingSecurityDevicesCommand = (SearchForMatchingSecurityDevicesCommand) command;
		boolean unlockDevices = searchForMatchingSecurityDevicesCommand.isUnlockDevices();
		Vector<SecurityDeviceModel> securityDeviceModels = searchForMatchingSecurityDevicesCommand.getSecurityDeviceModels();
		this.managerPresenter = searchForMatchingSecurityDevicesCommand.getManagerPresenter();
		Vector<BasicModel> encryptionContainerModels = searchForMatchingSecurityDevicesCommand.getRelevantObjects();

		// Every container starts as not decryptable and is only moved out by a successful match.
		this.decryptableContainers = new Vector<EncryptedContainerModel>();
		this.notDecryptableContainers = new Vector<EncryptedContainerModel>();
		for (BasicModel basicModel : encryptionContainerModels) {
			this.notDecryptableContainers.add((EncryptedContainerModel) basicModel);
		}

		this.lockedDevices = new Vector<SecurityDeviceModel>();
		this.unlockedDevices = new Vector<SecurityDeviceModel>();
		for (BasicModel basicModel : securityDeviceModels) {
			SecurityDeviceModel securityDeviceModel = (SecurityDeviceModel) basicModel;
			ISecurityDevice securityDevice = securityDeviceModel.getSecurityDevice();
			if (securityDevice.isLocked()) {
				this.lockedDevices.add(securityDeviceModel);
			} else {
				this.unlockedDevices.add(securityDeviceModel);
			}
		}
		// First pass uses only devices that were already unlocked, before any unlock attempt.
		checkDecryptable();

		if (unlockDevices) {	
			unlockDevices();
			// The second pass cannot add a container twice, because matched containers were
			// already removed from notDecryptableContainers.
			checkDecryptable();
		}

		searchForMatchingSecurityDevicesCommand.setDecryptableContainerModels(this.decryptableContainers);
		// True if any device is still locked after the optional unlock step, e.g. two locked
		// devices of which one was unlocked gives true.
		searchForMatchingSecurityDevicesCommand.setLockedDevices(this.lockedDevices.size() > 0);
	}

	/**
	 * Does nothing when no device is unlocked; otherwise tests each remaining container against
	 * the full set of unlocked devices.
	 */
	protected void checkDecryptable() {
		if (this.unlockedDevices.size() > 0) {
			Vector<BasicModel> temp = new Vector<BasicModel>();
			// Iterates over a copy because matched containers are removed from
			// notDecryptableContainers inside the loop, which would break iteration over that same
			// Vector.
			temp.addAll(this.notDecryptableContainers);
			for (BasicModel basicModel : temp) {
				EncryptedContainerModel encryptedContainerModel = (EncryptedContainerModel) basicModel;
				EncryptionContainer encryptionContainer = encryptedContainerModel.getEncryptionContainer();
				SecurityDeviceHandler securityDeviceHandler = encryptionContainer.getSecurityDeviceHandler();
				Vector<ISecurityDevice> checkDevices = new Vector<ISecurityDevice>();
				for (SecurityDeviceModel securityDeviceModel : this.unlockedDevices) {
					checkDevices.add(securityDeviceModel.getSecurityDevice());
				}
				// Limits the container's own handler to the devices unlocked right now before it
				// searches for matching keys.
				securityDeviceHandler.setCheckDevices(checkDevices);
				Vector<RecipientInfo> recipientInfo = encryptionContainer.getEncryptionParameters().getRecipientInfo();
				try {
					Vector<ISecurityDevice> securityDevices = securityDeviceHandler.getSecurityDevicesByRecipientInfo(recipientInfo);
					// One matching device is enough, e.g. one match among three recipients makes
					// the container decryptable.
					if (securityDevices.size() > 0) {
						this.decryptableContainers.add(encryptedContainerModel);
						this.notDecryptableContainers.remove(encryptedContainerModel);
					}
				} catch (FileEncryptionException fileEncryptionException) {
					logger.error("Cannot find matching keys for the decryption of container " + encryptionContainer.getEncryptionParameters().getFriendlyName(), fileEncryptionException);
				}
			}
		}
	}

	/**
	 * Asks for all locked devices to be unlocked, then splits lockedDevices again by each device's
	 * lock state as it stands when publishEvent returns.
	 */
	protected void unlockDevices() {
		// Create an unlock command
		UnlockCommand unlockCommand = new UnlockCommand();
		unlockCommand.setManagerPresenter(this.managerPresenter);
		Vector<BasicModel> tempVector = new Vector<BasicModel>();
		for (SecurityDeviceModel lockedDeviceModel : this.lockedDevices) {
			tempVector.add(lockedDeviceModel);
		}	
		unlockCommand.setRelevantObjects(tempVector);

		// Execute the unlock command
		CommandEvent commandEvent = new CommandEvent();
		commandEvent.command = unlockCommand;
		EventBus.publishEvent(commandEvent);

		// Result
		Vector<SecurityDeviceModel> newLockedDevices = new Vector<SecurityDeviceModel>();
		// Devices that are now unlocked join unlockedDevices; the rest form the new lockedDevices
		// list.
		for (SecurityDeviceModel securityDeviceModel : this.lockedDevices) {
			if (securityDeviceModel.getSecurityDevice().isLocked() == false) {
				this.unlockedDevices.add(securityDeviceModel);
			} else {
				newLockedDevices.add(securityDeviceModel);
			}
		}
		this.lockedDevices = newLockedDevices;
		// Notify all others
		for (SecurityDeviceModel unlockedDevice : this.unlockedDevices) {
			SecurityDeviceChangedEvent securityDeviceChangedEvent = new SecurityDeviceChangedEvent();
			securityDeviceChangedEvent.setSecurityDeviceModel(unlockedDevice);
			EventBus.publishEvent(securityDeviceChangedEvent);
		}
	}
}
