package at.asit.cce.api.progress;

/**
 * This simple ProgressIndicator writes to the standard output
 */
public class SimpleProgressIndicator implements ProgressIndicator {

    /**
     * writes the progress to the standard out
     */
    @Override
    public void setProgress(int percent, String status) {
        // The percent value is printed as given; nothing keeps it within 0 to 100.
        System.out.println("Progress: " + percent + "%" + " - " + status);
    }

}
