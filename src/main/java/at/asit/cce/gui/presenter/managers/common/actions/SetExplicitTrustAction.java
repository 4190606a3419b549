/*
 * Context-menu action that, when run, takes the certificate-filtered selection from the manager
 * presenter, consolidates it with a StandardSelectionConsolidator, and passes the result to a
 * SetExplicitTrustCommand published on the event bus. It follows the same steps as the
 * automatic-trust action and differs only in its command and image; running the command is left to
 * the CommandEvent handler.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.SetExplicitTrustCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.CertificateFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionConsolidator;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.StandardSelectionConsolidator;

import java.util.Vector;

import org.apache.log4j.Logger;

public class SetExplicitTrustAction extends BasicAction {
	protected IManagerPresenter managerPresenter;
	protected Logger logger = Logger.getLogger(getClass().getName());

	public SetExplicitTrustAction(IManagerPresenter managerPresenter, String title) {
		super(managerPresenter, title);
		// run uses this class's own presenter field, so it must be assigned here alongside the
		// superclass call.
		this.managerPresenter = managerPresenter;

		image = ImageProvider.getInstance().getImage("trust_cert");
		setMenuImage();
	}

	public void run() {
		SetExplicitTrustCommand setExplicitTrustCommand = new SetExplicitTrustCommand();
		setExplicitTrustCommand.setManagerPresenter(managerPresenter);
		Vector<BasicModel> relevantObjects = managerPresenter.getSelectedObjects(new CertificateFilter());

		ISelectionConsolidator consolidator = new StandardSelectionConsolidator();
		// The command receives only the consolidated vector, not the raw filtered selection.
		relevantObjects = consolidator.consolidateSelection(relevantObjects);

		setExplicitTrustCommand.setRelevantObjects(relevantObjects);

		CommandEvent commandEvent = new CommandEvent();
		commandEvent.command = setExplicitTrustCommand;
		EventBus.publishEvent(commandEvent);
	}

}
