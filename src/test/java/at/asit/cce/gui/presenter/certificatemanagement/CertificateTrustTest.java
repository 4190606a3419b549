/*
 * Exercises the SWT certificate management screen end to end, driving it through the event bus,
 * the store tree and its toolbar, and comparing tree icons and viewer messages against CAs built
 * with TestCA. All tests share one fresh home, the presenter, tree and toolbar found once in
 * showCertificateManagement, and the "My certificates" and PKI store models, so certificates added
 * in one test stay in the stores for the next. add publishes an AddCertificatesCommand, and the
 * tree then updates on its own schedule. checkedIcon waits for that before a test reads an icon,
 * and messages reads the viewer's revocation section for whatever certificate select last picked.
 * Every CA made through ca() is kept in cas so its CRL server is stopped after the class.
 */
package at.asit.cce.gui.presenter.certificatemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.asit.cce.TestCA;
import at.asit.cce.TestSupport;
import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationMessage;
import at.asit.cce.gui.controller.commands.gui.ShowCertificateManagementGUICommand;
import at.asit.cce.gui.controller.commands.manager.AddCertificatesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.certificateviewer.CertificateNodeModel;
import at.asit.cce.gui.presenter.managers.common.model.certificateviewer.CertificateTextModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.filter.CertificateFilter;

import iaik.x509.X509Certificate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Revocation status of certificates on the certificate management screen, explicit and
 * automatic trust from its toolbar, and the CLI pre-check of the same certificates, each
 * against a CA made here that serves its CRL over HTTP on 127.0.0.1.
 */
public class CertificateTrustTest {

	/**
	 * The same directory is passed to TestCA.isTrustedIn and to the CLI run, so both see the
	 * configuration the GUI writes.
	 */
	static File home;
	static CertificateManagementPresenter management;
	static CertificateStorePresenter presenter;
	static Tree tree;
	static ToolBar toolBar;
	static CertificateStoreModel myCertificates;
	static CertificateStoreModel pki;
	/**
	 * Filled only by ca(), which trustedCA also calls, so stopServers reaches every CA server any
	 * test started.
	 */
	static List<TestCA> cas = new ArrayList<TestCA>();

	@BeforeClass
	public static void showCertificateManagement() throws Exception {
		home = TestSupport.freshHome();
		AppController app = AppController.getInstance();
		app.setUseSecurityDeviceRefresher(false);
		app.getMainPresenter().go(app.getCurrentShell());
		app.getCurrentShell().setSize(1200, 800);
		// as the main window's "Certificates" link does
		CommandEvent show = new CommandEvent();
		show.command = new ShowCertificateManagementGUICommand();
		EventBus.publishEvent(show);
		// Publishing the command does not switch the details pane at once, so this polls up to 10
		// s and fails the whole class if the management presenter never appears.
		assertTrue(TestSupport.waitUntil(() -> app.getCurrentDetailsPresenter() instanceof CertificateManagementPresenter, 10000));
		management = (CertificateManagementPresenter) app.getCurrentDetailsPresenter();
		// the upper pane, switched to the local certificates as a user can
		presenter = management.certificateStorePresenter;
		tree = presenter.getTreeViewer().getTree();
		// toolItem and click look up tool items by tooltip in this first ToolBar among the tree
		// parent's controls.
		toolBar = TestSupport.controls(tree.getParent(), ToolBar.class).get(0);
		Combo combo = TestSupport.controls(tree.getParent().getParent(), Combo.class).get(0);
		// Combo.select does not fire selection listeners in SWT, so the Selection event is sent by
		// hand to make the pane actually switch to the local certificates.
		combo.select(Arrays.asList(combo.getItems()).indexOf(Messages.CCECertificateManagerConfig_3));
		combo.notifyListeners(SWT.Selection, new Event());
		BasicModel root = app.getCertificateStoreModels(false);
		myCertificates = (CertificateStoreModel) root.getChildWithName(Messages.CCECertificateManagerConfig_0,
				CertificateStoreModel.class);
		// The PKI store's name comes from the main configuration rather than a message, unlike "My
		// certificates".
		pki = (CertificateStoreModel) root.getChildWithName(CCEConfig.CCEMAINCONFIG.getPKICertStoreName(),
				CertificateStoreModel.class);
	}

	@AfterClass
	public static void stopServers() {
		for (TestCA ca : cas) {
			ca.stop();
		}
	}

	@Test
	public void explicitTrustOfTheCAMakesItsCertificatesValidAndAutomaticTrustDropsItBack() throws Exception {
		TestCA ca = ca("Trust CA");
		X509Certificate caCertificate = iaik(ca.certificate);
		X509Certificate beforeTrust = iaik(ca.issue("Issued before trust"));
		add(caCertificate, beforeTrust);
		// Before any trust, both the issued certificate and its CA end their check red.
		assertEquals(icon("user_red"), checkedIcon(beforeTrust));
		assertEquals(icon("user_red"), checkedIcon(caCertificate));

		select(caCertificate);
		// While the CA is untrusted the toolbar offers only the explicit trust item; the automatic
		// trust item is absent.
		assertNull(toolItem(Messages.FullCertificateStoreActionProvider_1));
		click(Messages.FullCertificateStoreActionProvider_0);
		CertificateGroupModel anchors = (CertificateGroupModel) pki.getChildWithName("Trust Anchors", CertificateGroupModel.class);
		// Exactly one copy of the CA lands in the PKI store's "Trust Anchors" group.
		assertEquals(1, anchors.findChildrenModels(new CertificateFilter(caCertificate)).size());
		assertTrue(ca.isTrustedIn(home));
		// The comparison uses ==, so it holds only once the tree item carries the very Image the
		// provider returns for "user_green".
		assertTrue(TestSupport.waitUntil(() -> icon(caCertificate) == icon("user_green"), 15000));
		assertTrue(TestSupport.waitUntil(() -> messages(CCERevocationMessage.GREEN).equals(set(Messages.CCERevocationStatusFactory_9)), 5000));

		X509Certificate afterTrust = iaik(ca.issue("Issued after trust"));
		add(afterTrust);
		assertEquals(icon("user_green"), checkedIcon(afterTrust));
		select(afterTrust);
		// A certificate issued by a trusted CA shows three green messages; null stands for the
		// validity period message, as messages() maps it.
		assertEquals(set(Messages.CCERevocationStatusFactory_11, null, Messages.CCERevocationStatusFactory_13),
				messages(CCERevocationMessage.GREEN));
		assertTrue(messages(CCERevocationMessage.RED).isEmpty());

		select(caCertificate);
		assertNull(toolItem(Messages.FullCertificateStoreActionProvider_0));
		// Switching to automatic trust removes the CA from the PKI store and from the home's
		// trust, and certificates issued afterwards are reported like those of an untrusted CA.
		click(Messages.FullCertificateStoreActionProvider_1);
		assertTrue(pki.findChildrenModels(new CertificateFilter(caCertificate)).isEmpty());
		assertFalse(ca.isTrustedIn(home));
		assertTrue(TestSupport.waitUntil(() -> icon(caCertificate) == icon("user_red"), 15000));
		X509Certificate afterAutomaticTrust = iaik(ca.issue("Issued after automatic trust"));
		add(afterAutomaticTrust);
		assertEquals(icon("user_red"), checkedIcon(afterAutomaticTrust));
		select(afterAutomaticTrust);
		assertEquals(set(Messages.CCERevocationStatusFactory_14), messages(CCERevocationMessage.RED));
		assertEquals(set(Messages.CCERevocationStatusFactory_15), messages(CCERevocationMessage.YELLOW));
	}

	@Test
	public void treeAndViewerShowValidRevokedUnknownAndUntrusted() throws Exception {
		TestCA ca = trustedCA("Status CA");
		java.security.cert.X509Certificate revokedCertificate = ca.issue("Revoked");
		ca.revoke(revokedCertificate);
		X509Certificate revoked = iaik(revokedCertificate);
		X509Certificate valid = iaik(ca.issue("Valid"));
		X509Certificate untrusted = iaik(ca("Untrusted CA").issue("Untrusted"));

		// selected while its check still runs: the viewer follows when the check ends
		add(valid);
		// Selected right after add, before checkedIcon, so the viewer content is read only after
		// the green icon appears.
		select(valid);
		assertEquals(icon("user_green"), checkedIcon(valid));
		assertTrue(TestSupport.waitUntil(() -> messages(CCERevocationMessage.GREEN).contains(Messages.CCERevocationStatusFactory_13), 5000));

		add(revoked, untrusted);
		assertEquals(icon("user_red"), checkedIcon(revoked));
		select(revoked);
		// messages() trims the revoked message to its _18 prefix, so details after it do not
		// matter.
		assertEquals(set(Messages.CCERevocationStatusFactory_18), messages(CCERevocationMessage.RED));
		assertEquals(icon("user_red"), checkedIcon(untrusted));
		select(untrusted);
		assertEquals(set(Messages.CCERevocationStatusFactory_14), messages(CCERevocationMessage.RED));
		assertEquals(set(Messages.CCERevocationStatusFactory_15), messages(CCERevocationMessage.YELLOW));

		// Stopping the CA's server leaves its CRL unreachable; issuing still works, and the next
		// certificate ends red with message _19.
		ca.stop();
		X509Certificate unreachable = iaik(ca.issue("Unreachable"));
		add(unreachable);
		assertEquals(icon("user_red"), checkedIcon(unreachable));
		select(unreachable);
		assertEquals(set(Messages.CCERevocationStatusFactory_19), messages(CCERevocationMessage.RED));
	}

	@Test
	public void cliPreCheckPrintsTheSameStatuses() throws Exception {
		TestCA ca = trustedCA("CLI CA");
		java.security.cert.X509Certificate revokedCertificate = ca.issue("CLI revoked");
		ca.revoke(revokedCertificate);
		X509Certificate revoked = iaik(revokedCertificate);
		X509Certificate valid = iaik(ca.issue("CLI valid"));
		X509Certificate unreachable = iaik(ca.issueUnreachable("CLI unreachable"));
		X509Certificate untrusted = iaik(ca("CLI untrusted CA").issue("CLI untrusted"));
		// All four are imported first, since name() reads the friendly names from "My
		// certificates".
		add(valid, revoked, unreachable, untrusted);

		// Runs CCECommand on the same home at verbose level, so each certificate's status line and
		// its revocation message both appear in the captured output.
		String output = TestSupport.run(home, null, null, CCECommand.class, "--verbosity", "verbose", "--addfkn", name(valid),
				name(revoked), name(unreachable), name(untrusted)).output;
		// Only the valid certificate gets CertificateStore_3; revoked, unreachable and untrusted
		// ones all get CertificateStore_5.
		assertStatus(output, valid, Messages.CertificateStore_3, Messages.CCERevocationStatusFactory_13);
		assertStatus(output, revoked, Messages.CertificateStore_5, Messages.CCERevocationStatusFactory_18);
		assertStatus(output, unreachable, Messages.CertificateStore_5, Messages.CCERevocationStatusFactory_19);
		assertStatus(output, untrusted, Messages.CertificateStore_5, Messages.CCERevocationStatusFactory_14);
	}

	/** The CLI names the certificate with its status, and the message follows at verbose level. */
	static void assertStatus(String output, X509Certificate certificate, String status, String message) {
		String name = name(certificate);
		// (?s) lets .* cross lines; after the name comes a space, an optional non-space token and
		// an optional space before the status, so both "name status" and "name [x] status" match.
		assertTrue(output, output.matches("(?s).*" + Pattern.quote(Messages.CertificateStore_1 + name) + " \\S* ?"
				+ Pattern.quote(status) + ".*"));
		// The verbose line has the form "name: message", with the message compared as given,
		// details included.
		assertTrue(output, output.contains(name + ": " + message));
	}

	/** The friendly name the certificate got in "My certificates". */
	static String name(X509Certificate certificate) {
		// Takes the first match and throws if the certificate was never added, so add must run
		// before this.
		return myCertificates.findChildrenModels(new CertificateFilter(certificate)).get(0).getName();
	}

	static TestCA ca(String cn) throws Exception {
		TestCA ca = new TestCA(cn);
		cas.add(ca);
		return ca;
	}

	/** A CA imported into "My certificates" and trusted explicitly there. */
	static TestCA trustedCA(String cn) throws Exception {
		TestCA ca = ca(cn);
		X509Certificate caCertificate = iaik(ca.certificate);
		add(caCertificate);
		select(caCertificate);
		click(Messages.FullCertificateStoreActionProvider_0);
		return ca;
	}

	static X509Certificate iaik(java.security.cert.X509Certificate certificate) throws Exception {
		// Re-parses the DER encoding into the IAIK class that the store models, filters and the
		// tree data use.
		return new X509Certificate(certificate.getEncoded());
	}

	static Image icon(String name) {
		return ImageProvider.getInstance().getImage(name);
	}

	/** Imports the certificates into "My certificates", as after the import file dialog. */
	static void add(X509Certificate... certificates) {
		AddCertificatesCommand command = new AddCertificatesCommand();
		command.setManagerPresenter(presenter);
		// The "My certificates" store is the only relevant object, so it is the import target; the
		// command chain is left empty.
		command.setRelevantObjects(new Vector<BasicModel>(Arrays.asList(myCertificates)));
		command.setCommandChain(new Vector<>());
		command.setCertificateContainers(new Vector<Object>(Arrays.asList((Object[]) certificates)));
		CommandEvent event = new CommandEvent();
		event.command = command;
		EventBus.publishEvent(event);
	}

	static TreeItem item(X509Certificate certificate) {
		// Matches tree items by their CertificateModel's certificate; icon() treats a null result
		// as the item not yet being shown.
		return TestSupport.item(tree, data -> data instanceof CertificateModel
				&& certificate.equals(((CertificateModel) data).getX509Certificate()));
	}

	static Image icon(X509Certificate certificate) {
		TreeItem item = item(certificate);
		return item == null ? null : item.getImage();
	}

	/** The icon of the certificate once its revocation check has ended. */
	static Image checkedIcon(X509Certificate certificate) {
		// Yellow marks a running check. The waitUntil result is ignored, so after 15 s the current
		// icon is returned anyway and the caller's assertEquals reports it.
		TestSupport.waitUntil(() -> icon(certificate) != null && icon(certificate) != icon("user_yellow"), 15000);
		return icon(certificate);
	}

	static void select(X509Certificate certificate) {
		TestSupport.select(item(certificate));
	}

	static ToolItem toolItem(String toolTip) {
		return TestSupport.toolItem(toolBar, toolTip);
	}

	static void click(String toolTip) {
		TestSupport.click(toolBar, toolTip);
	}

	static Set<String> set(String... messages) {
		// Order and duplicates are dropped, and a null entry is kept, matching what messages()
		// returns.
		return new HashSet<String>(Arrays.asList(messages));
	}

	/**
	 * The revocation messages the viewer shows with that status, without the details that follow
	 * them; the validity period message (which names dates) as null.
	 */
	static Set<String> messages(int status) {
		Set<String> messages = new HashSet<String>();
		BasicModel root = management.certificateViewerPresenter.getRootModel();
		BasicModel section = root.getChildWithName(Messages.CertificateViewerConverter_20, CertificateNodeModel.class);
		// Fails early if the viewer has no revocation section, for instance when nothing is
		// selected.
		assertNotNull("no revocation section", section);
		for (BasicModel child : section.getChildren()) {
			// Every child of the section is cast to CertificateTextModel; any other kind would
			// throw here.
			CertificateTextModel text = (CertificateTextModel) child;
			if (text.getStatus() == status) {
				String message = text.getName();
				// A message starting with _18 or _19 is cut to that prefix, so "_18 plus details"
				// becomes just "_18".
				for (String prefix : new String[] { Messages.CCERevocationStatusFactory_18, Messages.CCERevocationStatusFactory_19 }) {
					message = message.startsWith(prefix) ? prefix : message;
				}
				// The validity period message, recognised by its _0 prefix, becomes null because
				// its text includes dates.
				messages.add(message.startsWith(Messages.CCERevocationStatusFactory_0) ? null : message);
			}
		}
		return messages;
	}
}
