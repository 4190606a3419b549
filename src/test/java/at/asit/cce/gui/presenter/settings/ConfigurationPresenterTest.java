/*
 * Tests the settings screen of the program, started once per class on a fresh home with the
 * configuration presenter shown. All tests share that screen, home and config.xml. Settings are
 * changed by pressing buttons and posting real key events, then read back from config.xml. A child
 * JVM running Restarted on the same or an imported home then reports which settings and stores are
 * in force. The backup wizard is driven from a display timer because it runs in its own event
 * loop, and import is tested by calling AutoDeployer.extractProfile directly.
 */
package at.asit.cce.gui.presenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.asit.cce.TestSupport;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.gui.ShowConfigurationGUICommand;
import at.asit.cce.gui.controller.commands.manager.AddContainerCommand;
import at.asit.cce.gui.controller.commands.manager.AddFilesToContainerCommand;
import at.asit.cce.gui.controller.commands.manager.EncryptContainerCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.wizards.common.SelectLocationPagePresenter;
import at.asit.cce.gui.utils.CCEUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.configuration.XMLConfiguration;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigurationPresenterTest {

	private static File home;

	private static Shell shell;

	@BeforeClass
	public static void startProgram() throws Exception {
		home = TestSupport.freshHome();
		AppController app = AppController.getInstance();
		app.setUseSecurityDeviceRefresher(false);
		shell = TestSupport.startMainWindow();
		shell.open();
		CommandEvent event = new CommandEvent();
		event.command = new ShowConfigurationGUICommand();
		EventBus.publishEvent(event);
		assertTrue(TestSupport.waitUntil(
				() -> AppController.getInstance().getCurrentDetailsPresenter() instanceof ConfigurationPresenter, 10000));
	}

	/**
	 * Like an error handler, but for dialogs identified by GUIUtils_1. Each handler is registered
	 * just before the press that should open one dialog.
	 */
	private static void answerInfo(List<String> infos) {
		TestSupport.answer(Messages.GUIUtils_1, dialog -> {
			infos.add(TestSupport.text(dialog).trim());
			TestSupport.press(dialog, "Ok");
		});
	}

	/** Types keys over the whole time field as a user would, then leaves the field. */
	private static void typeTime(String keys, String expected) {
		// Keys are posted through the Display as real OS events so the field's key and verify
		// listeners treat them as typed input. That needs keyboard focus, so the shell is
		// activated and the test waits until the field has focus. selectAll lets the first key
		// replace the whole old text. For example, "x7a" with the letters refused leaves "7".
		// FocusOut is fired by hand as the leaving of the field.
		Text time = timeText();
		time.getShell().forceActive();
		time.setFocus();
		assertTrue(TestSupport.waitUntil(() -> time.isFocusControl(), 5000));
		time.selectAll();
		for (char c : keys.toCharArray()) {
			Event key = new Event();
			key.type = SWT.KeyDown;
			key.character = c;
			// Backspace also needs its keyCode, while other characters are sent with keyCode 0.
			key.keyCode = c == SWT.BS ? SWT.BS : 0;
			Display.getDefault().post(key);
			key.type = SWT.KeyUp;
			Display.getDefault().post(key);
		}
		assertTrue(time.getText(), TestSupport.waitUntil(() -> time.getText().equals(expected), 5000));
		time.notifyListeners(SWT.FocusOut, new Event());
	}

	/** Runs drive on the next wizard dialog, inside its event loop. */
	private static void onWizard(Consumer<WizardDialog> drive) {
		// The button press at the call site opens the wizard modally, so drive can only run from a
		// timer fired inside the wizard's event loop. The timer polls every 100 ms until a visible
		// wizard shell appears.
		Display.getDefault().timerExec(100, new Runnable() {
			public void run() {
				for (Shell open : Display.getDefault().getShells()) {
					// JFace windows store themselves as their shell's data, and that is how a
					// wizard shell is recognised.
					if (open.isVisible() && open.getData() instanceof WizardDialog) {
						drive.accept((WizardDialog) open.getData());
						return;
					}
				}
				Display.getDefault().timerExec(100, this);
			}
		});
	}

	/**
	 * Searches depth first and compares the full label, mnemonic '&' included, so callers pass
	 * labels exactly as the buttons show them.
	 */
	private static Button button(Composite composite, String label) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				return (Button) control;
			}
			if (control instanceof Composite) {
				Button found = button((Composite) control, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first enabled Text in child order under the main shell, so it relies on the time
	 * field being the only enabled text field on the screen.
	 */
	private static Text timeText() {
		List<Text> texts = new ArrayList<Text>();
		collect(shell, texts);
		for (Text text : texts) {
			if (text.isEnabled()) {
				return text;
			}
		}
		throw new AssertionError("no time field");
	}

	private static void collect(Composite composite, List<Text> texts) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Text) {
				texts.add((Text) control);
			} else if (control instanceof Composite) {
				collect((Composite) control, texts);
			}
		}
	}

	/** Every setting lands in config.xml and is in force after a restart. */
	@Test
	public void settingsAreWrittenToConfigAndInForceAfterRestart() throws Exception {
		// The PKI logging properties file must not exist yet. It is expected only after the
		// restarted program runs with logging switched on.
		File pkiLogging = new File(home, ".CCE2/pkilogging.properties");
		assertFalse(pkiLogging.exists());
		List<String> infos = new ArrayList<String>();
		answerInfo(infos);
		TestSupport.press(shell, Messages.ConfigurationView_0);
		answerInfo(infos);
		TestSupport.press(shell, Messages.ConfigurationView_11);
		answerInfo(infos);
		TestSupport.press(shell, Messages.ConfigurationView_10);
		TestSupport.press(shell, Messages.ConfigurationView_13);
		typeTime("120", "120");
		// The three presses that show an info dialog must give these messages in this order; the
		// press of ConfigurationView_13 shows none.
		assertEquals(Arrays.asList(Messages.ConfigurationPresenter_10, Messages.ConfigurationPresenter_0,
				Messages.ConfigurationPresenter_3), infos);

		XMLConfiguration config = new XMLConfiguration(new File(home, ".CCE2/config.xml"));
		assertEquals("de", config.getString("CCESettings.Language"));
		assertEquals("true", config.getString("ContainerSettings.SecureDelete"));
		assertEquals("true", config.getString("CCESettings.Logging"));
		assertEquals("false", config.getString("CCESettings.DirectInput"));
		assertEquals("120", config.getString("CCESettings.PINCacheTTL"));

		// The child JVM runs with user.language=en, so German output proves that the saved
		// language setting overrides the system locale.
		Properties german = new Properties();
		try (InputStream in = Messages.class.getResourceAsStream("messages_de.properties")) {
			german.load(in);
		}
		File original = TestSupport.write(new File(home, "docs/original.txt"), "secret".getBytes(StandardCharsets.UTF_8));
		File container = new File(home, "docs/original.cce");
		// The original is kept open read-only during the run; its length dropping to 0 through
		// this handle shows the content was wiped, not just unlinked.
		try (RandomAccessFile held = new RandomAccessFile(original, "r")) {
			// Runs Restarted in its own JVM on this home with the file to encrypt and the
			// container path as arguments.
			TestSupport.Result restarted = TestSupport.run(home, null, Arrays.asList("user.language=en"), Restarted.class,
					original.getPath(), container.getPath());
			assertEquals(restarted.output, 0, restarted.exitCode);
			assertTrue(restarted.output, restarted.output.contains("language=" + german.getProperty("ConfigurationView_1") + "\n"));
			assertTrue(restarted.output, restarted.output.contains("pinTTL=120\n"));
			assertTrue(restarted.output, restarted.output.contains("directInput=false\n"));
			// the recipient's validity was never checked, so the user is asked before encrypting
			assertTrue(restarted.output, restarted.output.contains("encrypted=[true] errors=[] questions=["
					+ german.getProperty("EncryptContainerCommandHandler_5")));
			assertTrue(container.length() > 0);
			assertFalse(original.exists());
			// the external program wiped the content before removing the file
			assertEquals(0, held.length());
		}
		assertTrue(pkiLogging.exists());
	}

	/** The time field takes digits only, and an empty field keeps the old value. */
	@Test
	public void timeFieldTakesDigitsOnlyAndKeepsTheOldValueWhenEmptied() throws Exception {
		// The letters are refused, so only "7" is stored. The backspace then empties the field,
		// and an empty field must leave 7 in config.xml.
		typeTime("x7a", "7");
		typeTime("\b", "");
		assertEquals(7, new XMLConfiguration(new File(home, ".CCE2/config.xml")).getInt("CCESettings.PINCacheTTL"));
	}

	/** The backup wizard zips the chosen parts; importing the zip restores them in another home. */
	@Test
	public void backupZipRestoresIntoAnotherHomeThroughImport() throws Exception {
		// This value and the certificate added below are what the restored profile must show in
		// another home.
		typeTime("4711", "4711");
		// The first read-write certificate manager is taken as the local store, and the
		// certificate is committed so it is on disk before the backup.
		RWCertStore recipients = CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().getRWCertificateManagers().get(0);
		recipients.addCertificate(new iaik.x509.X509Certificate(
				TestSupport.certificate("Backup Person", TestSupport.rsaKeys()).getEncoded()));
		recipients.commit();

		File zip = new File(home, "profile.zip");
		// A one-element array lets the wizard lambda pass the state of Finish back to the test
		// thread.
		boolean[] finishEnabledBeforeLocation = new boolean[1];
		onWizard(dialog -> {
			Shell wizardShell = dialog.getShell();
			TestSupport.press(wizardShell, Messages.BackupOptionsPage_14);
			// Labels given to press have the '&' mnemonic removed, while the lookup of Finish
			// below uses the raw label.
			TestSupport.press(wizardShell, IDialogConstants.NEXT_LABEL.replace("&", ""));
			finishEnabledBeforeLocation[0] = button(wizardShell, IDialogConstants.FINISH_LABEL).isEnabled();
			// what the Browse button does with the file chosen in the (native) save dialog
			SelectLocationPagePresenter location = (SelectLocationPagePresenter) dialog.getCurrentPage();
			location.setIntialLocation(zip);
			// Marking the page complete is what enables Finish once a location is set.
			location.setPageComplete(true);
			TestSupport.press(wizardShell, IDialogConstants.FINISH_LABEL.replace("&", ""));
		});
		TestSupport.press(shell, Messages.ConfigurationView_8);
		// Finish must stay disabled on the location page until a location is chosen.
		assertFalse(finishEnabledBeforeLocation[0]);

		List<String> entries = new ArrayList<String>();
		try (ZipFile zipFile = new ZipFile(zip)) {
			zipFile.stream().forEach(entry -> entries.add(entry.getName()));
		}
		// The archive must hold the main config, the certificate manager file, the local
		// certificate store and the security device manager file, and no entry under revocation.
		assertTrue(entries.toString(), entries.containsAll(Arrays.asList("config.xml",
				"at.asit.securitymanager.view.ccecertificatemanager.xml", "certstores/CCECertStore/certstore.xml",
				"at.asit.securitymanager.view.ccesecuritydevicemanager.xml")));
		for (String entry : entries) {
			assertFalse(entry, entry.startsWith("revocation"));
		}

		File otherHome = Files.createTempDirectory("cce-home").toFile();
		// the Import button's code after its (native) open dialog
		assertEquals(entries.size(), AutoDeployer.extractProfile(new File(otherHome, ".CCE2"), zip));
		// With no further arguments, Restarted only prints its state, including the stores tree
		// that must name the backed-up certificate.
		TestSupport.Result restarted = TestSupport.run(otherHome, null, null, Restarted.class);
		assertEquals(restarted.output, 0, restarted.exitCode);
		assertTrue(restarted.output, restarted.output.contains("pinTTL=4711"));
		assertTrue(restarted.output, restarted.output.contains("Backup Person"));
	}

	/** Import takes only the profile's parts and nothing outside the target. */
	@Test
	public void importSkipsEverythingOutsideTheProfile() throws Exception {
		File zip = new File(home, "foreign.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// One name is not a profile part, and two climb out of the target through "..". All
			// three must be skipped, giving a count of 0.
			for (String name : new String[] { "notes.txt", "certstores/../../escaped.txt", "keystores/../../../escaped.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(1);
				out.closeEntry();
			}
		}
		// The target sits in a fresh temporary directory, so the escape paths resolve to its
		// parent and grandparent, which are checked below.
		File target = new File(Files.createTempDirectory("cce-import").toFile(), ".CCE2");
		assertEquals(0, AutoDeployer.extractProfile(target, zip));
		assertFalse(new File(target, "notes.txt").exists());
		assertFalse(new File(target.getParentFile(), "escaped.txt").exists());
		assertFalse(new File(target.getParentFile().getParentFile(), "escaped.txt").exists());

		// a profile cut off in its second entry is an error, not a smaller import
		File cut = new File(home, "cut.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(cut))) {
			for (String name : new String[] { "config.xml", "certstores/CCECertStore/certstore.xml" }) {
				out.putNextEntry(new ZipEntry(name));
				// Random bytes hardly compress, so the 200 bytes cut from the end go past the
				// zip's trailing directory into the second entry's data.
				byte[] content = new byte[4096];
				new Random(1).nextBytes(content);
				out.write(content);
				out.closeEntry();
			}
		}
		try (RandomAccessFile file = new RandomAccessFile(cut, "rw")) {
			file.setLength(file.length() - 200);
		}
		try {
			AutoDeployer.extractProfile(target, cut); if (false) throw new IOException();
			fail("a cut-off profile counts as imported");
		} catch (IOException expected) {
		}
	}

	/**
	 * The program started again on the same home (in a JVM of its own): prints what the settings
	 * and stores put in force, encrypts args[0] into args[1] with "delete files after encryption"
	 * if given, then ends through the program's own shutdown.
	 */
	public static class Restarted {
		/**
		 * Prints each setting on its own line for the parent test to search. With two arguments it
		 * also encrypts the file into a new container and prints the outcome.
		 */
		public static void main(String[] args) throws Exception {
			AppController app = AppController.getInstance();
			app.setUseSecurityDeviceRefresher(false);
			System.out.println("language=" + Messages.ConfigurationView_1);
			System.out.println("pinTTL=" + CCEConfig.CCEMAINCONFIG.getPinTTL());
			System.out.println("directInput=" + CCEConfig.CCEMAINCONFIG.getDirectInput());
			System.out.println("stores=" + tree(app.getCertificateStoreModels(false)));
			if (args.length == 2) {
				List<String> errors = new ArrayList<String>();
				List<String> questions = new ArrayList<String>();
				// Answers are registered before any command runs. Questions are answered with the
				// GUIUtils_3 button and errors with Ok, and their texts are collected for the
				// final line.
				TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, questions);
				TestSupport.answer(Messages.GUIUtils_0, "Ok", errors);
				EncryptionContainer container = CCEUtils.createNewContainer();
				// This is the "delete files after encryption" option, which makes the program wipe
				// and remove the source.
				container.getEncryptionParameters().setDelete(true);
				container.getEncryptionParameters().getMemoryCertificateStore().addCertificate(
						new iaik.x509.X509Certificate(TestSupport.certificate("Recipient", TestSupport.rsaKeys()).getEncoded()));
				AddFilesToContainerCommand addFiles = new AddFilesToContainerCommand();
				addFiles.setSources(new Vector<File>(Arrays.asList(new File(args[0]))));
				AddContainerCommand addContainer = new AddContainerCommand();
				addContainer.getRawEncryptionContainers().add(container);
				// The new container is placed in the folder of the source file.
				addContainer.getRawContainerLocations().add(new File(args[0]).getParentFile());
				// addFiles runs as the chain of addContainer, and the container model it holds
				// afterwards is the object encrypt acts on.
				addContainer.setCommandChain(new Vector<ICommand>(Arrays.asList(addFiles)));
				publish(addContainer);
				EncryptContainerCommand encrypt = new EncryptContainerCommand();
				encrypt.setRelevantObjects(new Vector<BasicModel>(Arrays.asList(addFiles.getEncryptionContainerModel())));
				encrypt.setTargets(new Vector<File>(Arrays.asList(new File(args[1]))));
				publish(encrypt);
				// Prints, for example, "encrypted=[true] errors=[] questions=[...]" when the only
				// event was a question.
				System.out.println("encrypted=" + encrypt.getSuccessVector() + " errors=" + errors + " questions=" + questions);
			}
			// Output is flushed before the program's own shutdown so the parent receives every
			// line.
			System.out.flush();
			app.shutDown();
		}

		private static void publish(ICommand command) {
			CommandEvent event = new CommandEvent();
			event.command = command;
			EventBus.publishEvent(event);
		}

		/**
		 * Nests children in brackets; a model with leaf children A and B gives "[A[]B[]]".
		 */
		private static String tree(BasicModel model) {
			StringBuilder text = new StringBuilder("[");
			for (BasicModel child : model.getChildren()) {
				text.append(child.getName()).append(tree(child));
			}
			return text.append("]").toString();
		}
	}
}
