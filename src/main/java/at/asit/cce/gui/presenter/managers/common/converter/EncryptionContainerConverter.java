/*
 * Builds the top node for one encryption container, choosing the shape by its encryption state. An
 * encrypted container becomes an EncryptedContainerModel with a recipient list. A decrypted one
 * becomes a DecryptedContainerModel holding its content tree and its in-memory certificate store.
 * Both nodes are named by the friendly name in the encryption parameters and keep a reference to
 * the container.
 */
package at.asit.cce.gui.presenter.managers.common.converter;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.recipientstore.RecipientContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptedContainerModel;

import org.apache.log4j.Logger;

public class EncryptionContainerConverter implements IModelConverter
{
  protected Logger logger = Logger.getLogger(getClass());
	
  protected EncryptionContainer encryptionContainer;
	
  public EncryptionContainerConverter(EncryptionContainer encryptionContainer)
  {
    this.encryptionContainer = encryptionContainer;
  }
	
  public BasicModel convertToModel()
  {
    // The recipient converter also checks isEncrypted. Because that check holds on this branch, it
    // returns a RecipientContainerModel rather than null.
    if (encryptionContainer.isEncrypted())
    {
      EncryptedContainerModel encryptedContainerModel =
	new EncryptedContainerModel(encryptionContainer.getEncryptionParameters().getFriendlyName());
      
      IModelConverter recipientConverter = 
	new EncryptionContainerRecipientConverter(this.encryptionContainer);
      
      RecipientContainerModel recipientContainerModel =
	(RecipientContainerModel) recipientConverter.convertToModel(); 
			
      encryptedContainerModel.addChild(recipientContainerModel, false);
      encryptedContainerModel.setEncryptionContainer(this.encryptionContainer);
      return encryptedContainerModel;
    }
    // On this branch the container is not encrypted, so the content converter below builds a
    // "Content" directory instead of returning null.
    DecryptedContainerModel decryptedContainerModel =
      new DecryptedContainerModel(encryptionContainer.getEncryptionParameters().getFriendlyName());
		
    IModelConverter contentConverter =
      new EncryptionContainerContentConverter(this.encryptionContainer);		
    DirectoryModel content = (DirectoryModel) contentConverter.convertToModel();	
		
    IModelConverter converter =
      new CertificateStoreConverter(encryptionContainer.getEncryptionParameters().getMemoryCertificateStore(), false);
    CertificateStoreModel certificateStoreModel =
      (CertificateStoreModel) converter.convertToModel();
    // Children are added in a fixed order: content first, then the certificate store.
    decryptedContainerModel.addChild(content, false);
    decryptedContainerModel.addChild(certificateStoreModel, false);
    decryptedContainerModel.setEncryptionContainer(encryptionContainer);
		
    return decryptedContainerModel;
  }	
}
