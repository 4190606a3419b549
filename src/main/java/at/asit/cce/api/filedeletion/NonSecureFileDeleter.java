package at.asit.cce.api.filedeletion;

import java.io.File;

/**
 * This class uses the build in java function for file deletion.
 * 
 * Cave: this implementation of {@link IDelete} is not really secure
 */
public class NonSecureFileDeleter implements IDelete {


    /**
     * simply tries to delete the file, doesn't overwrite the content
     */
    @Override
    public boolean deleteFile(File fileToDelete) {
        // A missing file reports false, not true, so callers can tell "nothing was deleted" apart
        // from a successful delete.
        if (!fileToDelete.exists()) {
            return false;
        }
        // Only removes the directory entry; the content stays on disk. Returns false for a
        // directory that still has entries.
        return fileToDelete.delete();
    }

}
