/*
 * Static helpers that link content trees of a decrypted container with the data behind them.
 * convertToInputSources walks a DirectoryModel recursively. It makes sure each file is registered
 * as a content part and returns one readable stream per file, keyed by full name.
 * addToBaseDirectory does the reverse direction for layout: it turns a separator-delimited
 * location into nested DirectoryModel nodes ending in a FileModel.
 */
package at.asit.cce.gui.presenter.managers.common.converter;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.encryption.FileEncryptionException;
import at.asit.cce.api.encryption.smimecontainer.ExtendedFileInputStream;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;
import at.asit.cce.gui.utils.GUIUtils;
import at.asit.cce.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ConverterTools
{
  public static Logger logger = Logger.getLogger(ConverterTools.class);

  public static HashMap<String, InputStream> convertToInputSources(DirectoryModel content)
  {
    HashMap<String, InputStream> inputSources = new HashMap<String, InputStream>();

    Vector<BasicModel> children = content.getChildren();
    Enumeration<BasicModel> childrenEnumeration = children.elements();
    while (childrenEnumeration.hasMoreElements())
    {
      BasicModel model = childrenEnumeration.nextElement();
      if (model instanceof FileModel)
      {
	FileModel fileModel = (FileModel) model;
	// Each file must sit below a DecryptedContainerModel. That model's container is where its
	// content part is registered, keyed by the file's full name.
	EncryptionContainerModel encryptionContainerModel = (DecryptedContainerModel) fileModel.getParentWithExactInstance(
								     DecryptedContainerModel.class, true);
	EncryptionContainer encryptionContainer = encryptionContainerModel.getEncryptionContainer();
	try
	{
	  // A part not yet known to the container is first registered from the file on disk, so the
	  // check below always has an entry to look at.
	  if (!encryptionContainer.contentPartExists(fileModel.getFullName()))
	  {
	    encryptionContainer.addContentPart(fileModel.getFullName(),
					       new FileInputStream(fileModel.getFile()));
	  }
	  // Internal parts are written fully into memory and handed out as a byte-array stream.
	  // External parts are opened straight from their file. None of the returned streams are
	  // closed here; that is left to the caller.
	  if (encryptionContainer.sourceIsInternal(fileModel.getFullName()))
	  {
	    ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	    encryptionContainer.writeContentPart(fileModel.getFullName(), bOut);
	    ByteArrayInputStream bIn = new ByteArrayInputStream(bOut.toByteArray());
	    inputSources.put(fileModel.getFullName(), bIn);					
	  }
	  else
	  {
	    File fileToAdd = fileModel.getFile();
	    fileToAdd.exists();
	    FileInputStream fileInputStream = new ExtendedFileInputStream(fileToAdd);
	    inputSources.put(fileModel.getFullName(), fileInputStream);
	  }
	}
				
	catch (FileEncryptionException exception)
	{
	  logger.info("Error while converting input sources: ", exception);
	  // After the dialog, break ends this loop, so later siblings in this directory are skipped.
	  // Entries already collected, and those from enclosing directories, are still returned.
	  GUIUtils.showErrorDialog("Could not add the file: " + fileModel.getFile().getAbsolutePath(), exception);
	  // stop at the first file that cannot be added
	  break;
	} catch (FileNotFoundException exception)
	{
	  logger.info("Error while converting input sources: ", exception);
	  GUIUtils.showErrorDialog("Could not add the file: " + fileModel.getFile().getAbsolutePath(), exception);
	  break;
	}				
      }
      else if (model instanceof DirectoryModel)
      {
	DirectoryModel directoryModel = (DirectoryModel) model;
	// Results from subdirectories are merged by full name, so a repeated name keeps the last
	// stream put.
	inputSources.putAll(convertToInputSources(directoryModel));
      }
    }
    return inputSources;
  }

  protected static void addToBaseDirectory(DirectoryModel baseDirectory, String location, String directorySeperator)
  {
    // Splits the location into path segments, then descends from baseDirectory one segment at a
    // time.
    Vector<String> directories =
      Utils.convertStringToStringArray(location, directorySeperator);
    
    Enumeration<String> directoriesEnumeration = directories.elements();
    DirectoryModel directoryModel = baseDirectory;
    while (directoriesEnumeration.hasMoreElements())
    {
      String locationString = directoriesEnumeration.nextElement();
      // Every segment except the last is a directory level; the last segment is the file.
      if (directoriesEnumeration.hasMoreElements())
      {
	DirectoryModel tempDirectoryModel =
	  (DirectoryModel) directoryModel.getChildWithName(locationString,
							   DirectoryModel.class);
	if (tempDirectoryModel == null)
	{
	  // A missing level is created from the segment name alone and becomes the current level.
	  tempDirectoryModel = new DirectoryModel(new File(locationString));
	  directoryModel.addChild(tempDirectoryModel, false);
	  directoryModel = tempDirectoryModel;
	}
	else
	{
	  directoryModel = tempDirectoryModel;
	}
	
      }
      else
      {
	// The FileModel gets the whole location, not just the last segment. For example,
	// "docs/a/b.txt" yields directories docs and a, then FileModel(File("docs/a/b.txt")) under a.
	directoryModel.addChild(new FileModel(new File(location)), false);
      }
    }
    
  }
  
  
  
  
}
