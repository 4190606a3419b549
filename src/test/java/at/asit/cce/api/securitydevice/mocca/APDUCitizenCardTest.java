package at.asit.cce.api.securitydevice.mocca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import at.asit.cce.TestSupport;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.api.securitydevice.software.SimpleSecurityDevice;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.gui.SelectOperationCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;
import at.asit.cce.gui.presenter.wizards.encrypt.DecryptWizard;
import at.asit.cce.gui.utils.CCEUtils;
import iaik.x509.X509Certificate;

/**
 * The program's smart card (APDUCitizenCard) on a software card file: containers decrypted
 * on the card with the PIN asked in the program's PIN dialog, or taken on a PIN pad.
 */
public class APDUCitizenCardTest {

	private static final String PIN = "123456";

	private static File home;

	private static File rsaCard;

	private static X509Certificate rsa;

	private static APDUCitizenCard card;

	@BeforeClass
	public static void start() throws Exception {
		home = TestSupport.freshHome();
		KeyPair rsaKeys = TestSupport.rsaKeys();
		java.security.cert.X509Certificate rsaCertificate = TestSupport.certificate("Card Holder", rsaKeys);
		rsaCard = TestSupport.pkcs12(new File(home, "rsa-card.p12"), PIN, rsaKeys, rsaCertificate);
		rsa = new X509Certificate(rsaCertificate.getEncoded());
		System.setProperty("smcc.softcard.pin", PIN);
		System.clearProperty("smcc.softcard.file");

		AppController controller = AppController.getInstance();
		// with a cache time of 0 s the PIN dialog comes again once a second has passed
		CCEConfig.CCEMAINCONFIG.setPinTTL(0);
		for (BasicModel model : controller.getSecurityDeviceModels(null).getChildren()) {
			if (((SecurityDeviceModel) model).getSecurityDevice() instanceof APDUCitizenCard) {
				card = (APDUCitizenCard) ((SecurityDeviceModel) model).getSecurityDevice();
			}
		}
	}

	private static void insert(File cardFile) {
		if (cardFile == null) {
			System.clearProperty("smcc.softcard.file");
		} else {
			System.setProperty("smcc.softcard.file", cardFile.getPath());
		}
	}

	/** A container for the certificate, written as the program's encrypt job writes one. */
	private static File encrypt(String name, X509Certificate recipient) throws Exception {
		EncryptionContainer container = CCEUtils.createNewContainer();
		container.getEncryptionParameters().getMemoryCertificateStore().addCertificate(recipient,
				new StandardCertificateStoreProperties(recipient, "/"));
		container.addContentPart("/secret.txt", new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)));
		StandardSecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
		handler.addSecurityDevice(new SimpleSecurityDevice(null, null));
		container.setSecurityDeviceHandler(handler);
		File file = new File(home, name + ".cce");
		container.writeTo(new FileOutputStream(file));
		return file;
	}

	/** "Decrypt here" on the container, as the program's --decrypt_here runs it. */
	private static void decryptHere(File container) {
		SelectOperationCommand command = new SelectOperationCommand();
		command.setDecryptType(DecryptWizard.DecryptType.DECRYPT_HERE);
		command.setFiles(new String[] { container.getPath() });
		CommandEvent event = new CommandEvent();
		event.command = command;
		EventBus.publishEvent(event);
	}

	/** Answers the program's PIN dialog with the PIN and keeps its text. */
	private static void pin(final String pin, final List<String> asked) {
		TestSupport.answer(Messages.CCESecurityDeviceManagerConfig_0, shell -> {
			asked.add(TestSupport.text(shell));
			TestSupport.type(shell, pin);
			TestSupport.press(shell, "OK");
		});
	}

	private static String decrypted(String name) throws Exception {
		File file = new File(new File(home, name), "secret.txt");
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	/** The PIN cache time of 0 s runs out. */
	private static void pinCacheRunsOut() {
		TestSupport.waitUntil(() -> false, 1100);
	}

	/**
	 * A PIN-pad reader: with direct input on (the setting's default) a newly read card takes the PIN
	 * on the pad; the program shows its notice, not the PIN dialog.
	 */
	@Test
	public void pinpadReaderTakesThePinOnThePad() throws Exception {
		List<String> keyboardDialogs = new ArrayList<String>();
		List<String> notices = new ArrayList<String>();
		insert(null);
		card.reset();
		System.setProperty("smcc.softcard.pinpad", "true");
		try {
			insert(rsaCard);
			pinCacheRunsOut();
			TestSupport.answer(Messages.CCESecurityDeviceManagerConfig_0, shell -> {
				if (TestSupport.controls(shell, org.eclipse.swt.widgets.Text.class).isEmpty()) {
					notices.add(TestSupport.text(shell));
					shell.close();
				} else {
					keyboardDialogs.add(TestSupport.text(shell));
					TestSupport.type(shell, PIN);
					TestSupport.press(shell, "OK");
				}
			});
			decryptHere(encrypt("pinpad", rsa));
		} finally {
			System.clearProperty("smcc.softcard.pinpad");
		}
		assertEquals("pinpad", decrypted("pinpad"));
		assertEquals(Collections.emptyList(), keyboardDialogs);
		assertEquals(1, notices.size());
	}

	@Test
	public void decryptOnTheCardWithThePin() throws Exception {
		List<String> asked = new ArrayList<String>();
		List<String> errors = new ArrayList<String>();

		// RSA: the card decrypts the content-encryption key
		insert(rsaCard);
		pin(PIN, asked);
		decryptHere(encrypt("rsa", rsa));
		assertEquals("rsa", decrypted("rsa"));
		assertEquals(1, asked.size());
		assertTrue(asked.get(0), asked.get(0).contains(Messages.CCESecurityDeviceManagerConfig_1 + card.getLabel()));

		// a wrong PIN: the container is not decrypted and the program says so
		pinCacheRunsOut();
		pin("654321", asked);
		TestSupport.answer(Messages.GUIUtils_0, "Ok", errors);
		decryptHere(encrypt("wrong", rsa));
		assertEquals(2, asked.size());
		assertEquals(null, decrypted("wrong"));
		assertEquals(1, errors.size());
		assertTrue(errors.get(0), errors.get(0).contains(Messages.SelectOperationCommandHandler_3 + "wrong.cce"));

		// the PIN dialog cancelled: likewise
		pinCacheRunsOut();
		TestSupport.answer(Messages.CCESecurityDeviceManagerConfig_0, shell -> TestSupport.press(shell, "Cancel"));
		TestSupport.answer(Messages.GUIUtils_0, "Ok", errors);
		decryptHere(encrypt("cancel", rsa));
		assertEquals(null, decrypted("cancel"));
		assertEquals(2, errors.size());
		assertTrue(errors.get(1), errors.get(1).contains(Messages.SelectOperationCommandHandler_3 + "cancel.cce"));

		// no card: no PIN is asked, and the program says so
		insert(null);
		TestSupport.answer(Messages.GUIUtils_0, "Ok", errors);
		decryptHere(encrypt("nocard", rsa));
		assertEquals(2, asked.size());
		assertEquals(3, errors.size());
		assertTrue(errors.get(2), errors.get(2).contains(Messages.SelectOperationCommandHandler_3 + "nocard.cce"));
		assertTrue(TestSupport.allAnswered());
		assertFalse(new File(home, "nocard").exists());
	}
}
