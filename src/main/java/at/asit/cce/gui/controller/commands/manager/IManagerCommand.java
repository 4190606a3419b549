package at.asit.cce.gui.controller.commands.manager;

import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;

import java.util.Vector;

/**
 * This interface should be implemented from every command which will be issued
 * from a manager perspective.
 */

public interface IManagerCommand extends ICommand {

    /**
     * Sets the manager presenter
     * 
     * @param managerPresenter
     */
    public void setManagerPresenter(IManagerPresenter managerPresenter);

    /**
     * Returns the manager presenter
     * 
     * @return the manager presenter object
     */
    public IManagerPresenter getManagerPresenter();

    /**
     * Sets a reference vector to other relevant objects, for example, if there
     * are objects involved in copy & paste operations
     * 
     * @param relevantObjects
     */
    public void setRelevantObjects(Vector<BasicModel> relevantObjects);

    /**
     * Returns the relevant object vector
     * 
     * @return the reference vector to other relevant objects
     */
    public Vector<BasicModel> getRelevantObjects();

    /**
     * Sets a command chain object which can be used if a command should be
     * executed independet from the origin command.
     * 
     * @param commandChain
     */
    public void setCommandChain(Vector<ICommand> commandChain);

    /**
     * Returns a command chain
     * 
     * @return a command chain
     */
    public Vector<ICommand> getCommandChain();
}
