package at.asit.cce.gui.presenter.common;

import org.eclipse.swt.widgets.Composite;

/**
 * Base interface for Presenter.
 */
public interface IPresenter
{
  /**
   * Base for "executing" a presenter.
   * This method initializes a display and binds the specific
   * presenter and the display together.
   * @param container the parent UI-Component
   */
  public void go (Composite container);
  
  /**
   * Method for cleaning up presenter/display specific resources, removing listeners and temporary data
   * ...
   */
  public void cleanUpGUI();
}
