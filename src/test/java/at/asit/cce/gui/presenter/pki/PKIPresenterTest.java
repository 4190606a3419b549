/*
 * Tests the PKI screen, which shows the PKI certificate store from the main configuration, and its
 * "Trust Anchors" group. Setup opens the main window on a fresh home, publishes ShowPKIGUICommand,
 * and keeps the tree, its toolbar and the group model in static fields. A TestCA provides a CA
 * certificate and a certificate it issues. The test adds the CA through a parse-then-add command
 * chain, removes it through the toolbar, and checks the revocation status of the issued
 * certificate after each step. Small helpers find tree items by model identity or by certificate
 * equality, and drive the toolbar by tooltip.
 */
package at.asit.cce.gui.presenter.pki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.asit.cce.TestCA;
import at.asit.cce.TestSupport;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commandhandler.jobs.CCERevocationStatus;
import at.asit.cce.gui.controller.commandhandler.jobs.RevocationCheck;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.controller.commands.gui.ShowPKIGUICommand;
import at.asit.cce.gui.controller.commands.manager.AddCertificatesCommand;
import at.asit.cce.gui.controller.commands.manager.ParseCertificateFilesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;

import iaik.x509.X509Certificate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PKI screen: the trust store shown as the PKI certificate store; adding and removing
 * a trust anchor there rebuilds the revocation check, which then judges a certificate the anchor
 * issued anew; the store can be exported.
 */
public class PKIPresenterTest {

	static File home;
	static PKIPresenter pkiScreen;
	static Tree tree;
	static ToolBar toolBar;
	static CertificateStoreModel anchors;
	static TestCA ca;

	@BeforeClass
	public static void showPKIScreen() throws Exception {
		home = TestSupport.freshHome();
		AppController app = AppController.getInstance();
		app.setUseSecurityDeviceRefresher(false);
		app.getMainPresenter().go(app.getCurrentShell());
		app.getCurrentShell().setSize(1200, 800);
		// as the main window's "PKI certificates" link does
		publish(new ShowPKIGUICommand());
		// The screen opens asynchronously, so the test waits up to 10 seconds before reading the
		// presenter.
		assertTrue(TestSupport.waitUntil(() -> app.getCurrentDetailsPresenter() instanceof PKIPresenter, 10000));
		pkiScreen = (PKIPresenter) app.getCurrentDetailsPresenter();
		tree = pkiScreen.certificateStorePresenter.getTreeViewer().getTree();
		// The first ToolBar under the tree's parent, which the toolItem and click helpers search
		// by tooltip.
		toolBar = TestSupport.controls(tree.getParent(), ToolBar.class).get(0);
		// The model lookup uses the store name from the main configuration, then the group named
		// "Trust Anchors" inside it.
		anchors = (CertificateStoreModel) app.getCertificateStoreModels(false)
				.getChildWithName(CCEConfig.CCEMAINCONFIG.getPKICertStoreName(), CertificateStoreModel.class)
				.getChildWithName("Trust Anchors", CertificateGroupModel.class);
		ca = new TestCA("PKI screen CA");
	}

	@AfterClass
	public static void stopServer() {
		ca.stop();
	}

	@Test
	public void addingAndRemovingATrustAnchorRebuildsTheRevocationCheck() throws Exception {
		// Both certificates are re-encoded into iaik certificates, the type that status takes and
		// that item compares with the tree models' certificates.
		X509Certificate caCertificate = new X509Certificate(ca.certificate.getEncoded());
		X509Certificate issued = new X509Certificate(ca.issue("Issued by the PKI screen CA").getEncoded());
		// Before the CA is added, the issued certificate is judged REVOCATION_INVALID.
		assertEquals(CCERevocationStatus.REVOCATION_INVALID, status(issued));

		RevocationCheck before = CCEConfig.CCEMAINCONFIG.getRevocationChecker();
		select(item(anchors));
		// With the group selected, both the export action and the _1 action are offered. Once a
		// single certificate is selected, _1 is not offered.
		assertNotNull(toolItem(Messages.CertifcateStoreActionProvider_4));
		assertNotNull(toolItem(Messages.CertifcateStoreActionProvider_1));
		// what the add action's file dialog hands on: the chosen file, parsed, then added to the group
		File file = TestSupport.write(new File(home, "ca.cer"), ca.certificate.getEncoded());
		// Both commands share one chain holding only the add command. The parse command reads the
		// file, and the add command, bound to the anchors group, adds the result.
		AddCertificatesCommand add = new AddCertificatesCommand();
		add.setManagerPresenter(pkiScreen.certificateStorePresenter);
		add.setRelevantObjects(new Vector<BasicModel>(Arrays.asList(anchors)));
		Vector<ICommand> chain = new Vector<ICommand>(Arrays.asList(add));
		add.setCommandChain(chain);
		ParseCertificateFilesCommand parse = new ParseCertificateFilesCommand();
		parse.setManagerPresenter(pkiScreen.certificateStorePresenter);
		parse.setCommandChain(chain);
		parse.setFilesToParse(new Vector<File>(Arrays.asList(file)));
		publish(parse);

		// Adding the anchor must replace the revocation checker instance, not reuse the old one.
		assertNotSame(before, CCEConfig.CCEMAINCONFIG.getRevocationChecker());
		assertTrue(ca.isTrustedIn(home));
		TreeItem anchor = item(caCertificate);
		assertNotNull(anchor);
		// The added anchor is shown with the "user_green" icon.
		assertEquals(ImageProvider.getInstance().getImage("user_green"), anchor.getImage());
		assertEquals(CCERevocationStatus.REVOCATION_VALID, status(issued));

		// the export wizard opens on the group's certificates (else an error dialog tells of none)
		List<String> dialog = new ArrayList<String>();
		// Any shell holding a Dialog is recorded by class name and button labels, then closed. The
		// first entry shows which dialog opened.
		TestSupport.answer(shell -> shell.getData() instanceof Dialog, shell -> {
			dialog.add(shell.getData().getClass().getSimpleName());
			for (Button button : TestSupport.controls(shell, Button.class)) {
				dialog.add(button.getText());
			}
			shell.close();
		});
		select(item(anchors));
		click(Messages.CertifcateStoreActionProvider_4);
		assertEquals(WizardDialog.class.getSimpleName(), dialog.get(0));
		assertTrue(dialog.toString(), dialog.contains("PKCS7"));

		// The checker is read again, so the removal is compared against the instance built by the
		// add.
		before = CCEConfig.CCEMAINCONFIG.getRevocationChecker();
		select(item(caCertificate));
		assertNull(toolItem(Messages.CertifcateStoreActionProvider_1));
		click(Messages.CertifcateStoreActionProvider_0);
		assertNotSame(before, CCEConfig.CCEMAINCONFIG.getRevocationChecker());
		assertFalse(ca.isTrustedIn(home));
		assertNull(item(caCertificate));
		// After removal the CA is no longer trusted on disk, its tree item is gone, and the issued
		// certificate reverts to REVOCATION_INVALID.
		assertEquals(CCERevocationStatus.REVOCATION_INVALID, status(issued));
	}

	static void publish(ICommand command) {
		CommandEvent event = new CommandEvent();
		event.command = command;
		EventBus.publishEvent(event);
	}

	/** The status the current revocation check gives, checked as the CLI pre-check does. */
	static int status(X509Certificate certificate) {
		// validate runs first, and the status is then read from the revocation information it
		// leaves for this certificate.
		RevocationCheck check = CCEConfig.CCEMAINCONFIG.getRevocationChecker();
		check.validate(certificate);
		return check.getRevocationInformation(certificate).getRevocationStatus();
	}

	static TreeItem item(Object model) {
		// A group matches by identity, and a certificate matches a CertificateModel whose
		// certificate equals it. Returns null when nothing matches.
		return TestSupport.item(tree, data -> data == model || data instanceof CertificateModel
				&& model.equals(((CertificateModel) data).getX509Certificate()));
	}

	static void select(TreeItem item) {
		TestSupport.select(item);
	}

	static ToolItem toolItem(String toolTip) {
		return TestSupport.toolItem(toolBar, toolTip);
	}

	static void click(String toolTip) {
		TestSupport.click(toolBar, toolTip);
	}
}
