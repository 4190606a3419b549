/*
 * Reads a security-device PIN from the command line instead of a dialog. unlock() first returns a
 * PIN set through setPredefinedPin, once. Otherwise it prints a bold prompt, with the device label
 * in brackets when one is set, and reads the input. It reads from Console.readPassword when a
 * console exists and from a shared stdin Scanner when none does. After setSuccessfulyUnlocked,
 * every later unlock returns the stored password without prompting. getPINGUI wraps this object in
 * a SimplePINProvider.
 */
package at.asit.cce.gui.presenter.tools;

import at.asit.cce.api.securitydevice.ISecurityDeviceUnlocker;
import at.asit.cce.api.securitydevice.pinprovider.SimplePINProvider;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.gv.egiz.smcc.pin.gui.PINGUI;

import java.io.Console;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Scanner;

import org.fusesource.jansi.AnsiConsole;

/**
 * A default PIN provider which asks the user for a password in the command line
 * instead of showing a simple SWT dialog.
 *
 */
public class CmdPromptPasswordUnlockerPresenter extends BasicPresenter
        implements ISecurityDeviceUnlocker {
        
    protected boolean firstRun = true;
    protected String securityDeviceLabel = "";
    protected int numRuns = 0;
    protected boolean unlocked = false;
    protected String password = "";
    protected String predefinedPIN = null;
    /**
     * Static and created lazily, so every instance reads through one Scanner; a fresh Scanner per
     * call could drop input that an earlier one had already buffered.
     */
    private static Scanner stdinScanner = null;

    /**
     * Constructor
     * @param display
     */
    public CmdPromptPasswordUnlockerPresenter(IDisplay display) {
        super(display);
    }

    /**
     * Set pin
     * @param pin 
     */
    public void setPredefinedPin(String pin) {
        this.predefinedPIN = pin;
    }

    @Override
    public void cleanUpGUI() {}
        
    @Override
    public char[] unlock() {
        AnsiConsole.out.flush();
        
        PrintStream out = new PrintStream(AnsiConsole.out, true);

        // When os.name contains "win" the prompt is encoded as cp850, otherwise as UTF-8; if the
        // encoding is unsupported, out stays the default-encoded stream built just above.
        if(System.getProperty("os.name").toLowerCase().contains("win")) {
            try {
                out = new PrintStream(AnsiConsole.out, true, "cp850");
            } catch (UnsupportedEncodingException e) {
            }
        } else {
            try {
                out = new PrintStream(AnsiConsole.out, true, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }            
        }
        
        
        String pin = "";
        
        if(!this.unlocked) {
            // The predefined PIN is used only once: it is stored as password and cleared, so a
            // second call before unlocking prompts the user.
            if(this.predefinedPIN != null) {
                this.password = this.predefinedPIN;
                this.predefinedPIN = null;
                return password.toCharArray();
            }
            
            // prompt in bold, then reset the style
            if(securityDeviceLabel.length() > 0) {
                out.print("\u001b[1m\n" + Messages.JfacePassPhraseDialog_1 + " ["+this.securityDeviceLabel+"]: " + "\u001b[0m");
            } else {            
                out.print("\u001b[1m\n" + Messages.JfacePassPhraseDialog_1 + ": " + "\u001b[0m");
            }
            out.flush();
            
            Console console = System.console();
    
            if (console != null) {
                char[] entered = console.readPassword();
                // The end of input cancels, as null does for every unlocker.
                if (entered == null) {
                    return null;
                }
                pin = new String(entered);
                this.password = pin;
            } else {
                if (stdinScanner == null) {
                    stdinScanner = new Scanner(System.in);
                }
                // End of input on stdin returns null, the same cancel signal as the console
                // branch.
                if (!stdinScanner.hasNextLine()) {
                    return null;
                }
                pin = stdinScanner.nextLine();
                this.password = pin;
            }
            AnsiConsole.out.print("\n");
            
            return pin.toCharArray();
        } else {
            // Replays the last entered or predefined password; if none was ever stored, password
            // is "" and an empty array is returned.
            return password.toCharArray();
        }
    }

    /**
     * get PIN
     * 
     * @return PINGUI
     */
    @Override
    public PINGUI getPINGUI() {
        return new SimplePINProvider(this);
    }

    @Override
    protected void bind() {
        // Nothing to do
    }

    /**
     * @return the unlocked state
     */
    public boolean isSuccessfulyUnlocked() {
        return this.unlocked;
    }

    /**
     * set unlocked
     */
    public void setSuccessfulyUnlocked() {
        // Switches unlock() into replay mode for the stored password.
        this.unlocked = true;
    }

    /**
     * @param securityDeviceLabel the securityDeviceLabel to set
     */
    public void setSecurityDeviceLabel(String securityDeviceLabel) {
        this.securityDeviceLabel = securityDeviceLabel;
    }

    /**
     * @return the securityDeviceLabel
     */
    public String getSecurityDeviceLabel() {
        return securityDeviceLabel;
    }

}
