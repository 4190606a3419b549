/*
 * Accepts drops on the manager presenter's tree viewer, checking each hovered target in
 * validateDrop and then acting on the drop in performDrop. Certificate-transfer data dropped on a
 * certificate store or group is written into the enclosing read-write store through addElements.
 * File-transfer data dropped on a directory is passed to CertificateStoreUtils.handleFiles. The
 * presenter's drag image is switched to the enabled icon only for a null target, and is reset to
 * the disabled icon when the drag leaves or a drop is performed.
 */
package at.asit.cce.gui.presenter.managers.common.dragdrop.drop;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.RWCertStore;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStore;
import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.presenter.managers.common.dragdrop.transfer.CertificateTransfer;
import at.asit.cce.gui.presenter.managers.common.dragdrop.transfer.CertificateTransferData;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateGroupModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateStoreModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.utils.CertificateStoreUtils;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;

public class CertificateStoreViewerDropAdapter extends ViewerDropAdapter
{
    /** Logger */
    protected Logger logger; {
        // Uses the runtime class, so a subclass logs under its own name.
        logger = Logger.getLogger(getClass());
    }

    /** Reference to the presenter which uses this class */
    protected IManagerPresenter managerPresenter;

    /**
     * Create an instance
     * 
     * @param managerPresenter the presenter which uses this class
     */
    public CertificateStoreViewerDropAdapter(IManagerPresenter managerPresenter)
    {
        // The adapter is bound to the presenter's tree viewer, so getCurrentTarget returns the
        // model element under the cursor.
        super(managerPresenter.getTreeViewer());
        this.managerPresenter = managerPresenter;
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ViewerDropAdapter#dragLeave(org.eclipse.swt.dnd.DropTargetEvent)
     */
    @Override
    public void dragLeave(DropTargetEvent event)
    {
        super.dragLeave(event);
        // Resets the drag feedback icon once the pointer leaves the viewer.
        managerPresenter.drawImage(ImageProvider.getInstance().getImage("drag_disabled_small"));
    }

    /**
     * {@inheritDoc}
     * 
     * @see org.eclipse.jface.viewers.ViewerDropAdapter#performDrop(java.lang.Object)
     */
    public boolean performDrop(Object data)
    {
        
        managerPresenter.drawImage(ImageProvider.getInstance().getImage("drag_disabled_small"));
		BasicModel target = (BasicModel) getCurrentTarget();
		// A drop over no tree element is allowed by validateDrop, so the target is then worked out
		// from the presenter instead.
		if (target == null) target = CertificateStoreUtils.determineTarget(managerPresenter);
        

        if (target == null) return false;

        if (target instanceof CertificateStoreModel)
        {
            // Only certificate-transfer data can go into a store, so other payloads fail the drop.
            if (!(data instanceof CertificateTransferData)) return false;
            CertificateTransferData transferData = (CertificateTransferData) data;
            Vector<BasicModel> elements = transferData.getData();
            addElements(elements, target);
        }
        else if (target instanceof DirectoryModel)
        {
            // Any file payload on a directory target is left to handleFiles to interpret.
            CertificateStoreUtils.handleFiles(target, data, managerPresenter);
        }

        // set the state and update interface
        managerPresenter.setExpandedState(target, true, true, false);
        // The target is expanded and refreshed so the added children show up at once; this also
        // runs for target types that neither branch handled, and true is still returned.
        managerPresenter.refresh(target);

        return true;

    }

    /**
     * adds the elements to the target model
     * 
     * we decice depending on the serialized data what to do
     * 
     * @param elements the elements which should be added
     * @param currentTarget the target in the model
     */
    protected void addElements(Vector<BasicModel> elements, BasicModel currentTarget)
    {
        // The enclosing store is looked up again for every element, although it depends only on
        // currentTarget.
        for (BasicModel element : elements)
        {
            // get certstore
            CertificateStoreModel certificateStoreModel = 
            		(CertificateStoreModel) currentTarget.getParentWithParentInstance(CertificateStoreModel.class, true);

            if (certificateStoreModel != null)
            {
                ROCertStore roCertStore = certificateStoreModel.getCertificateStore();
                // Elements are skipped silently when the enclosing store is read-only.
                if (roCertStore instanceof RWCertStore)
                {

                    BasicModel modelToAdd = null;

                    // Certificates and groups can be stored as they are; anything else, such as a
                    // whole store, is first turned into a group.
                    if (element instanceof CertificateGroupModel || element instanceof CertificateModel)
                    {
                        modelToAdd = element;
                    }
                    else
                    {
                        // a wrongly selected certstore has been drag'n'dropped
                        // we create a group and add all its children as direct children
                        CertificateStoreModel dummyParent = new CertificateStoreModel("dummy");
                        // The new group takes the dropped element's name and gets a throwaway
                        // store as its parent, so it sits inside a store hierarchy like a real
                        // group; the dropped element's children are then re-added under it.
                        modelToAdd = new CertificateGroupModel(element.getName());
                        dummyParent.addChild(modelToAdd, false);

                        Vector<BasicModel> elementChildren = element.getChildren();

                        for (BasicModel elementChild : elementChildren)
                        {
                            modelToAdd.addChild(elementChild, false);
                        }
                    }

                    try
                    {
                        // Writes to the backing store first, under the target's full name. The
                        // cast needs currentTarget to be a CertificateStoreModel, which
                        // performDrop ensures.
                        CertificateStoreUtils.addModel((RWCertStore) roCertStore, modelToAdd,
                                ((CertificateStoreModel) currentTarget).getFullName(), true);

                        // Only after a successful write does a clone join the tree, so a failed
                        // write leaves the view unchanged.
                        BasicModel clonedModel = modelToAdd.clone();
                        currentTarget.addChild(clonedModel, false);
                    }
                    catch (CertificateStoreException e)
                    {
                        // A failed element is logged and the loop moves on to the next one.
                        logger.error("cannot add element to certstore", e);
                    }
                }
            }
        }
        // we set the parent encryption container to changed
        BasicModel encryptionContainerModel = currentTarget.getParentWithParentInstance(
                DecryptedContainerModel.class, false);

        // The enclosing decrypted container is marked changed even when no element was actually
        // added, for example with an empty list.
        if (encryptionContainerModel != null)
        {
            ((DecryptedContainerModel) encryptionContainerModel).setChanged(true);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see ViewerDropAdapter#validateDrop(java.lang.Object, int,
     *      org.eclipse.swt.dnd.TransferData)
     */
    public boolean validateDrop(Object target, int operation, TransferData transferType)
    {
        // A null target is accepted, which lets performDrop fall back to
        // CertificateStoreUtils.determineTarget.
        if(target == null) {
        	managerPresenter.drawImage(ImageProvider.getInstance().getImage("drag_enabled_small"));
        	return true;
        }
    	
    	boolean validDrop = false;

        logger.debug("TransferType: " + transferType.getClass().getName());
        logger.debug("Target: " + target.getClass().getName());
        // A single certificate can never hold children, so it is rejected outright.
        if (target instanceof CertificateModel)
        {
            validDrop = false;
        }
        else if (target instanceof CertificateStoreModel)
        {
            // check if correct transfer agent is used
            if (CertificateTransfer.getInstance().isSupportedType(transferType))
            {
                CertificateStoreModel store = (CertificateStoreModel) target;

                // A group is a kind of store model but has no store of its own, so the check moves
                // up to the store that encloses it.
                if (target instanceof CertificateGroupModel)
                {
                    store = (CertificateStoreModel) store.getParentWithParentInstance(CertificateStoreModel.class, true);
                }

                ROCertStore certStore = store.getCertificateStore();

                // only rw certstores are valid drop targets
                if (!(certStore instanceof RWCertStore))
                {
                    validDrop = false;
                }

                // ldap certstores are no valid drop target
                else if (certStore instanceof LdapROCertificateStore)
                {
                    // A store that is read-write but is also an LdapROCertificateStore is still
                    // refused.
                    validDrop = false;
                }
                else
                {
                    validDrop = true;
                }
            }
            else
            {
                validDrop = false;
            }
        }
        else if (target instanceof DirectoryModel)
        {
            // only file based transfers may be dropped
            if (FileTransfer.getInstance().isSupportedType(transferType))
            {
                // Directories accept only file transfers, never certificate transfers.
                validDrop = true;
            }
            else
            {
                validDrop = false;
            }
        }
        else
        {
            // Every other model type, including encryption containers, is rejected.
            validDrop = false;
        }
        logger.debug("Drop is valid: " + validDrop);

        return validDrop;
    }

}
