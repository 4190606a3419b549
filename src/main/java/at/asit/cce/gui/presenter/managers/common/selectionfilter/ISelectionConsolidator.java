package at.asit.cce.gui.presenter.managers.common.selectionfilter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

import java.util.Vector;

/**
 * Classes implementing this interface reduce a selection to its relevant elements
 */
public interface ISelectionConsolidator
{
   /**
    * @param selectedObjects
    * @return returns a consolidated selection
    */
   public Vector<BasicModel> consolidateSelection(Vector<BasicModel> selectedObjects);
}
