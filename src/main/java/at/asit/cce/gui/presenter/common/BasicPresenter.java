package at.asit.cce.gui.presenter.common;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Composite;

/**
 * Basic, abstract implementation of IPresenter.go
 * Each IPresenter also must implement a display interface which
 * extends IDisplay!
 */
public abstract class BasicPresenter implements IPresenter
{
  protected IDisplay display;
  protected Logger logger;

  /**
   * Constructor.
   * 
   * @param display component for which the presenter is bound to
   */
  public BasicPresenter (IDisplay display)
  {
    this.display = display;
    // The logger is keyed on the runtime subclass, not on BasicPresenter.
    logger = Logger.getLogger (this.getClass ());
  }

  /**
   * init must run before bind, because bind reads the composites that init creates.
   */
  @Override
  public void go (Composite container)
  {
    display.init (container);
    bind ();
  }

  /**
   * Method to bind the presenter and the display together.
   */
  protected abstract void bind ();

}
