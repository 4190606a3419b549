/*
 * Supplies the container tree with an EncryptionContainerRootModel as its virtual root, built in
 * the constructor; init loads nothing, so the root starts without children.
 */
package at.asit.cce.gui.presenter.managers.container.contentprovider;

import at.asit.cce.gui.presenter.managers.common.contentprovider.BasicContentProvider;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerRootModel;

public class ContainerContentProvider extends BasicContentProvider {

	public ContainerContentProvider() {
	  // create virtual root
	  treeContent = new EncryptionContainerRootModel("CertStoreContentProvider"); //$NON-NLS-1$
	}
	
	@Override
	public void init() {
	}
		
}
