package at.asit.cce.api.progress;

/**
 * This interface defines a way to show the progress of an operation.
 */
public interface ProgressIndicator {

    /**
     * show the progress
     * 
     * @param percent
     *            as integer (0-100)
     * @param status
     *            a string describing the status
     */
    public void setProgress(int percent, String status);
}
