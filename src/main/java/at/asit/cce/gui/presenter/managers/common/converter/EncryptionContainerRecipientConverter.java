/*
 * Lists the recipients of an encrypted container under a node named "Recipients". One
 * RecipientModel is made for each key identifier of each RecipientInfo in the encryption
 * parameters. An unencrypted container yields null.
 */
package at.asit.cce.gui.presenter.managers.common.converter;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.recipientstore.RecipientContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.recipientstore.RecipientModel;

import iaik.cms.KeyAgreeRecipientInfo;
import iaik.cms.KeyIdentifier;
import iaik.cms.RecipientInfo;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EncryptionContainerRecipientConverter implements IModelConverter
{
  protected Logger logger = Logger.getLogger(getClass());
	
  protected EncryptionContainer encryptionContainer;
	
  public EncryptionContainerRecipientConverter(EncryptionContainer encryptionContainer)
  {
    this.encryptionContainer = encryptionContainer;
  }
	
  public BasicModel convertToModel()
  {
    logger.debug("Getting Recipients from EncryptionContainer: " + this.encryptionContainer);
    if (encryptionContainer.isEncrypted())
    {
      RecipientContainerModel recipientContainer = new RecipientContainerModel("Recipients");
			
      Vector<RecipientInfo> recipients =
	encryptionContainer.getEncryptionParameters().getRecipientInfo();
      Enumeration<RecipientInfo> recipientEnumeration = recipients.elements();
			
      // This flag starts false and is never changed, so the key-agree case below always takes the
      // else branch. There, until equals the identifier count.
      boolean dontAddEllipticCurves = false;
			
      while (recipientEnumeration.hasMoreElements())
      {
	RecipientInfo info = recipientEnumeration.nextElement();
				
	KeyIdentifier[] keyIdentifiers = info.getRecipientIdentifiers();
	int until = 1;
	if (dontAddEllipticCurves && info instanceof KeyAgreeRecipientInfo)
	{
	  until = 0;
	}
	else
	{
	  until = keyIdentifiers.length;
	}
	for (int i = 0; i<until; i++)
	{
	  KeyIdentifier identifier = keyIdentifiers[i];
	  boolean certAdded = false;
	  identifier.getKeyIdType();
	  if (!certAdded)
	  {
				    	
	    // A RecipientInfo with, say, three key identifiers contributes three RecipientModel
	    // children, one per identifier.
	    RecipientModel recipientModel = new RecipientModel(keyIdentifiers[i]);
	    recipientContainer.addChild(recipientModel,false);
	  }
	}	    				
      }
      return recipientContainer; 
    }
    return null;
  }	
}
