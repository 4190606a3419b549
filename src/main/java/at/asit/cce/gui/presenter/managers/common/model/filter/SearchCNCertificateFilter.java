/*
 * Searches the whole tree at once. The first accept call for an unknown model walks the tree from
 * its root, and every decision is cached in validModels so that later calls just look it up. A
 * model is kept when its name contains the search text, when a descendant is kept, when it lies
 * under a recorded valid parent, or when it is an external store. Nothing is ever cleared, so
 * results reflect the tree as it was at the first uncached call.
 */
package at.asit.cce.gui.presenter.managers.common.model.filter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.ExternalCertificateStoreModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Hides all models which neither match nor have matching children or ancestors
 *
 */
public class SearchCNCertificateFilter implements IModelFilter {
    protected String name;
    /**
     * The cached decision for every model visited by acceptInternal.
     */
    protected HashMap<BasicModel, Boolean> validModels;
    /**
     * Matching non-certificate models and external stores, used by searchUp to keep everything
     * beneath them.
     */
    protected HashSet<BasicModel> validParents;

    public SearchCNCertificateFilter(String name) {
        this.name = name;
        this.validModels = new HashMap<BasicModel, Boolean>();
        this.validParents = new HashSet<BasicModel>();
    }
    public String getName() {
        return this.name;
    }

    @Override
    public boolean accept(BasicModel basicModel) {
        // A cache hit skips the tree walk entirely.
        if (this.validModels.containsKey(basicModel)) {
            return this.validModels.get(basicModel);
        }
        System.out.println(basicModel.getClass());
        System.out.println(basicModel.getName());
        BasicModel root = basicModel.getRoot();
        // This walks and caches the whole tree, not just basicModel, which is expected to be
        // reached from the root.
        this.acceptInternal(root);
        boolean valid = this.validModels.get(basicModel);
        return valid;
    }

    /**
     * This is a depth-first walk. The node is registered in validParents before its children are
     * visited, so searchUp can already see it for them. The result bubbles back up through
     * acceptChild, so every ancestor of a kept node is kept too.
     */
    public boolean acceptInternal(BasicModel basicModel) {
        boolean externalCertStore = false;
        if (basicModel instanceof ExternalCertificateStoreModel) {
            this.validParents.add(basicModel);
            externalCertStore = true;
        }

        boolean validParent = this.searchUp(basicModel);
        boolean matchingName = this.nameMatches(basicModel);

        // Certificates are leaves, so only store-like matches are recorded as parents.
        if (matchingName && !(basicModel instanceof CertificateModel)) {
            this.validParents.add(basicModel);
        }

        Vector<BasicModel> children = basicModel.getChildren();
        boolean acceptChild = false;
        // Each child is visited even after one is accepted, because each child's decision must be
        // cached.
        for (BasicModel child : children) {
            if (this.acceptInternal(child)) {
                acceptChild = true;
            }
        }
        // With search text "ali" on root > store "Trusted" > certificate "Alice", the certificate
        // matches and acceptChild then keeps both the store and the root.
        boolean decision = acceptChild || validParent || matchingName || externalCertStore;
        this.validModels.put(basicModel, decision);
        return decision;
    }

    /**
     * Case-insensitive substring test, applied only to certificate and certificate-store models;
     * any other model never matches. For example, "cert" matches "My Certificate".
     */
    protected boolean nameMatches(BasicModel basicModel) {
        if (basicModel instanceof CertificateModel || basicModel instanceof CertificateStoreModel) {
            if (basicModel.getName().toUpperCase().contains(this.getName().toUpperCase())) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * True when basicModel.isAncestor holds for any recorded valid parent.
     */
    protected boolean searchUp(BasicModel basicModel) {
        for (BasicModel validParent : this.validParents) {
            if (basicModel.isAncestor(validParent)) {
                return true;
            }
        }
        return false;
    }
}
