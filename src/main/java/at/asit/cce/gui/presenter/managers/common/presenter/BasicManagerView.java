/*
 * Builds the shared widgets for a manager display: a one-column grid composite inside the given
 * parent, holding a multi-selection tree viewer above a flat tool bar. Subclasses reach these
 * widgets through the protected fields or the two getters, which return null until init has run.
 */
package at.asit.cce.gui.presenter.managers.common.presenter;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * This abstract class represents the basic composite and the tree viewer
 */
public abstract class BasicManagerView implements BasicManagerPresenter.IManagerDisplay
{
   /**
    * Created in init with SWT.MULTI, so its selection can hold several elements at once, which the
    * selection filters then narrow down.
    */
   protected TreeViewer treeViewer;
   protected Rectangle oldBounds;
   
   protected boolean dragDetected;

   /**
    * the tool bar
    */
   protected ToolBar toolBar;

   /**
    * @return the tree viewer
    */
   public TreeViewer getTreeViewer()
   {
      return treeViewer;
   }
   
   
   
   /**
    * @return the tool bar
    */
   public ToolBar getToolbar()
   {
      return toolBar;
   }


   /**
    * the basic composite
    */
   protected Composite basicComposite;

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.BasicManagerPresenter.IManagerDisplay#init(org.eclipse.swt.widgets.Composite)
    */
   public void init(Composite parent)
   {
      basicComposite = new Composite(parent, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      basicComposite.setLayout(layout);
      GridData gd = new GridData(GridData.FILL_BOTH);
      gd.horizontalAlignment = SWT.FILL;
      gd.horizontalSpan = 1;
      gd.verticalAlignment = SWT.FILL;
      // Grabbing excess space in both directions lets the tree take all the height left after the
      // tool bar's row.
      gd.grabExcessVerticalSpace = true;
      gd.grabExcessHorizontalSpace = true;
      basicComposite.setLayoutData(gd);
       
      // The tree is created before the tool bar, and GridLayout places children in creation order,
      // so the tree sits on top and the tool bar below it.
      treeViewer = new TreeViewer(basicComposite, SWT.MULTI | SWT.BORDER);
      
      gd = new GridData(GridData.FILL_BOTH);
      gd.horizontalAlignment = SWT.FILL;
      gd.horizontalSpan = 1;
      gd.verticalAlignment = SWT.FILL;
      gd.grabExcessVerticalSpace = true;
      gd.grabExcessHorizontalSpace = true;
      treeViewer.getTree().setLayoutData(gd);
      
      toolBar = new ToolBar(basicComposite, SWT.FLAT);

      gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
      gd.horizontalAlignment = SWT.BEGINNING;
      gd.horizontalSpan = 1;                                              
      gd.verticalAlignment = SWT.BEGINNING;
      toolBar.setLayoutData(gd);
      toolBar.pack();
   }
}
