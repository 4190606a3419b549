/*
 * Selects the EncryptionContainerModel elements of a structured selection whose container's
 * encrypted state matches the flag given at construction, and returns them in selection order in a
 * new Vector. The flag stays fixed for the filter's lifetime, so one instance serves encrypted
 * containers and another serves unencrypted ones.
 */
package at.asit.cce.gui.presenter.managers.common.selectionfilter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.model.encryptioncontainer.EncryptionContainerModel;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection filter for Encryption Containers
 */
public class EncryptionContainerFilter implements ISelectionFilter
{
   /**
    * true keeps encrypted containers; false keeps the ones that are not encrypted.
    */
   boolean encrypted;
   /**
    * @param encrypted encrypted or decrypted
    */
   public EncryptionContainerFilter(boolean encrypted)
   {
      this.encrypted = encrypted;
   }
   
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
            Object selectedObject2 = selectedObjectsIterator.next();
            boolean add = false;
            if(selectedObject2 instanceof EncryptionContainerModel)
            {
               // Together, the two tests add an element exactly when isEncrypted() equals the
               // flag. Example: with encrypted false, an encrypted container is skipped and an
               // unencrypted one is added; isEncrypted() is called up to twice per element.
               if(((EncryptionContainerModel)selectedObject2).getEncryptionContainer().isEncrypted() && encrypted)
                  add = true;
               if(!((EncryptionContainerModel)selectedObject2).getEncryptionContainer().isEncrypted() && !encrypted)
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
