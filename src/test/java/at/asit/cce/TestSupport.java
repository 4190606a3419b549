package at.asit.cce;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import at.asit.cce.gui.controller.AppController;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Shared test helpers: a fresh home folder, keys and certificates made for a test, answers to the
 * program's dialogs, and the two programs run in a JVM of their own.
 */
public final class TestSupport {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static final List<Object[]> pendingAnswers = new ArrayList<Object[]>();

	private static final List<Shell> answeredShells = new ArrayList<Shell>();

	private static boolean answering;

	private static volatile boolean trappingExit;

	/** Thrown instead of ending the JVM while exits are trapped. */
	public static final class ExitTrapped extends SecurityException {
		private static final long serialVersionUID = 1L;

		public final int status;

		ExitTrapped(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	private TestSupport() {
	}

	/** Points user.home at a new empty folder; call before the program loads anything. */
	public static File freshHome() throws IOException {
		File home = Files.createTempDirectory("cce-home").toFile();
		System.setProperty("user.home", home.getAbsolutePath());
		return home;
	}

	/**
	 * Turns System.exit into an ExitTrapped exception until releaseExit, so a test can run the
	 * program's own shutdown.
	 */
	@SuppressWarnings("removal")
	public static void trapExit() {
		trappingExit = true;
		if (!(System.getSecurityManager() instanceof ExitTrap)) {
			System.setSecurityManager(new ExitTrap());
		}
	}

	public static void releaseExit() {
		trappingExit = false;
	}

	@SuppressWarnings("removal")
	private static final class ExitTrap extends SecurityManager {
		@Override
		public void checkPermission(java.security.Permission permission) {
		}

		@Override
		public void checkPermission(java.security.Permission permission, Object context) {
		}

		@Override
		public void checkExit(int status) {
			if (trappingExit) {
				throw new ExitTrapped(status);
			}
		}
	}

	/**
	 * Builds the main window as AppController.go does before it shows it: stores and security
	 * devices loaded, then the main presenter on the main shell, which is returned.
	 */
	public static Shell startMainWindow() {
		AppController app = AppController.getInstance();
		app.getCertificateStoreModels(false);
		app.getSecurityDeviceModels(null);
		Shell shell = app.getCurrentShell();
		app.getMainPresenter().go(shell);
		return shell;
	}

	public static KeyPair rsaKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	public static KeyPair ecKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		return generator.generateKeyPair();
	}

	/** A self-signed end-entity certificate for encryption. */
	public static X509Certificate certificate(String cn, KeyPair keys) throws Exception {
		return certificate("CN=" + cn + ",O=Test,C=AT", keys.getPublic(), null, keys.getPrivate(), false, null);
	}

	/**
	 * A certificate for subjectDn signed by issuerKey (self-signed when issuer is null); ca makes it
	 * a CA certificate, crlUrl (may be null) becomes its CRL distribution point.
	 */
	public static X509Certificate certificate(String subjectDn, PublicKey key, X509Certificate issuer, PrivateKey issuerKey,
			boolean ca, String crlUrl) throws Exception {
		X500Name subject = new X500Name(subjectDn);
		X500Name issuerName = issuer == null ? subject : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName,
				BigInteger.valueOf(now).add(BigInteger.valueOf(System.nanoTime() & 0xffff)), new Date(now - DAY),
				new Date(now + 365 * DAY), subject, key);
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement));
		if (crlUrl != null) {
			DistributionPointName name = new DistributionPointName(new GeneralNames(
					new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl)));
			builder.addExtension(Extension.cRLDistributionPoints, false,
					new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(name, null, null) }));
		}
		String algorithm = issuerKey.getAlgorithm().startsWith("EC") ? "SHA256withECDSA" : "SHA256withRSA";
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder(algorithm).build(issuerKey)));
	}

	/** Writes keys and certificate as a PKCS#12 file protected by password. */
	public static File pkcs12(File file, String password, KeyPair keys, X509Certificate certificate) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry("key", keys.getPrivate(), password.toCharArray(), new Certificate[] { certificate });
		try (OutputStream out = new FileOutputStream(file)) {
			keyStore.store(out, password.toCharArray());
		}
		return file;
	}

	public static File write(File file, byte[] content) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	/**
	 * Runs answer on the next dialog shell whose title contains title, inside that dialog's event
	 * loop. Answers are used in the order they were given.
	 */
	public static void answer(final String title, final Consumer<Shell> answer) {
		answer(shell -> shell.getText() != null && shell.getText().contains(title), answer);
	}

	/**
	 * Runs answer on the next dialog shell that matches, e.g. a wizard found by
	 * {@code shell -> shell.getData() instanceof WizardDialog} (its shell has no title).
	 */
	public static synchronized void answer(final Predicate<Shell> dialog, final Consumer<Shell> answer) {
		pendingAnswers.add(new Object[] { dialog, answer });
		if (!answering) {
			answering = true;
			Display.getDefault().timerExec(50, new Runnable() {
				public void run() {
					// rescheduled first, so dialogs opened from inside an answer are answered too
					if (!Display.getDefault().isDisposed()) {
						Display.getDefault().timerExec(50, this);
					}
					pollDialogs();
				}
			});
		}
	}

	/** Answers the next dialog with that title by pressing the button with that label. */
	public static void answer(String title, final String button, final List<String> messages) {
		answer(title, shell -> {
			if (messages != null) {
				messages.add(text(shell));
			}
			press(shell, button);
		});
	}

	public static synchronized boolean allAnswered() {
		return pendingAnswers.isEmpty();
	}

	private static synchronized void pollDialogs() {
		if (pendingAnswers.isEmpty()) {
			return;
		}
		for (Shell shell : Display.getDefault().getShells()) {
			@SuppressWarnings("unchecked")
			Predicate<Shell> dialog = (Predicate<Shell>) pendingAnswers.get(0)[0];
			if (!shell.isDisposed() && shell.isVisible() && !answeredShells.contains(shell) && dialog.test(shell)) {
				@SuppressWarnings("unchecked")
				Consumer<Shell> answer = (Consumer<Shell>) pendingAnswers.remove(0)[1];
				answeredShells.add(shell);
				answer.accept(shell);
				return;
			}
		}
	}

	/** The texts of all labels of a dialog, joined by new lines. */
	public static String text(Composite composite) {
		StringBuilder text = new StringBuilder();
		for (Control control : composite.getChildren()) {
			if (control instanceof Label) {
				text.append(((Label) control).getText()).append('\n');
			} else if (control instanceof Composite) {
				text.append(text((Composite) control));
			}
		}
		return text.toString();
	}

	/** Types the texts into the text fields of a dialog, in their order. */
	public static void type(Composite composite, String... texts) {
		List<Text> fields = new ArrayList<Text>();
		collect(composite, Text.class, fields);
		for (int i = 0; i < texts.length; i++) {
			fields.get(i).setText(texts[i]);
		}
	}

	/** Presses the enabled button with this label. */
	public static void press(Composite composite, String label) {
		List<Button> buttons = new ArrayList<Button>();
		collect(composite, Button.class, buttons);
		for (Button button : buttons) {
			if (label.equals(button.getText().replace("&", "")) && button.isEnabled()) {
				if ((button.getStyle() & SWT.CHECK) != 0) {
					button.setSelection(!button.getSelection());
				} else if ((button.getStyle() & SWT.RADIO) != 0) {
					// a click on a radio button selects it and deselects the others of its group
					for (Control sibling : button.getParent().getChildren()) {
						if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
							((Button) sibling).setSelection(false);
						}
					}
					button.setSelection(true);
				}
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no button " + label + " in " + text(composite));
	}

	/** The controls of that type inside the composite, at any depth, in their order. */
	public static <T> List<T> controls(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(composite, type, found);
		return found;
	}

	/**
	 * The item of the tree whose data passes the test, opening collapsed items on the way as a
	 * click on their arrow would; null if there is none.
	 */
	public static TreeItem item(Tree tree, Predicate<Object> data) {
		return item(tree, tree.getItems(), data);
	}

	private static TreeItem item(Tree tree, TreeItem[] items, Predicate<Object> data) {
		for (TreeItem item : items) {
			if (data.test(item.getData())) {
				return item;
			}
			if (item.getItemCount() > 0 && !item.getExpanded()) {
				Event event = new Event();
				event.item = item;
				tree.notifyListeners(SWT.Expand, event);
				item.setExpanded(true);
			}
			TreeItem found = item(tree, item.getItems(), data);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Selects the tree item as a click on it does. */
	public static void select(TreeItem item) {
		item.getParent().setSelection(item);
		Event event = new Event();
		event.item = item;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	/** The tool item with this tool tip, or null. */
	public static ToolItem toolItem(ToolBar toolBar, String toolTip) {
		for (ToolItem item : toolBar.getItems()) {
			if (toolTip.equals(item.getToolTipText())) {
				return item;
			}
		}
		return null;
	}

	/** Clicks the tool item with this tool tip. */
	public static void click(ToolBar toolBar, String toolTip) {
		ToolItem item = toolItem(toolBar, toolTip);
		if (item == null) {
			throw new AssertionError("no tool item " + toolTip);
		}
		item.notifyListeners(SWT.Selection, new Event());
	}

	private static <T> void collect(Composite composite, Class<T> type, List<T> found) {
		for (Control control : composite.getChildren()) {
			if (type.isInstance(control)) {
				found.add(type.cast(control));
			}
			if (control instanceof Composite) {
				collect((Composite) control, type, found);
			}
		}
	}

	/** Runs the event loop until the condition holds or the time is up. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		return true;
	}

	/** Output and exit code of a program run in its own JVM. */
	public static final class Result {
		public final int exitCode;
		public final String output;

		Result(int exitCode, String output) {
			this.exitCode = exitCode;
			this.output = output;
		}
	}

	/**
	 * Runs mainClass in a JVM of its own with the test class path, home as user.home, the given
	 * system properties ("name=value") and input on its standard input.
	 */
	public static Result run(File home, String input, List<String> properties, Class<?> mainClass, String... args)
			throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		// short runs start faster without the optimising compiler
		command.add("-XX:TieredStopAtLevel=1");
		command.add("--add-exports");
		command.add("java.xml/com.sun.org.apache.xpath.internal=ALL-UNNAMED");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Duser.home=" + home.getAbsolutePath());
		if (properties != null) {
			for (String property : properties) {
				command.add("-D" + property);
			}
		}
		command.add(mainClass.getName());
		for (String arg : args) {
			command.add(arg);
		}
		File output = File.createTempFile("cce-run", ".txt");
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
		try (OutputStream stdin = process.getOutputStream()) {
			if (input != null) {
				stdin.write(input.getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// the program may have ended before reading its input
		}
		boolean ended = process.waitFor(180, TimeUnit.SECONDS);
		String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		output.delete();
		if (!ended) {
			process.destroyForcibly();
			throw new AssertionError("program did not end: " + text);
		}
		return new Result(process.exitValue(), text);
	}
}
