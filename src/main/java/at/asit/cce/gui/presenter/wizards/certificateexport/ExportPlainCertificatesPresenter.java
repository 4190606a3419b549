package at.asit.cce.gui.presenter.wizards.certificateexport;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * This class exports the a list of certificates to files on local file system.
 * There are two choices of formats: PEM and DER
 * 
 */
public class ExportPlainCertificatesPresenter extends WizardPage implements
		IPresenter {
	/**
	 * Contract for the view. getDERButton supplies the format choice that getDER reads.
	 */
	public interface Display extends IDisplay {

		/**
		 * 
		 * @return Button to choose location of export
		 */
		Button getBrowseButton();

		/**
		 * 
		 * @return Button for DER Format
		 */
		Button getDERButton();

		/**
		 * 
		 * @return Location of certificate exports
		 */
		Text getFileLocationText();

		/**
		 * 
		 * @return Composite control
		 */
		Composite getControlComposite();
	}

	protected Wizard wizard;
	protected Display display;
	protected Composite parent;

	protected Button browseButton;
	protected Button derButton;
	protected Text fileLocationText;

	/** The directory selected by the user **/
	protected File storeDirectory;

	/**
	 * Public constructor for object of the class.
	 * @param display
	 * @param pageName
	 * @param title
	 * @param description
	 */
	public ExportPlainCertificatesPresenter(final IDisplay display,
			final String pageName, final String title, final String description) {
		super(pageName);
		// The cast means only an ExportPlainCertificatesView can be passed; any other IDisplay
		// fails here with a ClassCastException.
		this.display = (ExportPlainCertificatesView) display;
		this.setTitle(title);
		this.setDescription(description);
	}

	/**
	 * UI control creation
	 */
	@Override
	public void createControl(final Composite parent) {
		this.parent = parent;
		// The view must create its widgets before bind() fetches them.
		display.init(parent);
		bind();
	}

	/**
	 * Binds elements to functions
	 */
	protected void bind() {
		browseButton = display.getBrowseButton();
		fileLocationText = display.getFileLocationText();
		derButton = display.getDERButton();

		browseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent arg0) {
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				File location = GUIUtils.getLocation(
						Messages.ExportPlainCertificatesView_2, null, AppController
								.getInstance().getCurrentShell());
				// Only an existing directory is accepted. A null result or a plain file leaves
				// storeDirectory, the field and the completion state unchanged.
				if (location != null && location.isDirectory()) {
					storeDirectory = location;
					fileLocationText.setText(storeDirectory.getAbsolutePath());
					setPageComplete(true);
				}
			}
		});

		// The page starts incomplete until a directory is chosen, since getStoreLocation returns null until then.
		setPageComplete(storeDirectory != null);
		setControl(display.getControlComposite());
	}

	/**
	 * Adds this page to the wizard
	 */
	@Override
	public void go(final Composite container) {
		setPageComplete(true);
		wizard.addPage(this);
	}

	/**
	 * Sets the wizard that go adds this page to. This is an overload, not an override of
	 * setWizard(IWizard), so it must come before go.
	 */
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}

	/**
	 * No UI cleanup needed
	 */
	@Override
	public void cleanUpGUI() {
	}

	/**
	 * 
	 * @return File location to store the certificates
	 */
	public File getStoreLocation() {
		return storeDirectory;
	}

	/**
	 * 
	 * @return true if the DER file format is selected
	 */
	public boolean getDER() {
		// DER and PEM are the two radio buttons of one group, so false here means PEM is selected.
		return derButton.getSelection();
	}

	/**
	 * Resets the UI view
	 */
	public void reset() {
		// The widget is null until createControl has run. After a reset the page stays incomplete
		// until a directory is chosen.
		if (fileLocationText != null) {
			fileLocationText.setText("");
		}
		this.setPageComplete(false);
	}
}
