/*
 * Context-menu action that wraps the certificate-filtered selection of the manager presenter into
 * a SetDefaultCertificateNameCommand and publishes it as a CommandEvent. Unlike the trust actions,
 * it passes the filtered selection on without consolidating it.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.SetDefaultCertificateNameCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.CertificateFilter;

import java.util.Vector;

public class SetDefaultCertificateNameAction extends BasicAction {

	public SetDefaultCertificateNameAction(IManagerPresenter managerPresenter, String title) {
		super(managerPresenter, title);

		image = ImageProvider.getInstance().getImage("set_default_name");
		setMenuImage();
	}

	public void run() {
		SetDefaultCertificateNameCommand setDefaultCertificateNameCommand = new SetDefaultCertificateNameCommand();
		setDefaultCertificateNameCommand.setManagerPresenter(managerPresenter);
		// The presenter here is the one held by the superclass, and the CertificateFilter decides
		// which selected models reach the command, which receives the vector exactly as returned.
		Vector<BasicModel> relevantObjects = managerPresenter.getSelectedObjects(new CertificateFilter());
		setDefaultCertificateNameCommand.setRelevantObjects(relevantObjects);

		CommandEvent commandEvent = new CommandEvent();
		commandEvent.command = setDefaultCertificateNameCommand;
		EventBus.publishEvent(commandEvent);
	}

}
