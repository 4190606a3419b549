/*
 * Collects the inputs for creating a key and a self-signed certificate: organization, common name,
 * validity in years, and an RSA key size chosen from three radio buttons. Each text field
 * re-validates its content on every key release, stores the result in its own flag and calls
 * checkError. checkError joins the messages of all failed flags into one error and sets page
 * completeness from all three flags at once. The getters read the live widgets, so they work only
 * after createControl has run; the owning wizard calls them when finishing.
 */
package at.asit.cce.gui.presenter.wizards.generatekey;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.validator.FriendlyNameValidator;
import at.asit.cce.gui.presenter.common.validator.ValidForYearsValidator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class KeyGenerationPage extends WizardPage {

	/** Creates a new wizard page with the given name.
	 * 
	 * @param pageName - the name of this page
	 */
	protected KeyGenerationPage(String pageName) {
		super(pageName);
		// Matches the 2048 radio button that createControl selects initially, so the value is
		// right even if the user never touches the buttons.
		this.keySize = 2048;
	}
	
	/**
	 * These are distinct powers of two, so any mix of them can be combined with bitwise OR and
	 * still be tested apart.
	 */
	public static int CERTIFICATE_STORES = 1;
	public static int SECURITY_DEVICES = 2;
	public static int CCE_CONFIGURATION = 4;
	public static int SEARCH_SOURCES = 8;
	public static int REVOCATION_STORE = 16;
	
	Label organizationLabel; 
	Text organizationText;
	
	Label commonNameLabel;
	Text commonNameText;
	
	Label validForLabel;
	Text validForText;
	
	int keySize;
	Group group;
	Button keySize1024Button;
	Button keySize2048Button;
	Button keySize4096Button;
	
	String oldCommonName;
	String oldOrganization;
	
	/**
	 * The validity flags start true because the prefilled defaults are treated as acceptable; each
	 * flag is changed only by its own field's key listener.
	 */
	boolean commonNameValid = true;
	boolean organizationNameValid = true;
	boolean validForValid = true;
	
	/**
	 * Remembers the last message passed to setMessage so that checkError can put it back once all
	 * errors are gone.
	 */
	String standardMessage;
	
	Composite composite;
	
	/**
	 * Overridden only to record the message in standardMessage before passing it on.
	 */
	@Override
	public void setMessage(String newMessage, int newType) {
		super.setMessage(newMessage, newType);
		standardMessage = newMessage;
	}
	
	public void createControl(Composite parent) {

		composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();

		// Two columns place each label beside its field; the key size group below spans both
		// columns.
		gl.numColumns = 2;
		composite.setLayout(gl);
			
		this.organizationLabel = new Label(composite, SWT.NONE);
		this.organizationLabel.setText(Messages.KeyGenerationPage_0); 	
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalAlignment=GridData.BEGINNING;
		gd.horizontalSpan = 1;
		organizationLabel.setLayoutData(gd);
		
		organizationText = new Text(composite, SWT.NONE);	
		organizationText.setText(Messages.KeyGenerationPage_1);
		organizationText.addKeyListener( new KeyListener() {
			public void keyPressed(KeyEvent e) {
				//NOTHING TO DO
			}
			public void keyReleased(KeyEvent e) {
				// Validation runs on key release, so the text already includes the typed
				// character. setPageComplete(false) takes effect at once, and checkError then
				// settles the final state from all three flags.
				FriendlyNameValidator friendlyNameValidator = new FriendlyNameValidator(false);
				boolean result = friendlyNameValidator.checkInput(organizationText.getText());					
				if (!result) {
					organizationNameValid = false;
					setPageComplete(false);
				} else {
					organizationNameValid = true;
				}
					checkError();
				}		
		});
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		organizationText.setLayoutData(gd);		
		
		this.commonNameLabel = new Label(composite, SWT.NONE);
		this.commonNameLabel.setText(Messages.KeyGenerationPage_5);
		gd = new GridData(GridData.GRAB_HORIZONTAL);
		gd.horizontalAlignment=GridData.BEGINNING;
		gd.horizontalSpan = 1;
		commonNameLabel.setLayoutData(gd);
		
		commonNameText = new Text(composite, SWT.NONE);	
		commonNameText.setText(Messages.KeyGenerationPage_6);
		commonNameText.addKeyListener( new KeyListener() {
			
			public void keyPressed(KeyEvent e) {
				//NOTHING TO DO
			}

			public void keyReleased(KeyEvent e) {
				FriendlyNameValidator friendlyNameValidator = new FriendlyNameValidator(false);
				boolean result = friendlyNameValidator.checkInput(commonNameText.getText());
				if (!result) {
					commonNameValid = false;
					setPageComplete(false);
				} else {
					commonNameValid = true;
				}
				checkError();
			}
			
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		commonNameText.setLayoutData(gd);
		
		this.validForLabel = new Label(composite, SWT.NONE);
		this.validForLabel.setText(Messages.KeyGenerationPage_7);
		gd = new GridData(GridData.BEGINNING);
		gd.horizontalSpan = 1;
		validForLabel.setLayoutData(gd);
		
		validForText = new Text(composite, SWT.NONE);
		// Defaults to one year; getValidity parses this text as an integer.
		validForText.setText("1");
		validForText.addKeyListener( new KeyListener() {
			
			public void keyPressed(KeyEvent e) {
				//NOTHING TO DO
			}

			public void keyReleased(KeyEvent e) {
				ValidForYearsValidator validForYearsValidator = new ValidForYearsValidator();
				boolean result = validForYearsValidator.checkInput(validForText.getText());
				if (!result) {
					validForValid = false;
					setPageComplete(false);
				} else {
					validForValid = true;
				}
				checkError();
			}
			
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		validForText.setLayoutData(gd);		
		
		this.group = new Group(composite, SWT.NONE);
		this.group.setText(Messages.KeyGenerationPage_8);
		
		gl = new GridLayout();
		gl.numColumns = 1;
		group.setLayout(gl);		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning both columns puts the key size choices on a row of their own below the text
		// fields.
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);
		
		// The three radio buttons share one group, so selecting one clears the others; each
		// button's listener writes its bit length into keySize.
		this.keySize1024Button = new Button(group, SWT.RADIO);
		this.keySize1024Button.setSelection(false);
		this.keySize1024Button.setText(Messages.KeyGenerationPage_9);

		this.keySize1024Button.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				//NOTHING TO DO
			}

			public void widgetSelected(SelectionEvent e) {
				KeyGenerationPage.this.keySize = 1024;				
			}
			
		});
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 1;
		this.keySize1024Button.setLayoutData(gd);		
		this.keySize2048Button = new Button(group, SWT.RADIO);
		this.keySize2048Button.setSelection(true);
		this.keySize2048Button.setText(Messages.KeyGenerationPage_10);

		this.keySize2048Button.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				//NOTHING TO DO
			}

			public void widgetSelected(SelectionEvent e) {
				KeyGenerationPage.this.keySize = 2048;				
			}
			
		});
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 1;
		this.keySize2048Button.setLayoutData(gd);		
		this.keySize4096Button = new Button(group, SWT.RADIO);
		this.keySize4096Button.setSelection(false);
		this.keySize4096Button.setText(Messages.KeyGenerationPage_11);

		this.keySize4096Button.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				//NOTHING TO DO
			}

			public void widgetSelected(SelectionEvent e) {
				KeyGenerationPage.this.keySize = 4096;				
			}
			
		});
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 1;
		this.keySize4096Button.setLayoutData(gd);
		
		setControl(composite);
	}
	
	/**
	 * 
	 * @return the key size selected in the radio buttons, in bits
	 */
	public int getKeySize()
	{
		return this.keySize; 
	}
	
	/**
	 * Returns the organization field, which the wizard uses as the organization part of the
	 * subject name.
	 */
	public String getIssuer() {
		return this.organizationText.getText();
	}
	
	public String getCommonName() {
		return this.commonNameText.getText();
	}
	
	public int getValidity() {
		// Throws NumberFormatException when the text is not a plain integer, e.g. when it is empty
		// or reads "2 years".
		return new Integer(this.validForText.getText()).intValue();
	}
	
	/**
	 * Messages are appended in a fixed order: common name, organization, validity. For example,
	 * with the common name and validity both invalid, the error is KeyGenerationPage_2 followed by
	 * KeyGenerationPage_4, and the page stays incomplete.
	 */
	protected void checkError () {
		String errorMessage = "";
		
		if (!this.commonNameValid) {
			errorMessage += Messages.KeyGenerationPage_2;
		}
		
		if (!this.organizationNameValid) {
			errorMessage += Messages.KeyGenerationPage_3;
		}
		
		if (!this.validForValid) {
			errorMessage += Messages.KeyGenerationPage_4;
		}
		
		// Only when all three flags hold is the error cleared, the remembered message restored and
		// the page marked complete again.
		if ("".equals(errorMessage)) {
			setMessage(this.standardMessage);
			setErrorMessage(null);
			setPageComplete(true);
		}
		else {
			setErrorMessage(errorMessage);
			setPageComplete(false);
		}
	}
}
