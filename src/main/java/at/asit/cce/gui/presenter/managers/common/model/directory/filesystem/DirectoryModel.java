package at.asit.cce.gui.presenter.managers.common.model.directory.filesystem;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.GenericDirectoryModel;

import java.io.File;

/**
 * A directory in the filesystem.
 *
 */
public class DirectoryModel extends GenericDirectoryModel {
    private static final long serialVersionUID = 7538287663723646528L;
    protected File directory;

    /**
     * Creates an empty directory model
     */
    public DirectoryModel() {
    }

    /**
     * Creates a directory model
     * @param directory the directory object
     */
    public DirectoryModel(File directory) {
        // The model name is only the last path element of the directory, and the file must not be
        // null.
        super(directory.getName());
        // The no-argument constructor leaves this inherited flag untouched.
        this.multipleObjectsWithSameName = false;
        this.directory = directory;
    }

    /**
     * Creates a directory model
     * @param directoryName the name of the directory
     */
    public DirectoryModel(String directoryName) {
        super(directoryName);
        this.multipleObjectsWithSameName = false;
    }
    
    public File getDirectory() {
        return this.directory;
    }
    
    public void setDirectory(File directory) {
        this.directory = directory;
    }

    @Override
    public BasicModel clone() {
        DirectoryModel newDirectoryModel = (DirectoryModel) super.clone();
        // The clone shares the same File instance, which java.io.File allows because it is
        // immutable.
        newDirectoryModel.setDirectory(this.directory);
        return newDirectoryModel;
    }

    @Override
    public void setName(String name, boolean changeInUnderlyingObject) {
        // The File is rebuilt from the new name, keeping any parent path of the previous
        // directory.
        this.directory = new File(this.directory == null ? null : this.directory.getParentFile(), name);
        super.setName(name, changeInUnderlyingObject);
    }

    /**
     * Returns the full path
     */
    @Override
    public String getFullName() {
        return "/" + super.getFullName();
    }
}
