package at.asit.cce.gui.presenter.wizards.certificateexport;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * This class handles the exporting of certificates to a PKCS7 file.
 * 
 */
public class ExportPKCS7Presenter extends WizardPage implements IPresenter {
	/**
	 * Child interface
	 * 
	 */
	public interface Display extends IDisplay {

		/**
		 * 
		 * @return Button which browses for the certificate file location
		 */
		Button getBrowseButton();

		/**
		 * 
		 * @return File location of the exported PKCS7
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

	protected Composite composite;

	protected Button browseButton;
	protected Text fileLocationText;

	/** The selected file by the user **/
	protected File pkcs7File;

	/**
	 * Constructor
	 * @param display
	 * @param pageName
	 * @param title
	 * @param description
	 */
	public ExportPKCS7Presenter(final IDisplay display, final String pageName,
			final String title, final String description) {
		super(pageName);
		this.setTitle(title);
		this.setDescription(description);
		// The cast means only an ExportPKCS7View can be passed; any other IDisplay fails here with
		// a ClassCastException.
		this.display = (ExportPKCS7View) display;
	}

	/**
	 * Creates the UI for the Wizard page
	 */

	@Override
	public void createControl(final Composite parent) {
		this.parent = parent;
		// The view must create its widgets before bind() fetches them.
		display.init(parent);
		bind();
	}

	/**
	 * This method binds the GUI-elements to the presenter and defines the
	 * behaviors of the buttons
	 */
	protected void bind() {
		composite = display.getControlComposite();
		browseButton = display.getBrowseButton();
		fileLocationText = display.getFileLocationText();

		browseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent arg0) {
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				// Each browse opens the dialog with a default name and no start directory; any
				// earlier choice is not reused.
				final File chosenFile = GUIUtils.saveFile(new String[] { "*.p7b" },
						new String[] { "PKCS7" },
						Messages.ExportPKCS7Presenter_2, null);
				// A null result leaves pkcs7File, the field text and the completion state as
				// they were.
				if (chosenFile != null) {
					pkcs7File = chosenFile;
					fileLocationText.setText(pkcs7File.getAbsolutePath());
					setPageComplete(true);
				}
			}
		});

		setControl(composite);
		// The page starts incomplete before any file is chosen, and getPKCS7Location returns null
		// until browse succeeds.
		setPageComplete(false);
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
	 * @return Returns next page. Returns null because there is only one page.
	 */
	@Override
	public IWizardPage getNextPage() {
		// With no next page, the wizard offers no Next from here.
		return null;
	}
	/**
	 * 
	 * @return File location of PKCS7 export file
	 */
	public File getPKCS7Location() {
		return pkcs7File;
	}

	/**
	 * Resets the UI
	 */
	public void reset() {
		// The widget is null until createControl has run. After a reset the page stays incomplete
		// until browse picks a file.
		if (fileLocationText != null) {
			fileLocationText.setText("");
		}
		this.setPageComplete(false);
	}
}
