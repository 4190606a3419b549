/*
 * Drives the certificate management screen end to end on one shared window. start opens the main
 * window, fires the link labelled MainView_2, waits for the CertificateManagementPresenter and
 * finds the local store presenter through the drop adapter of the remaining tree. Most tests work
 * in a group of their own made by newGroup and filled by importFiles, so they share the screen and
 * the store file but not their certificates. Results are checked twice: in the tree the content
 * provider hands the viewer (shown) and in the store file reloaded from disk (storeOnDisk). User
 * input is imitated by firing SWT events, running tool bar items, drag and drop listeners and
 * wizard pages directly, with reflection for private fields and methods.
 */
package at.asit.cce.gui.presenter.certificatemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.asit.cce.TestSupport;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryROCertificateStore;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.CCEMainConfig;
import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.manager.AddCertificatesCommand;
import at.asit.cce.gui.controller.commands.manager.ParseCertificateFilesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CertificateStorePresenter;
import at.asit.cce.gui.presenter.managers.common.converter.CertificateStoreConverter;
import at.asit.cce.gui.presenter.managers.common.dragdrop.drag.CertificateTransferListener;
import at.asit.cce.gui.presenter.managers.common.dragdrop.drop.CertificateStoreViewerDropAdapter;
import at.asit.cce.gui.presenter.managers.common.dragdrop.transfer.CertificateTransfer;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.certificateviewer.CertificateNodeModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.LdapCertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter;
import at.asit.cce.gui.presenter.wizards.certificateexport.ExportCertificateStorePresenter;
import at.asit.cce.gui.utils.CCEUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The functions of the certificate management screen, run in the screen the "Certificates" link
 * opens, with the store file checked against CertificateStore.xsd and read back from disk as a new
 * start reads it.
 */
public class CertificateManagementTest {

	/**
	 * Fresh home; storeOnDisk reads the store below its .CCE2 folder.
	 */
	private static File home;
	/**
	 * Folder for the certificate files built in start and by single tests.
	 */
	private static File files;
	/**
	 * Set once in start; its certificateStorePresenter holds the LDAP store and its
	 * certificateViewerPresenter the details of the selected certificate.
	 */
	private static CertificateManagementPresenter management;
	/**
	 * The presenter of the third tree on the screen, the one showing the CCE store that imports
	 * and edits go into.
	 */
	private static CertificateStorePresenter local;
	private static X509Certificate alice;
	private static X509Certificate bob;
	private static X509Certificate carol;
	private static X509Certificate dave;
	private static File alicePem;
	private static File bobDer;
	/**
	 * A PKCS#7 file holding carol and dave.
	 */
	private static File pairP7b;
	/**
	 * A loopback port that was free in start and is configured as the LDAP location.
	 */
	private static int closedPort;

	@BeforeClass
	public static void start() throws Exception {
		home = TestSupport.freshHome();
		files = new File(home, "files");
		alice = TestSupport.certificate("Alice Rsa", TestSupport.rsaKeys());
		bob = TestSupport.certificate("Bob Ec", TestSupport.ecKeys());
		carol = TestSupport.certificate("Carol Rsa", TestSupport.rsaKeys());
		dave = TestSupport.certificate("Dave Ec", TestSupport.ecKeys());
		// PEM as an armoured MIME Base64 body, which wraps lines at 76 characters.
		alicePem = TestSupport.write(new File(files, "alice.pem"), ("-----BEGIN CERTIFICATE-----\n"
				+ Base64.getMimeEncoder().encodeToString(alice.getEncoded()) + "\n-----END CERTIFICATE-----\n")
				.getBytes(StandardCharsets.US_ASCII));
		bobDer = TestSupport.write(new File(files, "bob.der"), bob.getEncoded());
		// A SignedData with no content and no signers, holding only the two certificates: the
		// usual form of a .p7b file.
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addCertificates(new JcaCertStore(Arrays.asList(carol, dave)));
		pairP7b = TestSupport.write(new File(files, "pair.p7b"), generator.generate(new CMSAbsentContent()).getEncoded());

		// an LDAP server is configured on a port nothing listens on
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The socket is closed on leaving the try, so the port is free again and a connection
			// to it should be refused.
			closedPort = socket.getLocalPort();
		}
		// The default certificate manager configuration shipped next to CCEMainConfig is patched
		// and written into the home before the window starts, so the application loads this copy.
		String configuration = new String(readAll(CCEMainConfig.class.getResourceAsStream(
				"at.asit.securitymanager.view.ccecertificatemanager.xml")), StandardCharsets.UTF_8);
		// Only text after the first LdapROCertificateStore is searched, so the first empty
		// Locations there gets the address in the form host:port:NONE; if the name is absent,
		// indexOf gives -1 and substring throws.
		int ldap = configuration.indexOf("LdapROCertificateStore");
		configuration = configuration.substring(0, ldap) + configuration.substring(ldap).replaceFirst("<Locations/>",
				"<Locations><Location>127.0.0.1:" + closedPort + ":NONE</Location></Locations>");
		TestSupport.write(new File(home, ".CCE2/at.asit.securitymanager.view.ccecertificatemanager.xml"),
				configuration.getBytes(StandardCharsets.UTF_8));

		AppController app = AppController.getInstance();
		// Set before the main window starts.
		app.setUseSecurityDeviceRefresher(false);
		TestSupport.startMainWindow();
		for (Control control : controls(app.getCurrentShell())) {
			// The link whose text is MainView_2 opens the management screen; a Selection event
			// stands in for the click.
			if (control instanceof Link && Messages.MainView_2.equals(((Link) control).getText())) {
				control.notifyListeners(SWT.Selection, null);
			}
		}
		// The screen is built after the event, so the presenter is polled for up to 10 s.
		TestSupport.waitUntil(() -> app.getPresenter(CertificateManagementPresenter.class) != null, 10000);
		management = (CertificateManagementPresenter) app.getPresenter(CertificateManagementPresenter.class);
		// The local tree is the one that is neither the external store tree nor the viewer tree;
		// its presenter is read from the private managerPresenter field of its drop adapter, and
		// with several such trees the last one wins.
		for (Control control : controls(app.getMainPresenter().getDetailsArea())) {
			if (control instanceof Tree && control != management.certificateStorePresenter.getTreeViewer().getTree()
					&& control != management.certificateViewerPresenter.getTreeViewer().getTree()) {
				local = (CertificateStorePresenter) field(dropAdapter((Tree) control), "managerPresenter");
			}
		}
	}

	/**
	 * The category combo keeps the stores of one category, the search box filters by CN; a
	 * search that reaches an LDAP server that does not answer shows the code's message there, and
	 * a short query clears it.
	 */
	@Test
	public void browsesByCategoryAndSearchesByCommonName() throws Exception {
		CertificateGroupModel group = newGroup("Browse");
		importFiles(group, alicePem, bobDer);
		// Shown paths start with the name of the CCE store, e.g. store/Browse/name.
		String aliceShown = Messages.CCECertificateManagerConfig_0 + "/Browse/" + certificateIn(group, alice).getName();
		String bobShown = Messages.CCECertificateManagerConfig_0 + "/Browse/" + certificateIn(group, bob).getName();
		assertTrue(shown(local).containsAll(Arrays.asList(aliceShown, bobShown)));
		// The local tree holds the CCE store and not the LDAP one; the external tree holds them
		// the other way round.
		assertFalse(shown(local).contains(Messages.CCECertificateManagerConfig_5));
		assertTrue(shown(management.certificateStorePresenter).contains(Messages.CCECertificateManagerConfig_5));
		assertFalse(shown(management.certificateStorePresenter).contains(Messages.CCECertificateManagerConfig_0));

		Combo combo = widget(local, Combo.class);
		assertEquals(Messages.CCECertificateManagerConfig_3, combo.getText());
		assertFalse(Arrays.asList(combo.getItems()).contains("PKI"));
		// Switching to the other category swaps the local tree over to the LDAP store.
		choose(combo, Messages.CCECertificateManagerConfig_4);
		assertFalse(shown(local).contains(Messages.CCECertificateManagerConfig_0));
		assertTrue(shown(local).contains(Messages.CCECertificateManagerConfig_5));
		choose(combo, Messages.CCECertificateManagerConfig_3);
		assertTrue(shown(local).contains(aliceShown));

		Text search = widget(local, Text.class);
		// Matches Alice Rsa although the case differs, and not Bob Ec.
		search.setText("alice r");
		assertTrue(shown(local).contains(aliceShown));
		assertFalse(shown(local).contains(bobShown));
		// a name nobody has leaves no certificate and no empty group in the tree
		search.setText("Nobody");
		assertTrue(shown(local).toString(), shown(local).isEmpty());
		// An empty search brings back the full tree.
		search.setText("");
		assertTrue(shown(local).containsAll(Arrays.asList(aliceShown, bobShown)));

		Text externalSearch = widget(management.certificateStorePresenter, Text.class);
		String failed = Messages.CCECertificateManagerConfig_5 + "/127.0.0.1 " + closedPort + "/" + Messages.LDAPSearchHandler_1;
		externalSearch.setText("Nobody");
		// The LDAP search answers some time after the text change, so the tree is polled for up to
		// 10 s.
		assertTrue(TestSupport.waitUntil(() -> shown(management.certificateStorePresenter).contains(failed), 10000));
		externalSearch.setText("Nob");
		assertTrue(TestSupport.waitUntil(() -> !shown(management.certificateStorePresenter).contains(failed), 10000));
		// Cleared so later tests see the external tree unfiltered.
		externalSearch.setText("");
	}

	/**
	 * Selecting a certificate shows its subject, fingerprint and key in the viewer, then
	 * the revocation status CLROCSPChecker found; an untrusted certificate gets the code's message.
	 */
	@Test
	public void selectingCertificateShowsDetailsAndRevocationStatus() throws Exception {
		CertificateGroupModel group = newGroup("Details");
		importFiles(group, alicePem, bobDer);
		CertificateModel aliceModel = certificateIn(group, alice);
		select(local, aliceModel);

		BasicModel details = management.certificateViewerPresenter.getRootModel();
		// The subject is a child node named CCESecurityDeviceManagerConfig_0, with one child per
		// attribute such as the common name.
		BasicModel subject = details.getChildWithName(Messages.CCESecurityDeviceManagerConfig_0, CertificateNodeModel.class);
		assertEquals("[Alice Rsa]", names(subject.getChildWithName("Common Name (2.5.4.3)", CertificateNodeModel.class)));
		BasicModel sha = find(details, "SHA");
		// The fingerprint node shows bracketed hex with colons; stripping those and lowering the
		// case gives the form sha1 returns, e.g. [AB:CD] becomes abcd.
		assertEquals(sha1(alice), names(sha).replaceAll("[\\[\\]:]", "").toLowerCase());
		assertEquals("[RSA]", names(find(details, Messages.CertificateViewerConverter_2)));

		// Revocation is checked in the background; the check is done once the pending message
		// RevocationCheck_2 is gone.
		assertTrue(TestSupport.waitUntil(() -> !names(revocation()).contains(Messages.RevocationCheck_2), 10000));
		// The test certificates are self-made, so the status is CCERevocationStatusFactory_14 and
		// the tree item gets the red user image.
		assertTrue(names(revocation()), names(revocation()).contains(Messages.CCERevocationStatusFactory_14));
		assertEquals(ImageProvider.getInstance().getImage("user_red"),
				((TreeItem) local.getTreeViewer().testFindItem(aliceModel)).getImage());

		select(local, certificateIn(group, bob));
		assertEquals("[ECDSA]", names(find(management.certificateViewerPresenter.getRootModel(),
				Messages.CertificateViewerConverter_2)));
		// A group is no certificate, so the viewer is left empty.
		select(local, group);
		assertTrue(management.certificateViewerPresenter.getRootModel().getChildren().isEmpty());
	}

	/**
	 * PEM, DER, a .p7b with two and a CCE store file go into the selected group and are in
	 * the store file; one file that is no certificate stops the whole import with the code's
	 * message.
	 */
	@Test
	public void importsCertificateFiles() throws Exception {
		CertificateGroupModel group = newGroup("Imported");
		X509Certificate erin = TestSupport.certificate("Erin Rsa", TestSupport.rsaKeys());
		// A minimal CCE store file: friendly name Team, group staff, and erin under the friendly
		// name Erin from the team, with the SHA-1 hex of the encoding as ID.
		File teamXml = TestSupport.write(new File(files, "team.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<certStore:XMLCertificateStore xmlns:certStore=\"http://www.a-sit.at/2006/12/09/XMLCertificateStore\">"
				+ "<CertificateStoreConfiguration><FriendlyName>Team</FriendlyName><GroupSeperator>/</GroupSeperator>"
				+ "<Expanded>true</Expanded><GroupInformation><Group><GroupName>staff</GroupName><Expanded>true</Expanded>"
				+ "</Group></GroupInformation></CertificateStoreConfiguration><X509Certificate><ID>" + sha1(erin) + "</ID>"
				+ "<Type>0</Type><EncodedX509Certificate>" + Base64.getEncoder().encodeToString(erin.getEncoded())
				+ "</EncodedX509Certificate><GroupInformation><Group><GroupName>staff</GroupName>"
				+ "<FriendlyName>Erin from the team</FriendlyName></Group></GroupInformation></X509Certificate>"
				+ "</certStore:XMLCertificateStore>").getBytes(StandardCharsets.UTF_8));

		// All four formats go in as one import.
		importFiles(group, alicePem, bobDer, pairP7b, teamXml);

		TreeSet<String> expected = new TreeSet<String>();
		for (X509Certificate certificate : Arrays.asList(alice, bob, carol, dave)) {
			expected.add("Imported/" + certificateIn(group, certificate).getName());
		}
		// The imported store keeps its own structure below the target: Imported, then the store
		// name Team, its group staff and erin's friendly name.
		expected.add("Imported/Team/staff/Erin from the team");
		TreeSet<String> disk = storeOnDisk();
		assertTrue(disk.toString(), disk.containsAll(expected));
		for (String name : expected) {
			assertTrue(shown(local).toString(), shown(local).contains(Messages.CCECertificateManagerConfig_0 + "/" + name));
		}

		CertificateGroupModel rejected = newGroup("Rejected");
		File notes = TestSupport.write(new File(files, "notes.xml"), "<notes><note>no certificate in here</note></notes>"
				.getBytes(StandardCharsets.US_ASCII));
		List<String> messages = new ArrayList<String>();
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		// A good file and one that is not a certificate: the import stops with the message and
		// nothing of it lands in the group.
		importFiles(rejected, alicePem, notes);
		assertTrue(messages.toString(), messages.get(0).contains(Messages.ParseCertificatesFromFileCommandHandler_3));
		assertTrue(rejected.getChildren().isEmpty());
		// The group itself stays in the file, empty, with no child path below it.
		assertTrue(storeOnDisk().contains("Rejected"));
		assertFalse(storeOnDisk().toString(), storeOnDisk().toString().contains("Rejected/"));

		// a file that is no XML at all, before a good one: the same message, and the store stays as it was
		File broken = TestSupport.write(new File(files, "broken.cer"), "no certificate".getBytes(StandardCharsets.US_ASCII));
		TreeSet<String> before = storeOnDisk();
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		// Order reversed, with the bad file first; the store file must compare equal to the copy
		// taken before.
		importFiles(rejected, broken, alicePem);
		assertTrue(messages.toString(), messages.get(1).contains(Messages.ParseCertificatesFromFileCommandHandler_3));
		assertEquals(before, storeOnDisk());
	}

	/** "New group" on the store adds a group of the default name, written to the store file. */
	@Test
	public void createsGroup() throws Exception {
		select(local, store());
		// The action is found by the tool bar tooltip CertifcateStoreActionProvider_2 and runs on
		// the selected store.
		assertTrue(runAction(local, Messages.CertifcateStoreActionProvider_2));
		assertNotNull(group(Messages.AddGroupCommandHandler_3));
		assertTrue(shown(local).contains(Messages.CCECertificateManagerConfig_0 + "/" + Messages.AddGroupCommandHandler_3));
		assertTrue(storeOnDisk().contains(Messages.AddGroupCommandHandler_3));
	}

	/**
	 * A certificate and a group are renamed in the tree's cell editor; an empty name is
	 * refused with the code's message, and the group "default" cannot be edited.
	 */
	@Test
	public void renamesCertificateAndGroup() throws Exception {
		CertificateGroupModel group = newGroup("Colleagues");
		importFiles(group, alicePem);
		CertificateModel aliceModel = certificateIn(group, alice);

		// True only means the editor opened; the name and the file are checked separately.
		assertTrue(rename(aliceModel, "Alice at work"));
		assertEquals("Alice at work", aliceModel.getName());
		assertTrue(storeOnDisk().contains("Colleagues/Alice at work"));

		// A group with a certificate and an empty one are both renamed, and the file keeps only
		// the new names.
		assertTrue(rename(group, "Team A"));
		CertificateGroupModel empty = newGroup("Later");
		assertTrue(rename(empty, "Friends"));
		assertNotNull(group("Team A"));
		assertNotNull(group("Friends"));
		TreeSet<String> disk = storeOnDisk();
		assertTrue(disk.toString(), disk.containsAll(Arrays.asList("Team A/Alice at work", "Friends")));
		assertFalse(disk.toString(), disk.contains("Colleagues"));
		assertFalse(disk.toString(), disk.contains("Later"));

		List<String> messages = new ArrayList<String>();
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		// The editor still opens, so this returns true; the validator refuses the empty name with
		// its message and the old name stays.
		assertTrue(rename(aliceModel, ""));
		assertTrue(messages.toString(), messages.get(0).contains(Messages.FriendlyNameValidator_0));
		assertEquals("Alice at work", aliceModel.getName());
		assertTrue(storeOnDisk().contains("Team A/Alice at work"));

		// The group default opens no editor, so rename gives false and the group keeps its name.
		assertFalse(rename(group("default"), "standard"));
		assertNotNull(group("default"));
	}

	/** "Set default name" gives a renamed certificate its CN-based name again. */
	@Test
	public void setsDefaultName() throws Exception {
		CertificateGroupModel group = newGroup("Nicknames");
		importFiles(group, bobDer);
		CertificateModel bobModel = certificateIn(group, bob);
		// The name the import gave, derived from the CN, kept to compare after the reset.
		String defaultName = bobModel.getName();
		// With true as second argument the new name reaches the store file, as the next line
		// checks.
		bobModel.setName("Bobby", true);
		assertTrue(storeOnDisk().contains("Nicknames/Bobby"));

		select(local, bobModel);
		// CertifcateStoreActionProvider_3 is the tool bar entry for the default name.
		assertTrue(runAction(local, Messages.CertifcateStoreActionProvider_3));
		assertEquals(defaultName, bobModel.getName());
		assertTrue(defaultName.startsWith("Bob Ec"));
		TreeSet<String> disk = storeOnDisk();
		assertTrue(disk.toString(), disk.contains("Nicknames/" + defaultName));
		assertFalse(disk.contains("Nicknames/Bobby"));
	}

	/**
	 * "Remove" takes a certificate out, the Del key a whole group; the group "default"
	 * offers no Remove.
	 */
	@Test
	public void removesCertificateAndGroup() throws Exception {
		CertificateGroupModel group = newGroup("Leaving");
		importFiles(group, alicePem, bobDer);
		String aliceName = certificateIn(group, alice).getName();
		String bobName = certificateIn(group, bob).getName();

		select(local, certificateIn(group, alice));
		// CertifcateStoreActionProvider_0 is the Remove entry.
		assertTrue(runAction(local, Messages.CertifcateStoreActionProvider_0));
		assertNull(certificateIn(group, alice));
		TreeSet<String> disk = storeOnDisk();
		assertFalse(disk.contains("Leaving/" + aliceName));
		assertTrue(disk.contains("Leaving/" + bobName));

		select(local, group);
		Event delete = new Event();
		delete.keyCode = SWT.DEL;
		// The Del key is sent as a KeyDown event with keyCode SWT.DEL on the tree.
		local.getTreeViewer().getTree().notifyListeners(SWT.KeyDown, delete);
		assertNull(group("Leaving"));
		assertFalse(shown(local).toString(), shown(local).toString().contains("Leaving"));
		assertFalse(storeOnDisk().toString().contains("Leaving"));

		select(local, group("default"));
		// No Remove entry is offered for default, so runAction finds nothing and gives false.
		assertFalse(runAction(local, Messages.CertifcateStoreActionProvider_0));
		assertNotNull(group("default"));
	}

	/**
	 * A certificate dragged onto another group is copied there through the certificate
	 * transfer; a certificate and the LDAP store are refused as drop targets.
	 */
	@Test
	public void copiesCertificateByDragAndDrop() throws Exception {
		CertificateGroupModel source = newGroup("Source");
		CertificateGroupModel target = newGroup("Target");
		// pairP7b also fills source, so carol is there to serve as a certificate drop target
		// below.
		importFiles(source, alicePem, pairP7b);
		CertificateModel aliceModel = certificateIn(source, alice);
		String aliceName = aliceModel.getName();

		select(local, aliceModel);
		Object data = drag(local);
		assertTrue(drop(local, target, data));
		assertNotNull(certificateIn(target, alice));
		// The drop copies: alice stays in the source group as well.
		assertNotNull(certificateIn(source, alice));
		TreeSet<String> disk = storeOnDisk();
		assertTrue(disk.toString(), disk.contains("Target/" + aliceName));
		assertTrue(disk.contains("Source/" + aliceName));

		// A certificate is no group and is refused as a target.
		assertFalse(drop(local, certificateIn(source, carol), data));
		// The LDAP store in the external tree refuses drops too.
		assertFalse(drop(management.certificateStorePresenter, management.certificateStorePresenter.getRootModel()
				.getChildren(LdapCertificateStoreModel.class).get(0), data));
		// Only the first drop went into target.
		assertEquals(1, target.getChildren().size());
	}

	/**
	 * A group is exported as PKCS#7, as a CCE store file (read back by the import) and as
	 * PEM and DER files; a store name left empty and a group without certificates get the code's
	 * messages.
	 */
	@Test
	public void exportsCertificates() throws Exception {
		CertificateGroupModel group = newGroup("Outgoing");
		importFiles(group, alicePem, bobDer);
		String aliceName = certificateIn(group, alice).getName();
		String bobName = certificateIn(group, bob).getName();
		// Each export opens the wizard anew from the Export action on the selected group.
		Runnable exportGroup = () -> {
			select(local, group);
			assertTrue(runAction(local, Messages.CertifcateStoreActionProvider_4));
		};

		File p7b = new File(files, "export.p7b");
		// The PKCS#7 page only needs the file location.
		exportWizard(exportGroup, "PKCS7", (page, shell) -> browsed(page, "pkcs7File", p7b));
		TreeSet<String> exported = new TreeSet<String>();
		for (java.security.cert.Certificate certificate : CCEUtils.loadCertificatesFromPKCS7File(p7b)) {
			exported.add(sha1(certificate));
		}
		assertEquals(new TreeSet<String>(Arrays.asList(sha1(alice), sha1(bob))), exported);

		File storeFile = new File(files, "export.xml");
		List<String> errors = new ArrayList<String>();
		// The step records the page's error once the name is cleared and whether Finish is enabled
		// while the name is still empty; then it sets a name so the Finish that exportWizard
		// presses goes through.
		exportWizard(exportGroup, Messages.ExportTypeView_3, (page, shell) -> {
			Text name = (Text) field(page, "friendlyNameText");
			name.setText("");
			errors.add(page.getErrorMessage());
			browsed(page, "cceCertificateStoreLocation", storeFile);
			set(page, "fileValid", true);
			page.setPageComplete(((ExportCertificateStorePresenter) page).getStatus());
			errors.add(String.valueOf(finish(shell).isEnabled()));
			name.setText("Exported team");
		});
		assertEquals(Arrays.asList(Messages.ExportCertificateStorePresenter_5, "false"), errors);
		// The exported store must be valid against the schema the CCE store uses.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(XMLDirectoryROCertificateStore.class.getResource("CertificateStore.xsd")).newValidator()
				.validate(new StreamSource(storeFile));
		CertificateGroupModel reimported = newGroup("Reimported");
		importFiles(reimported, storeFile);
		// Below the target the reimported file shows its store name, the group
		// ExportCertificatesHandler_3 and the exported group Outgoing.
		String exportedGroup = "Reimported/Exported team/" + Messages.ExportCertificatesHandler_3 + "/Outgoing/";
		assertTrue(storeOnDisk().toString(), storeOnDisk().containsAll(Arrays.asList(exportedGroup + aliceName,
				exportedGroup + bobName)));

		File pemFolder = new File(files, "pem");
		File derFolder = new File(files, "der");
		pemFolder.mkdirs();
		derFolder.mkdirs();
		exportWizard(exportGroup, Messages.ExportTypeView_4, (page, shell) -> {
			// Turns the option labelled ExportPlainCertificatesView_4 off and _5 on; the files
			// checked below end in .pem.
			button(shell, Messages.ExportPlainCertificatesView_4).setSelection(false);
			button(shell, Messages.ExportPlainCertificatesView_5).setSelection(true);
			browsed(page, "storeDirectory", pemFolder);
		});
		List<Boolean> finished = new ArrayList<Boolean>();
		// The second plain export keeps the page's own option choice, which the checks below
		// expect to write .cer files.
		exportWizard(exportGroup, Messages.ExportTypeView_4, (page, shell) -> {
			// a folder that is gone when Finish is pressed takes no certificate: the wizard stays open
			browsed(page, "storeDirectory", derFolder);
			// With the folder gone, performFinish returns false; the folder is made again so the
			// Finish that exportWizard presses next writes the .cer files.
			derFolder.delete();
			finished.add(page.getWizard().performFinish());
			derFolder.mkdirs();
		});
		assertEquals(Arrays.asList(false), finished);
		// The PEM file starts right with the Base64 encoding; its first 40 characters are
		// compared.
		assertTrue(new String(Files.readAllBytes(new File(pemFolder, aliceName + ".pem").toPath()), StandardCharsets.US_ASCII)
				.startsWith(Base64.getEncoder().encodeToString(alice.getEncoded()).substring(0, 40)));
		assertEquals(sha1(alice), sha1(CCEUtils.loadCertificateFromFile(new File(pemFolder, aliceName + ".pem"))));
		assertEquals(sha1(bob), sha1(CCEUtils.loadCertificateFromFile(new File(pemFolder, bobName + ".pem"))));
		assertTrue(Arrays.equals(alice.getEncoded(), Files.readAllBytes(new File(derFolder, aliceName + ".cer").toPath())));
		assertTrue(Arrays.equals(bob.getEncoded(), Files.readAllBytes(new File(derFolder, bobName + ".cer").toPath())));

		CertificateGroupModel empty = newGroup("Nothing to export");
		List<String> messages = new ArrayList<String>();
		TestSupport.answer(Messages.GUIUtils_0, "Ok", messages);
		select(local, empty);
		// The Export action is still offered, and the empty group is refused with
		// ExportCertificatesHandler_0.
		assertTrue(runAction(local, Messages.CertifcateStoreActionProvider_4));
		assertTrue(messages.toString(), messages.get(0).contains(Messages.ExportCertificatesHandler_0));
	}

	// ---------------------------------------------------------------------------------------------

	private interface WizardStep {
		/**
		 * Runs on the current wizard page, with the dialog's shell for reaching its buttons.
		 */
		void on(WizardPage page, Shell shell) throws Exception;
	}

	/**
	 * Answers the export wizard that start opens: picks the format, goes to its page, runs the
	 * step there and presses Finish.
	 */
	private static void exportWizard(Runnable start, String format, WizardStep step) throws Exception {
		// Failures inside the dialog handler are collected instead of thrown, and the shell is
		// closed so start.run returns; the first failure is rethrown once it has.
		List<Throwable> failures = new ArrayList<Throwable>();
		// Registered before start runs, since the wizard that start opens is answered while it is
		// shown.
		TestSupport.answer("", shell -> {
			try {
				Button choice = button(shell, format);
				// The format choices act as a radio group: only the chosen one stays selected, and
				// every sibling is cast to Button.
				for (Control sibling : choice.getParent().getChildren()) {
					((Button) sibling).setSelection(sibling == choice);
				}
				choice.notifyListeners(SWT.Selection, new Event());
				TestSupport.press(shell, "Next >");
				// JFace keeps the dialog as the shell's data, which gives access to the current
				// page.
				step.on((WizardPage) ((WizardDialog) shell.getData()).getCurrentPage(), shell);
				TestSupport.press(shell, "Finish");
			} catch (Throwable t) {
				failures.add(t);
				shell.close();
			}
		});
		start.run();
		if (!failures.isEmpty()) {
			throw new AssertionError(failures.get(0));
		}
	}

	/** What a page's Browse button does once its file dialog returned the location. */
	private static void browsed(WizardPage page, String locationField, File location) throws Exception {
		set(page, locationField, location);
		((Text) field(page, "fileLocationText")).setText(location.getAbsolutePath());
		page.setPageComplete(true);
	}

	/**
	 * Depth-first search by exact label; no match is an AssertionError.
	 */
	private static Button button(Composite composite, String label) {
		for (Control control : controls(composite)) {
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				return (Button) control;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private static Button finish(Shell shell) {
		return button(shell, IDialogConstants.FINISH_LABEL);
	}

	/** A group added below the store through the model, as AddGroupCommandHandler adds one. */
	private static CertificateGroupModel newGroup(String name) {
		// The refresh makes the viewer show the group just added to the model.
		CertificateGroupModel group = new CertificateGroupModel(name);
		store().addChild(group, true);
		local.refresh(store());
		return group;
	}

	/**
	 * Opens the cell editor through the "Rename" action (the second request for the same element
	 * starts editing, as a second click does), types the name and presses Enter. False if no
	 * editor opened.
	 */
	private static boolean rename(BasicModel model, String name) {
		// The first Rename run selects, the second starts editing, as a second click does.
		select(local, model);
		runAction(local, Messages.FullCertificateStoreActionProvider_2);
		runAction(local, Messages.FullCertificateStoreActionProvider_2);
		if (!local.getTreeViewer().isCellEditorActive()) {
			return false;
		}
		// The cell editor's Text is a visible child of the tree; DefaultSelection on it acts as
		// Enter and applies the value.
		for (Control control : local.getTreeViewer().getTree().getChildren()) {
			if (control instanceof Text && control.getVisible()) {
				((Text) control).setText(name);
				control.notifyListeners(SWT.DefaultSelection, new Event());
			}
		}
		return true;
	}

	/** The transfer data the drag source hands over for the presenter's selection, through the native transfer. */
	private static Object drag(BasicManagerPresenter presenter) throws Exception {
		// The tree's DragSource is kept in its data under DRAG_SOURCE_KEY; the last
		// CertificateTransferListener among its listeners is used.
		DragSource source = (DragSource) presenter.getTreeViewer().getTree().getData(DND.DRAG_SOURCE_KEY);
		DragSourceListener listener = null;
		for (DragSourceListener candidate : source.getDragListeners()) {
			if (candidate instanceof CertificateTransferListener) {
				listener = candidate;
			}
		}
		DragSourceEvent start = dndEvent(DragSourceEvent.class, source);
		listener.dragStart(start);
		// dragStart must leave doit true for the selected certificate.
		assertTrue(start.doit);
		DragSourceEvent setData = dndEvent(DragSourceEvent.class, source);
		setData.dataType = CertificateTransfer.getInstance().getSupportedTypes()[0];
		listener.dragSetData(setData);
		TransferData transferData = CertificateTransfer.getInstance().getSupportedTypes()[0];
		// javaToNative and nativeToJava are not public, so reflection runs them; the round trip
		// passes the data through the transfer's encoding as a real drag would.
		Method javaToNative = CertificateTransfer.class.getDeclaredMethod("javaToNative", Object.class, TransferData.class);
		javaToNative.setAccessible(true);
		javaToNative.invoke(CertificateTransfer.getInstance(), setData.data, transferData);
		Method nativeToJava = CertificateTransfer.class.getDeclaredMethod("nativeToJava", TransferData.class);
		nativeToJava.setAccessible(true);
		Object data = nativeToJava.invoke(CertificateTransfer.getInstance(), transferData);
		// dragFinished ends the drag as after a completed drop.
		listener.dragFinished(dndEvent(DragSourceEvent.class, source));
		return data;
	}

	/** Moves the drag over the target's tree item and drops it there; false if the drop was refused. */
	private static boolean drop(BasicManagerPresenter presenter, BasicModel target, Object data) throws Exception {
		Tree tree = presenter.getTreeViewer().getTree();
		// Revealed first so the viewer has created the item; testFindItem finds only created
		// items.
		presenter.getTreeViewer().reveal(target);
		TreeItem item = (TreeItem) presenter.getTreeViewer().testFindItem(target);
		CertificateStoreViewerDropAdapter adapter = dropAdapter(tree);
		DropTargetEvent event = dndEvent(DropTargetEvent.class, (DropTarget) tree.getData(DND.DROP_TARGET_KEY));
		event.item = item;
		event.currentDataType = CertificateTransfer.getInstance().getSupportedTypes()[0];
		event.dataTypes = new TransferData[] { event.currentDataType };
		// Copy and move are offered, with copy asked for.
		event.operations = DND.DROP_COPY | DND.DROP_MOVE;
		event.detail = DND.DROP_COPY;
		Rectangle bounds = item.getBounds();
		// Drop events carry display coordinates, so the item's centre is mapped from the tree;
		// e.g. bounds at 10,20 of size 100x18 give the tree point 60,29.
		Point point = tree.toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		event.x = point.x;
		event.y = point.y;
		adapter.dragEnter(event);
		// dragOver sets detail to DROP_NONE when the target is refused.
		adapter.dragOver(event);
		if (event.detail != DND.DROP_NONE) {
			adapter.dropAccept(event);
		}
		// A refused drag ends with dragLeave, as when the pointer leaves without dropping.
		if (event.detail == DND.DROP_NONE) {
			adapter.dragLeave(event);
			return false;
		}
		event.data = data;
		adapter.drop(event);
		// drop can still refuse by setting DROP_NONE.
		return event.detail != DND.DROP_NONE;
	}

	private static <T> T dndEvent(Class<T> type, Widget widget) throws Exception {
		// DNDEvent is not public, so it is made by reflection and passed to the public constructor
		// that DragSourceEvent and DropTargetEvent offer for it.
		Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor<?> constructor = dndEvent.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		event.widget = widget;
		event.display = widget.getDisplay();
		// doit starts out true, as at the start of a real drag.
		event.doit = true;
		return type.getConstructor(dndEvent).newInstance(event);
	}

	private static <T extends Control> T widget(BasicManagerPresenter presenter, Class<T> type) {
		// The tree's grandparent holds the presenter's whole area with the combo and the search
		// box; the first control of the type wins, null if none.
		for (Control control : controls(presenter.getTreeViewer().getTree().getParent().getParent())) {
			if (type.isInstance(control)) {
				return type.cast(control);
			}
		}
		return null;
	}

	private static void choose(Combo combo, String item) {
		// select alone sends no Selection event, so one is sent to run the combo's listeners; an
		// unknown item gives index -1, which select ignores.
		combo.select(Arrays.asList(combo.getItems()).indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private static BasicModel revocation() {
		return find(management.certificateViewerPresenter.getRootModel(), Messages.CertificateViewerConverter_20);
	}

	/**
	 * Depth-first, pre-order: the first node with exactly that name, or null.
	 */
	private static BasicModel find(BasicModel model, String name) {
		if (name.equals(model.getName())) {
			return model;
		}
		for (BasicModel child : model.getChildren()) {
			BasicModel found = find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Sorted child names as a bracketed list, e.g. [Alice Rsa]; a null model gives [], so waits
	 * can poll before the node exists.
	 */
	private static String names(BasicModel model) {
		TreeSet<String> names = new TreeSet<String>();
		if (model != null) {
			for (BasicModel child : model.getChildren()) {
				names.add(child.getName());
			}
		}
		return names.toString();
	}

	/** What LoadFilesCommandHandler publishes after its file dialog, in the chain AddCertificateAction builds. */
	private static void importFiles(BasicModel target, File... chosen) {
		// Built as AddCertificateAction builds the chain: parse first, then add with the target
		// group as its relevant object.
		Vector<ICommand> chain = new Vector<ICommand>();
		ParseCertificateFilesCommand parse = new ParseCertificateFilesCommand();
		parse.setManagerPresenter(local);
		parse.setCommandChain(chain);
		chain.add(parse);
		AddCertificatesCommand add = new AddCertificatesCommand();
		add.setManagerPresenter(local);
		Vector<BasicModel> targets = new Vector<BasicModel>();
		targets.add(target);
		add.setRelevantObjects(targets);
		add.setCommandChain(chain);
		chain.add(add);

		parse.setFilesToParse(new Vector<File>(Arrays.asList(chosen)));
		// The parse command is taken off the chain before it is published, so the chain holds only
		// the commands that follow it.
		chain.remove(0);
		publish(parse);
	}

	private static void publish(ICommand command) {
		CommandEvent event = new CommandEvent();
		event.command = command;
		EventBus.publishEvent(event);
	}

	/**
	 * The CCE store node in the local tree, found by its name.
	 */
	private static CertificateStoreModel store() {
		return (CertificateStoreModel) local.getRootModel().getChildWithName(Messages.CCECertificateManagerConfig_0,
				CertificateStoreModel.class);
	}

	private static CertificateGroupModel group(String name) {
		return (CertificateGroupModel) store().getChildWithName(name, CertificateGroupModel.class);
	}

	/**
	 * Matched by encoded bytes, so renames do not matter; null when absent, which the removal test
	 * asserts.
	 */
	private static CertificateModel certificateIn(BasicModel parent, X509Certificate certificate) throws Exception {
		for (BasicModel child : parent.getChildren(CertificateModel.class)) {
			if (Arrays.equals(((CertificateModel) child).getX509Certificate().getEncoded(), certificate.getEncoded())) {
				return (CertificateModel) child;
			}
		}
		return null;
	}

	/** Names the tree shows below the store, "group/name", as the content provider hands them to the viewer. */
	private static TreeSet<String> shown(BasicManagerPresenter presenter) {
		TreeSet<String> names = new TreeSet<String>();
		for (Object child : presenter.getContentProvier().getChildren(presenter.getRootModel())) {
			collectShown(presenter, child, "", names);
		}
		return names;
	}

	private static void collectShown(BasicManagerPresenter presenter, Object element, String path, TreeSet<String> names) {
		String name = path + ((BasicModel) element).getName();
		names.add(name);
		for (Object child : presenter.getContentProvier().getChildren(element)) {
			collectShown(presenter, child, name + "/", names);
		}
	}

	/**
	 * The store file, validated against CertificateStore.xsd, loaded through a new certificate
	 * manager configuration as a new start loads it and turned into the tree the screen would show:
	 * "group/name" for every group and certificate.
	 */
	private static TreeSet<String> storeOnDisk() throws Exception {
		// Each call first checks the file against the schema, so every test that reads the store
		// also validates it.
		File base = new File(home, ".CCE2");
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(XMLDirectoryROCertificateStore.class.getResource("CertificateStore.xsd")).newValidator()
				.validate(new StreamSource(new File(base, "certstores/CCECertStore/certstore.xml")));
		// The running PKICertStore is kept and set back after loading, so the load does not leave
		// another one in the shared main configuration.
		PKICertStore running = CCEConfig.CCEMAINCONFIG.getPkiCertStore();
		CCECertificateManagerConfig configuration = new CCECertificateManagerConfig(
				"at.asit.securitymanager.view.ccecertificatemanager");
		configuration.setBaseDirectory(base);
		configuration.loadConfiguration();
		CCEConfig.CCEMAINCONFIG.setPkiCertStore(running);
		TreeSet<String> names = new TreeSet<String>();
		for (RWCertStore reloaded : configuration.getRWCertificateManagers()) {
			// Only the CCE store is turned into names, and its paths have no store prefix, e.g.
			// Imported/Team.
			if (Messages.CCECertificateManagerConfig_0.equals(reloaded.getConfiguration().getFriendlyName())) {
				for (BasicModel child : new CertificateStoreConverter(reloaded, false).convertToModel().getChildren()) {
					collectModel(child, "", names);
				}
			}
		}
		return names;
	}

	private static void collectModel(BasicModel model, String path, TreeSet<String> names) {
		String name = path + model.getName();
		names.add(name);
		for (BasicModel child : model.getChildren()) {
			collectModel(child, name + "/", names);
		}
	}

	/**
	 * The viewer's drop listener on the tree's DropTarget; null if the tree has none.
	 */
	private static CertificateStoreViewerDropAdapter dropAdapter(Tree tree) {
		for (DropTargetListener listener : ((DropTarget) tree.getData(DND.DROP_TARGET_KEY)).getDropListeners()) {
			if (listener instanceof CertificateStoreViewerDropAdapter) {
				return (CertificateStoreViewerDropAdapter) listener;
			}
		}
		return null;
	}

	/** Runs the action the presenter's tool bar offers under that label, as a click on it does. */
	private static boolean runAction(BasicManagerPresenter presenter, String label) {
		// Only tool bars next to the tree are searched, by tooltip; false when no item has that
		// label, which tests use to show an action is not offered.
		for (Control control : presenter.getTreeViewer().getTree().getParent().getChildren()) {
			if (control instanceof ToolBar) {
				for (ToolItem item : ((ToolBar) control).getItems()) {
					if (label.equals(item.getToolTipText())) {
						item.notifyListeners(SWT.Selection, null);
						return true;
					}
				}
			}
		}
		return false;
	}

	private static void select(BasicManagerPresenter presenter, Object... models) {
		// The second argument true reveals the selection in the tree.
		presenter.getTreeViewer().setSelection(new StructuredSelection(models), true);
	}

	private static Object field(Object object, String name) throws Exception {
		// Walks up the superclasses, since getDeclaredField sees only fields declared in that one
		// class; a private field of a base page is found this way.
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	private static void set(Object object, String name, Object value) throws Exception {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(object, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Depth-first list of all descendants; for an ExpandBar each item's control and its
	 * descendants are added as well.
	 */
	private static List<Control> controls(Composite composite) {
		List<Control> found = new ArrayList<Control>();
		for (Control child : composite.getChildren()) {
			found.add(child);
			if (child instanceof Composite) {
				found.addAll(controls((Composite) child));
			}
			if (child instanceof ExpandBar) {
				for (ExpandItem item : ((ExpandBar) child).getItems()) {
					found.add(item.getControl());
					found.addAll(controls((Composite) item.getControl()));
				}
			}
		}
		return found;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try (InputStream stream = in) {
			// The stream is closed once it has been read.
			return stream.readAllBytes();
		}
	}

	/**
	 * Lowercase hex of the SHA-1 of the DER encoding, 40 characters; %02x keeps leading zeros,
	 * e.g. 0x0a gives 0a, and a negative byte such as -1 gives ff.
	 */
	private static String sha1(java.security.cert.Certificate certificate) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
