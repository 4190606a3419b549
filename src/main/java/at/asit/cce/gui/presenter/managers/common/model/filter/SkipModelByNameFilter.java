/*
 * Hides a model of class modelClass whose parent is of class parentClass and whose name exactly
 * equals the given one, compared case-sensitively; everything else passes.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

/**
 * Hide any model from a given class by its name
 *
 */
public class SkipModelByNameFilter implements IModelFilter {
    protected String name;
    protected Class<? extends BasicModel> modelClass;
    protected Class<? extends BasicModel> parentClass;

    public SkipModelByNameFilter(String name, Class<? extends BasicModel> modelClass, Class<? extends BasicModel> parentClass) {
        this.modelClass = modelClass;
        this.parentClass = parentClass;
        this.name = name;
    }

    @Override
    public boolean accept(BasicModel basicModel) {
        if (this.modelClass.isInstance(basicModel)) {
            BasicModel parent = basicModel.getParent();
            // isInstance is false for a null parent, so a model without a parent is always
            // accepted.
            if (this.parentClass.isInstance(parent)) {
                if (basicModel.getName().equals(this.name)) {
                    return false;
                }
            }
        }
        return true;
    }
}
