/*
 * Cell editing for the host and port columns of the LDAP server table. getValue shows the current
 * host or port as text in a TextCellEditor. setValue validates the typed text, applies it to the
 * LdapParameters, and rejects a host-and-port key already present in the content provider's map.
 * It then re-keys the map and writes the new location to the configuration. The map is the one
 * held by the table's LdapServerContentProvider, so edits change the same entries the table shows.
 */
package at.asit.cce.gui.presenter.ldapservers;

import at.asit.cce.api.certstore.ldap.LdapParameters;
import at.asit.cce.gui.configuration.CCEConfig;
import at.asit.cce.gui.configuration.SecurityManagerConfigurationException;
import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.language.Messages;
import at.asit.cce.gui.presenter.common.validator.HostValidator;
import at.asit.cce.gui.presenter.common.validator.InputValidator;
import at.asit.cce.gui.presenter.common.validator.PortInputValidator;
import at.asit.cce.gui.utils.GUIUtils;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

public class LDAPServerEditingSupport extends EditingSupport{


    /**
     * Table whose content provider holds the host-and-port map used for duplicate checks and
     * re-keying.
     */
    protected TableViewer tableViewer;
    protected CellEditor editor;
    /**
     * 0 edits the host and 1 the port; getValue and setValue switch on this index.
     */
    protected int column;

    /**
     * Logger for this class
     */
    protected Logger logger;

    public LDAPServerEditingSupport(ColumnViewer viewer, int column, TableViewer tableViewer) {
        super(viewer);
        this.tableViewer = tableViewer;
        this.logger = Logger.getLogger(this.getClass());
        // The viewer must be a TableViewer; one editor is created on its Table and reused for
        // every row.
        this.editor = new TextCellEditor (((TableViewer)viewer).getTable());
        this.column = column;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return this.editor;
    }

    @Override
    protected Object getValue(Object element) {
        LdapParameters ldapParameter = (LdapParameters) element;
        switch (this.column) {
            case 0:
                return ldapParameter.getHost();
            case 1:
                // Converted to String because TextCellEditor works with text; any other column
                // index gives null.
                return String.valueOf(ldapParameter.getPort());
         }
         return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
        LdapParameters ldapParameter = (LdapParameters) element;
        // Captured before any setter runs, so they still name the entry as it was before the edit.
        String oldLocation = ldapParameter.getLocation();
        String oldHostAndPort = ldapParameter.getHostAndPort();
        String previousHost = ldapParameter.getHost();
        int previousPort = ldapParameter.getPort();
        boolean valid = false;
        boolean exists = false;
        LdapServerContentProvider ldapServerContentProvider = (LdapServerContentProvider)
        this.tableViewer.getContentProvider();
        // A column index other than 0 or 1 matches no case and goes straight to the re-keying with
        // unchanged values.
        switch (this.column) {
            // Host
            case 0:
                InputValidator inputValidator = new HostValidator();
                valid = inputValidator.checkInput(String.valueOf(value));
                String oldHost = ldapParameter.getHost();
                if (valid) {
                    ldapParameter.setHost(String.valueOf(value));
                    // An unchanged host ends the edit here, without touching the map or the
                    // configuration.
                    if (oldHost.equals(ldapParameter.getHost())) return;
                    // The map still holds this entry under its old key, so a hit here means
                    // another server already uses the new host and port.
                    exists = ldapServerContentProvider.getLdapParameters().containsKey(ldapParameter.getHostAndPort());
                    if(exists) {
                        // After this revert the code still falls through to the re-keying below,
                        // which puts the entry back under its unchanged key.
                        ldapParameter.setHost(oldHost);
                        GUIUtils.showErrorDialog(Messages.LDAPServerEditingSupport_1, null);
                    }
                }
                else {
                    GUIUtils.showErrorDialog(inputValidator.getDescription(), null);
                    return;
                }
                break;
            //PORT
            case 1:
                inputValidator = new PortInputValidator();
                valid = inputValidator.checkInput(String.valueOf(value));
                int oldPort = ldapParameter.getPort();
                if(valid) {
                    // Parsing happens only after checkInput accepted the text; text the Integer
                    // constructor cannot parse throws NumberFormatException.
                    ldapParameter.setPort(new Integer(String.valueOf(value)));
                    if (oldPort == ldapParameter.getPort()) return;
                    exists = ldapServerContentProvider.getLdapParameters().containsKey(ldapParameter.getHostAndPort());
                    if(exists) {
                        ldapParameter.setPort(oldPort);
                        GUIUtils.showErrorDialog(Messages.LDAPServerEditingSupport_2, null);
                    }
                }
                else {
                    GUIUtils.showErrorDialog(inputValidator.getDescription(), null);
                    return;
                }
                break;
        }
        // Order: re-key the map, update and write the configuration, then reload the certificate
        // store models. On a configuration failure the map and row are restored to the old values
        // and an error is shown.
        try {
            // Uses the key captured before the edit, since getHostAndPort now returns the new one.
            ldapServerContentProvider.getLdapParameters().remove(oldHostAndPort);
            ldapServerContentProvider.getLdapParameters().put(ldapParameter.getHostAndPort(), ldapParameter);
            CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().changeLocation(CCEConfig.CCEMAINCONFIG.getLDAPName(),oldLocation, ldapParameter.getLocation());
            CCEConfig.CCEMAINCONFIG.getCceCertificateManagerConfig().writeConfiguration();
            AppController.getInstance().getCertificateStoreModels(true);
        } catch (SecurityManagerConfigurationException e) {
            this.logger.error("Error while changing configuration"+e); //$NON-NLS-1$
            // Undoes the re-keying with the values captured on entry, so the map key and the row
            // show the old host and port again.
            ldapServerContentProvider.getLdapParameters().remove(ldapParameter.getHostAndPort());
            ldapParameter.setHost(previousHost);
            ldapParameter.setPort(previousPort);
            ldapServerContentProvider.getLdapParameters().put(oldHostAndPort, ldapParameter);
            GUIUtils.showErrorDialog(Messages.RecipientStoreEditingSupport_2, null);
        }
        // Runs after every path that reaches the re-keying, so the row shows the host and port the
        // entry now holds.
        getViewer().update(element,null);
    }

}
