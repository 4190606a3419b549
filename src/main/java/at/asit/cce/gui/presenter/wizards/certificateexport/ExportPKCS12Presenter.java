package at.asit.cce.gui.presenter.wizards.certificateexport;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * This class handles the exporting of certificates to a PKCS12 file. The export
 * file can be encrypted with a password.
 * 
 */
public class ExportPKCS12Presenter extends WizardPage implements IPresenter {
	/**
	 * This interface handles the presentation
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
		 * @return Text field which accepts PKCS12 export password
		 */
		Text getExportPasswordText();

		/**
		 * 
		 * @return Text field which accepts PKCS12 export password
		 */
		Text getExportPasswordRepeatText();

		/**
		 * 
		 * @return File location of the exported PKCS12
		 */
		Text getFileLocationText();

		/**	 * 
		 * 
		 * @return Composite control
		 */
		Composite getControlComposite();
	};

	protected Wizard wizard;
	protected Display display;
	protected Composite parent;

	protected Composite composite;

	protected Button browseButton;
	protected Text exportPasswordText;
	protected Text exportPasswordRepeatText;
	protected Text fileLocationText;

	/** The selected file by the user **/
	protected File pkcs12File;

	/**
	 * Constructor
	 * @param display
	 * @param pageName
	 * @param title
	 * @param description
	 */
	public ExportPKCS12Presenter(final IDisplay display, final String pageName,
			final String title, final String description) {
		super(pageName);
		// The cast means only an ExportPKCS12View can be passed; any other IDisplay fails here
		// with a ClassCastException.
		this.display = (ExportPKCS12View) display;
		this.setTitle(title);
		this.setDescription(description);
	}

	/**
	 * Creates the UI for the wizard page
	 */
	@Override
	public void createControl(final Composite parent) {
		this.parent = parent;
		// The view must create its widgets before bind() fetches them, or every getter would
		// return null.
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
		exportPasswordText = display.getExportPasswordText();
		exportPasswordRepeatText = display.getExportPasswordRepeatText();
		fileLocationText = display.getFileLocationText();

		browseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(final SelectionEvent arg0) {
			}

			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				File file = null;
				// An empty field means nothing was chosen yet, so the dialog opens with a default
				// name and no start directory.
				final String fileName = fileLocationText.getText();
				if (fileName.length() > 0)
					file = new File(fileName);

				if (file != null) {
					// Within this class the field is only filled from getAbsolutePath, so a
					// non-empty value has a parent directory. The dialog reopens in that folder
					// while it still exists; otherwise only the old file name is reused.
					if (file.getParentFile().exists())
						pkcs12File = GUIUtils.saveFile(new String[] { "*.pfx",
								"*.p12" }, new String[] { "PKCS12", "PKCS12" },
								file.getName(), file.getParentFile()
										.getAbsolutePath());
					else
						pkcs12File = GUIUtils.saveFile(new String[] { "*.pfx",
								"*.p12" }, new String[] { "PKCS12", "PKCS12" },
								file.getName(), null);
				} else
					pkcs12File = GUIUtils.saveFile(
							new String[] { "*.pfx", "*.p12" }, new String[] {
									"PKCS12", "PKCS12" },
							Messages.ExportPKCS12Presenter_0, null);

				// Only a chosen file updates the field. checkState re-validates in either case.
				if (pkcs12File != null)
					fileLocationText.setText(pkcs12File.getAbsolutePath());
				else
					pkcs12File = file;
				checkState();
			}
		});

		// Both password fields re-run validation on every change, so the error message and
		// completion state follow the current input.
		exportPasswordText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent arg0) {
				checkState();
			}
		});

		exportPasswordRepeatText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent arg0) {
				checkState();
			}
		});

		setControl(composite);
		// Runs once at setup so a fresh page already shows which inputs are missing.
		checkState();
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
	 * @return Returns null because there is only one page.
	 */
	@Override
	public IWizardPage getNextPage() {
		// With no next page, the wizard offers no Next from here.
		return null;
	}

	/**
	 * 
	 * @return Location of the PKCS12 file
	 */
	public File getPKCS12Location() {
		return pkcs12File;
	}

	/**
	 * 
	 * @return Password for PKCS12 file
	 */
	public String getPassword() {
		// Reads one field only; checkState marks the page complete only when both fields hold the
		// same text.
		return exportPasswordText.getText();
	}

	/**
	 * Resets the form.
	 */
	public void reset() {
		// The widgets are null until createControl has run, so reset may be called before the page
		// is built.
		if (fileLocationText != null) {
			fileLocationText.setText("");
		}
		if (exportPasswordText != null) {
			exportPasswordText.setText(Messages.ExportPKCS12Presenter_17);
		}
		if (exportPasswordRepeatText != null) {
			exportPasswordRepeatText.setText("");
		}

		this.setPageComplete(false);
	}

	/**
	 * Error messages are appended, not replaced. For example, an empty location plus "abc" in both
	 * password fields yields message 1 followed by message 2. The page is complete only when no
	 * message was added.
	 */
	protected void checkState() {
		String errorMessage = "";
		if (fileLocationText.getText().equals(""))
			errorMessage += Messages.ExportPKCS12Presenter_1;

		if (exportPasswordText.getText().equals(
				exportPasswordRepeatText.getText())) {
			// The length rule is checked only when both fields match, so a mismatch reports
			// message 3 alone. "abcd"/"abcd" fails (4 < 5); "abcde"/"abcde" passes.
			if (exportPasswordText.getText().length() < 5)
				errorMessage += Messages.ExportPKCS12Presenter_2;
		} else
			errorMessage += Messages.ExportPKCS12Presenter_3;

		if (errorMessage.equals("")) {
			setErrorMessage(null);
			setPageComplete(true);
		} else {
			setErrorMessage(errorMessage);
			setPageComplete(false);
		}
	}
}
