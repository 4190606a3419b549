/*
 * Implements IManagerPresenter with no widgets behind it: each void method returns at once and
 * each getter returns null, so this presenter can be passed where one is required while nothing is
 * shown. Callers given this presenter must check for null results before using them.
 */
package at.asit.cce.gui.presenter.managers.common.presenter;

import at.asit.cce.gui.presenter.managers.common.actionprovider.common.IActionProvider;
import at.asit.cce.gui.presenter.managers.common.contentprovider.IViewContentProvider;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;

import java.util.Vector;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Presenter without a user interface; all methods do nothing.
 */
public class BatchPresenter implements IManagerPresenter
{

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#setRootModel(at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel)
    */
   public void setRootModel(BasicModel basicModel)
   {
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#getSelectedObjects(at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter)
    */
   public Vector<BasicModel> getSelectedObjects(ISelectionFilter filter)
   {
      // Returns null rather than an empty Vector, so a caller that iterates over the selection
      // must check for null first.
      return null;
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#setExpandedState(at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel, boolean, boolean, boolean)
    */
   public void setExpandedState(BasicModel model, boolean expanded, boolean all, boolean checkedState)
   {
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#refreshGUI()
    */
   public void refreshGUI()
   {
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#getRootModel()
    */
   public BasicModel getRootModel()
   {
      // No root model is kept, because setRootModel discards its argument, so this returns null
      // even after a model was set.
      return null;
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#init()
    */
   public void init()
   {
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#unBind()
    */
   public void unBind()
   {
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#drawImage(org.eclipse.swt.graphics.Image)
    */
   public void drawImage(Image image)
   {
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#getContentProvier()
    */
   public IViewContentProvider getContentProvier()
   {
      // Null content provider: code that asks it for children, as CustomPaintListener.paintControl
      // does for the root model, fails with a NullPointerException when given this presenter.
      return null;
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#setActionProvider(at.asit.cce.gui.presenter.managers.common.actionprovider.common.IActionProvider)
    */
   public void setActionProvider(IActionProvider actionProvider)
   {
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#refresh(at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel)
    */
   public void refresh(BasicModel nodeToRefresh)
   {
   }

   /**
    * @see at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter#getTreeViewer()
    */
   public TreeViewer getTreeViewer()
   {
      // Null tree viewer: CustomPaintListener.setImageToDraw calls getTree() on this result, so
      // that listener cannot be paired with this presenter.
      return null;
   }

}
