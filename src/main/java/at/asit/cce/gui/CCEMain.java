package at.asit.cce.gui;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.presenter.main.MainPresenter;
import at.asit.cce.gui.presenter.main.MainView;
import at.asit.cce.gui.utils.GUIUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.widgets.Shell;

/**
 * The main bootstrap class for CCE.
 * 
 */
public class CCEMain extends ApplicationWindow {
	/**
	 * Creates the main window and its contents for the given shell.
	 */
	public CCEMain(Shell parentShell) {
		super(parentShell);
		// The content is built explicitly on the given shell through the main presenter.
		createContents(parentShell);

	}

	/**
	 * Creates content for the shell.
	 * 
	 */
	protected void createContents(Shell shell) {
		MainPresenter mainPresenter = new MainPresenter(new MainView());

		// Set up the shell
		mainPresenter.go(shell);
	}

	/**
	 * Entry point of the application.
	 */
	public static void main(String[] args) {
		AppController appController = AppController.getInstance();
		// Parameters must be set before go() so that startup can use them.
		appController.setCommandLineParameters(args);
		try {
			appController.go();
		} catch (Throwable t) {
			StackTraceElement[] elements = t.getStackTrace();
			String message = ""; //$NON-NLS-1$
			// The dialog text lists one line per stack frame.
			for (StackTraceElement stackTraceElement : elements) {
				message += stackTraceElement.toString() + "\n"; //$NON-NLS-1$
			}
			GUIUtils.showErrorDialog("An unexpected CCE error occured. CCE will quit now.\n\nDetailed Error:\n" + message, t); //$NON-NLS-1$
			Logger logger = Logger.getLogger("MAIN"); //$NON-NLS-1$
			logger.error("Unexpected Error: ", t); //$NON-NLS-1$
			AppController.getInstance().cleanUp(true);
		}
	}
}
