/*
 * Runs CCECommand.main with --GUI on the test thread and watches for the main window with a
 * display timer. The timer runs again every 200 ms until the shell is visible and a details
 * presenter exists, then keeps the title and presenter, queues the answer to the error dialog and
 * disposes the window. Exit is trapped so the System.exit status arrives as ExitTrapped, and the
 * trap is released after each test.
 */
package at.asit.cce.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import at.asit.cce.TestSupport;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.installation.CCEInstaller;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.encryptdecrypt.EncryptDecryptPresenter;

/**
 * CCECommand --gui hands over to CCEMain, which opens the main window; closing it ends the program
 * through DeleteJob's System.exit, trapped here.
 */
public class CCECommandGuiTest {

	@After
	public void release() {
		TestSupport.releaseExit();
	}

	@Test
	public void guiOpensTheMainWindow() throws Exception {
		TestSupport.freshHome();
		// An array because the anonymous Runnable can only capture final locals; its two slots
		// carry title and presenter out of the timer.
		final Object[] shown = new Object[2];
		// Queued before main is called, since main only comes back by the trapped exit.
		Display.getDefault().timerExec(500, new Runnable() {
			public void run() {
				AppController appController = AppController.getInstance();
				Shell main = appController.getCurrentShell();
				if (!main.isVisible() || appController.getCurrentDetailsPresenter() == null) {
					Display.getDefault().timerExec(200, this);
					return;
				}
				shown[0] = main.getText();
				shown[1] = appController.getCurrentDetailsPresenter();
				// CCEMain reports the trapped exit in its error dialog, then ends again
				TestSupport.answer(Messages.GUIUtils_0, "Ok", null);
				main.dispose();
			}
		});
		TestSupport.trapExit();
		try {
			CCECommand.main(new String[] { "--GUI" });
			fail("the program ends through DeleteJob's System.exit");
		} catch (TestSupport.ExitTrapped e) {
			// Status 0: closing the main window is a normal end.
			assertEquals(0, e.status);
		}
		assertEquals("A-SIT CCE " + CCEInstaller.VERSION_STRING, shown[0]);
		assertTrue(String.valueOf(shown[1]), shown[1] instanceof EncryptDecryptPresenter);
	}
}
