package at.asit.cce.gui.presenter.managers.common.model.directory.recipientstore;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

/**
 * Container for all recipients of the recipient-store
 *
 */
public class RecipientContainerModel extends BasicModel {
    private static final long serialVersionUID = -1679226633525745203L;

    /**
     * Creates an empty recipient container
     */
    public RecipientContainerModel() {
        super();
    }
    
    /**
     * Creates a recipient-container
     * @param name the name of the container
     */
    public RecipientContainerModel(String name) {
        // SkipRecipientContainerFilter hides every instance of this class, whatever its name.
        super(name);
    }
}
