/*
 * Wizard page that parses the chosen source as an encrypted container, lists it next to the
 * security devices, and enables Next only when some container can be decrypted. createControl
 * initialises the display and calls bind, which wires the unlock button, builds the device and
 * container presenters, and then calls loadContainers. loadContainers publishes a parse command
 * and, if the first source parsed, adds it through AddContainerCommand and records it in
 * encryptedContainers. checkForDecryptableContainers publishes a device search over the listed
 * containers and devices, keeps its results, and setStatus turns the counts into a status message
 * and page completion. The same check runs again when the unlock button is pressed, asking the
 * search to unlock devices, and on each updateSecurityDevices call, without unlocking.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.keys;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddContainerCommand;
import at.asit.cce.gui.controller.commands.manager.ParseContainersFromFilesCommand;
import at.asit.cce.gui.controller.commands.manager.SearchForMatchingSecurityDevicesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.ICCEEvent;
import at.asit.cce.gui.controller.listener.ISecurityDeviceChanger;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.managers.common.actionprovider.securitydevice.WizardSecurityDeviceActionProvider;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipRecipientContainerFilter;
import at.asit.cce.gui.presenter.managers.common.model.filter.SkipSingleContainerFilter;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerPresenter;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerView;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDevicePresenter;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDeviceView;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * the KeysPage presenter (view: {@link KeysPageView})
 *
 *
 */
public class KeysPagePresenter extends WizardPage implements IPresenter,
		ISecurityDeviceChanger {
	/**
	 * Displays for KeysPagePresenter
	 */
	public interface Display extends IDisplay {

		/** @return the composite holding the security devices */
		Composite getSecurityDeviceComposite();

		/** @return the composite holding the containers */
		Composite getContainerComposite();

		/** @return the control composite of the wizard page */
		Composite getControlComposite();

		/**
		 * bind attaches a listener to this button that reruns the decryptability check with device
		 * unlocking.
		 */
		Button getUnlockButton();

		/**
		 * Called from the presenter's setStatus with flags chosen from the container counts.
		 */
		public void setStatus(boolean decryptable, boolean stillEncrypted,
				boolean lockedDevices, String message);

	}

	protected Wizard wizard;
	protected Display display;
	protected Composite parent;
	protected String title;
	protected String description;
	protected boolean initialized;

	protected SecurityDevicePresenter securityDevicePresenter;
	protected ContainerPresenter containerPresenter;
	/**
	 * contains all decryptable containers
	 */
	protected Vector<EncryptedContainerModel> decryptableContainers;
	/** contains all encrypted containers */
	protected Vector<EncryptedContainerModel> encryptedContainers;

	/**
	 * Logger for this page's runtime class.
	 */
	protected Logger logger;

	/**
	 * Copied from the last device search; picks the status message and unlock state when not every
	 * container is decryptable.
	 */
	protected boolean lockedDevices;

	/**
	 * Passed whole to the parse command, but only its first file is added or named in the error
	 * text, so it must hold at least one file before createControl runs.
	 */
	protected Vector<File> sources;

	public KeysPagePresenter(IDisplay display, String pageName, String title,
			String description) {
		super(pageName);
		// The go call sets this back to false, and loadContainers later sets it from the check
		// result.
		this.setPageComplete(true);
		// The display must be a KeysPageView; any other IDisplay throws ClassCastException here.
		this.display = (KeysPageView) display;
		this.title = title;
		this.description = description;

		this.logger = Logger.getLogger(this.getClass());

		this.decryptableContainers = new Vector<EncryptedContainerModel>();
		this.encryptedContainers = new Vector<EncryptedContainerModel>();
	}

	@Override
	public void cleanUpGUI() {
	}

	@Override
	public void go(Composite container) {
		this.setTitle(this.title);
		this.setDescription(this.description);
		// Next stays disabled until loadContainers or a later check enables it.
		this.setPageComplete(false);
		this.wizard.addPage(this);
	}

	protected void bind() {
		final Composite securityDeviceComposite = this.display
				.getSecurityDeviceComposite();
		final Composite containerComposite = this.display
				.getContainerComposite();

		Button unlockButton = this.display.getUnlockButton();
		// Passing true lets the search unlock devices; the check already sets page completion
		// itself, so the outer call repeats the same value.
		unlockButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				KeysPagePresenter.this
						.setPageComplete(KeysPagePresenter.this
								.checkForDecryptableContainers(true));
				// checkForDecryptableContainers determines setpageComplete
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				// nothing to do here
			}

		});

		this.securityDevicePresenter = new SecurityDevicePresenter(
				new SecurityDeviceView());
		this.securityDevicePresenter.go(securityDeviceComposite);
		this.securityDevicePresenter
				.setActionProvider(new WizardSecurityDeviceActionProvider());
		// The device list comes from AppController, which receives this presenter.
		this.securityDevicePresenter.setRootModel(AppController.getInstance()
				.getSecurityDeviceModels(this.securityDevicePresenter));

		// Container presenter with double-click editing off, built the same way as the device
		// presenter: view, go on its composite, then filters and init.
		this.containerPresenter = new ContainerPresenter(new ContainerView(
				false));
		this.containerPresenter.setEnableDoubleClickForEdit(false);
		this.containerPresenter.setContentPresenter(false);
		this.containerPresenter.go(containerComposite);

		this.containerPresenter.getContentProvier().addSkipFilter(
				new SkipRecipientContainerFilter());
		this.containerPresenter.getContentProvier().addSkipFilter(
				new SkipSingleContainerFilter());
		this.containerPresenter.init();

		this.setControl(this.display.getControlComposite());

		this.getShell().setSize(800, 480);

		// Must come last: loading needs the container presenter, and the check it triggers reads
		// the device presenter's root model.
		this.loadContainers();
	}

	@Override
	public Wizard getWizard() {
		return this.wizard;
	}

	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public void createControl(Composite parent) {
		this.parent = parent;
		this.display.init(parent);
		this.bind();
	}

	/**
	 * @return the sourcePaths
	 */
	public Vector<File> getSources() {
		return this.sources;
	}

	/**
	 * @param sourcePaths
	 *            the sourcePaths to set
	 */
	public void setSources(Vector<File> sourcePaths) {
		this.sources = sourcePaths;
	}

	/**
	 * Publishes a parse over all sources, then reads the success flags and raw containers straight
	 * from the command, so the parse must be finished when publishEvent returns. Only index 0 is
	 * used: with two sources parsed as true and true, only the first is added and counted.
	 */
	public void loadContainers() {

		Vector<ICommand> commandChain = new Vector<ICommand>();

		ParseContainersFromFilesCommand parseContainersFromFilesCommand = new ParseContainersFromFilesCommand();
		parseContainersFromFilesCommand.setFilesToParse(this.sources);
		parseContainersFromFilesCommand
				.setManagerPresenter(this.containerPresenter);
		parseContainersFromFilesCommand.setCommandChain(commandChain);

		CommandEvent commandEvent = new CommandEvent();
		commandEvent.command = parseContainersFromFilesCommand;
		EventBus.publishEvent(commandEvent);

		Vector<Boolean> successVector = parseContainersFromFilesCommand
				.getSucessVector();
		Vector<EncryptionContainer> encryptedRawContainers = parseContainersFromFilesCommand
				.getEncryptedContainers();

		boolean canDecrypt = false;

		// An empty success vector and a first entry of false both show the same error dialog and
		// leave canDecrypt false.
		if (successVector.size() > 0) {
			if (successVector.elementAt(0)) {
				// parsable container
				Vector<File> tempSources = new Vector<File>();
				// One-element vectors pair the first source with the first raw container, so
				// location and container share index 0.
				tempSources.add(this.sources.elementAt(0));
				Vector<EncryptionContainer> tempContainers = new Vector<EncryptionContainer>();
				tempContainers.add(encryptedRawContainers.elementAt(0));

				AddContainerCommand addContainerCommand = new AddContainerCommand();
				addContainerCommand.setManagerPresenter(this
						.getContainerPresenter());
				addContainerCommand.setRawEncryptionContainers(tempContainers);
				addContainerCommand.setRawContainerLocations(tempSources);

				commandEvent = new CommandEvent();
				commandEvent.command = addContainerCommand;
				EventBus.publishEvent(commandEvent);

				// Takes the root's first child as the added container, which holds only while the
				// root had no earlier children.
				Vector<BasicModel> containers = this.containerPresenter
						.getRootModel().getChildren();
				this.encryptedContainers
						.add((EncryptedContainerModel) containers.elementAt(0));

				// Passing false checks devices without trying to unlock them during loading.
				canDecrypt = this.checkForDecryptableContainers(false);
			} else {
				GUIUtils.showErrorDialog(
						"The selected container might be damaged or is not a CCE container: "
								+ this.sources.elementAt(0).getName(), null);
			}
		} else {
			// loading error
			GUIUtils.showErrorDialog(
					"The selected container might be damaged or is not a CCE container: "
							+ this.sources.elementAt(0).getName(), null);
		}

		// On the error paths this is what disables Next; on success it repeats the value the check
		// already set.
		this.setPageComplete(canDecrypt);
	}

	/**
	 * Searches over every container on the root and every device model, then replaces
	 * decryptableContainers with the search result rather than merging it, stores the locked flag,
	 * and lets setStatus choose the status shown, the page completion and the return value.
	 */
	protected boolean checkForDecryptableContainers(boolean unlockDevices) {
		boolean result;

		this.logger
				.debug("Searching for matching security devices, ignore locked ones");
		// Check for decryptable containers
		SearchForMatchingSecurityDevicesCommand searchForMatchingSecurityDevicesCommand = new SearchForMatchingSecurityDevicesCommand();

		searchForMatchingSecurityDevicesCommand.setUnlockDevices(unlockDevices);

		searchForMatchingSecurityDevicesCommand
				.setRelevantObjects(this.getContainerPresenter().getRootModel()
						.getChildren());
		searchForMatchingSecurityDevicesCommand
				.setManagerPresenter(this.getSecurityDevicePresenter());

		Vector<SecurityDeviceModel> securityDeviceModels = new Vector<SecurityDeviceModel>();
		// Each device root child is cast to SecurityDeviceModel and copied into a new vector for
		// the command.
		for (BasicModel basicModel : this.getSecurityDevicePresenter()
				.getRootModel().getChildren()) {
			securityDeviceModels.add((SecurityDeviceModel) basicModel);
		}
		searchForMatchingSecurityDevicesCommand
				.setSecurityDeviceModels(securityDeviceModels);

		CommandEvent commandEvent = new CommandEvent();
		commandEvent.command = searchForMatchingSecurityDevicesCommand;
		EventBus.publishEvent(commandEvent);

		this.decryptableContainers = searchForMatchingSecurityDevicesCommand
				.getDecryptableContainerModels();
		this.lockedDevices = searchForMatchingSecurityDevicesCommand.isLockedDevices();

		result = this.setStatus();
		this.setPageComplete(result);
		return result;
	}

	/**
	 * Compares counts: 1 of 1 decryptable takes the first branch and enables Next; 1 of 3 takes
	 * the second, whose message depends on lockedDevices; 0 of 1 takes the third and disables
	 * Next. Two empty vectors count as equal and take the first branch. When more containers are
	 * decryptable than encrypted, no branch matches, the display is left as it was and false is
	 * returned.
	 */
	protected boolean setStatus() {
		boolean nextEnabled = false;

		if (this.encryptedContainers.size() == this.decryptableContainers.size()) {
			nextEnabled = true;
			this.display.setStatus(true, false, false, Messages.KeysPagePresenter_1);
		} else if ((this.decryptableContainers.size() < this.encryptedContainers
				.size()) && (this.decryptableContainers.size() > 0)) {
			nextEnabled = true;
			// The third flag is true only when devices are locked, which is the one case where the
			// view shows the unlock button.
			if (this.lockedDevices)
				this.display.setStatus(true, true, true, Messages.KeysPagePresenter_2);
			else
				this.display.setStatus(true, true, false, Messages.KeysPagePresenter_3);
		} else if (this.decryptableContainers.size() < this.encryptedContainers
				.size()) {
			nextEnabled = false;
			if (this.lockedDevices)
				this.display
						.setStatus(true, true, true, Messages.KeysPagePresenter_4);
			else
				this.display.setStatus(false, false, false,
						Messages.KeysPagePresenter_5);

		}

		return nextEnabled;
	}

	/**
	 * @return the securityDevicePresenter
	 */
	public SecurityDevicePresenter getSecurityDevicePresenter() {
		return this.securityDevicePresenter;
	}

	/**
	 * @param securityDevicePresenter
	 *            the securityDevicePresenter to set
	 */
	public void setSecurityDevicePresenter(
			SecurityDevicePresenter securityDevicePresenter) {
		// Replaces the presenter whose devices checkForDecryptableContainers searches.
		this.securityDevicePresenter = securityDevicePresenter;
	}

	/**
	 * @return the containerPresenter
	 */
	public ContainerPresenter getContainerPresenter() {
		return this.containerPresenter;
	}

	/**
	 * @param containerPresenter
	 *            the containerPresenter to set
	 */
	public void setContainerPresenter(ContainerPresenter containerPresenter) {
		// Replaces the presenter whose root children are searched and loaded into.
		this.containerPresenter = containerPresenter;
	}

	@Override
	public void updateSecurityDevices(ICCEEvent cceEvent) {
		// A device change reruns the check without unlocking; its result is ignored because the
		// check already sets page completion.
		this.checkForDecryptableContainers(false);
	}
}
