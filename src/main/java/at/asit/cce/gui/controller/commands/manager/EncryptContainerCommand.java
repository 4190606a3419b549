/*
 * Manager command carrying target files, a dontAsk flag and a list of Boolean success flags. The
 * constructor starts both lists empty, and the flag defaults to false.
 */
package at.asit.cce.gui.controller.commands.manager;

import java.io.File;
import java.util.Vector;

public class EncryptContainerCommand extends BasicManagerCommand {

  protected Vector<File> targets;

  protected boolean dontAsk;
  
  /**
   * Nothing in this class keeps its length equal to targets.
   */
  protected Vector<Boolean>  successVector;

  public EncryptContainerCommand() {
    targets = new Vector<File>();
    successVector = new Vector<Boolean>();
  }

  public Vector<File> getTargets() {
    return targets;
  }

  public void setTargets( Vector<File> targets ) {
    this.targets = targets;
  }

  public boolean isDontAsk() {
    return dontAsk;
  }

  public void setDontAsk( boolean dontAsk ) {
    this.dontAsk = dontAsk;
  }

  public Vector<Boolean> getSuccessVector() {
    return successVector;
  }

  public void setSuccessVector( Vector<Boolean> success ) {
    this.successVector = success;
  }
}
