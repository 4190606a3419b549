/*
 * Lays out the certificate viewer's widgets. A one-column grid composite fills the parent and
 * grabs all spare space in it. Inside it sits a bordered, multi-selection tree viewer that fills
 * the composite in turn. The viewer is kept in the inherited treeViewer field, and the class adds
 * no state of its own.
 */
package at.asit.cce.gui.presenter.managers.certificateviewer.presenter;

import at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerView;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * SWT implementation of the certificate viewer view.
 *
 * @see at.asit.cce.gui.presenter.managers.certificateviewer.presenter.CertificateViewerPresenter.Display
 */
public class CertificateViewerView extends BasicManagerView implements CertificateViewerPresenter.Display {
  /**
   * Initializes the view.
   *
   * @param parent the parent
   */
  @Override
  public void init(Composite parent) {
    Composite basicComposite = new Composite(parent, SWT.NONE);

    // A single column makes the tree the only cell, so it gets the composite's full width.
    GridLayout layout = new GridLayout();
    final int ncol = 1;
    layout.numColumns = ncol;
    basicComposite.setLayout(layout);

    GridData gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalAlignment = GridData.FILL;
    gd.horizontalSpan = 1;
    gd.verticalAlignment = GridData.FILL;
    // FILL_BOTH together with grabbing spare space in both directions lets the composite grow with
    // its parent instead of staying at its preferred size.
    gd.grabExcessVerticalSpace = true;
    gd.grabExcessHorizontalSpace = true;
    basicComposite.setLayoutData(gd);

    // SWT.MULTI lets several rows be selected at once.
    this.treeViewer = new TreeViewer(basicComposite, SWT.MULTI | SWT.BORDER);
    // A new GridData is made for the tree because SWT requires each control under a GridLayout to
    // have its own layout data object.
    gd = new GridData(GridData.FILL_BOTH);
    gd.horizontalAlignment = GridData.FILL;
    gd.horizontalSpan = 1;
    gd.verticalAlignment = GridData.FILL;
    gd.grabExcessVerticalSpace = true;
    gd.grabExcessHorizontalSpace = true;
    treeViewer.getTree().setLayoutData(gd);
  }
}
