package at.asit.cce.gui.presenter.wizards.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import at.asit.cce.TestSupport;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.api.securitydevice.mocca.APDUCitizenCard;
import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.api.securitydevice.software.SimpleSecurityDevice;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter;
import at.asit.cce.gui.utils.CCEUtils;

/**
 * What the encrypt/decrypt tests share: a fresh home with a software key store holding an RSA key
 * (password {@link #PASSWORD}) and the stand-in card with an EC key (PIN {@link #PIN}), containers
 * made for a recipient, and small steps through the program's wizards.
 */
public final class ContainerFixture {

	public static final String PASSWORD = "store-secret";

	public static final String PIN = "4711";

	public static File home;

	public static KeyPair rsaKeys;

	public static X509Certificate rsaCertificate;

	public static KeyPair ecKeys;

	public static X509Certificate ecCertificate;

	private ContainerFixture() {
	}

	/**
	 * Fresh home, the card inserted, the program started and its software key store initialised
	 * with the RSA key, then locked.
	 */
	public static void start() throws Exception {
		home = TestSupport.freshHome();
		rsaKeys = TestSupport.rsaKeys();
		rsaCertificate = TestSupport.certificate("Alice Software", rsaKeys);
		ecKeys = TestSupport.ecKeys();
		ecCertificate = TestSupport.certificate("Bob Card", ecKeys);
		File card = TestSupport.pkcs12(new File(home, "card.p12"), PIN, ecKeys, ecCertificate);
		System.setProperty("smcc.softcard.file", card.getAbsolutePath());
		System.setProperty("smcc.softcard.pin", PIN);

		AppController.getInstance();
		SoftwareKeyStore keyStore = keyStore();
		keyStore.initSoftwareKeyStore(PASSWORD.toCharArray());
		CCEKeyAndCertificate key = new CCEKeyAndCertificate(rsaKeys.getPrivate(),
				new iaik.x509.X509Certificate[] { iaik(rsaCertificate) });
		key.setFriendlyName("Alice Software");
		keyStore.addKey(key);
		keyStore.lock();
		// no PIN caching, so every decryption asks for the PIN or password
		CCEConfig.CCEMAINCONFIG.setPinTTL(0);
	}

	private static long lastTestEnd;

	/**
	 * Before each test: the key store locked again, and a second passed since the last test, as
	 * without PIN caching the unlock dialogs still take a prompt within a second of the last one
	 * for a repeated unlock and ask about it.
	 */
	public static void beforeEach() {
		if (!keyStore().isLocked()) {
			keyStore().lock();
		}
		TestSupport.waitUntil(() -> System.currentTimeMillis() - lastTestEnd > 1100, 2000);
	}

	public static void afterEach() {
		lastTestEnd = System.currentTimeMillis();
	}

	public static SoftwareKeyStore keyStore() {
		for (BasicModel model : AppController.getInstance().getSecurityDeviceModels(null).getChildren()) {
			if (((SecurityDeviceModel) model).getSecurityDevice() instanceof SoftwareKeyStore) {
				return (SoftwareKeyStore) ((SecurityDeviceModel) model).getSecurityDevice();
			}
		}
		throw new AssertionError("no software key store");
	}

	/** The label of the stand-in card's device, as its PIN dialog names it. */
	public static String cardLabel() {
		for (BasicModel model : AppController.getInstance().getSecurityDeviceModels(null).getChildren()) {
			if (((SecurityDeviceModel) model).getSecurityDevice() instanceof APDUCitizenCard) {
				return ((SecurityDeviceModel) model).getSecurityDevice().getLabel();
			}
		}
		throw new AssertionError("no card device");
	}

	/** Puts the certificates into the group "default" of the local certificate store. */
	public static void addToDefaultGroup(X509Certificate... certificates) throws Exception {
		for (BasicModel model : AppController.getInstance().getCertificateStoreModels(false).getChildren()) {
			if (((CertificateStoreModel) model).getCertificateStore() instanceof XMLDirectoryRWCertificateStore) {
				RWCertStore store = (RWCertStore) ((CertificateStoreModel) model).getCertificateStore();
				for (X509Certificate certificate : certificates) {
					iaik.x509.X509Certificate iaikCertificate = iaik(certificate);
					store.addCertificate(iaikCertificate, new StandardCertificateStoreProperties(iaikCertificate, "default"));
				}
				store.commit();
			}
		}
		AppController.getInstance().getCertificateStoreModels(true);
	}

	public static iaik.x509.X509Certificate iaik(X509Certificate certificate) throws Exception {
		return new iaik.x509.X509Certificate(certificate.getEncoded());
	}

	/** A container for the recipients holding the given parts (location, content, ...). */
	public static File container(File target, X509Certificate[] recipients, Object... parts) throws Exception {
		EncryptionContainer container = CCEUtils.createNewContainer();
		for (X509Certificate recipient : recipients) {
			container.getEncryptionParameters().getMemoryCertificateStore().addCertificate(iaik(recipient));
		}
		for (int i = 0; i < parts.length; i += 2) {
			container.addContentPart((String) parts[i], new ByteArrayInputStream((byte[]) parts[i + 1]));
		}
		StandardSecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
		handler.addSecurityDevice(new SimpleSecurityDevice(null, null));
		container.setSecurityDeviceHandler(handler);
		target.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(target)) {
			container.writeTo(out);
		}
		return target;
	}

	/** The parts of a container decrypted with the RSA key, by location. */
	public static Map<String, byte[]> parts(File file) throws Exception {
		SmimeContainer container = new SmimeContainer();
		try (InputStream in = new FileInputStream(file)) {
			container.readFrom(in);
		}
		StandardSecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
		handler.addSecurityDevice(new SimpleSecurityDevice(rsaKeys.getPrivate(), iaik(rsaCertificate)));
		container.setSecurityDeviceHandler(handler);
		container.decrypt();
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		for (String location : container.getContentPartLocations()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			container.writeContentPart(location, out);
			parts.put(location, out.toByteArray());
		}
		return parts;
	}

	/** The files below a folder, by path relative to it. */
	public static Map<String, String> tree(File folder) throws Exception {
		Map<String, String> files = new TreeMap<String, String>();
		if (folder.exists()) {
			for (Path path : (Iterable<Path>) Files.walk(folder.toPath())::iterator) {
				if (Files.isRegularFile(path)) {
					files.put(folder.toPath().relativize(path).toString(), new String(Files.readAllBytes(path), "UTF-8"));
				}
			}
		}
		return files;
	}

	public static Map<String, String> texts(Map<String, byte[]> parts) throws Exception {
		Map<String, String> texts = new TreeMap<String, String>();
		for (Map.Entry<String, byte[]> part : parts.entrySet()) {
			texts.put(part.getKey(), new String(part.getValue(), "UTF-8"));
		}
		return texts;
	}

	public static Map<String, String> map(String... keysAndValues) {
		Map<String, String> map = new TreeMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public static X509Certificate[] recipients(X509Certificate... certificates) {
		return certificates;
	}

	public static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** The button with this label. */
	public static Button button(Composite composite, String label) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Button && label.equals(((Button) control).getText().replace("&", ""))) {
				return (Button) control;
			}
			if (control instanceof Composite) {
				Button button = button((Composite) control, label);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/**
	 * Runs CCEMain's arguments as main does, up to the System.exit of the DeleteJob. Windows still
	 * open after a minute are closed and fail the test, so a dialog left unanswered does not hang it.
	 */
	public static void runCommandLine(String... args) {
		AppController appController = AppController.getInstance();
		appController.setCommandLineParameters(args);
		final boolean[] ended = new boolean[1];
		final boolean[] closed = new boolean[1];
		Display.getDefault().timerExec(60000, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (!ended[0] && shell.isVisible()) {
					closed[0] = true;
					shell.dispose();
				}
			}
		});
		TestSupport.trapExit();
		try {
			appController.go();
			fail("the program did not exit");
		} catch (TestSupport.ExitTrapped e) {
			assertEquals(0, e.status);
		} finally {
			ended[0] = true;
			TestSupport.releaseExit();
		}
		assertFalse("windows left open", closed[0]);
		assertTrue("unanswered dialogs", TestSupport.allAnswered());
	}

	public static void publish(ICommand command) {
		CommandEvent event = new CommandEvent();
		event.command = command;
		EventBus.publishEvent(event);
	}

	public static WizardDialog dialog(Shell shell) {
		return (WizardDialog) shell.getData();
	}

	/** Selects the models in a presenter's tree, as a click does. */
	public static void select(BasicManagerPresenter presenter, BasicModel... models) {
		presenter.getTreeViewer().setSelection(new StructuredSelection(models), true);
	}

	/** The Del key on a presenter's tree. */
	public static void pressDelete(BasicManagerPresenter presenter) {
		Event event = new Event();
		event.keyCode = SWT.DEL;
		presenter.getTreeViewer().getTree().notifyListeners(SWT.KeyDown, event);
	}

	/** Answers the unlock dialog of a device with the secret; its text goes to texts (may be null). */
	public static void unlockWith(String secret, List<String> texts) {
		TestSupport.answer(Messages.CCESecurityDeviceManagerConfig_0, shell -> {
			if (texts != null) {
				texts.add(TestSupport.text(shell));
			}
			TestSupport.type(shell, secret);
			TestSupport.press(shell, "OK");
		});
	}
}
