/*
 * Drives the LDAP server table. bind wires columns, content, label and sorter providers into the
 * view's TableViewer and attaches add and remove handlers to the two buttons. The table's input is
 * the parameter map of the first LdapROCertificateStore found among the configured read-only
 * stores. The content provider keeps that map object, so both handlers and
 * LDAPServerEditingSupport change the same map the table shows. Each change is mirrored into
 * CCEConfig as an LDAP location, the configuration is written, and the certificate store models
 * are reloaded through AppController.
 */
package at.asit.cce.gui.presenter.ldapservers;

import at.asit.cce.api.certstore.ROCertStore;
import at.asit.cce.api.certstore.ldap.LdapParameters;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStore;
import at.asit.cce.api.certstore.ldap.LdapROCertificateStoreConfiguration;
import at.asit.cce.gui.configuration.CCECertificateManagerConfig;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.utils.GUIUtils;
import at.asit.cce.gui.presenter.common.BasicPresenter;
import at.asit.cce.gui.presenter.common.IDisplay;

import java.util.HashMap;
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

/**
 * Lists all the available LDAP Servers
 */
public class LDAPServersPresenter extends BasicPresenter {


    /**
     * Display methods enforced by this presenter
     */
    public interface Display extends IDisplay {
        public Composite getConfiguationComposite();
        public TableViewer getTableViewer();
        public Button getAddButton();
        public Button getMinusButton();
    }

    protected DropTargetEvent dropTargetEvent;

    /**
     * The view's viewer, stored in bind; the add and remove handlers read its content provider and
     * selection.
     */
    protected TableViewer ldapServersEditor;

    public LDAPServersPresenter(IDisplay display) {
        super(display);
    }
    @Override
    public void cleanUpGUI() {
        // The display must implement LDAPServersPresenter.Display for these casts; disposing this
        // composite removes the table and both buttons with it.
        Composite composite = ((Display) this.display).getConfiguationComposite();
        if (composite != null) {
            composite.dispose();
        }

    }

    /**
     * Create the columns in the table viewer
     * @param viewer the table viewer
     */
    private void createColumns(TableViewer viewer) {
        Table table = viewer.getTable();
        // The loop index becomes the editing column, so index 0 edits the host and 1 the port;
        // titles and widths follow that order.
        String[] titles = {Messages.LDAPServersPresenter_0, Messages.LDAPServersPresenter_1};
        // Initial widths in pixels: 200 for the host column and 50 for the port column.
        int[] bounds={200,50};
        for(int i = 0; i < titles.length; i++) {
            TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
            TableColumn column = viewerColumn.getColumn();
            column.setText(titles[i]);
            column.setWidth(bounds[i]);
            column.setResizable(true);
            column.setMoveable(true);
            // Editing support is bound to each column object, so its index stays fixed even when
            // the user moves the column.
            viewerColumn.setEditingSupport(new LDAPServerEditingSupport(viewer, i, this.ldapServersEditor));
        }
        table.setHeaderVisible(true);
        table.setLinesVisible(false);
    }

    @Override
    protected void bind() {
        // Set up the editor for the LDAP servers
       this.ldapServersEditor = ((Display) this.display).getTableViewer();
        createColumns(this.ldapServersEditor);
        LdapServerContentProvider ldapServerContentProvider = new LdapServerContentProvider ();
        this.ldapServersEditor.setContentProvider(ldapServerContentProvider);
        this.ldapServersEditor.setLabelProvider(new LdapLabelProvider());
        // Rows are ordered by host-and-port text rather than by map order.
        this.ldapServersEditor.setSorter(new LDAPHostSorter());

        // Add the listener for the add ldap server button
        Button addButton = ((Display) this.display).getAddButton();
        addButton.addSelectionListener(new SelectionListener() {

              public void widgetSelected(SelectionEvent selEvent) {
                    LdapServerContentProvider ldapServerContentProvider = (LdapServerContentProvider)
                        LDAPServersPresenter.this.ldapServersEditor.getContentProvider();
                    HashMap<String, LdapParameters> ldapParameters = ldapServerContentProvider.getLdapParameters();
                    LdapParameters ldapParameter = new LdapParameters();
                    // The default entry uses a message text as its host and 389, the standard LDAP
                    // port.
                    ldapParameter.setHost(Messages.LDAPServersPresenter_2);
                    ldapParameter.setPort(389);
                    ldapParameter.setFilter("NONE"); //$NON-NLS-1$
                    // A second press while the default entry is still unedited finds its key and
                    // does nothing, so at most one default entry exists.
                    if (ldapParameters.containsKey(ldapParameter.getHostAndPort())) return;
                    // The map and table are updated before the configuration is written. If
                    // writing fails, the error is shown and the row stays visible.
                    ldapParameters.put(ldapParameter.getHostAndPort(), ldapParameter);
                    LDAPServersPresenter.this.ldapServersEditor.refresh();
                    try {
                        CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().addLocation(CCEConfig.CCEMAINCONFIG.getLDAPName(), ldapParameter.getLocation());
                        CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().writeConfiguration();
                        AppController.getInstance().getCertificateStoreModels(true);
                    } catch (SecurityManagerConfigurationException e) {
                        LDAPServersPresenter.this.logger.error("Error while changing configuration"+e); //$NON-NLS-1$
                        GUIUtils.showErrorDialog(Messages.RecipientStoreEditingSupport_2, null);
                    }
                }

                // Default selection is ignored; only widgetSelected adds an entry.
                public void widgetDefaultSelected(SelectionEvent selectionEvent) {
                }

        });

        // Add the listener for the remove ldap server button
        Button minusButton = ((Display) this.display).getMinusButton();
        minusButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent selEvent) {
                LdapServerContentProvider ldapServerContentProvider = (LdapServerContentProvider)
                    LDAPServersPresenter.this.ldapServersEditor.getContentProvider();

                StructuredSelection sel = (StructuredSelection)LDAPServersPresenter.this.ldapServersEditor.getSelection();
                // Only the first selected row is removed.
                LdapParameters ldapParameter = (LdapParameters) sel.getFirstElement();
                // nothing selected
                if (ldapParameter == null) return;
                String key = ldapParameter.getHostAndPort();
                try {
                    // The configuration is changed first; the entry leaves the map only if both
                    // configuration calls succeed, so on failure the row stays.
                    CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().removeLocation(CCEConfig.CCEMAINCONFIG.getLDAPName(), ldapParameter.getLocation());
                    CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().writeConfiguration();
                    ldapServerContentProvider.getLdapParameters().remove(key);
                    AppController.getInstance().getCertificateStoreModels(true);
                } catch (SecurityManagerConfigurationException e) {
                    LDAPServersPresenter.this.logger.error("Error while changing configuration"+e); //$NON-NLS-1$
                    GUIUtils.showErrorDialog(Messages.RecipientStoreEditingSupport_2, null);
                }
                // Refreshes on success and on failure alike, so the table matches the map.
                LDAPServersPresenter.this.ldapServersEditor.refresh();
            }

            public void widgetDefaultSelected(SelectionEvent selectionEvent) {
            }

        });

        // Get the available certificate stores
        CCECertificateManagerConfig cceCertificateManagerConfig =
            CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig();
        // Only the first LDAP store is used; if there is none, no input is set and the table shows
        // no rows.
        Vector<ROCertStore> cerstStores = cceCertificateManagerConfig.getROCertificateManagers();
        for (ROCertStore roCertStore : cerstStores) {
            if((roCertStore instanceof LdapROCertificateStore)) {
                LdapROCertificateStore ldapROCertificateStore = (LdapROCertificateStore) roCertStore;
                LdapROCertificateStoreConfiguration configuration =
                    (LdapROCertificateStoreConfiguration) ldapROCertificateStore.getConfiguration();
                // The content provider receives this map in getElements and keeps it for the
                // handlers.
                this.ldapServersEditor.setInput(configuration.getLdapParameters());
                break;
            }
        }
    }
}
