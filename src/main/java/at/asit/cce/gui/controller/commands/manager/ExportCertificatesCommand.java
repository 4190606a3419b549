/*
 * Manager command carrying a list of certificate containers typed as plain Object; the list is
 * null until set and is kept as passed.
 */
package at.asit.cce.gui.controller.commands.manager;

import java.util.Vector;

public class ExportCertificatesCommand extends BasicManagerCommand {

  protected Vector<Object> certificateContainers;

  public Vector<Object> getCertificateContainers() {
    return certificateContainers;
  }

  public void setCertificateContainers( Vector<Object> certificateContainers ) {
    this.certificateContainers = certificateContainers;
  }

}
