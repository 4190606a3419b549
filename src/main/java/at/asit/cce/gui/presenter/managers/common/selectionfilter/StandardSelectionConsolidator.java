package at.asit.cce.gui.presenter.managers.common.selectionfilter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import java.util.Vector;

/**
 * Removes selected elements that have an ancestor which is selected as well
 */
public class StandardSelectionConsolidator implements ISelectionConsolidator
{
   /**
    * Holds the input of the latest call so that checkParent can read it, so two calls running at
    * once on one instance interfere.
    */
   Vector<BasicModel> selectedObjects;
   /**
    * @see at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionConsolidator#consolidateSelection(java.util.Vector)
    */
   public Vector<BasicModel> consolidateSelection(Vector<BasicModel> selectedObjects)
   {
      // The input must be non-null; the result keeps the input order.
      this.selectedObjects = selectedObjects;
      Vector<BasicModel> consolidatedSelection = new Vector<BasicModel>();
      for (BasicModel model : selectedObjects)
      {
         if(!checkParent(model))
            consolidatedSelection.add(model);
      }
      return consolidatedSelection;
   }

   /**
    * @param model the element to check
    * @return true if one of the selected elements is an ancestor of the element
    */
   private boolean checkParent(BasicModel model)
   {
      for (BasicModel potentialParent : selectedObjects)
      {
         // Each element is compared with every selected element, itself included, so the work
         // grows with the square of the selection size.
         if(model.isAncestor(potentialParent))
            return true;
      }
      return false;
   }

}
