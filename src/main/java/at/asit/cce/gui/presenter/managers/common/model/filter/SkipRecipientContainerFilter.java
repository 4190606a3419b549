/*
 * Rejects every recipient-container model and accepts all other models.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.recipientstore.RecipientContainerModel;

/**
 * Hides all recipient-containers
 *
 */
public class SkipRecipientContainerFilter implements IModelFilter {

    @Override
    public boolean accept(BasicModel basicModel) {
        if (basicModel instanceof RecipientContainerModel)
            return false;
        return true;
    }
}
