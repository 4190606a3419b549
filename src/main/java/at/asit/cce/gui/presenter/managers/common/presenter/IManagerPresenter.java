package at.asit.cce.gui.presenter.managers.common.presenter;

import at.asit.cce.gui.presenter.managers.common.actionprovider.common.IActionProvider;
import at.asit.cce.gui.presenter.managers.common.contentprovider.IViewContentProvider;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter;

import java.util.Vector;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

/**
 * This interfaces defines basic methods every presenter should at least implement.
 */
public interface IManagerPresenter
{
   /**
    * @param selectionFilter the selection filter to use
    * @return returns the selected objects
    */
   public Vector<BasicModel> getSelectedObjects(ISelectionFilter selectionFilter);

   /**
    * Expands/collapses an element
    * @param expandedState the expanded state to be set
    */
   public void setExpandedState(BasicModel element, boolean expandedState, boolean expandAll,
      boolean checkedState);

   /**
    * Refreshes the UI
    */
   public void refreshGUI();

   /**
    * @return it returns the root model of the GUI
    */
   BasicModel getRootModel();
   
   /**
    * It sets the root model of the GUI
    */
   public void setRootModel(BasicModel model);

   /**
    * init method
    */
   public void init();

   /**
    * unBind method
    */
   public void unBind();

   /**
    * @param image to be drawn
    */
   public void drawImage(Image image);
   
   /**
    * @return return the content provider
    */
   public IViewContentProvider getContentProvier();
   
   /**
    * Sets the action provider
    * @param actionProvider
    */
   public void setActionProvider(IActionProvider actionProvider);
   
   /**
    * @param reloadNode
    */
   public void refresh(BasicModel reloadNode);
   
   /**
    * @return returns the tree viewer
    */
   public TreeViewer getTreeViewer();
}
