package at.asit.cce.gui.controller.commandhandler.gui;

import at.asit.cce.gui.controller.AppController;
import at.asit.cce.gui.controller.commandhandler.ICommandHandler;
import at.asit.cce.gui.controller.commands.ICommand;
import at.asit.cce.gui.presenter.common.IPresenter;
import at.asit.cce.gui.presenter.main.MainPresenter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Superclass for all "ShowGUI" handlers. This is a helper class which reduces
 * code duplication
 * 
 */
public abstract class BasicShowGUIHandler implements ICommandHandler {

	/**
	 * Subclasses set newPresenter and then call handleCommand here. While newPresenter is null,
	 * nothing happens.
	 */
	protected AppController appController;

	protected IPresenter newPresenter;

	@Override
	public synchronized void handleCommand(final ICommand command) {

		if (newPresenter == null) {
			return;
		}

		this.appController = AppController.getInstance();

		// The swap touches widgets, so it runs on the display's UI thread. handleCommand returns
		// before the swap has happened.
		AppController.getInstance().getCurrentDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				// get main presenter and currently active presenter
				MainPresenter mainPresenter = appController.getMainPresenter();
				final IPresenter currentDetailsPresenter = appController
				    .getCurrentDetailsPresenter();

				// get details area from main view
				final Composite detailsArea = mainPresenter.getDetailsArea();

				// add detail presenter to controller if it is not already registered
				IPresenter newPresenterTemp = appController
				    .getPresenter(newPresenter.getClass());
				// Presenters are looked up by class, so asking again for the same view reuses the
				// registered instance instead of the newly built one.
				if (newPresenterTemp == null) {
					appController.addPresenter(newPresenter);
				} else {
					// reuse the already registered presenter instance
					newPresenter = newPresenterTemp;
				}

				// clean up the currently shown detail presenter
				if (currentDetailsPresenter != null) {
					// The old presenter clears its widgets out of the details area before the new
					// one draws into it; layout() then sizes the new children.
					currentDetailsPresenter.cleanUpGUI();
				}

				appController.setCurrentDetailsPresenter(newPresenter);
				newPresenter.go(detailsArea);
				detailsArea.layout();
				// GTK draws the new trees and tool bars only once the details area's size is asked
				// for again after they are shown, so that is done after this event.
				detailsArea.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (!detailsArea.isDisposed()) {
							detailsArea.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
						}
					}
				});
			}
		});
	}
}
