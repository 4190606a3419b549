/*
 * Builds the key page widgets in a two-tab folder and updates the status area for
 * KeysPagePresenter. The basic tab holds a status icon, a status text and an unlock button; the
 * advanced tab holds a horizontal sash with the container and security device composites that the
 * presenter fills. setStatus maps the presenter's three flags to the message, icon and unlock
 * button visibility. init must run before any getter or setStatus, since every widget is created
 * there.
 */
package at.asit.cce.gui.presenter.wizards.encrypt.keys;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The KeysPage view (static GUI elements), presented by
 * {@link KeysPagePresenter}
 *
 *
 */
public class KeysPageView implements KeysPagePresenter.Display {
	protected Logger logger;

	protected Label informationLabel;
	protected Composite securityDeviceComposite;
	protected Composite containerComposite;
	protected Label statusImageLabel;
	protected Label statusTextLabel;
	protected Label statusImageTextLabel;
	protected Button unlock;
	protected TabFolder tabFolder;
	protected Composite basicComposite;
	protected Composite detailsComposite;

	boolean init = false;

	/**
	 * Constructor for KeysPageView
	 */
	public KeysPageView() {
		this.logger = Logger.getLogger(this.getClass());
	}

	@Override
	public void init(Composite parent) {

		// The tab folder is built on the given parent and is what getControlComposite returns as
		// the page's control.
		this.tabFolder = new TabFolder(parent, SWT.NONE);

		TabItem tabItemBasic = new TabItem(this.tabFolder, SWT.NONE);
		tabItemBasic.setText(Messages.KeysPageView_0);

		this.basicComposite = new Composite(this.tabFolder, SWT.NONE);
		tabItemBasic.setControl(this.basicComposite);

		GridLayout layout = new GridLayout();
		int ncol = 1;
		layout.numColumns = ncol;

		this.basicComposite.setLayout(layout);

		this.statusImageLabel = new Label(this.basicComposite, SWT.NONE);
		this.statusImageLabel.setImage(ImageProvider.getInstance().getImage(
				"onebit_key")); //$NON-NLS-1$
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = false;
		this.statusImageLabel.setLayoutData(data);

		this.statusTextLabel = new Label(this.basicComposite, SWT.NONE);
		// Stays empty until setStatus first runs.
		this.statusTextLabel.setText(""); //$NON-NLS-1$
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		this.statusTextLabel.setLayoutData(data);

		this.unlock = new Button(this.basicComposite, SWT.NONE);
		this.unlock.setText(Messages.KeysPageView_3);
		// The button starts disabled but visible; setStatus decides later whether it is shown.
		this.unlock.setEnabled(false);
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.horizontalSpan = 1;
		this.unlock.setLayoutData(data);

		TabItem tabItemAdvanced = new TabItem(this.tabFolder, SWT.NONE);
		tabItemAdvanced.setText(Messages.KeysPageView_4);

		// sash between container and security device composites
		final SashForm sashForm = new SashForm(this.tabFolder, SWT.HORIZONTAL | SWT.SHADOW_OUT);
		// A zero sash width leaves no divider for the user to drag.
		sashForm.setSashWidth(0);
		tabItemAdvanced.setControl(sashForm);

		// container composite in sashForm
		this.containerComposite = new Composite(sashForm, SWT.NONE);
		layout = new GridLayout();
		ncol = 1;
		layout.numColumns = ncol;
		this.containerComposite.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		this.containerComposite.setLayoutData(data);

		Label containerLabel = new Label(this.containerComposite, SWT.NONE);
		containerLabel.setText(Messages.KeysPageView_5);
		data = new GridData(SWT.BEGINNING);
		data.horizontalSpan = 1;
		containerLabel.setLayoutData(data);

		// security device composite in sashForm
		this.securityDeviceComposite = new Composite(sashForm, SWT.NONE);
		layout = new GridLayout();
		ncol = 1;
		layout.numColumns = ncol;
		this.securityDeviceComposite.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		this.securityDeviceComposite.setLayoutData(data);

		Label myKeysLabel = new Label(this.securityDeviceComposite, SWT.NONE);
		myKeysLabel.setText(Messages.KeysPageView_6);
		data = new GridData(SWT.BEGINNING);
		data.horizontalSpan = 1;
		myKeysLabel.setLayoutData(data);

		// Weights of 0 and 1 give the container composite no share of the width and the security
		// device composite all of it.
		int[] weights = { 0, 1 };
		sashForm.setWeights(weights);

	}

	@Override
	public Composite getSecurityDeviceComposite() {
		return this.securityDeviceComposite;
	}

	@Override
	public Composite getContainerComposite() {
		return this.containerComposite;
	}

	@Override
	public Composite getControlComposite() {
		return this.tabFolder;
	}

	@Override
	public void setStatus(boolean decryptable, boolean stillEncrypted,
			boolean lockedDevices, String message) {
		// Relaying out the parent lets the centred label take the size of the new message.
		this.statusTextLabel.setText(message);
		// Workaround because unlock button could be optional swiched on/off
		this.statusTextLabel.getParent().layout();

		// Maps flags to widgets: decryptable and not locked gives the key icon with the button
		// hidden; locked and still encrypted gives the lock icon with the button enabled; anything
		// else gives the lock icon with the button hidden. For example, true, true, true fails the
		// first test and reaches the enabled button.
		if (decryptable && !lockedDevices) {
			// decryptable without locked devices: hide the unlock button
			this.unlock.setEnabled(false);
			this.unlock.setVisible(false);
			this.statusImageLabel.setImage(ImageProvider.getInstance()
					.getImage("onebit_key")); //$NON-NLS-1$
		} else {
			if (lockedDevices && stillEncrypted) {
				// locked devices while containers stay encrypted:
				// show the button to unlock devices
				this.unlock.setEnabled(true);
				this.unlock.setVisible(true);
				this.statusImageLabel.setImage(ImageProvider.getInstance()
						.getImage("onebit_lock")); //$NON-NLS-1$

			} else {
				// otherwise hide the unlock button
				this.unlock.setEnabled(false);
				this.unlock.setVisible(false);
				this.statusImageLabel.setImage(ImageProvider.getInstance()
						.getImage("onebit_lock")); //$NON-NLS-1$
			}
		}
	}

	@Override
	public Button getUnlockButton() {
		return this.unlock;
	}

}
