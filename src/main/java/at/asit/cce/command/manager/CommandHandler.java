package at.asit.cce.command.manager;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.command.modifier.ICommandModifier;
import at.asit.cce.command.operation.DisplayCertificatesOperation;
import at.asit.cce.command.operation.DisplayHelpOperation;
import at.asit.cce.command.operation.GUIStartedCommand;
import at.asit.cce.command.operation.ICertificateStoreOperation;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.language.Messages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * The CommandHandler class.
 *
 */
public class CommandHandler {
	/**
	 * Created lazily by getInstance() and then shared by all callers.
	 */
	private static CommandHandler instance = null;
	
	private ArrayList<ICertificateStoreOperation> commands;
	
	private ArrayList<ICommandModifier> modifiers;
	
	protected static Logger logger;
	
	/**
	 * is logging to com.log enabled.
	 */
	protected boolean loggingEnabled = false;
	
	/**
	 * does the command reference called only display certificate stuff.
	 */
	protected boolean displayOnlyCalled = false;
	
	/**
	 * is CSV-Formatted file enabled
	 */
	protected boolean csvEnabled = false;
		
	/**
	 * Protected, so the only way to get an instance outside subclasses is through getInstance().
	 */
	protected CommandHandler() {
		logger = Logger.getLogger("CommandHandler");
		
		commands = new ArrayList<ICertificateStoreOperation>();
		modifiers = new ArrayList<ICommandModifier>();
	}

	/**
	 * Process commands.
	 *
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws SecurityDeviceException the security device exception
	 * @throws SecurityManagerConfigurationException the security manager configuration exception
	 * @throws FileEncryptionException the file encryption exception
	 * @throws CertificateStoreException the certificate store exception
	 */
	public void processCommands() throws FileNotFoundException, IOException, 
			SecurityDeviceException, SecurityManagerConfigurationException, 
			FileEncryptionException, CertificateStoreException {
		// Commands are committed in list order. Any display-type command sets displayOnlyCalled,
		// and nothing ever clears it. A GUIStartedCommand stops the loop, so neither it nor any
		// command after it is committed.
		for (ICertificateStoreOperation command : commands)
		{
			if (command instanceof DisplayCertificatesOperation || command instanceof DisplayHelpOperation || command instanceof GUIStartedCommand) {
				displayOnlyCalled = true;
			}
			
			if (command instanceof GUIStartedCommand) {
				break;
			}
			
			command.commit();
		}
	}

	/**
	 * Is method flag displayOnlyCalled set
	 * @see #displayOnlyCalled
	 */
	public boolean isDisplayOnlyCalled() {
		return displayOnlyCalled;
	}
	
	/**
	 * Get all registered modifiers.
	 *
	 * @return the modifiers
	 */
	public ArrayList<ICommandModifier> getModifiers() {
		// Returns the live list, so changes made by the caller alter the handler's state.
		// processCommands does not apply these modifiers itself.
		return modifiers;
	}
	
	/**
	 * Adds a modifier to commandHandler
	 * @param modifier -	ICommandModifier to be added.
	 */
	public void addModifier(ICommandModifier modifier) {
		modifiers.add(modifier);
	}
	
	/**
	 * Adds a command to the end of command storage.
	 *
	 * @param command - The command to be added
	 */
	public void addCommand(ICertificateStoreOperation command) {
		commands.add(command);
	}
	
	/**
	 * Adds a command to the begin of command storage.
	 *
	 * @param command the command
	 */
	public void addCommandToTop(ICertificateStoreOperation command) {
		// A command added here is committed before all others and is what getTopCommand returns.
		commands.add(0, command);
	}
	
	/**
	 * Sets to enabled logging (com.log)
	 *
	 * @param enabled to enable logging
	 */
	public void setLogging(boolean enabled) {
		this.loggingEnabled = enabled;
		// This only records the flag and prints the log path under the user's home directory.
		CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, Messages.CommandHandler_0 + (System.getProperties().get("user.home")) 
				+ "/.CCE2/logs/cce_com.log");
	}
	
	/**
	 * Sets to enable CSV file.
	 *
	 * @param enabled to set CSV
	 */
	public void setCSV(boolean enabled) {
		this.csvEnabled = enabled;
		CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, Messages.CommandHandler_1 + (System.getProperties().get("user.home")) 
				+ "/.CCE2/logs/cce_com.csv");
	}
	
	/**
	 * Gets the logging.
	 *
	 * @return the logging state
	 */
	public boolean getLogging() {
		return this.loggingEnabled;
	}
	
	/**
	 * Gets the CSV.
	 *
	 * @return the CSV
	 */
	public boolean getCSV() {
		return this.csvEnabled;
	}
	
	/**
	 * Returns the first command without removing it.
	 *
	 * @return the top command, or null if there is none.
	 */
	public ICertificateStoreOperation getTopCommand() {
		// An empty list gives null rather than throwing.
		if (commands.size() == 0)
			return null;
		
		return commands.get(0);
	}
	
	/**
	 * Retrieves the instance of commandHandler.
	 *
	 * @return the singelton instance.
	 */
	public static CommandHandler getInstance() {
		// The null check sits inside the lock, so concurrent first calls still create only one
		// instance.
		synchronized(CommandHandler.class) {
			if (instance == null) {
				instance = new CommandHandler();
			}
		}
		
		return instance;
	}
}
