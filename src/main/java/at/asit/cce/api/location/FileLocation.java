package at.asit.cce.api.location;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * A class which represents local files
 */
public class FileLocation implements ILocation {

    /**
     * Must be set before any other method is called; every method dereferences it.
     */
    protected File file;
    protected Logger logger;

    public FileLocation() {
        this.logger = Logger.getLogger(this.getClass());
    }

    /**
     * @return the local file cache
     */
    public File getFile() {
        return file;
    }

    /**
     * @param file
     *            the local file cache to set
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * @return the input stream to the local location
     */
    @Override
    public InputStream getInputStream() {
        // Returns null instead of throwing when the file cannot be opened, so callers must check
        // for null.
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            logger.error("Cannot read from file: " + file.getAbsolutePath(), e);
        }
        return null;
    }

    /**
     * @return the raw location of the file
     */
    @Override
    public String getRawLocation() {
        return file.getAbsolutePath();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            // Creates or truncates the file. Returns null if it cannot be opened, for example when
            // init() has not created the parent directories.
            return new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            logger.error("Cannot read from file: " + file.getAbsolutePath(), e);
        }
        return null;
    }

    /**
     * Call before getOutputStream() so the parent directories exist; the result of mkdirs is not
     * checked.
     */
    @Override
    public void init() {
        File parent = file.getParentFile();
        // a plain file name has no parent directory to create
        if (parent != null) {
            parent.mkdirs();
        }
    }

}
