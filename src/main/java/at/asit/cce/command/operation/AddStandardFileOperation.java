package at.asit.cce.command.operation;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AddOperation in the simple case, where no recursive search is
 * performed. No expansion of the filenames is performed either
 */

public class AddStandardFileOperation extends AddFileOperation implements
    ICertificateStoreOperation {

  /**
   * Constructor
   * 
   * @param filesToProcess
   *          - reference to the list of files to process
   */

  public AddStandardFileOperation(ArrayList<File> filesToProcess) {
    // The caller's list is shared; parameters are appended to it directly.
    this.filesToProcess = filesToProcess;
  }

  /**
   * Add a file to the processing list
   * 
   * @param parameter
   *          - parameter object
   */
  public void addParameters(File parameter) {
    // Added as given, with no check that the file exists or is a regular file.
    this.filesToProcess.add(parameter);
  }

  /**
   * Commits changes
   */
  @Override
  public void commit() {

  }
}
