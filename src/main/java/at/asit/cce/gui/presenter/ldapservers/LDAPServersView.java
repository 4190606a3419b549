/*
 * Builds the SWT widgets of the LDAP server screen inside the given parent. A bordered two-column
 * composite holds a heading label and the server table, each spanning both columns, and below them
 * the add and remove buttons side by side. The getters hand these widgets to LDAPServersPresenter
 * and return null until init has run.
 */
package at.asit.cce.gui.presenter.ldapservers;

import at.asit.cce.gui.language.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LDAPServersView implements LDAPServersPresenter.Display {

    protected Logger logger;

    /**
     * Composite used for main elements of this view
     */
    protected Composite configurationComposite;
    /**
     * Created without SWT.MULTI, so at most one row can be selected; removal acts on that row.
     */
    protected TableViewer ldapServerEditor;
    protected Button addButton;
    protected Button minusButton;

    @Override
    public void init(Composite parent) {
        this.logger = Logger.getLogger(this.getClass().getName());
        // This layout is replaced two lines later by the single-column one.
        parent.setLayout(new GridLayout());
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);

        // SWT.BORDER draws a frame around the whole editor area.
        this.configurationComposite = new Composite(parent, SWT.BORDER);
        layout = new GridLayout();
        layout.numColumns = 2;
        this.configurationComposite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan=2;
        data.grabExcessHorizontalSpace=true;
        data.grabExcessVerticalSpace=true;
        this.configurationComposite.setLayoutData(data);

        // LDAP SERVERS CONFIGURATION
        Label label = new Label(this.configurationComposite , SWT.NONE );
        label.setText(Messages.LDAPServersView_0);

        // Spans both columns, so the label sits alone in the first row.
        data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan=2;
        data.grabExcessHorizontalSpace=true;
        label.setLayoutData(data);

        //Create the editor for the LDAP servers
        this.ldapServerEditor = new TableViewer(this.configurationComposite, SWT.NONE);
        data = new GridData(GridData.FILL_BOTH);
        // Spanning two columns gives the table its own row, and grabbing space in both directions
        // lets it take the remaining area.
        data.horizontalSpan=2;
        data.grabExcessHorizontalSpace=true;
        data.grabExcessVerticalSpace=true;
        this.ldapServerEditor.getTable().setLayoutData(data);


        // Add a button for adding an ldap server
        this.addButton= new Button(this.configurationComposite, SWT.NONE);
        this.addButton.setText(Messages.LDAPServersView_1);
        data = new GridData(GridData.BEGINNING);
        // Each button takes one column, so add and remove sit next to each other under the table.
        data.horizontalSpan=1;
        data.grabExcessHorizontalSpace=false;
        this.addButton.setLayoutData(data);
        // Add a button for removing an ldap server
        this.minusButton= new Button(this.configurationComposite, SWT.NONE);
        this.minusButton.setText(Messages.LDAPServersView_2);
        data = new GridData(GridData.BEGINNING);
         data.horizontalSpan=1;
        data.grabExcessHorizontalSpace=false;
         this.minusButton.setLayoutData(data);
    }

    @Override
    public Composite getConfiguationComposite() {
        return this.configurationComposite;
    }

    @Override
    public TableViewer getTableViewer() {
        return this.ldapServerEditor;
    }

    @Override
    public Button getAddButton() {
        return this.addButton;
    }

    @Override
    public Button getMinusButton() {
        return this.minusButton;
    }

}
