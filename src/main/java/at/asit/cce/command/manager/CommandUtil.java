package at.asit.cce.command.manager;

import at.asit.cce.gui.CCECommand;

/**
 * The CommandUtil class for helper functions used in commands.
 *
 */
public class CommandUtil {
	private static CommandUtil instance = null;
	
	protected CommandUtil() {
	}
	
	/**
	 * Gets the single instance of CommandUtil.
	 *
	 * @return single instance of CommandUtil
	 */
	public static CommandUtil getInstance() {
		synchronized(CommandUtil.class) {
			if (instance == null) {
				instance = new CommandUtil();
			}
		}
		
		return instance;
	}
	
	/**
	 * Removes all known ANSI codes.
	 *
	 * @param in the input string
	 * @return the string without ANSI codes
	 */
	public static String cleanAnsi(String in) {
		// Each code in CCECommand.ansiCodes is removed in turn. The input must not be null.
		for (String code : CCECommand.ansiCodes) {
			in = in.replace(code, "");
		}
		
		return in;
	}
	
	/**
	 * removes line breakers from string
	 *
	 * @param in string that contains multiple lines
	 * @return string that contains 1 line
	 */
	public static String toCSV(String in) {
		// Only "\n" is replaced, so "a\r\nb" becomes "a\r;b".
		return in.replaceAll("\\n", ";");
	}
	
	/**
	 * formats filesize to human readable format
	 *
	 * @param bytes the bytes
	 * @return the formatted file size
	 */
	public static String getFormattedFileSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		
		// exp is the integer power of 1024: 1536 gives exp 1, "1.5 KB", and 1048576 gives "1.0
		// MB". The decimal mark follows the default locale.
		int exp = (int) (Math.log(bytes) / Math.log(1024));
		String suf = Character.toString("KMGTPE".charAt(exp - 1));
		return String.format("%.1f %sB", bytes / Math.pow(1024, exp), suf);
	}
}
