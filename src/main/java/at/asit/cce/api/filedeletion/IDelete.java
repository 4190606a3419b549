package at.asit.cce.api.filedeletion;

import java.io.File;

/**
 * This interface defines the Interface to perform secure deletion of files.
 */
public interface IDelete {
    /**
     * delete file
     * 
     * @param fileToDelete
     *            the file which should be delete
     * @return true if delete was successfull
     */
    boolean deleteFile(File fileToDelete);
}
