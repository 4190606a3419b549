/*
 * Makes an RSA and an EC recipient certificate once in setUp, encrypts two content parts into one
 * container for both, then reads the written file back with SmimeContainer and checks it. The
 * static fields are filled only in setUp and shared by the test; AppController.getInstance runs
 * first so the program's providers are in place before any container is made. The one file is
 * checked three ways: its raw bytes carry the pkcs7-mime type and no plaintext, the parsed
 * recipient infos are one key-transport and one key-agreement entry, and the recipient converter
 * lists one name per certificate built from its serial number.
 */
package at.asit.cce.api.encryption.smimecontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import at.asit.cce.TestSupport;
import at.asit.cce.api.certstore.StandardCertificateStoreProperties;
import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.securitydevice.handler.StandardSecurityDeviceHandler;
import at.asit.cce.api.securitydevice.software.SimpleSecurityDevice;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.converter.EncryptionContainerRecipientConverter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.utils.CCEUtils;
import iaik.cms.KeyAgreeRecipientInfo;
import iaik.cms.KeyTransRecipientInfo;
import iaik.cms.RecipientInfo;
import iaik.x509.X509Certificate;

/**
 * Files encrypted by SmimeContainer into a .cce for an RSA and an EC recipient, read back
 * and listed.
 */
public class SmimeContainerTest {

	/**
	 * Directory from TestSupport.freshHome into which encrypt writes its containers.
	 */
	private static File home;

	private static KeyPair rsaKeys;

	private static KeyPair ecKeys;

	/**
	 * Recipient certificates as IAIK X509Certificate, the type the memory certificate store and
	 * the serial-number check take.
	 */
	private static X509Certificate rsa;

	private static X509Certificate ec;

	@BeforeClass
	public static void setUp() throws Exception {
		home = TestSupport.freshHome();
		// the program's start: providers, CMS security provider and configuration
		AppController.getInstance();
		rsaKeys = TestSupport.rsaKeys();
		ecKeys = TestSupport.ecKeys();
		rsa = iaik(TestSupport.certificate("Rsa Recipient", rsaKeys));
		ec = iaik(TestSupport.certificate("Ec Recipient", ecKeys));
	}

	/**
	 * Re-parses the JDK certificate from its DER encoding into an IAIK certificate; the key and
	 * subject stay the same.
	 */
	private static X509Certificate iaik(java.security.cert.X509Certificate certificate) throws Exception {
		return new X509Certificate(certificate.getEncoded());
	}

	/** Encrypts the two files for the recipients as the program's encrypt job does. */
	private static File encrypt(String name, X509Certificate... recipients) throws Exception {
		// Each recipient goes into the container's memory certificate store under the root group
		// "/", which is what makes it a recipient of the written file.
		EncryptionContainer container = CCEUtils.createNewContainer();
		for (X509Certificate recipient : recipients) {
			container.getEncryptionParameters().getMemoryCertificateStore().addCertificate(recipient,
					new StandardCertificateStoreProperties(recipient, "/"));
		}
		// One text part and one binary part under a subdirectory path, so a nested name and bytes
		// such as 0xff both go through encryption.
		container.addContentPart("/a.txt", new ByteArrayInputStream("first file".getBytes(StandardCharsets.UTF_8)));
		container.addContentPart("/dir/b.bin", new ByteArrayInputStream(new byte[] { 0, 1, 2, (byte) 0xff }));
		// The handler holds one device made with no private key and no certificate; it is set
		// before writeTo, as the encrypt job sets it.
		StandardSecurityDeviceHandler handler = new StandardSecurityDeviceHandler();
		handler.addSecurityDevice(new SimpleSecurityDevice(null, null));
		container.setSecurityDeviceHandler(handler);
		File file = new File(home, name);
		container.writeTo(new FileOutputStream(file));
		return file;
	}

	/**
	 * Only parses the file: no security device handler is set and decrypt is not called, so just
	 * what is readable without a key is checked.
	 */
	private static SmimeContainer read(File file) throws Exception {
		SmimeContainer container = new SmimeContainer();
		container.readFrom(new FileInputStream(file));
		return container;
	}

	@Test
	public void encryptForRsaAndEcRecipient() throws Exception {
		File file = encrypt("two.cce", rsa, ec);
		// ISO-8859-1 maps every byte to exactly one char, so any binary file becomes a string that
		// can be searched for ASCII text.
		String head = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(head, head.contains("application/pkcs7-mime"));
		assertFalse(head.contains("first file"));

		SmimeContainer container = read(file);
		assertTrue(container.isEncrypted());
		Set<Class<?>> kinds = new HashSet<Class<?>>();
		// A set of classes, so order does not count: the RSA certificate must yield a
		// KeyTransRecipientInfo and the EC certificate a KeyAgreeRecipientInfo.
		for (RecipientInfo info : container.getEncryptionParameters().getRecipientInfo()) {
			kinds.add(info.getClass());
		}
		assertEquals(new HashSet<Class<?>>(Arrays.asList(KeyTransRecipientInfo.class, KeyAgreeRecipientInfo.class)), kinds);
		Set<String> listed = new HashSet<String>();
		// The converter's model has one child per recipient, each named Messages.RecipientModel_0
		// followed by the certificate's serial number.
		for (BasicModel recipient : new EncryptionContainerRecipientConverter(container).convertToModel().getChildren()) {
			listed.add(recipient.getName());
		}
		assertEquals(new HashSet<String>(Arrays.asList(Messages.RecipientModel_0 + rsa.getSerialNumber(),
				Messages.RecipientModel_0 + ec.getSerialNumber())), listed);
	}
}
