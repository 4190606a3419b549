/*
 * Offers a menu action that exports the certificates of the selected certificate stores. Running
 * it filters the selection with a CertificateStoreFilter and passes the result through a
 * StandardSelectionConsolidator. It then publishes one ExportCertificatesCommand carrying the
 * consolidated objects on the EventBus.
 */
package at.asit.cce.gui.presenter.managers.common.actions;

import at.asit.cce.gui.configuration.imageprovider.ImageProvider;
import at.asit.cce.gui.controller.commands.manager.ExportCertificatesCommand;
import at.asit.cce.gui.controller.events.CommandEvent;
import at.asit.cce.gui.controller.events.EventBus;
import at.asit.cce.gui.presenter.managers.common.model.basic.BasicModel;
import at.asit.cce.gui.presenter.managers.common.presenter.IManagerPresenter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.CertificateStoreFilter;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.ISelectionConsolidator;
import at.asit.cce.gui.presenter.managers.common.selectionfilter.StandardSelectionConsolidator;

import java.util.Vector;

import org.apache.log4j.Logger;

public class ExportCertificatesAction extends BasicAction {
    /**
     * Hides the inherited managerPresenter field; the constructor sets both to the same presenter,
     * and run reads this one.
     */
    IManagerPresenter managerPresenter;
    Logger logger = Logger.getLogger(ExportCertificatesAction.this.getClass().getName());

    /**
     * Creates a new ExportCertificatesAction.
     *
     * @param managerPresenter the related manager presenter
     */
    public ExportCertificatesAction(IManagerPresenter managerPresenter, String title) {
        super(managerPresenter, title);
        this.managerPresenter = managerPresenter;

        this.image = ImageProvider.getInstance().getImage("export_certs"); //$NON-NLS-1$
        this.setMenuImage();
    }

    @Override
    public void run() {
        ExportCertificatesCommand exportCertificatesCommand = new ExportCertificatesCommand();
        exportCertificatesCommand.setManagerPresenter(this.managerPresenter);

        // Unlike the security device actions, the selection here is filtered for certificate
        // stores and then consolidated; only the consolidated list reaches the command.
        Vector<BasicModel> selectedObjects = this.managerPresenter.getSelectedObjects(new CertificateStoreFilter());

        ISelectionConsolidator selectionConsolidator = new StandardSelectionConsolidator();
        Vector<BasicModel> consolidatedObjects = selectionConsolidator.consolidateSelection(selectedObjects);

        // An empty consolidated list is not checked for, so the command is published even when
        // nothing matching was selected.
        exportCertificatesCommand.setRelevantObjects(consolidatedObjects);

        CommandEvent commandEvent = new CommandEvent();
        commandEvent.command = exportCertificatesCommand;
        EventBus.publishEvent(commandEvent);
    }
}
