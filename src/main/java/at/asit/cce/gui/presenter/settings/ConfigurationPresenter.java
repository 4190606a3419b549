/*
 * Connects the settings page's widgets to the main configuration object CCEConfig.CCEMAINCONFIG.
 * The presenter reaches each widget through the nested Display interface, and bind() attaches
 * listeners that write every user change straight into that configuration, so ConfigurationView
 * holds no event code. bind() must run after the view's init has created the widgets, because the
 * getters return null before that. The import button extracts a chosen zip into the base directory
 * via AutoDeployer and then shuts the application down, and the backup button opens a blocking
 * BackupWizard dialog; cleanUpGUI disposes the composite the view built.
 */
package at.asit.cce.gui.presenter.settings;

import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.presenter.wizards.backup.BackupWizard;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.util.Vector;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The Class ConfigurationPresenter.
 */
public class ConfigurationPresenter extends BasicPresenter 
{
	protected DropTargetEvent dropTargetEvent;

	/**
	 * Instantiates a new configuration presenter.
	 * 
	 * @param display
	 *            the display
	 */
	public ConfigurationPresenter(IDisplay display) 
	{
		super(display);
	}

	@Override
	public void cleanUpGUI()
	{
		Composite comp = ((Display)display).getConfiguationComposite();
		// The composite is null until the view's init has run, so nothing is disposed then;
		// disposing it also disposes every widget created inside it.
		if(comp != null)
		{
			comp.dispose();
		}
	}

	@Override
	protected void bind() 
	{
		final Button secureDeleteButton = ((Display)display).getSecureDeleteButton();
		secureDeleteButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
			}

			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				// The notice appears on every toggle, before the new value is saved, so it shows
				// even when saving then fails.
				GUIUtils.showInfoDialog(Messages.ConfigurationPresenter_0);
				// For an SWT check button, getSelection() already holds the new state when the
				// event fires, so it is stored as is; a failed save is only logged and the box
				// keeps its new state.
				if (secureDeleteButton.getSelection()) 
				{
					try 
					{
						CCEConfig.CCEMAINCONFIG.setSecureDeleteInConfiguration(true);
					} 
					catch (Exception e) 
					{
						logger.error("Error while setting Logging to true: ", e); //$NON-NLS-1$
					}
				} 
				else 
				{
					try 
					{
						CCEConfig.CCEMAINCONFIG.setSecureDeleteInConfiguration(false);
					} 
					catch (Exception e) 
					{
						logger.error("Error while setting Logging to false: ", e); //$NON-NLS-1$
					}
				}				
			}	
		});
		
		final Button loggingButton = ((Display)display).getLoggingButton();
		loggingButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) 
			{
			}

			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				// Same pattern as the secure delete box: the notice first, then the new checked
				// state is stored and failures are only logged.
				GUIUtils.showInfoDialog(Messages.ConfigurationPresenter_3);
				if (loggingButton.getSelection()) 
				{
					try 
					{
						CCEConfig.CCEMAINCONFIG.setLogging(true);
					} 
					catch (Exception e) 
					{
						logger.error("Error while setting Logging to true: ", e); //$NON-NLS-1$
					}
				} 
				else 
				{
					try 
					{
						CCEConfig.CCEMAINCONFIG.setLogging(false);
					} 
					catch (Exception e) 
					{
						logger.error("Error while setting Logging to false: ", e); //$NON-NLS-1$
					}
				}
			}

		});
		
		final Button importButton = ((Display)display).getImportButton();
		importButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
			}

			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				GUIUtils.showInfoDialog(Messages.CCEConfiguration_11);
	
				Vector<File> containerFiles = GUIUtils.openFiles(
						new String[]{"*.zip", "*.*"},
						new String[]{Messages.CCEConfiguration_12, Messages.CCEConfiguration_13},
						null, null, false);
				
				// Nothing happens unless exactly one file was chosen, so an empty selection or
				// several files are ignored without a message.
				if(containerFiles.size() == 1)
				{
					try
					{
						// Extracts straight into the base directory. An archive that cannot be
						// read or written in full throws, and the catch below reports it.
						int importCounter = AutoDeployer.extractProfile(CCEConfig.CCEMAINCONFIG.getBaseDirectory(), containerFiles.elementAt(0));
						// The count covers only accepted entries: entries under revocation/,
						// keystores/ or certstores/ and the listed root configuration files. An
						// archive holding only readme.txt gives 0, so nothing was written and the
						// error dialog is shown; any positive count shows the notice and shuts the
						// application down.
						if(importCounter == 0)
						{
							GUIUtils.showErrorDialog(Messages.CCEConfiguration_15, null);
						}
						else
						{
							GUIUtils.showInfoDialog(Messages.CCEConfiguration_16);
							AppController.getInstance().shutDown();
						}
					}
					catch(Exception e)
					{
						// Entries written before the failure stay in the base directory and the
						// application keeps running; the log and the dialog both name the
						// archive's absolute path.
						logger.error("Cannot import profile: " + containerFiles.elementAt(0).getAbsolutePath(), e);
						GUIUtils.showErrorDialog(Messages.CCEConfiguration_17 + containerFiles.elementAt(0).getAbsolutePath()
								+ Messages.CCEConfiguration_18, null);
					}
				}
			}
		});

		final Text timeText = ((Display)display).getTimeText();
		final Button pinCheckBox = ((Display)display).getPinCheckBox();
		// A one-element array is used because anonymous classes can only capture effectively final
		// locals; it lets focusGained raise a flag that the verify listener reads.
		final boolean[] settingTimeText = {false};
		// Lets through only digits and the listed editing and navigation keys. Text inserted with
		// no key character, such as a paste, is rejected as a whole, except the stored value set on focus.
		timeText.addVerifyListener(new VerifyListener()
		{
			@Override
			public void verifyText(VerifyEvent verifyEvent)
			{
				if (settingTimeText[0])
				{
					return;
				}
				// These keys must return before the digit test: for backspace the event character
				// is '\b', which is no digit, so the edit would be blocked.
				switch (verifyEvent.keyCode)
				{
				case SWT.BS:           // Backspace
				case SWT.DEL:          // Delete
				case SWT.HOME:         // Home
				case SWT.END:          // End
				case SWT.ARROW_LEFT:   // Left arrow
				case SWT.ARROW_RIGHT:  // Right arrow
					return;
				}

				// Typing 7 gives character '7' and passes; typing a gives 'a', and doit = false
				// discards the insertion, leaving the text unchanged.
				if (!Character.isDigit(verifyEvent.character))
				{
					verifyEvent.doit = false;
				}
			}
		});

		timeText.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent arg0) 
			{
				// The value is stored only when the field holds 1 to 5 digits, so leaving it empty
				// keeps the old stored value, which focusGained puts back on the next focus; "0"
				// passes and is stored as 0.
				if(timeText.getText().matches("[0-9]{1,5}")) //$NON-NLS-1$
				{
					try
					{
						CCEConfig.CCEMAINCONFIG.setPinTTL(Integer.parseInt(timeText.getText()));
					}
					catch(NumberFormatException e)
					{
						logger.error("Could not enter PIN: " + e.getMessage()); //$NON-NLS-1$
					}
					catch (SecurityManagerConfigurationException e) {
						logger.error("Could not enter PIN: " + e.getMessage()); //$NON-NLS-1$
					}
				}
			}

			@Override
			public void focusGained(FocusEvent arg0)
			{
				// SWT's setText fires the verify listener, whose key and digit checks would reject
				// multi-digit text, so the flag is raised first; finally lowers it even if reading
				// the configuration throws.
				settingTimeText[0] = true;
				try
				{
					timeText.setText(Integer.toString(CCEConfig.CCEMAINCONFIG.getPinTTL()));
				}
				finally
				{
					settingTimeText[0] = false;
				}
			}
		});

		pinCheckBox.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
			}

			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				try
				{
					// The new checkbox state is saved first; if that throws, no device is
					// rechecked.
					CCEConfig.CCEMAINCONFIG.setDirectInput(pinCheckBox.getSelection());
					
					//Tell the security devices about the changes here
					Vector<ISecurityDevice> securityDevices = CCEConfig.CCEMAINCONFIG.getCceSecurityDeviceManagerConfig().getSecurityDevices();
					for(ISecurityDevice onDevice : securityDevices)
					{
						// Only APDUCitizenCard devices are asked to recheck their input
						// capability; other device types are left as they are.
						if(onDevice instanceof APDUCitizenCard)
						{
							((APDUCitizenCard)onDevice).checkInputCapability();
						}
					}
				}
				catch(SecurityManagerConfigurationException e)
				{
					logger.error("Could not update configuration");
				}
				catch(Exception e)
				{
					logger.error("Could not set Pinpad status " + e.getMessage());	 //$NON-NLS-1$
				}
			}
		});

		final Button autoLanguageButton = ((Display)display).getAutoLanguageButton();
		autoLanguageButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
			}

			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				// A radio group also sends a selection event to the button that loses selection,
				// so only the newly selected button writes its code and shows the notice.
				if(autoLanguageButton.getSelection())
				{
					try
					{
						CCEConfig.CCEMAINCONFIG.setConfiguredLanguage("auto");
						GUIUtils.showInfoDialog(Messages.ConfigurationPresenter_1);
					}
					catch (SecurityManagerConfigurationException e)
					{
						logger.error("cannot set language", e);
					}
				}
			}
		});
		
		final Button deLanguageButton = ((Display)display).getDeLanguageButton();
		deLanguageButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
			}

			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				if(deLanguageButton.getSelection())
				{
					try
					{
						CCEConfig.CCEMAINCONFIG.setConfiguredLanguage("de");
						GUIUtils.showInfoDialog(Messages.ConfigurationPresenter_10);
					}
					catch (SecurityManagerConfigurationException e)
					{
						logger.error("cannot set language", e);
					}
				}
			}
		});
		
		final Button enLanguageButton = ((Display)display).getEnLanguageButton();
		enLanguageButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
			}

			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				if(enLanguageButton.getSelection())
				{
					try
					{
						CCEConfig.CCEMAINCONFIG.setConfiguredLanguage("en");
						GUIUtils.showInfoDialog(Messages.ConfigurationPresenter_13);
					}
					catch (SecurityManagerConfigurationException e)
					{
						logger.error("cannot set language", e);
					}
				}
			}
		});

		
		// Preselection runs after the listeners are attached, but setSelection fires no selection
		// event, so nothing is saved again and no notice appears. A stored code other than auto,
		// en or de leaves all three unselected.
		if("auto".equals(CCEConfig.CCEMAINCONFIG.getConfiguredLanguage()))
		{
			autoLanguageButton.setSelection(true);
		}
		
		if("en".equals(CCEConfig.CCEMAINCONFIG.getConfiguredLanguage()))
		{
			enLanguageButton.setSelection(true);
		}
		
		if("de".equals(CCEConfig.CCEMAINCONFIG.getConfiguredLanguage()))
		{
			deLanguageButton.setSelection(true);
		}
		
		final Button backupButton = ((Display)display).getBackupButton();
		backupButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// A new wizard is made for each click; with blocking on, open() returns only once
				// the dialog is closed.
				BackupWizard backupWizard = new BackupWizard();
				WizardDialog backupWizardDialog = new WizardDialog(AppController.getInstance().getCurrentShell(), backupWizard);
				backupWizardDialog.setBlockOnOpen(true);
				backupWizardDialog.open();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}

	/**
	 * The Interface Display.
	 */
	public interface Display extends IDisplay 
	{
		/**
		 * Each getter must return the widget built by the view's init; bind() adds a listener to
		 * every one except the composite, which only cleanUpGUI uses.
		 */
		public Composite getConfiguationComposite();
		public Button getSecureDeleteButton();
		public Button getLoggingButton();
		public Button getBackupButton();
		public Button getImportButton();
		
		public Button getAutoLanguageButton();
		public Button getEnLanguageButton();
		public Button getDeLanguageButton();
		public Text getTimeText();
		public Button getPinCheckBox();
	}
}
