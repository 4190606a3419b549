package at.asit.cce.gui.presenter.common;

import org.eclipse.swt.widgets.Composite;

/**
 * Base interface for display components of a presenter (GUI elements e.g. a Composite, ...)
 * Displays which are wired by a presenter must implement this interface.
 */
public interface IDisplay
{
  /**
   * Initialization of the display, called by the linking presenter of a display.
   * @param parent the parent UI-Component of a display
   */
  public void init (Composite parent);
}
