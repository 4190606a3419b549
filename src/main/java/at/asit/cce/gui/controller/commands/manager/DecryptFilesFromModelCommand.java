/*
 * Manager command carrying a target directory and a flag named for showing the GUI; the target
 * stays null and the flag false until set.
 */
package at.asit.cce.gui.controller.commands.manager;

import java.io.File;

public class DecryptFilesFromModelCommand extends BasicManagerCommand {

  protected File targetLocation;

  protected boolean showGUI;

  public File getTargetLocation() {
    return targetLocation;
  }

  public void setTargetLocation( File targetLocation ) {
    this.targetLocation = targetLocation;
  }

  public boolean isShowGUI() {
    return showGUI;
  }

  public void setShowGUI( boolean showGUI ) {
    this.showGUI = showGUI;
  }

}
