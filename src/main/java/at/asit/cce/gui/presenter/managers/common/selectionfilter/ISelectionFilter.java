package at.asit.cce.gui.presenter.managers.common.selectionfilter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;

/**
 * Classes implementing this interface act as simple filters
 */
public interface ISelectionFilter
{
   /**
    * @param selectedObject a selected object
    * @return returns the filtered selected elements
    */
   public Vector<BasicModel> filterSelection(ISelection selectedObject);
}
