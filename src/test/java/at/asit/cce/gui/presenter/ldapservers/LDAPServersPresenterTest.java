/*
 * Tests the LDAP server screen end to end against two in-memory LDAP servers on 127.0.0.1. Servers
 * are added through the screen's "+" button and inline cell edits, and persistence is checked in
 * the certificate manager XML under the test home. Searches are then typed on the certificate
 * management screen, and hits are read back from tree nodes labelled "host port". The three tests
 * share static state: the home, the shell, the LDAP servers, and the entries each test leaves in
 * the persisted configuration.
 */
package at.asit.cce.gui.presenter.ldapservers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.asit.cce.TestSupport;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.gui.ShowCertificateManagementGUICommand;
import at.asit.cce.gui.controller.commands.gui.ShowLDAPServersGUICommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.certificatemanagement.CertificateManagementPresenter;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.utils.CCEUtils;

import iaik.x509.X509Certificate;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

public class LDAPServersPresenterTest {

	private static File home;

	private static Shell shell;

	private static InMemoryDirectoryServer ldap;

	private static InMemoryDirectoryServer otherLdap;

	@BeforeClass
	public static void startProgramAndLdapServer() throws Exception {
		home = TestSupport.freshHome();
		// host names (the "+" placeholder, test names) resolve from this file only, never through DNS
		File hosts = TestSupport.write(new File(home, "hosts"), "127.0.0.1 localhost\n".getBytes(StandardCharsets.UTF_8));
		// The hosts file must be in place before any lookup, so that name resolution during the
		// tests never depends on the machine's DNS.
		System.setProperty("jdk.net.hosts.file", hosts.getPath());
		ldap = startLdap("Alice Searchable", "Bob Searchable");
		// a match without a certificate is passed over
		ldap.add(new Entry("cn=Carol Searchable,dc=example,dc=com", new Attribute("objectClass", "top", "person"),
				new Attribute("cn", "Carol Searchable"), new Attribute("sn", "Carol")));
		// Both names contain "r" followed later by "Per". Only "Star*Person" contains the literal
		// "r*Per", so this server shows whether "*" is taken as a wildcard.
		otherLdap = startLdap("Star*Person", "Starry Person");

		AppController app = AppController.getInstance();
		app.setUseSecurityDeviceRefresher(false);
		shell = TestSupport.startMainWindow();
		shell.open();
	}

	/** An LDAP server on 127.0.0.1 with one entry (and certificate) per common name. */
	private static InMemoryDirectoryServer startLdap(String... cns) throws Exception {
		// Port 0 lets the system pick a free port. The tests read it back with getListenPort. The
		// base entry is added before the person entries because they are its children.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add(new Entry("dc=example,dc=com", new Attribute("objectClass", "top", "domain"), new Attribute("dc", "example")));
		for (String cn : cns) {
			server.add(new Entry("cn=" + cn + ",dc=example,dc=com", new Attribute("objectClass", "top", "person",
					"organizationalPerson", "inetOrgPerson"), new Attribute("cn", cn), new Attribute("sn", cn),
					new Attribute("userCertificate;binary", TestSupport.certificate(cn, TestSupport.rsaKeys()).getEncoded())));
		}
		server.startListening();
		return server;
	}

	@AfterClass
	public static void stopLdapServers() {
		ldap.shutDown(true);
		otherLdap.shutDown(true);
	}

	/**
	 * Publishes the command on the event bus and fails unless the current details presenter
	 * becomes an instance of the given class within 10 seconds.
	 */
	private static void show(ICommand command, Class<?> presenter) {
		CommandEvent event = new CommandEvent();
		event.command = command;
		EventBus.publishEvent(event);
		assertTrue(TestSupport.waitUntil(() -> presenter.isInstance(AppController.getInstance().getCurrentDetailsPresenter()), 10000));
	}

	private static TableViewer viewer() {
		// Reaches the presenter's ldapServersEditor field directly, which works because the test
		// is in the presenter's package.
		return ((LDAPServersPresenter) AppController.getInstance().getPresenter(LDAPServersPresenter.class)).ldapServersEditor;
	}

	private static Table table() {
		return viewer().getTable();
	}

	/**
	 * Registered before each edit expected to fail. It records the dialog text, trimmed, and
	 * closes the dialog with "Ok", so the test can compare the collected messages in order.
	 */
	private static void answerError(List<String> errors) {
		TestSupport.answer(Messages.GUIUtils_0, dialog -> {
			errors.add(TestSupport.text(dialog).trim());
			TestSupport.press(dialog, "Ok");
		});
	}

	private static TableItem row(String host, int port) {
		for (TableItem item : table().getItems()) {
			if (item.getText(0).equals(host) && item.getText(1).equals(String.valueOf(port))) {
				return item;
			}
		}
		return null;
	}

	/** Edits a cell inline as a user would: open the editor, type, press Enter. */
	private static void edit(TableItem item, int column, String value) {
		// editElement opens the cell editor. The visible Text child of the table is that editor,
		// and a DefaultSelection event stands in for Enter to commit the value. If no Text is
		// visible, the edit did not open, and an AssertionError is thrown.
		viewer().editElement(item.getData(), column);
		for (Control control : table().getChildren()) {
			if (control instanceof Text && control.isVisible()) {
				((Text) control).setText(value);
				control.notifyListeners(SWT.DefaultSelection, new Event());
				return;
			}
		}
		throw new AssertionError("no cell editor");
	}

	/**
	 * The persisted configuration, where each server is written as a Location element of the form
	 * host:port:NONE.
	 */
	private static String certificateManagerXml() throws Exception {
		return new String(Files.readAllBytes(new File(home, ".CCE2/at.asit.securitymanager.view.ccecertificatemanager.xml")
				.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Depth-first walk that adds every descendant control of the given type, including matches
	 * nested in inner composites.
	 */
	private static void collect(Composite composite, Class<?> type, List<Control> found) {
		for (Control control : composite.getChildren()) {
			if (type.isInstance(control)) {
				found.add(control);
			}
			if (control instanceof Composite) {
				collect((Composite) control, type, found);
			}
		}
	}

	/** The tree items listed under the tree node with this text. */
	private static List<TreeItem> listed(String node) {
		// Searches every Tree in the shell, so the node can be found on whichever screen currently
		// shows it.
		List<Control> trees = new ArrayList<Control>();
		collect(shell, Tree.class, trees);
		List<TreeItem> found = new ArrayList<TreeItem>();
		for (Control tree : trees) {
			for (TreeItem item : ((Tree) tree).getItems()) {
				collectChildren(item, node, found);
			}
		}
		return found;
	}

	/**
	 * Adds the children of any item whose text equals the node, at any depth. Items elsewhere in
	 * the tree are only descended into.
	 */
	private static void collectChildren(TreeItem item, String node, List<TreeItem> found) {
		for (TreeItem child : item.getItems()) {
			if (item.getText().equals(node)) {
				found.add(child);
			}
			collectChildren(child, node, found);
		}
	}

	/** The common names of the certificates listed under the node. */
	private static Set<String> names(String node) {
		Set<String> names = new HashSet<String>();
		for (TreeItem item : listed(node)) {
			X509Certificate certificate = ((CertificateModel) item.getData()).getX509Certificate();
			// An item without a certificate, such as the error node, contributes its own text. For
			// "CN=Alice Searchable,..." the substring between "CN=" and the first comma gives
			// "Alice Searchable".
			String subject = certificate == null ? item.getText() : certificate.getSubjectDN().getName();
			names.add(certificate == null ? subject : subject.substring("CN=".length(), subject.indexOf(',')));
		}
		return names;
	}

	/** Adds 127.0.0.1:port on the LDAP screen as a user would: "+", then edit host and port. */
	private static void configure(int port) {
		show(new ShowLDAPServersGUICommand(), LDAPServersPresenter.class);
		TestSupport.press(shell, Messages.LDAPServersView_1);
		edit(row(Messages.LDAPServersPresenter_2, 389), 0, "127.0.0.1");
		edit(row("127.0.0.1", 389), 1, String.valueOf(port));
	}

	/** Types into the search box of the external certificates on the certificate management screen. */
	private static void search(String text) {
		show(new ShowCertificateManagementGUICommand(), CertificateManagementPresenter.class);
		List<Control> fields = new ArrayList<Control>();
		collect(shell, Text.class, fields);
		for (Control field : fields) {
			// The external-certificate search box is recognised by its siblings: the first child
			// of its parent is a Combo showing Messages.CCECertificateManagerConfig_4. Every field
			// that matches gets the text.
			Control first = field.getParent().getChildren()[0];
			if (first instanceof Combo && Messages.CCECertificateManagerConfig_4.equals(((Combo) first).getText())) {
				((Text) field).setText(text);
			}
		}
	}

	/**
	 * A server added and edited on the LDAP screen is searched
	 * from the certificate search box, and both certificates are listed by name under "host port".
	 */
	@Test
	public void serverConfiguredOnLdapScreenIsSearchedByPartOfCn() throws Exception {
		int port = ldap.getListenPort();
		configure(port);
		assertNotNull(row("127.0.0.1", port));
		String xml = certificateManagerXml();
		assertTrue(xml, xml.contains("<Location>127.0.0.1:" + port + ":NONE</Location>"));
		// The placeholder entry and the default port must not be persisted once the row has been
		// renamed.
		assertFalse(xml, xml.contains(Messages.LDAPServersPresenter_2) || xml.contains("127.0.0.1:389"));

		search("Searchable");
		String node = "127.0.0.1 " + port;
		// Waits up to 15 seconds for both hits. On failure, the message shows the names found so
		// far.
		assertTrue(names(node).toString(), TestSupport.waitUntil(() -> names(node).size() == 2, 15000));
		assertEquals(new HashSet<String>(Arrays.asList("Alice Searchable", "Bob Searchable")), names(node));
		for (TreeItem hit : listed(node)) {
			// Each hit is labelled with the CN of its certificate.
			assertEquals(CCEUtils.getCN(((CertificateModel) hit.getData()).getX509Certificate()), hit.getText());
		}
	}

	/**
	 * LDAP search: search characters are taken literally, fewer than 5 characters
	 * clear the hits, and a server that cannot be reached shows the error node.
	 */
	@Test
	public void searchEscapesTheQueryClearsShortQueriesAndReportsUnreachableServers() throws Exception {
		int port = otherLdap.getListenPort();
		int closedPort;
		// Binding port 0 and closing the socket at once yields a port on which nothing listens,
		// used as an unreachable server.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		configure(port);
		configure(closedPort);
		String node = "127.0.0.1 " + port;
		String unreachable = "127.0.0.1 " + closedPort;

		// "r*Per" is five characters long. If "*" were a wildcard, "Starry Person" would also
		// match. The unreachable server contributes only the error node text.
		search("r*Per");
		assertTrue(names(node).toString(), TestSupport.waitUntil(() -> names(node).equals(Collections.singleton("Star*Person"))
				&& names(unreachable).equals(Collections.singleton(Messages.LDAPSearchHandler_1)), 15000));
		// "Star" has four characters, so the earlier hits must disappear.
		search("Star");
		assertTrue(names(node).toString(), TestSupport.waitUntil(() -> names(node).isEmpty(), 15000));
	}

	/**
	 * Invalid host, port out of range and duplicate host:port each give the code's
	 * message and change nothing; "+" adds a new entry again once the last one was renamed; "-"
	 * removes the selected entry.
	 */
	@Test
	public void invalidOrDuplicateEntriesAreRefusedAndRemoveDeletes() throws Exception {
		show(new ShowLDAPServersGUICommand(), LDAPServersPresenter.class);
		List<String> errors = new ArrayList<String>();
		// Sequence: the placeholder row rejects "bad_host" and then port 70000, and is then
		// renamed to dup.example:389. A second placeholder row is refused as dup.example:389 when
		// the host is edited. It is accepted as dup.example:636, but refused again when its port
		// is changed back to 389.
		TestSupport.press(shell, Messages.LDAPServersView_1);
		answerError(errors);
		edit(row(Messages.LDAPServersPresenter_2, 389), 0, "bad_host");
		answerError(errors);
		edit(row(Messages.LDAPServersPresenter_2, 389), 1, "70000");
		edit(row(Messages.LDAPServersPresenter_2, 389), 0, "dup.example");

		TestSupport.press(shell, Messages.LDAPServersView_1);
		answerError(errors);
		edit(row(Messages.LDAPServersPresenter_2, 389), 0, "dup.example");
		edit(row(Messages.LDAPServersPresenter_2, 389), 1, "636");
		edit(row(Messages.LDAPServersPresenter_2, 636), 0, "dup.example");
		answerError(errors);
		edit(row("dup.example", 636), 1, "389");
		assertEquals(Arrays.asList(Messages.HostValidator_0, Messages.PortInputValidator_0,
				Messages.LDAPServerEditingSupport_1, Messages.LDAPServerEditingSupport_2), errors);
		String xml = certificateManagerXml();
		// Both accepted entries are saved, and neither rejected value is.
		assertTrue(xml, xml.contains("<Location>dup.example:389:NONE</Location>"));
		assertTrue(xml, xml.contains("<Location>dup.example:636:NONE</Location>"));
		assertFalse(xml, xml.contains("bad_host") || xml.contains("70000"));

		// The row is selected through the viewer so that "-" acts on dup.example:636 only.
		// Afterwards the row and its persisted Location are gone.
		viewer().setSelection(new StructuredSelection(row("dup.example", 636).getData()));
		TestSupport.press(shell, Messages.LDAPServersView_2);
		assertNull(row("dup.example", 636));
		assertFalse(certificateManagerXml().contains("dup.example:636"));
	}
}
