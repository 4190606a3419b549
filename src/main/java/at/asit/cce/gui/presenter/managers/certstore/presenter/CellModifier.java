package at.asit.cce.gui.presenter.managers.certstore.presenter;

import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStore;
import at.asit.cce.api.certstore.pkicertstore.PKICertStore;
import at.asit.cce.gui.presenter.common.validator.FriendlyNameValidator;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.utils.GUIUtils;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The cell modifier class for CertificateStoreTreeViewer.
 * This class checks if the given <code>BasicModel</code> can be renamed,
 * and also provides functionality for renaming the object.
 *
 */
public class CellModifier implements ICellModifier {

  /**
   * The CertificateStorePresenter presenter reference to this class.
   */
  protected IManagerPresenter managerPresenter;

  /**
   * The last selected object in the tree viewer.
   */
  protected Object lastObject;

  /**
   * Instantiates a new CellModifier.
   *
   * @param managerPresenter The associated CertificateStorePresenter
   */
  public CellModifier(final IManagerPresenter managerPresenter) {
    this.managerPresenter = managerPresenter;
  }

  /**
   * Modifies the given object.
   *
   * Note that only those properties specified as shown above will be asked to be modified; if canModify(Object, String)
   * answers false for the property this method will not be called for that property.
   *
   * @param treeItem the treeItem holding the data
   * @param property the id of the property being edited
   * @param value the new value of the property
   */
  @Override
  public void modify(final Object treeItem, final String property, final Object value) {
    // Here the argument is the SWT TreeItem, while canModify() and getValue() receive the model
    // directly. The model is read from the item's data.
    BasicModel model = (BasicModel) ((TreeItem) treeItem).getData();
    FriendlyNameValidator friendlyNameValidator = new FriendlyNameValidator(false);
    // The value is cast to String. The name changes only if the validator accepts it; otherwise an
    // error dialog is shown and the model stays unchanged.
    if (friendlyNameValidator.checkInput((String) value)) {
      model.setName((String) value, true);
      // model could be a child of a DecryptedContainerModel
      BasicModel containerModel = model.getParentWithExactInstance(DecryptedContainerModel.class, false);
      if (containerModel != null) {
        ((DecryptedContainerModel) containerModel).setChanged(true);
      }
      this.managerPresenter.refresh(model);
    } else {
      GUIUtils.showErrorDialog(friendlyNameValidator.getDescription(), null);
    }
  }

  /**
   * This method can be used to determine if a property can be edited.
   *
   * @param currentObject the object to check
   * @param property the id of the property to check
   * @see ICellModifier#canModify(java.lang.Object, java.lang.String)
   */
  @Override
  public boolean canModify(final Object currentObject, final String property) {
    // Editing is allowed only when the same object is asked about twice in a row. The first
    // request for a different object just records it and returns false.
    if (this.lastObject != currentObject) {
      this.lastObject = currentObject;
      return false;
    }
    this.lastObject = currentObject;
    BasicModel model = (BasicModel) currentObject;
    // Only certificates and groups can be renamed, and only inside a store that is an RWCertStore
    // and neither an LDAP nor a PKI store.
    if (!(model instanceof CertificateModel) && !(model instanceof CertificateGroupModel)) {
      return false;
    }
    CertificateStoreModel storeModel = (CertificateStoreModel)
        model.getParentWithParentInstance(CertificateStoreModel.class, false);
    if (storeModel == null) {
      return false;
    }
    ROCertStore roCertStore = storeModel.getCertificateStore();
    if (!(roCertStore instanceof RWCertStore)) {
      return false;
    }
    if (roCertStore instanceof LdapROCertificateStore) {
      return false;
    }
    if (roCertStore instanceof PKICertStore) {
      return false;
    }
    // This comparison is exact and case-sensitive, so only a group named exactly "default" is
    // protected.
    if (model instanceof CertificateGroupModel && "default".equals(model.getName())) { //$NON-NLS-1$
      // Prevent rename the default group!
      return false;
    }
    return true;
  }

  /**
   * Returns the value for the property.
   *
   * @param element the object to return the value for, which is the BasicModel.
   * @param property the id of the property for which the value is requested
   * @return the value for the requested property
   */
  @Override
  public Object getValue(final Object element, final String property) {
    // The property id is ignored, because the name is the only editable value.
    BasicModel model = (BasicModel) element;
    return model.getName();
  }
}
