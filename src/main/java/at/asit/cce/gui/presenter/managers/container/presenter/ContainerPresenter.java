/*
 * Presents encryption containers as a tree and reports on their content. bind installs a
 * ContainerContentProvider and, if none was set, a FullContainerActionProvider. It also adds cell
 * editing and copy-or-move drag and drop for certificates and files, and an optional double-click
 * that opens a file. On each paint of the tree it counts the files and certificates under the
 * root. It publishes a container or certificate content event on the EventBus only on the first
 * paint or when that count switches between zero and non-zero. The display's optional delete check
 * box writes its state into the delete flag of each container's encryption parameters.
 */
package at.asit.cce.gui.presenter.managers.container.presenter;

import at.asit.cce.gui.controller.events.CertificateContentChangedEvent;
import at.asit.cce.gui.controller.events.ContainerContentChangedEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.managers.certstore.presenter.CellModifier;
import at.asit.cce.gui.presenter.managers.common.actionprovider.container.FullContainerActionProvider;
import at.asit.cce.gui.presenter.managers.common.actions.OpenEditFileAction;
import at.asit.cce.gui.presenter.managers.common.dragdrop.drag.CertificateTransferListener;
import at.asit.cce.gui.presenter.managers.common.dragdrop.drop.CertificateStoreViewerDropAdapter;
import at.asit.cce.gui.presenter.managers.common.dragdrop.transfer.CertificateTransfer;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.certificatestore.CertificateModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.FileModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.DecryptedContainerModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;
import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.AllSelectionFilter;
import at.asit.cce.gui.presenter.managers.container.contentprovider.ContainerContentProvider;

import java.util.Vector;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public class ContainerPresenter extends BasicManagerPresenter implements
		IPresenter, ISelectionChangedListener {
	/**
	 * Lets the anonymous listeners in bind reach the presenter, since inside them this would refer
	 * to the listener.
	 */
	protected ContainerPresenter instance = this;

	// ============================== members ===============================
	protected int mode;

	protected boolean initialized;

	/**
	 * Replaced by a fresh empty vector on every bind.
	 */
	protected Vector<DecryptedContainerModel> decryptedContainers;

	protected Vector<BasicModel> selectedObjects;

	/**
	 * Taken from the display in bind; stays null when the view does not show the check box.
	 */
	protected Button deleteFilesButton; // NOPMD Is used in wrapper class
	
	protected boolean contentPresenter; 
	
	/**
	 * Forces the first paint to publish a certificate event whatever the current state.
	 */
	protected boolean firstCertCheck = true;
	
	protected boolean firstContainerCheck = true;
	
	/**
	 * Holds the last published certificate state, so repeated paints with no change publish
	 * nothing.
	 */
	protected boolean certificatesEmpty = false;
	
	/**
	 * Holds the last published container state, for the same purpose as certificatesEmpty.
	 */
	protected boolean containerEmpty = false;

	/**
	 * Wrapper interface.
	 */
	public interface Display extends BasicManagerPresenter.IManagerDisplay {
		/**
		 * May return null; the presenter checks before using it.
		 */
		Button getDeleteButton();
	}
	
	/**
	 * @param display
	 *            view implementing the display interface
	 */
	public ContainerPresenter(Display display) {
		super(display);
		contentPresenter = true;
	}
	
	/**
	 * Read only inside bind, so it must be set before bind runs to add the double-click listener.
	 */
	protected boolean enableDoubleClickForEdit = false;
	
	public void setEnableDoubleClickForEdit(boolean enableDoubleClickForEdit) {
		this.enableDoubleClickForEdit = enableDoubleClickForEdit;
	}
	
	public boolean isContentPresenter() {
		return contentPresenter;
	}
		
	public void setContentPresenter(boolean contentView) {
		this.contentPresenter = contentView;
	}
		
	/**
	 * Does nothing when the display supplied no delete button.
	 */
	public void enableDeleteFilesButton(boolean show) {
		if (deleteFilesButton != null) {
			deleteFilesButton.setEnabled(show);			
		}
	}

	@Override
	protected void bind() {
		logger.debug("Initializing configuration"); //$NON-NLS-1$
		contentProvider = new ContainerContentProvider();
		// Keeps an action provider that was already assigned and only falls back to the full
		// container actions.
		if(actionProvider==null){
			actionProvider = new FullContainerActionProvider();
		}				
		decryptedContainers = new Vector<DecryptedContainerModel>();
		super.bind();
		treeViewer.setCellModifier(new CellModifier(this));
		// Drag and drop both accept CertificateTransfer and FileTransfer with copy or move, so
		// certificates and files can leave and enter this tree.
		treeViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] {
				CertificateTransfer.getInstance(),
				FileTransfer.getInstance() }, new CertificateTransferListener(
				this));
         
		treeViewer.addDropSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] {
				CertificateTransfer.getInstance(),
	            FileTransfer.getInstance() }, new CertificateStoreViewerDropAdapter(this));
		 
		//Added Listener for double click
		if(enableDoubleClickForEdit){
            treeViewer.addDoubleClickListener(new IDoubleClickListener() {
				
				public void doubleClick(DoubleClickEvent doubleClickEvent) {
					// Only the first selected object is considered, and it opens only if it is a
					// FileModel; other model types are ignored.
					Vector<BasicModel> selectedObjects = instance.getSelectedObjects(new AllSelectionFilter());
					if (selectedObjects.size() > 0) {
						BasicModel toOpen = selectedObjects.elementAt(0);
						if(toOpen instanceof FileModel){
							OpenEditFileAction action = new OpenEditFileAction(instance, Messages.FullContainerActionProvider_0);
							action.run();
						}
					}
				}
			});		
		}

		// remove "empty file" and "empty cert container" info
		treeViewer.getTree().addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent paintEvent) {
				ContainerContentChangedEvent event = new ContainerContentChangedEvent();
				// Example: the first paint with two files publishes containerEmpty false, and
				// later paints with files publish nothing. After the last file is gone,
				// containerEmpty is still false, so one event with true is published.
				if (instance.getRootModel().getChildrenWithParentInstance(FileModel.class, true).size() > 0) {
					if(containerEmpty || firstContainerCheck){
						firstContainerCheck = false;
						containerEmpty = false;
						event.setContainerEmpty(containerEmpty);
						EventBus.publishEvent(event);				
					}
				} else {
					if(!containerEmpty || firstContainerCheck){
						firstContainerCheck = false;
						containerEmpty = true;
						event.setContainerEmpty(containerEmpty);
						EventBus.publishEvent(event);
					}
				}			
				CertificateContentChangedEvent newEvent = new CertificateContentChangedEvent();								
				
				// Tracks certificates independently of files with the same first-check and
				// change-only rule, so either event can fire without the other.
				if (instance.getRootModel().getChildrenWithParentInstance(CertificateModel.class, true).size() > 0) {
					if(certificatesEmpty || firstCertCheck){
						firstCertCheck = false;
						certificatesEmpty = false;
						newEvent.setCertificatesEmpty(certificatesEmpty);
						EventBus.publishEvent(newEvent);				
					}
				} else {
					if(!certificatesEmpty || firstCertCheck){
						firstCertCheck = false;
						certificatesEmpty = true;
						newEvent.setCertificatesEmpty(certificatesEmpty);
						EventBus.publishEvent(newEvent);
					}
				}				
			}
		});
		
		// The cast requires the display to implement ContainerPresenter.Display.
		deleteFilesButton = ((Display)display).getDeleteButton();
		if (deleteFilesButton != null) {
		deleteFilesButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent selectionEvent) {
			}
			public void widgetSelected(SelectionEvent selectionEvent) {
				// Treats every child of the root as an EncryptionContainerModel.
				Vector<BasicModel> children = getRootModel().getChildren(); 
				for (BasicModel basicModel : children) {
					EncryptionContainerModel ecm = (EncryptionContainerModel) basicModel;
					// Each click copies the check box's current state to every container, so all
					// containers always share one delete setting.
					ecm.getEncryptionContainer().getEncryptionParameters().setDelete(deleteFilesButton.getSelection());
				}
			}
			});
		}

	}
	
	@Override
	public void cleanUpGUI() {
	}	
}
