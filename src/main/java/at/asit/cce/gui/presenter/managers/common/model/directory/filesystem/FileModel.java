package at.asit.cce.gui.presenter.managers.common.model.directory.filesystem;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;

import java.io.File;

/**
 * A file in the filesystem
 *
 */
public class FileModel extends at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel {
    private static final long serialVersionUID = -5750276365584613768L;
    protected File file;

    /**
     * Creates an empty file-model. This object should be filled by overwiting
     * the properties
     */
    public FileModel() {
    }

    /**
     * Creates a file model for one file
     * @param file the file object
     */
    public FileModel(File file) {
        // The model name is only the last path element, and the file must not be null.
        super(file.getName());
        this.file = file;
    }

    @Override
    public BasicModel clone() {
        FileModel newFileModel = (FileModel) super.clone();
        // The clone shares the same immutable File instance with the original.
        newFileModel.setFile(this.file);
        return newFileModel;
    }

    @Override
    public void setName(String name, boolean changeInUnderlyingObject) {
        // The File is rebuilt from the new name inside the previous parent directory.
        this.file = this.file == null ? new File(name) : new File(this.file.getParentFile(), name);
        super.setName(name, changeInUnderlyingObject);
    }

    /**
     * Returns the full path to the filemodel
     * @return the full path
     */
    public String getFullName() {
        BasicModel parentModel = this.getParent();
        if (parentModel instanceof DirectoryModel) {
            DirectoryModel parentDirectoryModel = (DirectoryModel) parentModel;
            String directory = parentDirectoryModel.getFullName();
            // A separator is added only when the parent name does not already end in one.
            if (directory.endsWith("/")) {
                directory += this.getName();
            } else {
                directory += "/" + this.getName();
            }
            return "/" + directory;
        }
        // Without a parent directory only the root path is returned, not the file's own name.
        return "/";
    }

    /**
     *
     * @return the full name of the parent-directory
     */
    public String getParentDir() {
        if(this.parent == null){
            return "/";
        }
        // A file in the top directory of an encryption container is reported as lying in the root.
        if(this.getParent().getParent() instanceof EncryptionContainerModel)
            return "/";
        // Any other parent must be a DirectoryModel, or the cast fails.
        return ((DirectoryModel)this.parent).getFullName();
    }

    /**
     * Returns the file
     * @return the file
     */
    public File getFile() {
        return this.file;
    }

    /**
     * Sets the file
     * @param file the file
     */
    public void setFile(File file) {
        this.file = file;
    }
}
