/*
 * Drives the container wizards end to end: each test starts one through runCommandLine with the
 * arguments CCEMain takes, then checks the files on disk and inside the resulting containers.
 * Before that call, a test registers a handler with TestSupport.answer for the wizard's dialog
 * title. While runCommandLine runs, the handler inspects pages, presses buttons and records what
 * it saw into lists that the assertions read once the call returns. Where a button would open a
 * native dialog that a test cannot drive, the handler builds and publishes the command that button
 * would issue. Shared state such as home, the key store, the card and the two certificates comes
 * from the statically imported ContainerFixture, started once per class and wrapped around every
 * test by beforeEach and afterEach.
 */
package at.asit.cce.gui.presenter.wizards.encrypt;

import static at.asit.cce.gui.presenter.wizards.encrypt.ContainerFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import at.asit.cce.TestSupport;
import at.asit.cce.api.encryption.smimecontainer.SmimeContainer;
import at.asit.cce.gui.controller.commands.manager.AddFilesToContainerCommand;
import at.asit.cce.gui.controller.commands.manager.DecryptFilesFromModelCommand;
import at.asit.cce.gui.controller.commands.manager.EncryptContainerCommand;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.actions.OpenEditFileAction;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.container.presenter.ContainerPresenter;
import at.asit.cce.gui.presenter.wizards.common.SelectLocationPagePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.certificatepages.CertificateSelectionPagePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.contentpages.ContainerContentAndRecipientPagePresenter;
import at.asit.cce.gui.presenter.wizards.encrypt.contentpages.ContainerContentPresenterPage;

/**
 * The container wizards as CCEMain's arguments start them: encrypt (content and recipients pages),
 * edit and full decrypt with the software key store and with the card, files opened, added, removed
 * and extracted inside a decrypted container.
 */
public class ContainerWizardsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Started once for the whole class, so every test shares the same fixture and
		// certificates.
		start();
		// Both certificates go into the group "default", which is why encryptFolderForBothDevices
		// finds two recipients already listed ("Alice Software" and "Bob Card") without adding
		// any.
		addToDefaultGroup(rsaCertificate, ecCertificate);
	}

	@Before
	public void before() {
		beforeEach();
	}

	@After
	public void after() {
		afterEach();
	}

	static List<BasicModel> models(ContainerPresenter presenter, Class<? extends BasicModel> type) {
		// The tests rely on this reaching nested models: in encryptFolderForBothDevices, c.txt
		// sits two folders below docs and is still in the list.
		return presenter.getRootModel().getChildrenWithParentInstance(type, true);
	}

	/** The model of that name (for a certificate: without the serial number the program appends). */
	static BasicModel named(List<BasicModel> models, String name) {
		for (BasicModel model : models) {
			// The pattern strips one trailing space and digits, so "Bob Card 1234" compares as
			// "Bob Card", while "a.txt" is left as it is.
			if (model.getName().replaceFirst(" \\d+$", "").equals(name)) {
				return model;
			}
		}
		// A missing name fails the test with the names that were there, which shows at once what
		// the tree held instead.
		throw new AssertionError(name + " not in " + names(models));
	}

	/** The names of the models, without the serial number the program appends to certificate names. */
	static List<String> names(List<BasicModel> models) {
		List<String> names = new ArrayList<String>();
		for (BasicModel model : models) {
			names.add(model.getName().replaceFirst(" \\d+$", ""));
		}
		// Sorting by natural order makes the comparisons with literal lists independent of the
		// order in which the tree holds its models.
		names.sort(null);
		return names;
	}

	/** Presses Finish once the page's state (updated as its trees paint) allows it. */
	static void finish(Shell shell) {
		// Finish is enabled only after the trees have painted, so pressing it at once could hit a
		// disabled button; the result of the wait is not checked here.
		TestSupport.waitUntil(() -> button(shell, "Finish").isEnabled(), 5000);
		TestSupport.press(shell, "Finish");
	}

	/**
	 * What Finish does once its save dialog (a native one, which a test cannot drive) returned the
	 * target.
	 */
	static Vector<Boolean> encrypt(ContainerPresenter content, File target) {
		// The command gets the content presenter, exactly one target file, and every top-level
		// child of the root model as relevant objects.
		EncryptContainerCommand command = new EncryptContainerCommand();
		command.setManagerPresenter(content);
		command.setTargets(new Vector<File>(Arrays.asList(target)));
		command.setRelevantObjects(new Vector<BasicModel>(content.getRootModel().getChildren()));
		publish(command);
		// The tests read this as the outcome: a vector holding true after a successful encryption,
		// or an empty vector when the handler refused, as in
		// encryptRulesOnEmptyContentAndNoRecipients.
		return command.getSuccessVector();
	}

	/** The self-made recipient certificates are not trusted: the user still wants to encrypt. */
	static void encryptAnyway(List<String> questions) {
		// Answers the GUIUtils_2 question with GUIUtils_3 and records its text in questions, so
		// callers can count and check it afterwards.
		TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, questions);
	}

	@Test
	public void encryptFolderForBothDevices() throws Exception {
		// Three files with text, binary and nested content, so the test can check that every byte
		// value and the folder depth survive encryption.
		File folder = new File(home, "encrypt/docs");
		byte[] a = bytes("alpha");
		byte[] b = new byte[] { 0, 1, 2, (byte) 255 };
		byte[] c = bytes("nested");
		TestSupport.write(new File(folder, "a.txt"), a);
		TestSupport.write(new File(folder, "b.bin"), b);
		TestSupport.write(new File(folder, "sub/deeper/c.txt"), c);
		File target = new File(home, "encrypt/docs.cce");
		final List<Object> seen = new ArrayList<Object>();
		final List<String> questions = new ArrayList<String>();
		// The handler runs while runCommandLine, further down, is executing; everything it adds to
		// seen is asserted only after that call returns.
		TestSupport.answer(Messages.EncryptWizard_3, shell -> {
			WizardDialog dialog = dialog(shell);
			ContainerContentPresenterPage contentPage = (ContainerContentPresenterPage) dialog.getCurrentPage();
			ContainerPresenter content = contentPage.getContainerContentPresenter();
			seen.add(names(models(content, FileModel.class)));
			TestSupport.press(shell, Messages.ContainerView_0);
			TestSupport.press(shell, "Next >");
			// the certificates of the group "default" are there already
			CertificateSelectionPagePresenter recipientsPage = (CertificateSelectionPagePresenter) dialog.getCurrentPage();
			seen.add(names(models(recipientsPage.getCertificateSelectionPresenter().getContainerPresenter(), CertificateModel.class)));
			// Records whether Finish became enabled within five seconds, rather than failing
			// inside the handler.
			seen.add(TestSupport.waitUntil(() -> button(shell, "Finish").isEnabled(), 5000));
			encryptAnyway(questions);
			// Called directly in place of Finish, whose save dialog cannot be driven; questions
			// must be primed by encryptAnyway before this call.
			seen.add(encrypt(content, target));
			// Finish would now close the wizard
			TestSupport.press(shell, "Cancel");
		});
		runCommandLine(folder.getAbsolutePath());

		// Expected trace: the three file names flattened out of their folders, both default-group
		// certificates, Finish enabled, and one successful encryption.
		assertEquals(Arrays.asList(Arrays.asList("a.txt", "b.bin", "c.txt"), Arrays.asList("Alice Software", "Bob Card"),
				true, new Vector<Boolean>(Arrays.asList(true))), seen);
		assertEquals(1, questions.size());
		assertTrue(questions.get(0), questions.get(0).contains(Messages.EncryptContainerCommandHandler_4));
		// The source folder is expected to be empty afterwards, so the originals must have been
		// removed once encryption succeeded.
		assertEquals("originals deleted", map(), tree(folder));
		Map<String, byte[]> parts = parts(target);
		// Inside the container, paths start with the encrypted folder's own name and keep the
		// nested structure, as in /docs/sub/deeper/c.txt.
		assertEquals(Arrays.asList("/docs/a.txt", "/docs/b.bin", "/docs/sub/deeper/c.txt"), new ArrayList<String>(texts(parts).keySet()));
		assertArrayEquals(a, parts.get("/docs/a.txt"));
		assertArrayEquals(b, parts.get("/docs/b.bin"));
		assertArrayEquals(c, parts.get("/docs/sub/deeper/c.txt"));
		SmimeContainer container = new SmimeContainer();
		container.readFrom(Files.newInputStream(target.toPath()));
		// One recipient info for each certificate of the default group.
		assertEquals(2, container.getEncryptionParameters().getRecipientInfo().size());
	}

	@Test
	public void encryptRulesOnEmptyContentAndNoRecipients() throws Exception {
		File file = TestSupport.write(new File(home, "rules/note.txt"), bytes("note"));
		File target = new File(home, "rules/note.cce");
		final List<Object> seen = new ArrayList<Object>();
		final List<String> infos = new ArrayList<String>();
		TestSupport.answer(Messages.EncryptWizard_3, shell -> {
			WizardDialog dialog = dialog(shell);
			ContainerContentPresenterPage contentPage = (ContainerContentPresenterPage) dialog.getCurrentPage();
			ContainerPresenter content = contentPage.getContainerContentPresenter();
			select(content, named(models(content, FileModel.class), "note.txt"));
			// Deleting the only file leaves no content, which is the first rule tested.
			pressDelete(content);
			seen.add(models(content, FileModel.class).size());
			seen.add(TestSupport.waitUntil(() -> !button(shell, "Next >").isEnabled(), 5000));
			// An empty container is refused with an info dialog; it is answered with Ok and its
			// text is recorded in infos.
			TestSupport.answer(Messages.GUIUtils_1, "Ok", infos);
			seen.add(encrypt(content, target));

			// what "Add files..." does with the file its dialog returned
			AddFilesToContainerCommand add = new AddFilesToContainerCommand();
			add.setManagerPresenter(content);
			DecryptedContainerModel container = (DecryptedContainerModel) content.getRootModel().getChildren().get(0);
			// Files are added under the container's "Content" directory, the place the add dialog
			// would target with nothing selected.
			add.setBaseDirectoryModel((DirectoryModel) container.getChildWithName("Content", DirectoryModel.class));
			add.setEncryptionContainerModel(container);
			add.setSources(new Vector<File>(Arrays.asList(file)));
			publish(add);
			// The presenter is refreshed after the command, and Next is then awaited instead of
			// being checked at once.
			content.refreshGUI();
			seen.add(TestSupport.waitUntil(() -> button(shell, "Next >").isEnabled(), 5000));

			TestSupport.press(shell, "Next >");
			ContainerPresenter recipients = ((CertificateSelectionPagePresenter) dialog.getCurrentPage())
					.getCertificateSelectionPresenter().getContainerPresenter();
			List<BasicModel> certificates = models(recipients, CertificateModel.class);
			// Selecting every certificate and deleting them leaves no recipients, which is the
			// second rule tested.
			select(recipients, certificates.toArray(new BasicModel[0]));
			pressDelete(recipients);
			seen.add(models(recipients, CertificateModel.class).size());
			seen.add(TestSupport.waitUntil(() -> !button(shell, "Finish").isEnabled(), 5000));
			TestSupport.answer(Messages.GUIUtils_1, "Ok", infos);
			seen.add(encrypt(content, target));
			TestSupport.press(shell, "Cancel");
		});
		runCommandLine("--encrypt", file.getAbsolutePath());

		// Trace: 0 files, Next disabled, empty result, Next enabled again after the add, 0
		// certificates, Finish disabled, empty result.
		assertEquals(Arrays.asList(0, true, new Vector<Boolean>(), true, 0, true, new Vector<Boolean>()), seen);
		assertEquals(2, infos.size());
		// The first info names the empty content (EncryptContainerCommandHandler_3); the second
		// names the missing recipients (EncryptContainerCommandHandler_7).
		assertTrue(infos.get(0), infos.get(0).contains(Messages.EncryptContainerCommandHandler_3));
		assertTrue(infos.get(1), infos.get(1).contains(Messages.EncryptContainerCommandHandler_7));
		assertFalse(target.exists());
		// Neither refusal wrote a target or touched the source file.
		assertTrue("original kept", file.exists());
	}

	@Test
	public void editWithEachDevice() throws Exception {
		// software key store: unlock on the keys page, open a file and change it, Finish
		File letter = container(new File(home, "edit/letter.cce"), recipients(rsaCertificate),
				"/letter/a.txt", bytes("first"), "/letter/b.txt", bytes("second"));
		final List<Object> seen = new ArrayList<Object>();
		final List<String> questions = new ArrayList<String>();
		TestSupport.answer(Messages.DecryptWizard_0, shell -> {
			WizardDialog dialog = dialog(shell);
			// Before unlocking, the keys page shows KeysPagePresenter_4 and keeps Next disabled;
			// both are folded into one boolean.
			seen.add(TestSupport.text(shell).contains(Messages.KeysPagePresenter_4) && !button(shell, "Next >").isEnabled());
			// A null list means the unlock dialog's text is not recorded in this run.
			unlockWith(PASSWORD, null);
			TestSupport.press(shell, Messages.KeysPageView_3);
			seen.add(TestSupport.text(shell).contains(Messages.KeysPagePresenter_1));
			TestSupport.press(shell, "Next >");
			ContainerContentAndRecipientPagePresenter page = (ContainerContentAndRecipientPagePresenter) dialog.getCurrentPage();
			ContainerPresenter content = page.getContainerContentPresenter();
			seen.add(names(models(content, FileModel.class)));
			seen.add(names(models(page.getCertificateSelectionPresenter().getContainerPresenter(), CertificateModel.class)));
			select(content, named(models(content, FileModel.class), "a.txt"));
			// Opening a file shows an info dialog; while it is open, the handler reads the temp
			// copy, records its contents ("first"), and overwrites it with "changed".
			TestSupport.answer(Messages.GUIUtils_1, info -> {
				// the user edits the copy the program handed to the viewer
				try {
					Map<String, String> temp = tree(new File(home, ".CCE2/temp"));
					seen.add(new ArrayList<String>(temp.values()));
					// Takes the first file name in the temp folder, which is the only one there
					// because only a.txt was opened.
					TestSupport.write(new File(new File(home, ".CCE2/temp"), temp.keySet().iterator().next()), bytes("changed"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				TestSupport.press(info, "Ok");
			});
			// Three question answers are queued in total, one here, one after the action, and one
			// in encryptAnyway, matching the count of three asserted below.
			TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, questions);
			// a double click on a file runs this action
			new OpenEditFileAction(content, Messages.FullContainerActionProvider_0).run();
			TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, questions);
			encryptAnyway(questions);
			finish(shell);
		});
		runCommandLine("--edit", letter.getAbsolutePath());

		assertEquals(Arrays.asList(true, true, Arrays.asList("a.txt", "b.txt"), Arrays.asList("Alice Software"),
				Arrays.asList("first")), seen);
		// The first question comes from opening the file for editing; the second comes from the
		// wizard (DecryptWizard_7).
		assertEquals(3, questions.size());
		assertTrue(questions.get(0), questions.get(0).contains(Messages.OpenEditFileCommandHandler_11));
		assertTrue(questions.get(1), questions.get(1).contains(Messages.DecryptWizard_7));
		assertEquals(map("/letter/a.txt", "changed", "/letter/b.txt", "second"), texts(parts(letter)));
		// After Finish, the temp folder the viewer used must be empty again.
		assertEquals("temp files cleaned", map(), tree(new File(home, ".CCE2/temp")));

		// card: PIN on Next, remove a file, add two (one of the name of a file inside), Finish
		keyStore().lock();
		File memo = container(new File(home, "edit/memo.cce"), recipients(rsaCertificate, ecCertificate),
				"/memo/sub/a.txt", bytes("one"), "/memo/sub/b.txt", bytes("two"), "/memo/sub/d.txt", bytes("four"));
		final File added = TestSupport.write(new File(home, "edit/c.txt"), bytes("three"));
		final File replacement = TestSupport.write(new File(home, "edit/new/d.txt"), bytes("new four"));
		final List<String> pinDialogs = new ArrayList<String>();
		seen.clear();
		questions.clear();
		TestSupport.answer(Messages.DecryptWizard_0, shell -> {
			WizardDialog dialog = dialog(shell);
			seen.add(TestSupport.text(shell).contains(Messages.KeysPagePresenter_1));
			unlockWith(PIN, pinDialogs);
			TestSupport.press(shell, "Next >");
			ContainerPresenter content = ((ContainerContentAndRecipientPagePresenter) dialog.getCurrentPage())
					.getContainerContentPresenter();
			select(content, named(models(content, FileModel.class), "b.txt"));
			pressDelete(content);
			// what "Add files..." does on a selected file with the files its dialog returned
			BasicModel a = named(models(content, FileModel.class), "a.txt");
			AddFilesToContainerCommand add = new AddFilesToContainerCommand();
			add.setManagerPresenter(content);
			// The base directory is a.txt's parent, /memo/sub, so both added files land next to
			// a.txt rather than at the container root.
			add.setBaseDirectoryModel((DirectoryModel) a.getParent());
			add.setEncryptionContainerModel((DecryptedContainerModel) a.getParentWithExactInstance(DecryptedContainerModel.class, true));
			add.setSources(new Vector<File>(Arrays.asList(added, replacement)));
			publish(add);
			seen.add(names(models(content, FileModel.class)));
			TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, questions);
			encryptAnyway(questions);
			finish(shell);
		});
		runCommandLine("--edit", memo.getAbsolutePath());

		// b.txt is gone, c.txt was added, and d.txt keeps its single entry because the added file
		// took the place of the one inside.
		assertEquals(Arrays.asList(true, Arrays.asList("a.txt", "c.txt", "d.txt")), seen);
		// Exactly one PIN dialog, and its text names the card.
		assertEquals(1, pinDialogs.size());
		assertTrue(pinDialogs.get(0), pinDialogs.get(0).contains(cardLabel()));
		assertEquals(2, questions.size());
		// the added d.txt replaced the one inside, two folders down
		assertEquals(map("/memo/sub/a.txt", "one", "/memo/sub/c.txt", "three", "/memo/sub/d.txt", "new four"), texts(parts(memo)));
	}

	@Test
	public void editRecipientsOnly() throws Exception {
		X509Certificate stranger = TestSupport.certificate("Stranger", TestSupport.rsaKeys());
		// The container is encrypted for two certificates; only the one matching the software key
		// store can be unlocked.
		File file = container(new File(home, "recipients/letter.cce"), recipients(rsaCertificate, stranger),
				"/letter/a.txt", bytes("first"));
		final List<String> questions = new ArrayList<String>();
		TestSupport.answer(Messages.DecryptWizard_0, shell -> {
			unlockWith(PASSWORD, null);
			TestSupport.press(shell, Messages.KeysPageView_3);
			TestSupport.press(shell, "Next >");
			ContainerPresenter recipients = ((ContainerContentAndRecipientPagePresenter) dialog(shell).getCurrentPage())
					.getCertificateSelectionPresenter().getContainerPresenter();
			// Only the certificate named "Stranger" is removed; the content is left alone.
			select(recipients, named(models(recipients, CertificateModel.class), "Stranger"));
			pressDelete(recipients);
			TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, questions);
			encryptAnyway(questions);
			finish(shell);
		});
		runCommandLine("--edit", file.getAbsolutePath());

		assertEquals(2, questions.size());
		assertTrue(questions.get(0), questions.get(0).contains(Messages.DecryptWizard_7));
		// The content is unchanged while the recipient list shrinks, shown by the single recipient
		// info read back below.
		assertEquals(map("/letter/a.txt", "first"), texts(parts(file)));
		SmimeContainer container = new SmimeContainer();
		container.readFrom(Files.newInputStream(file.toPath()));
		assertEquals(1, container.getEncryptionParameters().getRecipientInfo().size());
	}

	@Test
	public void decryptFullWithEachDevice() throws Exception {
		File out = new File(home, "full/out");
		out.mkdirs();
		File forKeyStore = container(new File(home, "full/store.cce"), recipients(rsaCertificate),
				"/report/a.txt", bytes("store a"), "/report/sub/b.txt", bytes("store b"));
		File forCard = container(new File(home, "full/card.cce"), recipients(ecCertificate),
				"/report/a.txt", bytes("card a"));
		final List<String> unlockDialogs = new ArrayList<String>();
		// The same handler shape runs once per container, and each run starts its own wizard
		// through runCommandLine.
		for (final File file : Arrays.asList(forKeyStore, forCard)) {
			TestSupport.answer(Messages.DecryptWizard_0, shell -> {
				// Reference comparison on the loop variable picks the device: the key store needs
				// the password plus KeysPageView_3, while the card needs only the PIN.
				if (file == forKeyStore) {
					unlockWith(PASSWORD, unlockDialogs);
					TestSupport.press(shell, Messages.KeysPageView_3);
				} else {
					unlockWith(PIN, unlockDialogs);
				}
				TestSupport.press(shell, "Next >");
				// what Browse does with the folder its dialog returned
				SelectLocationPagePresenter page = (SelectLocationPagePresenter) dialog(shell).getCurrentPage();
				// Sets the folder that Browse would have returned; the page is then marked
				// complete by hand because the dialog never ran.
				page.setIntialLocation(out);
				page.setPageComplete(true);
				finish(shell);
			});
			runCommandLine("--decrypt_full", file.getAbsolutePath());
		}

		// Each container is decrypted into a folder named after its file (store, card), which
		// holds the container's inner paths.
		assertEquals(map("card/report/a.txt", "card a", "store/report/a.txt", "store a", "store/report/sub/b.txt", "store b"),
				tree(out));
		// One unlock dialog per run, recorded in order: key store first, then card.
		assertEquals(2, unlockDialogs.size());
		assertTrue(unlockDialogs.get(0), unlockDialogs.get(0).contains(keyStore().getLabel()));
		assertTrue(unlockDialogs.get(1), unlockDialogs.get(1).contains(cardLabel()));
	}

	@Test
	public void extractSelectedFiles() throws Exception {
		File file = container(new File(home, "extract/box.cce"), recipients(rsaCertificate),
				"/box/a.txt", bytes("wanted"), "/box/b.txt", bytes("not wanted"), "/box/c.txt", bytes("blocked"));
		final File out = new File(home, "extract/out");
		// A b.txt already exists in the target folder, and c.txt exists there as a folder, so each
		// case meets a different conflict.
		final File kept = TestSupport.write(new File(out, "box/b.txt"), bytes("mine"));
		TestSupport.write(new File(out, "box/c.txt/note.txt"), bytes("in the way"));
		final List<String> questions = new ArrayList<String>();
		final List<String> errors = new ArrayList<String>();
		TestSupport.answer(Messages.DecryptWizard_0, shell -> {
			unlockWith(PASSWORD, null);
			TestSupport.press(shell, Messages.KeysPageView_3);
			TestSupport.press(shell, "Next >");
			ContainerPresenter content = ((ContainerContentAndRecipientPagePresenter) dialog(shell).getCurrentPage())
					.getContainerContentPresenter();
			// b.txt is there already: the user keeps it; a folder c.txt cannot be overwritten
			TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_4, questions);
			TestSupport.answer(Messages.GUIUtils_2, Messages.GUIUtils_3, questions);
			// The c.txt folder cannot be replaced by a file, which yields one error dialog; its
			// text is recorded.
			TestSupport.answer(Messages.GUIUtils_0, "Ok", errors);
			// what "Decrypt to folder..." publishes for the selected file, with the folder its dialog returned
			for (String name : Arrays.asList("a.txt", "b.txt", "c.txt")) {
				DecryptFilesFromModelCommand command = new DecryptFilesFromModelCommand();
				command.setManagerPresenter(content);
				command.setRelevantObjects(new Vector<BasicModel>(Arrays.asList(named(models(content, FileModel.class), name))));
				command.setShowGUI(true);
				command.setTargetLocation(out);
				publish(command);
			}
			TestSupport.press(shell, "Cancel");
		});
		runCommandLine("--edit", file.getAbsolutePath());

		// a.txt was written, b.txt kept the user's "mine", and the c.txt folder with its note is
		// untouched.
		assertEquals(map("box/a.txt", "wanted", "box/b.txt", "mine", "box/c.txt/note.txt", "in the way"), tree(out));
		assertEquals(2, questions.size());
		// Only the first question is checked; it must name b.txt.
		assertTrue(questions.get(0), questions.get(0).contains(kept.getName()));
		assertEquals(1, errors.size());
		assertTrue(errors.get(0), errors.get(0).contains(Messages.DecryptFilesCommandHandler_2));
	}

	@Test
	public void containerWithoutMatchingKey() throws Exception {
		X509Certificate stranger = TestSupport.certificate("Stranger", TestSupport.rsaKeys());
		// The only recipient is a certificate whose key the key store does not hold.
		File file = container(new File(home, "nomatch/other.cce"), recipients(stranger), "/x.txt", bytes("x"));
		final List<Object> seen = new ArrayList<Object>();
		TestSupport.answer(Messages.DecryptWizard_0, shell -> {
			seen.add(TestSupport.text(shell).contains(Messages.KeysPagePresenter_4));
			unlockWith(PASSWORD, null);
			TestSupport.press(shell, Messages.KeysPageView_3);
			// After unlocking, the keys page reports KeysPagePresenter_5 and Next stays disabled,
			// so the wizard cannot go on to the content.
			seen.add(TestSupport.text(shell).contains(Messages.KeysPagePresenter_5));
			seen.add(button(shell, "Next >").isEnabled());
			TestSupport.press(shell, "Cancel");
		});
		runCommandLine("--edit", file.getAbsolutePath());

		assertEquals(Arrays.asList(true, true, false), seen);
	}
}
