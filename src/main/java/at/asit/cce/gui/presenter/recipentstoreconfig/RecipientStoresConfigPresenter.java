/*
 * Drives the recipient store settings page. bind builds two editable columns on the display's
 * table, installs content, label and sorter providers, and wires the add and remove buttons. It
 * then sets as input a vector holding the configurations of the XML directory read-only stores in
 * the certificate manager configuration. The content provider keeps that same vector, so each
 * button handler changes the global configuration first, then adds or removes the matching entry
 * in the vector and refreshes the table. cleanUpGUI disposes the configuration composite.
 */
package at.asit.cce.gui.presenter.recipentstoreconfig;

import at.asit.cce.api.certstore.CertificateStoreException;
import at.asit.cce.api.certstore.ICertificateStoreConfiguration;
import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLCertificateStoreConfiguration;
import at.asit.cce.api.certstore.xmldirectorycertstore.XMLDirectoryROCertificateStore;
import at.asit.cce.api.location.URLLocation;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;
import at.asit.cce.gui.utils.GUIUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RecipientStoresConfigPresenter extends BasicPresenter {
	public interface Display extends IDisplay {
		public Composite getConfiguationComposite();
		public TableViewer getTableViewer();
		public Button getAddButton();
		public Button getMinusButton();
	}
	
	protected DropTargetEvent dropTargetEvent;
	protected TableViewer recpientStoresEditor;
	
	public RecipientStoresConfigPresenter(IDisplay display) {
		super(display);
	}
	
	@Override
	public void cleanUpGUI() {
		Composite composite = ((Display)display).getConfiguationComposite();
		if(composite != null) {
			composite.dispose();
		}
	}
	
	/**
	 * Column index i is passed to the editing support, tying column 0 to the friendly name and
	 * column 1 to the base location; the two arrays must stay the same length because both are
	 * indexed by i.
	 */
	private void createColumns(TableViewer viewer) {
		Table table = viewer.getTable();

		String[] columnNames = { Messages.RecipientStoresConfigPresenter_0, Messages.RecipientStoresConfigPresenter_1 };
		int[] bounds = { 200, 250 };
		for(int i=0;i<columnNames.length;i++) {
			TableViewerColumn column = new TableViewerColumn(viewer,
					SWT.NONE);
			TableColumn tablecColumn = column.getColumn();
			tablecColumn.setText(columnNames[i]);
			tablecColumn.setWidth(bounds[i]);
			tablecColumn.setResizable(true);
			tablecColumn.setMoveable(true);
			column.setEditingSupport(new RecipientStoreEditingSupport(viewer, i, this.recpientStoresEditor));
		}


		table.setHeaderVisible(true);
		table.setLinesVisible(false);
	}

	@Override
	protected void bind() {
		// The field is assigned before createColumns, which passes it to each editing support, so
		// they receive this viewer and not null.
		recpientStoresEditor = ((Display)display).getTableViewer();
		createColumns(recpientStoresEditor);
		
		RecipientStoresContentProvider recipientStoresContentProvider = new RecipientStoresContentProvider();
		recpientStoresEditor.setContentProvider(recipientStoresContentProvider);
		recpientStoresEditor.setLabelProvider(new RecipientStoresConfigLabelProvider());
		recpientStoresEditor.setSorter(new RecipientStoresSorter());
		
		Button addButton = ((Display)display).getAddButton();
		addButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent event) {
				// The provider's vector is the one passed to setInput and captured in getElements,
				// so adding to it adds a table row after the refresh.
				RecipientStoresContentProvider recipientStoresContentProvider = (RecipientStoresContentProvider) recpientStoresEditor.getContentProvider();
				Vector<XMLCertificateStoreConfiguration> configurations = recipientStoresContentProvider.getCertStoreConfigurations();
				try {
					XMLDirectoryROCertificateStore xmlDirectoryROCertificateStore = new XMLDirectoryROCertificateStore();
					XMLCertificateStoreConfiguration configuration = new XMLCertificateStoreConfiguration();
					xmlDirectoryROCertificateStore.setConfiguration(configuration);
					
					// The new store starts with a fixed default name and URL from the message
					// bundle and the local category; these can then be edited in the table.
					configuration.setFriendlyName(Messages.RecipientStoresConfigPresenter_2);
					configuration.setCategory(CCEConfig.CCEMAINCONFIG.getLocalCategory());
					
					URLLocation location = new URLLocation();
					location.setUrl(new URL(Messages.RecipientStoresConfigPresenter_3));
					configuration.setBaseLocation(location);
					
					// The row is added only if the configuration accepted the store; a rejected
					// store leaves the table as it was.
					boolean added = CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().addCertificateStore(xmlDirectoryROCertificateStore, false);
					
					if(!added) {
						GUIUtils.showErrorDialog(Messages.RecipientStoresConfigPresenter_4, null);
						return;
					}
					
					configurations.add(configuration);
					recpientStoresEditor.refresh();
				} catch (MalformedURLException e) {
					logger.error("Cannot set URL: ", e); //$NON-NLS-1$
				} catch (CertificateStoreException e) {
					logger.error("Cannot create certstore: ", e); //$NON-NLS-1$
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
				// do nothing
			}
		});

		Button minusButton = ((Display)display).getMinusButton();
		minusButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent selectionEvent) {
				RecipientStoresContentProvider recipientStoresContentProvider = (RecipientStoresContentProvider) recpientStoresEditor.getContentProvider();
				StructuredSelection selection = (StructuredSelection)recpientStoresEditor.getSelection();
				// With no selection the click does nothing; removal is keyed by the selected row's
				// friendly name.
				if(selection.getFirstElement() == null) {
					return;
				}
				ICertificateStoreConfiguration certificateStoreConfiguration = (ICertificateStoreConfiguration)selection.getFirstElement();
				boolean removed = CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().removeCertificateStore(certificateStoreConfiguration.getFriendlyName());
				if(!removed) {
					GUIUtils.showErrorDialog(Messages.RecipientStoresConfigPresenter_7, null);
					return;
				}
				// The row is removed from the table only when the configuration accepted the
				// removal.
				recipientStoresContentProvider.getCertStoreConfigurations().remove(certificateStoreConfiguration);
				AppController.getInstance().getCertificateStoreModels(true);
				recpientStoresEditor.refresh();
			}
			
			public void widgetDefaultSelected(SelectionEvent event) {
				// do nothing
			}
		});
		

		CCECertificateManagerConfig cceCertificateManagerConfig = CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig();
		Vector<ROCertStore> cerstStores = cceCertificateManagerConfig.getROCertificateManagers();
		Vector<XMLCertificateStoreConfiguration> certSoreConfigurationVector = new Vector<XMLCertificateStoreConfiguration>();
		
		// Only XML directory stores are listed; other read-only store types are left out of this
		// table.
		for (ROCertStore roCertStore : cerstStores) {
			if(roCertStore instanceof XMLDirectoryROCertificateStore) {
				XMLCertificateStoreConfiguration configuration = (XMLCertificateStoreConfiguration)roCertStore.getConfiguration();
				certSoreConfigurationVector.add(configuration);
			}
		}
		
		// Setting the input makes the viewer call getElements, which is where the content provider
		// captures this vector for the button handlers.
		recpientStoresEditor.setInput(certSoreConfigurationVector);
	}
}
