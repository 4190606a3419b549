/*
 * Manager command carrying one RWCertStore as its target store; it stays null until
 * setTargetCertificateStore is called.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.api.certstore.RWCertStore;

public class GetCertificatesCommand extends BasicManagerCommand {

  protected RWCertStore targetCertificateStore;

  public RWCertStore getTargetCertificateStore() {
    return targetCertificateStore;
  }

  public void setTargetCertificateStore( RWCertStore targetCertificateStore ) {
    this.targetCertificateStore = targetCertificateStore;
  }
}
