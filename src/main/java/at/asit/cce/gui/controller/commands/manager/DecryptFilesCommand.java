/*
 * Manager command carrying what is needed to write container parts to disk: the container, the
 * part locations, a target location, a container location, two flags and a map from location to
 * plain file. The constructor starts the location list and the map empty, so by default no part is
 * named and no plain substitute is given. The other fields stay null or false until set. The list
 * and map have the same types as the parameters of the DecryptFiles operation.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.api.encryption.EncryptionContainer;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

public class DecryptFilesCommand extends BasicManagerCommand {

  protected EncryptionContainer encryptionContainer;

  protected Vector<String> locationsToDecrypt;
  
  protected File targetLocation;

  protected File containerLocation;

  protected boolean createContainerDirectory;

  protected boolean isShowGUI;
  
  /**
   * Keyed by part location string, with the plain file to use for that part as the value.
   */
  protected HashMap<String,File> unencryptedFiles;

  public DecryptFilesCommand() {
    locationsToDecrypt = new Vector<String>();
    unencryptedFiles = new HashMap<String,File>();
  }

  public EncryptionContainer getEncryptionContainer() {
    return encryptionContainer;
  }

  public void setEncryptionContainer( EncryptionContainer encryptionContainer ) {
    this.encryptionContainer = encryptionContainer;
  }

  public Vector<String> getLocationsToDecrypt() {
    return locationsToDecrypt;
  }

  public void setLocationsToDecrypt( Vector<String> locationsToDecrypt ) {
    this.locationsToDecrypt = locationsToDecrypt;
  }

  public File getTargetLocation() {
    return targetLocation;
  }

  public void setTargetLocation( File targetLocation ) {
    this.targetLocation = targetLocation;
  }

  public boolean isCreateContainerDirectory() {
    return createContainerDirectory;
  }

  public void setCreateContainerDirectory( boolean createContainerDirectory ) {
    this.createContainerDirectory = createContainerDirectory;
  }

  public File getContainerLocation() {
    return containerLocation;
  }

  public void setContainerLocation( File containerLocation ) {
    this.containerLocation = containerLocation;
  }

  public boolean isShowGUI() {
    return isShowGUI;
  }

  public void setShowGUI( boolean isShowGUI ) {
    this.isShowGUI = isShowGUI;
  }

  public HashMap<String, File> getUnencryptedFiles() {
    return unencryptedFiles;
  }

  public void setUnencryptedFiles(HashMap<String, File> unencryptedFiles) {
    this.unencryptedFiles = unencryptedFiles;
  }
  
  
  

}
