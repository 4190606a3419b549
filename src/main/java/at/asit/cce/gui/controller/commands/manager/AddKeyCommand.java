/*
 * Manager command carrying a list of key-and-certificate objects; the list is null until
 * setKeyContainers is called and is kept without copying.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.api.securitydevice.software.CCEKeyAndCertificate;

import java.util.Vector;

public class AddKeyCommand extends BasicManagerCommand {

  protected Vector<CCEKeyAndCertificate> keyContainers;

  public Vector<CCEKeyAndCertificate> getKeyContainers() {
    return keyContainers;
  }

  public void setKeyContainers( Vector<CCEKeyAndCertificate> keyContainers ) {
    this.keyContainers = keyContainers;
  }

}
