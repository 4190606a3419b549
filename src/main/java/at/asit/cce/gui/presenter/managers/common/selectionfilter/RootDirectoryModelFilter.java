/*
 * Keeps the DirectoryModel elements of a structured selection whose parent is not a
 * DirectoryModel, in selection order, in a new Vector; a non-structured or null selection gives an
 * empty Vector.
 */
package at.asit.cce.gui.presenter.managers.common.selectionfilter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.directory.filesystem.DirectoryModel;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection filter for directories whose parent is not a directory
 */
public class RootDirectoryModelFilter implements ISelectionFilter
{

   /**
    * @see at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionFilter#filterSelection(org.eclipse.jface.viewers.ISelection)
    */
   public Vector<BasicModel> filterSelection(ISelection selectedObject)
   {
      Vector<BasicModel> filteredSelectedObjects = new Vector<BasicModel>();
      if(selectedObject instanceof StructuredSelection)
      {
         StructuredSelection structuredSelection = (StructuredSelection) selectedObject;
         Iterator<?> selectedObjectsIterator = structuredSelection.iterator();
         while(selectedObjectsIterator.hasNext())
         {
            // Unlike the other filters, this one casts each element to BasicModel before any type
            // test, so every selected element must be a BasicModel or a ClassCastException is
            // thrown.
            BasicModel selectedObject2 = (BasicModel)selectedObjectsIterator.next();
            // Example: selecting a top-level directory D and its subdirectory S returns only D,
            // because S's parent is a DirectoryModel; a null parent also passes the test.
            if(selectedObject2 instanceof DirectoryModel && !(selectedObject2.getParent() instanceof DirectoryModel))
            {
               filteredSelectedObjects.add(selectedObject2);
            }  
         }
      }
      else
         return filteredSelectedObjects;
      return filteredSelectedObjects;
   }


}
