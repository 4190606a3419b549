package at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer;

/**
 * An encrypted encryption-container
 *
 */
public class EncryptedContainerModel extends EncryptionContainerModel {
    private static final long serialVersionUID = -492751918753168693L;
    
    /**
     * Creates an empty encryption container model
     */
    public EncryptedContainerModel() {
        super();
    }
    
    /**
     * Creates an encryted-container-model
     * @param id the id of the model
     */
    public EncryptedContainerModel(String id) {
        // Does not override setNameOfUnderlyingObject, so a rename does not touch the container's
        // friendly name here.
        super(id);
    }
}
