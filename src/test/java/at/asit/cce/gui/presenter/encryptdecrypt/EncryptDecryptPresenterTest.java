/*
 * Checks that files passed to the Encrypt/Decrypt screen's selectOperation open the wizard that
 * fits them. A timer callback waits for that screen, queues an answer for the decrypt wizard, and
 * hands it one container. Inside that answer it queues an answer for the encrypt wizard and hands
 * the screen the container plus a plain file. The callbacks record what they see in seen. They
 * cancel both wizards and close the current shell, and the test then compares seen against the
 * expected list.
 */
package at.asit.cce.gui.presenter.encryptdecrypt;

import static at.asit.cce.gui.presenter.wizards.encrypt.ContainerFixture.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.junit.BeforeClass;
import org.junit.Test;

import at.asit.cce.TestSupport;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.wizards.encrypt.EditDecryptWizard;
import at.asit.cce.gui.presenter.wizards.encrypt.EncryptWizard;
import at.asit.cce.gui.presenter.wizards.encrypt.contentpages.ContainerContentPresenterPage;
import at.asit.cce.gui.presenter.wizards.encrypt.keys.KeysPagePresenter;

/**
 * The Encrypt/Decrypt screen of the main window: files dropped on it open the wizard that fits
 * them.
 */
public class EncryptDecryptPresenterTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Runs once for the class, before the test builds its files under home.
		start();
	}

	@Test
	public void droppedFilesOpenTheFittingWizard() throws Exception {
		final File container = container(new File(home, "drop/box.cce"), recipients(rsaCertificate), "/box/a.txt",
				bytes("a"));
		final File plain = TestSupport.write(new File(home, "drop/plain.txt"), bytes("plain"));
		// Filled only inside the dialog callbacks, in the order the callbacks run; the assertion
		// compares this order.
		final List<Object> seen = new ArrayList<Object>();
		final AppController appController = AppController.getInstance();
		// the main window shows this screen at startup; files dropped on it go to selectOperation
		appController.getCurrentDisplay().timerExec(100, new Runnable() {
			// Timer callbacks run on the display thread, so they fire only while runCommandLine is
			// running the event loop below.
			public void run() {
				// The screen may not exist yet when the first timer fires, so the callback
				// schedules itself again every 100 ms until it does.
				if (appController.getCurrentDetailsPresenter() == null) {
					appController.getCurrentDisplay().timerExec(100, this);
					return;
				}
				EncryptDecryptPresenter screen = (EncryptDecryptPresenter) appController.getCurrentDetailsPresenter();
				TestSupport.answer(Messages.DecryptWizard_0, shell -> {
					IWizardPage page = dialog(shell).getCurrentPage();
					seen.add(page.getWizard().getClass());
					// A single container opens the edit/decrypt wizard on its keys page.
					seen.add(page instanceof KeysPagePresenter);
					TestSupport.answer(Messages.EncryptWizard_3, encryptShell -> {
						IWizardPage encryptPage = dialog(encryptShell).getCurrentPage();
						seen.add(encryptPage.getWizard().getClass());
						List<String> names = new ArrayList<String>();
						for (BasicModel file : ((ContainerContentPresenterPage) encryptPage).getContainerContentPresenter()
								.getRootModel().getChildrenWithParentInstance(FileModel.class, true)) {
							names.add(file.getName());
						}
						// Sorting with the natural order makes the names list independent of the
						// order of the model's children.
						names.sort(null);
						seen.add(names);
						TestSupport.press(encryptShell, "Cancel");
						// Closing the current shell ends the main window once both wizards have
						// been handled.
						appController.getCurrentShell().close();
					});
					// a container and a plain file: encrypted together
					screen.selectOperation(new String[] { container.getAbsolutePath(), plain.getAbsolutePath() });
					TestSupport.press(shell, "Cancel");
				});
				// The answer is queued before this call because the call is what opens the decrypt
				// wizard.
				screen.selectOperation(new String[] { container.getAbsolutePath() });
			}
		});
		// no arguments: the main window
		runCommandLine();

		assertEquals(Arrays.asList(EditDecryptWizard.class, true, EncryptWizard.class,
				Arrays.asList("box.cce", "plain.txt")), seen);
	}
}
