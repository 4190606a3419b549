/*
 * Manager command carrying one container, a list of raw containers, decrypted container models and
 * two lists of Boolean flags named for per-model and per-raw-container success. The constructor
 * starts all four lists empty, while the single container stays null until it is set. Setters
 * store the given vectors as they are, without copying.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;

import java.util.Vector;

public class DecryptContainerCommand extends BasicManagerCommand {

  /**
   * Held apart from rawEncryptionContainers and not set by the constructor.
   */
  protected EncryptionContainer encryptionContainer;
  protected Vector<DecryptedContainerModel> decryptedContainerModels;
  protected Vector<EncryptionContainer> rawEncryptionContainers;
  
  /**
   * Nothing in this class ties its size to decryptedContainerModels; whoever fills it keeps the
   * entries in step.
   */
  protected Vector<Boolean> modelSuccessVector;
  /**
   * Likewise not tied in size to rawEncryptionContainers by this class.
   */
  protected Vector<Boolean> rawContainerSuccessVector;

  public DecryptContainerCommand() {
    modelSuccessVector = new Vector<Boolean>();
    rawContainerSuccessVector = new Vector<Boolean>();
    decryptedContainerModels = new Vector<DecryptedContainerModel>();
    rawEncryptionContainers = new Vector<EncryptionContainer>();
    
  }


  public EncryptionContainer getEncryptionContainer() {
    return encryptionContainer;
  }


  public void setEncryptionContainer( EncryptionContainer encryptionContainer ) {
    this.encryptionContainer = encryptionContainer;
  }


  public Vector<DecryptedContainerModel> getDecryptedContainerModels() {
    return decryptedContainerModels;
  }


  public void setDecryptedContainerModels( Vector<DecryptedContainerModel> decryptedContainerModels ) {
    this.decryptedContainerModels = decryptedContainerModels;
  }


  public Vector<Boolean> getModelSuccessVector() {
    return modelSuccessVector;
  }


  public void setModelSuccessVector( Vector<Boolean> successVector ) {
    this.modelSuccessVector = successVector;
  }


  public Vector<Boolean> getRawContainerSuccessVector() {
    return rawContainerSuccessVector;
  }


  public void setRawContainerSuccessVector( Vector<Boolean> rawSuccessVector ) {
    this.rawContainerSuccessVector = rawSuccessVector;
  }


  public Vector<EncryptionContainer> getRawEncryptionContainers() {
    return rawEncryptionContainers;
  }


  public void setRawEncryptionContainers( Vector<EncryptionContainer> rawEncryptionContainers ) {
    this.rawEncryptionContainers = rawEncryptionContainers;
  }
  
}
