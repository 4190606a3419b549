/*
 * Turns a file system path into a model. A regular file gives one FileModel. Anything else is read
 * as a directory and converted recursively into a DirectoryModel that holds every entry listFiles
 * returns.
 */
package at.asit.cce.gui.presenter.managers.common.converter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;

import java.io.File;
import java.io.FileFilter;

public class FileAndDirectoryConverter implements IModelConverter
{
  protected File fileOrDirectory;
	
  public FileAndDirectoryConverter(File fileOrDirectory)
  {
    this.fileOrDirectory = fileOrDirectory;
  }
	
  public BasicModel convertToModel()
  {
    // A path that does not exist is not a file, so it goes to the directory branch. There
    // listFiles returns null and an empty DirectoryModel comes back.
    if (this.fileOrDirectory.isFile())
    {
      return new FileModel(this.fileOrDirectory);
    }
    else
    {
      return convertDirectoryToDirectoryModel(this.fileOrDirectory);
    }
  }
	
  protected BasicModel convertDirectoryToDirectoryModel(File directory)
  {
    DirectoryModel directoryModel = new DirectoryModel(directory);
    File[] files = directory.listFiles(new FileFilter()
    {
      public boolean accept(File pathname)
      {
	return true;
      }
    });
		
    // listFiles returns null when the path cannot be listed. The model is then returned without
    // children.
    if (files == null)
    {
      return directoryModel;
    }
    for (int i = 0; i < files.length; i++)
    {
      // Any entry that is not a regular file is treated as a directory and recursed into.
      if (files[i].isFile())
      {
	FileModel fileModel = new FileModel(files[i]);
	directoryModel.addChild(fileModel, false);
      }
      else
      {
	directoryModel.addChild(convertDirectoryToDirectoryModel(files[i]), false);
      }
    }
    return directoryModel;
  }
	
}
