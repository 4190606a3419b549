/*
 * Builds a display name for a CMS recipient from its KeyIdentifier and keeps the identifier beside
 * it. The name is computed once, in the constructor, from the identifier's toString text.
 */
package at.asit.cce.gui.presenter.managers.common.model.directory.recipientstore;

import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import iaik.cms.KeyIdentifier;

/**
 * Model object for a Recipient.
 *
 */
public class RecipientModel extends BasicModel {
    private static final long serialVersionUID = -8858173441829084652L;
    /**
     * Transient, so it is not serialized and is null in a deserialized copy or in a model built
     * with the empty constructor.
     */
    protected transient KeyIdentifier keyIdentifier;

    /**
     * Creates an empty recipient model
     */
    public RecipientModel() {
        super();
    }

    /**
     * Create a reciepent-model
     * @param keyIdentifier
     */
    public RecipientModel(KeyIdentifier keyIdentifier) {
        super(extractRecipientInfo(keyIdentifier));
        this.keyIdentifier = keyIdentifier;
    }
 
    /**
     * Falls back to the whole toString text unless both "SerialNumber" and "Issuer" occur.
     * Otherwise it skips the 12-character label plus one separator and stops one character before
     * "Issuer". For "SerialNumber=1234 Issuer=X" that is substring(13, 17) = "1234", which is then
     * prefixed with Messages.RecipientModel_0.
     */
    private static String extractRecipientInfo(iaik.cms.KeyIdentifier recipientInfo){
        String recipientInfoString = recipientInfo.toString();
        
        int serialIndex = recipientInfoString.indexOf("SerialNumber");
        int issuerIndex = recipientInfoString.indexOf("Issuer");
        if (serialIndex < 0 || issuerIndex < 0) {
            return recipientInfoString;
        }
        
        String serialNumber = recipientInfoString.substring(serialIndex + 13, issuerIndex - 1);
        return Messages.RecipientModel_0 + serialNumber;
    }
}
