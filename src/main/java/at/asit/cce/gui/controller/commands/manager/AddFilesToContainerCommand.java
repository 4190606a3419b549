/*
 * Manager command carrying source files, the container model to add them to and a base directory
 * model. There is no constructor, so all three fields are null until they are set. The getters
 * hand back the stored references.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;

import java.io.File;
import java.util.Vector;

public class AddFilesToContainerCommand extends BasicManagerCommand {

  /**
   * The vector is kept as passed, so later changes the sender makes show through getSources.
   */
  protected Vector<File> sources;

  protected EncryptionContainerModel encryptionContainerModel;

  protected DirectoryModel baseDirectoryModel;

  public Vector<File> getSources() {
    return sources;
  }

  public void setSources( Vector<File> sources ) {
    this.sources = sources;
  }

  public EncryptionContainerModel getEncryptionContainerModel() {
    return encryptionContainerModel;
  }

  public void setEncryptionContainerModel( EncryptionContainerModel encryptionContainerModel ) {
    this.encryptionContainerModel = encryptionContainerModel;
  }

  public DirectoryModel getBaseDirectoryModel() {
    return baseDirectoryModel;
  }

  public void setBaseDirectoryModel( DirectoryModel baseDirectoryModel ) {
    this.baseDirectoryModel = baseDirectoryModel;
  }

}
