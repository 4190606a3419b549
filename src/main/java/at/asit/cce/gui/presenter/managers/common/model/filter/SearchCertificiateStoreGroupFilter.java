/*
 * Filters certificate stores by a case-insensitive substring of their name, and every non-store
 * model passes. Decisions depend on call order, because each matching store is remembered in
 * validParents. A later store for which isAncestor holds against a remembered one is accepted even
 * if its own name does not match, and the set is never cleared.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;

import java.util.HashSet;

public class SearchCertificiateStoreGroupFilter implements IModelFilter {
    protected String name;
    protected HashSet<BasicModel> validParents;

    public SearchCertificiateStoreGroupFilter(String name) {
        this.name = name;
        this.validParents = new HashSet<>();
    }
    public String getName() {
        return this.name;
    }

    @Override
    public boolean accept(BasicModel basicModel) {
        if (basicModel instanceof CertificateStoreModel) {
            for (BasicModel validParent : this.validParents) {
                if (basicModel.isAncestor(validParent)) {
                    return true;
                }
            }

            // For example, the search "root" matches a store named "Trusted Roots", which is then
            // remembered for later stores.
            if(basicModel.getName().toUpperCase().contains(this.getName().toUpperCase())){
                this.validParents.add(basicModel);
                return true;
            }

            return false;
        }

        return true;
    }
}
