/*
 * Runs the whole application on a fresh home through AppController.go and inspects the main window
 * from within its own event loop. A timer callback queued before go polls until the shell is
 * visible and a details presenter is set. It then records the presenter, gathers the texts, checks
 * the menu links and disposes the shell. That ends the program with an exit caught as ExitTrapped,
 * and only then are the recorded values and the files under .CCE2 asserted.
 */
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

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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

	/**
	 * Runs even after a failed test, so the exit trap set in the test does not outlive it.
	 */
	@After
	public void release() {
		TestSupport.releaseExit();
	}

	@Test
	public void startsOnFreshHomeWithEncryptDecryptScreen() throws Exception {
		File home = TestSupport.freshHome();
		final List<String> texts = new ArrayList<String>();
		// A one-element array lets the anonymous Runnable hand back a value, since captured locals
		// must be effectively final.
		final Object[] shown = new Object[1];
		final List<String> menuFaults = new ArrayList<String>();
		AppController appController = AppController.getInstance();
		appController.setCommandLineParameters(new String[0]);
		// Queued before go, which runs the event loop and does not return normally.
		Display.getDefault().timerExec(500, new Runnable() {
			public void run() {
				Shell main = appController.getCurrentShell();
				if (!main.isVisible() || appController.getCurrentDetailsPresenter() == null) {
					// Not ready yet: the same Runnable retries after 200 ms.
					Display.getDefault().timerExec(200, this);
					return;
				}
				shown[0] = appController.getCurrentDetailsPresenter();
				collect(main, texts);
				expandAndCheckLinks(main, menuFaults);
				main.dispose();
			}
		});
		// Set before go so the exit caused by closing the window arrives here as ExitTrapped.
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
			// Eclipse NLS shows this marker in place of a message key that has no text.
			assertFalse(text, text.contains("NLS missing message"));
		}
		// Compared with an empty list so a failure prints every fault found in the callback.
		assertEquals(new ArrayList<String>(), menuFaults);
		File base = new File(home, ".CCE2");
		assertEquals(base, CCEConfig.CCEMAINCONFIG.getBaseDirectory());
		assertTrue(new File(base, "config.xml").isFile());
		assertTrue(new File(base, "at.asit.securitymanager.view.ccecertificatemanager.xml").isFile());
		assertTrue(new File(base, "at.asit.securitymanager.view.ccesecuritydevicemanager.xml").isFile());
	}

	/**
	 * Expands each menu section as a click on its header does (the Expand event, then the item
	 * expands); then all seven links must be shown unwrapped inside the menu bar, none overlapping another.
	 */
	private static void expandAndCheckLinks(Shell main, List<String> faults) {
		ExpandBar bar = TestSupport.controls(main, ExpandBar.class).get(0);
		List<Link> links = new ArrayList<Link>();
		for (ExpandItem item : bar.getItems()) {
			if (!item.getExpanded()) {
				Event event = new Event();
				event.item = item;
				// The Expand event goes out first, as a header click sends it; setExpanded alone
				// sends no event, so the bar's listeners would not run.
				bar.notifyListeners(SWT.Expand, event);
				item.setExpanded(true);
			}
			links.addAll(TestSupport.controls((Composite) item.getControl(), Link.class));
		}
		// The condition never holds, so this only lets 500 ms pass for the new layout.
		TestSupport.waitUntil(() -> false, 500);
		// Bar and links are mapped into display coordinates, so rectangles with different parents
		// can be compared.
		Rectangle inBar = main.getDisplay().map(bar.getParent(), null, bar.getBounds());
		List<Rectangle> placed = new ArrayList<Rectangle>();
		for (Link link : links) {
			Rectangle bounds = main.getDisplay().map(link.getParent(), null, link.getBounds());
			Point whole = link.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			// Both corners must lie in the bar: a link at x 10 with width 80 needs x 89 inside it.
			if (!link.isVisible() || bounds.width < whole.x || !inBar.contains(bounds.x, bounds.y)
					|| !inBar.contains(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1)) {
				faults.add(link.getText() + " not whole in the bar: " + bounds + " " + whole + " " + inBar);
			}
			for (Rectangle other : placed) {
				if (other.intersects(bounds)) {
					faults.add(link.getText() + " overlaps another link: " + bounds + " " + other);
				}
			}
			placed.add(bounds);
		}
		if (links.size() != 7) {
			faults.add(links.size() + " links");
		}
	}

	/**
	 * ExpandBar is tested before Composite, which it extends, so section headers count as texts
	 * before their contents are walked.
	 */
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
