/*
 * Implementations build a BasicModel node or tree from their source.
 */
package at.asit.cce.gui.presenter.managers.common.converter;

import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;

public interface IModelConverter
{
  public BasicModel convertToModel();
	
}
