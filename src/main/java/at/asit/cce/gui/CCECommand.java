/*
 * Runs the command-line side of the program: main either hands off to the GUI or loads
 * configuration from the .CCE2 folder in the user's home, runs the installer and processes each
 * file given on the command line. Files are processed one by one through UpdateContainerOperation,
 * with per-file status printed and appended to log files. Static, lazily built state is shared by
 * all callers: the security device configuration, the cached SecurityDeviceHandler, the working
 * certificate store and its name, and one-shot smart card and software PINs. All console output
 * goes through outputMessage, which filters by verbosity and uses ANSI codes to overwrite
 * temporary status lines.
 */
package at.asit.cce.gui;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.command.CommandProcessor;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.provider.KeyDerivationOnCardSecurityProvider;
import at.asit.cce.api.securitydevice.ISecurityDevice;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.api.securitydevice.handler.SecurityDeviceHandler;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;
import at.asit.cce.command.manager.CommandHandler;
import at.asit.cce.command.manager.CommandUtil;
import at.asit.cce.command.operation.CCECommandOperationStatus;
import at.asit.cce.command.operation.GUIStartedCommand;
import at.asit.cce.command.operation.UpdateContainerOperation;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.CCEMainConfig;
import at.asit.cce.gui.configuration.CCESecurityDeviceManagerConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.installation.CCEInstaller;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.tools.CmdPromptPasswordUnlockerPresenter;
import at.asit.cce.gui.presenter.tools.PasswordUnlockerView;

import iaik.cms.RecipientInfo;
import iaik.cms.SecurityProvider;
import iaik.security.ecc.provider.ECCProvider;
import iaik.security.provider.IAIK;

import java.awt.GraphicsEnvironment;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.fusesource.jansi.AnsiConsole;

public class CCECommand {

	/**
	 * logger for this class
	 */
	static org.apache.log4j.Logger logger;

	/**
	 * Raw ANSI escape sequences, written straight into console strings; AnsiConsole is installed
	 * in main so they also render on consoles without native ANSI support.
	 */
	public static final String
	ANSI_CLS = "\u001B[2J", ANSI_HOME = "\u001B[H", ANSI_BOLD = "\u001B[1m",
    ANSI_AT55 = "\u001B[10;10H",

	// 7m = reverse video
	ANSI_REVERSEON = "\u001B[7m", ANSI_NORMAL = "\u001B[0m",

	// This colors the background blue for 44 and white letters for 37
	ANSI_WHITEONBLUE = "\u001B[37;44m",

	ANSI_RED = "\u001B[31m", ANSI_REDBOLD ="\u001B[1;31m", ANSI_GREEN = "\u001B[32m",
	ANSI_GREENBOLD ="\u001B[1;32m", ANSI_YELLOW = "\u001B[33m",
	ANSI_YELLOWBOLD ="\u001B[1;33m", ANSI_BLINK = "\u001B[7m",

	ANSI_PREVLINE = "\u001B[1A", ANSI_DELCURLINE = "\u001B[2K",
	ANSI_SCP = "\u001B[s", ANSI_RCP = "\u001B[u";

	public enum CCEOutputLevel {
		STANDARD, VERBOSE, ERROR, USER_INFO, TEMPORARY
	}

	/**
	 * Kind of the last line printed; outputMessage reads it so that the next message can erase a
	 * TEMPORARY line by moving the cursor up and clearing it.
	 */
	public static CCEOutputLevel lastOutput = null;

	/**
	 * Lazily created by getSecurityDeviceManagerConfig and then reused; main's local variable of
	 * the same name does not fill this field.
	 */
	private static CCESecurityDeviceManagerConfig securityDeviceManagerConfig;

	/**
	 * Built once by getSecurityDeviceHandler and returned from then on; later config changes do
	 * not rebuild it.
	 */
	private static SecurityDeviceHandler globalSecurityDeviceHandler;

	private static ROCertStore workingCertStore;
	private static String workingCertStoreName = null;

	private static boolean pinPadEnabled;

	/**
	 * One-shot PINs: getSecurityDeviceHandler hands each to the first matching device while
	 * building the handler, then sets it back to null.
	 */
	private static String scPin = null;
	private static String swPin = null;

	/**
	 * Holds thirteen of the codes above; the cursor and line codes and ANSI_BLINK are not in the
	 * list.
	 */
	public static Vector<String> ansiCodes = new Vector<String>(Arrays.asList(
		    ANSI_CLS, ANSI_HOME, ANSI_BOLD, ANSI_AT55, ANSI_REVERSEON, ANSI_NORMAL,
		    ANSI_WHITEONBLUE, ANSI_RED, ANSI_REDBOLD, ANSI_GREEN, ANSI_GREENBOLD,
		    ANSI_YELLOW, ANSI_YELLOWBOLD
		));

	private static CCEOutputLevel verbosity;

	public static void main(final String[] args) throws IOException,
	SecurityManagerConfigurationException, SecurityDeviceException, FileEncryptionException, CertificateStoreException {

		// Exits with status 0 before any setup when no display is available.
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println("CCE requires a system with GUI");
			System.out.flush();
			System.exit(0);
		}

		// Load log4j facilities for CCE
		BasicConfigurator.configure();

		AnsiConsole.systemInstall();

		// Kept so that stderr can be restored at the end; meanwhile stderr goes into an in-memory
		// buffer that is never printed, so library output on stderr stays hidden from the console.
		PrintStream origErr = System.err;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream newErr = new PrintStream(baos);
		System.setErr(newErr);

		logger = org.apache.log4j.Logger.getLogger("MAIN");
		// Silences every log4j logger that exists at this point, and the root logger just below,
		// so only outputMessage text reaches the user.
		setGlobalLoggerPriority(Level.OFF);
		
		Logger rootLogger = org.apache.log4j.Logger.getRootLogger();

		rootLogger.setLevel(Level.OFF);

		System.getProperties().put("org.apache.commons.logging.simplelog.defaultlog", "fatal");

		CommandProcessor commandProcessor = new CommandProcessor(args);

		if(commandProcessor.checkGUIParameters()) {

			commandProcessor.prepareGUI();

		} else {

			// Add all security providers
			Security.insertProviderAt(new IAIK(), 1);
			// Inserting at positions 1 and 2 makes these providers take precedence over the JDK
			// defaults for algorithm lookups.
			Security.insertProviderAt(new ECCProvider(), 2);
			SecurityProvider.setSecurityProvider(new KeyDerivationOnCardSecurityProvider());

			// Create a new CCEMainConfig for the CCE
			// The identifier for this configuration is just used as an identifier
			CCEMainConfig cceMainConfig = new CCEMainConfig("config");
			// Published globally before anything else runs, because later calls such as
			// setWorkingCertStore and getSecurityDeviceManagerConfig read CCEConfig.CCEMAINCONFIG.
			CCEConfig.CCEMAINCONFIG = cceMainConfig;

			// Sets the base directory from user's home directory
			File userHome = new File((String) System.getProperties().get("user.home"));
			File cceBase = new File(userHome, ".CCE2");
			cceMainConfig.setBaseDirectory(cceBase);

			try {
				// Load the existing configuration into the configurator
				cceMainConfig.loadConfiguration();
			} catch (Exception e) {

				// A failed load only prints an error; execution continues with whatever state the
				// config object holds.
				outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_2);

			}

			// The user's logging preference is saved here and restored once command processing has
			// finished.
			boolean loggerConfig = cceMainConfig.isLogging();

			// Disable global logging for configuration and security code
			cceMainConfig.setLogging(false);

			CCEInstaller installer = new CCEInstaller();

			/*
			 * If necessary, do the installation
			 */
			try {

				// The installer steps run in this order, and the sub-configurations below are
				// loaded only if all three succeed, since any exception jumps to the catch.
				installer.initBasicConfiguration();

				installer.doInstall();

				installer.doFurtherInits();

				// Load the configuration for CCECertificateManager and add it to the main configuration
				CCECertificateManagerConfig certificateManagerConfig = new CCECertificateManagerConfig(
						"at.asit.securitymanager.view.ccecertificatemanager");
				// The identifier for this configuration is just used as an identifier
				certificateManagerConfig.setBaseDirectory(cceBase);
				certificateManagerConfig.loadConfiguration();

				CCEConfig.CCEMAINCONFIG.setCceCertificateManagerConfig(certificateManagerConfig);

				// Load the configuration for CCESecurityDeviceManager and add it to the main configuration
				CCESecurityDeviceManagerConfig securityDeviceManagerConfig = new CCESecurityDeviceManagerConfig("at.asit.securitymanager.view.ccesecuritydevicemanager");
				securityDeviceManagerConfig.setBaseDirectory(CCEConfig.CCEMAINCONFIG.getBaseDirectory());
				securityDeviceManagerConfig.loadConfiguration();
				CCEConfig.CCEMAINCONFIG.setCceSecurityDeviceManagerConfig(securityDeviceManagerConfig);

			} catch (Exception e) {
				// Any failure in installation or sub-configuration loading is reported, and
				// command processing still runs.
				logger.error("Error while initialzing configuration: ", e);
				outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_2);
			}

			// Verbosity must be set before processing so that outputMessage can filter VERBOSE and
			// STANDARD lines; command options may change it afterwards.
			setVerbosityLevel(CCECommand.CCEOutputLevel.STANDARD);
			
			commandProcessor.process();
	
			// The file-processing branch runs only when getNumberOfCommands returns 0; any other
			// count goes to the else branch, which reports the unprocessed commands unless the top
			// command is the GUI start.
			if (commandProcessor.getNumberOfCommands() == 0) {
	
				CommandHandler.getInstance().processCommands();
	
				if(commandProcessor.getNumberOfCommands() > 0)
					outputMessage(CCEOutputLevel.VERBOSE, Messages.CCECommand_0 + commandProcessor.getFilesToProcess().size());
	
				commandProcessor.checkCertificateStatuses(commandProcessor.getContainerOperationParameters());
	
				// One-based counter printed as the [i/n] progress prefix and written as the first
				// CSV field.
				int i = 1;
	
				if(commandProcessor.getFilesToProcess().size() == 0 && !CommandHandler.getInstance().isDisplayOnlyCalled()) {
					outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_17);
				}
				
				if(!CommandHandler.getInstance().isDisplayOnlyCalled()) {
					if(CCEConfig.CCEMAINCONFIG.getDirectInput()) {
						outputMessage(CCEOutputLevel.STANDARD, Messages.CCECommand_20);
					} else {
						outputMessage(CCEOutputLevel.STANDARD, Messages.CCECommand_21);
					}
				}

				int successfullProcessed = 0;

				for(File file : commandProcessor.getFilesToProcess()){

					// Free heap space before processing the next file
					System.gc();

					// Each file gets its own operation built from the shared container parameters;
					// commit does the work and then the status is read back.
					UpdateContainerOperation uop = new UpdateContainerOperation(file, commandProcessor.getContainerOperationParameters());

					uop.commit();

					CCECommandOperationStatus aggregateOperationStatus = uop.getOperationStatus();

					outputMessage(CCEOutputLevel.STANDARD, ANSI_BOLD + " * " + Messages.CCECommand_1 +
							"[" + i + "/" + commandProcessor.getFilesToProcess().size() + "] " + ANSI_NORMAL + aggregateOperationStatus.getFormattedOutput() + "\n   " + file.getAbsolutePath());

					// A non-empty failure status takes precedence: the file counts as failed even
					// if a success status is also present.
					if(aggregateOperationStatus.getFailureStatus().length() > 0) {

						outputMessage(CCEOutputLevel.ERROR, "   " + aggregateOperationStatus.getFailureStatus());

						// Example CSV row: "[2/5]";"status";"/path/file";"detail". The two space
						// replacements shrink runs of up to four spaces to one, so four spaces
						// become two and then one.
						if (CommandHandler.getInstance().getCSV()) {
							// prepare csv-string
							String csvMessage = "\"[" + i + "/" + commandProcessor.getFilesToProcess().size() + "]\";" + 
									"\"" + CommandUtil.cleanAnsi(aggregateOperationStatus.getFormattedOutput()) + "\";" + 
									"\"" + file.getAbsolutePath() + "\";" + 
									"\"" + CommandUtil.cleanAnsi(aggregateOperationStatus.getFailureStatus().replaceAll("\n", " ").replaceAll("  ", " ").replaceAll("  ", " ")) + "\"";
							// append it to the csv log
							outputCSV(csvMessage);
						}

					} else if(aggregateOperationStatus.getSuccessStatus().length() > 0) {

						// Counts only files with a success status and no failure status; files
						// with neither are not counted.
						successfullProcessed++;

						outputMessage(CCEOutputLevel.VERBOSE, "   " + aggregateOperationStatus.getSuccessStatus());

						// prepare csv-string
						String csvMessage = "\"[" + i + "/" + commandProcessor.getFilesToProcess().size() + "]\";" + 
								"\"" + CommandUtil.cleanAnsi(aggregateOperationStatus.getFormattedOutput()) + "\";" + 
								"\"" + file.getAbsolutePath() + "\";" + 
								"\"" + CommandUtil.cleanAnsi(aggregateOperationStatus.getSuccessStatus().replaceAll("\n", " ").replaceAll("  ", " ").replaceAll("  ", " ")) + "\"";
						// append it to the csv log
						outputCSV(csvMessage);

					}

					i++;
	
					System.gc();

				}

				// The summary reports successes out of all files, e.g. [3/5] when two failed or
				// had no status.
				if(!CommandHandler.getInstance().isDisplayOnlyCalled())
					outputMessage(CCEOutputLevel.STANDARD, ANSI_BOLD + "\n * " + Messages.CCECommand_18 +
							"[" + successfullProcessed + "/" + commandProcessor.getFilesToProcess().size() + "] " + Messages.CCECommand_19 + ANSI_NORMAL);
	
			} else {
				// only start-gui started, do nothing
				if(!(CommandHandler.getInstance().getTopCommand() instanceof GUIStartedCommand)) {
					
					String commands = "";
					
					// Joins the command names with a trailing space each, e.g. "a b " for a and b.
					for(String command : commandProcessor.getCommands()) {
						// add "command-space"
						commands = commands.concat(command + " ");
					}
					
					outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_3 + " [" + commands + "]");
				}
			}

			cceMainConfig.setLogging(loggerConfig);

		}

		// Restores the real stderr for both branches; anything buffered while it was redirected is
		// discarded.
		System.setErr(origErr);

		// check for temporary cce files 
		File[] files = new File(CCEConfig.CCEMAINCONFIG.getBaseDirectory().toString()).listFiles();
		// delete all found temporary files
		for (File file : files) {
			// Deletes only writable regular files ending in .tmp directly in the base directory;
			// subfolders are not searched.
			if(file.isFile() && file.canWrite() && file.getAbsolutePath().endsWith(".tmp")) 
				file.delete();
		}

	}

	// check if a XML Read/Write Certificate Store is available in the config
	public int isXMLRWCertStoreAvailable() {
		// Returns the index of the first RW store whose type is XMLDirectoryRWCertificateStore, or
		// -1 when there is none.
		int i = -1;
		for(int x = 0; x <  CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().getRWCertificateManagers().size(); x++) {
			if( CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().getRWCertificateManagers().get(x).getType().equals("XMLDirectoryRWCertificateStore")) {
				i = x;
				break;
			}
		}
		return i;
	}
	public static void outputCSV(String message) {
		// A fresh console stream per call; errors go to the console, not back to the caller.
		PrintStream out = getPrintStream();
		try {
			
			// create directory if not found
			if (!(new File(System.getProperties().get("user.home") + "/.CCE2/logs")).exists() && (new File(System.getProperties().get("user.home")+"/.CCE2/logs")).mkdirs()) 
				out.println(ANSI_RED + Messages.CCECommand_22+"("+System.getProperties().get("user.home")+"/.CCE2/logs"+")" + ANSI_NORMAL);

			// filename of log
			String fileName = System.getProperties().get("user.home") + "/.CCE2/logs/cce_cmd.csv";
			
			// create file writer
			FileWriter fileLog = new FileWriter(fileName, true);
			
			// create buffered writer
			BufferedWriter fileOut = new BufferedWriter(fileLog);

			// get current date for time stamp
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			// The timestamp becomes the first quoted field, followed by the caller's
			// already-quoted fields; the file is opened in append mode and closed after each row.
			Date date = new Date();
			
			// write current time and message to file
			fileOut.write("\"" + dateFormat.format(date) + "\"" + ";" + message + "\n");
			
			// close it
			fileOut.close();
		}
		catch (IOException e) {
			out.println(ANSI_RED + Messages.CCECommand_4 + "(" + System.getProperties().get("user.home") + "/.CCE2/logs/cce_cmd.csv)" + ANSI_NORMAL);
			out.println(e.getMessage());
		}
	}
	public static PrintStream getPrintStream() {
	    // Autoflush stream over the ANSI console; cp850 is used when the OS name contains win,
	    // UTF-8 otherwise, falling back to the default charset if the encoding is rejected.
	    PrintStream out = new PrintStream(AnsiConsole.out, true);
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            try {
                out = new PrintStream(AnsiConsole.out, true, "cp850");
            } catch (UnsupportedEncodingException e) {
                logger.debug("Unsuported encoding exception");
            }
        } else {
            try {
                out = new PrintStream(AnsiConsole.out, true, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.debug("Unsuported encoding exception");
            }
        }
        return out;
	}
	public static void outputMessage(CCEOutputLevel level, String message) {
		// Routing by level: ERROR and USER_INFO always print, TEMPORARY always prints and marks
		// itself for erasure, VERBOSE prints only at VERBOSE verbosity, and STANDARD prints unless
		// verbosity is ERROR.
		PrintStream out = getPrintStream();
		
		// If the previous line was TEMPORARY, it is wiped first: cursor up one line, then clear
		// that line.
		if (lastOutput == CCEOutputLevel.TEMPORARY) {
			out.print(ANSI_PREVLINE);
			out.print(ANSI_DELCURLINE);
			lastOutput = null;
		}
		
		// USER_INFO is not handled by the if-else chain below, so it is printed only once, in
		// bold.
		if (level == CCEOutputLevel.USER_INFO) {
			out.println(ANSI_BOLD + message + ANSI_NORMAL);
			lastOutput = CCEOutputLevel.USER_INFO;
		}

		// lastOutput is set before printing so the next call will erase this line.
		if (level == CCEOutputLevel.TEMPORARY) {
			lastOutput = CCEOutputLevel.TEMPORARY;
			out.print(ANSI_DELCURLINE);
			out.println(ANSI_NORMAL + message + ANSI_NORMAL);
		}

		// lastOutput was already cleared above, so this inner erase does not fire again here.
		if (level == CCEOutputLevel.ERROR) {
			if (lastOutput == CCEOutputLevel.TEMPORARY) {
				out.print(ANSI_PREVLINE);
				out.print(ANSI_DELCURLINE);
			}
			lastOutput = CCEOutputLevel.ERROR;
			out.println(ANSI_RED + message + ANSI_NORMAL);
		} else if (level == CCEOutputLevel.VERBOSE
				&& getVerbosityLevel() == CCEOutputLevel.VERBOSE) {
			lastOutput = CCEOutputLevel.VERBOSE;
			out.println(ANSI_NORMAL + message + ANSI_NORMAL);
		} else if (level == CCEOutputLevel.STANDARD
				&& getVerbosityLevel() != CCEOutputLevel.ERROR) {
			lastOutput = CCEOutputLevel.STANDARD;
			out.println(ANSI_NORMAL + message + ANSI_NORMAL);
		}

		// Every level except TEMPORARY goes to the log file when logging is on, even messages that
		// the verbosity filter kept off the console.
		if (level != CCEOutputLevel.TEMPORARY && CommandHandler.getInstance().getLogging()) {
			try {
				
				// The log folder is created on demand; the message below is printed only when
				// mkdirs actually created it.
				if (!(new File(System.getProperties().get("user.home") + "/.CCE2/logs")).exists() && (new File(System.getProperties().get("user.home")+"/.CCE2/logs")).mkdirs()) 
					out.println(ANSI_RED + Messages.CCECommand_22+"("+System.getProperties().get("user.home")+"/.CCE2/logs"+")" + ANSI_NORMAL);

				String fileName = System.getProperties().get("user.home") + "/.CCE2/logs/cce_cmd.log";
				FileWriter fileLog = new FileWriter(fileName, true);
				BufferedWriter fileOut = new BufferedWriter(fileLog);

				DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
				Date date = new Date();

				// ANSI codes are stripped so that the log file holds plain text.
				fileOut.write(dateFormat.format(date) + ": " + CommandUtil.cleanAnsi(message) + "\n");
				fileOut.close();

			} catch (IOException e) {
				out.println(ANSI_RED + Messages.CCECommand_4 + "(" + System.getProperties().get("user.home") + "/.CCE2/logs/cce_cmd.log)" + ANSI_NORMAL);
				out.println(e.getMessage());
			}
		}

	}

	/**
	 * Set the enabled property.
	 *
	 * @param enabled true if the pin pad should be needed.
	 */
	public static void setPinPadEnabled(boolean enabled) {
		// Only stored here; no code in this class reads it.
		pinPadEnabled = enabled;
	}

	/**
	 * Returns the configured security devices. These are encapsulated in a SecurityDeviceHandler.
	 * If none exists (yet) then a new handler is created from the configured security devices.
	 *
	 * @return A {@link SecurityDeviceHandler}.
	 */
	public static SecurityDeviceHandler getSecurityDeviceHandler() {

		// Makes sure the static config exists; on failure an error is printed and the code below
		// uses whatever the field holds.
		try {
			getSecurityDeviceManagerConfig();
		} catch (SecurityManagerConfigurationException e2) {
			logger.debug("Could not initialize security manager configuration");
			outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_5);
		}

		if (globalSecurityDeviceHandler == null) {

			// The deduplicated list is both registered as the devices to check and added one by
			// one below.
			SecurityDeviceHandler securityDeviceHandler = new StandardSecurityDeviceHandler();

			Vector<ISecurityDevice> securityDevices = removeDuplicates (securityDeviceManagerConfig.getSecurityDevices());

			securityDeviceHandler.setCheckDevices(securityDevices);

			for (ISecurityDevice securityDevice : securityDevices) {

				// Every device gets its own command-line unlocker, so the casts below to
				// CmdPromptPasswordUnlockerPresenter hold for devices set up here.
				securityDevice.setSecurityDeviceUnlocker(getCmdPasswordUnlockerPresenter(securityDevice.getLabel()));

				securityDeviceHandler.addSecurityDevice(securityDevice);

				try {
					// Reset APDUCitizenCards and apply a predefined smart card PIN, if any
					if (securityDevice instanceof APDUCitizenCard) {
						if(securityDevice != null)
							securityDevice.reset(5);

						// The smart card PIN goes only to the first APDUCitizenCard met in the
						// loop, because it is cleared right after use.
						if(scPin != null) {
							((CmdPromptPasswordUnlockerPresenter)securityDevice.getSecurityDeviceUnlocker()).setPredefinedPin(scPin);
							scPin = null;
						}
					}
				} catch (SecurityDeviceException e1) {
					logger.debug("Could not reset security device " + securityDevice.getLabel());
					outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_6 + securityDevice.getLabel());
				}

				if(securityDevice instanceof SoftwareKeyStore) {

					// Same one-shot rule for the software PIN: only the first SoftwareKeyStore
					// receives it.
					if(swPin != null) {
						((CmdPromptPasswordUnlockerPresenter)securityDevice.getSecurityDeviceUnlocker()).setPredefinedPin(swPin);
						swPin = null;
					}

				}

				logger.debug("Found security device: " + securityDevice.getLabel() + ", location: " + securityDevice.getLocation());
				outputMessage(CCEOutputLevel.VERBOSE, Messages.CCECommand_7 + securityDevice.getLabel()+Messages.CCECommand_8 + securityDevice.getLocation());

				// Locked devices are unlocked eagerly while the handler is built; a failed unlock
				// is reported and the device stays registered.
				if (securityDevice.isLockable() && securityDevice.isLocked()) {
					logger.debug("Security device " + securityDevice.getLabel() + " locked, unlocking ");
					outputMessage(CCEOutputLevel.VERBOSE, 
							Messages.CCECommand_9 +	securityDevice.getLabel()+ " " + Messages.CCECommand_10);
					try {
						securityDevice.unlock();
					} catch (SecurityDeviceException e) {
						logger.debug("Could not unlock security device " + securityDevice.getLabel());
						outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_11+ securityDevice.getLabel());
					}
				}

			}

			// Assigned only after all devices are set up, so later calls return this instance.
			globalSecurityDeviceHandler = securityDeviceHandler;

		}
		return globalSecurityDeviceHandler;
	}

	public static CmdPromptPasswordUnlockerPresenter getCmdPasswordUnlockerPresenter(String securityDeviceLabel) {
		// Each call builds a new presenter with the same prompt texts and the given label.
		CmdPromptPasswordUnlockerPresenter cmdPasswordUnlockerPresenter = new CmdPromptPasswordUnlockerPresenter(
				new PasswordUnlockerView(Messages.CCESecurityDeviceManagerConfig_0,
						Messages.CCESecurityDeviceManagerConfig_1,
						Messages.CCESecurityDeviceManagerConfig_2));
		cmdPasswordUnlockerPresenter.setSecurityDeviceLabel(securityDeviceLabel);

		return cmdPasswordUnlockerPresenter;
	}

	public static void setDeviceUnlocked(Vector<RecipientInfo> recipientInfo) {

		try {
			// Only the first device whose type string names the APDU citizen card class is marked
			// as unlocked; the cast assumes its unlocker came from
			// getCmdPasswordUnlockerPresenter.
			Vector<ISecurityDevice>secDevices = getSecurityDeviceHandler().getSecurityDevicesByRecipientInfo(recipientInfo);
			for(ISecurityDevice secDevice : secDevices) {
				if("at.asit.cce.api.securitydevice.mocca.APDUCitizenCard".equals(secDevice.getType())) {
					((CmdPromptPasswordUnlockerPresenter)secDevice.getSecurityDeviceUnlocker()).setSuccessfulyUnlocked();
					break;
				}
			}
		} catch (FileEncryptionException e) {
			logger.error(Messages.CCECommand_11 + e.getMessage());
		}

	}

	/**
	 * Creates, loads and registers the config on the first call, then reads the device list from
	 * it; later calls return the cached instance.
	 */
	public static CCESecurityDeviceManagerConfig getSecurityDeviceManagerConfig() throws SecurityManagerConfigurationException {
		if (securityDeviceManagerConfig == null) {
			// Create and configure a new security device manager configuration
			File userHome = new File((String) System.getProperties().get("user.home"));
			File cceBase = new File(userHome, ".CCE2");
			securityDeviceManagerConfig = new CCESecurityDeviceManagerConfig(
					"at.asit.securitymanager.view.ccesecuritydevicemanager");
			securityDeviceManagerConfig.setBaseDirectory(cceBase);
			securityDeviceManagerConfig.loadConfiguration();
			// Replaces the security device config that main stored on the main configuration with
			// this instance.
			CCEConfig.CCEMAINCONFIG.setCceSecurityDeviceManagerConfig(securityDeviceManagerConfig);

			// Load security devices from configuration
			securityDeviceManagerConfig.loadSecurityDevices();
		}

		return securityDeviceManagerConfig;

	}

	public static ROCertStore findXMLCertStore() {
		// Falls back to the stored name, which gives the default XML RW store when no name has
		// been set yet.
		if(workingCertStore == null)
			setWorkingCertStore(workingCertStoreName);
		return workingCertStore;
	}

	public ROCertStore getWorkingCertStore() {
		if(workingCertStore != null)
			return workingCertStore;
		else {
			// The null cast picks the String overload, i.e. the default-store lookup.
			setWorkingCertStore((String)null);
			return workingCertStore;
		}
	}

	public static void setWorkingCertStoreName(String name) {
		setWorkingCertStore(name);
	}

	protected static void setWorkingCertStore(String certStore) {

		// Needs CCEConfig.CCEMAINCONFIG with its certificate manager config already set.
		boolean nameSet = false;

		try {
			getSecurityDeviceManagerConfig();
		} catch (SecurityManagerConfigurationException e) {
			outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_12);
		}

		// we set the name that was given and search the cert store by name
		if(certStore != null) {

			// Friendly names are matched exactly; read-only stores are searched first.
			for(ROCertStore cs : CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().getROCertificateManagers()) {

				if(certStore.equals(cs.getConfiguration().getFriendlyName())) {
					outputMessage(CCEOutputLevel.VERBOSE, Messages.CCECommand_13 + certStore);
					workingCertStore = cs;
					workingCertStoreName = certStore;
					nameSet = true;
					break;
				}

			}

			// The RW search runs even after an RO match, so if both lists hold the name, e.g. "X",
			// the RW store wins.
			for(ROCertStore cs : CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().getRWCertificateManagers()) {

				if(certStore.equals(cs.getConfiguration().getFriendlyName())) {
					outputMessage(CCEOutputLevel.VERBOSE, Messages.CCECommand_13 + certStore);
					workingCertStore = cs;
					workingCertStoreName = certStore;
					nameSet = true;
					break;
				}

			}

			// An unknown name prints an error and leaves the previous working store and name as
			// they were.
			if(!nameSet)
				outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_14);

		} else {

			// we set the default certstore, i.e. the first XML directory read/write store
			for(ROCertStore cs : CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().getRWCertificateManagers()) {

				// Without a name, the first RW store of this type becomes the working store; if
				// there is none, nothing changes and nothing is printed.
				if("XMLDirectoryRWCertificateStore".equals(cs.getType())) {
					workingCertStore = cs;
					certStore = workingCertStoreName = cs.getConfiguration().getFriendlyName();
					nameSet = true;
					outputMessage(CCEOutputLevel.VERBOSE, Messages.CCECommand_13 + certStore);
					break;
				}

			}

		}

	}

	public static String getWorkingCertStoreName() {
		// The name is set lazily; if no default store exists it stays null and null is returned.
		if(workingCertStoreName != null) {
			return workingCertStoreName;
		} else {
			setWorkingCertStoreName(null);
			return workingCertStoreName;
		}
	}

	public void setWorkingCertStore(ROCertStore certStore) {
		// Stores with a null type are rejected just like null; the stored name is not updated
		// here.
		if(certStore != null && certStore.getType() != null) {
			workingCertStore = certStore;
		} else {
			outputMessage(CCEOutputLevel.ERROR, Messages.CCECommand_15);
		}
	}

	/**
	 * Removes items from the given vector itself and returns that same vector.
	 */
	public static Vector<ISecurityDevice> removeDuplicates(Vector<ISecurityDevice> securityDevices) {

		// Remove duplicates
		while(hasSameSecurityDevices(securityDevices)) {
			removeFirstDuplicateSecurityDevice(securityDevices);
		}

		return securityDevices;
	}

	public static void setGlobalLoggerPriority(Level level) {

		// Only loggers that exist at the time of the call are covered; loggers created later keep
		// their own level.
		ArrayList<Logger> loggers = Collections.<Logger>list(LogManager.getCurrentLoggers());

		loggers.add(LogManager.getRootLogger());

		for (Logger logger : loggers ) {
			logger.setLevel(level);
		}

	}

	public static void removeFirstDuplicateSecurityDevice(Vector<ISecurityDevice> securityDevices) {

		int elementToRemove = -1;

		// After a match, the inner loop of each later i stops after its first comparison unless
		// that one matches. For [A,A,B,B] this removes index 2, and for [A,B,A,B] index 0.
		for(int i = 0; i < securityDevices.size(); i++) {
			for(int u = i + 1; u < securityDevices.size(); u++) {
				if(securityDevices.get(i).getLabel().equals(securityDevices.get(u).getLabel()) &&
						securityDevices.get(i).getLocation().equals(securityDevices.get(u).getLocation()) &&
						securityDevices.get(i).getType().equals(securityDevices.get(u).getType())) {
					elementToRemove = i;
					break;
				}
				if(elementToRemove != -1)
					break;
			}
		}

		if(elementToRemove != -1) {
			logger.debug("Removed " + elementToRemove);
			securityDevices.remove(elementToRemove);
		}
	}

	/**
	 * Read by outputMessage; STANDARD, VERBOSE and ERROR are the levels it compares against.
	 */
	public static void setVerbosityLevel(CCEOutputLevel vLevel) {
		verbosity = vLevel;
	}

	public static CCEOutputLevel getVerbosityLevel() {
		return verbosity;
	}

	public static boolean hasSameSecurityDevices(Vector<ISecurityDevice> securityDevices) {

		for(int i = 0; i < securityDevices.size(); i++) {
			for(int u = i + 1; u < securityDevices.size(); u++) {
				// Two devices count as the same only if label, location and type are all equal;
				// any one of these alone is not enough.
				if(securityDevices.get(i).getLabel().equals(securityDevices.get(u).getLabel()) &&
						securityDevices.get(i).getLocation().equals(securityDevices.get(u).getLocation()) &&
						securityDevices.get(i).getType().equals(securityDevices.get(u).getType())) {
					return true;
				}
			}
		}

		return false;

	}

	/**
	 * Consumed by the next handler build in getSecurityDeviceHandler; once the handler is cached,
	 * a PIN set later is not applied by it.
	 */
	public static void setSCPin(String pin) {
		scPin = pin;
	}

	public static void setSWPin(String pin) {
		swPin = pin;
	}

	public static String getSCPin() {
		return scPin;
	}

	public static String getSWPin() {
		return swPin;
	}

}
