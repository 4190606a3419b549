package at.asit.cce.gui.presenter.wizards.common;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Select location wizard page for import or export actions.
 */
public class SelectLocationPagePresenter extends WizardPage implements IPresenter {

	/**
	 * Display interface.
	 */
	public interface Display extends IDisplay {
		/**
		 * Returns the browse button.
		 * @return The browse button.
		 */
		public Button getBrowseButton();
		
		/**
		 * Returns the selected file text.
		 * @return The selected file text. 
		 */
		public Text getFileLocationText();
		
		/**
		 * Returns the control composite of the display.
		 * @return The control composite.
		 */
		public Composite getControlComposite();
	}
	
	protected Wizard wizard;

	protected Display display;
	
	protected Composite parent;
	
	protected Logger logger;
	
	protected String description;
	
	protected String title;

	protected File selectedFile;
	
	protected boolean selectDirectory;
	
	protected String[] extensions;
	
	protected String[] extensionNames;
	
	/**
	 * Create a new select location page.
	 * @param display The display interface.
	 * @param pageName The name of the wizard page.
	 * @param title Title of the wizard page.
	 * @param description Description of the wizard page.
	 * @param selectDirectory True for select directory mode, false for save file mode.
	 * @param extensions File extensions offered in save file mode.
	 * @param extensionNames Names of the file extensions.
	 */
	public SelectLocationPagePresenter (Display display, String pageName, String title, String description, boolean selectDirectory, String[] extensions, String[] extensionNames) {
		// Only the page name is set here. Title and description are applied in go.
		super(pageName);
		this.display = display;
		
		logger = Logger.getLogger(this.getClass());
		this.description = description;
		this.title = title;
		this.selectDirectory = selectDirectory;
		this.extensionNames = extensionNames;
		this.extensions = extensions;
	}
		
	/* (non-Javadoc)
	 * @see at.asit.cce.gui.presenter.common.IPresenter#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		this.parent = parent;
		this.display.init(parent);
		bind();
	}
	
	/* (non-Javadoc)
	 * @see at.asit.cce.gui.presenter.common.IPresenter#cleanUpGUI()
	 */
	@Override
	public void cleanUpGUI() {

	}
	
	@Override
	public IWizardPage getPreviousPage() {
		// Returning null disables the Back button on this page.
		return null;		
	}
	
	/**
	 * Must be called before createControl for the initial location to appear in the text field.
	 */
	public void setIntialLocation (final File selectedFile) {
		this.selectedFile = selectedFile;
	}
	
	@Override
	public void go(Composite container) {
		this.setTitle(this.title);
		this.setDescription(this.description);
		wizard.addPage(this);		
	}

	/**
	 * Bind GUI elements.
	 */
	protected void bind() {
		if (selectedFile != null) {
			display.getFileLocationText().setText(this.selectedFile.getAbsolutePath());
		}
		
		this.setControl(display.getControlComposite());
		
		final Text fileLocationText = display.getFileLocationText();

		final Button browseButton = display.getBrowseButton();
		
		// Overwrites the button text set by the view, according to the mode.
		if (this.selectDirectory) {
			browseButton.setText(Messages.SelectLocationPagePresenter_0);	
		} else {
			browseButton.setText((Messages.SelectLocationPagePresenter_1));	
		}
			
		
		browseButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				
			}
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				File tempSelectedFile = null;
				
				if (SelectLocationPagePresenter.this.selectDirectory) {
					tempSelectedFile = GUIUtils.getLocation(Messages.SelectLocationPagePresenter_2, SelectLocationPagePresenter.this.selectedFile, AppController.getInstance().getCurrentShell());
					if (tempSelectedFile != null) {
						SelectLocationPagePresenter.this.selectedFile = tempSelectedFile;
						fileLocationText.setText(SelectLocationPagePresenter.this.selectedFile.getAbsolutePath());
					}
				} else {
					if (SelectLocationPagePresenter.this.selectedFile != null) {
						// For C:\certs\out.p7b, the dialog gets the file name "out.p7b" and the
						// parent directory's full path "C:\certs".
						File parentFile = SelectLocationPagePresenter.this.selectedFile.getParentFile();
						String parentPath = null;
						if (parentFile != null) {
							parentPath = parentFile.getAbsolutePath();
						}
						tempSelectedFile = GUIUtils.saveFile(SelectLocationPagePresenter.this.extensions, SelectLocationPagePresenter.this.extensionNames, SelectLocationPagePresenter.this.selectedFile.getName(), parentPath);
					} else {
						tempSelectedFile = GUIUtils.saveFile(SelectLocationPagePresenter.this.extensions, SelectLocationPagePresenter.this.extensionNames, null, null);
					}
				}
				
				if (tempSelectedFile != null) {
					SelectLocationPagePresenter.this.selectedFile = tempSelectedFile;
					fileLocationText.setText(SelectLocationPagePresenter.this.selectedFile.getAbsolutePath());	
					// Cancelling either dialog marks the page incomplete. selectedFile still keeps
					// the previous choice, so getLocation can return a location while the page is
					// incomplete.
					setPageComplete(true);
				} else {
					setPageComplete(false);	
				}
			}
		});
		
		// Lays out the parent tree again (changed and all set) so the text field shows the newly
		// set path at full width.
		display.getControlComposite().getParent().layout(true,true);
	}

	@Override
	public Wizard getWizard() {
		return wizard;
	}

	/**
	 * This is an overload, not an override of setWizard(IWizard). Only this call sets the field
	 * used by getWizard and go, so it must come before go.
	 */
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}
	
	/**
	 * Null until an initial location is set or a file is chosen.
	 */
	public File getLocation() {
		return this.selectedFile;
	}
}
