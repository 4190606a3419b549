/*
 * Copies every element of a structured selection into a new Vector in iteration order, with no
 * type check beyond the cast to BasicModel; any other kind of selection yields an empty Vector.
 */
package at.asit.cce.gui.presenter.managers.common.selectionfilter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * This filter allows all elements to be selected
 */
public class AllSelectionFilter implements ISelectionFilter
{

   /**
    * @see at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter#filterSelection(org.eclipse.jface.viewers.ISelection)
    */
   public Vector<BasicModel> filterSelection(ISelection selectedObject)
   {
      Vector<BasicModel> filteredSelectedObjects = new Vector<BasicModel>();
      // Selections that are not StructuredSelection instances, including null, fail this test and
      // get the empty Vector.
      if(selectedObject instanceof StructuredSelection)
      {
         StructuredSelection structuredSelection = (StructuredSelection) selectedObject;
         Iterator<?> selectedObjectsIterator = structuredSelection.iterator();
         while(selectedObjectsIterator.hasNext())
         {
            Object selectedObject2 = selectedObjectsIterator.next();
            // Each element must be a BasicModel; any other object makes the cast throw
            // ClassCastException.
            filteredSelectedObjects.add((BasicModel) selectedObject2);
         }
      }
      else
         return filteredSelectedObjects;
      return filteredSelectedObjects;
   }

}
