/*
 * Builds the settings page from SWT widgets and hands them to ConfigurationPresenter through the
 * Display getters, so event handling stays in the presenter. init places everything in a
 * two-column grid: a read-only version field, then groups for language, PIN input and profile
 * actions, then logging and secure-delete checkboxes. Each widget's starting state is read from
 * CCEConfig.CCEMAINCONFIG while it is built, and later changes are written back only by the
 * presenter. Every getter returns null until init has run.
 */
package at.asit.cce.gui.presenter.settings;

import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The GUI elements of the configurationView
 */
public class ConfigurationView implements ConfigurationPresenter.Display
{
	/** The logger. */
	protected Logger logger;
	
	/** The general configuration information. */
	protected Composite configurationComposite;
	protected Label versionLabel;
	protected Text versionText;
	/**
	 * Shows the value of getPinTTL() as digits; the presenter filters its input and saves it when
	 * focus is lost.
	 */
	protected Text timeText;
	protected Label timeLabel;
	protected Button PinCheckBox;
	protected Button backupButton;
	protected Button importButton;
	protected Button secureDeleteButton;
	protected Button loggingButton;
	
	/** The language information. */
	protected Label languageLabel;
	protected Text languageText;
	protected Group selectedLanguageGroup;
	protected Button autoButton;
	protected Button enButton;
	protected Button deButton;
	
	protected Composite containerSettingsComposite;
	
	protected Group profileGroup;

	protected Group inputGroup;
	
	/**
	 * Creates the configuration UI.
	 */
	@Override
	public void init(Composite parent) 
	{		
		// The logger is created here rather than at its declaration, so it is null until init
		// runs.
		this.logger = Logger.getLogger(this.getClass().getName());
		
		parent.setLayout(new GridLayout());
		GridData data;		
		int ncol;
		
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 1;
		parent.setLayout(layout2);
		
		configurationComposite = new Composite(parent, SWT.NONE);
		GridLayout currLayout = new GridLayout();
		// Two columns hold a label and its value; the groups and checkboxes set horizontalSpan = 2
		// to take a full row.
		currLayout.numColumns = 2;
		configurationComposite.setLayout(currLayout);
		data = new GridData(GridData.FILL_HORIZONTAL);		
		data.horizontalSpan = 1;
		data.grabExcessHorizontalSpace = true;
		configurationComposite.setLayoutData(data);
		
		versionLabel = new Label(configurationComposite, SWT.NONE);
		versionLabel.setText(Messages.ConfigurationView_3);
		data = new GridData(GridData.BEGINNING);
		data.grabExcessHorizontalSpace = false;
		versionLabel.setLayoutData(data);
		
		versionText = new Text(configurationComposite, SWT.NONE);
		// Disabled so the version string is shown but cannot be edited.
		versionText.setEnabled(false);
		versionText.setText(CCEConfig.CCEMAINCONFIG.getVersionString());
		data = new GridData(GridData.BEGINNING);
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.BEGINNING;
		versionText.setLayoutData(data);
		
		selectedLanguageGroup = new Group(configurationComposite, SWT.NONE);
		selectedLanguageGroup.setEnabled(true);
		selectedLanguageGroup.setText(Messages.ConfigurationView_1);
		currLayout = new GridLayout();
		ncol = 1;
		currLayout.numColumns = ncol;
		selectedLanguageGroup.setLayout(currLayout);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		selectedLanguageGroup.setLayoutData(data);
		
		autoButton = new Button(selectedLanguageGroup, SWT.RADIO);
		// The auto label includes the JVM's user.language in upper case, for example de becomes
		// DE.
		autoButton.setText(Messages.ConfigurationView_2 + System.getProperty("user.language").toUpperCase() + Messages.ConfigurationView_4); //$NON-NLS-1$
		data = new GridData(GridData.BEGINNING);
		data.horizontalSpan = 1;
		autoButton.setLayoutData(data);
		
		enButton = new Button(selectedLanguageGroup, SWT.RADIO);
		enButton.setText(Messages.ConfigurationView_5);
		data = new GridData(GridData.BEGINNING);
		data.horizontalSpan = 1;
		enButton.setLayoutData(data);
		
		deButton = new Button(selectedLanguageGroup, SWT.RADIO);
		deButton.setText(Messages.ConfigurationView_0);
		data = new GridData(GridData.BEGINNING);
		data.horizontalSpan = 1;
		deButton.setLayoutData(data);

		// The groups are created in the order language, input, profile, and that creation order
		// fixes their rows; widgets are filled into them later and out of that order, which still
		// works because each widget's place follows its own parent.
		inputGroup = new Group(configurationComposite, SWT.NONE);
		inputGroup.setText(Messages.ConfigurationView_14);
		currLayout = new GridLayout();
		ncol = 3;
		currLayout.numColumns = ncol;
		inputGroup.setLayout(currLayout);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		inputGroup.setLayoutData(data);

		profileGroup = new Group(configurationComposite, SWT.NONE);
		profileGroup.setText(Messages.ConfigurationView_7);
		currLayout = new GridLayout();
		ncol = 3;
		currLayout.numColumns = ncol;
		profileGroup.setLayout(currLayout);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		profileGroup.setLayoutData(data);

		// Backup is created before import, so it comes first in the profile group's three-column
		// row.
		backupButton = new Button(profileGroup, SWT.NONE);
		backupButton.setText(Messages.ConfigurationView_8);
		data = new GridData(GridData.BEGINNING);
		data.grabExcessHorizontalSpace = false;
		data.horizontalSpan = 1;
		backupButton.setLayoutData(data);
		backupButton.setEnabled(true);

		timeLabel = new Label(inputGroup, SWT.NONE);
		timeLabel.setText(Messages.CommandProcessor_11);

		timeText = new Text(inputGroup, SWT.NONE);
		timeText.setEnabled(true);
		// At most four characters, so the largest value that can be typed is 9999.
		timeText.setTextLimit(4);
		// A GC measures the font's average character width so the field's width hint is five
		// characters; the GC is disposed at once because it holds a native resource.
		GC gc = new GC(timeText);
		data = new GridData(5 * gc.getFontMetrics().getAverageCharWidth(), SWT.DEFAULT);
		gc.dispose();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.BEGINNING;
		timeText.setSize(timeText.computeSize(5, SWT.DEFAULT));
		timeText.setLayoutData(data);
		// Starts with the stored PIN time-to-live; the presenter reloads it from the configuration
		// whenever the field gains focus.
		timeText.setText(Integer.toString(CCEConfig.CCEMAINCONFIG.getPinTTL()));
		
		PinCheckBox = new Button(inputGroup, SWT.CHECK);
		PinCheckBox.setText(Messages.ConfigurationView_13);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		
		// Reflects the stored direct-input flag; the presenter writes changes back and notifies
		// the citizen card devices.
		PinCheckBox.setSelection(CCEConfig.CCEMAINCONFIG.getDirectInput());
		PinCheckBox.setLayoutData(data);
		PinCheckBox.setEnabled(true);
		
		importButton = new Button(profileGroup, SWT.NONE);
		importButton.setText(Messages.ConfigurationView_9);
		data = new GridData(GridData.BEGINNING);
		data.grabExcessHorizontalSpace = false;
		data.horizontalSpan = 1;
		importButton.setLayoutData(data);
		importButton.setEnabled(true);
		
		// Created in the configuration composite after the three groups, so this checkbox and the
		// secure-delete one take full rows below them.
		loggingButton = new Button(configurationComposite, SWT.CHECK);
		loggingButton.setText(Messages.ConfigurationView_10);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		// The starting state comes from the configuration; the presenter saves each toggle.
		loggingButton.setSelection(CCEConfig.CCEMAINCONFIG.isLogging());
		loggingButton.setLayoutData(data);
		loggingButton.setEnabled(true);
		
		secureDeleteButton = new Button(configurationComposite, SWT.CHECK);
		secureDeleteButton.setText(Messages.ConfigurationView_11);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		secureDeleteButton.setSelection(CCEConfig.CCEMAINCONFIG.isSecureDeleteInConfiguration());
		secureDeleteButton.setLayoutData(data);
		secureDeleteButton.setEnabled(true);
	}

	/**
	 * Each getter returns the field set by init, so it gives the same widget instance every time,
	 * or null before init.
	 */
	@Override
	public Composite getConfiguationComposite() {
		return configurationComposite;
	}

	@Override
	public Button getBackupButton() {
		return backupButton;
	}

	@Override
	public Button getImportButton() {
		return importButton;
	}

	@Override
	public Button getLoggingButton() {
		return loggingButton;
	}

	@Override
	public Button getSecureDeleteButton() {
		return secureDeleteButton;
	}

	@Override
	public Button getAutoLanguageButton() {
		return autoButton;
	}
	
	@Override
	public Button getEnLanguageButton() {
		return enButton;
	}
	
	@Override
	public Button getDeLanguageButton() {
		return deButton;
	}

	@Override
	public Text getTimeText() {
		return timeText;
	}

	@Override
	public Button getPinCheckBox() {
		return PinCheckBox;
	}
}
