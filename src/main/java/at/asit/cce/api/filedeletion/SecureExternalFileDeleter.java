package at.asit.cce.api.filedeletion;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * This class uses a external command to delete a file securely
 **/
public class SecureExternalFileDeleter implements IDelete {

    /**
     * Program run with the file's absolute path as its only argument.
     */
    protected String externalCommand;

    protected Logger logger;

    /**
     * @param externalCommand
     *            the command which is called with the file path to delete it
     */
    public SecureExternalFileDeleter(String externalCommand) {
        this.externalCommand = externalCommand;
        this.logger = Logger.getLogger(getClass());
    }


    /**
     * delete the file fileToDelete securely
     * 
     * @param fileToDelete
     *            the file to delete
     * @return true if the file was deleted
     */
    @Override
    public boolean deleteFile(File fileToDelete) {
        Process p;
        BufferedReader r;
        String line;

        // A missing file reports false, and the external command is never started for it.
        if (!fileToDelete.exists()) {
            return false;
        }

        // The array form of exec hands the path over as one argument, so spaces in the path do not
        // split it.
        String commandAndParameters[] = {this.externalCommand, fileToDelete.getAbsolutePath()};
        try {
            logger.debug("Command: " + this.externalCommand);
            logger.debug("Parameters: " + fileToDelete.getAbsolutePath());

            p = new ProcessBuilder(commandAndParameters).redirectErrorStream(true).start();
            // Standard error is merged into standard output, and all of it is logged at error
            // level. The loop blocks until the command closes the stream.
            r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = r.readLine()) != null) {
                logger.error("Error while deleting file: " + fileToDelete.getAbsolutePath() + "Error: " + line);
            }
            r.close();
            p.getOutputStream().close();
            p.waitFor();

        } catch (IOException e) {
            this.logger.error("Cannot call external delete command", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Success is judged by the file being gone afterwards, not by the exit code; an
        // IOException above also ends up here.
        return !fileToDelete.exists();
    }

}
