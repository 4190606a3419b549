package at.asit.cce.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.asit.cce.TestSupport;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.encryptdecrypt.EncryptDecryptPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * The GUI starts on a fresh home: main window with navigation and the Encrypt/Decrypt screen,
 * real texts, the configuration written to ~/.CCE2; closing the window ends the program.
 */
public class CCEMainStartTest {

	@After
	public void release() {
		TestSupport.releaseExit();
	}

	@Test
	public void startsOnFreshHomeWithEncryptDecryptScreen() throws Exception {
		File home = TestSupport.freshHome();
		final List<String> texts = new ArrayList<String>();
		final Object[] shown = new Object[1];
		AppController appController = AppController.getInstance();
		appController.setCommandLineParameters(new String[0]);
		Display.getDefault().timerExec(500, new Runnable() {
			public void run() {
				Shell main = appController.getCurrentShell();
				if (!main.isVisible() || appController.getCurrentDetailsPresenter() == null) {
					Display.getDefault().timerExec(200, this);
					return;
				}
				shown[0] = appController.getCurrentDetailsPresenter();
				collect(main, texts);
				main.dispose();
			}
		});
		TestSupport.trapExit();
		try {
			appController.go();
			fail("the program ends through DeleteJob's System.exit");
		} catch (TestSupport.ExitTrapped e) {
			assertEquals(0, e.status);
		}
		assertTrue(shown[0] + " " + texts, shown[0] instanceof EncryptDecryptPresenter);
		assertTrue(texts.toString(), texts.contains(Messages.EncryptDecryptView_0));
		assertTrue(texts.toString(), texts.contains(Messages.MainView_1));
		assertTrue(texts.toString(), texts.contains(Messages.MainView_0));
		for (String text : texts) {
			assertFalse(text, text.contains("NLS missing message"));
		}
		File base = new File(home, ".CCE2");
		assertEquals(base, CCEConfig.CCEMAINCONFIG.getBaseDirectory());
		assertTrue(new File(base, "config.xml").isFile());
		assertTrue(new File(base, "at.asit.securitymanager.view.ccecertificatemanager.xml").isFile());
		assertTrue(new File(base, "at.asit.securitymanager.view.ccesecuritydevicemanager.xml").isFile());
	}

	private static void collect(Composite composite, List<String> texts) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Label) {
				texts.add(((Label) control).getText());
			} else if (control instanceof ExpandBar) {
				for (ExpandItem item : ((ExpandBar) control).getItems()) {
					texts.add(item.getText());
					collect((Composite) item.getControl(), texts);
				}
			} else if (control instanceof Link) {
				texts.add(((Link) control).getText());
			} else if (control instanceof Composite) {
				collect((Composite) control, texts);
			}
		}
	}
}
