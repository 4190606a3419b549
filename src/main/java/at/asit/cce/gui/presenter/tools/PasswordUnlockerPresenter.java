package at.asit.cce.gui.presenter.tools;

import at.asit.cce.api.securitydevice.ISecurityDeviceUnlocker;
import at.asit.cce.api.securitydevice.pinprovider.SimplePINProvider;
import at.asit.cce.common.JfacePassPhraseDialog;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.utils.GUIUtils;
import at.gv.egiz.smcc.pin.gui.PINGUI;

import java.util.Date;

/**
 * Prompts for a passphrase in a JFace dialog. The answer is reused until the configured PIN
 * time-to-live runs out.
 */
public class PasswordUnlockerPresenter extends BasicPresenter implements ISecurityDeviceUnlocker {
    protected JfacePassPhraseDialog passPhraseDialog;
    protected boolean firstRun;
    protected boolean unlocked;
    protected char[] pw;
    protected long timeLastRun;

    /**
     * Interface every GUI-Framework-specific Implementation has to implement
     *
     * @see PasswordUnlockerView
     */
    public interface Display extends IDisplay {

        /**
         * Retrieve the PassPhraseDialog to be displayed by this presenter
         *
         * @return PassPhraseDialog
         */
        public JfacePassPhraseDialog getPassPhraseDialog();

        /**
         *
         * @return message to display if unlocking is repeatedly called in a
         *         short time (due to cached PIN)
         */
        public String getRepeatedUnlockMessage();

    }

    /**
     * Constructor
     *
     * @param display
     *            This class' initialized display
     */
    public PasswordUnlockerPresenter(IDisplay display) {
        super(display);

        firstRun = true;
        timeLastRun = 0;
    }

    /**
     * Get the title of the password dialog
     *
     * @return String title
     */
    public String getTitle() {
        // passPhraseDialog is only set by bind(), so this and getMessage() need bind() to have
        // run.
        return passPhraseDialog.getTitle();
    }

    /**
     * @return String message
     */

    public String getMessage() {
        return passPhraseDialog.getMessage();
    }

    @Override
    protected void bind() {
        passPhraseDialog = ((Display) display).getPassPhraseDialog();
    }

    @Override
    public void cleanUpGUI() {
        // nothing to do, everything's taken care of by the display
    }

    @Override
    public char[] unlock() {
        // getPinTTL() is compared in seconds after integer division of the elapsed milliseconds.
        // For example, with a TTL of 300, 300.9 s elapsed gives 300, which is not greater than
        // 300, so the cached PIN is still used.
        if (firstRun || (new Date().getTime() - timeLastRun) / 1000 > CCEConfig.CCEMAINCONFIG
                .getPinTTL()) {
            this.pw = passPhraseDialog.promptPassphrase();
            // The timestamp is taken after the dialog returns, so time spent typing does not count
            // against the TTL.
            timeLastRun = new Date().getTime();
            firstRun = false;
            return this.pw;
        } else {
            // we assume that the call to unlock took only relative short time
            // so we run proof against calling unlock several times with
            // cached pin
            if (new Date().getTime() - timeLastRun > 5000) {
                timeLastRun = new Date().getTime();
                return this.pw;
            } else {
                if (GUIUtils.showSimpleQuestionDialog(((Display) display)
                        .getRepeatedUnlockMessage())) {
                    // With firstRun set, the recursive call always takes the prompt branch, so it
                    // ends after one level. Answering no returns null.
                    firstRun = true;
                    unlocked = false;
                    return unlock();
                } else {
                    return null;
                }
            }
        }

    }

    /**
     * get pin
     *
     * @return char[]
     */
    public char[] getPassPhrase() {
        // This always prompts. It leaves the cached pw and timeLastRun unchanged.
        return passPhraseDialog.promptPassphrase();
    }

    @Override
    public PINGUI getPINGUI() {
        return new SimplePINProvider(this);
    }
}
