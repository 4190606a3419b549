package at.asit.cce.gui.presenter.wizards.common;

import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.common.IPresenter;

import org.apache.log4j.Logger;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Welcome page for wizards.
 */
public class WelcomePagePresenter extends WizardPage implements IPresenter {

	/**
	 * Display interface.
	 */
	public interface Display extends IDisplay {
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
	
	/**
	 * Create a new welcome page.
	 * @param display The display interface.
	 * @param pageName The name of the wizard page.
	 * @param title Title of the wizard page.
	 * @param description Description of the wizard page.
	 */
	public WelcomePagePresenter (Display display, String pageName, String title, String description) {
		// Title and description are stored and applied in go, not here.
		super(pageName);
		this.display = display;
		
		logger = Logger.getLogger(this.getClass());
		this.description = description;
		this.title = title;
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
	public void go(Composite container) {
		this.setTitle(this.title);
		this.setDescription(this.description);
		// The wizard field must be set through setWizard before go is called.
		wizard.addPage(this);		
	}

	/**
	 * Bind GUI elements.
	 */
	protected void bind() {	
		// Only the control is set, so the page keeps WizardPage's default complete state.
		this.setControl(display.getControlComposite());
	}


	@Override
	public Wizard getWizard() {
		return wizard;
	}


	/**
	 * This is an overload, not an override of setWizard(IWizard). Only this call sets the field
	 * used by getWizard and go.
	 */
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}
}
