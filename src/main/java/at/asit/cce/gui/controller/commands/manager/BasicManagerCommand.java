/*
 * Base for manager commands, holding the presenter, a list of related models and a chain of
 * further commands as plain fields behind the interface accessors. Both lists start empty, and the
 * presenter stays null until it is set. Each setter replaces the stored vector, so readers see
 * exactly the instance that was passed in.
 */
package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import java.util.Vector;

public class BasicManagerCommand implements IManagerCommand {

  protected IManagerPresenter managerPresenter;

  protected Vector<BasicModel> relevantObjects;

  protected Vector<ICommand> commandChain;

  /**
   * Subclass constructors call this implicitly, so every manager command starts with non-null
   * relevantObjects and commandChain.
   */
  public BasicManagerCommand() {
    relevantObjects = new Vector<BasicModel>();
    commandChain = new Vector<ICommand>();
  }

  @Override
  public void setManagerPresenter( IManagerPresenter managerPresenter ) {
    this.managerPresenter = managerPresenter;
  }

  @Override
  public IManagerPresenter getManagerPresenter() {
    return managerPresenter;
  }

  @Override
  public Vector<BasicModel> getRelevantObjects() {
    return relevantObjects;
  }

  @Override
  public void setRelevantObjects( Vector<BasicModel> relevantObjects ) {
    this.relevantObjects = relevantObjects;
  }

  @Override
  public Vector<ICommand> getCommandChain() {
    return commandChain;
  }

  @Override
  public void setCommandChain( Vector<ICommand> commandChain ) {
    this.commandChain = commandChain;
  }
}
