/*
 * Shows modal error, info and question dialogs, file open and save dialogs, and a directory
 * chooser. Each is parented to the application's current shell.
 */
package at.asit.cce.gui.utils;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.tools.DialogPresenter;
import at.asit.cce.gui.presenter.tools.DialogView;
import at.asit.cce.gui.presenter.tools.OpenResourcesPresenter;
import at.asit.cce.gui.presenter.tools.OpenResourcesView;

import java.io.File;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility class which provides several static methods for use in different
 * contexts of dialogs.
 *
 */
public class GUIUtils {

	/**
	 * syncExec runs the dialog on the display thread and blocks the caller until it returns, so
	 * this can be called from worker threads. The values are copied into final locals so the
	 * anonymous Runnable can capture them.
	 */
	public static void showErrorDialog(String message, Throwable exception) {
		final String dialogTitle = Messages.GUIUtils_0;
		final int dialogType = MessageDialog.ERROR;
		final String[] buttonLabels = new String[] { "Ok" };
		final String dialogMessage = message;
		final Throwable dialogException = exception;		
		
		AppController.getInstance().getCurrentDisplay().syncExec(new Runnable() {
	    	public void run() {
	    		DialogPresenter dialogPresenter = new DialogPresenter(new DialogView(dialogTitle, dialogMessage, dialogException, dialogType, buttonLabels));
	    		try {
	    			dialogPresenter.go(AppController.getInstance().getCurrentShell());
	    		} catch (Throwable t) {
	    			// If the dialog cannot be shown on the current shell, it is retried on a new
	    			// top-level shell so the error still reaches the user.
	    			dialogPresenter.go(new Shell());
	    		}
	        }
	    });		
	}

	public static void showInfoDialog(String message) {
		String dialogTitle = Messages.GUIUtils_1;
		int dialogType = MessageDialog.INFORMATION;
		String[] buttonLabels = new String[] { "Ok" };

		// Unlike showErrorDialog, there is no syncExec here, so the dialog is opened on the
		// calling thread.
		DialogPresenter dialogPresenter = new DialogPresenter(new DialogView(
				dialogTitle, message, null, dialogType, buttonLabels));
		dialogPresenter.go(AppController.getInstance().getCurrentShell());
	}

	public static boolean showSimpleQuestionDialog(String message) {
		String dialogTitle = Messages.GUIUtils_2;
		int dialogType = MessageDialog.QUESTION;
		String[] buttonLabels = new String[] { Messages.GUIUtils_3, Messages.GUIUtils_4 };

		DialogPresenter dialogPresenter = new DialogPresenter(new DialogView(
				dialogTitle, message, null, dialogType, buttonLabels));
		dialogPresenter.go(AppController.getInstance().getCurrentShell());

		// Returns the presenter's answer for the two labelled buttons, after the dialog has
		// closed.
		return dialogPresenter.getAnswer();
	}

	/**
	 * Shows a save dialog and asks before replacing an existing file.
	 *
	 * @param filterExtensions
	 * @param filterNames
	 * @param initialName
	 * @param initialPath
	 * @return the chosen file object or null when no file was chosen or
	 *         replacing was declined
	 */
	public static File saveFile(String[] filterExtensions, String[] filterNames,
			String initialName, String initialPath) {
		OpenResourcesPresenter openResourcesPresenter = new OpenResourcesPresenter(
				new OpenResourcesView(filterExtensions, filterNames,
						initialName, initialPath, SWT.SAVE));
		openResourcesPresenter.go(AppController.getInstance().getCurrentShell());

		Vector<File> selectedFiles = openResourcesPresenter.getSelectedFiles();
		File selectedFile = null;
		if (selectedFiles.size() > 0) {
			// Only the first selected file is used, even if the dialog returns several.
			selectedFile = selectedFiles.elementAt(0);
			// Replacing an existing file needs confirmation. Declining returns null, the same
			// result as cancelling.
			if (selectedFile.exists()) {
				boolean replace = GUIUtils
						.showSimpleQuestionDialog(Messages.GUIUtils_5
								+ selectedFile.getName()
								+ Messages.GUIUtils_6);
				if (!replace) {
					selectedFile = null;
				}
			}
		}
		return selectedFile;
	}

	/**
	 * Provides file opening behaviour, encapsulated from the using class.
	 *
	 * @param filterExtensions
	 * @param filterNames
	 * @param initialName
	 * @param initialPath
	 * @param multi
	 * @return the files selected in the dialog
	 */
	public static Vector<File> openFiles(String[] filterExtensions, String[] filterNames,
			String initialName, String initialPath, boolean multi) {
		// multi switches the dialog between SWT.SINGLE and SWT.MULTI selection.
		int mode = SWT.SINGLE;
		if (multi) {
			mode = SWT.MULTI;
		}
		OpenResourcesPresenter openResourcesPresenter = new OpenResourcesPresenter(
				new OpenResourcesView(filterExtensions, filterNames,
						initialName, initialPath, mode));
		openResourcesPresenter.go(AppController.getInstance().getCurrentShell());
		return openResourcesPresenter.getSelectedFiles();
	}

	public static File getLocation(String message, File currentDir, Shell shell) {
		DirectoryDialog dialog = null;
		// The dialog is parented to the current application shell.
		dialog = new DirectoryDialog(AppController.getInstance()
				.getCurrentShell());

		// The start directory is set only when one is given; otherwise the platform default is
		// used.
		if (currentDir != null)
			dialog.setFilterPath(currentDir.getAbsolutePath());
		dialog.setText(message);
		String dirName = dialog.open();
		// DirectoryDialog.open returns null when the user cancels, and that null is passed on to
		// the caller.
		if (dirName == null) {
			return null;
		} else {
			return new File(dirName);
		}
	}
}
