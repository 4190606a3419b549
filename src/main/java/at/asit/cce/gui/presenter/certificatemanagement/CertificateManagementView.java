/*
 * Builds the certificate management widget tree inside the given parent. A one-column main area
 * holds a horizontal sash with a store column on the left and the certificate viewer on the right.
 * A vertical sash splits the store column into the external store above and the internal store
 * below. The getters hand these composites to the presenter, which fills them after init.
 */
package at.asit.cce.gui.presenter.certificatemanagement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * View for certificate management.
 */
public class CertificateManagementView implements CertificateManagementPresenter.Display
{
  /**
   * Main area composite.
   */
  protected Composite mainArea;

  /**
   * Certificate store composite.
   */
  protected Composite certificateArea;
  /**
   * External certstore composite.
   */
  protected Composite externalStoreArea;
  /**
   * Internal certstore composite.
   */
  protected Composite internalStoreArea;

  /**
   * Details for current cert store content.
   */
  protected Composite certificateViewerArea;

  @Override
  public void init (final Composite parent)
  {
    // Calling init again first disposes the earlier tree and all its children, so only one main
    // area exists under the parent.
    if (this.mainArea != null)
    {
      this.mainArea.dispose ();
    }
    mainArea = new Composite (parent, SWT.NONE);
    GridLayout layout = new GridLayout ();
    layout.numColumns = 1;
    mainArea.setLayout (layout);
    GridData gd = new GridData (GridData.FILL_BOTH);
    gd.horizontalAlignment = GridData.FILL;
    gd.horizontalSpan = 1;
    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessVerticalSpace = true;
    gd.grabExcessHorizontalSpace = true;
    mainArea.setLayoutData (gd);
    // The sash bar is 5 pixels wide, and the form fills the main area's single grid cell.
    SashForm horizontalSashform = new SashForm (mainArea, SWT.HORIZONTAL | SWT.SHADOW_OUT);
    horizontalSashform.setSashWidth (5);
    gd = new GridData (GridData.FILL_BOTH);
    gd.horizontalSpan = 1;
    gd.grabExcessVerticalSpace = true;
    gd.grabExcessHorizontalSpace = true;
    horizontalSashform.setLayoutData (gd);

    // the cert store
    certificateArea = new Composite (horizontalSashform, SWT.NONE);
    layout = new GridLayout ();
    layout.numColumns = 1;
    certificateArea.setLayout (layout);
    gd = new GridData (GridData.FILL_BOTH);
    gd.horizontalAlignment = GridData.FILL;
    gd.horizontalSpan = 1;
    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessVerticalSpace = true;
    gd.grabExcessHorizontalSpace = true;
    certificateArea.setLayoutData (gd);

    // A vertical SashForm stacks its children top to bottom in creation order, so the external
    // store comes first and the internal store second.
    SashForm verticalSashForm = new SashForm (certificateArea, SWT.VERTICAL | SWT.SHADOW_OUT);
    verticalSashForm.setSashWidth (5);
    gd = new GridData (GridData.FILL_BOTH);
    gd.horizontalSpan = 1;
    gd.grabExcessVerticalSpace = true;
    gd.grabExcessHorizontalSpace = true;
    verticalSashForm.setLayoutData (gd);
    // SWT.BORDER draws a frame around each store area; the column and viewer composites use
    // SWT.NONE.
    externalStoreArea = new Composite (verticalSashForm, SWT.BORDER);
    layout = new GridLayout ();
    layout.numColumns = 1;
    externalStoreArea.setLayout (layout);
    gd = new GridData (GridData.FILL_BOTH);
    gd.horizontalAlignment = GridData.FILL;
    gd.horizontalSpan = 1;
    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessVerticalSpace = true;
    gd.grabExcessHorizontalSpace = true;
    externalStoreArea.setLayoutData (gd);
    internalStoreArea = new Composite (verticalSashForm, SWT.BORDER);
    layout = new GridLayout ();
    layout.numColumns = 1;
    internalStoreArea.setLayout (layout);
    gd = new GridData (GridData.FILL_BOTH);
    gd.horizontalAlignment = GridData.FILL;
    gd.horizontalSpan = 1;
    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessVerticalSpace = true;
    gd.grabExcessHorizontalSpace = true;
    internalStoreArea.setLayoutData (gd);
    // Weights 10 and 20 give the external store one third and the internal store two thirds of the
    // column height. setWeights needs one weight per child, so it must come after both areas are
    // created.
    verticalSashForm.setWeights (new int []{ 10, 20 });

    // the certificate viewer
    certificateViewerArea = new Composite (horizontalSashform, SWT.NONE);
    layout = new GridLayout ();
    layout.numColumns = 1;
    certificateViewerArea.setLayout (layout);
    gd = new GridData (GridData.FILL_BOTH);
    gd.horizontalAlignment = GridData.FILL;
    gd.horizontalSpan = 1;
    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessVerticalSpace = true;
    gd.grabExcessHorizontalSpace = true;
    certificateViewerArea.setLayoutData (gd);

    // Equal weights split the width in half between the store column and the viewer.
    horizontalSashform.setWeights (new int []{ 10, 10 });
  }

  @Override
  public Composite getMainArea ()
  {
    // Null until init has run; the other getters below behave the same way.
    return mainArea;
  }

  @Override
  public Composite getInternalCertificateArea ()
  {
    return internalStoreArea;
  }

  @Override
  public Composite getExternalCertificateArea ()
  {
    return externalStoreArea;
  }

  @Override
  public Composite getCertificateViewerArea ()
  {
    return certificateViewerArea;
  }
}
