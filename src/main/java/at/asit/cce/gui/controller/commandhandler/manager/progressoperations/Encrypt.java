/*
 * The monitor is attached as a container progress listener for the write and removed again on both
 * the failure path and the normal path. If the write throws, the error is logged, success stays
 * false and no file is deleted. When the container's parameters ask for deletion, each source file
 * goes through the configured deleter. If that deleter is the secure external one and it fails, an
 * error dialog is shown and a non-secure deleter is tried. One summary dialog appears if any file
 * could not be removed, and callers read the write result through isSuccess once run has returned.
 */
package at.asit.cce.gui.controller.commandhandler.manager.progressoperations;

import at.asit.cce.api.encryption.EncryptionContainer;
import at.asit.cce.api.filedeletion.IDelete;
import at.asit.cce.api.filedeletion.NonSecureFileDeleter;
import at.asit.cce.api.filedeletion.SecureExternalFileDeleter;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.utils.GUIUtils;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Writes an encryption container to an output stream and, if requested,
 * deletes the external source files afterwards
 *
 */
public class Encrypt implements IRunnableWithProgress {
  
  protected EncryptionContainer encryptionContainer;
  protected Shell parentShell;
  protected OutputStream outputStream;
  protected Logger logger = Logger.getLogger( getClass() );
  /**
   * Iterated once in run, only after a successful write and only when deletion is requested.
   */
  protected HashSet<File> externalSources;
  
  /**
   * Set only when writeTo returns without throwing; deletion failures leave it true.
   */
  protected boolean success;
  
  /**
   * Constructor for Encryption
   * 
   * @param encryptionContainer - Initialized with the Recipients
   * @param files - The external source files, deleted after encryption if requested
   * @param outputStream - The stream the container will be written to
   */
  public Encrypt(EncryptionContainer encryptionContainer, HashSet<File> files, OutputStream outputStream) {
    this.externalSources = files;
    this.encryptionContainer = encryptionContainer;
    this.outputStream = outputStream;
    this.success = false;
  }
  
  /* (non-Javadoc)
   * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
   */
  public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    encryptionContainer.addProgressListener(monitor);
    boolean overallDeleteSuccess = true;
    try {
      encryptionContainer.writeTo(outputStream);
      success = true;
    } catch (Throwable e) {
      logger.error("Error while writing container to file: ", e);
      encryptionContainer.removeProgressListeners();
      return;
    }
    // Now delete the files (if needed)
    if (encryptionContainer.getEncryptionParameters().isDelete()) {
      for (File fileToDelete : externalSources) {
        // Fetched again for each file, so the non-secure fallback picked for one file does not
        // carry over to the next.
        IDelete fileDeleter = CCEConfig.CCEMAINCONFIG.getFileDeleter();
        // This local shadows the success field, so the field keeps reporting only the write
        // result.
        boolean success = fileDeleter.deleteFile(fileToDelete);  
        if (!success) {
          if (fileDeleter instanceof SecureExternalFileDeleter) {
            GUIUtils.showErrorDialog(Messages.Encrypt_1+fileToDelete.getAbsolutePath()+
                Messages.Encrypt_2, null);
            // The fallback is tried only for the secure external deleter; a failure from any other
            // deleter counts directly as a failed deletion.
            fileDeleter = new NonSecureFileDeleter();
            success = fileDeleter.deleteFile(fileToDelete);
            if (!success) {
              overallDeleteSuccess = false;
            }
          } else {
            overallDeleteSuccess = false;
          }
          // Logged whenever the first attempt failed, even when the fallback then removes the
          // file.
          logger.error("Could not delete file: "+fileToDelete.getAbsolutePath());
        }
      }
    }
    // A single summary dialog covers all files, whereas the per-file dialog appears only before a
    // fallback.
    if (!overallDeleteSuccess) {
      GUIUtils.showErrorDialog(Messages.Encrypt_4, null);
    }
    encryptionContainer.removeProgressListeners();
  }
  
  /**
   * @return true if encryption was successful
   */
  public boolean isSuccess() {
    return this.success;
  }
}
