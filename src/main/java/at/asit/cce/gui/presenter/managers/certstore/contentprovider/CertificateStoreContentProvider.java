/*
 * Builds the certificate store tree. The root model is created in the constructor, and init()
 * fills it once with one child per configured store. Read-only stores come first, then read-write
 * ones. Each store is converted to a CertificateStoreModel through CertificateStoreConverter.
 * Every search handler the factory returns for that model is registered with the shared
 * SearchProxy before the model is added to the root. Loading requires securityManagerConfiguration
 * to be a CCECertificateManagerConfig, because loadCertStores casts it.
 */
package at.asit.cce.gui.presenter.managers.certstore.contentprovider;

import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.controller.search.ISearchHandler;
import at.asit.cce.gui.controller.search.SearchHandlerFactory;
import at.asit.cce.gui.controller.search.SearchProxy;
import at.asit.cce.gui.presenter.managers.common.contentprovider.BasicContentProvider;
import at.asit.cce.gui.presenter.managers.common.converter.CertificateStoreConverter;
import at.asit.cce.gui.presenter.managers.common.converter.IModelConverter;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreRootModel;

import java.util.Vector;

/**
 * The Class CertificateStoreContentProvider.
 */
public class CertificateStoreContentProvider extends BasicContentProvider {
  /**
   * Instantiates a new certificate store content provider.
   */
  public CertificateStoreContentProvider() {
    super();
    this.treeContent = new CertificateStoreRootModel("CertStoreContentProvider"); //$NON-NLS-1$
  }

  /**
   * Loads the certificate stores on the first call.
   */
  @Override
  public void init() {
    // The flag is set before loading. A configuration error is therefore logged once, and later
    // init() calls do not try to load again.
    if (!this.initialized) {
      this.initialized = true;
      try {
        loadCertStores();
      } catch (SecurityManagerConfigurationException e) {
        logger.error("Cannot load certificate stores", e); //$NON-NLS-1$
      }
    }
  }

  /**
   * Load cert stores.
   *
   * @throws SecurityManagerConfigurationException the security manager configuration exception
   */
  protected void loadCertStores() throws SecurityManagerConfigurationException {
    // A configuration of another type raises ClassCastException here, and init() does not catch it
    // because it handles only SecurityManagerConfigurationException.
    Vector<ROCertStore> roCertificateManagers = ((CCECertificateManagerConfig) this.securityManagerConfiguration)
        .getROCertificateManagers();
    Vector<RWCertStore> rwCertificateManagers = ((CCECertificateManagerConfig) this.securityManagerConfiguration)
        .getRWCertificateManagers();
    // Read-write stores fit in this vector because RWCertStore is a subtype of ROCertStore. The
    // order of addAll sets the order of the tree children: read-only first.
    Vector<ROCertStore> stores = new Vector<>();
    stores.addAll(roCertificateManagers);
    stores.addAll(rwCertificateManagers);
    for (ROCertStore roCertStore : stores) {
      IModelConverter certificateStoreModelConverter = new CertificateStoreConverter(roCertStore, false);
      CertificateStoreModel store = (CertificateStoreModel) certificateStoreModelConverter.convertToModel();
      // Handlers are added for each store as it loads, so running this method again would call
      // addSearchHandler for the same stores a second time.
      Vector<ISearchHandler> searchHandlers = SearchHandlerFactory.getInstance().getSearchHandler(store);
      for (ISearchHandler searchHandler : searchHandlers) {
        SearchProxy.getInstance().addSearchHandler(searchHandler);
      }

      this.treeContent.addChild(store, false);
    }
  }
}
