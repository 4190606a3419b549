package at.asit.cce.gui.presenter.tools;

import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * GUI-Presenter base class for displaying message and warning dialogs
 *
 */
public class QuestionPresenter extends BasicPresenter {

    /**
     * Interface every GUI-Framework-specific Implementation has to implement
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
    public QuestionPresenter(IDisplay display) {
        super(display);
    }

    @Override
    protected void bind() {
        // The display must implement QuestionPresenter.Display, or this cast fails. open() blocks
        // until the dialog closes, and the pressed button is not kept.
        MessageDialog messageDialog = ((Display) display).getMessageDialog();
        messageDialog.open();
    }

    @Override
    public void cleanUpGUI() {
        // nothing to do, everything's taken care of by the display
    }
}
