/*
 * Keeps only the SecurityDeviceModel elements of a structured selection, in selection order, in a
 * new Vector; other elements are dropped, and a non-structured or null selection yields an empty
 * Vector.
 */
package at.asit.cce.gui.presenter.managers.common.selectionfilter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.securitydevice.SecurityDeviceModel;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection filter for Security Device Elements
 */
public class SecurityDeviceModelFilter implements ISelectionFilter
{

   /**
    * @see at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter#filterSelection(org.eclipse.jface.viewers.ISelection)
    */
   public Vector<BasicModel> filterSelection(ISelection selectedObject)
   {
      // A new Vector is built on each call, so the result is never null and never shared between
      // calls.
      Vector<BasicModel> filteredSelectedObjects = new Vector<BasicModel>();
      if(selectedObject instanceof StructuredSelection)
      {
         StructuredSelection structuredSelection = (StructuredSelection) selectedObject;
         Iterator<?> selectedObjectsIterator = structuredSelection.iterator();
         while(selectedObjectsIterator.hasNext())
         {
            Object selectedObject2 = selectedObjectsIterator.next();
            boolean add = false;
            // Subclasses of SecurityDeviceModel pass this test too, so the result covers every
            // selected element of that type hierarchy; null elements fail it.
            if(selectedObject2 instanceof SecurityDeviceModel)
            {
               add = true;
            }
            if(add)
               filteredSelectedObjects.add((BasicModel) selectedObject2);
         }
      }
      else
         return filteredSelectedObjects;
      return filteredSelectedObjects;
   }


}
