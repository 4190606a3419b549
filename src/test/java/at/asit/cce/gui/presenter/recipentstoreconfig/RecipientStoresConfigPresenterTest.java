/*
 * Tests the recipient store configuration screen end to end through the running main window. Class
 * setup writes an XML store file holding two certificates, serves it from a local HTTP server and
 * starts the program on a fresh home. Each test publishes a show command, then presses buttons and
 * edits table cells inline as a user would. It checks the table, the certificate manager XML
 * written under the home's .CCE2 folder and the trees of certificate management. The helpers share
 * the static home, shell and server, and viewer, row and edit read the presenter, so show must run
 * before them.
 */
package at.asit.cce.gui.presenter.recipentstoreconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.asit.cce.TestSupport;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.filters.AllCertificateFilter;
import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryRWCertificateStore;
import at.asit.cce.api.location.FileLocation;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.gui.ShowCertificateManagementGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowRecipientStoresConfigCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.certificatemanagement.CertificateManagementPresenter;
import at.asit.cce.gui.presenter.common.validator.URLValidator;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class RecipientStoresConfigPresenterTest {

	/**
	 * Fresh home for the whole class; both the published store file and the program's
	 * configuration files live below it.
	 */
	private static File home;

	private static Shell shell;

	private static HttpServer web;

	@BeforeClass
	public static void startProgramAndWebHost() throws Exception {
		home = TestSupport.freshHome();
		// the default URL of a new store (www.example.com) goes to a closed local port instead
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");

		// Builds the store that is served: an XML directory store with two certificates, committed
		// to this file before its bytes are read.
		File storeFile = new File(home, "published/recipients.xml");
		storeFile.getParentFile().mkdirs();
		XMLDirectoryRWCertificateStore published = new XMLDirectoryRWCertificateStore();
		XMLCertificateStoreConfiguration configuration = new XMLCertificateStoreConfiguration();
		FileLocation location = new FileLocation();
		location.setFile(storeFile);
		configuration.setBaseLocation(location);
		published.setConfiguration(configuration);
		for (String cn : new String[] { "Carol Partner", "Dave Partner" }) {
			// Each generated certificate is parsed again from its encoded bytes into an IAIK
			// certificate before it is added.
			published.addCertificate(new iaik.x509.X509Certificate(TestSupport.certificate(cn, TestSupport.rsaKeys()).getEncoded()));
		}
		published.commit();
		// The file is read once, after the commit, so the server returns these exact bytes on
		// every request, even if the file changes later.
		byte[] storeXml = Files.readAllBytes(storeFile.toPath());
		web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/recipients.xml", exchange -> {
			// A positive length makes the server send a fixed Content-Length body rather than a
			// chunked one, and the body must then be exactly this many bytes.
			exchange.sendResponseHeaders(200, storeXml.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(storeXml);
			}
		});
		web.start();

		AppController app = AppController.getInstance();
		app.setUseSecurityDeviceRefresher(false);
		shell = TestSupport.startMainWindow();
		shell.open();
	}

	@AfterClass
	public static void stopWebHost() {
		// A delay of 0 stops the server without waiting for open exchanges.
		web.stop(0);
	}

	/**
	 * Publishes the command on the event bus and waits up to 10 seconds for the current details
	 * presenter to become an instance of the given class. The assertion fails if the wait times
	 * out.
	 */
	private static void show(ICommand command, Class<?> presenter) {
		CommandEvent event = new CommandEvent();
		event.command = command;
		EventBus.publishEvent(event);
		assertTrue(TestSupport.waitUntil(() -> presenter.isInstance(AppController.getInstance().getCurrentDetailsPresenter()), 10000));
	}

	/**
	 * Reads the recpientStoresEditor field of the presenter registered with the AppController.
	 */
	private static TableViewer viewer() {
		return ((RecipientStoresConfigPresenter) AppController.getInstance().getPresenter(RecipientStoresConfigPresenter.class))
				.recpientStoresEditor;
	}

	/**
	 * Matches column 0 exactly and returns null when no row has that name; the removal loop relies
	 * on the null to prove a row is gone.
	 */
	private static TableItem row(String name) {
		for (TableItem item : viewer().getTable().getItems()) {
			if (item.getText(0).equals(name)) {
				return item;
			}
		}
		return null;
	}

	/** Edits a cell inline as a user would: open the editor, type, press Enter. */
	private static void edit(TableItem item, int column, String value) {
		// editElement opens the cell editor, and the visible Text child of the table is that
		// editor. Firing DefaultSelection, which Enter sends, commits the value. If no visible
		// Text appears, for example because the column cannot be edited, the method throws.
		viewer().editElement(item.getData(), column);
		for (Control control : viewer().getTable().getChildren()) {
			if (control instanceof Text && control.isVisible()) {
				((Text) control).setText(value);
				control.notifyListeners(SWT.DefaultSelection, new Event());
				return;
			}
		}
		throw new AssertionError("no cell editor");
	}

	/**
	 * Registers the handler before the action that raises the dialog. It records the trimmed
	 * dialog text and closes the dialog with Ok, so the order of errors follows the order of the
	 * actions.
	 */
	private static void answerError(List<String> errors) {
		TestSupport.answer(Messages.GUIUtils_0, dialog -> {
			errors.add(TestSupport.text(dialog).trim());
			TestSupport.press(dialog, "Ok");
		});
	}

	/**
	 * The file is read anew on each call, so assertions see what the screen has written since the
	 * last edit, with no restart.
	 */
	private static String certificateManagerXml() throws Exception {
		return new String(Files.readAllBytes(new File(home, ".CCE2/at.asit.securitymanager.view.ccecertificatemanager.xml")
				.toPath()), StandardCharsets.UTF_8);
	}

	/** The common names of the certificates shown anywhere below the tree node with this text. */
	private static List<String> listed(String node) {
		// Searches every tree under the main shell, not only the current presenter's.
		List<String> names = new ArrayList<String>();
		collectTrees(shell, node, names);
		return names;
	}

	private static void collectTrees(Composite composite, String node, List<String> names) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Tree) {
				for (TreeItem item : ((Tree) control).getItems()) {
					collectItems(item, node, false, names);
				}
			} else if (control instanceof Composite) {
				collectTrees((Composite) control, node, names);
			}
		}
	}

	/**
	 * Once an item's text equals node, below stays true for its whole subtree. For example, a
	 * "Partner Store" node with two certificate children adds both of their names.
	 */
	private static void collectItems(TreeItem item, String node, boolean below, List<String> names) {
		below = below || item.getText().equals(node);
		if (below && item.getData() instanceof CertificateModel) {
			String subject = ((CertificateModel) item.getData()).getX509Certificate().getSubjectDN().getName();
			// A subject such as "CN=Carol Partner, ..." yields "Carol Partner". This relies on CN
			// coming first and on a comma being present; without a comma, indexOf returns -1 and
			// substring throws.
			names.add(subject.substring("CN=".length(), subject.indexOf(',')));
		}
		for (TreeItem child : item.getItems()) {
			collectItems(child, node, below, names);
		}
	}

	/**
	 * Stores added and edited on the screen (one URL with a port, one without) show their
	 * certificates in certificate management, and again after a restart.
	 */
	@Test
	public void storeAddedOnScreenShowsItsCertificatesInCertificateManagement() throws Exception {
		// The URL uses the port the server was actually given.
		String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/recipients.xml";
		show(new ShowRecipientStoresConfigCommand(), RecipientStoresConfigPresenter.class);
		// The add button appends a row named by RecipientStoresConfigPresenter_2. The URL is
		// edited first while the row still has that name, and the name is changed last.
		TestSupport.press(shell, Messages.RecipientStoresConfigView_1);
		edit(row(Messages.RecipientStoresConfigPresenter_2), 1, url);
		edit(row(Messages.RecipientStoresConfigPresenter_2), 0, "Partner Store");
		assertEquals(url, row("Partner Store").getText(1));
		// Both the name and the URL must already be in the saved XML right after the inline edits.
		String xml = certificateManagerXml();
		assertTrue(xml, xml.contains("<FriendlyName>Partner Store</FriendlyName>"));
		assertTrue(xml, xml.contains("<Location>" + url + "</Location>"));

		// a URL without a port is written as typed
		String fileUrl = "file://" + new File(home, "published/recipients.xml").getAbsolutePath();
		TestSupport.press(shell, Messages.RecipientStoresConfigView_1);
		edit(row(Messages.RecipientStoresConfigPresenter_2), 1, fileUrl);
		edit(row(Messages.RecipientStoresConfigPresenter_2), 0, "File Store");
		assertTrue(certificateManagerXml(), certificateManagerXml().contains("<Location>" + fileUrl + "</Location>"));

		show(new ShowCertificateManagementGUICommand(), CertificateManagementPresenter.class);
		assertEquals(new HashSet<String>(Arrays.asList("Carol Partner", "Dave Partner")),
				new HashSet<String>(listed("Partner Store")));
		assertEquals(new HashSet<String>(Arrays.asList("Carol Partner", "Dave Partner")),
				new HashSet<String>(listed("File Store")));

		// after a restart both stores are read back from their locations
		PKICertStore running = CCEConfig.CCEMAINCONFIG.getPkiCertStore();
		CCECertificateManagerConfig restarted = new CCECertificateManagerConfig("at.asit.securitymanager.view.ccecertificatemanager");
		restarted.setBaseDirectory(new File(home, ".CCE2"));
		restarted.loadConfiguration();
		CCEConfig.CCEMAINCONFIG.setPkiCertStore(running);
		// Maps friendly name to certificate count; two stores with the same name would leave only
		// one entry.
		Map<String, Integer> reloaded = new TreeMap<String, Integer>();
		for (ROCertStore store : restarted.getROCertificateManagers()) {
			reloaded.put(store.getConfiguration().getFriendlyName(), store.getCertificates(new AllCertificateFilter()).size());
		}
		// A count of 2 means each location, the HTTP URL and the file URL, was read again and
		// yielded both certificates.
		assertEquals(Integer.valueOf(2), reloaded.get("Partner Store"));
		assertEquals(Integer.valueOf(2), reloaded.get("File Store"));
	}

	/**
	 * A second store with the default name, an invalid name, a duplicate name and a
	 * bad URL each give the code's message and change nothing; "-" removes the selected store.
	 */
	@Test
	public void invalidOrDuplicateStoresAreRefusedAndRemoveDeletes() throws Exception {
		show(new ShowRecipientStoresConfigCommand(), RecipientStoresConfigPresenter.class);
		List<String> errors = new ArrayList<String>();
		// The first press adds the default row. The second press, made while a row with the
		// default name exists, raises the first error, RecipientStoresConfigPresenter_4.
		TestSupport.press(shell, Messages.RecipientStoresConfigView_1);
		answerError(errors);
		TestSupport.press(shell, Messages.RecipientStoresConfigView_1);
		answerError(errors);
		// The slash makes the strict friendly name validator refuse the name, which gives the
		// second error; the row keeps the default name, so the next edit can still find it.
		edit(row(Messages.RecipientStoresConfigPresenter_2), 0, "bad/name");
		edit(row(Messages.RecipientStoresConfigPresenter_2), 0, "First Store");
		// After the rename, a new default row can be added. Renaming it to "First Store" as well
		// is refused with RecipientStoreEditingSupport_0.
		TestSupport.press(shell, Messages.RecipientStoresConfigView_1);
		answerError(errors);
		edit(row(Messages.RecipientStoresConfigPresenter_2), 0, "First Store");
		answerError(errors);
		edit(row(Messages.RecipientStoresConfigPresenter_2), 1, "not a url");
		assertTrue(TestSupport.allAnswered());
		// The expected URL message is taken from a validator that has checked the same input,
		// because getDescription is read after checkInput.
		URLValidator urlValidator = new URLValidator();
		urlValidator.checkInput("not a url");
		assertEquals(Arrays.asList(Messages.RecipientStoresConfigPresenter_4, Messages.StrictFriendlyNameValidator_0,
				Messages.RecipientStoreEditingSupport_0, urlValidator.getDescription()), errors);
		String xml = certificateManagerXml();
		assertTrue(xml, xml.contains("<FriendlyName>First Store</FriendlyName>"));
		assertTrue(xml, xml.contains("<FriendlyName>" + Messages.RecipientStoresConfigPresenter_2 + "</FriendlyName>"));
		// The first and last index are equal only if "First Store" occurs exactly once, which
		// proves the duplicate rename was not saved.
		assertEquals(xml, xml.indexOf("First Store"), xml.lastIndexOf("First Store"));
		assertFalse(xml, xml.contains("bad/name") || xml.contains("not a url"));

		// Each store is selected in the viewer and then removed with the "-" button
		// (RecipientStoresConfigView_2). The row and its FriendlyName must both disappear.
		for (String name : new String[] { "First Store", Messages.RecipientStoresConfigPresenter_2 }) {
			viewer().setSelection(new StructuredSelection(row(name).getData()));
			TestSupport.press(shell, Messages.RecipientStoresConfigView_2);
			assertNull(row(name));
			assertFalse(certificateManagerXml().contains("<FriendlyName>" + name + "</FriendlyName>"));
		}
	}
}
