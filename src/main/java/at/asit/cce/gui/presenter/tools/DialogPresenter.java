package at.asit.cce.gui.presenter.tools;

import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;

/**
 * GUI-Presenter base class for displaying message and warning dialogs
 *
 *
 */
public class DialogPresenter extends BasicPresenter {
    /**
     * Result from the messageDialog (regarded by the basic-classes overwriting
     * this one)
     */
    protected int result;

    /**
     * Interface every GUI-Framework-specific Implementation has to implement
     *
     * @see DialogView
     */
    public interface Display extends IDisplay {
        /**
         * Retrieve the MessageDialog to be displayed by this presenter
         *
         * @return MessageDialog
         */
        public MessageDialog getMessageDialog();
    }

    /**
     * The constructor
     *
     * @param display
     *            This class' initialized display
     */
    public DialogPresenter(IDisplay display) {
        super(display);
    }

    @Override
    protected void bind() {
        // The display must implement DialogPresenter.Display, or this cast fails. open() blocks
        // until the dialog closes and returns the index of the button that was pressed.
        MessageDialog messageDialog = ((Display) display).getMessageDialog();
        result = messageDialog.open();
    }

    @Override
    public void cleanUpGUI() {
        // nothing to do, everything's taken care of by the display
    }

    /**
     * Get the result of the dialog (is set after the one question has been
     * displayed)
     *
     * @return boolean Answer
     */
    public boolean getAnswer() {
        // Window.OK is 0, so only the first button counts as yes. Any other button, or closing the
        // dialog, gives false. Before bind() runs, result is still 0, so this returns true.
        if (result == Window.OK)
            return true;
        else
            return false;
    }

}
