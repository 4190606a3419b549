package at.asit.cce.gui.controller.commandhandler.gui;

import static at.asit.cce.gui.presenter.wizards.encrypt.ContainerFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import at.asit.cce.TestSupport;
import at.asit.cce.gui.CCEMain;
import at.asit.cce.gui.language.Messages;

/**
 * CCEMain's arguments without a wizard: --decrypt_here with each device, the refusals of
 * SelectOperationCommandHandler, and --help.
 */
public class SelectOperationCommandHandlerTest {

	@BeforeClass
	public static void setUp() throws Exception {
		start();
	}

	@Before
	public void before() {
		beforeEach();
	}

	@After
	public void after() {
		afterEach();
	}

	@Test
	public void decryptHereWithEachDevice() throws Exception {
		byte[] a = bytes("alpha");
		byte[] b = new byte[] { 0, 1, 2, (byte) 0x80, (byte) 0xff };
		// for the card: it matches at once and asks for its PIN when decrypting
		File forCard = container(new File(home, "here/docs.cce"), recipients(ecCertificate),
				"/docs/a.txt", a, "/docs/b.bin", b);
		// for the key store: no match until a second search unlocks it with its password
		File forKeyStore = container(new File(home, "here/store.cce"), recipients(rsaCertificate),
				"/docs/a.txt", bytes("store"));
		List<String> unlockDialogs = new ArrayList<String>();
		unlockWith(PIN, unlockDialogs);
		runCommandLine("--decrypt_here", forCard.getAbsolutePath());
		unlockWith(PASSWORD, unlockDialogs);
		runCommandLine("--decrypt_here", forKeyStore.getAbsolutePath());

		// next to each container, in a folder named after it
		assertEquals(2, tree(new File(home, "here/docs")).size());
		assertArrayEquals(a, Files.readAllBytes(new File(home, "here/docs/docs/a.txt").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(home, "here/docs/docs/b.bin").toPath()));
		assertEquals(map("docs/a.txt", "store"), tree(new File(home, "here/store")));
		assertEquals(2, unlockDialogs.size());
		assertTrue(unlockDialogs.get(0), unlockDialogs.get(0).contains(cardLabel()));
		assertTrue(unlockDialogs.get(1), unlockDialogs.get(1).contains(keyStore().getLabel()));
	}

	@Test
	public void refusals() throws Exception {
		File plain = TestSupport.write(new File(home, "refuse/plain.txt"), bytes("plain"));
		X509Certificate stranger = TestSupport.certificate("Stranger", TestSupport.rsaKeys());
		File other = container(new File(home, "refuse/other.cce"), recipients(stranger), "/x.txt", bytes("x"));
		List<String> errors = new ArrayList<String>();
		// not a container
		TestSupport.answer(Messages.GUIUtils_0, "Ok", errors);
		runCommandLine("--decrypt_here", plain.getAbsolutePath());
		// not a container, and a path that does not exist (dropped)
		TestSupport.answer(Messages.GUIUtils_0, "Ok", errors);
		runCommandLine("--edit", plain.getAbsolutePath(), new File(home, "refuse/missing.cce").getAbsolutePath());
		// no key for it: the key store is unlocked in the second search, and still nothing matches
		unlockWith(PASSWORD, null);
		TestSupport.answer(Messages.GUIUtils_0, "Ok", errors);
		runCommandLine("--decrypt_here", other.getAbsolutePath());

		assertEquals(3, errors.size());
		assertTrue(errors.get(0), errors.get(0).contains(Messages.SelectOperationCommandHandler_1));
		assertTrue(errors.get(1), errors.get(1).contains(Messages.SelectOperationCommandHandler_0));
		assertTrue(errors.get(2), errors.get(2).contains(Messages.SelectOperationCommandHandler_3 + "other.cce"));
		assertEquals(Arrays.asList("other.cce", "plain.txt"), sorted(new File(home, "refuse").list()));
	}

	static List<String> sorted(String[] names) {
		List<String> list = new ArrayList<String>(Arrays.asList(names));
		list.sort(null);
		return list;
	}

	@Test
	public void helpPrintsHelpAndExits() throws Exception {
		TestSupport.Result result = TestSupport.run(Files.createTempDirectory("cce-help").toFile(), null, null,
				CCEMain.class, "--help");

		assertEquals(result.output, 0, result.exitCode);
		assertTrue(result.output, Arrays.asList(result.output.split("\\R")).contains("HELP"));
	}
}
