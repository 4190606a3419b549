/*
 * Drives the key management screen of a running main window through its tool bar actions and
 * published commands. The dialogs those actions open are answered with answers queued before each
 * action. The static start sets the soft-card system properties, opens the main window once for
 * the whole class and shows this screen. Most tests begin with restart and initialise, because all
 * of them share one home directory and one key store file. Helpers build containers for test
 * certificates, read and decrypt them with the same command sequence the program uses, and open
 * the encrypted key store file directly to check its contents against its schema.
 */
package at.asit.cce.gui.presenter.keymanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import at.asit.cce.TestSupport;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.api.encryption.smimecontainer.SmimeParameters;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;
import at.asit.cce.api.securitydevice.software.SimpleSecurityDevice;
import at.asit.cce.api.securitydevice.software.SoftwareKeyStore;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.CCESecurityDeviceManagerConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.gui.ShowKeyManagementGUICommand;
import at.asit.cce.gui.controller.commands.manager.AddKeyCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptContainerCommand;
import at.asit.cce.gui.controller.commands.manager.ParseKeyFilesCommand;
import at.asit.cce.gui.controller.commands.manager.SearchForMatchingSecurityDevicesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.controller.events.SecurityDeviceChangedEvent;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.converter.EncryptionContainerConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.APDUDeviceModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SoftwareKeyModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SoftwareKeyStoreModel;
import at.asit.cce.gui.presenter.managers.securitydevice.presenter.SecurityDevicePresenter;
import at.asit.cce.gui.presenter.wizards.certificateexport.ExportPKCS12Presenter;

import iaik.pkcs.pkcs12.PKCS12;
import iaik.x509.X509Certificate;

/**
 * The key management screen with the software key store and the smart card, driven
 * through the program's actions, commands and dialogs.
 */
public class KeyManagementTest {

	/**
	 * Password the store is initialised with; its seven characters meet the five-character minimum
	 * that the tests show being enforced.
	 */
	private static final String PASSWORD = "secret1";

	/**
	 * Label of the confirm button pressed in password dialogs.
	 */
	private static final String OK = "OK";

	/**
	 * Fresh home directory for the whole class; the key store file, the card file and every
	 * generated key or container file live under it.
	 */
	private static File home;

	/**
	 * PKCS#12 file named by the smcc.softcard.file property; the card test writes it to make the
	 * card appear and deletes it to make the card go.
	 */
	private static File cardFile;

	/**
	 * Main window shell; the watchdog in answered leaves it open while closing every other visible
	 * shell.
	 */
	private static Shell mainShell;

	@BeforeClass
	public static void start() throws Exception {
		home = TestSupport.freshHome();
		cardFile = new File(home, "card.p12");
		// Both soft-card properties are set before the main window starts, so that they are in
		// place when it does.
		System.setProperty("smcc.softcard.file", cardFile.getPath());
		System.setProperty("smcc.softcard.pin", "12345");
		mainShell = TestSupport.startMainWindow();
		mainShell.open();
		showKeyManagement();
	}

	/** The "key management" link. */
	private static void showKeyManagement() {
		// The root is fetched before the command is published, so the wait can require the
		// presenter to show this very root rather than one built earlier.
		final BasicModel root = AppController.getInstance().getSecurityDeviceModels(null);
		publish(new ShowKeyManagementGUICommand());
		// Polls for up to 10000 ms; showing a different screen yields a null presenter and keeps
		// the wait going.
		assertTrue(TestSupport.waitUntil(() -> presenter() != null && presenter().getRootModel() == root, 10000));
	}

	/** Loads the security devices from disk again, as a new start of the program does. */
	private static void restart() throws Exception {
		// A new manager configuration is loaded from the main configuration's base directory and
		// installed in its place.
		CCESecurityDeviceManagerConfig config = new CCESecurityDeviceManagerConfig(
				"at.asit.securitymanager.view.ccesecuritydevicemanager");
		config.setBaseDirectory(CCEConfig.CCEMAINCONFIG.getBaseDirectory());
		config.loadConfiguration();
		CCEConfig.CCEMAINCONFIG.setCceSecurityDeviceManagerConfig(config);
		// Clearing the cached device models lets showKeyManagement fetch them again from the
		// configuration just loaded.
		AppController.getInstance().setSecurityDeviceModels(null);
		showKeyManagement();
	}

	private static void publish(ICommand command) {
		CommandEvent event = new CommandEvent();
		event.command = command;
		// Callers such as decrypt read a command's results right after this returns.
		EventBus.publishEvent(event);
	}

	/** The device tree of the key management screen shown. */
	private static SecurityDevicePresenter presenter() {
		Object shown = AppController.getInstance().getCurrentDetailsPresenter();
		// Null while another screen is shown; showKeyManagement waits on exactly this.
		return shown instanceof KeyManagementPresenter ? ((KeyManagementPresenter) shown).securityDevicePresenter : null;
	}

	private static SecurityDeviceModel device(Class<? extends SecurityDeviceModel> type) {
		// Returns the first top-level device of that type; with none, the AssertionError names the
		// type.
		for (BasicModel model : presenter().getRootModel().getChildren()) {
			if (type.isInstance(model)) {
				return (SecurityDeviceModel) model;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static SoftwareKeyStore keyStore() {
		// Casts the store model's device, so it reflects the state after the latest restart.
		return (SoftwareKeyStore) device(SoftwareKeyStoreModel.class).getSecurityDevice();
	}

	/**
	 * Runs what opens the program's dialogs. A dialog the test does not answer is closed after
	 * 20 s, so that a fault fails the test instead of hanging it; every answer given must be used.
	 */
	private static void answered(Runnable action) {
		// Dialog answers are run on the display, so the watchdog is scheduled on that same
		// display.
		final Display display = Display.getDefault();
		final List<String> stuck = new ArrayList<String>();
		Runnable watchdog = new Runnable() {
			// Records each visible shell other than the main window by title and text, closes it,
			// and checks again every second.
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && shell != mainShell) {
						stuck.add(shell.getText() + ": " + TestSupport.text(shell));
						shell.close();
					}
				}
				display.timerExec(1000, this);
			}
		};
		// The first check runs only after 20000 ms, so normal answers have time to run first.
		display.timerExec(20000, watchdog);
		try {
			action.run();
		} finally {
			// The finally block cancels the pending watchdog even when the action throws, so it
			// cannot fire during a later test.
			display.timerExec(-1, watchdog);
		}
		// Any shell the watchdog had to close shows up here with its text, which names the dialog
		// nobody answered.
		assertEquals("dialogs left unanswered", new ArrayList<String>(), stuck);
		assertTrue("answers left unused", TestSupport.allAnswered());
	}

	/** Selects the model in the tree; returns the tool bar buttons then offered. */
	private static List<ToolItem> select(BasicModel model) {
		// Passing true also reveals the selected item; the tool bar buttons are read only after
		// the selection is set.
		presenter().getTreeViewer().setSelection(new StructuredSelection(model), true);
		List<ToolItem> items = new ArrayList<ToolItem>();
		// The tool bars are looked for among the siblings of the tree control, and every item of
		// every tool bar found is returned.
		for (Control control : presenter().getTreeViewer().getControl().getParent().getChildren()) {
			if (control instanceof ToolBar) {
				items.addAll(Arrays.asList(((ToolBar) control).getItems()));
			}
		}
		return items;
	}

	/** Selects the model in the tree and presses the tool bar button of the action with that label. */
	private static void runAction(BasicModel model, String label) {
		for (ToolItem item : select(model)) {
			// Actions are told apart by their tooltip text, so label must be the action's tooltip
			// message.
			if (label.equals(item.getToolTipText())) {
				// Sending a selection event stands for a click; answered then checks that every
				// dialog it opened was answered.
				answered(() -> item.notifyListeners(SWT.Selection, null));
				return;
			}
		}
		throw new AssertionError("no action " + label + " for " + model.getName());
	}

	/** Answers the next password dialog with that title. */
	private static void password(String title, String password) {
		// Only queues the answer; the dialog it matches is opened later by an action run through
		// answered.
		TestSupport.answer(title, shell -> {
			TestSupport.type(shell, password);
			TestSupport.press(shell, OK);
		});
	}

	/** Initialises the software key store with PASSWORD through its action. */
	private static void initialise() {
		// An initialised store asks before initialising again; that question is answered with
		// GUIUtils_3, which lets the password prompts follow.
		if (keyStore().isInitialized()) {
			TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, null);
		}
		// Answers are queued in the order the dialogs appear: the first password prompt, the
		// repeat prompt, then the closing message.
		password(Messages.InitializeSecurityDeviceCommandHandler_4, PASSWORD);
		password(Messages.InitializeSecurityDeviceCommandHandler_8, PASSWORD);
		TestSupport.answer(Messages.GUIUtils_1, "Ok", null);
		runAction(device(SoftwareKeyStoreModel.class), Messages.SecurityDeviceActionProvider_4);
		assertTrue(keyStore().isInitialized());
	}

	/** What AddKeyAction starts, from the files chosen in its file dialog on. */
	private static void importKeys(File... files) {
		// The parse command carries the chain holding the add command, which targets the software
		// key store model.
		SecurityDeviceModel store = device(SoftwareKeyStoreModel.class);
		Vector<ICommand> chain = new Vector<ICommand>();
		ParseKeyFilesCommand parse = new ParseKeyFilesCommand();
		parse.setManagerPresenter(presenter());
		parse.setCommandChain(chain);
		parse.setFilesToParse(new Vector<File>(Arrays.asList(files)));
		AddKeyCommand add = new AddKeyCommand();
		add.setManagerPresenter(presenter());
		add.setRelevantObjects(new Vector<BasicModel>(Arrays.asList(store)));
		add.setCommandChain(chain);
		chain.add(add);
		// Published after the parse, so the store's tree node shows the keys that were just added.
		SecurityDeviceChangedEvent changed = new SecurityDeviceChangedEvent();
		changed.setSecurityDeviceModel(store);
		answered(() -> {
			publish(parse);
			EventBus.publishEvent(changed);
		});
	}

	/**
	 * Boxes the flags so they can be compared with a list built by Arrays.asList.
	 */
	private static List<Boolean> toList(boolean[] values) {
		List<Boolean> list = new ArrayList<Boolean>();
		for (boolean value : values) {
			list.add(value);
		}
		return list;
	}

	/**
	 * Each child is treated as a certificate model; sorting makes the result independent of child
	 * order, and a device with no children gives an empty list.
	 */
	private static List<String> subjects(BasicModel device) {
		List<String> subjects = new ArrayList<String>();
		for (BasicModel key : device.getChildren()) {
			subjects.add(((CertificateModel) key).getX509Certificate().getSubjectX500Principal().getName());
		}
		Collections.sort(subjects);
		return subjects;
	}

	/** A container file for that certificate holding text. */
	private static File container(java.security.cert.X509Certificate certificate, String text) throws Exception {
		// The JCA certificate is re-encoded into the IAIK certificate type the container classes
		// take.
		X509Certificate recipient = new X509Certificate(certificate.getEncoded());
		SmimeContainer container = new SmimeContainer();
		SmimeParameters parameters = new SmimeParameters();
		container.setEncryptionParameters(parameters);
		// The recipient store is in memory only; it holds this one certificate under the
		// "/Encryption Certificates" path.
		XMLDirectoryRWCertificateStore recipients = new XMLDirectoryRWCertificateStore();
		recipients.setConfiguration(new XMLCertificateStoreConfiguration());
		parameters.setMemoryCertificateStore(recipients);
		recipients.addCertificate(recipient, new StandardCertificateStoreProperties(recipient, "/Encryption Certificates"));
		// The part name "secret.txt" is the one decrypt reads back.
		container.addContentPart("secret.txt", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
		// A temporary name under home, so several containers made in one test do not overwrite
		// each other.
		File file = File.createTempFile("container", ".cce", home);
		try (OutputStream out = new FileOutputStream(file)) {
			container.writeTo(out);
		}
		return file;
	}

	/** Reads the container files as "decrypt here" does. */
	private static Vector<EncryptionContainer> read(File... files) throws Exception {
		// Each file is read into a new container object, which stays encrypted until
		// DecryptContainerCommand runs on it.
		Vector<EncryptionContainer> containers = new Vector<EncryptionContainer>();
		for (File file : files) {
			SmimeContainer container = new SmimeContainer();
			try (FileInputStream in = new FileInputStream(file)) {
				container.readFrom(in);
			}
			containers.add(container);
		}
		return containers;
	}

	/** Searches the devices that can decrypt the containers, without unlocking any. */
	private static SearchForMatchingSecurityDevicesCommand search(File... files) throws Exception {
		// Without unlocking, no password prompt can come up, so the caller queues no answer.
		return search(false, read(files));
	}

	/**
	 * Returns the command so that callers can read its result, such as
	 * getDecryptableContainerModels.
	 */
	private static SearchForMatchingSecurityDevicesCommand search(boolean unlock, Vector<EncryptionContainer> containers) {
		Vector<BasicModel> models = new Vector<BasicModel>();
		for (EncryptionContainer container : containers) {
			// Each container becomes a tree model through its converter, as the search takes
			// models rather than containers.
			models.add(new EncryptionContainerConverter(container).convertToModel());
		}
		Vector<SecurityDeviceModel> devices = new Vector<SecurityDeviceModel>();
		// All top-level devices, including the smart card, are searched.
		for (BasicModel device : AppController.getInstance().getSecurityDeviceModels(null).getChildren()) {
			devices.add((SecurityDeviceModel) device);
		}
		SearchForMatchingSecurityDevicesCommand search = new SearchForMatchingSecurityDevicesCommand();
		search.setUnlockDevices(unlock);
		search.setRelevantObjects(models);
		search.setSecurityDeviceModels(devices);
		answered(() -> publish(search));
		return search;
	}

	/**
	 * Decrypts the containers as "decrypt here" does: search the devices (unlocking the locked ones,
	 * with the given password), then decrypt. Returns the text of each, null where it failed.
	 */
	private static List<String> decrypt(String password, File... files) throws Exception {
		// The same container objects go to the search and then to the decrypt command.
		Vector<EncryptionContainer> containers = read(files);
		// The answer is queued only when the store is locked, because answered fails on any queued
		// answer left unused.
		if (keyStore().isLocked()) {
			password(Messages.CCESecurityDeviceManagerConfig_0, password);
		}
		// Unlocking is switched on here, so a locked store prompts for the password queued above.
		search(true, containers);
		DecryptContainerCommand decryptCommand = new DecryptContainerCommand();
		decryptCommand.setRawEncryptionContainers(containers);
		publish(decryptCommand);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < containers.size(); i++) {
			// The success vector follows the order of the containers, so index i belongs to
			// files[i].
			if (decryptCommand.getRawContainerSuccessVector().get(i)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Writes the decrypted "secret.txt" part; containers that failed get null rather
				// than text.
				containers.get(i).writeContentPart("secret.txt", out);
				texts.add(new String(out.toByteArray(), StandardCharsets.UTF_8));
			} else {
				texts.add(null);
			}
		}
		return texts;
	}

	private static File keyStoreFile() {
		// Fixed path under home; it is deleted, renamed and parsed directly by the tests.
		return new File(home, ".CCE2/keystores/XMLKeyStoreContainer.xml");
	}

	/** Runs the action while a folder stands in place of the key store file, so the file cannot be written. */
	private static void withKeyStoreFileBlocked(Runnable action) {
		// The real file is moved aside, and a directory with its name takes its place.
		File aside = new File(keyStoreFile().getPath() + ".aside");
		assertTrue(keyStoreFile().renameTo(aside));
		assertTrue(keyStoreFile().mkdir());
		action.run();
		// The directory must still be empty for delete to succeed; the real file is then moved
		// back.
		assertTrue(keyStoreFile().delete());
		assertTrue(aside.renameTo(keyStoreFile()));
	}

	/**
	 * The key list inside the key store file, opened with the password as the program does and
	 * checked against SoftwareKeyStore.xsd.
	 */
	private static Document keyStoreDocument(String password) throws Exception {
		// The outer file is plain XML whose ContainerKey and SoftwareKeyStoreCCEContainer elements
		// hold MIME Base64 text.
		Document outer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(keyStoreFile());
		// ContainerKey decodes to a PKCS#12 file, which is decrypted with the password given;
		// tests that ignore the result call this only to show the file opens with that password.
		PKCS12 accessKey = new PKCS12(new ByteArrayInputStream(Base64.getMimeDecoder().decode(
				outer.getElementsByTagName("ContainerKey").item(0).getTextContent())));
		accessKey.decrypt(password.toCharArray());
		SmimeContainer container = new SmimeContainer();
		container.readFrom(new ByteArrayInputStream(Base64.getMimeDecoder().decode(
				outer.getElementsByTagName("SoftwareKeyStoreCCEContainer").item(0).getTextContent())));
		StandardSecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
		// The first key bag's private key and the first certificate bag's certificate together
		// form the device that decrypts the inner container.
		handler.addSecurityDevice(new SimpleSecurityDevice(accessKey.getKeyBags()[0].getPrivateKey(),
				accessKey.getCertificateBags()[0].getCertificate()));
		container.setSecurityDeviceHandler(handler);
		container.decrypt();
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// The key list is the container part "/SoftwareKeyStore.xml".
		container.writeContentPart("/SoftwareKeyStore.xml", xml);
		// The validator throws if the key list does not match the schema shipped beside
		// SoftwareKeyStore.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(SoftwareKeyStore.class.getResource("SoftwareKeyStore.xsd")).newValidator()
				.validate(new StreamSource(new ByteArrayInputStream(xml.toByteArray())));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Unlike the outer parse, the key list is parsed with namespace awareness.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.toByteArray()));
	}

	/**
	 * Password twice, at least 5 characters; the store file holds an empty key list, and
	 * initialising again asks first.
	 */
	@Test
	public void initialiseKeyStore() throws Exception {
		// With no file, the store is uninitialised after the restart below.
		assertTrue(!keyStoreFile().exists() || keyStoreFile().delete());
		restart();
		assertFalse(keyStore().isInitialized());
		List<String> messages = new ArrayList<String>();
		// The queued answers run in this order: "abcd" is refused as too short, a mismatched
		// repeat brings a question answered with GUIUtils_3, and a matching pair ends with a
		// message.
		password(Messages.InitializeSecurityDeviceCommandHandler_4, "abcd");
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		password(Messages.InitializeSecurityDeviceCommandHandler_4, PASSWORD);
		password(Messages.InitializeSecurityDeviceCommandHandler_8, PASSWORD + "x");
		TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, messages);
		password(Messages.InitializeSecurityDeviceCommandHandler_4, PASSWORD);
		password(Messages.InitializeSecurityDeviceCommandHandler_8, PASSWORD);
		TestSupport.answer(Messages.GUIUtils_1, "Ok", messages);
		runAction(device(SoftwareKeyStoreModel.class), Messages.SecurityDeviceActionProvider_4);

		// Exactly three messages: too short, mismatch and success.
		assertEquals(3, messages.size());
		assertTrue(messages.get(0).contains(Messages.InitializeSecurityDeviceCommandHandler_7));
		assertTrue(messages.get(1).contains(Messages.InitializeSecurityDeviceCommandHandler_11));
		assertTrue(messages.get(2).contains(Messages.InitializeSecurityDeviceCommandHandler_3));
		assertTrue(keyStore().isInitialized());
		assertFalse(keyStore().isLocked());
		// A freshly initialised store holds an empty key list.
		assertEquals(0, keyStoreDocument(PASSWORD).getElementsByTagName("KeyAndCertificate").getLength());

		// This time the question before initialising again is answered with GUIUtils_4, and the
		// store is left as it is.
		TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_4, messages);
		runAction(device(SoftwareKeyStoreModel.class), Messages.SecurityDeviceActionProvider_4);
		assertTrue(messages.get(3).contains(Messages.InitializeSecurityDeviceCommandHandler_2));

		// After a restart the store counts as initialised but is locked until its password is
		// given.
		restart();
		assertTrue(keyStore().isInitialized());
		assertTrue(keyStore().isLocked());
	}

	/**
	 * Import RSA and EC keys from PKCS#12 files; after a new start the unlocked store
	 * decrypts containers made for them and keeps their names (one with an XML special character).
	 */
	@Test
	public void importPkcs12Keys() throws Exception {
		restart();
		initialise();
		KeyPair rsaKeys = TestSupport.rsaKeys();
		java.security.cert.X509Certificate rsaCertificate = TestSupport.certificate("Imported RSA & Co", rsaKeys);
		File rsa = TestSupport.pkcs12(new File(home, "rsa.p12"), "rsa-pw", rsaKeys, rsaCertificate);
		KeyPair ecKeys = TestSupport.ecKeys();
		java.security.cert.X509Certificate ecCertificate = TestSupport.certificate("Imported EC", ecKeys);
		File ec = TestSupport.pkcs12(new File(home, "ec.p12"), "ec-pw", ecKeys, ecCertificate);
		File notPkcs12 = TestSupport.write(new File(home, "plain.p12"), "no key".getBytes(StandardCharsets.UTF_8));
		List<String> messages = new ArrayList<String>();

		// Only one password answer is queued, for the RSA file; the text file is refused with its
		// own message and no password prompt.
		password(Messages.ParseKeysFromFileCommandHandler_3, "wrong");
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		importKeys(rsa, notPkcs12);
		assertEquals(2, messages.size());
		assertTrue(messages.get(0).contains(Messages.ParseKeysFromFileCommandHandler_5));
		assertTrue(messages.get(1).contains(Messages.ParseKeysFromFileCommandHandler_2));
		assertEquals(0, keyStore().getKeyAndCertificates().size());

		// The password prompts come in file order, RSA first and then EC.
		password(Messages.ParseKeysFromFileCommandHandler_3, "rsa-pw");
		password(Messages.ParseKeysFromFileCommandHandler_3, "ec-pw");
		importKeys(rsa, ec);
		List<String> expected = Arrays.asList(ecCertificate.getSubjectX500Principal().getName(),
				rsaCertificate.getSubjectX500Principal().getName());
		assertEquals(expected, subjects(device(SoftwareKeyStoreModel.class)));
		// a key already in the store is refused
		password(Messages.ParseKeysFromFileCommandHandler_3, "rsa-pw");
		importKeys(rsa);
		assertEquals(2, keyStore().getKeyAndCertificates().size());
		assertEquals(2, keyStoreDocument(PASSWORD).getElementsByTagName("KeyAndCertificate").getLength());

		// The containers are made before the restart, so decrypting them needs the store unlocked
		// from disk.
		File rsaContainer = container(rsaCertificate, "for RSA");
		File ecContainer = container(ecCertificate, "for EC");
		restart();
		assertTrue(keyStore().isLocked());
		// The locked store is unlocked by decrypt's queued password answer.
		assertEquals(Arrays.asList("for RSA", "for EC"), decrypt(PASSWORD, rsaContainer, ecContainer));
		assertFalse(keyStore().isLocked());
		List<String> names = new ArrayList<String>();
		for (CCEKeyAndCertificate key : keyStore().getKeyAndCertificates()) {
			names.add(key.getFriendlyName());
		}
		Collections.sort(names);
		// The friendly name is the common name, a space and the certificate serial number; the "&"
		// survives being written to the XML file and read back.
		assertEquals(Arrays.asList("Imported EC " + ecCertificate.getSerialNumber(),
				"Imported RSA & Co " + rsaCertificate.getSerialNumber()), names);
	}

	/**
	 * Lock and unlock; a wrong password gets one try, a prompt again at once asks first,
	 * and the PIN cache time comes from the settings.
	 */
	@Test
	public void unlockAndLock() throws Exception {
		restart();
		initialise();
		KeyPair keys = TestSupport.rsaKeys();
		java.security.cert.X509Certificate certificate = TestSupport.certificate("Unlock Test", keys);
		password(Messages.ParseKeysFromFileCommandHandler_3, "key-pw");
		importKeys(TestSupport.pkcs12(new File(home, "unlock.p12"), "key-pw", keys, certificate));
		SecurityDeviceModel store = device(SoftwareKeyStoreModel.class);
		List<String> messages = new ArrayList<String>();

		// a key store file that cannot be written is not locked, so the keys are kept
		withKeyStoreFileBlocked(() -> runAction(store, Messages.SecurityDeviceActionProvider_3));
		assertFalse(keyStore().isLocked());
		assertEquals(1, store.getChildren().size());

		runAction(store, Messages.SecurityDeviceActionProvider_3);
		assertTrue(keyStore().isLocked());
		// Locking removes the keys from the tree.
		assertEquals(0, store.getChildren().size());

		// One password answer and one error message: a wrong password is not asked for again.
		password(Messages.CCESecurityDeviceManagerConfig_0, "wrong-password");
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		runAction(store, Messages.SecurityDeviceActionProvider_2);
		assertTrue(messages.get(0).contains(Messages.UnlockCommandHandler_1 + keyStore().getLabel()));
		assertTrue(keyStore().isLocked());

		// Unlocking again soon after the earlier prompt first brings a question; answering it with
		// GUIUtils_3 leads on to the password prompt.
		TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, messages);
		password(Messages.CCESecurityDeviceManagerConfig_0, PASSWORD);
		runAction(store, Messages.SecurityDeviceActionProvider_2);
		assertTrue(messages.get(1).contains(Messages.CCESecurityDeviceManagerConfig_2));
		assertFalse(keyStore().isLocked());
		assertEquals(Arrays.asList(certificate.getSubjectX500Principal().getName()), subjects(store));

		// with a PIN cache time of 0 s the password is asked again after a second, without the question
		int pinTTL = CCEConfig.CCEMAINCONFIG.getPinTTL();
		CCEConfig.CCEMAINCONFIG.setPinTTL(0);
		try {
			runAction(store, Messages.SecurityDeviceActionProvider_3);
			// Sleeping 1100 ms lets more than the zero-second cache time pass before the next
			// unlock.
			Thread.sleep(1100);
			password(Messages.CCESecurityDeviceManagerConfig_0, PASSWORD);
			runAction(store, Messages.SecurityDeviceActionProvider_2);
			assertFalse(keyStore().isLocked());
			// Still two messages, so this unlock asked no question before the password.
			assertEquals(2, messages.size());
		} finally {
			CCEConfig.CCEMAINCONFIG.setPinTTL(pinTTL);
		}
	}

	/** The new password is asked twice, at least 5 characters; the file then opens with it. */
	@Test
	public void changePassword() throws Exception {
		restart();
		initialise();
		SecurityDeviceModel store = device(SoftwareKeyStoreModel.class);
		List<String> messages = new ArrayList<String>();
		// "abcd" is refused as too short, then "changed1" against "changed2" brings a question;
		// answering it with GUIUtils_4 leaves the password unchanged.
		password(Messages.ChangeSecurityDevicePWCommandHandler_3, "abcd");
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		password(Messages.ChangeSecurityDevicePWCommandHandler_3, "changed1");
		password(Messages.ChangeSecurityDevicePWCommandHandler_7, "changed2");
		TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_4, messages);
		runAction(store, Messages.SecurityDeviceActionProvider_6);
		assertEquals(2, messages.size());
		assertTrue(messages.get(0).contains(Messages.ChangeSecurityDevicePWCommandHandler_6));
		assertTrue(messages.get(1).contains(Messages.ChangeSecurityDevicePWCommandHandler_10));
		// The file still opens with the old password.
		keyStoreDocument(PASSWORD);

		// a key store file that cannot be written keeps its password, and the user is told
		password(Messages.ChangeSecurityDevicePWCommandHandler_3, "changed1");
		password(Messages.ChangeSecurityDevicePWCommandHandler_7, "changed1");
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		withKeyStoreFileBlocked(() -> runAction(store, Messages.SecurityDeviceActionProvider_6));
		assertEquals(3, messages.size());
		assertTrue(messages.get(2).contains(Messages.RecipientStoreEditingSupport_2));

		password(Messages.ChangeSecurityDevicePWCommandHandler_3, "changed1");
		password(Messages.ChangeSecurityDevicePWCommandHandler_7, "changed1");
		runAction(store, Messages.SecurityDeviceActionProvider_6);
		assertFalse(keyStore().isLocked());
		// Only this change, with matching entries and a writable file, reaches the file.
		keyStoreDocument("changed1");

		restart();
		password(Messages.CCESecurityDeviceManagerConfig_0, "changed1");
		runAction(device(SoftwareKeyStoreModel.class), Messages.SecurityDeviceActionProvider_2);
		assertFalse(keyStore().isLocked());
	}

	/**
	 * Collects Text widgets depth-first in child order, which fixes the indexes used by edit and
	 * the export test.
	 */
	private static List<Text> texts(Composite composite, List<Text> found) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Text) {
				found.add((Text) control);
			} else if (control instanceof Composite) {
				texts((Composite) control, found);
			}
		}
		return found;
	}

	/** Types into the field of the wizard page as the user does (the page checks on key release). */
	private static void edit(WizardDialog wizard, int field, String text) {
		// The index counts the page's Text widgets in the depth-first order of texts.
		Text widget = texts((Composite) wizard.getCurrentPage().getControl(), new ArrayList<Text>()).get(field);
		widget.setText(text);
		widget.notifyListeners(SWT.KeyUp, new Event());
	}

	private static boolean finishEnabled(Shell shell) {
		List<Button> buttons = new ArrayList<Button>();
		collectButtons(shell, buttons);
		for (Button button : buttons) {
			// The mnemonic marker "&" is removed before the button label is compared.
			if (button.getText().replace("&", "").equals("Finish")) {
				return button.isEnabled();
			}
		}
		throw new AssertionError("no Finish button");
	}

	/**
	 * Walks the whole widget tree, so buttons in nested composites are found too.
	 */
	private static void collectButtons(Control control, List<Button> found) {
		if (control instanceof Button) {
			found.add((Button) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collectButtons(child, found);
			}
		}
	}

	/**
	 * The wizard refuses an empty name and a validity outside 1-10 years; the generated
	 * self-signed key decrypts a container made for it after a new start.
	 */
	@Test
	public void generateKey() throws Exception {
		restart();
		initialise();
		SecurityDeviceModel store = device(SoftwareKeyStoreModel.class);
		// The first run of the wizard is cancelled and must add no key.
		TestSupport.answer(shell -> shell.getData() instanceof WizardDialog, shell -> TestSupport.press(shell, "Cancel"));
		runAction(store, Messages.SecurityDeviceActionProvider_5);
		assertEquals(0, keyStore().getKeyAndCertificates().size());

		final List<Object> checks = new ArrayList<Object>();
		// Answers the first shell whose data is a WizardDialog, and records Finish state and error
		// messages along the way.
		TestSupport.answer(shell -> shell.getData() instanceof WizardDialog, shell -> {
			WizardDialog wizard = (WizardDialog) shell.getData();
			WizardPage page = (WizardPage) wizard.getCurrentPage();
			// Field 2 is the validity in years; 11 is out of range, so Finish is disabled and
			// KeyGenerationPage_4 is shown.
			edit(wizard, 2, "11");
			checks.add(finishEnabled(shell));
			checks.add(page.getErrorMessage());
			// With a valid 3 in place, an empty name in field 1 still disables Finish and shows
			// KeyGenerationPage_2.
			edit(wizard, 2, "3");
			edit(wizard, 1, "");
			checks.add(finishEnabled(shell));
			checks.add(page.getErrorMessage());
			edit(wizard, 1, "Generated Key");
			edit(wizard, 0, "Test Org");
			// Only after KeyGenerationPage_9 is pressed is Finish recorded as enabled.
			TestSupport.press(shell, Messages.KeyGenerationPage_9);
			checks.add(finishEnabled(shell));
			TestSupport.press(shell, "Finish");
		});
		runAction(store, Messages.SecurityDeviceActionProvider_5);
		assertEquals(Arrays.asList(false, Messages.KeyGenerationPage_4, false, Messages.KeyGenerationPage_2, true), checks);

		assertEquals(1, keyStore().getKeyAndCertificates().size());
		CCEKeyAndCertificate key = keyStore().getKeyAndCertificates().get(0);
		X509Certificate certificate = key.getCertificateChain()[0];
		String subject = certificate.getSubjectX500Principal().getName();
		assertTrue(subject, subject.startsWith("CN=Generated Key,") && subject.contains("O=Test Org,") && subject.endsWith(",C=AT"));
		// Issuer equal to subject and verification with the certificate's own key show that it is
		// self-signed; verify throws if the signature does not match.
		assertEquals(certificate.getSubjectX500Principal(), certificate.getIssuerX500Principal());
		certificate.verify(certificate.getPublicKey());
		assertEquals("1.2.840.113549.1.1.5", certificate.getSigAlgOID()); // sha1WithRSAEncryption
		assertTrue(certificate.getCriticalExtensionOIDs().contains("2.5.29.15"));
		// In the standard bit order this sets only keyEncipherment, the third flag.
		assertEquals(Arrays.asList(false, false, true, false, false, false, false, false, false),
				toList(certificate.getKeyUsage()));
		assertEquals(1024, ((RSAPublicKey) certificate.getPublicKey()).getModulus().bitLength());
		// The validity of 3 entered above gives notAfter equal to notBefore plus three calendar
		// years; the comparison is in whole seconds, so milliseconds are dropped.
		Calendar notAfter = Calendar.getInstance();
		notAfter.setTime(certificate.getNotBefore());
		notAfter.add(Calendar.YEAR, 3);
		assertEquals(notAfter.getTime().getTime() / 1000, certificate.getNotAfter().getTime() / 1000);
		assertEquals(Arrays.asList(subject), subjects(store));

		File file = container(certificate, "for the generated key");
		restart();
		assertEquals(Arrays.asList("for the generated key"), decrypt(PASSWORD, file));
	}

	/**
	 * A key removed (after a new start, as keys are always read from disk) is gone from the
	 * tree, the store file and the search for a device that can decrypt a container made for it.
	 */
	@Test
	public void removeKey() throws Exception {
		restart();
		initialise();
		KeyPair keys = TestSupport.rsaKeys();
		java.security.cert.X509Certificate certificate = TestSupport.certificate("Remove Test", keys);
		password(Messages.ParseKeysFromFileCommandHandler_3, "key-pw");
		importKeys(TestSupport.pkcs12(new File(home, "remove.p12"), "key-pw", keys, certificate));
		File file = container(certificate, "for the removed key");
		// The restart leaves the store locked and rereads it from disk; the unlock below loads the
		// key back into the tree.
		restart();
		password(Messages.CCESecurityDeviceManagerConfig_0, PASSWORD);
		runAction(device(SoftwareKeyStoreModel.class), Messages.SecurityDeviceActionProvider_2);
		SecurityDeviceModel store = device(SoftwareKeyStoreModel.class);
		assertEquals(1, store.getChildren().size());

		// The remove action is run on the key node, not on the store node.
		runAction((SoftwareKeyModel) store.getChildren().get(0), Messages.SecurityDeviceActionProvider_7);
		assertEquals(0, store.getChildren().size());
		assertEquals(0, keyStore().getKeyAndCertificates().size());
		assertEquals(0, keyStoreDocument(PASSWORD).getElementsByTagName("KeyAndCertificate").getLength());
		// With the key gone, no device can decrypt the container made for it.
		assertEquals(0, search(file).getDecryptableContainerModels().size());
	}

	/**
	 * Both devices are shown; the card offers no device actions, and its certificate
	 * appears with the card (also in the "Smart card" certificate store) and goes with it.
	 */
	@Test
	public void smartCardCertificateFollowsTheCard() throws Exception {
		List<String> names = new ArrayList<String>();
		// Only the top-level items are read; they must include the labels of both the software
		// store and the card.
		for (TreeItem item : presenter().getTreeViewer().getTree().getItems()) {
			names.add(item.getText());
		}
		assertTrue(names.toString(), names.containsAll(Arrays.asList(Messages.CCECertificateManagerConfig_1,
				Messages.CCECertificateManagerConfig_2)));
		final SecurityDeviceModel card = device(APDUDeviceModel.class);
		assertEquals(Messages.CCECertificateManagerConfig_2, card.getName());
		// None of the card's offered buttons may unlock, lock or initialise it.
		for (ToolItem item : select(card)) {
			assertFalse(Arrays.asList(Messages.SecurityDeviceActionProvider_2, Messages.SecurityDeviceActionProvider_3,
					Messages.SecurityDeviceActionProvider_4).contains(item.getToolTipText()));
		}
		BasicModel found = null;
		// The card's certificate store is matched by name with the card's device name.
		for (BasicModel model : AppController.getInstance().getCertificateStoreModels(false).getChildren()) {
			if (model.getName().equals(card.getName())) {
				found = model;
			}
		}
		final BasicModel cardStore = found;
		assertEquals(0, cardStore.getChildren().size());

		KeyPair keys = TestSupport.rsaKeys();
		java.security.cert.X509Certificate certificate = TestSupport.certificate("Card Holder", keys);
		final List<String> expected = Arrays.asList(certificate.getSubjectX500Principal().getName());
		// Writing the PKCS#12 file with the PIN 12345 set at start makes the card appear; the test
		// waits up to 30 s for both lists to show its certificate.
		TestSupport.pkcs12(cardFile, "12345", keys, certificate);
		assertTrue(TestSupport.waitUntil(() -> subjects(card).equals(expected) && subjects(cardStore).equals(expected), 30000));

		// Deleting the file must empty both the card device and its certificate store.
		assertTrue(cardFile.delete());
		assertTrue(TestSupport.waitUntil(() -> card.getChildren().isEmpty() && cardStore.getChildren().isEmpty(), 30000));
	}

	/**
	 * A key of the store is exported as PKCS#12 together with its private key;
	 * no file, a password shorter than five characters and two different passwords are refused with
	 * the code's messages.
	 */
	@Test
	public void exportKeyAsPkcs12() throws Exception {
		restart();
		initialise();
		KeyPair keys = TestSupport.rsaKeys();
		java.security.cert.X509Certificate certificate = TestSupport.certificate("Export Test", keys);
		password(Messages.ParseKeysFromFileCommandHandler_3, "key-pw");
		importKeys(TestSupport.pkcs12(new File(home, "export.p12"), "key-pw", keys, certificate));
		final File target = new File(home, "exported.p12");
		final List<String> errors = new ArrayList<String>();
		TestSupport.answer(shell -> shell.getData() instanceof WizardDialog, shell -> {
			// Chooses the ExportTypeView_2 option and moves on; with no file chosen yet, the page
			// shows ExportPKCS12Presenter_1 followed by ExportPKCS12Presenter_2.
			TestSupport.press(shell, Messages.ExportTypeView_2);
			TestSupport.press(shell, "Next >");
			ExportPKCS12Presenter page = (ExportPKCS12Presenter) ((WizardDialog) shell.getData()).getCurrentPage();
			errors.add(page.getErrorMessage());
			try {
				// what the save dialog of its Browse button sets
				Field chosen = ExportPKCS12Presenter.class.getDeclaredField("pkcs12File");
				chosen.setAccessible(true);
				chosen.set(page, target);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			List<Text> fields = texts((Composite) page.getControl(), new ArrayList<Text>());
			// The fields are, in order, the file path, the password and its repeat.
			fields.get(0).setText(target.getAbsolutePath());
			// "abcd" twice is too short and gives ExportPKCS12Presenter_2; "abcd" against "abcde"
			// gives ExportPKCS12Presenter_3.
			fields.get(1).setText("abcd");
			fields.get(2).setText("abcd");
			errors.add(page.getErrorMessage());
			fields.get(2).setText("abcde");
			errors.add(page.getErrorMessage());
			fields.get(1).setText("export-pw");
			fields.get(2).setText("export-pw");
			TestSupport.press(shell, "Finish");
		});
		// Runs the export action on the store's first key, the only one imported.
		runAction(device(SoftwareKeyStoreModel.class).getChildren().get(0), Messages.SecurityDeviceActionProvider_0);
		assertEquals(Arrays.asList(Messages.ExportPKCS12Presenter_1 + Messages.ExportPKCS12Presenter_2,
				Messages.ExportPKCS12Presenter_2, Messages.ExportPKCS12Presenter_3), errors);

		// The exported file is read back with the JDK's own PKCS12 key store and the export
		// password.
		KeyStore exported = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(target)) {
			exported.load(in, "export-pw".toCharArray());
		}
		String alias = exported.aliases().nextElement();
		assertEquals(certificate, exported.getCertificate(alias));
		// Matching private exponents show that the private key, and not only the certificate, was
		// exported.
		assertEquals(((RSAPrivateKey) keys.getPrivate()).getPrivateExponent(),
				((RSAPrivateKey) exported.getKey(alias, "export-pw".toCharArray())).getPrivateExponent());
	}
}
