/*
 * Hides a model when it is an instance of modelClass, its parent is an instance of parentClass,
 * and it is a certificate store whose configured category equals the given name. Any other model
 * passes, even one that matches both classes but is not a CertificateStoreModel.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;

/**
 * Hides all certificate-store-models which belong to a special category.
 *
 */
public class SkipModelByCategoryFilter implements IModelFilter {
    protected String name;
    protected Class<? extends BasicModel> modelClass;
    protected Class<? extends BasicModel> parentClass;

    public SkipModelByCategoryFilter(String name, Class<? extends BasicModel> modelClass, Class<? extends BasicModel> parentClass) {
        this.modelClass = modelClass;
        this.parentClass = parentClass;
        this.name = name;
    }

    @Override
    public boolean accept(BasicModel basicModel) {
        if (this.modelClass.isInstance(basicModel)) {
            BasicModel parent = basicModel.getParent();
            // A null parent fails isInstance, so root models are never hidden.
            if (this.parentClass.isInstance(parent)) {
                if (basicModel instanceof CertificateStoreModel) {
                    String category = ((CertificateStoreModel)basicModel).getCertificateStore().getConfiguration().getCategory();
                    // Case-sensitive; a null category never equals the name, so such a store is
                    // kept.
                    if (this.name.equals(category)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
