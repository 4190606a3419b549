/*
 * Lists the parts of an unencrypted container as a directory tree rooted at a node named
 * "Content". Each part location is split on "/" by ConverterTools.addToBaseDirectory and placed
 * under that root.
 */
package at.asit.cce.gui.presenter.managers.common.converter;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

public class EncryptionContainerContentConverter implements IModelConverter
{
  protected EncryptionContainer encryptionContainer;
  protected Logger logger;
  public EncryptionContainerContentConverter(EncryptionContainer encryptionContainer)
  {
    this.encryptionContainer = encryptionContainer;
    logger = Logger.getLogger(getClass());
  }
	
  public BasicModel convertToModel()
  {
    logger.debug("Getting content from EncryptionContainer: " + this.encryptionContainer);
    // An encrypted container gives no content listing; the method returns null for it.
    if (!encryptionContainer.isEncrypted())
    {
      DirectoryModel content = new DirectoryModel("Content");
			
      Vector<String> contentPartLocations = new Vector<String>();
      try
      {
	// If the locations cannot be read, the error is logged and an empty "Content" directory is
	// returned.
	contentPartLocations = encryptionContainer.getContentPartLocations();
      }
      catch (FileEncryptionException e)
      {
        logger.error("Could not read content part locations of EncryptionContainer: " + this.encryptionContainer, e);
      }
      Enumeration<String> enumeration = contentPartLocations.elements();
      logger.debug("Getting content: ");
      while(enumeration.hasMoreElements())
      {
	String location = enumeration.nextElement();
	logger.debug("Adding location: " + location);
	// Locations that share leading segments share the directory nodes, so "a/x" and "a/y" both end
	// up under one "a".
	ConverterTools.addToBaseDirectory(content, location, "/");
      }
      logger.debug("Content added");
      return content;
    }
    return null;
  }	
}
