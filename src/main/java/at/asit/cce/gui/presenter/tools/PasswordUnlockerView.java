package at.asit.cce.gui.presenter.tools;

import at.asit.cce.common.JfacePassPhraseDialog;

import org.eclipse.swt.widgets.Composite;

/**
 * GUI-View class for reading the password
 *
 */
public class PasswordUnlockerView implements PasswordUnlockerPresenter.Display {
    /**
     * Unlock-Dialog's title
     */
    protected String unlockTitle;
    /**
     * Unlock-Dialog's message
     */
    protected String unlockMessage;
    /**
     * To be displayed when dialog is repeatedly called in short time
     */
    protected String repeatUnlockMessage;
    /**
     * Unlock-Dialog
     */
    protected JfacePassPhraseDialog dialog;

    /**
     * The constructor
     *
     * @param unlockTitle
     * @param unlockMessage
     * @param repeatUnlockMessage
     */
    public PasswordUnlockerView(String unlockTitle, String unlockMessage,
            String repeatUnlockMessage) {
        // repeatUnlockMessage is the question the presenter shows when unlock is called again
        // within 5 s.
        this.unlockTitle = unlockTitle;
        this.unlockMessage = unlockMessage;
        this.repeatUnlockMessage = repeatUnlockMessage;
    }

    @Override
    public void init(Composite parent) {
        // Each init builds a new dialog, and the dialog is null before the first init.
        dialog = new JfacePassPhraseDialog(unlockTitle, unlockMessage);
    }

    @Override
    public JfacePassPhraseDialog getPassPhraseDialog() {
        return dialog;
    }

    @Override
    public String getRepeatedUnlockMessage() {
        return this.repeatUnlockMessage;
    }
}
