package at.asit.cce.gui.presenter.tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

/**
 * GUI-View class for displaying message and warning dialogs
 */
public class QuestionView implements DialogPresenter.Display {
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
    protected Exception exception;
    /**
     * Type of dialog (e.g. error, warning)
     */
    protected int dialogType;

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
     */
    public QuestionView(String dialogTitle, String message, Exception exception,
            int dialogType) {
        this.dialogTitle = dialogTitle;
        this.message = message;
        this.exception = exception;
        this.dialogType = dialogType;
    }

    @Override
    public void init(Composite parent) {
        // The stack trace is appended to message itself after a blank line. Calling init again
        // appends it again.
        if (exception != null) {

            ByteArrayOutputStream bOs = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(bOs);
            exception.printStackTrace(writer);
            writer.flush();

            message += "\n\n";
            message += "Exception: "
                    + new String(bOs.toByteArray(), Charset.forName("UTF-8"));
        }

        // parent must not be null because the shell is taken from it. There is a single "Ok"
        // button, which is the default at index 0.
        messageDialog = new MessageDialog(parent.getShell(), dialogTitle, null,
                message, dialogType, new String[] { "Ok" }, MessageDialog.OK);

    }

    @Override
    public MessageDialog getMessageDialog() {
        return messageDialog;
    }
}
