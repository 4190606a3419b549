package at.asit.cce.gui.presenter.tools;

import at.asit.cce.gui.controller.AppController;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

/**
 * GUI-View class for displaying message and warning dialogs
 *
 */
public class DialogView implements DialogPresenter.Display {
    /**
     * Message dialog to be displayed by this view
     */
    protected MessageDialog messageDialog;
    /**
     * Dialog title
     */
    protected String dialogTitle;
    /**
     * Dialog text
     */

    protected String message;
    /**
     * Exception to be added to the dialog text
     */
    protected Throwable exception;
    /**
     * Type of dialog (e.g. error, warning)
     */
    protected int dialogType;
    /**
     * Labels to be used as button texts
     */
    protected String[] buttonLabels;

    /**
     * The constructor
     *
     * @param dialogTitle
     *            Dialog's title
     * @param message
     *            Dialog's Text
     * @param exception
     *            Exception to be added to the dialog's text ( can be null)
     * @param dialogType
     *            Type of the Dialog
     * @param buttonLabels
     *            Labels for the buttons in the Dialog
     *
     */
    public DialogView(String dialogTitle, String message, Throwable exception,
            int dialogType, String[] buttonLabels) {
        // Nothing is built here. The dialog is created in init, so getMessageDialog() returns null
        // until init has run.
        this.dialogTitle = dialogTitle;
        this.message = message;
        this.exception = exception;
        this.dialogType = dialogType;
        this.buttonLabels = buttonLabels;
    }

    @Override
    public void init(Composite parent) {
        // we need some shell to display the dialog. the parent might be null
        // because, for example, this dialog is shown during the initialization
        // of the global gui controller and no shell has been set. so, we get
        // a shell from the global controller
        if (parent == null)
            parent = AppController.getInstance().getCurrentShell();

        // The stack trace is appended to message itself after a blank line. Calling init again
        // appends it again.
        if (exception != null) {
            ByteArrayOutputStream bOs = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bOs);
            exception.printStackTrace(writer);
            writer.flush();
            message += "\n\n";
            message += "Exception: " + new String(bOs.toByteArray());
        }

        // The default button index is MessageDialog.OK, which is 0, so the first entry of
        // buttonLabels is the default button.
        messageDialog = new MessageDialog(parent == null ? null : parent
                .getShell(), dialogTitle, null, message, dialogType,
                buttonLabels, MessageDialog.OK);
    }

    @Override
    public MessageDialog getMessageDialog() {
        return messageDialog;
    }
}
