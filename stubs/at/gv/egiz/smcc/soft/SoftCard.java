// Stand-in for the smart-card library (SMCC), written for this project from its callers; a software card read from a PKCS#12 file, using only the JDK.
package at.gv.egiz.smcc.soft;

import java.io.File;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

/**
 * The PKCS#12 file named by smcc.softcard.file, as a card in {@link SoftCardTerminal}. The same object
 * stands for the file while its path, time and length stay unchanged.
 */
public class SoftCard extends Card {

	private static final SoftCardTerminal TERMINAL = new SoftCardTerminal();

	private static SoftCard inserted;

	private final File file;
	private final long lastModified;
	private final long length;

	private SoftCard(File file) {
		this.file = file;
		this.lastModified = file.lastModified();
		this.length = file.length();
	}

	/** A system property, else the environment variable of the same name in upper case with '_' for '.'. */
	public static String setting(String name, String defaultValue) {
		String value = System.getProperty(name);
		if (value == null) {
			value = System.getenv(name.toUpperCase().replace('.', '_'));
		}
		return value != null ? value : defaultValue;
	}

	/** @return the card now present, or null */
	public static synchronized SoftCard current() {
		String path = setting("smcc.softcard.file", null);
		File file = path != null ? new File(path) : null;
		if (file == null || !file.isFile()) {
			inserted = null;
		} else if (inserted == null || !inserted.file.equals(file) || inserted.lastModified != file.lastModified()
				|| inserted.length != file.length()) {
			inserted = new SoftCard(file);
		}
		return inserted;
	}

	public File getFile() {
		return file;
	}

	public SoftCardTerminal getTerminal() {
		return TERMINAL;
	}

	@Override
	public ATR getATR() {
		return new ATR(new byte[] { 0x3B, 0x00 });
	}

	@Override
	public String getProtocol() {
		return "T=1";
	}

	@Override
	public CardChannel getBasicChannel() {
		throw new IllegalStateException("A software card has no APDU channel");
	}

	@Override
	public CardChannel openLogicalChannel() throws CardException {
		throw new CardException("A software card has no APDU channel");
	}

	@Override
	public void beginExclusive() {
	}

	@Override
	public void endExclusive() {
	}

	@Override
	public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
		throw new CardException("A software card takes no control commands");
	}

	@Override
	public void disconnect(boolean reset) {
	}

	@Override
	public String toString() {
		return "SoftCard[" + file + "]";
	}
}
