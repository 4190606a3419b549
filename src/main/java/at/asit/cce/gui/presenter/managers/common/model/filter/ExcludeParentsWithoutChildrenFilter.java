/*
 * Hides childless nodes outside external certificate stores, keeping certificates as leaves, while
 * every node inside an external store or being one is always kept. Child counts come from the
 * IViewContentProvider passed in, so a node counts as empty when that provider returns no children
 * for it.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.contentprovider.IViewContentProvider;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.ExternalCertificateStoreModel;

public class ExcludeParentsWithoutChildrenFilter implements IModelFilter {
    protected IViewContentProvider contentProvider;
    
    /**
     * Constructor
     * @param contentProvider Needed to determine if a node has no children
     */
    public ExcludeParentsWithoutChildrenFilter(IViewContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }
    
    @Override
    public boolean accept(BasicModel basicModel) {
        // A null result means no ExternalCertificateStoreModel was found through
        // getParentWithParentInstance; the instanceof check then also covers the store itself.
        BasicModel externalCertStoreParent = basicModel.getParentWithParentInstance(ExternalCertificateStoreModel.class,
                true);
        if (externalCertStoreParent == null && !(basicModel instanceof ExternalCertificateStoreModel)) {
            // outside external stores, only nodes with children and certificates are kept
            if (contentProvider.getChildren(basicModel).length > 0) {
                return true;
            }
            if (basicModel instanceof CertificateModel) {
                return true;
            }
            return false;
        }
        
        return true;
    }
}
