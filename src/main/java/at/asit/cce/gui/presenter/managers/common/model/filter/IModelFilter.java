package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

/**
 * Filter for models
 *
 */
public interface IModelFilter {

    /**
     * Filters a model
     * @param basicModel the model
     * @return true, if the model is okay
     */
    boolean accept(BasicModel basicModel);
}
