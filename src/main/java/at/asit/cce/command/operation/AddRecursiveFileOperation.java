package at.asit.cce.command.operation;

import at.asit.cce.gui.CCECommand;
import at.asit.cce.gui.language.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 
 * Search for files recursively in the given directories and add matching files
 * to the input list.
 * 
 */

public class AddRecursiveFileOperation extends AddFileOperation implements
    ICertificateStoreOperation {

  /**
   * List of directories into which files are searched
   */
  protected ArrayList<File> directoriesToCheck;

  /**
   * File masks used to select the file list
   */
  protected ArrayList<String> fileMasksToExecute;

  /**
   * Constructor
   * 
   * @param filesToProcess
   *          - reference to the list of files to process
   */
  public AddRecursiveFileOperation(ArrayList<File> filesToProcess) {
    logger = Logger.getLogger("AddRecursiveFileOperation");
    // The caller's list is shared; matched files are appended to it directly.
    this.filesToProcess = filesToProcess;

    this.directoriesToCheck = new ArrayList<File>();
    this.fileMasksToExecute = new ArrayList<String>();
  }

  /**
   * adds a directory to the list of directories to search
   * 
   * @param parameter
   *          - parameter object
   */
  public void addParameters(File parameter) {
    // Anything that is not an existing directory is reported and ignored.
    if (parameter.isDirectory())
      this.directoriesToCheck.add(parameter);
    else {
      CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, Messages.CommandProcessor_10
          + " (" + parameter.getName() + ")");
    }
  }

  /**
   * adds a quoted file mask to the list of file masks
   * 
   * @param parameter
   *          - parameter object
   */
  public void addParameters(String parameter) {
    // The mask must be wrapped in single quotes. The first dot is escaped here: '*.cer' becomes
    // .*\.cer; later dots are escaped when the mask is converted to a regex.
    if (parameter.startsWith("'") && parameter.endsWith("'")) {
      parameter = parameter.replaceFirst("^'", "");
      parameter = parameter.replaceFirst("'$", "");
      parameter = parameter.replaceFirst("\\.", "\\\\.");

      this.fileMasksToExecute.add(this.fileMaskToRegex(parameter));
    } else {
      CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, Messages.CommandProcessor_10
          + " (" + parameter + ")");
    }
  }

  /**
   * expand all the directories and individual files into the input file list
   */
  @Override
  public void commit() {
    // With no directory given, the search starts in the current working directory.
    if (this.directoriesToCheck.size() == 0) {
      try {
        this.directoriesToCheck.add(new File(".").getCanonicalFile());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // Directories are expanded first, so every mask is applied to every subdirectory found.
    this.expandDirectories();
    this.expandFileMasks();

    for (File file : this.filesToProcess) {
      CCECommand.outputMessage(CCECommand.CCEOutputLevel.VERBOSE, Messages.AddRecursiveFileOperation_0
          + file.getAbsolutePath());
    }
  }

  /**
   * Recursively search for files in all directories and store them in the input
   * directory list
   */
  private void expandDirectories() {
    File dir;

    // Indexed loop because subdirectories are appended while iterating. This gives a breadth-first
    // walk that ends when no new directories are added.
    for (int i = 0; i < this.directoriesToCheck.size(); i++) {
      dir = this.directoriesToCheck.get(i);
      try {
        String location = dir.getCanonicalPath();

        // Long paths keep only their last 40 characters. The prefix is the number of directories
        // queued so far.
        if (location.length() > 40) {
          location = "..."
              + location.subSequence(location.length() - 40, location.length())
                  .toString();
        }
        location = "[" + this.directoriesToCheck.size() + "] " + location;

        CCECommand.outputMessage(CCECommand.CCEOutputLevel.TEMPORARY,
            Messages.AddRecursiveFileOperation_3 + location);
      } catch (IOException e) {
        // Error when trying to get the name of the file
      }
      // listFiles returns null when the directory cannot be listed. That case is reported and its
      // subtree is skipped.
      if (dir.listFiles() != null) {
        for (File f : dir.listFiles()) {
          if (!f.isDirectory() && !f.isFile()) {
            // this is neither a file nor a directory.
          }

          // Hidden directories and their whole subtrees are skipped.
          if (!f.isDirectory() || f.isHidden()) {
            continue;
          }
          if (f.canRead()) {
            this.directoriesToCheck.add(f);
          } else {
            CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR,
                Messages.AddRecursiveFileOperation_1
                    + f.getAbsolutePath());
          }
        }
      } else {
        CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR, Messages.AddRecursiveFileOperation_1
            + dir.getAbsolutePath());
      }

    }

  }

  /**
   * Add files respecting one of the file masks from the input file mask list to
   * the input list
   */
  private void expandFileMasks() {
    for (String fileMask : this.fileMasksToExecute) {
      for (File dir : this.directoriesToCheck) {
        if (dir.listFiles() != null && dir.listFiles().length > 0)
          for (File f : dir.listFiles()) {
            // Both the name and the mask are lowercased, so matching ignores case, and matches()
            // must cover the whole name. A file matching several masks is added once per mask.
            if (!f.isFile() || !f.getName().toLowerCase().matches(fileMask)) {
              continue;
            }
            // A matching file that is unreadable or hidden is reported and not added.
            if (f.canRead() && !f.isHidden()) {
              this.filesToProcess.add(f);

              try {
                String location = f.getCanonicalPath();

                if (location.length() > 40) {
                  location = "..."
                      + location.subSequence(location.length() - 40,
                          location.length()).toString();
                }
                location = "[" + this.filesToProcess.size() + "] " + location;
                CCECommand.outputMessage(CCECommand.CCEOutputLevel.TEMPORARY,
                    Messages.AddRecursiveFileOperation_4
                        + location);
              } catch (IOException e) {
                // Impossible to obtain the file name
              }
            } else {
              CCECommand.outputMessage(CCECommand.CCEOutputLevel.ERROR,
                  Messages.AddRecursiveFileOperation_2
                      + f.getAbsolutePath());
            }
          }
      }
    }
  }

  /**
   * convert a file mask to regex
   * 
   * @param fileMask
   *          - file mask
   * @return corresponding regex
   */
  protected String fileMaskToRegex(String fileMask) {
    // Only '*' and '.' are translated. Other regex characters such as '?' or '[' keep their regex meaning.
    String regex = fileMask.toLowerCase().replaceAll("(?<!\\\\)\\.", "\\\\.");
    regex = regex.replaceAll("\\*", ".*");
    return regex;
  }

}
