package at.asit.cce.command.operation;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 *
 * Add a list of files
 *
 */
public abstract class AddFileOperation implements ICertificateStoreOperation {

  /**
   * Assigned by subclass constructors; AddStandardFileOperation never sets it, so it stays null
   * there.
   */
  protected Logger logger;

  /**
   * List of files to be processed by adding them to the container store
   */
  protected ArrayList<File> filesToProcess;

  /**
   * Commit changes
   */
  @Override
  public void commit() {
  }

}
