package at.asit.cce.api.securitydevice;

import at.asit.cce.api.securitydevice.pinprovider.SimplePINProvider;
import at.gv.egiz.smcc.pin.gui.PINGUI;

/**
 * This class implements a simple PIN provider
 */
public class SimplePWUnlocker implements ISecurityDeviceUnlocker {

    protected char[] pw;
    
    /**
     * Default constructor
     * @param pw 
     */
    public SimplePWUnlocker(char[] pw) {
        // Stores the caller's array itself, not a copy.
        this.pw = pw;
    }
    
    /* (non-Javadoc)
     * @see at.asit.cce.api.securitydevice.ISecurityDeviceUnlocker#unlock()
     */
    @Override
    public char[] unlock() {
        // Returns the stored array itself, so a caller that clears it also clears the password for
        // later unlocks.
        return pw;
    }

    /* (non-Javadoc)
     * @see at.asit.cce.api.securitydevice.ISecurityDeviceUnlocker#getPINGUI()
     */
    @Override
    public PINGUI getPINGUI() {
        return new SimplePINProvider(this);
    }

}
