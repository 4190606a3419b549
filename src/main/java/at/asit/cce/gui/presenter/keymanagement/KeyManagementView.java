/*
 * Builds the SWT widgets for the key management screen: an outer composite holding a horizontal
 * SashForm whose left pane is the key area and whose right pane is the certificate viewer area.
 * init creates everything and must run before the getters are used, since each returns null until
 * then. The presenter fills both panes after init; each pane starts with one label in its
 * single-column grid.
 */
package at.asit.cce.gui.presenter.keymanagement;

import at.asit.cce.gui.language.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class KeyManagementView implements KeyManagementPresenter.Display {

    /**
     * Replaced on each init call, and the previous composite is disposed first so that repeated
     * init does not leave stale widgets under the parent.
     */
    protected Composite mainArea;
    protected Composite keyArea;
    protected Composite certificateViewerArea;

    @Override
    public void init(Composite parent) {

        // Initialize the main area of the dialog
        if (this.mainArea != null)  this.mainArea.dispose();
        this.mainArea = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        this.mainArea.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        this.mainArea.setLayoutData(gd);

        // Split area holding the security devices and the certificates
        SashForm sashForm = new SashForm(this.mainArea, SWT.HORIZONTAL | SWT.SHADOW_OUT);
        // Width of the draggable divider between the two panes, in pixels.
        sashForm.setSashWidth(10);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 1;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        sashForm.setLayoutData(gd);

        // Created first, so the SashForm places it as the left pane; the certificate area added
        // next becomes the right pane.
        this.keyArea = new Composite(sashForm, SWT.NONE );
        layout= new GridLayout();
        layout.numColumns = 1;
        this.keyArea.setLayout(layout);
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalAlignment = GridData.FILL;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        this.keyArea.setLayoutData(gd);

        // Heading at the top of the key area; because the grid has one column, children that the
        // security device presenter adds to keyArea later go into rows below it.
        Label keyChainLabel = new Label(this.keyArea, SWT.NONE);
        keyChainLabel.setText(Messages.KeyManagementView_1);
        gd = new GridData(GridData.BEGINNING);
        gd.horizontalAlignment = GridData.BEGINNING;
        gd.horizontalSpan = 1;
        gd.verticalAlignment = GridData.BEGINNING;
        gd.grabExcessVerticalSpace = false;
        gd.grabExcessHorizontalSpace = false;
        keyChainLabel.setLayoutData(gd);

        // empty area in which the certificates are displayed
         this.certificateViewerArea = new Composite(sashForm, SWT.NONE );
         layout= new GridLayout();
         layout.numColumns = 1;
         this.certificateViewerArea.setLayout(layout);
         gd = new GridData(GridData.FILL_BOTH);
         gd.horizontalAlignment = GridData.FILL;
         gd.horizontalSpan = 1;
         gd.verticalAlignment = GridData.FILL;
         gd.grabExcessVerticalSpace = true;
         gd.grabExcessHorizontalSpace = true;
         this.certificateViewerArea.setLayoutData(gd);

         Label certificateViewerLabel = new Label(this.certificateViewerArea, SWT.NONE);
         // Empty text: the label only takes the first grid row, so children that the certificate
         // viewer presenter adds later start in the second row.
         certificateViewerLabel.setText(""); //$NON-NLS-1$
         gd = new GridData(GridData.BEGINNING);
         gd.horizontalAlignment = GridData.BEGINNING;
         gd.horizontalSpan = 1;
         gd.verticalAlignment = GridData.BEGINNING;
         gd.grabExcessVerticalSpace = false;
         gd.grabExcessHorizontalSpace = false;
         certificateViewerLabel.setLayoutData(gd);
    }

    @Override
    public Composite getMainArea() {
        return this.mainArea;
    }

    @Override
    public Composite getKeyArea() {
        return this.keyArea;
    }

    @Override
    public Composite getCertificateViewerArea() {
        return this.certificateViewerArea;
    }

}
