package at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer;

/**
 * A decrypted encryption-container
 *
 */
public class DecryptedContainerModel extends EncryptionContainerModel {
    private static final long serialVersionUID = -4716035223302174757L;
    protected boolean changed;

    /**
     * Creates an empty decrypted-container-model
     */
    public DecryptedContainerModel() {
        super();
    }
    
    /**
     * Creates a decryted-encryption-container-model
     * @param id the id of the model
     */
    public DecryptedContainerModel(String id) {
        super(id);
    }
    
    @Override
    protected void setNameOfUnderlyingObject(String name) {
        // Renaming needs an encryption container to be set first. The field is transient and is
        // null after deserialization.
        this.encryptionContainer.getEncryptionParameters().setFriendlyName(name);
    }
    
    /**
     * Checks if the container has been changed
     */
    public boolean isChanged() {
        // Starts as false and changes only through setChanged.
        return changed;
    }
    
    /**
     * Sets the changed status of the container
     * @param changed the new status
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }
    
    
}
