/*
 * Turns a command-line argument list into work for the shared CommandHandler singleton and into
 * collected parameters for certificate-store operations. process() consumes the working list in
 * place: flags set logging, CSV output, pinpad, verbosity, PINs or the cert store, add modifiers,
 * or queue help, certificate display, file and GUI commands. Friendly-name and group arguments are
 * only collected into containerOperationParameters, keyed by operation class.
 * checkCertificateStatuses() later takes such a map and runs check operations for the add entries,
 * after applying the handler's registered modifiers. checkGUIParameters() and process() both look
 * at the first argument to decide whether the GUI takes over.
 */
package at.asit.cce.api.command;

import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.securitydevice.SecurityDeviceException;
import at.asit.cce.command.manager.CommandHandler;
import at.asit.cce.command.modifier.ExcludeGroupChildrenModifier;
import at.asit.cce.command.modifier.ICommandModifier;
import at.asit.cce.command.modifier.IncludeGroupChildrenModifier;
import at.asit.cce.command.modifier.ReplaceKeysModifier;
import at.asit.cce.command.operation.AddFriendlyName;
import at.asit.cce.command.operation.AddGroup;
import at.asit.cce.command.operation.AddRecursiveFileOperation;
import at.asit.cce.command.operation.AddStandardFileOperation;
import at.asit.cce.command.operation.CertificateStoreOperation;
import at.asit.cce.command.operation.CheckFriendlyNameCertificates;
import at.asit.cce.command.operation.CheckGroupCertificates;
import at.asit.cce.command.operation.DisplayCertificatesOperation;
import at.asit.cce.command.operation.DisplayHelpOperation;
import at.asit.cce.command.operation.GUIStartedCommand;
import at.asit.cce.command.operation.RemoveFriendlyName;
import at.asit.cce.command.operation.RemoveGroup;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.CCEMain;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.language.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Processes and creates command objects for command line based input.
 * 
 */
public class CommandProcessor {

	/**
	 * Working argument list; process() removes each argument it consumes, so whatever is left
	 * afterwards was not recognised or was skipped.
	 */
	protected ArrayList<String> commands = new ArrayList<String>();
	protected Logger logger;
	/**
	 * Passed by reference into every file operation created by process(), so they all share this
	 * one list.
	 */
	protected ArrayList<File> filesToProcess = new ArrayList<File>();
	/**
	 * Maps an operation class to all values given for it; a LinkedHashMap keeps the order in which
	 * each operation first appeared, and repeated flags append to the same vector.
	 */
	protected LinkedHashMap<Class<? extends CertificateStoreOperation>, Vector<String>> containerOperationParameters;

	/**
	 * Initialize CommandProcessor
	 * 
	 * @param args arguments to process
	 */
	public CommandProcessor(String[] args) {
		// addAll copies the elements into a new ArrayList, so the removals done by process() never
		// touch the caller's array.
		commands.addAll(Arrays.asList(args));
		this.logger = Logger.getLogger("CommandProcessor");
		this.containerOperationParameters = new LinkedHashMap<Class<? extends CertificateStoreOperation>, Vector<String>>();
	}

	/**
	 * Attribute getter
	 * 
	 * @return container operation parameters
	 */
	public LinkedHashMap<Class<? extends CertificateStoreOperation>, Vector<String>> getContainerOperationParameters() {
		return containerOperationParameters;
	}

	/**
	 * Attribute getter
	 * 
	 * @return files to process
	 */
	public ArrayList<File> getFilesToProcess() {
		return filesToProcess;
	}

	/**
	 * Checks if GUI parameters are set
	 * 
	 * @return true if GUI or edit parameter are set
	 */
	public boolean checkGUIParameters() {
		// Only the first argument is tested on each pass, so the result depends on commands.get(0)
		// alone; an empty list returns false without entering the loop.
		for (int i = 0; i < commands.size(); i++) {
			if ("--edit".equals(commands.get(0).toLowerCase()) ||
					"--decrypt_full".equals(commands.get(0).toLowerCase()) ||
					"--decrypt_here".equals(commands.get(0).toLowerCase()) ||
					"--encrypt".equals(commands.get(0).toLowerCase())) {
				return true;
				
			} else if ("--gui".equals(commands.get(0).toLowerCase())) {
				// For --gui the list is emptied, so a later process() call finds no arguments and
				// queues the help operation.
				commands.clear();
				return true;
			}
		}
		return false;
	}

	/**
	 * Process command line arguments
	 * 
	 * @throws IOException
	 * @throws SecurityDeviceException
	 * @throws SecurityManagerConfigurationException
	 * @throws FileEncryptionException
	 */
	public void process() throws IOException, SecurityDeviceException,
			SecurityManagerConfigurationException, FileEncryptionException {
		// Process all arguments
		int i = 0;

		// Show help if no parameters are specified
		if (commands.size() == 0) {
			// No arguments at all queue the help operation; the while loop then does nothing.
			CommandHandler.getInstance().addCommand(new DisplayHelpOperation());
			commands.clear();
		}
		while (i < commands.size()) {
			// Index 0 is checked again whenever earlier flags were removed, so "--log --edit" also
			// reaches prepareGUI once --log is consumed and --edit moves to position 0.
			if (i == 0) {
				// Edit mode is activated by GUI
				if ("--edit".equals(commands.get(0).toLowerCase()) ||
						"--decrypt_full".equals(commands.get(0).toLowerCase()) ||
						"--decrypt_here".equals(commands.get(0).toLowerCase()) ||
						"--encrypt".equals(commands.get(0).toLowerCase())) {
					// The GUI receives every argument still left, including this flag, and the
					// loop stops without parsing the rest.
					this.prepareGUI();
					break;
				}
			}
			if ("--help".equals(commands.get(i).toLowerCase())) {
				logger.debug("Help option called");
				// Everything after --help is dropped, but flags already consumed before it, such
				// as --log, stay in effect.
				commands.clear();
				CommandHandler.getInstance()
						.addCommand(new DisplayHelpOperation());
				break;
			} else if ("--certs".equals(commands.get(i).toLowerCase())) {
				logger.debug("Print certificates called");
				// Remove this parameter
				commands.remove(i);
				// Scans the rest of the arguments only for --certstore and its value; all other
				// arguments are discarded by the clear below.
				for (; i < commands.size(); i++) {
					if ("--certstore".contentEquals(commands.get(i)
							.toLowerCase())) {
						logger.debug("Certstore command called");
						commands.remove(i);
						if ((i < commands.size())
								&& (!commands.get(i).startsWith("--"))) {
							CCECommand.setWorkingCertStoreName(commands.get(i));
							commands.clear();
						}
					}
				}
				// Emptying the list ends parsing; the method returns instead of breaking, so no
				// further branch runs.
				commands.clear();
				CommandHandler.getInstance().addCommand(
						new DisplayCertificatesOperation());
				return;
			} else if ("--log".equals(commands.get(i).toLowerCase())) {
				logger.debug("Log option called");
				// Removing at i shifts the next argument into position i, so i is not advanced
				// after a consumed flag.
				commands.remove(i);
				CommandHandler.getInstance().setLogging(true);
			} else if ("--csvresults".equals(commands.get(i).toLowerCase())) {
				logger.debug("CSV option called");
				commands.remove(i);
				CommandHandler.getInstance().setCSV(true);
			} else if ("--exclude-children".equals(commands.get(i)
					.toLowerCase())) {
				logger.debug("Exclude group children modifier called");
				commands.remove(i);
				ICommandModifier modifier = new ExcludeGroupChildrenModifier();
				CommandHandler.getInstance().addModifier(modifier);
			} else if ("--include-children".equals(commands.get(i)
					.toLowerCase())) {
				logger.debug("Include group children modifier called");
				commands.remove(i);
				ICommandModifier modifier = new IncludeGroupChildrenModifier();
				CommandHandler.getInstance().addModifier(modifier);
			} else if ("--replace-keys".contentEquals(commands.get(i)
					.toLowerCase())) {
				logger.debug("Replace keys modifier called");
				commands.remove(i);
				ICommandModifier modifier = new ReplaceKeysModifier();
				CommandHandler.getInstance().addModifier(modifier);
			} else if ("--enable-pinpad".contentEquals(commands.get(i)
					.toLowerCase())) {
				logger.debug("Pinpad enable called");
				commands.remove(i);
				// Writes straight into the shared main configuration object rather than queueing a
				// command.
				CCEConfig.CCEMAINCONFIG.setDirectInput(true);
			} else if ("--disable-pinpad".contentEquals(commands.get(i)
					.toLowerCase())) {
				logger.debug("Pinpad disable called");
				commands.remove(i);
				CCEConfig.CCEMAINCONFIG.setDirectInput(false);
			} else if ("--certstore".contentEquals(commands.get(i)
					.toLowerCase())) {
				logger.debug("Certstore command called");
				commands.remove(i);
				// A value is present only if another argument follows and it does not begin with
				// "--"; otherwise the flag alone is consumed and an error message is printed.
				if ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					CCECommand.setWorkingCertStoreName(commands.get(i));
					commands.remove(i);
				} else {
					CCECommand
							.outputMessage(CCECommand.CCEOutputLevel.ERROR,
									Messages.CommandProcessor_2);
				}
			} else if ("--verbosity".equals(commands.get(i).toLowerCase())) {
				logger.debug("Verbosity option called");
				commands.remove(i);
				// Example: "--verbosity loud" removes both words but leaves the level unchanged,
				// because only standard, verbose and error are matched, ignoring case.
				if ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					String parameter = commands.get(i).toLowerCase();
					if ("standard".equals(parameter)) {
						CCECommand
								.setVerbosityLevel(CCECommand.CCEOutputLevel.STANDARD);
						CCECommand
								.outputMessage(CCECommand.CCEOutputLevel.VERBOSE,
										Messages.CommandProcessor_3);
					} else if ("verbose".equals(parameter)) {
						CCECommand
								.setVerbosityLevel(CCECommand.CCEOutputLevel.VERBOSE);
						CCECommand
								.outputMessage(CCECommand.CCEOutputLevel.VERBOSE,
										Messages.CommandProcessor_4);
					} else if ("error".equals(parameter)) {
						CCECommand
								.setVerbosityLevel(CCECommand.CCEOutputLevel.ERROR);
						CCECommand
								.outputMessage(CCECommand.CCEOutputLevel.VERBOSE,
										Messages.CommandProcessor_5);
					}
					commands.remove(i);
				}
			} else if ("--addfkn".equals(commands.get(i).toLowerCase())) {
				// Every following argument up to the next "--" flag becomes a value, for example
				// "--addfkn a b --log" collects a and b.
				logger.debug("Added command: " + commands.get(i));
				Vector<String> operationParameters = new Vector<String>();
				// Remove parameter from command list
				commands.remove(i);
				// While the next parameter is not a command (=starts with "--")
				while ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					operationParameters.add(commands.get(i));
					logger.debug("Added parameter for command: "
							+ commands.get(i));
					commands.remove(i);
				}
				// A repeated --addfkn appends to the vector stored earlier, so "--addfkn a
				// --addfkn b" yields [a, b] under one key.
				if (containerOperationParameters
						.containsKey(AddFriendlyName.class)) {
					containerOperationParameters.get(AddFriendlyName.class)
							.addAll(operationParameters);
				} else {
					containerOperationParameters.put(AddFriendlyName.class,
							operationParameters);
				}
			} else if ("--addgroup".equals(commands.get(i).toLowerCase())) {
				logger.debug("Added command: " + commands.get(i));
				// Same collection and merging as for --addfkn, keyed by AddGroup.
				Vector<String> operationParameters = new Vector<String>();
				// Remove current parameter from command list
				commands.remove(i);
				// While the next parameter is not a command (=starts with "--")
				while ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					operationParameters.add(commands.get(i));
					logger.debug("Added parameter for command: "
							+ commands.get(i));
					commands.remove(i);
				}
				if (containerOperationParameters.containsKey(AddGroup.class)) {
					containerOperationParameters.get(AddGroup.class).addAll(
							operationParameters);
				} else {
					containerOperationParameters.put(AddGroup.class,
							operationParameters);
				}

			} else if ("--rmfkn".equals(commands.get(i).toLowerCase())) {
				logger.debug("Added command: " + commands.get(i));
				// Remove operations are collected the same way, though checkCertificateStatuses
				// only acts on the add keys.
				Vector<String> operationParameters = new Vector<String>();
				// Remove current parameter from command list
				commands.remove(i);
				// While the next parameter is not a command (=starts with "--")
				while ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					operationParameters.add(commands.get(i));
					logger.debug("Added parameter for command: "
							+ commands.get(i));
					commands.remove(i);
				}
				if (containerOperationParameters
						.containsKey(RemoveFriendlyName.class)) {
					containerOperationParameters.get(RemoveFriendlyName.class)
							.addAll(operationParameters);
				} else {
					containerOperationParameters.put(RemoveFriendlyName.class,
							operationParameters);
				}
			} else if ("--rmgroup".equals(commands.get(i).toLowerCase())) {
				logger.debug("Added command: " + commands.get(i));
				Vector<String> operationParameters = new Vector<String>();
				// Remove current parameter from command list
				commands.remove(i);
				// While the next parameter is not a command (=starts with "--")
				while ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					operationParameters.add(commands.get(i));
					logger.debug("Added parameter for command: "
							+ commands.get(i));
					commands.remove(i);
				}
				if (containerOperationParameters.containsKey(RemoveGroup.class)) {
					containerOperationParameters.get(RemoveGroup.class).addAll(
							operationParameters);
				} else {
					containerOperationParameters.put(RemoveGroup.class,
							operationParameters);
				}
			}

			// Security device settings
			else if ("--scpin".equals(commands.get(i).toLowerCase())) {
				logger.debug("Reading smart card pin");
				commands.remove(i);
				// Without a following value only the flag is removed and no PIN is set, with no
				// message.
				if ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					CCECommand.setSCPin(commands.get(i));
					CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE,
							Messages.CommandProcessor_12);
					commands.remove(i);
				}
			} else if ("--swpin".equals(commands.get(i).toLowerCase())) {
				logger.debug("Reading software key store card pin");
				commands.remove(i);
				if ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					CCECommand.setSWPin(commands.get(i));
					CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE,
							Messages.CommandProcessor_13);
					commands.remove(i);
				}
			}

			// File commands
			else if ("--file".equals(commands.get(i).toLowerCase())
					|| "--files".equals(commands.get(i).toLowerCase())) {
				// One operation per --file or --files flag collects every valid path up to the
				// next flag.
				AddStandardFileOperation operation = new AddStandardFileOperation(
						this.filesToProcess);
				logger.debug("Added command: " + commands.get(i));
				// Remove current parameter from command list
				commands.remove(i);
				// While the next parameter is not a command (=starts with "--")
				while ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					File fileToProcess = new File(commands.get(i));
					// Check if file exists and is a file
					if ((!fileToProcess.exists()) || (!fileToProcess.isFile()) || (!fileToProcess.canRead())) {
						// Missing and unreadable paths are reported and removed; a readable path
						// that is not a regular file, such as a directory, is left in the list and
						// stepped over with i++.
						if(!fileToProcess.exists()){
							CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, Messages.CommandProcessor_0+fileToProcess.getAbsolutePath());
							logger.error(Messages.CommandProcessor_0+fileToProcess.getAbsolutePath());
							commands.remove(i);
						} else if(!fileToProcess.canRead()){
							CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, Messages.CommandProcessor_1+fileToProcess.getCanonicalPath());
							logger.error(Messages.CommandProcessor_1+fileToProcess.getCanonicalPath());
							commands.remove(i);
						} else {
							// Readable entries that are not regular files are skipped
							i++;
						}
						// Skips adding the path; the while condition re-reads position i, which
						// now holds the next argument or the same skipped one's successor.
						continue;
					}
					// Only existing, readable regular files reach this point.
					operation.addParameters(fileToProcess);
					logger.debug("Added parameter for command: "
							+ commands.get(i));
					CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, Messages.CommandProcessor_7+ commands.get(i));
					commands.remove(i);
				}
				// The operation is handed over even when it collected no files.
				CommandHandler.getInstance().addCommandToTop(operation);
			}

			else if ("--recursive".equals(commands.get(i).toLowerCase())) {
				AddRecursiveFileOperation operation = new AddRecursiveFileOperation(
						this.filesToProcess);
				logger.debug("Added command: " + commands.get(i));
				commands.remove(i);
				while ((i < commands.size())
						&& (!commands.get(i).startsWith("--"))) {
					File fileToProcess = new File(commands.get(i));
					// Existing paths are accepted whether they are files or directories; only
					// readability is checked.
					if (fileToProcess.exists()) {
						// Add directory to files which will be processed
						if (fileToProcess.canRead()) {
							operation.addParameters(fileToProcess);
						} else {
							logger.error("Cannot read file: " + commands.get(i));
							CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, Messages.CommandProcessor_1+ commands.get(i));
							commands.remove(i);
							continue;
						}

						logger.debug("Added parameter (directory) for command: "
								+ commands.get(i));
						CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, Messages.CommandProcessor_8+ commands.get(i));
						commands.remove(i);
					} else {
						// Check if this is a quoted wildcard pattern
						if (commands.get(i).matches("^'.*'$")) {
							// A non-existent argument wrapped in single quotes, such as '*.txt',
							// is passed on as a pattern string rather than a File; the quotes must
							// be the first and last characters.
							operation.addParameters(commands.get(i));
							logger.debug(Messages.CommandProcessor_9
									+ commands.get(i));
							CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, Messages.CommandProcessor_6+ commands.get(i));
							commands.remove(i);
						} else {
							// Non-existent, unquoted arguments stay in the list and are stepped
							// over.
							i++;
						}
					}
				}
				CommandHandler.getInstance().addCommandToTop(operation);
			}

			else {
				// Unrecognised arguments are left in place and skipped, so they remain visible
				// through getCommands().
				i++;
			}
		}
	}

	/**
	 * Prepare GUI
	 */
	public void prepareGUI() {
		// toArray fills the pre-sized array, giving CCEMain.main the remaining arguments in their
		// current order.
		String[] args = new String[this.commands.size()];
		args = this.commands.toArray(args);
		CCEMain.main(args);
		// Queued after CCEMain.main has returned.
		CommandHandler.getInstance().addCommandToTop(new GUIStartedCommand());
	}

	/**
	 * Attribute getter
	 * 
	 * @return number of commands
	 */
	public int getNumberOfCommands() {
		// After process() this counts the arguments that were not consumed.
		return this.commands.size();
	}

	/**
	 * Attribute getter
	 * 
	 * @return commands
	 */
	public ArrayList<String> getCommands() {
		// Returns the live working list, so changes by a caller affect later calls on this object.
		return this.commands;
	}

	/**
	 * Check certificate statuses
	 * 
	 * @param containerOperationParameters
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws SecurityDeviceException
	 * @throws SecurityManagerConfigurationException
	 * @throws FileEncryptionException
	 */
	public void checkCertificateStatuses(
			LinkedHashMap<Class<? extends CertificateStoreOperation>, Vector<String>> containerOperationParameters)
			throws FileNotFoundException, IOException, SecurityDeviceException,
			SecurityManagerConfigurationException, FileEncryptionException {
		// Uses the map passed in, not the field, so a caller must supply the parameters gathered
		// by process().
		CertificateStoreOperation operation = null;
		// Get XML CertStore
		ROCertStore roCertStore = CCECommand.findXMLCertStore();

		// If no XML cert store is found, nothing is checked and no error is raised.
		if (roCertStore != null) {
			for (Class<? extends CertificateStoreOperation> key : containerOperationParameters
					.keySet()) {
				// Keys are matched by canonical class name; only AddFriendlyName and AddGroup
				// produce checks, in the map's insertion order.
				if (AddFriendlyName.class.getCanonicalName().equals(
						key.getCanonicalName())) {
					logger.debug("Checking friendly name");
					operation = new CheckFriendlyNameCertificates(roCertStore,
							null);

					// Modify operation (if necessary)
					for (ICommandModifier modifier : CommandHandler
							.getInstance().getModifiers()) {
						// Modifiers registered during parsing, such as include or exclude
						// children, are applied before any parameters are added.
						modifier.process(operation);
					}

					// All collected values go into one check operation, which commit() then runs
					// as a batch.
					for (String parameter : containerOperationParameters.get(key)) {
						((CheckFriendlyNameCertificates) operation)
								.addParameters(parameter);
					}
					((CheckFriendlyNameCertificates) operation).commit();

				}
				// Not an else-branch, but a key can match only one of the two names, so each key
				// runs at most one check.
				if (AddGroup.class.getCanonicalName().equals(
						key.getCanonicalName())) {
					logger.debug("Checking group");
					operation = new CheckGroupCertificates(roCertStore,
							null);
					// Modify operation (if necessary)
					for (ICommandModifier modifier : CommandHandler
							.getInstance().getModifiers()) {
						modifier.process(operation);
					}
					for (String parameter : containerOperationParameters.get(key)) {
						((CheckGroupCertificates) operation)
								.addParameters(parameter);
					}
					((CheckGroupCertificates) operation).commit();
				}
			}
		}
	}
}
