package at.asit.cce.api.securitydevice;

import at.gv.egiz.smcc.pin.gui.PINGUI;

/**
 * interface to get pins to unlock the smartcard
 */
public interface ISecurityDeviceUnlocker {

    /**
     * returns the stored password or retrieves the password from user
     * 
     * @return the password
     */
    public char[] unlock();

    /**
     * @return a PIN GUI for the security device
     */
    public PINGUI getPINGUI();
}
